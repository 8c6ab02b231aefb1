/*
 * Holds one Long array. Its boxed elements can be null, and the getter and setter share the array
 * rather than copies.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

/**
 * 删除成功的收藏id
 */
public class FavorDeleteResInfo implements Serializable {

    private Long[] list;

    public Long[] getList() {
        return list;
    }

    public void setList(Long[] list) {
        this.list = list;
    }
}

/*
 * Carries one raw string in data, which is not parsed here and is null until set.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class FetchSpecialContactMessageResInfo implements Serializable {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}

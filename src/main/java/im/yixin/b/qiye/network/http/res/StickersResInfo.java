/*
 * Pairs a long timetag with a list of sticker items in a serializable bean; the list getter
 * returns the stored reference, which is null if never set.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;
import java.util.List;

/**
 * 收藏贴图列表（同步或排序后的结果）
 */
public class StickersResInfo implements Serializable {

    private long timetag;
    private List<StickerItemResInfo> list;

    public long getTimetag() {
        return timetag;
    }

    public void setTimetag(long timetag) {
        this.timetag = timetag;
    }

    public List<StickerItemResInfo> getList() {
        return list;
    }

    public void setList(List<StickerItemResInfo> list) {
        this.list = list;
    }
}

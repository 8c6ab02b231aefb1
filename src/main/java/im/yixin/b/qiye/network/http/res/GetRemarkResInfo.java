/*
 * Holds a list of RemarkItem entries, each made of a guid, a remark string and a long updateTime.
 * Items implement Comparable on updateTime alone, so sorting a list orders it by that time only.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;
import java.util.List;

public class GetRemarkResInfo implements Serializable {

    private List<RemarkItem> items;

    public List<RemarkItem> getItems() {
        return items;
    }

    public void setItems(List<RemarkItem> items) {
        this.items = items;
    }

    public static class RemarkItem implements Serializable, Comparable<RemarkItem> {
        private String guid;
        private String remark;
        private long updateTime;

        public String getGuid() {
            return guid;
        }

        public void setGuid(String guid) {
            this.guid = guid;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        /**
         * Oldest change first, so the last item carries the newest update time.
         */
        @Override
        public int compareTo(RemarkItem o) {
            // Long.compare keeps large timestamps from overflowing as a subtraction would; for
            // example, 300 against 200 gives a positive value. With equal updateTime the result is
            // 0 whatever guid or remark hold, so a TreeSet would drop one of two such items.
            return Long.compare(updateTime, o.updateTime);
        }
    }
}

/*
 * Holds a list of FrequenResItem entries, each made of a guid, an int state and a long updateTime.
 * Items implement Comparable on updateTime, so a list of them can be sorted directly.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;
import java.util.List;

public class GetFrequentUserListResInfo implements Serializable {

    private List<FrequenResItem> items;

    public List<FrequenResItem> getItems() {
        return items;
    }

    public void setItems(List<FrequenResItem> items) {
        this.items = items;
    }

    public static class FrequenResItem implements Serializable, Comparable<FrequenResItem> {
        private String guid;
        private int state;
        private long updateTime;

        public String getGuid() {
            return guid;
        }

        public void setGuid(String guid) {
            this.guid = guid;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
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
        public int compareTo(FrequenResItem o) {
            // Long.compare avoids the overflow that subtracting and casting to int could cause;
            // for example, 100 against 250 gives a negative result. Two items with equal
            // updateTime compare as 0 even when their guids differ, so a TreeSet or TreeMap would
            // keep only one of them.
            return Long.compare(updateTime, o.updateTime);
        }
    }
}

/*
 * Holds a list of Data rows. Each row has three independent int fields: type, time_range and
 * number. No value is checked or derived here.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;
import java.util.List;

public class DisplayUserCollectResult implements Serializable {

    private List<Data> list;

    public List<Data> getList() {
        return list;
    }

    public void setList(List<Data> list) {
        this.list = list;
    }

    /**
     * Data is a static nested class, so a row can be built without an outer instance. Each of its
     * ints reads 0 when never set.
     */
    public static class Data implements Serializable {
        private int type;
        private int time_range;
        private int number;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getTime_range() {
            return time_range;
        }

        public void setTime_range(int time_range) {
            this.time_range = time_range;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }
    }
}

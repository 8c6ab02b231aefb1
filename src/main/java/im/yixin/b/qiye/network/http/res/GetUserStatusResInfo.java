/*
 * Holds a user's status as a uid, an int type and a nested StatusValue that carries an int status
 * and a long endTime. No method here reads type to decide how value is used.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

/**
 * 用户状态：type 1 为忙碌状态，value 里是状态值与结束时间
 */
public class GetUserStatusResInfo implements Serializable {

    private String uid;
    private int type;
    /**
     * May be null even when type is set, because the two are stored independently.
     */
    private StatusValue value;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public StatusValue getValue() {
        return value;
    }

    public void setValue(StatusValue value) {
        this.value = value;
    }

    public static class StatusValue implements Serializable {
        private int status;
        /**
         * A primitive long, so an unset endTime reads 0; this class does not fix its unit.
         */
        private long endTime;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }
    }
}

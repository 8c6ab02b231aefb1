/*
 * Holds the payload of a start-or-end push: an outer object whose data field wraps a nested Data
 * carrying nowId and callId, with plain getters and setters.
 */
package im.yixin.b.qiye.nim.fnpush.msg;

import java.io.Serializable;

/**
 * Push carried in a custom notification (see FNParser); its fields come from the push's data.
 */
public class NowTelStartOrEndMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Both ids are primitive longs, so an id that was never set reads as 0 rather than null.
         */
        private long nowId;
        private long callId;

        public long getNowId() {
            return nowId;
        }

        public void setNowId(long nowId) {
            this.nowId = nowId;
        }

        public long getCallId() {
            return callId;
        }

        public void setCallId(long callId) {
            this.callId = callId;
        }
    }
}

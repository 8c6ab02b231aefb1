/*
 * Holds the payload of a state-change push: an outer object whose data field wraps a nested
 * NowTelState naming the call (nowId, callId), the member, and that member's new and previous
 * state. Both classes are plain beans with no checks.
 */
package im.yixin.b.qiye.nim.fnpush.msg;

import java.io.Serializable;

/**
 * Push carried in a custom notification (see FNParser); its fields come from the push's data.
 */
public class NowTelStateChangeMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    private NowTelState data;

    public NowTelState getData() {
        return data;
    }

    public void setData(NowTelState data) {
        this.data = data;
    }

    public static class NowTelState implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * All three ids are primitive longs, so an id that was never set reads as 0.
         */
        private long nowId;
        private long callId;
        private long memberId;
        /**
         * state and oldState together describe one transition for the member in memberId; both are
         * raw ints, 0 when unset, and nothing here validates them.
         */
        private int state;
        private int oldState;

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

        public long getMemberId() {
            return memberId;
        }

        public void setMemberId(long memberId) {
            this.memberId = memberId;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getOldState() {
            return oldState;
        }

        public void setOldState(int oldState) {
            this.oldState = oldState;
        }
    }
}

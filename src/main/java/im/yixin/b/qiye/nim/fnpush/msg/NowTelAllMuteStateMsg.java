/*
 * Holds the payload of a mute push: an outer object whose data field wraps a nested Data with
 * nowId, the action and its result, the allMute value and the affected members. Both classes are
 * plain beans; nothing here checks or interprets the values, which stay null or zero until set.
 */
package im.yixin.b.qiye.nim.fnpush.msg;

import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import java.util.ArrayList;

import java.io.Serializable;

/**
 * Push carried in a custom notification (see FNParser); its fields come from the push's data.
 */
public class NowTelAllMuteStateMsg implements Serializable {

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

        private long nowId;
        /**
         * action, actionResult and allMute are raw ints copied as given; their meaning lives with
         * whatever code reads them.
         */
        private int action;
        private int actionResult;
        private int allMute;
        /**
         * Typed as ArrayList so the nested Data stays Serializable; it is null when the push set
         * no members.
         */
        private ArrayList<TelContact> members;

        public long getNowId() {
            return nowId;
        }

        public void setNowId(long nowId) {
            this.nowId = nowId;
        }

        public int getAction() {
            return action;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public int getActionResult() {
            return actionResult;
        }

        public void setActionResult(int actionResult) {
            this.actionResult = actionResult;
        }

        public int getAllMute() {
            return allMute;
        }

        public void setAllMute(int allMute) {
            this.allMute = allMute;
        }

        public ArrayList<TelContact> getMembers() {
            return members;
        }

        public void setMembers(ArrayList<TelContact> members) {
            this.members = members;
        }
    }
}

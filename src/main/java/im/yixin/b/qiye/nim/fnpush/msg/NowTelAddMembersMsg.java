/*
 * Holds the payload of a push that adds members: an outer object whose data field wraps a nested
 * Data with nowId, fromClient and the list of added TelContact entries. Both classes are plain
 * beans with no checks, and every field is null or zero until set.
 */
package im.yixin.b.qiye.nim.fnpush.msg;

import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import java.util.ArrayList;

import java.io.Serializable;

/**
 * Push carried in a custom notification (see FNParser); its fields come from the push's data.
 */
public class NowTelAddMembersMsg implements Serializable {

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
        private String fromClient;
        /**
         * Typed as ArrayList rather than List, so the field value is itself Serializable; it is
         * null when no list was set.
         */
        private ArrayList<TelContact> addMembers;

        public long getNowId() {
            return nowId;
        }

        public void setNowId(long nowId) {
            this.nowId = nowId;
        }

        public String getFromClient() {
            return fromClient;
        }

        public void setFromClient(String fromClient) {
            this.fromClient = fromClient;
        }

        public ArrayList<TelContact> getAddMembers() {
            return addMembers;
        }

        public void setAddMembers(ArrayList<TelContact> addMembers) {
            this.addMembers = addMembers;
        }
    }
}

/*
 * Holds the payload of a start push: an outer object whose data field wraps a nested Data holding
 * a list of TelBookConferenceResInfo entries, with plain getters and setters.
 */
package im.yixin.b.qiye.nim.fnpush.msg;

import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import java.util.ArrayList;

import java.io.Serializable;

/**
 * Push carried in a custom notification (see FNParser); its fields come from the push's data.
 */
public class PushTelStartMsg implements Serializable {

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
         * Typed as ArrayList so the nested Data stays Serializable; a null list means none was
         * set, which differs from an empty list.
         */
        private ArrayList<TelBookConferenceResInfo> list;

        public ArrayList<TelBookConferenceResInfo> getList() {
            return list;
        }

        public void setList(ArrayList<TelBookConferenceResInfo> list) {
            this.list = list;
        }
    }
}

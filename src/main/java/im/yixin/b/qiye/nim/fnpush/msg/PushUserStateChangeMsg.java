package im.yixin.b.qiye.nim.fnpush.msg;

import java.util.ArrayList;

import java.io.Serializable;

/**
 * Push carried in a custom notification (see FNParser); its fields come from the push's data.
 */
public class PushUserStateChangeMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    private int type;
    private int state;
    private ArrayList<String> uids;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public ArrayList<String> getUids() {
        return uids;
    }

    public void setUids(ArrayList<String> uids) {
        this.uids = uids;
    }
}

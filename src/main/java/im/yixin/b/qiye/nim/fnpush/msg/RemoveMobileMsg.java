package im.yixin.b.qiye.nim.fnpush.msg;

import java.io.Serializable;

/**
 * Push carried in a custom notification (see FNParser); its fields come from the push's data.
 */
public class RemoveMobileMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    private int client;

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }
}

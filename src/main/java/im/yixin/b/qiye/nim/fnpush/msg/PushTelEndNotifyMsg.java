package im.yixin.b.qiye.nim.fnpush.msg;

import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;

import java.io.Serializable;

/**
 * Push carried in a custom notification (see FNParser); its fields come from the push's data.
 */
public class PushTelEndNotifyMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    private TelBookConferenceResInfo data;

    public TelBookConferenceResInfo getData() {
        return data;
    }

    public void setData(TelBookConferenceResInfo data) {
        this.data = data;
    }
}

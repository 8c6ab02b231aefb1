package im.yixin.b.qiye.nim.fnpush.msg;

import java.io.Serializable;

/**
 * Push carried in a custom notification (see FNParser); its fields come from the push's data.
 */
public class PushTelFailureMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    private PushTelFailureData data;

    public PushTelFailureData getData() {
        return data;
    }

    public void setData(PushTelFailureData data) {
        this.data = data;
    }
}

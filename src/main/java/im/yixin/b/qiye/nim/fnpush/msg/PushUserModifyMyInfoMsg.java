package im.yixin.b.qiye.nim.fnpush.msg;

import java.io.Serializable;

/**
 * Push carried in a custom notification (see FNParser); its fields come from the push's data.
 */
public class PushUserModifyMyInfoMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    private String updateUid;

    public String getUpdateUid() {
        return updateUid;
    }

    public void setUpdateUid(String updateUid) {
        this.updateUid = updateUid;
    }
}

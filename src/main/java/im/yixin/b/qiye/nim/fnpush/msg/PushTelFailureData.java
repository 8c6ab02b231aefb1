package im.yixin.b.qiye.nim.fnpush.msg;

import im.yixin.b.qiye.module.telemeeting.telbean.TelBtn;

import java.io.Serializable;

/**
 * Push carried in a custom notification (see FNParser); its fields come from the push's data.
 */
public class PushTelFailureData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;
    private TelBtn[] buttons;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public TelBtn[] getButtons() {
        return buttons;
    }

    public void setButtons(TelBtn[] buttons) {
        this.buttons = buttons;
    }
}

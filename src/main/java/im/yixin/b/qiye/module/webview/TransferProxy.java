package im.yixin.b.qiye.module.webview;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.module.session.module.InputPanelListener;
import im.yixin.qiye.module.session.helper.IMMessageHelper;

/**
 * Stands in for a chat's input panel when a message is forwarded from a screen that has none
 * (previews, favourites, web pages): the forwarded message goes straight to the SDK. Screens may
 * subclass it to follow the send.
 */
public class TransferProxy implements InputPanelListener {

    /** There is no input panel to expand here. */
    @Override
    public void onInputPanelExpand() {
    }

    /** There is no input panel to collapse here. */
    @Override
    public void shouldCollapseInputPanel() {
    }

    @Override
    public boolean isLongClickEnabled() {
        return false;
    }

    @Override
    public boolean sendMessage(IMMessage msg) {
        if (msg == null) {
            return false;
        }
        IMMessageHelper.sendMessage2(msg, false);
        return true;
    }
}

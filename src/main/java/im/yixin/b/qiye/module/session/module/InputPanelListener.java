/*
 * Callbacks the input panel layer invokes on its host to expand or collapse the panel, check
 * long-click and send messages.
 */
package im.yixin.b.qiye.module.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 需要底层主动调用的方法
 */
public interface InputPanelListener {

    void onInputPanelExpand();

    void shouldCollapseInputPanel();

    boolean isLongClickEnabled();

    boolean sendMessage(IMMessage msg);
}

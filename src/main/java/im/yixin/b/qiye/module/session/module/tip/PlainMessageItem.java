/*
 * Session message controller with no extra behaviour: it passes every constructor argument to
 * SessionMessageController unchanged and, because isDuplicate always returns false, never treats a
 * message as a duplicate.
 */
package im.yixin.b.qiye.module.session.module.tip;

import android.view.View;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.module.session.module.SessionModuleContext;

import java.util.List;

/**
 * 无特殊功能的默认消息项，该控制器类不做特殊的处理
 */
public class PlainMessageItem extends SessionMessageController {
    public PlainMessageItem(SessionModuleContext context, View rootView, IMMessage message, boolean isTop, boolean isBottom, boolean isDrawLinkMsg) {
        super(context, rootView, message, isTop, isBottom, isDrawLinkMsg);
    }

    @Override
    boolean isDuplicate(List<IMMessage> messages, IMMessage message) {
        // 不做重复检测
        return false;
    }

}

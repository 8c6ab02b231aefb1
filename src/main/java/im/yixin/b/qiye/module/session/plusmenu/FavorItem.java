/*
 * Plus-menu action that opens the favorites list from a chat, passing an empty message built for
 * this session's account, type and current time, and records a click event.
 */
package im.yixin.b.qiye.module.session.plusmenu;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.common.tracking.Analytics;
import im.yixin.b.qiye.module.favor.activity.FavorListActivity;
import im.yixin.qiye.R;

/**
 * Plus菜单项：收藏
 */
public class FavorItem extends SessionAction {

    public FavorItem() {
        super(R.drawable.selector_favor, R.string.favor);
    }

    @Override
    public void onClick() {
        super.onClick();

        // The empty message carries only the session target and a timestamp of now.
        IMMessage message = MessageBuilder.createEmptyMessage(getAccount(), getSessionType(), System.currentTimeMillis());
        FavorListActivity.start(getActivity(), FavorListActivity.ParentPage.Message, message);
        Analytics.sendEvent("Plus menu-collect", null);
    }
}

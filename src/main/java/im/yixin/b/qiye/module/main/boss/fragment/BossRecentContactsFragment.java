/*
 * Narrows the inherited recent-contact list to the one session type given through setSessionType,
 * without removing any entries. Contacts of other types stay in items but render as empty rows and
 * are not clickable. On each list refresh, it enables and recolors the activity's ignore-all
 * button by whether any contact of this type has unread messages. ignoreAll walks the same
 * filtered contacts through the message service.
 */
package im.yixin.b.qiye.module.main.boss.fragment;

import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import im.yixin.qiye.common.util.CollectionUtils;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.qiye.module.recent.RecentContactsFragment;
import im.yixin.b.qiye.module.recent.item.MessageSummaryItem;
import im.yixin.b.qiye.module.recent.item.EmptyRecentItem;
import im.yixin.b.qiye.module.recent.item.TeamRecentItem;
import im.yixin.qiye.R;

/**
 * 老板模式的会话列表界面
 */
public class BossRecentContactsFragment extends RecentContactsFragment {

    /**
     * Compared with each contact's type in every method below, so it should be set before the list
     * is shown.
     */
    private SessionTypeEnum sessionType;

    public void setSessionType(SessionTypeEnum sessionType) {
        this.sessionType = sessionType;
    }

    @Override
    public boolean enabled(int position) {
        // A position is clickable only when it exists and its contact is of this fragment's type.
        return CollectionUtils.isValidIndex(items, position)
                && items.get(position).getSessionType() == sessionType;
    }

    @Override
    public Class<? extends BaseViewHolder> viewHolderAtPosition(int position) {
        // Out-of-range positions fall back to MessageSummaryItem. Contacts of other types get
        // EmptyRecentItem, so positions stay aligned with items.
        if (!CollectionUtils.isValidIndex(items, position)) {
            return MessageSummaryItem.class;
        }
        SessionTypeEnum sessionType = items.get(position).getSessionType();
        if (sessionType != this.sessionType) {
            return EmptyRecentItem.class;
        }
        if (sessionType == SessionTypeEnum.Team) {
            return TeamRecentItem.class;
        }
        return MessageSummaryItem.class;
    }

    @Override
    protected void refreshMessageList() {
        // 获取当前tab是否有未读消息
        boolean hasUnreadOnTab = false;
        // The unread check uses items as they are before the base refresh runs.
        for (RecentContact contact : items) {
            if (contact.getUnreadCount() > 0 && contact.getSessionType() == sessionType) {
                hasUnreadOnTab = true;
                break;
            }
        }

        super.refreshMessageList();

        // 忽略全部会话的文案颜色及是否可点击
        if (getActivity() != null) {
            // The button is looked up in the activity, not in this fragment's view, which is why a
            // null activity is checked first.
            TextView ignoreAllView = (TextView) getActivity().findViewById(R.id.btn_ignore_all);
            ignoreAllView.setEnabled(hasUnreadOnTab);
            ignoreAllView.setTextColor(getResources().getColor(hasUnreadOnTab ? R.color.color_grey_666666 : R.color.color_grey_77666666));
        }
    }

    public void ignoreAll() {
        // Each contact of this type is set as the chatting account in turn. After the loop the
        // account is set to "all" with SessionTypeEnum.None.
        for (RecentContact contact : items) {
            if (contact.getSessionType() == sessionType) {
                NIMClient.getService(MsgService.class).setChattingAccount(contact.getContactId(), contact.getSessionType());
            }
        }
        NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
    }
}

/*
 * Plus-menu action that writes an internal email to the chat peer or to team members. A click
 * reads the list of bound addresses from preferences and looks for the current user's own address
 * in it. If the address is bound, sendEmail collects recipient addresses and opens the compose
 * screen. Otherwise a dialog offers to open the bind screen for a result. When that screen returns
 * OK, onActivityResult calls sendEmail, so both paths end in the same send logic.
 */
package im.yixin.b.qiye.module.session.plusmenu;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.b.qiye.common.tracking.Events;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.work.email.activity.InlineEmailBindActivity;
import im.yixin.b.qiye.module.work.email.activity.SendInlineEmailActivity;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Plus菜单项：邮件
 */
public class EmailItem2 extends SessionAction {
    private static final int REQUEST_CODE_BIND = 11;

    public EmailItem2() {
        super(R.drawable.action_input_email, R.string.send_email);
    }

    @Override
    public void onClick() {
        super.onClick();
        // The preference defaults to the JSON text of an empty array, so with nothing stored the
        // list is empty and the bind dialog is shown.
        List<String> bindArr = JSON.parseArray(FNPreferences.BIND_INLINE_MAIL.getString("[]"), String.class);
        String mail = ContactsDataCache.getInstance().getEmailByUserId(AppState.getAccount());
        if (bindArr.contains(mail)) {
            sendEmail();
        } else {
            showBindDialog();
        }
    }

    private void sendEmail() {
        SessionTypeEnum sessionTypeEnum = getSessionType();
        ArrayList<String> emailAddressList = new ArrayList<String>();
        // A peer is only added when its state is 1 or 5; any other state shows a cannot-send
        // dialog, and a contact missing from the cache opens nothing at all.
        if (sessionTypeEnum == SessionTypeEnum.P2P) {
            Contact contact = ContactsDataCache.getInstance().getContact(getAccount());
            if (contact != null) {
                if (contact.getState() != 1 && contact.getState() != 5) {
                    ConfirmDialog.showDialog(getActivity(), getActivity().getString(R.string.inline_email_cannot_send_email), null);
                } else {
                    emailAddressList.add(contact.getEmail());
                    SendInlineEmailActivity.start(getActivity(), emailAddressList);
                }
            }
        } else if (sessionTypeEnum == SessionTypeEnum.Team) {
            List<TeamMember> teamMembers = TeamCache.getInstance().getMembersInTeam(getAccount());
            // Collection stops once 500 addresses are gathered; members not in the cache, in other
            // states, or equal to the current user are skipped, so 3 members including yourself
            // give at most 2 addresses.
            for (int i = 0; i < teamMembers.size() && emailAddressList.size() < 500; i++) {
                Contact contact = ContactsDataCache.getInstance().getContact(teamMembers.get(i).getAccount());
                if (contact != null) {
                    if (contact.getState() == 1 || contact.getState() == 5) {
                        if (!AppState.getAccount().equals(contact.getUserId())) {
                            emailAddressList.add(contact.getEmail());
                        }
                    }
                }

            }

            // The compose screen opens even if no address was collected.
            SendInlineEmailActivity.start(getActivity(), emailAddressList);
        }
        // Tracking runs for every session type, including when no compose screen was opened; the
        // cast requires a TActionBarActivity host.
        TActionBarActivity activity = ((TActionBarActivity) getContainer().activity);
        activity.trackEvent(Events.EventType.IntoWriteMailIM_mobile, null);
        activity.trackEvent(Events.EventType.IntoEnterMailMobile, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the bind screen retries sending; a cancel needs no action.
        if (requestCode == REQUEST_CODE_BIND && resultCode == Activity.RESULT_OK) {
            sendEmail();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void showBindDialog() {
        ConfirmDialog.showDialog(getActivity(), "", getActivity().getString(R.string.inline_email_bo_bind_tip), getActivity().getString(R.string.inline_email_goto_bind), getActivity().getString(R.string.cancel), true, new ConfirmDialog.ConfirmListener() {
            @Override
            public void doOkAction() {
                InlineEmailBindActivity.startForResult(getActivity(), makeRequestCode(REQUEST_CODE_BIND));
            }

            @Override
            public void doCancelAction() {

            }
        }).show();
    }
}

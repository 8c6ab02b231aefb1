/*
 * Runs the server checks that follow a selection and acts on their results. dispatchSelection
 * picks a check by options.requestCode, stores the chosen contacts in the static pendingContacts,
 * shows a loading dialog and sends the request. handleRemoteResult later receives the reply by
 * action code and shows a hint. On success it creates the group, adds members or adds admins from
 * pendingContacts, then clears the list. Because the pending list is static, a second dispatch
 * before the reply replaces the first selection.
 */
package im.yixin.biz.qiye.module.selector;

import android.app.Activity;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.team.display.TeamApi;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.trans.CheckAddAdminsTrans;
import im.yixin.b.qiye.network.http.trans.CheckAddMemberToGroupTrans;
import im.yixin.b.qiye.network.http.trans.CheckCreateGroupTrans;
import im.yixin.b.qiye.module.team.activity.TeamCreateActivity;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class SelectorResultHandler {

    private static List<IContact> pendingContacts = null;
    /**
     * Appended to the new group's accounts when requestCode is 105; nothing in this class sets it.
     */
    public static String selfAccountId = null;

    public static boolean handleRemoteResult(
            Activity activity, Remote result, SelectorOptions options) {

        // Returns true when the action is one of the five handled here, and false otherwise so the
        // caller can process it.
        int action = result.getAction();

        switch (action) {
            case 2017:
                // 创建群组
                final CheckCreateGroupTrans trans = (CheckCreateGroupTrans) result.getPayload();
                // Result code 405 shows the server's message in a confirm dialog; any other code
                // goes through the generic hint.
                if (trans.getResCode() == 405) {
                    ConfirmDialog.showMessage(activity, trans.getResMsg(), null);
                } else {
                    HttpResHintUtils.showHint(activity, trans);
                }

                if (trans.isSuccess()) {

                    List<String> accounts = toContactIds(pendingContacts);
                    // The cast below holds because toContactIds builds an ArrayList. Example: two
                    // pending contacts with requestCode 105 start group creation with three
                    // accounts.
                    if (options.requestCode == 105) {
                        accounts.add(selfAccountId);
                    }
                    TeamCreateActivity.start(activity, (ArrayList<String>) accounts);
                }

                // In this case the loading dialog closes and the pending list is cleared whether
                // or not the check passed.
                LoadingDialog.dismiss();
                pendingContacts = null;

                return true;

            case 2020:
                // 群设置添加管理员
                final CheckAddAdminsTrans checkAddAdminsTrans = (CheckAddAdminsTrans) result.getPayload();

                HttpResHintUtils.showHint(activity, checkAddAdminsTrans);

                // On success the loading dialog is not closed here. TeamApi is called unless the
                // pending list is already null, in which case nothing else happens.
                if (checkAddAdminsTrans.isSuccess()) {
                    if (pendingContacts == null) {
                        return true;
                    }

                    List<String> users = toContactIds(pendingContacts);
                    TeamApi.addManagers(activity, options.teamId, users, true);
                } else {
                    LoadingDialog.dismiss();
                }

                pendingContacts = null;

                return true;

            case 2019:
                // 联系人加群验证
                final CheckAddMemberToGroupTrans checkTrans = (CheckAddMemberToGroupTrans) result.getPayload();
                if (checkTrans.getResCode() == 405) {
                    ConfirmDialog.showMessage(activity, checkTrans.getResMsg(), null);
                } else {
                    HttpResHintUtils.showHint(activity, checkTrans);
                }

                if (checkTrans.isSuccess()) {
                    List<String> users = toContactIds(pendingContacts);
                    TeamApi.addMembers(activity, options.teamId, users);
                } else {
                    LoadingDialog.dismiss();
                }

                pendingContacts = null;

                return true;

            case 10013:
                LoadingDialog.dismiss();
                // The payload must be a Boolean: true finishes the activity with RESULT_OK, and
                // false only closes the loading dialog.
                if ((Boolean) result.getPayload()) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
                return true;

            case 10014:
                LoadingDialog.dismiss();
                if ((Boolean) result.getPayload()) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
                return true;

        }

        return false;
    }

    public static boolean dispatchSelection(Activity activity, SelectorOptions options,
                                            List<IContact> selectedContacts) {
        // Returns false, starting nothing, for request codes other than 100, 101, 103 and 105.
        switch (options.requestCode) {
            case 100:
                startAddAdminsCheck(activity, options, selectedContacts);
                break;
            case 103:
                startAddMemberCheck(activity, options, selectedContacts);
                break;
            case 101:
                // With exactly one contact, request 101 opens a session with that contact directly
                // instead of checking group creation.
                if (selectedContacts.size() == 1) {
                    SessionLauncher.openSession(activity, selectedContacts.get(0).getContactId());
                    activity.finish();
                } else {
                    startCreateGroupCheck(activity, options, selectedContacts);
                }
                break;
            case 105:
                startCreateGroupCheck(activity, options, selectedContacts);
                break;
            default:
                return false;
        }
        return true;
    }

    private static void startAddMemberCheck(Activity activity, SelectorOptions options,
                                            List<IContact> contacts) {
        pendingContacts = contacts;
        LoadingDialog.show(activity, activity.getString(R.string.loading), false);
        FNHttpClient.checkAddMemberToGroup(options.teamId, contacts.size(), 2);
    }

    private static void startCreateGroupCheck(Activity activity, SelectorOptions options,
                                              List<IContact> contacts) {
        pendingContacts = contacts;
        LoadingDialog.show(activity, activity.getString(R.string.loading), false);
        // 请求码 105 时自己的账号也会被加入群成员
        if (options.requestCode == 105) {
            // Example: three selected contacts check a size of 5 for request 105 and 4 otherwise.
            FNHttpClient.checkCreateGroup(contacts.size() + 2);
        } else {
            FNHttpClient.checkCreateGroup(contacts.size() + 1);
        }
    }

    private static void startAddAdminsCheck(Activity activity, SelectorOptions options,
                                            List<IContact> contacts) {
        pendingContacts = contacts;
        LoadingDialog.show(activity, activity.getString(R.string.loading), false);
        FNHttpClient.checkAddAdmins(options.teamId, contacts.size());
    }

    /**
     * Keeps the contacts' order; the list must be non-null.
     */
    private static List<String> toContactIds(List<IContact> contacts) {
        List<String> contactIds = new ArrayList<>();
        for (IContact contact : contacts) {
            contactIds.add(contact.getContactId());
        }

        return contactIds;
    }
}

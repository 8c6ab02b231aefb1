/*
 * Static helpers for the mail feature. They recognise the mail notification session by its fixed
 * contact id, validate addresses, delete local attachment files, and remove messages and the mail
 * recent session through the NIM SDK. They also check stored attachment paths against the disk and
 * turn "Name <address>" sender strings into display names or bare addresses. Name lookups go
 * through ContactsDataCache and show a fixed string resource when the address belongs to the
 * logged-in account. Attachment path lists are kept in EmailTableHelper as comma-separated
 * strings.
 */
package im.yixin.b.qiye.module.work.email;

import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import im.yixin.qiye.common.util.RemoteUtils;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.b.qiye.model.dao.table.EmailTableHelper;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.qiye.module.recent.RecentSessionManager;
import im.yixin.qiye.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class EmailHelper {

    private static final String UID = "4";

    public static final String NAME = AppState.getStringRes(R.string.email_notify);

    /**
     * True only when contactId equals UID exactly; delectRecentContact uses this to find the mail
     * session.
     */
    public static boolean isEmail(String contactId){
        return TextUtils.equals(getUID(), contactId);
    }

    public static String getUID(){
        return UID;
    }

    public static boolean isValidEmail(String email) {
        Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
        return pattern.matcher(email).matches();
    }

    public static boolean isValidEmailWide(String email) {
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$");
        return pattern.matcher(email).matches();
    }

    /**
     * Deletes each existing comma-separated path and returns false if any deletion failed; null or
     * empty input returns true.
     */
    public static boolean cleanAttachments(String attaches) {
        if (StringUtils.isEmpty(attaches)) {
            return true;
        }

        boolean res = true;
        String[] array = attaches.split(",");
        for (String path : array) {
            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    // delete() is evaluated before res, so an earlier failure does not
                    // short-circuit the deletion of the remaining files.
                    res = file.delete() && res;
                }
            }
        }
        return res;
    }

    public static void deleteMsg(String uuid) {
        List<String> list = new ArrayList<>();
        list.add(uuid);
        // Looks the message up asynchronously by uuid and deletes the first match from local chat
        // history; lookup failures and exceptions are ignored.
        NIMClient.getService(MsgService.class).queryMessageListByUuid(list).setCallback(new RequestCallback<List<IMMessage>>() {
            @Override
            public void onSuccess(List<IMMessage> imMessages) {
                if (imMessages != null && !imMessages.isEmpty()) {
                    NIMClient.getService(MsgService.class).deleteChattingHistory(imMessages.get(0));
                }
            }

            @Override
            public void onFailed(int i) {

            }

            @Override
            public void onException(Throwable throwable) {

            }
        });
    }

    /**
     * Returns true only when the stored attachment list for msgId contains path and the file is on
     * disk. When the file is gone, entries ending with path are removed and the list is saved
     * back. For example, "a/x.pdf,b/y.pdf" with "b/y.pdf" missing becomes "a/x.pdf", and a
     * single-entry list is cleared to "".
     */
    public static boolean isAttachFileHasDownloaded(String msgId,String path){

        String attachUrl = EmailTableHelper.getAttachUrl(msgId);
        if(!StringUtils.isEmpty(attachUrl) && attachUrl.contains(path)){
            if(new File(path).exists()){
                return true;
            }else{
                String[] paths = attachUrl.split(",");
                if(paths != null && paths.length > 1){
                    StringBuilder stpath = new StringBuilder();
                    for (String s:paths) {
                        if(!s.endsWith(path)){
                            stpath.append(s).append(",");
                        }
                    }
                    if (stpath.length() > 0) {
                        // Drops the trailing comma added after the last kept entry.
                        stpath.deleteCharAt(stpath.length()-1);
                    }
                    EmailTableHelper.updateAttachUrl(msgId,stpath.toString());
                }else{
                    EmailTableHelper.updateAttachUrl(msgId,"");
                }
            }
        }
        return false;
    }

    /**
     * 删除邮件最近消息
     */
    public static void delectRecentContact() {
        // Only the first recent contact matching the mail UID is handled. It is removed from the
        // SDK and from RecentSessionManager, message notification is set for UID, every row of the
        // email table is deleted, and the contact is passed on through RemoteUtils before the
        // method returns.
        List<RecentContact> recentContactList = RecentSessionManager.getInstance().getRecentContacts();
        if (recentContactList != null) {
            for (RecentContact recentContact : recentContactList) {
                if (isEmail(recentContact.getContactId())) {
                    NIMClient.getService(MsgService.class).deleteRecentContact(recentContact);
                    NIMClient.getService(FriendService.class).setMessageNotify(getUID(), true);
                    RecentSessionManager.getInstance().removeRecent(recentContact);
                    EmailTableHelper.deleteAll();

                    RemoteUtils.sendRemoteWithData(3000, 3010, recentContact);
                    return;
                }
            }
        }
    }

    /**
     * 邮箱地址变成昵称
     */
    public static String getNameByEmail(String origin, boolean accept){
        // For "Name <addr>" input, the address between the last '<' and the last '>' is looked up.
        // The current account shows the string resource; other contacts show their real name when
        // accept is true and their name otherwise. Unknown addresses fall back to the text before
        // '<', then to the part before '@'. The last '<' must come before the last '>', or
        // substring throws.
        if(TextUtils.isEmpty(origin)){
            return origin;
        }
        String fromEmail = "";
        String fromStr = "";
        Contact contact;
        if(origin.contains("<") && origin.contains(">")){
            fromEmail = origin.substring(origin.lastIndexOf('<') + 1, origin.lastIndexOf('>'));
            contact = ContactsDataCache.getInstance().getContactByEmail(fromEmail);
            if (contact != null) {
                if(AppState.getAccount().equals(contact.getUserId())){
                    fromStr = AppState.getStringRes(R.string.auto_gen_stringid920);
                } else if (accept) {
                    fromStr = contact.getRealName();
                } else {
                    fromStr = contact.getName();
                }
            } else {
                if(!TextUtils.isEmpty(origin.substring(0,origin.lastIndexOf('<')))){
                    fromStr = origin.substring(0,origin.lastIndexOf('<'));
                }else if(fromEmail.contains("@")){
                    fromStr = fromEmail.substring(0, fromEmail.lastIndexOf('@'));
                }else{
                    fromStr = fromEmail;
                }
            }
        }else{
            contact = ContactsDataCache.getInstance().getContactByEmail(origin);
            if (contact != null) {
                if(AppState.getAccount().equals(contact.getUserId())){
                    fromStr = AppState.getStringRes(R.string.auto_gen_stringid920);
                } else if (accept) {
                    fromStr = contact.getRealName();
                } else {
                    fromStr = contact.getName();
                }
            }else{
                if(origin.contains("@")){
                    fromStr = origin.substring(0,origin.lastIndexOf('@'));
                }else{
                    fromStr = origin;
                }
            }
        }
        // Any empty result, such as a contact with an empty name, falls back to the original
        // string before quotes are removed.
        if(TextUtils.isEmpty(fromStr)){
            fromStr = origin;
        }
        fromStr = fromStr.replaceAll("\"", "");
        return fromStr;
    }

    public static String getNickNameByEmail(String origin) {
        if (TextUtils.isEmpty(origin)) {
            return origin;
        }
        String fromEmail = "";
        String fromStr = "";
        Contact contact;
        if (origin.contains("<") && origin.contains(">")) {
            fromEmail = origin.substring(origin.lastIndexOf('<') + 1, origin.lastIndexOf('>'));
            contact = ContactsDataCache.getInstance().getContactByEmail(fromEmail);
            if (contact != null) {
                if (AppState.getAccount().equals(contact.getUserId())) {
                    fromStr = AppState.getStringRes(R.string.auto_gen_stringid920);
                } else {
                    fromStr = contact.getRealName();
                }
            } else {
                if (!TextUtils.isEmpty(origin.substring(0, origin.lastIndexOf('<')))) {
                    fromStr = origin.substring(0, origin.lastIndexOf('<'));
                } else {
                    fromStr = fromEmail;
                }
            }
        } else {
            contact = ContactsDataCache.getInstance().getContactByEmail(origin);
            if (contact != null) {
                if (AppState.getAccount().equals(contact.getUserId())) {
                    fromStr = AppState.getStringRes(R.string.auto_gen_stringid920);
                } else {
                    fromStr = contact.getRealName();
                }
            } else {
                fromStr = origin;
            }
        }
        if (TextUtils.isEmpty(fromStr)) {
            fromStr = origin;
        }
        fromStr = fromStr.replaceAll("\"", "");
        return fromStr;
    }

    public static String getEmail(String origin) {
        if (TextUtils.isEmpty(origin)) {
            return origin;
        }
        String fromEmail = origin;
        if (origin.contains("<") && origin.contains(">")) {
            fromEmail = origin.substring(origin.lastIndexOf('<') + 1, origin.lastIndexOf('>'));
        }
        return fromEmail;
    }

}

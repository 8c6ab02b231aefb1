/*
 * Static helpers for profile screens: trimming a TextView to a line limit, starting the dialer or
 * SMS app, uploading a new avatar and then requesting the profile update, writing a changed field
 * into the local contact table and cache, listing hidden contacts' guids, and confirming that a
 * frequent contact should be hidden. The helpers share no state; each works from its arguments and
 * app-wide singletons.
 */
package im.yixin.qiye.module.me;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.nos.NosService;

import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.qiye.common.util.LinkSpanUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.b.qiye.model.dao.table.ContactTableHelper;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.module.audiovideo.CallStartChecker;
import im.yixin.b.qiye.module.cloudstorage.UploadManager;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.VisiblePermissionHelper;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.req.UpdateUserInfoReqInfo;
import im.yixin.qiye.R;

import java.io.File;

public class ProfileUtils {

    public static void limitLines(final TextView textView, final int maxLines) {
        // Installs a layout listener that rechecks the text after every layout; the listener is
        // never removed, so it stays for the view's life.
        textView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (textView.getLineCount() > maxLines) {
                    // Offset where line maxLines ends; for example, with maxLines 2 and a second
                    // line ending at offset 40 this gives 40.
                    int indexOfEnd = textView.getLayout().getLineEnd(maxLines - 1);
                    // 切割掉文本被折断的位置
                    final String text;
                    // A line ending in a newline loses just that character; otherwise three
                    // characters are dropped so the "..." fits, so offset 40 keeps characters 0 to
                    // 36.
                    if (textView.getText().charAt(indexOfEnd - 1) == '\n') {
                        text = textView.getText().subSequence(0, indexOfEnd - 1) + "...";
                    } else {
                        text = textView.getText().subSequence(0, indexOfEnd - 3) + "...";
                    }
                    // The changes are posted rather than made inside the layout callback, and the
                    // text is linkified again because the cut string has lost its spans.
                    textView.post(new Runnable() {
                        @Override
                        public void run() {
                            textView.setSingleLine(false);
                            textView.setMaxLines(maxLines);
                            textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                            textView.setText(LinkSpanUtils.linkify(textView.getContext(), text));
                        }
                    });
                }
            }
        });
    }

    public static final void dialNumber(final Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        // Returns silently when CallStartChecker refuses, so no dialer opens while that check
        // fails.
        if (!CallStartChecker.checkCanStart(false)) {
            return;
        }
        String phoneNum = number.trim();
        try {
            // ACTION_DIAL only opens the dialer with the number filled in; any exception, such as
            // no app to handle it, ends in a toast.
            context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum)));
        } catch (Exception localException) {
            ToastUtils.showToast(context, AppState.getStringRes(R.string.dial_failed));
        }
    }

    public static final void sendSms(final Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        String phoneNum = number.trim();
        try {
            // The smsto: URI opens a message compose screen for the trimmed number; failures are
            // caught and shown as a toast.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:" + phoneNum)));
        } catch (Exception localException) {
            ToastUtils.showToast(context, AppState.getStringRes(R.string.auto_gen_stringid754));
        }
    }

    public static void uploadAvatar(final Context context,
                                    final String localPath) {
        if (TextUtils.isEmpty(localPath)) {
            return;
        }
        final File file = new File(localPath);
        // The loading dialog is shown before the upload; the failure branch below dismisses it,
        // while the success branch only sends the update request and records the upload.
        LoadingDialog.show(context, AppState.getStringRes(R.string.auto_gen_stringid213));
        NIMClient.getService(NosService.class).upload(file, "image/jpeg")
                .setCallback(new RequestCallbackWrapper<String>() {
                    public void handleUploadResult(int resCode,
                                  String url, Throwable exception) {
                        // Only code 200 with a non-empty URL counts as success; that URL becomes
                        // the new icon in an UpdateUserInfoReqInfo.
                        if (resCode == 200 && !TextUtils.isEmpty(url)) {
                            UpdateUserInfoReqInfo userInfo = new UpdateUserInfoReqInfo();
                            userInfo.setIcon(url);
                            FNHttpClient.updateUserInfo(userInfo);
                            UploadManager.traceUploadNos(file, url);
                        } else {
                            ToastUtils.showToast(context, AppState.getStringRes(R.string.auto_gen_stringid214));
                            LoadingDialog.dismiss();
                        }
                    }

                    public void onResult(int res,
                                         String obj, Throwable testException) {
                        // SDK callback entry point; it forwards all three values unchanged.
                        handleUploadResult(res, obj, testException);

                    }
                });
    }

    public static void updateContactInfo(UpdateUserInfoReqInfo info) {
        // Applies only the first non-null field in the order icon, mobile, name, signature,
        // position, sex, ext; for example, an info carrying both name and position updates only
        // the name. Sex applies only for 1 or 2, and other values fall through to the ext check.
        Contact myContact = ContactTableHelper.getContactById(AppState.getAccount(), true);
        if (null != info.getIcon()) {
            myContact.setIcon(info.getIcon());
        } else if (null != info.getMobile()) {
            myContact.setMobile(info.getMobile());
        } else if (null != info.getName()) {
            myContact.setName(info.getName());
        } else if (null != info.getSignature()) {
            myContact.setSign(info.getSignature());
        } else if (null != info.getPosition()) {
            myContact.setPosition(info.getPosition());
        } else if (null != info.getSex() && (1 == info.getSex() || 2 == info.getSex())) {
            myContact.setSex(info.getSex());
        } else if (null != info.getExtName()) {
            // The ext pair is merged into the contact's JSON object, which keeps other ext keys; a
            // new object is started when the stored string is empty.
            String extString = myContact.getExtField();
            JSONObject extObj = null;
            if (TextUtils.isEmpty(extString)) {
                extObj = new JSONObject();
            } else {
                extObj = JSON.parseObject(extString);
            }
            extObj.put(info.getExtName(), info.getExtValue());
            myContact.setExtField(extObj.toJSONString());
        }
        // The table is written first, then the in-memory cache is updated with the same contact
        // object.
        ContactTableHelper.updateUserByUserId(myContact);
        ContactsDataCache.getInstance().addOrUpdateContact(myContact);
    }

    public static String collectInvisibleGuids(ContactDataAdapter contactAdapter) {
        // Builds a comma-separated list of guids for contact items that have a guid but fail
        // VisiblePermissionHelper.visible; other item types are skipped.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < contactAdapter.getCount(); i++) {
            BaseContactItem item = (BaseContactItem) contactAdapter.getItem(i);
            if (item instanceof ContactItem) {
                Contact contact = ((ContactsContact) ((ContactItem) item).getContact()).getContact();
                if (!TextUtils.isEmpty(contact.getGuid())
                        && !VisiblePermissionHelper.visible(contact)) {
                    builder.append(contact.getGuid() + ",");
                }
            }
        }
        // Drops the trailing comma, so "a,b," becomes "a,b"; with no matches the result is an
        // empty string.
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    public static void showHideContactDialog(final Context context, final String contactId) {
        ConfirmDialog.show(context,
                context.getString(R.string.hide_often_contact_title),
                context.getString(R.string.hide_often_contact_msg),
                context.getString(R.string.iknow),
                false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming sends the frequent-contact request with value 2 and shows a
                        // loading dialog with an empty message; the dialog is not dismissed here.
                        FNHttpClient.setFrequentContact(contactId, 2);
                        LoadingDialog.show(context, "");
                    }
                });
    }

}

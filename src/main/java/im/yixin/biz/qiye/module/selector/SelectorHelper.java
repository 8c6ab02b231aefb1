/*
 * Shared helpers for the contact selector screens. A chosen result is handed back through a softly
 * held static Intent: showConfirmSendDialog stores it on confirm and finishes the activity with an
 * empty result, and the getResult methods later read id, name and type lists from it, falling back
 * to empty lists. The class also builds the confirm and contacts-permission dialogs.
 * collectContacts expands selected departments into their member contacts by walking the contact
 * tree, applying the options' filters and, for type 65543, adding a leading special entry.
 */
package im.yixin.biz.qiye.module.selector;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.app.qiye.common.permision.PermisionActivity;
import im.yixin.b.qiye.common.ui.views.dialog.CommonDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.model.DepartNumberContactsContact;
import im.yixin.b.qiye.module.contact.model.DepartmentContact;
import im.yixin.b.qiye.module.contact.model.SpecialContactsContact;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.b.qiye.module.contact.tree.Node;
import im.yixin.qiye.R;
import im.yixin.qiye.common.util2.VersionUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class SelectorHelper {

    /**
     * Held softly, so the garbage collector may clear it under memory pressure; every reader then
     * treats the result as empty.
     */
    private static SoftReference<Intent> cachedIntent;

    public static void setCachedIntent(Intent intent) {
        cachedIntent = new SoftReference<Intent>(intent);
    }

    /**
     * Never returns null: with nothing cached, or a cleared reference, callers get a new empty
     * Intent, which is not stored.
     */
    public static Intent getCachedIntent() {
        if (cachedIntent == null || cachedIntent.get() == null) {
            return new Intent();
        }
        return cachedIntent.get();
    }

    /**
     * Ids, names and types are read from parallel extras of the same cached Intent.
     */
    public static ArrayList<String> getResultDataIds() {
        return getResultStringList("RESULT_DATA_ID");
    }

    public static ArrayList<String> getResultDataNames() {
        return getResultStringList("RESULT_DATA_NAME");
    }

    public static ArrayList<Integer> getResultDataTypes() {
        if (cachedIntent == null) {
            return new ArrayList<>();
        }
        // The reference is read once into a local so it cannot be cleared between the null check
        // and the lookup.
        Intent data = cachedIntent.get();

        if (data == null) {
            return new ArrayList<>();
        }
        ArrayList<Integer> types = data.getIntegerArrayListExtra(
                "RESULT_DATA_TYPE");

        if (types == null) {
            return new ArrayList<>();
        } else {
            return types;
        }
    }

    /**
     * Returns an empty list when nothing is cached, the reference was cleared or the key is
     * absent, so callers never get null.
     */
    public static ArrayList<String> getResultStringList(String key) {
        if (cachedIntent == null) {
            return new ArrayList<>();
        }
        Intent data = cachedIntent.get();

        if (data == null) {
            return new ArrayList<>();
        }
        ArrayList<String> stringList = data.getStringArrayListExtra(key);

        if (stringList == null) {
            return new ArrayList<>();
        } else {
            return stringList;
        }
    }

    /**
     * 消息转发确认弹框
     *
     * @param activity
     * @param name
     * @param personNum
     * @param intent
     */
    public static void showConfirmSendDialog(final Activity activity, String name,
                                             final int personNum, final Intent intent) {
        // The dialog is cancelable and uses the confirm-send text as its title, with name and
        // personNum as the message.
        final CommonDialog dialog = createConfirmDialog(activity,
                AppState.getStringRes(R.string.confirm_send_to),
                name, personNum, true, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void doOkAction() {
                        // The payload travels through the static cache rather than through the
                        // result Intent, so the caller must read it with the getResult methods
                        // after RESULT_OK arrives.
                        SelectorHelper.setCachedIntent(intent);
                        activity.setResult(Activity.RESULT_OK, new Intent());
                        activity.finish();
                    }

                    // Nothing to do on cancel: the button listener has already dismissed the
                    // dialog.
                    @Override
                    public void doCancelAction() {

                    }
                });

        dialog.show();
    }

    /**
     * 创建一个确定框
     *
     * @param context
     * @param title
     * @param message
     * @param count
     * @param cancelable
     * @param listener
     * @return
     */
    public static CommonDialog createConfirmDialog(final Context context, final CharSequence title,
                                                   final CharSequence message, final int count,
                                                   final boolean cancelable, final ConfirmDialog.ConfirmListener listener) {

        // The subclass extends onCreate: after the parent sets up the layout, it may rewrite the
        // message view so that it includes the person count.
        final CommonDialog dialog = new CommonDialog(context, R.layout.transfer_confirm_layout,
                R.style.dialog_default_style) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // For a single person the message stays as set by setMessage, with no count.
                if(count == 1){
                    return;
                }
                final String name = message + "(" + count + "人)";
                final TextView tv_message = (TextView) findViewById(R.id.easy_dialog_message_text_view);
                final TextView tv_person_count = (TextView) findViewById(R.id.person_count);
                tv_message.setText(name);
                // Pixel width of the combined text, measured once and compared on each layout pass
                // below.
                final float measureWidth = tv_message.getPaint().measureText(name);
                tv_message.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Example: message "Dev team", count 3. If the view's width is no larger
                        // than the width of "Dev team(3人)", the count moves to the separate
                        // person_count view and the message view shows "Dev team" alone. Otherwise
                        // the count view is hidden and the combined text stays in one view. The
                        // listener is never removed, so this check repeats on every global layout.
                        if(tv_message.getMeasuredWidth() <= measureWidth){
                            tv_person_count.setText("(" + count + "人)");
                            tv_person_count.setVisibility(View.VISIBLE);
                            tv_message.setText(message);
                        }else{
                            tv_person_count.setVisibility(View.GONE);
                            tv_message.setText(name);
                        }
                    }
                });

            }
        };

        // Both buttons dismiss the dialog before invoking the listener callback.
        View.OnClickListener onOk = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.doOkAction();
            }
        };

        View.OnClickListener onCancel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.doCancelAction();
            }
        };

        // An empty or null title or message hides its area instead of showing blank text.
        if (TextUtils.isEmpty(title)) {
            dialog.setTitleVisible(false);
        } else {
            dialog.setTitle(title);
        }

        if (TextUtils.isEmpty(message)) {
            dialog.setMessageVisible(false);
        } else {
            dialog.setMessage(message);
        }

        dialog.setPositiveButton(context.getString(R.string.ok), onOk);
        dialog.setNegativeButton(context.getString(R.string.cancel), onCancel);

        dialog.setCancelable(cancelable);

        return dialog;
    }

    /**
     * 申请权限弹框（仅用于申请通讯录权限）
     *
     * @param a
     */
    public static void showReadContactsDialog(final Activity a) {
        // A plain Dialog without a title bar; it is not cancelable, so it closes only through one
        // of its two buttons.
        final Dialog dialog = new Dialog(a);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.request_read_contact_dialog);
        dialog.setCancelable(false);
        dialog.findViewById(R.id.btn_no_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts PermisionActivity for READ_CONTACTS with request code 107, then closes
                // this dialog.
                PermisionActivity.start(a, Manifest.permission.READ_CONTACTS,
                        107);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 通讯录权限未授予时，判断是否仍需弹框说明后再申请
     *
     * @param a
     * @return
     */
    public static boolean isContactsPermissionDenied(Activity a) {
        // Below Android M, or when the permission is granted, the result is false.
        // checkSelfPermission yields only GRANTED or DENIED, so inside this branch the first
        // comparison is false and the result is whatever shouldShowRequestPermissionRationale
        // reports.
        if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.M) &&
                ContextCompat.checkSelfPermission(a, Manifest.permission.READ_CONTACTS) !=
                        PackageManager.PERMISSION_GRANTED) {
            // 用户选择了不再提示时 shouldShowRequestPermissionRationale 返回 false
            return ContextCompat.checkSelfPermission(a, Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_DENIED ||
                    ActivityCompat.shouldShowRequestPermissionRationale(a, Manifest.
                            permission.READ_CONTACTS);
        } else {
            return false;
        }
    }

    /**
     * 采集部门下的所有联系人
     * @param selectedContacts
     * @param options
     * @return
     */
    public static List<ContactsContact> collectContacts(List<IContact> selectedContacts, SelectorOptions options) {
        // Every entry of selectedContacts is cast to DepartmentContact, so the list must hold only
        // departments. A department missing from the tree cache, or with current visibility 0,
        // contributes nothing.
        ArrayList<ContactsContact> out = new ArrayList<>();
        for (int i = 0; i < selectedContacts.size(); i++) {
            DepartmentContact d = (DepartmentContact) selectedContacts.get(i);
            Node n = ContactTreeCache.getInstance().getNode(d.getContactId());
            if(n!=null && n.getCurrentVisible()!= 0){
                // A contact reached from several selected departments is added once per
                // department; no duplicate check is made.
                collectNodeContacts(n, out,options);
            }
        }
        return out;
    }

    /**
     * Walks the children of node depth-first and appends accepted contacts to out in tree order.
     */
    private static void collectNodeContacts(Node node, List<ContactsContact> out, SelectorOptions options) {
        List<Node> nodes = node.getChildNodes();
        if(nodes == null){
            return;
        }

        for (int i = 0; i < nodes.size(); i++) {
            Node n = nodes.get(i);
            // 类型 1 为部门节点，递归采集
            if (n.getType()==1) {
                // A hidden sub-department is skipped together with all its descendants.
                if(n.getCurrentVisible()!= 0){
                    collectNodeContacts(n, out,options);
                }
            } else {
                // A non-department child is taken when either the parent is visible or the child
                // itself is currently visible.
                if(node.getVisible()!= 0 || n.getCurrentVisible()!= 0){
                    ContactsContact contacts;
                    Contact contact;
                    // Type 2 nodes are looked up among active contacts and any other
                    // non-department type among not-active ones; a null lookup skips the node.
                    if(n.getType()==2){
                        contact = ContactsDataCache.getInstance().getContact(n.getId());
                    }else{
                        contact = ContactsDataCache.getInstance().getNotActiveContact(n.getId());
                    }
                    // 获取联系人对象
                    if(contact != null){
                        // Type 65543 wraps the contact as DepartNumberContactsContact and any
                        // other type as a plain ContactsContact; the filters below test a
                        // ContactItem built around that wrapper.
                        if (options.type == 65543) {
                            contacts = new DepartNumberContactsContact(contact);
                        }else{
                            contacts = new ContactsContact(contact);
                        }

                        ContactItem contactItem = new ContactItem(contacts, 1);
                        // Runs before the filters, so the special entry can be inserted even for a
                        // contact that is then filtered out.
                        addSpecialContactIfNeeded(out, options, contact);
                        // Any filter returning true drops the contact; a null filter is ignored.
                        if (options.itemFilter != null && options.itemFilter.filter(contactItem)) {
                            continue;
                        }
                        if (options.itemSelectedDisabledFilter != null &&
                                options.itemSelectedDisabledFilter.filter(contactItem)) {
                            continue;
                        }
                        if (options.itemNotSelectDisableFilter != null &&
                        options.itemNotSelectDisableFilter.filter(contactItem)) {
                            continue;
                        }
                        out.add(contacts);
                    }
                }
            }
        }
    }

    /**
     * For type 65543, a contact with no bound mobile or with a country code other than "86" makes
     * sure a SpecialContactsContact sits at index 0. Only index 0 is checked, which is enough
     * because this method only ever inserts at index 0. Example: [A, B] becomes [special, A, B],
     * and a later qualifying contact leaves it unchanged.
     */
    private static void addSpecialContactIfNeeded(List<ContactsContact> cacheSelection,
                                           SelectorOptions options, Contact c) {
        if (options.type == 65543
                && (TextUtils.isEmpty(c.getBindMobile()) || !"86".equals(c.getCountryCode()))) {
            boolean containSpecial = false;
            if (cacheSelection.size() > 0) {
                ContactsContact last = cacheSelection.get(0);
                if (last instanceof SpecialContactsContact) {
                    containSpecial = true;
                }
            }
            if (!containSpecial) {
                cacheSelection.add(0, new SpecialContactsContact());
            }
        }
    }
}

/*
 * Contact picker for the page. excute turns the SelectorConfig into SelectorOptions through
 * opSelecteOption, launches the selector and registers itself. The options' ResultHandler writes
 * guids, icons and, when requested, emails into the selector's result intent. On RESULT_OK, the
 * base class's handleDefaultResult reads those extras back. hasEmail, fixed at construction,
 * controls whether emails are gathered and returned.
 */
package im.yixin.b.qiye.module.webview.action;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItemFilter;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.biz.qiye.module.selector.ResultHandler;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.biz.qiye.module.selector.SelectorOptions;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.SelectorConfig;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class SelectContactAction extends SelectContactBaseAction {

    /**
     * mHasEmail is read both by the result handler, through opSelecteOption's argument, and by
     * readContacts in the base class.
     */
    public SelectContactAction(JSMessage msg, YXWebViewFragment fragment, boolean hasEmail) {
        super(msg, fragment);
        this.mHasEmail = hasEmail;
    }

    /**
     * Builds the selector options. A maxSelectNum of -1 becomes Integer.MAX_VALUE, meaning no cap,
     * while 5 stays 5. selectedUids becomes the already-selected accounts.
     */
    public static SelectorOptions opSelecteOption(String maxSelectedTip, boolean multi, final String title, int maxSelectNum, ArrayList<String> selectedUids, final boolean hasEmail, final boolean isShowMe, boolean isContainDepartmentId) {
        SelectorOptions options = new SelectorOptions();
        options.title = title;
        options.maxSelectedTip = maxSelectedTip;
        options.showABC = false;
        options.multi = multi;
        options.maxSelectNum = (maxSelectNum == -1 ? Integer.MAX_VALUE : maxSelectNum);
        options.type = 65540;
        options.emptyText = AppState.getStringRes(R.string.auto_gen_stringid251);
        options.alreadySelectedAccounts = selectedUids;
        options.isContainDepartmentId = isContainDepartmentId;
        // Matches contact items with an empty account, and also the user's own item when isShowMe
        // is false. Items that are not ContactItem never match.
        options.itemNotSelectDisableFilter = new ContactItemFilter() {
            @Override
            public boolean filter(BaseContactItem item) {
                return (item instanceof ContactItem
                        && (SelectorFactory.isEmptyAccountContact((ContactItem) item) || (!isShowMe && SelectorFactory.isSelfContact((ContactItem) item))));
            }
        };

        options.selectorDatasHandler = new ResultHandler() {
            /** the serialVersion uid. */
            private static final long serialVersionUID = -2688737846171705300L;

            @SuppressWarnings("unchecked")
            @Override
            public void handler(Intent data, List<IContact> results) {
                // emails stays null unless hasEmail is set. In that case no "emails" extra is
                // written, and readContacts later omits the email field.
                ArrayList<String> emails = null;
                if (hasEmail) {
                    emails = new ArrayList<>();
                }
                ArrayList<String> icons = new ArrayList<>();
                ArrayList<String> guids = new ArrayList<>();
                for (IContact bean : results) {
                    // 7 marks a department entry, which carries no contact data
                    if (bean.getContactType() == 7) {
                        continue;
                    }
                    // Every non-department result is cast to ContactsContact.
                    ContactsContact contactsContact = (ContactsContact) bean;
                    if (hasEmail && emails != null) {
                        emails.add(contactsContact.getContact().getEmail());
                    }

                    // All lists are appended in the same order, so index i in guids, icons and
                    // emails always refers to the same contact. Department entries are missing
                    // from all of them.
                    icons.add(getDefalutIcon(contactsContact.getContact().getIcon()));
                    guids.add(contactsContact.getContact().getGuid());
                }
                if (hasEmail && emails != null) {
                    data.putStringArrayListExtra("emails", emails);
                }
                data.putStringArrayListExtra("guids", guids);
                data.putStringArrayListExtra("icons", icons);
            }
        };
        return options;
    }

    @Override
    public void excute() {
        SelectorConfig config = SelectorConfig.fromJson(jsMessage.params);
        mDisableEncrypt = config.isDisableEncrypt();
        // resType 1 switches the reply to an object holding separate depts and users arrays.
        mContainDepId = config.resType == 1;
        String title = config.getTitle();
        // An empty title falls back to a string resource.
        title = TextUtils.isEmpty(title) ? AppState.getStringRes(R.string.auto_gen_stringid235) : title;
        // The visibility override is switched on only when requested but is switched off on every
        // result.
        if (config.isIgnorePermission()) {
            ContactTreeCache.getInstance().ignoreVisiblePermission(true);
        }
        SelectorOptions options = opSelecteOption(config.getExceedHint(), config.isMultiSelect(), title, config.getMaxPersion(), config.getSelectedIds(), mHasEmail, config.isShowMe(), config.resType == 1);
        requsetCode = 9;
        SelectorFactory.launch(mActivity, options, requsetCode);
        JsActionManager.getInstance(mFragment).saveAction(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reset before the result code is checked, so a cancel also restores the normal rule.
        ContactTreeCache.getInstance().ignoreVisiblePermission(false);
        if (resultCode == Activity.RESULT_OK) {
            handleDefaultResult();
        }
    }
}

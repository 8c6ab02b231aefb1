/*
 * Lets a web page pick members limited to a given scope and returns their openids, names and head
 * images. excute parses SelectScopeMemberParams and, with mEnableEncrypt set, turns the incoming
 * openids back into raw ids. It then builds type-10 selector options from the scope, title, limit,
 * multi flag and preselected users, adds a result handler and a disable filter, launches the
 * selector and registers the action. While finishing, the selector gets
 * SelectScopeMemberDataHandler, which puts icon and guid lists on an intent. onActivityResult
 * reads that cached intent with the selected ids and names, re-encrypts the ids and answers the
 * page, or sends failure on cancel.
 */
package im.yixin.b.qiye.module.webview.action;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItemFilter;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.biz.qiye.module.selector.ResultHandler;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.biz.qiye.module.selector.SelectorHelper;
import im.yixin.biz.qiye.module.selector.SelectorOptions;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.Validation.JssdkSecurity;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.webview.model.SelectScopeMemberParams;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class SelectScopeMemberAction extends JsAction {
    /**
     * Defaults to true. When set, openids coming from the page are decrypted before selection and
     * ids going back are encrypted.
     */
    protected boolean mEnableEncrypt = true;

    public SelectScopeMemberAction(JSMessage jsMessage, YXWebViewFragment mWebFragment) {
        super(jsMessage, mWebFragment);
    }

    //转化所有uid
    private void convertList(boolean encrypt, List<String> list) {
        // Converts in place: the caller's list is cleared and refilled in the same order, so the
        // params object or result list now holds the converted ids. A null list is left alone.
        if (list == null) {
            return;
        }
        List<String> retList = new ArrayList<String>();
        for (String str : list) {
            String id = encrypt ? JssdkSecurity.encryptUid(str) : JssdkSecurity.decryptOpenid(str);
            retList.add(id);
        }
        list.clear();
        list.addAll(retList);
    }

    @Override
    public void excute() {
        SelectScopeMemberParams params = JSON.parseObject(jsMessage.params, SelectScopeMemberParams.class);
        // Without params or a scope nothing is launched and no response is sent to the page.
        if (params == null || params.getScopeIds() == null) {
            return;
        }
        if (mEnableEncrypt) {
            convertList(false, params.getScopeIds().getUsers());
        }
        String title = params.getTitle();
        if (TextUtils.isEmpty(title)) {
            title = AppState.getStringRes(R.string.auto_gen_stringid235);
        }
        SelectorOptions options = new SelectorOptions();
        options.type = 10;
        if (params != null) {
            options.scopeIdsType = params.getScopeIds();
        }

        options.title = title;
        // A maximum of zero or less leaves the selector's own limit in place.
        if (params.getMaximum() > 0) {
            options.maxSelectNum = params.getMaximum();
        }
        // A selType of 1 gives multi-select; any other value gives single selection.
        options.multi = params.getSelType() == 1;
        if (params.getSelectedIds() != null && params.getSelectedIds().getUsers() != null) {
            if (mEnableEncrypt) {
                convertList(false, params.getSelectedIds().getUsers());
            }
            options.alreadySelectedAccounts = params.getSelectedIds().getUsers();
        }
        options.selectorDatasHandler = new SelectScopeMemberDataHandler();
        options.itemNotSelectDisableFilter = new NotSelectDisableFilter();
        requsetCode = 9;
        SelectorFactory.launch(mActivity, options, requsetCode);
        JsActionManager.getInstance(mFragment).saveAction(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reset here on every result, although excute in this class never switches the override
        // on.
        ContactTreeCache.getInstance().ignoreVisiblePermission(false);
        if (resultCode == Activity.RESULT_OK) {
            JSONObject responseData = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);

            //获得Intent 缓存的通讯录信息
            Intent intent = SelectorHelper.getCachedIntent();
            List<String> resultIds = SelectorHelper.getResultDataIds();
            List<String> resultNames = SelectorHelper.getResultDataNames();
            // Icons come from the intent filled by SelectScopeMemberDataHandler and are read by
            // the same index as the ids and names.
            ArrayList<String> iconList = intent.getStringArrayListExtra("icons");

            if (mEnableEncrypt) {
                // Ids were decrypted for the selector, so they are encrypted again before reaching
                // the page.
                convertList(true, resultIds);
            }

            JSONArray arr = new JSONArray();
            for (int i = 0; i < resultIds.size(); i++) {
                JSONObject userJson = new JSONObject();
                String guid = resultIds.get(i);

                userJson.put("openid", guid);
                userJson.put("name", resultNames.get(i));
                // The handler adds one icon per selected contact, with a blank entry for contact
                // type 7, so icon i is taken to match id i.
                String icon = iconList.get(i);
                userJson.put("headImg", SelectContactBaseAction.getDefalutIcon(icon));
                arr.add(userJson);
            }
            responseData.put("data", arr);
            callJs(responseData);
        } else {
            callJs(getBaseJSON(JsonParseUtil.JsResponseType.FAILURE));
            return;
        }
    }

    /**
     * Runs on the contacts chosen in the selector and writes two lists onto the target intent.
     * "icons" gets an entry for every contact, blank for contact type 7. "guids" gets entries only
     * for the other types, so the two lists differ in length when type-7 items are present.
     * Non-type-7 items are cast to ContactsContact.
     */
    public static class SelectScopeMemberDataHandler implements ResultHandler {

        @Override
        public void handler(Intent targetIntent, List<IContact> data) {
            ArrayList<String> iconList = new ArrayList<>();
            ArrayList<String> guidList = new ArrayList<>();
            for (IContact iContat : data) {
                if (iContat.getContactType() != 7) {
                    ContactsContact contact = (ContactsContact) iContat;

                    iconList.add(contact.getContact().getIcon());
                    guidList.add(contact.getContact().getGuid());
                } else {
                    iconList.add("");
                }
            }

            targetIntent.putStringArrayListExtra("icons", iconList);
            targetIntent.putStringArrayListExtra("guids", guidList);
        }
    }

    /**
     * Returns true for a ContactItem that SelectorFactory reports as an empty-account contact; any
     * other item type returns false. It is installed as the options' itemNotSelectDisableFilter.
     */
    public static class NotSelectDisableFilter implements ContactItemFilter {

        @Override
        public boolean filter(BaseContactItem object) {
            if (object instanceof ContactItem) {
                return SelectorFactory.isEmptyAccountContact((ContactItem) object);
            } else {
                return false;
            }
        }
    }
}

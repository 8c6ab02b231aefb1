/*
 * Lets a web page pick forwarding targets, people or teams, and returns them to JavaScript. excute
 * sets the contact tree's visibility mode from the config, opens either a preview seeded with
 * preselected ids or a plain share selector, and registers the action. onActivityResult resets the
 * visibility mode and checks that the ids, types and names line up. It then sends each target's
 * openid, name, team flag and a blank headImg.
 */
package im.yixin.b.qiye.module.webview.action;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.biz.qiye.module.selector.SelectorHelper;
import im.yixin.biz.qiye.module.selector.SelectorOptions;
import im.yixin.b.qiye.module.selector.activity.SelectorPreViewActivity;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.SelectorConfig;
import im.yixin.b.qiye.module.webview.Validation.JssdkSecurity;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

import java.util.List;

public class TransmitAction extends JsAction {
    private boolean mDisableEncrypt;

    public TransmitAction(JSMessage jsMessage, YXWebViewFragment mWebFragment) {
        super(jsMessage, mWebFragment);
    }

    @Override
    public void excute() {

        SelectorConfig selectorConfig = SelectorConfig.fromJson(jsMessage.params);
        mDisableEncrypt = selectorConfig.isDisableEncrypt();
        // Set to the config value either way, so a false config also clears any earlier override.
        ContactTreeCache.getInstance().ignoreVisiblePermission(selectorConfig.isIgnorePermission());
        requsetCode = 10;
        if (selectorConfig.getSelectedIds().size() > 0) {
            // The preview receives the preselected ids as its account list, with no department ids
            // and no selector options.
            SelectorPreViewActivity.start(mActivity,  selectorConfig.getSelectedIds(), null, null, requsetCode);
        } else {
            SelectorOptions options = SelectorFactory.createShareSelector(null);
            SelectorFactory.launch(mActivity, options, requsetCode);
        }
        JsActionManager.getInstance(mFragment).saveAction(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reset before the result-code check, so cancelling also restores normal visibility.
        ContactTreeCache.getInstance().ignoreVisiblePermission(false);
        if (resultCode == Activity.RESULT_OK) {
            JSONArray datas = new JSONArray();


            List<String> toIdList = SelectorHelper.getResultDataIds();
            List<Integer> toTypeList = SelectorHelper.getResultDataTypes();
            List<String> names = SelectorHelper.getResultDataNames();
            JSONObject responseData;
            // An empty selection or lists of different lengths produce a failure whose data is an
            // empty array, rather than a partial result.
            if(toIdList == null || toIdList.size() <= 0 || toIdList.size() != toTypeList.size() || toIdList.size() != names.size()){
                 responseData = getBaseJSON(JsonParseUtil.JsResponseType.FAILURE);
            }else{
                for (int i = 0; i < toIdList.size(); i++) {
                    JSONObject contact = new JSONObject();
                    contact.put("openid", mDisableEncrypt ? toIdList.get(i) : JssdkSecurity.encryptUid(toIdList.get(i)));
                    contact.put("name", names != null && names.size() > 0 ? names.get(i) : "");

                    // Type 2 marks a team entry; every other type is reported as isteam false.
                    contact.put("isteam", toTypeList.get(i) == 2);

                    contact.put("headImg", "");
                    datas.add(contact);
                }

                responseData = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
            }
            responseData.put("data", datas);
            callJs(responseData);
        }
    }



    /**
     * Looks up the icon key in a JSON object stored in AccountPrefs; for example, a stored
     * {"a":"u"} turns "a" into "u". Keys not present, or a store that doesn't parse to an object,
     * return the input unchanged, and an empty input gives null.
     */
    public static String getDefalutIcon(String defaultUrl) {
        if (TextUtils.isEmpty(defaultUrl)) {
            return null;
        }
        String jsonStr = AccountPrefs.getDefaultIconUrl();
        JSONObject jsonObj = JSONObject.parseObject(jsonStr);
        if (jsonObj == null) {
            return defaultUrl;
        }

        if (jsonObj.containsKey(defaultUrl)) {
            return jsonObj.getString(defaultUrl);
        }
        return defaultUrl;
    }
}

/*
 * Lets a web page pick departments in the native selector and sends the picks back to JavaScript.
 * excute reads the selector config from the message params and lifts the contact tree's visibility
 * restriction if the config asks for it. It then launches a single- or multi-select department
 * picker and registers the action with JsActionManager. onActivityResult restores the restriction
 * and, on success, sends an array of openid/name pairs, encrypting each id unless the page turned
 * encryption off.
 */
package im.yixin.b.qiye.module.webview.action;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.biz.qiye.module.selector.SelectorHelper;
import im.yixin.biz.qiye.module.selector.SelectorOptions;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.SelectorConfig;
import im.yixin.b.qiye.module.webview.Validation.JssdkSecurity;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

import java.util.List;

public class SelectDepartAction extends JsAction {


    /**
     * Captured in excute and read in onActivityResult, so the encryption choice made at launch
     * applies to the ids returned later.
     */
    private boolean mDisableEncrypt;
    public SelectDepartAction(JSMessage jsMessage, YXWebViewFragment mWebFragment) {
        super(jsMessage, mWebFragment);
    }


    @Override
    public void excute() {
        SelectorConfig selectorConfig = SelectorConfig.fromJson(jsMessage.params);
        mDisableEncrypt = selectorConfig.isDisableEncrypt();
        if (selectorConfig.isIgnorePermission()) {
            // Only switched on when the config asks for it; onActivityResult switches it off again
            // whatever the result code.
            ContactTreeCache.getInstance().ignoreVisiblePermission(true);
        }
        requsetCode = 13;
        SelectorOptions options;

        if (selectorConfig.isMultiSelect()) {
            options = SelectorFactory.createDepartmentSelectorWithSelected(requsetCode, selectorConfig.getSelectedIds(), selectorConfig.getTitle());
        } else {
            options = SelectorFactory.createDepartmentSelector(requsetCode, selectorConfig.getTitle());
        }

        SelectorFactory.launch(mActivity, options, requsetCode);
        // Registered only after launching, so the manager holds this instance while the picker is
        // open.
        JsActionManager.getInstance(mFragment).saveAction(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The reset runs before the result-code check, so a cancelled picker also restores normal
        // visibility.
        ContactTreeCache.getInstance().ignoreVisiblePermission(false);
        if (resultCode == Activity.RESULT_OK) {
            List<String> resultIds = SelectorHelper.getResultDataIds();
            List<String> resultNames = SelectorHelper.getResultDataNames();
            JSONArray usersAndDep = new JSONArray();
            if (null != resultIds) {
                // Ids and names are read by the same index, so name i is taken to belong to id i.
                for (int i = 0; i < resultIds.size(); i++) {
                    JSONObject contact = new JSONObject();
                    String id = mDisableEncrypt ? resultIds.get(i) : JssdkSecurity.encryptUid(resultIds.get(i));
                    contact.put("openid", id);
                    String name = resultNames.get(i);
                    contact.put("name", name);
                    usersAndDep.add(contact);
                }
            }

            JSONObject responseData = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
            responseData.put("data", usersAndDep);
            callJs(responseData);
        }
    }


}

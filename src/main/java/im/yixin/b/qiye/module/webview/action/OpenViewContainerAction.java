/*
 * Parses the call's params and requires a non-empty url; without one the page gets PARAMERROR.
 * Otherwise the action takes the OPEN_WEBVIEW code, saves itself with JsActionManager and starts a
 * CommonWebView for a result, passing the "data" object along. When that screen closes,
 * onActivityResult answers this call: an OK result with data gives SUCCESS plus whatever the child
 * page set, and anything else gives FAILURE.
 */
package im.yixin.b.qiye.module.webview.action;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.RequestCode;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

/**
 * openViewContainer: opens url in a new web screen, handing it data (getDataFromOpener there);
 * what that screen sets with setBackDataForOpener comes back as this call's reply.
 */
public class OpenViewContainerAction extends JsAction {

    public OpenViewContainerAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        // params can come out null here, which is why url is read behind a null check.
        JSONObject params = JSON.parseObject(jsMessage.params);
        String url = params == null ? null : params.getString("url");
        if (TextUtils.isEmpty(url)) {
            callJs(getBaseJSON(JsonParseUtil.JsResponseType.PARAMERROR));
            return;
        }
        // With no live activity the call ends without any reply to the page, unlike the
        // missing-url case above.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        requsetCode = RequestCode.OPEN_WEBVIEW;
        JsActionManager.getInstance(mFragment).saveAction(this);
        // params is non-null here because an empty url already returned. An absent "data" key
        // passes null to the new screen.
        CommonWebView.startForResult(mActivity, url, YXWebViewFragment.STYLE_NAMORL, params.getJSONObject("data"), requsetCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        JSONObject result;
        if (resultCode == Activity.RESULT_OK && data != null) {
            result = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
            // The child's setBackDataForOpener params arrive as a raw JSON string. JSON.parse
            // keeps whatever shape they have; an empty or missing string becomes an empty object.
            String back = data.getStringExtra(YXWebViewFragment.RESULT_EXTRA_JSON_PARAMS);
            result.put("data", TextUtils.isEmpty(back) ? new JSONObject() : JSON.parse(back));
        } else {
            // A non-OK result or a result without data, such as a child closed before it set any,
            // is reported as FAILURE.
            result = getBaseJSON(JsonParseUtil.JsResponseType.FAILURE);
        }
        callJs(result);
    }
}

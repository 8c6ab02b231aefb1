/*
 * Launches the QR scanner for a result and returns the scanned text to the page. The action
 * registers itself with JsActionManager so that onActivityResult reaches it.
 */
package im.yixin.b.qiye.module.webview.action;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import im.yixin.qiye.module.audiovideo.CallStartChecker;
import im.yixin.b.qiye.module.barcode.activity.ScanQRCodeActivity;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

public class ScanQRCodeAction extends JsAction {

    public ScanQRCodeAction(JSMessage msg, YXWebViewFragment fragment) {
        super(msg, fragment);
    }

    @Override
    public void excute() {
        // If the check refuses, the method returns without registering, launching or replying.
        if (!CallStartChecker.checkCanStart(true)) {
            return;
        }
        // Registered before the scanner starts so the result can be routed back to this instance.
        JsActionManager.getInstance(mFragment).saveAction(this);
        requsetCode = 17;
        Intent intent = new Intent(mActivity, ScanQRCodeActivity.class);
        mActivity.startActivityForResult(intent, requsetCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan or a null intent sends no reply.
        if (resultCode == Activity.RESULT_OK && data != null) {
            JSONObject obj = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
            obj.put("data", data.getStringExtra("result"));
            callJs(obj);
        }
    }
}

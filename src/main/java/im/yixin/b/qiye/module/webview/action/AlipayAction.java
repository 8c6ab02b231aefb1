/*
 * Reads an "orderStr" value from the page message and passes it to doPay, which starts a new
 * background thread. Results come back through mHandler: a Map in the message's obj is turned into
 * JSON and sent as the data of a success response.
 */
package im.yixin.b.qiye.module.webview.action;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

import java.util.Map;

public class AlipayAction extends JsAction {
    public AlipayAction(JSMessage msg, YXWebViewFragment fragment) {
        super(msg, fragment);
    }

    public static final int SDK_PAY_FLAG = 10000;

    @Override
    public void excute() {
        JSONObject obj = JsonParseUtil.parseJsonObject(jsMessage.params);
        if (obj == null) {
            return;
        }
        String param = getString(obj, "orderStr").trim();
        doPay(param);
    }

    public void doPay(String payInfo) {
        // A fresh Thread is created per call, and nothing here keeps, joins or interrupts it.
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created with the no-argument constructor, so the Handler is bound to the looper of the
     * thread that constructs this action, and handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj has to be a Map. It is serialized to a JSON string and parsed back so it can
            // be stored as a JSONObject under "data".
            JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString((Map) msg.obj));
            JSONObject callbackJSON = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
            callbackJSON.put("data", jsonObject);
            callJs(callbackJSON);
            // The field is cleared after the first message, so the action drops its handler once a
            // result has been sent.
            mHandler = null;
        }
    };
}

/*
 * Handles a sync request from a page. For type "bossnotice" it reads data.id, sends a custom
 * notification carrying that id to the user's own account through NIMClient's MsgService, and
 * answers success. Unparseable params answer failure.
 */
package im.yixin.b.qiye.module.webview.action;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

public class ClientSyncAction extends JsAction {
    public ClientSyncAction(JSMessage msg, YXWebViewFragment fragment) {
        super(msg, fragment);
    }

    @Override
    public void excute() {
        JSONObject obj = JsonParseUtil.parseJsonObject(jsMessage.params);
        if (obj == null) {
            callJs(getBaseJSON(JsonParseUtil.JsResponseType.FAILURE));
            return;
        }
        String type = obj.getString("type");
        // Any other type falls through without a callJs call, so the page's callback is not
        // invoked.
        if ("bossnotice".equals(type)) {
            JSONObject jsonObject = obj.getJSONObject("data");
            // getLongValue gives 0 when id is absent or null, and that 0 is still sent.
            long id = jsonObject.getLongValue("id"); //获取id
            sendSync(id);
            callJs(getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS));
        }
    }

    /**
     * 发送同步信号
     *
     * @param id 消息id
     */
    private void sendSync(long id) {
        CustomNotification notace = new CustomNotification();
        // The session is the current account as a P2P session, so the notification goes to the
        // user's own account.
        notace.setSessionId(AppState.getAccount());
        notace.setSessionType(SessionTypeEnum.P2P);
        com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
        // Content has the shape {"cmd":30000,"body":{"id":<id>,"client":1}}. For example, id 42
        // gives body {"id":42,"client":1}.
        json.put("cmd", 30000);
        com.alibaba.fastjson.JSONObject body = new com.alibaba.fastjson.JSONObject();
        body.put("id", id);
        body.put("client", 1);
        json.put("body", body);
        notace.setContent(json.toString());
        NIMClient.getService(MsgService.class).sendCustomNotification(notace);
    }
}

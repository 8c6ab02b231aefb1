/*
 * Prepares a compose session for replying to mail. The caller supplies the finished form body,
 * which encode sends unchanged to replyMessage, and the reply is read into InitReplyEmailResInfo.
 */
package im.yixin.b.qiye.network.http.trans.email;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.res.email.InitReplyEmailResInfo;
import im.yixin.b.qiye.network.http.trans.base.NetEaseEmailHttpTrans;

import java.util.HashMap;

/**
 * 回复邮件前初始化写信
 */
public class InitReplyEmailTrans extends NetEaseEmailHttpTrans {

    /**
     * reqData is the ready form body ("var=..."), built by SendEmailHelper.
     */
    public InitReplyEmailTrans(String reqData) {
        super(91000, 91003);
        // No encoding is done later, so this must be the ready "var=..." form text.
        setReqData(reqData);
    }

    @Override
    public String getCmdName() {
        // Replying uses replyMessage, while forwarding uses forwardMessages with the same headers.
        return "replyMessage";
    }

    @Override
    public HashMap<String, String> getExtUrlParm() {
        return null;
    }

    @Override
    public Object encode() {
        return getReqData();
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // Both the reply and forward flows read into this result class.
        return buildJsonToContactObj(strResBody, InitReplyEmailResInfo.class);
    }

    /**
     * The mail session rides on the auth cookie; the body is a url-encoded form.
     */
    @Override
    public HashMap<String, String> getPropertys() {
        HashMap<String, String> headers = new HashMap<>();
        // The cookie is added only when present; Accept and Content-Type go on every request
        // regardless.
        if (getAuthInfo() != null && getAuthInfo().getCookie() != null) {
            headers.put("Cookie", getAuthInfo().getCookie());
        }
        headers.put("Accept", "text/javascript");
        headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        return headers;
    }
}

/*
 * Opens a new mail compose session and gets its id. The form body is a fixed empty XML object sent
 * as "var". The request carries the auth cookie when one is present, and the reply is parsed into
 * GetComposeIdResInfo with the "composeId" key.
 */
package im.yixin.b.qiye.network.http.trans.email;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.res.email.GetComposeIdResInfo;
import im.yixin.b.qiye.network.http.trans.base.NetEaseEmailHttpTrans;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 新建邮件，获取写信id
 */
public class GetComposeIdTrans extends NetEaseEmailHttpTrans {

    public GetComposeIdTrans() {
        super(91000, 91001);
    }

    @Override
    public String getCmdName() {
        return "compose";
    }

    @Override
    public HashMap<String, String> getExtUrlParm() {
        return null;
    }

    @Override
    public Object encode() {
        // A new compose session: the reply's "var" is the compose id.
        try {
            // URLEncoder makes the fixed XML form-safe. For example, spaces become "+", "<"
            // becomes "%3C" and the newline becomes "%0A".
            return "var=" + URLEncoder.encode("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<object></object>", "utf-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch should not run;
            // if it did, the body would be null.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // Besides the target class, "composeId" is passed to the base helper as an extra key for
        // the parse.
        return buildJsonToContactObj(strResBody, GetComposeIdResInfo.class, "composeId");
    }

    /**
     * The mail session rides on the auth cookie; the body is a url-encoded form.
     */
    @Override
    public HashMap<String, String> getPropertys() {
        HashMap<String, String> headers = new HashMap<>();
        // Cookie is added only when both the auth info and its cookie exist; otherwise the request
        // goes without it.
        if (getAuthInfo() != null && getAuthInfo().getCookie() != null) {
            headers.put("Cookie", getAuthInfo().getCookie());
        }
        // Accept and Content-Type are set on every call, each time in a fresh map.
        headers.put("Accept", "text/javascript");
        headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        return headers;
    }
}

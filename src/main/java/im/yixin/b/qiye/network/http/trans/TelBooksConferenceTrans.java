/*
 * Sends a TelBookConferenceReqInfo as JSON. decode maps the reply onto TelBookConferenceResInfo
 * through the base class's no-check parse, storing the code, message and body on the transaction.
 * The command number from getCmd selects the URL that the base getURL builds.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.TelBookConferenceReqInfo;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class TelBooksConferenceTrans extends FNHttpsTrans {

    public TelBooksConferenceTrans(TelBookConferenceReqInfo reqInfo) {
        super(2000, 2056);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String content) throws HttpDataException {
        // The no-check helper throws HttpDataException on empty content and otherwise returns the
        // raw reply text.
        return buildJsonToContactObjNoCheck(content, TelBookConferenceResInfo.class);
    }

    @Override
    public int getCmd() {
        return 614;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        // Returns null, so this request supplies no extra properties.
        return null;
    }
}

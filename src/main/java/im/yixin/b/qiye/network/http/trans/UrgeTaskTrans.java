/*
 * Sends an UrgeTaskReqInfo as JSON and records the server's code and message. Unlike the
 * permission requests, it decodes through the checked buildJsonToContactObj path rather than the
 * no-check variant, with NoResInfo as the body type.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.UrgeTaskReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 * 催办任务
 */
public class UrgeTaskTrans extends FNHttpsTrans {

    public UrgeTaskTrans(UrgeTaskReqInfo req) {
        super(2000, 2178);
        setReqData(req);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String content) throws HttpDataException {
        // Uses FNHttpsParser.buildJsonToObj, not buildJsonToObjNoCheck, to read the reply.
        return buildJsonToContactObj(content, NoResInfo.class);
    }

    @Override
    public int getCmd() {
        return 636;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

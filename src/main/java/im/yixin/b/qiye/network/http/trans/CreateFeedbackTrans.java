/*
 * Posts a CreateFeedbackReqInfo as JSON under command 560. The reply is decoded into NoResInfo, so
 * nothing from the response body is passed on beyond that object.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.CreateFeedbackReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 提交反馈
 */
public class CreateFeedbackTrans extends FNHttpsTrans {

    public CreateFeedbackTrans(CreateFeedbackReqInfo reqInfo) {
        // The request data is attached at construction, so the object is ready to encode as soon
        // as it exists.
        super(2000, 2061);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, NoResInfo.class);
    }

    @Override
    public int getCmd() {
        return 560;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

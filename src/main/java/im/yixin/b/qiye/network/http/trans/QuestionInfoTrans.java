/*
 * Fetches question information as command 0x2ef (751). The QuestionReqInfo from the constructor is
 * encoded through FNHttpsParser.buildObjToJson, and the NoCheck decoder maps the reply onto
 * QuestionResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.QuestionReqInfo;
import im.yixin.b.qiye.network.http.res.QuestionResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 * 获取问题信息
 *
 */
public class QuestionInfoTrans extends FNHttpsTrans {

    /**
     * The request data must be set here because encode reads it back through getReqData.
     */
    public QuestionInfoTrans(QuestionReqInfo reqData){
        super(2000, 2163);
        setReqData(reqData);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String result) throws HttpDataException {
        return buildJsonToContactObjNoCheck(result, QuestionResInfo.class);
    }

    @Override
    public int getCmd() {
        return 0x0002ef; //751;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

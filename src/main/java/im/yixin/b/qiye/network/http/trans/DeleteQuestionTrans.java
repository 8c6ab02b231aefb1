/*
 * Deletes a submitted feedback question. encode serializes the DeleteQuestionReqInfo given to the
 * constructor. decode parses the reply into NoResInfo through the NoCheck variant. getCmd reports
 * 750.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.DeleteQuestionReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 * 删除问题反馈
 */
public class DeleteQuestionTrans extends FNHttpsTrans {

    public DeleteQuestionTrans(DeleteQuestionReqInfo clsDoPunchReqInfo) {
        super(2000, 2164);
        // The request must be set here, because encode reads it back with getReqData and nothing
        // else in this class sets it.
        setReqData(clsDoPunchReqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObjNoCheck(strResBody, NoResInfo.class);
    }

    @Override
    public int getCmd() {
        return 750;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

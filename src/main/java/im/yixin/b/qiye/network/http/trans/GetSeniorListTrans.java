/*
 * Fetches the list of senior executives. The no-argument constructor sets no request data. encode
 * serializes getReqData, and decode parses the reply into MemberList from the member module with
 * the two-argument buildJsonToContactObj. getCmd reports 466.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.business.qiye.module.member.MemberList;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 *获取高管列表
 */
public class GetSeniorListTrans extends FNHttpsTrans {

    public GetSeniorListTrans() {
        super(2000, 2179);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, MemberList.class);
    }

    @Override
    public int getCmd() {
        return 466;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

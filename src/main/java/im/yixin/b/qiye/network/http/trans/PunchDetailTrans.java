/*
 * Fetches the most recent punch record as command 0x302 (770) and decodes the reply into a
 * PunchDetail.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.module.attendance.model.PunchDetail;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 * 获取最近一次打卡记录
 *
 */
public class PunchDetailTrans extends FNHttpsTrans {
    /**
     * No request data is set here; encode passes whatever getReqData returns at send time to
     * FNHttpsParser.buildObjToJson.
     */
    public PunchDetailTrans(){
        super(2000, 2166);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String result) throws HttpDataException {
        return buildJsonToContactObj(result, PunchDetail.class);
    }

    @Override
    public int getCmd() {
        return 0x000302; //770;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

}

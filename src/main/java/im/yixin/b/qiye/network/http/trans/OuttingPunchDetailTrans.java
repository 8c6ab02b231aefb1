/*
 * Loads the details of one field-work punch record as command 0x308 (776). The
 * OuttingPunchDetailParams given to the constructor become the request data for
 * FNHttpsParser.buildObjToJson, and decode maps the reply onto OuttingPunchDetail.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.module.attendance.model.OuttingPunchDetail;
import im.yixin.b.qiye.module.attendance.model.OuttingPunchDetailParams;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 * 外勤打卡记录详情
 *
 */
public class OuttingPunchDetailTrans extends FNHttpsTrans {

    public OuttingPunchDetailTrans(OuttingPunchDetailParams reqData){
        super(2000, 2175);
        setReqData(reqData);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    /**
     * Uses the checking decoder, unlike the file operations that call the NoCheck variant.
     */
    @Override
    public Object decode(String result) throws HttpDataException {
        return buildJsonToContactObj(result, OuttingPunchDetail.class);
    }

    @Override
    public int getCmd() {
        return 0x000308; //776;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

}

/*
 * Lists field-work punch records as command 0x307 (775), one below the detail call. decode turns
 * the reply into an OuttingPunchRecordList, passing the extra "list" key.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.module.attendance.model.OuttingPunchRecordList;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 * 查询外勤记录列表
 *
 */
public class OuttingQueryRecordsTrans extends FNHttpsTrans {

    /**
     * Takes no parameters and sets no request data, so encode sends whatever the base class holds
     * when it runs.
     */
    public OuttingQueryRecordsTrans() {
        super(2000, 2173);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String result) throws HttpDataException {
        return buildJsonToContactObj(result, OuttingPunchRecordList.class, "list");
    }

    @Override
    public int getCmd() {
        return 0x000307; //775;
    }


    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

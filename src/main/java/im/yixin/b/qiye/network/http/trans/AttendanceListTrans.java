/*
 * Fetches attendance statistics. The AttendanceListReqInfo given to the constructor is serialized
 * to JSON by encode. decode reads the reply through buildJsonToContactObj, not the NoCheck variant
 * used by the disk trans classes, with AttendanceList as the target type. getCmd reports 771.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.module.attendance.model.AttendanceList;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.AttendanceListReqInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 *获取考勤统计
 */
public class AttendanceListTrans extends FNHttpsTrans {
    public AttendanceListTrans(AttendanceListReqInfo clsReqInfo) {
        super(2000, 2167);
        setReqData(clsReqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // The third argument, "list", goes to the base parser together with AttendanceList as the
        // target class.
        return buildJsonToContactObj(strResBody, AttendanceList.class, "list");
    }

    @Override
    public int getCmd() {
        return 771;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

/*
 * Fetches work records over a time span. The constructor stores a start time, an end time and a
 * work-time flag, readable through their getters, and sets no request data. encode serializes
 * getReqData. decode parses the reply into ProcessList with "list" as the key argument. getCmd
 * reports 773.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.module.attendance.model.ProcessList;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 * 获取工作记录
 */
public class GetProcessListTrans extends FNHttpsTrans {
    /**
     * The bounds of the span and the work-time flag are stored exactly as passed, with no ordering
     * or range checks.
     */
    private long startTime;
    private long endTime;
    private boolean isWorkTime;

    public GetProcessListTrans(long startTime, long endTime, boolean isWorkTime) {
        super(2000, 2169);
        this.startTime = startTime;
        this.endTime = endTime;
        this.isWorkTime = isWorkTime;
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, ProcessList.class, "list");
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isWorkTime() {
        return isWorkTime;
    }

    @Override
    public int getCmd() {
        return 773;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}

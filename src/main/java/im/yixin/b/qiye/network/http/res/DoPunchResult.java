/*
 * Serializable result of a punch, holding its time, an attendance status code, optional outing
 * details and a public punch type. setOuttingPunchDetail also overwrites time, so the order of
 * setter calls decides which time is kept.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.qiye.module.attendance.AttendanceActivity;
import im.yixin.b.qiye.module.attendance.model.OuttingPunchDetail;

import java.io.Serializable;

public class DoPunchResult implements Serializable {

    /**
     * These are the codes for attendanceStatus. A bare new instance holds 0, which matches none of
     * them.
     */
    public static final int PUNCH_NORMAL = 1;
    public static final int PUNCH_LESS = 2;
    public static final int PUNCH_LATE = 3;
    public static final int PUNCH_EARLY = 4;
    public static final int PUNCH_REST = 5;


    /**
     * 打卡时间
     */
    private long time;
    /**
     * 考勤状态
     */
    private int attendanceStatus;
    /**
     * 外出打卡详情
     * 外出打卡时有值
     */
    private OuttingPunchDetail outtingPunchDetail;

    public AttendanceActivity.PunchType punchStatus;

    /**
     * The result is already marked PUNCH_NORMAL, with time 0 and no outing details.
     */
    public static DoPunchResult createNormalInstance() {
        DoPunchResult result = new DoPunchResult();
        result.setAttendanceStatus(DoPunchResult.PUNCH_NORMAL);
        return result;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getAttendanceStatus() {
        return attendanceStatus;
    }

    public void setAttendanceStatus(int attendanceStatus) {
        this.attendanceStatus = attendanceStatus;
    }

    public OuttingPunchDetail getOuttingPunchDetail() {
        return outtingPunchDetail;
    }

    public void setOuttingPunchDetail(OuttingPunchDetail outtingPunchDetail) {
        this.outtingPunchDetail = outtingPunchDetail;
        // A non-null detail copies its record time into time, while a null detail leaves time as
        // it was.
        if (outtingPunchDetail != null) {
            this.time = outtingPunchDetail.getRecordTime();
        }
    }
}

/*
 * Serializable record of one attendance entry: clock-in and clock-out times with their result,
 * exception and source codes, the expected work and cut-off times, and optional process items for
 * each end. The result codes are plain Int constants in the companion object, not an enum.
 */
package im.yixin.b.qiye.module.attendance.model

import java.io.Serializable

class Attendance : Serializable {
    var startTime: Long = 0
    var startResult = 0
    var endTime: Long = 0
    var endResult = 0
    var startException = 0
    var endException = 0
    var startFrom = 0
    var endFrom = 0
    /**
     * Null unless set; holds the process item lists for the start and end punches.
     */
    var extend: Extend? = null
    //上班时间
    var workTime: Long = 0
    //下班时间
    var workOffTime: Long = 0
    //打卡时间
    var dateTime: Long = 0

    /**
     * These four boundary times share their names with the fields of PunchDetail.Time.
     */
    var workBeforeTime: Long = 0

    var workEarlyTime: Long = 0

    var workOffAfterTime: Long = 0

    var workOffLatestTime: Long = 0


    /**
     * Builds a debug string of the fields; extend and its items print through their own toString
     * overrides, and a null extend prints as null.
     */
    override fun toString(): String {
        return "Attendance{" +
                "startTime=" + startTime +
                ", startResult=" + startResult +
                ", endTime=" + endTime +
                ", endResult=" + endResult +
                ", startException=" + startException +
                ", endException=" + endException +
                ", extend=" + extend +
                ", workTime=" + workTime +
                ", workOffTime=" + workOffTime +
                ", dateTime=" + dateTime +
                ", workBeforeTime=" + workBeforeTime +
                ", workEarlyTime=" + workEarlyTime +
                ", workOffAfterTime=" + workOffAfterTime +
                ", workOffLatestTime=" + workOffLatestTime +
                '}'.toString()
    }

    class Extend : Serializable {
        var startProcess: List<ExtendItem>? = null
        var endProcess: List<ExtendItem>? = null
        override fun toString(): String {
            return "Extend{" +
                    "startProcess=" + startProcess +
                    ", endProcess=" + endProcess +
                    '}'.toString()
        }
    }


    class ExtendItem : Serializable {
        var id = 0
        var name: String? = null

        override fun toString(): String {
            return "ExtendItem{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    '}'.toString()
        }
    }

    /**
     * The codes are plain Ints, so any value not listed here matches none of them, and the default
     * 0 of a result field matches no ATTENDANCE code.
     */
    companion object {
        const val ATTENDANCE_NORMAL = 1//正常考勤
        const val ATTENDANCE_MISSING = 2
        const val ATTENDANCE_LATE = 3
        const val ATTENDANCE_EARLY = 4
        const val ATTENDANCE_REST = 5//非工作休息日
        const val ATTENDANCE_WORKFLOW_RELATED = 6//走流程
        const val ATTENDANCE_ALLOW_LATE = 8
        const val ATTENDANCE_ALLOW_EARLY = 9
        const val PUNCH_NORMAL = 0
        const val PUNCH_FIXED = 2
    }
}

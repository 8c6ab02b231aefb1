/*
 * Serializable list of days, each with its date, day type, attendance entries and related
 * processes, plus helpers that sort the day into work or rest by its type.
 */
package im.yixin.b.qiye.module.attendance.model

import java.io.Serializable

class AttendanceList : Serializable {
    var list: List<AttendanceItem>? = null

    class RelationProcess : Serializable {
        var id: Long = 0
        var name: String? = null
        var startTime: Long = 0
        var endTime: Long = 0
    }


    class AttendanceItem : Serializable {
        var dateTime: Long = 0
        var dayType = 0
        var id: Long = 0
        var attendances: List<Attendance>? = null
        var relationProcess: List<RelationProcess>? = null
        val workDayStr: String
            get() {
                // Types 1 and 4 give 班, and every other value gives 休, so 2, 3 and the default 0
                // all read as rest.
                return if (dayType == DAY_TYPE_WORK || dayType == DAY_TYPE_WORK_FOR_FESTIVAL) {
                    "班"
                } else {
                    "休"
                }
            }

        /**
         * The exact negation of the workDayStr test, so it is true just when workDayStr gives 休;
         * type 4 gives false.
         */
        fun isRestDay(): Boolean {
            return dayType != DAY_TYPE_WORK && dayType != DAY_TYPE_WORK_FOR_FESTIVAL
        }

        companion object {
            const val DAY_TYPE_WORK = 1
            const val DAY_TYPE_REST = 2
            const val DAY_TYPE_FESTIVAL = 3
            const val DAY_TYPE_WORK_FOR_FESTIVAL = 4
        }
    }
}

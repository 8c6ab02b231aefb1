/*
 * Serializable punch settings: rule URLs, a fieldwork flag and a Rule that nests per-week time
 * slots, per-key calculated days, allowed early and late limits, and the Wi-Fi and GPS punch
 * methods. Every nested list and map is nullable and starts as null.
 */
package im.yixin.b.qiye.module.attendance.model

import java.io.Serializable

class PunchDetail : Serializable {
    var ruleDetailUrl: String? = null
    var ruleAnalysisUrl: String? = null
    var rule: Rule? = null
    var allowFieldwork = 0

    class Rule : Serializable {
        /**
         * Keyed by String; each value carries its own week, day type, time slots and methods.
         */
        var attendanceCalTimes: Map<String, AttendanceCalTime>? = null
        var allowEarlyTime = 0
        var allowLateTime = 0
        var methods: Method? = null
        var allowEarlyNum = 0
        var allowLateNum = 0
        var ruleId: Long = 0
        var ruleName: String? = null
        var flexibleTime: Long = 0
        var jumpHoliday = 0
        var tomorrow = 0
        var attendanceTimes: List<AttendanceTime>? = null
    }

    class Time : Serializable {
        var workTime: Long = 0
        var workBeforeTime: Long = 0
        var workEarlyTime: Long = 0
        var workOffTime: Long = 0
        var workOffAfterTime: Long = 0
        var workOffLatestTime: Long = 0
    }


    class AttendanceTime : Serializable {
        /**
         * Each entry pairs a list of week values with the time slots that apply to them.
         */
        var weeks: List<Int>? = null
        var times: List<Time>? = null
    }

    class AttendanceCalTime : Serializable {
        var week: Long = 0
        var dayType = 0
        var times: List<Time>? = null
        var methods: Method? = null

        /**
         * Values meant for comparison with dayType; the default dayType of 0 matches neither.
         */
        companion object {
            //1 是法定上班日  2 法定节假日
            val TYPE_WORKDAY = 1
            val TYPE_NOWORKDAY = 2
        }
    }

    class Method : Serializable {
        var wifi: List<Wifi>? = null
        var gps: List<Gps>? = null
    }

    class Wifi : Serializable {
        var wifiName: String? = null
        var wifiMac: String? = null

    }

    class Gps : Serializable {
        var address: String? = null
        var lng = 0f
        var lat = 0f
        var distance: Long = 0

    }

}

/*
 * Serializable data for submitting an outing punch: the location, a remark, image strings and the
 * users to report to.
 */
package im.yixin.b.qiye.module.attendance.model

import java.io.Serializable

class OuttingPunchParams : Serializable {
    var attendanceRecord: LocationWrapper? = null
    var remark:String? = null
    var images:List<String>? = null
    var reportUsers: List<OuttingPunchParamsUser>? = null

    /**
     * Copies only the given time and the location address; the address stays null when
     * attendanceRecord is null.
     */
    fun convertToOuttingPunchDetail(recordTime:Long): OuttingPunchDetail{
        val outingPunchDetail = OuttingPunchDetail()
        outingPunchDetail.recordTime = recordTime
        outingPunchDetail.address = this.attendanceRecord?.address
        return outingPunchDetail
    }

}

/*
 * Serializable wrapper around a nullable list of outing punch records.
 */
package im.yixin.b.qiye.module.attendance.model

import java.io.Serializable

class OuttingPunchRecordList:Serializable {
    var list:List<OuttingPunchRecord>? = null
}

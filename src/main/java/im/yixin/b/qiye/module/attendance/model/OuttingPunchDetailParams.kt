/*
 * Serializable request holder that carries only the id of one outing punch record.
 */
package im.yixin.b.qiye.module.attendance.model

import java.io.Serializable

class OuttingPunchDetailParams : Serializable {
    var recordId:Long = 0
}

/*
 * Serializable member holding only a numeric id, which stays -1 until it is assigned.
 */
package im.yixin.business.qiye.module.member

import java.io.Serializable

class Member: Serializable {
    /**
     * 成员ID
     */
    var guid: Long = -1
}

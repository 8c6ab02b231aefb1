/*
 * Serializable wrapper around a nullable list of members, which stays null until set.
 */
package im.yixin.business.qiye.module.member

import java.io.Serializable

class MemberList: Serializable {
    var users: List<Member> ?= null
}

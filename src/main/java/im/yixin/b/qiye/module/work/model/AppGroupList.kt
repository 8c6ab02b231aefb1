/*
 * Serializable wrapper around a nullable list of app-group entries.
 */
package im.yixin.b.qiye.module.work.model

import java.io.Serializable

class AppGroupList : Serializable {
    var list: List<AppGroupItem>? = null
}

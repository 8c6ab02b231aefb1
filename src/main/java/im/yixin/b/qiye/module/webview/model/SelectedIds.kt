/*
 * Serializable holder for preselected user ids, whose list stays null until it is set.
 */
package im.yixin.b.qiye.module.webview.model

import java.io.Serializable

/**
 * 已选中的id
 */
class SelectedIds : Serializable {
    var users: ArrayList<String>? = null
}

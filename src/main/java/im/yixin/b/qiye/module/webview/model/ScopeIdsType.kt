package im.yixin.b.qiye.module.webview.model

import java.io.Serializable

/**
 * 选人控件选择范围参数
 */
class ScopeIdsType : Serializable {

    /**
     * 传入的部门id
     */
    var depts: List<String>? = null

    /**
     * 传入的用户id
     */
    var users: List<String>? = null

    /**
     * 传入的系统角色
     */
    var roles: List<String>? = null
}

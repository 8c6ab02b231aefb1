/*
 * Serializable input for the member picker. It bundles the selection type, single or multiple
 * mode, the scope and preselected ids, the title and button text, an upper count and the
 * navigation-bar setting, and every field has a default.
 */
package im.yixin.b.qiye.module.webview.model

import java.io.Serializable

/**
 * 选人控件入参
 */
class SelectScopeMemberParams : Serializable {

    /**
     * 选择类型0-人、1-部门、2-部门与人
     */
    var selType = 0

    /**
     * 0-单选，1-多选
     */
    var multiple = 0

    /**
     * 选择范围
     */
    var scopeIds: ScopeIdsType? = null

    var selectMyself = 0

    /**
     * 默认选中
     */
    var selectedIds: SelectedIds? = null

    /**
     * 选人的title
     */
    var title: String? = null

    /**
     * title的右上角按钮的文字
     */
    var btext: String? = null

    /**
     * 最多选取的人数
     */
    var maximum: Int = -1

    /**
     * 是否显示导航栏，默认值为2
     */
    var showScope = 2
}

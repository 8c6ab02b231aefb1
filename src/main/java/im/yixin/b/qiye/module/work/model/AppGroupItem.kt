/*
 * Serializable app-group entry whose natural order is ascending mySortNum, so sorting a list of
 * entries puts smaller sort values first.
 */
package im.yixin.b.qiye.module.work.model

import java.io.Serializable

/**
 * app分组
 */
class AppGroupItem : Serializable, Comparable<AppGroupItem> {

    companion object {
        const val GROUP_TYPE_COMMON = 1
        const val GROUP_TYPE_MY = 2
    }

    /**
     * appid
     */
    var appId: String? = null

    /**
     * 排序值
     */
    var mySortNum = 0

    /**
     * 分组类型 1-常用；2-我的应用
     */
    var groupType = 0

    /**
     * Entries with equal mySortNum compare as equal, whatever their appId or groupType.
     */
    override fun compareTo(other: AppGroupItem): Int {
        return mySortNum.compareTo(other.mySortNum)
    }
}

package im.yixin.b.qiye.network.http.res

import java.io.Serializable

/**
 * 通讯录对象
 */
data class SimpleContactResInfo(
        /**
         * 企业id
         */
        var c: String? = null,
        /**
         * 部门id
         */
        var d: String? = null,
        /**
         * 用户id
         */
        var u: String? = null,
        /**
         * 状态：1-新增数据，2-修改数据，3-删除数据
         */
        var s: Int = 0,
        /**
         * 用户名
         */
        var n: String? = null,
        /**
         * 用户邮箱
         */
        var e: String? = null,
        /**
         * 权限
         */
        var p: Int = 0,
        /**
         * 更新时间
         */
        var pt: Long = 0,
        /**
         * 用户性别，1表示性别为男性，2表示性别为女性
         */
        var g: String? = null,
        /**
         * 岗位id
         */
        var pos: String? = null,
        /**
         * 角色，1：简单用户 2：信息管理员 3：高级信息管理员 4：系统管理员
         */
        var r: String? = null,
        /**
         * 职务
         */
        var j: String? = null,
        /**
         * 用户的备注
         */
        var rmk: String? = null,
        /**
         * 排序值
         */
        var o: Int = 0
) : Serializable

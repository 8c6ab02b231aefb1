package im.yixin.b.qiye.module.telemeeting.detail;

/**
 * 电话会议详情的状态
 */
public enum StateFlag {
    /**
     * 未开始
     */
    DNOT_START,
    /**
     * 进行中
     */
    START,
    /**
     * 到时间但无人入会
     */
    START_NONE,
    /**
     * 已结束
     */
    FINISH,
    /**
     * 已取消
     */
    CANCEL
}

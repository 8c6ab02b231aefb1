/*
 * Maps the integer priority levels 0 to 3 to constants with a display title. get falls back to
 * NoPriority for any id outside that range, so it never returns null.
 */
package im.yixin.b.qiye.module.todo;

/**
 * 任务优先级类型
 */
public enum PriorityType {
    NoPriority(0, "无"),
    LowPriority(1, "低"),
    MidPriority(2, "中"),
    HighPriority(3, "高");

    public int prio;
    public String title;

    PriorityType(int prio, String title) {
        this.prio = prio;
        this.title = title;
    }

    public static final PriorityType get(int id) {
        switch (id) {
            case 0:
                return NoPriority;
            case 1:
                return LowPriority;
            case 2:
                return MidPriority;
            case 3:
                return HighPriority;
            default:
                return NoPriority;
        }
    }
}

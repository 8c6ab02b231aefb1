/*
 * Base for transfer sources. Each instance gets an IdGenerator id when it is built, and a
 * cancelled flag that starts as false.
 */
package im.yixin.qiye.common.download;

public abstract class TaskSource<T> {

    /**
     * 是否已经取消
     */
    protected boolean cancelled = false;

    protected String id;

    public TaskSource() {
        this.id = IdGenerator.nextId(); // 计算出的ID
    }
}

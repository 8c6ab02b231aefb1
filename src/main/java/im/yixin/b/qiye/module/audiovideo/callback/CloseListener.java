/*
 * Callback with no arguments, run when something reports that it has closed.
 */
package im.yixin.b.qiye.module.audiovideo.callback;

/**
 * 关闭事件监听器
 */
public interface CloseListener {

    void onClose();
}

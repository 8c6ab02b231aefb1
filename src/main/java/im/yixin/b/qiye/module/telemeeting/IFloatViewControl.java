/*
 * Declares a display call and a hide call, neither with arguments.
 */
package im.yixin.b.qiye.module.telemeeting;

/**
 * 悬浮窗控制类
 */
public interface IFloatViewControl {

    void display();

    void hide();

}

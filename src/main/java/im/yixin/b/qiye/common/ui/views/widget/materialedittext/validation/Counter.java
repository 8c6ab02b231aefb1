/*
 * Abstract rule turning a text into a count; each subclass decides what counts.
 */
package im.yixin.b.qiye.common.ui.views.widget.materialedittext.validation;

/**
 * 字数统计
 */
public abstract class Counter {
    public abstract int count(CharSequence text);
}

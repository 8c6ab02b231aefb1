/*
 * Subclasses judge a text, told whether it is empty, and may store a string in text for getText to
 * return.
 */
package im.yixin.b.qiye.common.ui.views.widget.materialedittext.validation;

public abstract class Validator {

    protected String text;

    public abstract boolean validate(CharSequence text, boolean isEmpty);

    public String getText() {
        return text;
    }
}

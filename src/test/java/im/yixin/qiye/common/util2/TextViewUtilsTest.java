/*
 * Checks two TextViewUtils helpers. highlightText colours only the first match and leaves the text
 * unstyled when there is none. setDrawables treats -1 as "no drawable" for a side and gives each
 * drawable it sets bounds equal to its intrinsic size.
 */
package im.yixin.qiye.common.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextViewUtilsTest {

    @Test
    public void onlyTheFirstMatchIsHighlighted() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        // In "abcAbcabc", "bc" occurs at indexes 1, 4 and 7. Only the first gets a span, covering
        // 1 to 3 in red.
        TextViewUtils.highlightText(view, "abcAbcabc", "bc", Color.RED);
        Spanned text = (Spanned) view.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(1, text.getSpanStart(spans[0]));
        assertEquals(3, text.getSpanEnd(spans[0]));
        assertEquals(Color.RED, spans[0].getForegroundColor());

        // With no match the view is given the plain string, not a Spanned.
        TextViewUtils.highlightText(view, "abc", "zz", Color.RED);
        assertEquals("abc", view.getText().toString());
        assertFalse(view.getText() instanceof Spanned);
    }

    @Test
    public void minusOneLeavesASideEmptyAndOthersGetIntrinsicBounds() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        // Arguments are left, top, right, bottom, matching getCompoundDrawables order, so only
        // index 1 (top) gets a drawable.
        TextViewUtils.setDrawables(view, -1, android.R.drawable.ic_menu_add, -1, -1);
        Drawable[] d = view.getCompoundDrawables();
        assertNull(d[0]);
        assertNull(d[2]);
        assertNull(d[3]);
        // setCompoundDrawables draws with the bounds it is given, so the helper must set them to
        // the drawable's intrinsic width and height.
        assertEquals(d[1].getIntrinsicWidth(), d[1].getBounds().width());
        assertEquals(d[1].getIntrinsicHeight(), d[1].getBounds().height());
    }
}

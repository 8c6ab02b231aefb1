/*
 * Checks that the helper turns part or all of a TextView's text into one clickable link and passes
 * clicks to a listener set later.
 */
package im.yixin.app.qiye.module.login.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LinkTextHelperTest {

    @Test
    public void linkSpansFromPreTextThroughLastTextAndClicksReachTheListener() {
        Context context = RuntimeEnvironment.getApplication();
        TextView view = new TextView(context);
        LinkTextHelper helper = new LinkTextHelper(context, view);
        String text = "Agree \u300aTerms\u300b now";

        helper.setLinkBetween(text, "\u300a", "\u300b", -1);
        Spanned s = (Spanned) view.getText();
        ClickableSpan[] spans = s.getSpans(0, s.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        // The span covers both markers: "Agree " is 6 chars and the marked part is 7, so the span
        // runs from 6 to 13.
        assertEquals("\u300aTerms\u300b", text.substring(s.getSpanStart(spans[0]), s.getSpanEnd(spans[0])));
        // LinkMovementMethod is what lets a TextView pass touches on to its ClickableSpans, so
        // without it the link would not react.
        assertTrue(view.getMovementMethod() instanceof LinkMovementMethod);

        spans[0].onClick(view); // no listener yet: ignored
        List<View> clicked = new ArrayList<>();
        // A listener set after the text was built still receives clicks, with the TextView as the
        // view.
        helper.setOnLinkClickListener(clicked::add);
        spans[0].onClick(view);
        assertEquals(1, clicked.size());
        assertSame(view, clicked.get(0));

        helper.setLinkText("Forgot password?", -1);
        Spanned whole = (Spanned) view.getText();
        ClickableSpan span = whole.getSpans(0, whole.length(), ClickableSpan.class)[0];
        // setLinkText replaces the text and spans it from 0 to its full length.
        assertEquals(0, whole.getSpanStart(span));
        assertEquals(whole.length(), whole.getSpanEnd(span));
    }
}

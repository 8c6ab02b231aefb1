/*
 * Checks that HyperlinkUtils.linkifyAndUnderline turns every address in a text into a URLSpan but
 * underlines only some of them, and that hasSmartBar reports false here. The test collects the
 * text each span covers, so assertions compare substrings rather than offsets.
 */
package im.yixin.qiye.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HyperlinkUtilsTest {

    @Test
    public void onlyHttpAndPhoneLinksAreUnderlined() {
        // The text holds an https URL, a bare www host and an rtsp URL. All three must become
        // links, but only the first two get an UnderlineSpan.
        String text = "see https://corp.example.com/a or www.corp.example.com, rtsp://media.example.com/live";
        SpannableString s = HyperlinkUtils.linkifyAndUnderline(new SpannableString(text));

        List<String> underlined = new ArrayList<>();
        for (UnderlineSpan u : s.getSpans(0, s.length(), UnderlineSpan.class)) {
            underlined.add(text.substring(s.getSpanStart(u), s.getSpanEnd(u)));
        }
        List<String> linked = new ArrayList<>();
        for (URLSpan u : s.getSpans(0, s.length(), URLSpan.class)) {
            linked.add(text.substring(s.getSpanStart(u), s.getSpanEnd(u)));
        }
        assertEquals(3, linked.size());
        // Underlined pieces are expected in text order, and the trailing comma after the www host
        // must not be part of its span.
        assertEquals(List.of("https://corp.example.com/a", "www.corp.example.com"), underlined);
        assertFalse(HyperlinkUtils.hasSmartBar());
    }
}

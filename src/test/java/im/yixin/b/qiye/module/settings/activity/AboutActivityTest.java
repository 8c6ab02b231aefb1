/*
 * Drives the about screen the way a user reaches it: a click on the about row of the settings
 * screen must start AboutActivity, which is then built from that very intent. The test checks the
 * version line against the formatted string resource, then fires the two clickable spans of the
 * protocol text in turn and uses openedPage after each click to read which web page it started.
 */
package im.yixin.b.qiye.module.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import im.yixin.b.qiye.common.config.app.AppInfo;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.qiye.R;

/**
 * The about screen, opened from the settings: the version, and the user agreement and privacy links.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Pops the next intent the about screen started, asserts it targets the common web view, and
     * returns the URL held in its serialized option extra; each call consumes one started intent,
     * so every span click needs exactly one call after it.
     */
    private static String openedPage(AboutActivity about) {
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(CommonWebView.class.getName(), page.getComponent().getClassName());
        return ((YXWebViewFragment.Option) page.getSerializableExtra(CommonWebView.EXTRA_PARAM)).url;
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheAgreementAndPrivacyPages() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.item_setting_about).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        // Building from the captured intent keeps whatever extras the settings screen put on it.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();

        // The expected text is the resource formatted with the full version, so a change of
        // wording in the resource does not break the test.
        assertEquals(about.getString(R.string.about_version_tip, AppInfo.getFullVersion()),
                ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        TextView links = about.findViewById(R.id.about_protocol);
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.getText().length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        // The first span must open the agreement page and the second the privacy page; the suffix
        // check ignores the host part of the URL.
        spans[0].onClick(links);
        assertTrue(openedPage(about).endsWith("/protocol.html"));
        spans[1].onClick(links);
        assertTrue(openedPage(about).endsWith("/privacy.html"));
    }
}

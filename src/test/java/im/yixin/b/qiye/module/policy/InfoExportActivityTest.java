package im.yixin.b.qiye.module.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.network.http.req.ExportSelfInfoReq;
import im.yixin.b.qiye.network.http.trans.ExportSelfInfoTrans;
import im.yixin.qiye.R;
import im.yixin.qiye.common.util.RemoteUtils;

@RunWith(RobolectricTestRunner.class)
public class InfoExportActivityTest {

    private InfoExportActivity activity;
    private EditText email;
    private Button submit;
    private TextView error;

    @Before
    public void open() {
        AccountPrefs.setAccount("1001");
        // no server here: requests end as the app's offline result
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        activity = Robolectric.buildActivity(InfoExportActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        email = activity.findViewById(R.id.export_email_input_text);
        submit = activity.findViewById(R.id.export_submit_btn);
        error = activity.findViewById(R.id.input_error_text);
    }

    @Test
    public void acceptedExportShowsTheResultPageWithTheEmail() throws Exception {
        email.setText("me@corp.example");
        assertTrue(submit.isEnabled());

        ExportSelfInfoReq req = new ExportSelfInfoReq();
        req.setEmail("me@corp.example");
        ExportSelfInfoTrans reply = new ExportSelfInfoTrans(req);
        reply.setResCode(200);
        RemoteUtils.dispatchRemote(reply.toRemote(), reply.needPreDo());
        ViewPager2 pager = activity.findViewById(R.id.main_view_pager);
        for (int i = 0; i < 100 && pager.getCurrentItem() != 1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, pager.getCurrentItem());
        TextView shown = activity.findViewById(R.id.export_page_email_text);
        assertEquals("me@corp.example", shown.getText().toString());
    }

    @Test
    public void badEmailIsRefusedAndAFailedRequestCanBeRetried() {
        assertFalse(submit.isEnabled());
        email.setText("not-an-email");
        submit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.email_format_error), error.getText().toString());

        email.setText("me@corp.example");
        assertEquals("", error.getText().toString());
        submit.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(submit.isEnabled());
        ViewPager2 pager = activity.findViewById(R.id.main_view_pager);
        assertEquals(0, pager.getCurrentItem());
    }
}

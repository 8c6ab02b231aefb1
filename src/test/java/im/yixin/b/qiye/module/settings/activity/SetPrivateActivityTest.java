package im.yixin.b.qiye.module.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.ui.views.widget.SwitchButton;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.model.dao.table.ContactTableHelper;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.network.http.req.IsMobileVisibleReqInfo;
import im.yixin.b.qiye.network.http.trans.IsMobileVisibleTrans;
import im.yixin.qiye.R;
import im.yixin.qiye.common.util.RemoteUtils;

@RunWith(RobolectricTestRunner.class)
public class SetPrivateActivityTest {

    @Before
    public void loggedInWithABoundMobile() {
        // no server here: requests end as the app's offline result
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        AppState.setAccount("1001");
        AppState.setPhone("13800000000");
        AppDatabaseHelper.getInstance().initForAccount(RuntimeEnvironment.getApplication());
        Contact me = new Contact();
        me.setUserId("1001");
        me.setContactId("1001");
        me.setName("Alice");
        me.setBindMobile("13800000000");
        me.setIsMobileVisible(0);
        ContactTableHelper.insertOrUpdate(Collections.singletonList(me));
    }

    @After
    public void logout() {
        AppDatabaseHelper.getInstance().deInitLogin();
    }

    @Test
    public void mobileVisibilityFollowsTheServersAnswer() {
        SetPrivateActivity activity = Robolectric.buildActivity(SetPrivateActivity.class).setup().get();
        View row = activity.findViewById(R.id.item_update_mobile_visible_1);
        assertEquals(View.VISIBLE, row.getVisibility());
        SwitchButton toggle = row.findViewById(R.id.setting_item_toggle);

        // switched on, but the request fails: the switch goes back off
        long t = SystemClock.uptimeMillis();
        toggle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        toggle.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ContactTableHelper.getContactById("1001", true).getIsMobileVisible());

        // the server accepts showing the mobile: the contact keeps it
        IsMobileVisibleReqInfo req = new IsMobileVisibleReqInfo();
        req.setIsVisible(1);
        IsMobileVisibleTrans ok = new IsMobileVisibleTrans(req);
        ok.setResCode(200);
        RemoteUtils.sendRemoteObject(ok.toRemote());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ContactTableHelper.getContactById("1001", true).getIsMobileVisible());
    }
}

package im.yixin.qiye.module.recent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.qiye.R;
import im.yixin.qiye.module.session.helper.IMMessageHelper;

@RunWith(RobolectricTestRunner.class)
public class RecentContactsFragmentTest {

    @Test
    public void sentMessageShowsInTheSessionList() {
        AppState.setAccount("10021");
        AppState.setToken("t");
        AccountPrefs.setAccount(AppState.getAccount());
        NIMClient.getService(AuthService.class).login(new LoginInfo("10021", "t"));
        AppDatabaseHelper.getInstance().initForAccount(RuntimeEnvironment.getApplication());
        IMMessageHelper.sendMessage2(MessageBuilder.createTextMessage("10022", SessionTypeEnum.P2P, "see you at noon"), false);
        shadowOf(Looper.getMainLooper()).idle();

        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ListView list = activity.findViewById(R.id.lvMessages);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), text);
        }
        assertTrue(text.toString(), text.toString().contains("see you at noon"));
    }

    @Test
    public void longPressMenuPinsAndDeletesSessions() {
        AppState.setAccount("10023");
        AppState.setToken("t");
        AccountPrefs.setAccount(AppState.getAccount());
        NIMClient.getService(AuthService.class).login(new LoginInfo("10023", "t"));
        AppDatabaseHelper.getInstance().initForAccount(RuntimeEnvironment.getApplication());
        IMMessageHelper.sendMessage2(MessageBuilder.createTextMessage("10024", SessionTypeEnum.P2P, "older"), false);
        IMMessageHelper.sendMessage2(MessageBuilder.createTextMessage("10025", SessionTypeEnum.P2P, "newer"), false);
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ListView list = activity.findViewById(R.id.lvMessages);
        assertEquals("10025", sessions(list).get(0));

        longPressAndPick(activity, list, "10024", R.string.main_msg_list_sticky_on_top);
        assertEquals("10024", sessions(list).get(0));

        longPressAndPick(activity, list, "10025", R.string.main_msg_list_delete_chatting);
        assertFalse(sessions(list).contains("10025"));
        for (RecentContact r : NIMClient.getService(MsgService.class).queryRecentContactsBlock()) {
            assertNotEquals("10025", r.getContactId());
        }
    }

    private static void longPressAndPick(Activity activity, ListView list, String contactId, int itemText) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof RecentContact && contactId.equals(((RecentContact) item).getContactId())) {
                list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(itemText)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static java.util.List<String> sessions(ListView list) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof RecentContact) {
                ids.add(((RecentContact) item).getContactId());
            }
        }
        return ids;
    }

    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

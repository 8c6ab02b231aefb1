package im.yixin.b.qiye.module.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.network.http.req.UpdatePWReqInfo;
import im.yixin.b.qiye.network.http.req.ValidPWReqInfo;
import im.yixin.b.qiye.network.http.trans.UpdatePWTrans;
import im.yixin.b.qiye.network.http.trans.ValidPWForSettingTrans;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.content.RemoteReceiver;
import im.yixin.qiye.common.util.RemoteUtils;

@RunWith(RobolectricTestRunner.class)
public class ModifyPWActivityTest {

    private final List<Object> sent = new ArrayList<>();
    private final RemoteReceiver receiver = new RemoteReceiver() {
        @Override
        public void onReceive(Remote remote) {
            sent.add(remote.getPayload());
        }
    };
    private ModifyPWActivity activity;
    private EditText input;

    @Before
    public void open() {
        // no server here: each request comes back as the app's offline result, which shows what was sent
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        AppState.setUserName("alice@corp.example");
        receiver.bind(true);
        activity = Robolectric.buildActivity(ModifyPWActivity.class).setup().get();
        input = activity.findViewById(R.id.set_common_ed_pw);
    }

    @After
    public void close() {
        receiver.bind(false);
    }

    private void enter(String text) {
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String hint() {
        return ((TextView) activity.findViewById(R.id.set_common_txt_des)).getText().toString();
    }

    private <T> T lastSent(Class<T> type) {
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (type.isInstance(sent.get(i))) {
                return type.cast(sent.get(i));
            }
        }
        return null;
    }

    @Test
    public void oldPasswordIsCheckedThenTheNewOneIsSent() {
        enter("oldpass123");
        ValidPWForSettingTrans check = lastSent(ValidPWForSettingTrans.class);
        ValidPWReqInfo checkReq = (ValidPWReqInfo) check.getReqData();
        assertEquals("alice@corp.example", checkReq.getAccount());
        assertFalse(checkReq.getPassword().isEmpty());
        assertNotEquals("oldpass123", checkReq.getPassword());

        // the server accepts the old password
        ValidPWForSettingTrans ok = new ValidPWForSettingTrans(new ValidPWReqInfo());
        ok.setResCode(200);
        RemoteUtils.sendRemoteObject(ok.toRemote());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.login_txt_pw_hint1), hint());
        assertEquals("", input.getText().toString());

        enter("newpass456");
        UpdatePWReqInfo update = (UpdatePWReqInfo) lastSent(UpdatePWTrans.class).getReqData();
        assertEquals("alice@corp.example", update.getEmail());
        assertFalse(update.getOldPw().isEmpty());
        assertNotEquals(update.getOldPw(), update.getNewPw());
    }

    @Test
    public void passwordsOutside8To16CharactersAreNotSent() {
        enter("short");
        enter("seventeen-chars-x");
        assertTrue(lastSent(ValidPWForSettingTrans.class) == null);
        assertEquals(activity.getString(R.string.settings_modifypw_txt_hint), hint());
    }
}

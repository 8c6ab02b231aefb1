package im.yixin.b.qiye.module.me.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

import im.yixin.b.qiye.network.http.req.UpdateUserInfoReqInfo;
import im.yixin.b.qiye.network.http.trans.UpdateUserInfoTrans;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.content.RemoteReceiver;
import im.yixin.qiye.common.util.RemoteUtils;
import im.yixin.qiye.module.me.ProfileEditField;

@RunWith(RobolectricTestRunner.class)
public class MyInfoEditActivityTest {

    private final List<UpdateUserInfoTrans> sent = new ArrayList<>();
    private final RemoteReceiver receiver = new RemoteReceiver() {
        @Override
        public void onReceive(Remote remote) {
            if (remote.getPayload() instanceof UpdateUserInfoTrans) {
                sent.add((UpdateUserInfoTrans) remote.getPayload());
            }
        }
    };

    @Before
    public void offline() {
        // no server here: the request ends as the app's offline result, which shows what was sent
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        receiver.bind(true);
    }

    @After
    public void unbind() {
        receiver.bind(false);
    }

    private static TextView findByText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findByText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static MyInfoEditActivity open(ProfileEditField field, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyInfoEditActivity.class);
        intent.putExtra("EXTRA_ID", field.getId());
        intent.putExtra("EXTRA_DATE", value);
        MyInfoEditActivity activity = Robolectric.buildActivity(MyInfoEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void save(MyInfoEditActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.info_edittext)).setText(text);
        findByText(activity.getWindow().getDecorView(), activity.getString(R.string.save)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editedNameIsSentAndTheEditorClosesWhenSaved() {
        MyInfoEditActivity activity = open(ProfileEditField.NAME, "Alice");
        assertEquals("5/20", ((TextView) activity.findViewById(R.id.info_text)).getText().toString());

        save(activity, "Alice Wang");
        assertEquals("Alice Wang", ((UpdateUserInfoReqInfo) sent.get(0).getReqData()).getName());
        assertFalse(activity.isFinishing());

        UpdateUserInfoReqInfo req = new UpdateUserInfoReqInfo();
        req.setName("Alice Wang");
        UpdateUserInfoTrans ok = new UpdateUserInfoTrans(req);
        ok.setResCode(200);
        RemoteUtils.sendRemoteObject(ok.toRemote());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mobileIsSentWithoutSpacesAndOtherCharactersAreRefused() {
        MyInfoEditActivity activity = open(ProfileEditField.NUMBER, "");
        save(activity, "(12)345");
        assertTrue(sent.isEmpty());

        save(activity, "138 0000 1111");
        assertEquals("13800001111", ((UpdateUserInfoReqInfo) sent.get(0).getReqData()).getMobile());
    }
}

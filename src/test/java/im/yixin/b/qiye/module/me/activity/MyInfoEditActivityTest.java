package im.yixin.b.qiye.module.me.activity;

import static im.yixin.qiye.server.LiveServer.findByText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.model.dao.table.ContactTableHelper;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.qiye.R;
import im.yixin.qiye.module.me.ProfileEditField;
import im.yixin.qiye.server.LiveServer;

@RunWith(RobolectricTestRunner.class)
public class MyInfoEditActivityTest {

    private static final String ACCOUNT = "lee@corp.example";

    private LiveServer live;

    @Before
    public void login() {
        live = new LiveServer();
        live.login(ACCOUNT);
        // the user's own contact row, as the profile sync stores it
        Contact me = new Contact();
        me.setUserId("10001");
        me.setContactId("10001");
        me.setName("Lee Ming");
        ContactTableHelper.insertOrUpdate(Collections.singletonList(me));
    }

    @After
    public void stop() {
        live.stop();
        AppDatabaseHelper.getInstance().deInitLogin();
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
    public void editedNameIsSavedOnTheServerAndTheEditorCloses() {
        MyInfoEditActivity activity = open(ProfileEditField.NAME, "Lee Ming");
        assertEquals("8/20", ((TextView) activity.findViewById(R.id.info_text)).getText().toString());

        save(activity, "Lee Ming Wang");
        LiveServer.await(activity::isFinishing);
        assertEquals("Lee Ming Wang", live.user(ACCOUNT).name);
        assertEquals("Lee Ming Wang", ContactTableHelper.getContactById("10001", true).getName());
    }

    @Test
    public void mobileIsSavedWithoutSpacesAndOtherCharactersAreRefused() {
        MyInfoEditActivity activity = open(ProfileEditField.NUMBER, "");
        save(activity, "(12)345");
        assertFalse(activity.isFinishing());

        save(activity, "138 0000 1111");
        LiveServer.await(activity::isFinishing);
        assertEquals("13800001111", live.user(ACCOUNT).phone);
    }
}

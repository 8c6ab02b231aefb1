package im.yixin.b.qiye.module.me.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.qiye.R;
import im.yixin.qiye.module.me.ProfileEditField;

@RunWith(RobolectricTestRunner.class)
public class MyCardInfoActivityTest {

    @Test
    public void cardListsTheShownFieldsInOrderAndOpensTheEditorForAName() {
        // no server here: the card's refresh ends as the app's offline result
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        AppState.setAccount("1001");
        Contact me = new Contact();
        me.setUserId("1001");
        me.setName("Alice");
        ContactsDataCache.getInstance().addOrUpdateContact(me);
        AccountPrefs.setCardFields("[{\"field\":\"position\",\"showName\":\"Title\",\"isShow\":1,\"editType\":1,\"sort\":2},"
                + "{\"field\":\"name\",\"showName\":\"Name\",\"isShow\":1,\"editType\":1,\"sort\":1},"
                + "{\"field\":\"mobile\",\"showName\":\"Mobile\",\"isShow\":2,\"editType\":1,\"sort\":3}]");

        MyCardInfoActivity activity = Robolectric.buildActivity(MyCardInfoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.listview);
        // name and title (the hidden mobile gets no row), then the closing separator, signature and separator
        assertEquals(5, list.getAdapter().getCount());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyInfoEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ProfileEditField.NAME.getId(), next.getStringExtra("EXTRA_ID"));
        assertEquals("Alice", next.getStringExtra("EXTRA_DATE"));
    }
}

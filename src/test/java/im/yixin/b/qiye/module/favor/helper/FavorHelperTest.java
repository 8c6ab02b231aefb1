package im.yixin.b.qiye.module.favor.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.favor.model.FavorModel;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.qiye.module.session.helper.IMMessageHelper;

@RunWith(RobolectricTestRunner.class)
public class FavorHelperTest {

    @Test
    public void favouredMessageIsKeptAndFound() throws Exception {
        AppState.setAccount("10041");
        AppState.setToken("t");
        AccountPrefs.setAccount(AppState.getAccount());
        NIMClient.getService(AuthService.class).login(new LoginInfo("10041", "t"));
        AppDatabaseHelper.getInstance().initForAccount(RuntimeEnvironment.getApplication());
        IMMessage message = MessageBuilder.createTextMessage("10042", SessionTypeEnum.P2P, "quarterly walrus report");
        IMMessageHelper.sendMessage2(message, false);
        shadowOf(Looper.getMainLooper()).idle();

        FavorHelper.setFirstFavorAction();
        FavorHelper.addFavor(RuntimeEnvironment.getApplication(), message);
        List<FavorModel> found = null;
        for (int i = 0; i < 100 && (found == null || found.isEmpty()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            found = FavorHelper.search("walrus");
        }
        assertEquals(1, found.size());
        assertEquals(message.getUuid(), found.get(0).getMsgUUID());

        // Not yet on the server (no id): deleting drops the row at once.
        FavorHelper.deleteFavor(message.getUuid());
        for (int i = 0; i < 100 && !found.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            found = FavorHelper.search("walrus");
        }
        assertEquals(0, found.size());
    }
}

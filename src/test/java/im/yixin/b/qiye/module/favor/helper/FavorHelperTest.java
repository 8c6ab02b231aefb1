package im.yixin.b.qiye.module.favor.helper;

import static im.yixin.qiye.server.LiveServer.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewConfiguration;
import android.view.View;
import android.widget.ListView;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import im.yixin.b.qiye.common.task.executor.HeldRequests;
import im.yixin.b.qiye.module.favor.activity.FavorDetailActivity;
import im.yixin.b.qiye.module.favor.activity.FavorListActivity;
import im.yixin.b.qiye.module.favor.model.FavorConstants;
import im.yixin.b.qiye.module.favor.model.FavorModel;
import im.yixin.qiye.R;
import im.yixin.qiye.module.session.helper.IMMessageHelper;
import im.yixin.qiye.server.LiveServer;

@RunWith(RobolectricTestRunner.class)
public class FavorHelperTest {

    @Test
    public void favouredMessageGoesToTheServerShowsInTheListAndIsDeletedFromIt() {
        LiveServer live = new LiveServer();
        try {
            live.login("lee@corp.example");
            IMMessage message = MessageBuilder.createTextMessage("10002", SessionTypeEnum.P2P, "quarterly walrus report");
            IMMessageHelper.sendMessage2(message, false);
            HeldRequests.idle(50);

            // what the message menu's "favour" item does
            FavorHelper.setFirstFavorAction();
            FavorHelper.addFavor(RuntimeEnvironment.getApplication(), message);
            LiveServer.await(() -> synced(FavorHelper.search("walrus")));
            assertEquals(message.getUuid(), FavorHelper.search("walrus").get(0).getMsgUUID());

            Intent open = new Intent(RuntimeEnvironment.getApplication(), FavorListActivity.class)
                    .putExtra(FavorListActivity.EXTRA_PARENT, FavorListActivity.ParentPage.PersonnalCenter);
            FavorListActivity screen = Robolectric.buildActivity(FavorListActivity.class, open).setup().get();
            ListView list = screen.findViewById(R.id.list_favor);
            LiveServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount()
                    - list.getFooterViewsCount() == 1);

            // the row shows the message with its sender's avatar, and a tap opens it
            LiveServer.assertShownOnce(list, "quarterly walrus report");
            LiveServer.tap(list.getChildAt(list.getHeaderViewsCount()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
            Intent detail = LiveServer.nextStarted(FavorDetailActivity.class);
            FavorDetailActivity shown = Robolectric.buildActivity(FavorDetailActivity.class, detail).setup().get();
            LiveServer.assertShownOnce(shown.getWindow().getDecorView(), "quarterly walrus report");
            LiveServer.assertOnScreen(shown.findViewById(R.id.user_name));

            // long press, delete, confirm: the server deletes it and the row goes
            list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount(), 0);
            assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.delete)));
            LiveServer.await(() -> clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.ok)));
            LiveServer.await(() -> FavorHelper.search("walrus").isEmpty());
        } finally {
            live.stop();
        }
    }

    private static boolean synced(List<FavorModel> found) {
        return found.size() == 1 && found.get(0).getId() != FavorConstants.ID_EMPTY;
    }
}

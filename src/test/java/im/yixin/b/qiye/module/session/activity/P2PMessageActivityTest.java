package im.yixin.b.qiye.module.session.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.EditText;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.task.executor.HeldRequests;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.favor.helper.FavorHelper;
import im.yixin.b.qiye.module.favor.model.FavorModel;
import im.yixin.b.qiye.module.session.urge.UrgeMessageHelper;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.sticker.helper.StickerHelper;
import im.yixin.b.qiye.module.sticker.model.StickerCollectionItem;
import im.yixin.b.qiye.module.sticker.model.StickerManager;
import im.yixin.b.qiye.network.http.res.StickerItemResInfo;
import im.yixin.qiye.R;
import im.yixin.qiye.module.session.helper.IMMessageHelper;
import im.yixin.qiye.server.LiveServer;

@RunWith(RobolectricTestRunner.class)
public class P2PMessageActivityTest {

    private static P2PMessageActivity open(String me, String peer) {
        AppState.setAccount(me);
        AppState.setToken("t");
        AccountPrefs.setAccount(AppState.getAccount());
        NIMClient.getService(AuthService.class).login(new LoginInfo(me, "t"));
        AppDatabaseHelper.getInstance().initForAccount(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), P2PMessageActivity.class);
        intent.putExtras(P2PMessageActivity.buildLaunchExtras(peer, null, false));
        P2PMessageActivity activity = Robolectric.buildActivity(P2PMessageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static RecentContact recent(String peer) {
        for (RecentContact r : NIMClient.getService(MsgService.class).queryRecentContactsBlock()) {
            if (peer.equals(r.getContactId())) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void typedTextIsSentToThePeer() {
        P2PMessageActivity activity = open("10001", "10002");
        EditText edit = activity.findViewById(R.id.editTextMessage);
        edit.setText("hello bob");
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.buttonSendMessage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecentContact r = recent("10002");
        assertEquals("hello bob", r.getContent());
        assertEquals("", edit.getText().toString());
    }

    @Test
    public void imageIsUploadedAndSent() throws Exception {
        P2PMessageActivity activity = open("10003", "10004");
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        IMMessage message = IMMessageHelper.createImageMessage("10004",
                com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.P2P, file);
        assertTrue(activity.getMessageFragment().sendMessage(message));
        for (int i = 0; i < 50 && ((ImageAttachment) stored(message).getAttachment()).getUrl() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        IMMessage sent = stored(message);
        assertNotNull(((ImageAttachment) sent.getAttachment()).getUrl());
        assertEquals(sent.getUuid(), recent("10004").getRecentMessageId());
    }

    @Test
    public void collectedStickerIsSentAsCustomMessage() {
        P2PMessageActivity activity = open("10005", "10006");
        StickerItemResInfo res = new StickerItemResInfo();
        res.setId(77);
        res.setInfo("{\"data\":{\"url\":\"http://127.0.0.1/s.png\",\"md5\":\"m\",\"w\":10,\"h\":10,\"suffix\":\"png\",\"name\":\"smile\"}}");
        StickerHelper.addCollectStickerItem(res);
        StickerCollectionItem item = null;
        for (Object o : StickerManager.getInstance().getCollectionStickers().getStickers()) {
            if (o instanceof StickerCollectionItem && "77".equals(((StickerCollectionItem) o).getId())) {
                item = (StickerCollectionItem) o;
            }
        }
        assertNotNull(item);
        activity.getInputPanel().onCustomStickerSelected(item);
        shadowOf(Looper.getMainLooper()).idle();
        RecentContact r = recent("10006");
        assertNotNull(r);
        IMMessage sent = stored(r.getRecentMessageId());
        assertEquals(com.netease.nimlib.sdk.msg.constant.MsgTypeEnum.custom, sent.getMsgType());
        assertTrue(sent.getAttachment().toJson(false).contains("s.png"));
    }

    @Test
    public void sendButtonShowsOnlyWithText() {
        P2PMessageActivity activity = open("10007", "10008");
        EditText edit = activity.findViewById(R.id.editTextMessage);
        View send = activity.findViewById(R.id.buttonSendMessage);
        edit.requestFocus();
        assertEquals(View.GONE, send.getVisibility());
        edit.setText("x");
        assertEquals(View.VISIBLE, send.getVisibility());
        edit.setText("   ");
        assertEquals(View.GONE, send.getVisibility());
        assertNull(recent("10008"));
    }

    @Test
    public void ownMessageIsRevokedFromItsLongPressMenu() {
        P2PMessageActivity activity = open("10009", "10010");
        EditText edit = activity.findViewById(R.id.editTextMessage);
        edit.setText("oops wrong chat");
        activity.findViewById(R.id.buttonSendMessage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String uuid = recent("10010").getRecentMessageId();

        ListView list = activity.findViewById(R.id.messageListView);
        View item = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        item.findViewById(R.id.message_item_content).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        clickText(menu.getWindow().getDecorView(), activity.getString(R.string.revoke));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(NIMClient.getService(MsgService.class)
                .queryMessageListByUuidBlock(Collections.singletonList(uuid)).isEmpty());
        assertFalse("oops wrong chat".equals(recent("10010").getContent()));
        // The revoke tip stands in its place, offering to edit the text again.
        View tip = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(View.VISIBLE, tip.findViewById(R.id.message_reedit).getVisibility());
        assertFalse(activity.getString(R.string.unknow_notification).equals(
                ((TextView) tip.findViewById(R.id.message_item_notification_label)).getText().toString()));
    }

    @Test
    public void urgeAsksTheServerAndSendsTheReminderOncePerHalfMinute() {
        LiveServer live = new LiveServer();
        try {
            live.login("lee@corp.example");
            P2PMessageActivity activity = open("10001", "10002");
            FNPreferences.URGE_USE_TIMES.put(1L);
            EditText edit = activity.findViewById(R.id.editTextMessage);
            edit.setText("please review");
            activity.findViewById(R.id.buttonSendMessage).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = activity.findViewById(R.id.messageListView);
            String sent = recent("10002").getRecentMessageId();

            // the server answers status 0 (may urge): the reminder goes out with the message's text
            longPressLastAndPick(activity, list, R.string.urge);
            LiveServer.await(() -> !sent.equals(recent("10002").getRecentMessageId()));
            IMMessage reminder = stored(recent("10002").getRecentMessageId());
            assertEquals("please review", reminder.getContent());
            assertTrue(UrgeMessageHelper.isReminder(reminder));

            // within half a minute the app asks nothing and sends nothing again
            String last = recent("10002").getRecentMessageId();
            longPressLastAndPick(activity, list, R.string.urge);
            HeldRequests.idle(300);
            assertEquals(last, recent("10002").getRecentMessageId());
        } finally {
            live.stop();
        }
    }

    @Test
    public void favourFromLongPressMenuIsStoredAndConfirmed() throws Exception {
        P2PMessageActivity activity = open("10091", "10092");
        FavorHelper.setFirstFavorAction();
        EditText edit = activity.findViewById(R.id.editTextMessage);
        edit.setText("walrus minutes");
        activity.findViewById(R.id.buttonSendMessage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.messageListView);

        longPressLastAndPick(activity, list, R.string.favor);
        List<FavorModel> found = FavorHelper.search("walrus minutes");
        for (int i = 0; i < 100 && found.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            found = FavorHelper.search("walrus minutes");
        }
        assertEquals(recent("10092").getRecentMessageId(), found.get(0).getMsgUUID());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                activity.getString(R.string.already_favor)));
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void longPressLastAndPick(P2PMessageActivity activity, ListView list, int itemText) {
        View item = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        item.findViewById(R.id.message_item_content).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(itemText)));
        shadowOf(Looper.getMainLooper()).idle();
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

    private static IMMessage stored(IMMessage message) {
        return stored(message.getUuid());
    }

    private static IMMessage stored(String uuid) {
        List<IMMessage> list = NIMClient.getService(MsgService.class)
                .queryMessageListByUuidBlock(Collections.singletonList(uuid));
        return list.get(0);
    }
}

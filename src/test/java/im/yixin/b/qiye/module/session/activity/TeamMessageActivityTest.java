/*
 * Tests for the team chat screen under Robolectric. Each test logs an account in, creates an
 * advanced team named "Dev" with the other accounts as members, and opens the chat. It then types,
 * taps or builds messages and checks what the message service stored or what the screens show.
 * openTeam and enterTeam switch the logged-in account and reopen the same team, so one process can
 * act as several members in turn. After each step that queues work, the main looper is idled so
 * callbacks and view updates have run before the asserts read them.
 */
package im.yixin.b.qiye.module.session.activity;

import static im.yixin.qiye.server.LiveServer.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.audiovideo.teamavchat.activity.TeamAVChatActivity;
import im.yixin.b.qiye.module.audiovideo.teamavchat.activity.TeamAVChatReceivedActivity;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.b.qiye.module.session.teamMsgReply.attachment.ReplyAttachment;
import im.yixin.b.qiye.module.session.teamMsgReply.model.RepliedMsg;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.qiye.R;
import im.yixin.qiye.server.LiveServer;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

@RunWith(RobolectricTestRunner.class)
public class TeamMessageActivityTest {

    /**
     * Logs in as me, prepares that account's database, creates the team with others as members and
     * opens its chat. Login and database setup come first because team creation and the chat both
     * act for the current account. With openTeam("10011", "10012", "10013") the team has three
     * members.
     */
    private static TeamMessageActivity openTeam(String me, String... others) {
        AppState.setAccount(me);
        AppState.setToken("t");
        AccountPrefs.setAccount(AppState.getAccount());
        NIMClient.getService(AuthService.class).login(new LoginInfo(me, "t"));
        AppDatabaseHelper.getInstance().initForAccount(RuntimeEnvironment.getApplication());
        Map<TeamFieldEnum, Serializable> fields = new HashMap<>();
        fields.put(TeamFieldEnum.Name, "Dev");
        // One-element array so the anonymous callback can hand the new team id back to this
        // method.
        final String[] tid = new String[1];
        NIMClient.getService(TeamService.class).createTeam(fields, TeamTypeEnum.Advanced, null,
                Arrays.asList(others)).setCallback(new RequestCallbackWrapper<CreateTeamResult>() {
            @Override
            public void onResult(int code, CreateTeamResult result, Throwable exception) {
                tid[0] = result.getTeam().getId();
            }
        });
        // The createTeam callback is queued on the main looper, so tid[0] stays null until this
        // idle runs it.
        shadowOf(Looper.getMainLooper()).idle();
        // Fills the team cache from the freshly created team before the activity reads it, for
        // example for the "Dev(3人)" title.
        TeamCache.getInstance().loadTeamList();
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamMessageActivity.class);
        // The "account" extra carries the team id, not a user account.
        intent.putExtra("account", tid[0]);
        // setup() drives the activity through create, start and resume so its views exist on
        // return.
        TeamMessageActivity activity = Robolectric.buildActivity(TeamMessageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Types text into the input, presses send and idles so the send and the list refresh finish
     * before callers inspect the service or the list.
     */
    private static void send(TeamMessageActivity activity, String text) {
        EditText edit = activity.findViewById(R.id.editTextMessage);
        edit.setText(text);
        activity.findViewById(R.id.buttonSendMessage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scans the recent contacts for this team id. It returns null when the team has no recent
     * contact yet.
     */
    private static RecentContact recent(String tid) {
        for (RecentContact r : NIMClient.getService(MsgService.class).queryRecentContactsBlock()) {
            // The session type is checked as well as the id, so a contact of another session type
            // with the same id string is not returned.
            if (tid.equals(r.getContactId()) && r.getSessionType() == SessionTypeEnum.Team) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void typedTextIsSentToTheTeam() {
        TeamMessageActivity activity = openTeam("10011", "10012", "10013");
        assertEquals("Dev(3人)", activity.getSupportActionBar().getTitle().toString());
        send(activity, "hello team");
        // The team's recent contact holds the content of its latest message.
        assertEquals("hello team", recent(activity.account).getContent());
        // the chat shows the text once, and the team's notices stand with no "Re-edit" under them
        ListView list = activity.findViewById(R.id.messageListView);
        LiveServer.assertShownOnce(list, "hello team");
        // The text of R.string.message_reedit must appear nowhere in the list.
        assertEquals(0, LiveServer.countShown(list, activity.getString(R.string.message_reedit)));
    }

    @Test
    public void replyFromLongPressMenuQuotesTheMessage() {
        TeamMessageActivity activity = openTeam("10014", "10015");
        send(activity, "who has the key?");

        ListView list = activity.findViewById(R.id.messageListView);
        // Builds a fresh view for the last adapter position, the newest message, without needing
        // it to be laid out on screen.
        View item = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        item.findViewById(R.id.message_item_content).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The long press opens its menu as a dialog, taken here as the latest one shown.
        Dialog menu = ShadowDialog.getLatestDialog();
        // clickText returns whether a view with this text was found and clicked; the entry used is
        // the one labelled R.string.feedback.
        assertTrue(clickText(menu.getWindow().getDecorView(), activity.getString(R.string.feedback)));
        shadowOf(Looper.getMainLooper()).idle();
        // The reply prompt over the input shows which message is being quoted.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_team_msg_reply_prompt).getVisibility());

        send(activity, "I do");
        // Loads the message just sent by the uuid stored on the team's recent contact.
        IMMessage reply = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(
                Collections.singletonList(recent(activity.account).getRecentMessageId())).get(0);
        assertTrue(reply.getAttachment() instanceof ReplyAttachment);
        assertEquals("I do", reply.getContent());
        // The quoted message was this account's own, so the replied uid is the sender's.
        assertEquals("10014", ((ReplyAttachment) reply.getAttachment()).getRepliedMsg().getUid());
        // Sending the reply hides the prompt again.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_team_msg_reply_prompt).getVisibility());
    }

    @Test
    public void membersReadingTheMessageShowInItsReceipt() {
        // Three members: after 10062 opens the chat, only 10063 is left unread.
        TeamMessageActivity activity = openTeam("10061", "10062", "10063");
        String tid = activity.account;
        send(activity, "standup in five");
        // Opening the chat as 10062 is what the test relies on to count that member as having read
        // the message.
        enterTeam("10062", tid);
        // Switches back to the sender so its receipt view reflects the read.
        TeamMessageActivity sender = enterTeam("10061", tid);
        ListView list = sender.findViewById(R.id.messageListView);
        shadowOf(Looper.getMainLooper()).idle();
        // The last child row on screen holds the newest message.
        View row = list.getChildAt(list.getChildCount() - 1);
        View receipt = row.findViewById(R.id.already_read_for_team);
        LiveServer.tap(receipt);
        // Tapping the receipt starts the detail screen; its intent is caught here instead of being
        // launched.
        Intent detail = shadowOf(sender).getNextStartedActivity();
        assertEquals(TeamMsgReceiptDetailActivity.class.getName(), detail.getComponent().getClassName());

        // the receipt: the unread tab (one member) over its list, and a tap on the read tab shows who read it
        TeamMsgReceiptDetailActivity receipts = Robolectric.buildActivity(TeamMsgReceiptDetailActivity.class, detail).setup().get();
        TextView unread = receipts.findViewById(R.id.unack_count_text);
        TextView read = receipts.findViewById(R.id.ack_count_text);
        // The counts fill in asynchronously, so the test waits until the unread label has text.
        LiveServer.await(() -> unread.getText().length() > 0);
        // "1" is the one member, 10063, who has not read it.
        LiveServer.assertShownOnce(unread.getRootView(), receipts.getString(R.string.unack_count, "1"));
        LiveServer.assertOnScreen(receipts.findViewById(R.id.left_tab_under_line));
        LiveServer.tap(read);
        // Idling a second lets the pager's switch to the read tab settle.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ViewPager pager = receipts.findViewById(R.id.view_tab);
        assertEquals(1, pager.getCurrentItem());
        LiveServer.assertOnScreen(receipts.findViewById(R.id.right_tab_under_line));
        // Only 10062 has read it, so one name is shown on the read page.
        assertEquals(1, namesOnScreen(pager));
    }

    @Test
    public void receiptListsStayFilledWhenTheScreenIsRecreated() {
        TeamMessageActivity activity = openTeam("10067", "10068", "10069");
        send(activity, "retro at four");
        enterTeam("10068", activity.account);
        enterTeam("10067", activity.account);
        IMMessage sent = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(
                Collections.singletonList(recent(activity.account).getRecentMessageId())).get(0);
        // Passes the message under the "_immessage" extra, the same screen the receipt tap opens,
        // without going through the chat.
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), TeamMsgReceiptDetailActivity.class).putExtra("_immessage", sent);
        ActivityController<TeamMsgReceiptDetailActivity> screen = Robolectric.buildActivity(TeamMsgReceiptDetailActivity.class, detail).setup();
        // recreate() destroys and rebuilds the activity, so the lists must be filled again after
        // the restart.
        screen.recreate();
        TextView unread = screen.get().findViewById(R.id.unack_count_text);
        LiveServer.await(() -> unread.getText().length() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Each tab holds one member (10069 unread, 10068 read), so one visible name is expected.
        assertEquals(1, namesOnScreen(screen.get().findViewById(R.id.view_tab)));
    }

    @Test
    public void replyToMyMessageArrivingWhileScrolledUpShowsInTheTip() {
        TeamMessageActivity activity = openTeam("10074", "10075");
        // Twelve messages, so that selecting row 0 moves the newest ones off screen.
        for (int i = 0; i < 12; i++) {
            send(activity, "line " + i);
        }
        ListView list = activity.findViewById(R.id.messageListView);
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();

        // 10075 replies to a message of 10074's: the reply refers to its author
        RepliedMsg replied = new RepliedMsg();
        replied.setUid("10074");
        replied.setBrief("line 0");
        ReplyAttachment attachment = new ReplyAttachment();
        attachment.setRepliedMsg(replied);
        // A reply built by hand as if 10075 sent it, quoting a message of 10074's.
        IMMessage reply = MessageBuilder.createCustomMessage(activity.account, SessionTypeEnum.Team, attachment);
        reply.setContent("on it");
        reply.setFromAccount("10075");
        Map<String, Object> refer = new HashMap<>();
        // "team_refer" holds a list of maps with a "uid" key, here pointing at 10074, the
        // logged-in account.
        refer.put("team_refer", Collections.singletonList(Collections.singletonMap("uid", "10074")));
        reply.setRemoteExtension(refer);
        NIMClient.getService(MsgService.class).sendMessage(reply, false);
        shadowOf(Looper.getMainLooper()).idle();

        // Because the list is scrolled up, the incoming reply goes to the new-message tip instead
        // of being scrolled into view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.new_message_tip_layout).getVisibility());
        TextView tip = activity.findViewById(R.id.new_message_tip_text_view);
        // The tip shows the reply's content.
        assertEquals("on it", tip.getText().toString());
    }

    @Test
    public void videoCallFromThePlusMenuShowsAndInvitesThePickedMember() {
        TeamMessageActivity activity = openTeam("10081", "10082", "10083");
        // Camera and microphone permissions are granted up front so the video action proceeds to
        // the member picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Calls the plus menu's video action directly instead of tapping through the menu.
        activity.getMessageFragment().getTeamVideoAction().onClick();
        // The picker is started for a result, which is fed back to the chat at the end of the
        // selection.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        ContactSelectActivity selector = Robolectric.buildActivity(ContactSelectActivity.class, pick.intent).setup().get();
        ListView members = selector.findViewById(R.id.contact_list_view);
        // Members load asynchronously, so the test waits until a row for 10082 exists.
        LiveServer.await(() -> LiveServer.rowOf(members, "10082") >= 0);
        members.performItemClick(null, LiveServer.rowOf(members, "10082"), 0);
        selector.findViewById(R.id.btnSelect).performClick();
        // Delivers the picker's result code and intent to the chat as the system would on return.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

        // the caller's screen shows the caller and the picked member
        ActivityController<TeamAVChatActivity> call = Robolectric.buildActivity(TeamAVChatActivity.class,
                LiveServer.nextStarted(TeamAVChatActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Two entries: the caller and the one picked member.
        assertEquals(2, ((RecyclerView) call.get().findViewById(R.id.team_avchat_recycler)).getAdapter().getItemCount());
        // one process plays both phones: the caller's call ends before the member's rings
        call.destroy();
        enterTeam("10082", activity.account);
        // Gives the invitation a second to reach 10082 and start the incoming-call screen.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("Dev", LiveServer.nextStarted(TeamAVChatReceivedActivity.class).getStringExtra("teamName"));
    }

    /** How many member rows' names show on screen under view. */
    private static int namesOnScreen(View view) {
        // Counts this view if it is a member-name view on screen, then recurses into every child,
        // so names in pages that are not on screen are left out.
        int n = view.getId() == R.id.contact_name_text && LiveServer.onScreen(view) ? 1 : 0;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                n += namesOnScreen(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
        return n;
    }

    /** Logs the member in and opens the team's chat again. */
    private static TeamMessageActivity enterTeam(String me, String tid) {
        // Unlike openTeam, this neither sets a token nor creates a team; it only switches the
        // logged-in account and reopens the existing team by id.
        AppState.setAccount(me);
        NIMClient.getService(AuthService.class).login(new LoginInfo(me, "t"));
        AppDatabaseHelper.getInstance().initForAccount(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamMessageActivity.class);
        intent.putExtra("account", tid);
        TeamMessageActivity activity = Robolectric.buildActivity(TeamMessageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}

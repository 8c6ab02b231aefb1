/*
 * Runs a team call screen from the intent extras: it builds one tile item per member (with the
 * local user first if not listed), registers a command listener and an engine state observer, then
 * either shows the answer bar for a received call or invites the members and joins the room at
 * once. Engine callbacks (join, leave, speaker volume) and room commands change the tiles' states,
 * and the adapter redraws them; a one-minute timer marks members still waiting as timed out. Every
 * way out goes through leave(), which the left flag makes run once and which undoes what onCreate
 * registered.
 */
package im.yixin.b.qiye.module.audiovideo.teamavchat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

import im.yixin.app.qiye.common.ui.activity.ActivityTracker;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.module.audiovideo.callback.AVChatStateAdapter;
import im.yixin.b.qiye.module.audiovideo.floatwin.FloatWindowManager;
import im.yixin.b.qiye.module.audiovideo.teamavchat.adapter.TeamAVChatUsersAdapter;
import im.yixin.b.qiye.module.audiovideo.teamavchat.module.TeamAVChatItem;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.module.audiovideo.AVChatNotifier;
import im.yixin.qiye.module.audiovideo.AVChatNotifyData;
import im.yixin.qiye.module.audiovideo.CallStartChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 群音视频通话界面
 * Team call screen. This class is the inviter's video view; the subclasses swap the control layout
 * (getSettingLayoutResId) and turn video off (enableVideo) for the audio and receiver views. The
 * inviter invites the members and joins the room; a receiver answers or refuses first. Members
 * show as tiles with their state; the inviter can remove members.
 */
public class TeamAVChatActivity extends TActionBarActivity {

    private static final String TAG = "TeamAVChatActivity";

    /**
     * Extra keys written by startActivity and read back in onCreate; the two must use the same key
     * for each value.
     */
    private static final String KEY_RECEIVED_CALL = "receivedCall";
    private static final String KEY_TEAM_ID = "teamId";
    private static final String KEY_ROOM_NAME = "roomName";
    private static final String KEY_MEMBERS = "members";
    private static final String KEY_TEAM_NAME = "teamName";
    private static final String KEY_CREATOR_ID = "creatorId";
    private static final String KEY_ALL_MUTE = "allMute";

    /**
     * Invited members who have not answered after this long are shown as not answering.
     */
    private static final long ANSWER_TIMEOUT_MS = 60 * 1000L;

    private boolean receivedCall;
    private String teamId;
    private String roomName;
    private ArrayList<String> members;
    private String teamName;
    private String creatorId;
    private String selfAccount;
    /**
     * Set only when joinRoom2 succeeds; it decides whether leave() ends the team chat and whether
     * a withdrawn invitation still closes a receiver.
     */
    private boolean joined;
    /**
     * Makes leave() one-shot, so hang-up, refusal, a join failure and onDestroy can all call it
     * without undoing the registrations twice.
     */
    private boolean left;
    private boolean muted;
    /**
     * Starts on; joinRoom passes it to the engine and bindControls shows it on the speaker button.
     */
    private boolean speakerOn = true;
    /**
     * SystemClock.elapsedRealtime() at a successful join, 0 before; it is the base for the
     * chronometer and for the float window's timer.
     */
    private long joinedAt;

    /**
     * The list handed to the adapter; each change to a tile here is followed by
     * notifyDataSetChanged or updateVolumeBar so the grid shows it.
     */
    private final List<TeamAVChatItem> items = new ArrayList<>();
    private TeamAVChatUsersAdapter adapter;
    private Chronometer timer;
    private View answerBar;
    private View controlBar;
    /**
     * Bound to the main looper, so answerTimeout changes items on the same thread as clicks and
     * the runOnUiThread callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Opens a team call screen of class cls: a call received (receivedCall) or started by the
     * local user; allMute starts with the own microphone off.
     */
    public static void startActivity(Context context, Class<? extends TeamAVChatActivity> cls, boolean receivedCall,
            String teamId, String roomName, ArrayList<String> members, String teamName, String creatorId,
            boolean allMute) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(KEY_RECEIVED_CALL, receivedCall);
        intent.putExtra(KEY_TEAM_ID, teamId);
        intent.putExtra(KEY_ROOM_NAME, roomName);
        intent.putStringArrayListExtra(KEY_MEMBERS, members);
        intent.putExtra(KEY_TEAM_NAME, teamName);
        intent.putExtra(KEY_CREATOR_ID, creatorId);
        intent.putExtra(KEY_ALL_MUTE, allMute);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity, such as a service or the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Brings the running team call back to the front (from the float window). Nothing happens
     * when no team call screen is running.
     */
    public static void resumeActivity(Context context, AVChatNotifyData data) {
        TeamAVChatActivity running = ActivityTracker.getInstance().getTeamAvChatActivity();
        if (running == null || running.isFinishing()) {
            return;
        }
        // With data null the room check is skipped; otherwise data must name this call's room, so
        // data for another room does not raise this screen.
        if (data != null && !TextUtils.equals(data.getRoomName(), running.roomName)) {
            return;
        }
        FloatWindowManager.getInstance().hide();
        Intent intent = new Intent(context, running.getClass());
        // REORDER_TO_FRONT brings the running instance's class forward; the float window was
        // hidden just before so it does not stay over the returned screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * Video is on in this view.
     */
    public boolean enableVideo() {
        return true;
    }

    /**
     * The control panel of this view.
     */
    protected int getSettingLayoutResId() {
        return R.layout.view_team_avchat_admin_surface_layout;
    }

    private int mediaType() {
        // Every notification this screen sends uses this value, so the media type follows whether
        // the subclass turns video on.
        return enableVideo() ? AVChatNotifyData.MEDIA_TYPE_VIDEO : AVChatNotifyData.MEDIA_TYPE_AUDIO;
    }

    /**
     * Each callback posts its work with runOnUiThread, so items and the adapter are only changed
     * on the UI thread.
     */
    private final AVChatStateAdapter stateObserver = new AVChatStateAdapter() {
        @Override
        public void onUserJoined(final String account) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TeamAVChatItem item = findItem(account);
                    // An account that joins without being in the member list gets a new tile at
                    // the end of the grid.
                    if (item == null) {
                        item = new TeamAVChatItem(account);
                        item.isAdmin = isAdmin();
                        items.add(item);
                    }
                    item.state = TeamAVChatItem.STATE_JOINED;
                    item.videoLive = enableVideo();
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onUserLeave(final String account, int event) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TeamAVChatItem item = findItem(account);
                    // Only a joined tile turns to hung up; a tile that is waiting, refused, busy
                    // or removed keeps its state, so a removed member who then leaves still shows
                    // as removed.
                    if (item != null && item.state == TeamAVChatItem.STATE_JOINED) {
                        item.state = TeamAVChatItem.STATE_HANGUP;
                        item.videoLive = false;
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void onReportSpeaker(final Map<String, Integer> speakers, int mixedEnergy) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (TeamAVChatItem item : items) {
                        Integer volume = speakers.get(item.account);
                        // An account missing from the speakers map gets volume 0, so a member who
                        // stops talking has the bar dropped rather than frozen at its last level.
                        item.volume = volume != null ? volume : 0;
                        adapter.updateVolumeBar(item);
                    }
                }
            });
        }
    };

    private final AVChatNotifier.CommandListener commandListener = new AVChatNotifier.CommandListener() {
        @Override
        public void onRecevicedCmd(AVChatNotifyData data) {
            // Commands without data or for another room are ignored, so several calls' commands
            // can reach this listener safely apart.
            if (data == null || !TextUtils.equals(data.getRoomName(), roomName)) {
                return;
            }
            switch (data.getType()) {
                case 2:
                    // The inviter removed the local user from the call.
                    if (!TextUtils.equals(data.getCallee(), selfAccount)) {
                        leaveAndFinish();
                    }
                    break;
                case 3:
                    // Types 3 and 4 go through setState, which changes a tile only while it is
                    // still waiting.
                    setState(data.getCallee(), TeamAVChatItem.STATE_BUSY);
                    break;
                case 4:
                    setState(data.getCallee(), TeamAVChatItem.STATE_REJECTED);
                    break;
                case 15:
                    // The inviter gave up before this member answered.
                    if (receivedCall && !joined) {
                        leaveAndFinish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private final Runnable answerTimeout = new Runnable() {
        @Override
        public void run() {
            // Runs once, ANSWER_TIMEOUT_MS after onCreate, unless leave() removes it first; only
            // tiles of other members that are still waiting become timed out, and the grid is
            // redrawn only when one changed.
            boolean changed = false;
            for (TeamAVChatItem item : items) {
                if (item.state == TeamAVChatItem.STATE_WAITING && !TextUtils.equals(item.account, selfAccount)) {
                    item.state = TeamAVChatItem.STATE_TIMEOUT;
                    changed = true;
                }
            }
            if (changed) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        receivedCall = intent.getBooleanExtra(KEY_RECEIVED_CALL, false);
        teamId = intent.getStringExtra(KEY_TEAM_ID);
        roomName = intent.getStringExtra(KEY_ROOM_NAME);
        members = intent.getStringArrayListExtra(KEY_MEMBERS);
        // A missing member list becomes empty so the tile loop and inviteMembers need no null
        // checks.
        if (members == null) {
            members = new ArrayList<>();
        }
        teamName = intent.getStringExtra(KEY_TEAM_NAME);
        creatorId = intent.getStringExtra(KEY_CREATOR_ID);
        // With allMute the own microphone starts off; joinRoom passes this to the engine and
        // bindControls shows it on the mute button.
        muted = intent.getBooleanExtra(KEY_ALL_MUTE, false);
        selfAccount = NimKit.getAccount();

        setContentView(R.layout.team_avchat_activity);
        timer = (Chronometer) findViewById(R.id.team_avchat_time);
        ViewGroup settingContainer = (ViewGroup) findViewById(R.id.team_avchat_setting_container);
        // The subclass's control layout is inflated before bindControls, so the buttons it holds
        // can be found by id there.
        LayoutInflater.from(this).inflate(getSettingLayoutResId(), settingContainer, true);
        bindControls();

        for (String member : members) {
            TeamAVChatItem item = new TeamAVChatItem(member);
            item.isAdmin = isAdmin();
            items.add(item);
        }
        // The local user gets a tile at index 0 when the member list does not already hold the own
        // account.
        if (findItem(selfAccount) == null) {
            TeamAVChatItem self = new TeamAVChatItem(selfAccount);
            self.isAdmin = isAdmin();
            items.add(0, self);
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.team_avchat_recycler);
        // Tiles fill a grid three columns wide.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new TeamAVChatUsersAdapter(this, items, recyclerView);
        recyclerView.setAdapter(adapter);

        AVChatNotifyData notifyData = new AVChatNotifyData();
        notifyData.setId(100);
        notifyData.setTeamId(teamId);
        notifyData.setRoomName(roomName);
        notifyData.setMembers(members);
        notifyData.setCreatorId(creatorId);
        notifyData.setMediaType(mediaType());
        notifyData.setReceived(receivedCall);
        // These four registrations are undone in leave(), together with CallStartChecker being set
        // back to 0.
        AVChatNotifier.getInstance().setTeamChatting(true, notifyData);
        AVChatNotifier.getInstance().addCommandListener(commandListener);
        AVChatManager.getInstance().observeAVChatState(stateObserver, true);
        CallStartChecker.setCallState(AVChatNotifyData.CLIENT_AOS);

        // A received call waits for the user's answer; a call started here sends the invitations
        // and joins the room right away.
        if (receivedCall) {
            showAnswerBar(true);
        } else {
            showAnswerBar(false);
            inviteMembers();
            joinRoom();
        }
        // Posted in both cases, so a receiver who has not answered within the minute also sees the
        // others still waiting as timed out.
        handler.postDelayed(answerTimeout, ANSWER_TIMEOUT_MS);
    }

    private boolean isAdmin() {
        // An empty own account is never the inviter, even when creatorId is empty as well.
        return !TextUtils.isEmpty(selfAccount) && TextUtils.equals(selfAccount, creatorId);
    }

    private void bindControls() {
        answerBar = findViewById(R.id.team_avchat_answer_bar);
        controlBar = findViewById(R.id.team_avchat_control_bar);
        setClick(R.id.team_avchat_receive, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAnswerBar(false);
                joinRoom();
            }
        });
        setClick(R.id.team_avchat_refuse, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refusal goes to creatorId; because receivedCall is true here, the leave()
                // that follows sends no cancel.
                AVChatNotifier.getInstance().sendRejectNotification(teamId, roomName, selfAccount, creatorId, mediaType());
                leaveAndFinish();
            }
        });
        setClick(R.id.team_avchat_hangup, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveAndFinish();
            }
        });
        setClick(R.id.team_avchat_mute, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag, the button's selected look, the engine and the own tile's audioLive
                // are changed together so they keep matching.
                muted = !muted;
                v.setSelected(muted);
                AVChatManager.getInstance().muteLocalAudio(muted);
                TeamAVChatItem self = findItem(selfAccount);
                if (self != null) {
                    self.audioLive = !muted;
                    adapter.updateVolumeBar(self);
                }
            }
        });
        setClick(R.id.team_avchat_speaker, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakerOn = !speakerOn;
                v.setSelected(speakerOn);
                AVChatManager.getInstance().setSpeaker(speakerOn);
            }
        });
        setClick(R.id.team_avchat_hide, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before joining the float window counts from now; isAudio is true for views
                // without video. moveTaskToBack keeps this activity alive, so the call goes on
                // behind the window.
                FloatWindowManager.getInstance().show(TeamAVChatActivity.this,
                        joinedAt != 0 ? joinedAt : SystemClock.elapsedRealtime(), !enableVideo());
                moveTaskToBack(true);
            }
        });
        // The buttons get their starting look here, before any click, so allMute and the speaker
        // default show from the start.
        View mute = findViewById(R.id.team_avchat_mute);
        if (mute != null) {
            mute.setSelected(muted);
        }
        View speaker = findViewById(R.id.team_avchat_speaker);
        if (speaker != null) {
            speaker.setSelected(speakerOn);
        }
    }

    /**
     * A layout without the id leaves that control unbound instead of failing.
     */
    private void setClick(int id, View.OnClickListener listener) {
        View view = findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * The answer bar and the control bar are never shown together.
     */
    private void showAnswerBar(boolean show) {
        if (answerBar != null) {
            answerBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (controlBar != null) {
            controlBar.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    private void inviteMembers() {
        String senderName = ContactsDataCache.getInstance().getContactName(selfAccount);
        for (String member : members) {
            // The own account is skipped; each other member gets an invitation that carries the
            // whole member list.
            if (TextUtils.equals(member, selfAccount)) {
                continue;
            }
            AVChatNotifier.getInstance().sendInviteNotification(member, roomName, teamId, senderName, members, teamName,
                    creatorId, 0, mediaType());
        }
    }

    private void joinRoom() {
        AVChatManager.getInstance().enableRtc();
        if (enableVideo()) {
            AVChatManager.getInstance().enableVideo();
        }
        // Mute and speaker are set before joinRoom2, so the engine starts in the state the buttons
        // show.
        AVChatManager.getInstance().muteLocalAudio(muted);
        AVChatManager.getInstance().setSpeaker(speakerOn);
        AVChatManager.getInstance().joinRoom2(roomName, enableVideo() ? AVChatType.VIDEO : AVChatType.AUDIO,
                new AVChatCallback<AVChatData>() {
                    @Override
                    public void onSuccess(AVChatData data) {
                        joined = true;
                        // The chronometer's base is the join time, so it counts the time spent in
                        // the room from zero.
                        joinedAt = SystemClock.elapsedRealtime();
                        if (timer != null) {
                            timer.setBase(joinedAt);
                            timer.start();
                        }
                        TeamAVChatItem self = findItem(selfAccount);
                        if (self != null) {
                            self.state = TeamAVChatItem.STATE_JOINED;
                            self.videoLive = enableVideo();
                            self.audioLive = !muted;
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(int code) {
                        Logger.info(TAG, "join room failed " + code);
                        // A failed join leaves and closes; joined is still false, so leave() does
                        // not end the team chat.
                        leaveAndFinish();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Logger.info(TAG, "join room exception " + exception);
                        leaveAndFinish();
                    }
                });
    }

    /**
     * The inviter removes a member from the call.
     */
    public void removeMember(String account) {
        // Only the inviter can remove, and never the own tile.
        if (!isAdmin() || TextUtils.equals(account, selfAccount)) {
            return;
        }
        TeamAVChatItem item = findItem(account);
        if (item == null) {
            return;
        }
        // The tile is marked removed and redrawn before the hang-up notification goes out.
        item.state = TeamAVChatItem.STATE_REMOVED;
        item.videoLive = false;
        adapter.notifyDataSetChanged();
        AVChatNotifier.getInstance().sendHangupNotification(teamId, roomName, account, mediaType());
    }

    private void setState(String account, int state) {
        TeamAVChatItem item = findItem(account);
        // Only a waiting tile changes, so a late busy or refusal cannot overwrite a member who has
        // joined or timed out.
        if (item != null && item.state == TeamAVChatItem.STATE_WAITING) {
            item.state = state;
            adapter.notifyDataSetChanged();
        }
    }

    private TeamAVChatItem findItem(String account) {
        // Linear search returning the first tile with an equal account; TextUtils.equals also
        // matches a null account to a null tile account.
        for (TeamAVChatItem item : items) {
            if (TextUtils.equals(item.account, account)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Leaves the room (if joined) and closes the screen; an inviter leaving before anyone joined
     * withdraws the invitations.
     */
    private void leaveAndFinish() {
        leave();
        finish();
    }

    private void leave() {
        if (left) {
            return;
        }
        left = true;
        // Removed first so the answer timeout cannot fire after the screen has left.
        handler.removeCallbacks(answerTimeout);
        if (timer != null) {
            timer.stop();
        }
        // The inviter withdraws the invitations only if no other member has joined; a hung-up tile
        // counts as joined. Example: two members still waiting when the inviter hangs up gives a
        // cancel; one who joined and then left gives none.
        if (!receivedCall && !anyoneElseJoined()) {
            AVChatNotifier.getInstance().sendCancelNotification(teamId, roomName, mediaType());
        }
        // endTeamChat is called only after a successful join.
        if (joined) {
            AVChatNotifier.getInstance().endTeamChat(enableVideo());
        }
        AVChatNotifier.getInstance().setTeamChatStarted(false);
        AVChatNotifier.getInstance().removeCommandListener(commandListener);
        AVChatManager.getInstance().observeAVChatState(stateObserver, false);
        CallStartChecker.setCallState(0);
        FloatWindowManager.getInstance().hide();
    }

    private boolean anyoneElseJoined() {
        for (TeamAVChatItem item : items) {
            // Only tiles of other members count, and only in the joined or hung-up state.
            if (!TextUtils.equals(item.account, selfAccount)
                    && (item.state == TeamAVChatItem.STATE_JOINED || item.state == TeamAVChatItem.STATE_HANGUP)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Covers the screen being destroyed without a hang-up; after leaveAndFinish this call does
        // nothing because left is already set.
        leave();
        super.onDestroy();
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }
}

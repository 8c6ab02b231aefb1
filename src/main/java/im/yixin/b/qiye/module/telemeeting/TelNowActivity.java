/*
 * Shows one running conference call as a grid of members and lets the user add, mute, resume,
 * recall or remove members, mute everyone, and end the call. Each user action sends an
 * FNHttpClient request. Replies and NimTrans pushes come back through onReceiveRemote, keyed by
 * action code, and update the cached snapshot getNowInfoResInfo. refreshGrid then rebuilds
 * dataset, which shares member objects with that snapshot, so a change to one member's state only
 * needs an adapter refresh. Most actions need the snapshot, so requestNowInfo must succeed first;
 * it is sent again on login reconnects and after the mute-all timeout.
 */
package im.yixin.b.qiye.module.telemeeting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.app.qiye.common.ui.activity.ActivityTracker;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.ui.views.dialog.CommonDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.EasyListDialog;
import im.yixin.b.qiye.module.telemeeting.adapter.TelMemberHolder;
import im.yixin.b.qiye.module.telemeeting.config.TelConfigManager;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.req.tel.TelSetMemberReqInfo;
import im.yixin.b.qiye.network.http.res.tel.TelAddMemberResInfo;
import im.yixin.b.qiye.network.http.res.tel.TelGetNowInfoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.network.http.trans.tel.TelAddMemberTrans;
import im.yixin.b.qiye.network.http.trans.tel.TelAllMuteTrans;
import im.yixin.b.qiye.network.http.trans.tel.TelEndNowTrans;
import im.yixin.b.qiye.network.http.trans.tel.TelGetNowInfoTrans;
import im.yixin.b.qiye.network.http.trans.tel.TelSetMemberTrans;
import im.yixin.b.qiye.nim.fnpush.msg.NowTelAddMembersMsg;
import im.yixin.b.qiye.nim.fnpush.msg.NowTelAllMuteStateMsg;
import im.yixin.b.qiye.nim.fnpush.msg.NowTelStartOrEndMsg;
import im.yixin.b.qiye.nim.fnpush.msg.NowTelStateChangeMsg;
import im.yixin.b.qiye.nim.trans.NimTrans;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.biz.qiye.module.selector.SelectorOptions;
import im.yixin.biz.qiye.module.selector.SelectorHelper;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.module.session.helper.IMMessageHelper;
import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Relies on inherited helpers (getHandler, notifyUI, findView, checkFloatWindowPermission) and
 * receives replies and pushes through the overridden onReceiveRemote; as ViewHolderProvider it
 * supplies the holder type for the member grid.
 */
public class TelNowActivity extends TelBindServiceActivity implements View.OnClickListener, ViewHolderProvider {

    /**
     * Request code passed to the contact selector in selectContact and matched in
     * onActivityResult.
     */
    public static final int SELECT_CONTACT_REQ = 1000;

    public static final String ARG_NOWID = "arg_nowid";
    public static final String ARG_CALLID = "arg_callid";
    public static final String ARG_THEME = "arg_theme";
    public static final String ARG_COUNT = "arg_count";

    /**
     * Puts only the ids and theme into the intent; ARG_COUNT is not set here, so initParam reads
     * its default of 0 for selectNumber.
     */
    public static void start(Context context, long nowId, long callId, String theme) {
        Intent intent = new Intent(context, TelNowActivity.class);
        intent.putExtra(ARG_NOWID, nowId);
        intent.putExtra(ARG_CALLID, callId);
        intent.putExtra(ARG_THEME, theme);
        context.startActivity(intent);
    }

    private long nowId;
    /**
     * Starts as the intent value; afterGetTelInfoRes overwrites it with the server's callId, and
     * afterStateChangePull drops state pushes whose callId differs.
     */
    private long callId;
    private String theme;

    private TextView mSilenceAllTv;
    private TextView tel_now_msg1;
    private TextView tel_now_msg2;
    private TextView mNumberTv;
    private TextView mTimeTv;
    private TextView mThemeTv;

    /**
     * Backing list of the grid adapter: index 0 is the add placeholder, then the current user if
     * found, then everyone else. It holds the same TelContact objects as getNowInfoResInfo's
     * member list, so setState on either shows in the grid after notifyDataSetChanged.
     */
    private List<TelContact> dataset;
    private boolean hasDone;

    private BaseListAdapter mAdapter;

    private int selectNumber;

    private Runnable mTimeRunnable;
    /**
     * Elapsed call time in whole seconds, advanced once a second by mTimeRunnable;
     * changeMemberState treats 0 as not yet counting.
     */
    private int duration;

    // 禁言请求中的进度条
    private ProgressBar mRequestingMute;
    //禁言相关
    private FNHttpsTrans setSilentAllState;
    /**
     * Handle of the latest recall request; afterSetMemberStateRes compares each member-state reply
     * against it to pick out recall results.
     */
    private FNHttpsTrans callAgainState;

    /**
     * Recent status lines, trimmed to two by offerStateHint; it comes from the TelConfigManager
     * singleton rather than being created here, and notifyMsgUiChange needs it to be a LinkedList.
     */
    private Queue<String> stateHintQueue;
    /**
     * The current user's entry, set by refreshGrid when a member's uid matches the account; isHost
     * compares member ids against it.
     */
    private TelContact self; //自己
    /**
     * Latest call snapshot from the server; null until the first successful fetch, and most click
     * handlers return early while it is null.
     */
    private TelGetNowInfoResInfo getNowInfoResInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tel_now_activity);
        // init may call finish when no nowId was passed, yet the config request and vibration flag
        // below still run.
        init();
        TelConfigManager.getInstance().reqMyConfig();
        // Vibration is switched off again in onBackPressed, when the snapshot is loaded and the
        // permission check passes.
        AppState.setVibrateEnabled(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only delegates; the extras of a new intent are not read, so the screen keeps the call it
        // was created for.
        super.onNewIntent(intent);
    }

    private void initParam() {
        // Missing numeric extras read as 0 and a missing theme as null.
        nowId = getIntent().getLongExtra(ARG_NOWID, 0);
        callId = getIntent().getLongExtra(ARG_CALLID, 0);
        theme = getIntent().getStringExtra(ARG_THEME);
        selectNumber = getIntent().getIntExtra(ARG_COUNT, 0);
        dataset = new ArrayList<>();
        stateHintQueue = TelConfigManager.getInstance().getStateHintQueue();
    }

    private void init() {
        initParam();

        // Without a call id there is nothing to load, so the screen closes before views or
        // observers are set up.
        if (nowId == 0) {
            finish();
            return;
        }

        iniView();
        // The fetch is asynchronous; its reply reaches onReceiveRemote as action 2094 and is
        // applied by afterGetTelInfoRes.
        requestNowInfo(nowId);

        // Unregistered again in onDestroy.
        registerObservers(true);
    }

    private void registerObservers(boolean register) {
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(userStatusObserver, register);
    }

    private void iniView() {
        findViewById(R.id.tel_now_close).setOnClickListener(this);
        // Grid positions map one to one onto dataset indexes, so after refreshGrid position 0 is
        // always the add placeholder.
        GridView gridView = (GridView) findView(R.id.tel_member_gridview);
        mAdapter = new BaseListAdapter(this, dataset, this);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClickAgent(position);
            }
        });
        mTimeTv = (TextView) findViewById(R.id.tel_now_time);
        mThemeTv = (TextView) findViewById(R.id.tel_now_theme);
        tel_now_msg1 = (TextView) findViewById(R.id.tel_now_msg1);
        tel_now_msg2 = (TextView) findViewById(R.id.tel_now_msg2);

        if (theme != null) {
            mThemeTv.setText(theme);
        }
        mNumberTv = (TextView) findView(R.id.tel_menbers_count);
        findViewById(R.id.tel_now_end).setOnClickListener(this);


        mSilenceAllTv = (TextView) findView(R.id.tel_now_silent_all);
        mRequestingMute = (ProgressBar) findView(R.id.tel_requesting_mute);
        mSilenceAllTv.setOnClickListener(this);
        // Tag 1 tells onAllMuteClick that everyone is muted; clicks do nothing until the snapshot
        // arrives, and afterGetTelInfoRes then sets the real tag through showMuteText.
        mSilenceAllTv.setTag(1);

        // Shows hints already in the shared queue, or hides both lines when it is empty.
        notifyMsgUiChange();
    }

    /**
     * 拉取实时通话数据
     *
     * @param nowId
     */
    private void requestNowInfo(long nowId) {
        // When the network check fails, nothing is requested and no retry is scheduled here.
        if (!NetworkUtils2.checkNetworkWithRes(this, R.string.network_is_not_available)) {
            return;
        }
        FNHttpClient.telNowInfo(nowId, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Debounces the end, close and mute-all buttons together.
        if (DateUtils.isRapidRepeat()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tel_now_end:
                stopNow();
                break;
            case R.id.tel_now_close:
                close();
                break;
            case R.id.tel_now_silent_all:
                onAllMuteClick();
                break;
        }
    }

    /**
     * 禁言所有人按钮
     */
    private void onAllMuteClick() {
        if (!NetworkUtils2.checkNetworkWithRes(this, R.string.network_is_not_available)) {
            return;
        }
        // The mute-all request needs the snapshot's nowId.
        if (getNowInfoResInfo == null) {
            return;
        }

        Object object = mSilenceAllTv.getTag();
        if (object == null) {
            return;
        }

        // Hides the button and shows progress before the request; a 15 second task restores it if
        // neither the reply nor the push settles it.
        showMuteProgress();

        // Tag 1, set by doForbidAll, means everyone is muted now, so the click asks to lift it
        // (telAllMute with 0); any other tag asks to mute everyone (1).
        int tag = (int) object;
        if (tag == 1) {
            setCloseMuteAll();
        } else {
            setOpenMuteAll();
        }
    }

    private void onItemClickAgent(int position) {
        if (!NetworkUtils2.checkNetworkWithRes(this, R.string.network_is_not_available)) {
            return;
        }

        if (DateUtils.isRapidRepeat()) {
            return;
        }

        // Position 0 is the placeholder that refreshGrid puts first.
        if (position == 0) {
            onAddMemberClick();
        } else {
            final TelContact contact = dataset.get(position);

            // 点的是自己
            if (AppState.getAccount().equals(contact.getUid() + "")) {
                showSheetForSelf(contact);
            } else {
                // States 1 connected, 4 muted, 2 rejected and 3 invalid open a sheet; any other
                // value, such as 0 after a recall, does nothing.
                int state = contact.getState();
                switch (state) {
                    case 1://连接
                        // 禁言
                        showSheetForLinked(contact);
                        break;
                    case 4://禁言
                        // 恢复通话, 踢出通话
                        showSheetForSilent(contact);
                        break;
                    case 2://拒接
                        showSheetForOff(contact);
                        break;
                    case 3://无效
                        showSheetForFail(contact);
                        break;
                }
            }
        }
    }

    /**
     * Offers recall at position 0 and kick at position 1 for a member whose call was invalid;
     * positions are indexes in the option array.
     */
    private void showSheetForFail(final TelContact contact) {
        String me = AppState.getStringRes(R.string.recall_again);
        String notify = AppState.getStringRes(R.string.tel_meeting_klickout);
        TelNowDialogHelp.showSheetNow(this, contact.getName(), new String[]{me, notify},
                new EasyListDialog.ItemClickCallback() {
                    @Override
                    public void onItemClick(View view, int position, Pair<String, String> item) {
                        if (position == 0) {
                            callAgain(contact);
                        } else if (position == 1) {
                            tickMember(contact);
                        }
                    }
                });
    }

    /**
     * For the current user the title is me_administrator and the single option depends on state:
     * mute when connected, recall when rejected or invalid, resume when muted. Kick is never
     * offered for oneself.
     */
    private void showSheetForSelf(final TelContact contact) {
        int state = contact.getState();
        switch (state) {
            case 1://连接
                // 禁言
                String me = AppState.getStringRes(R.string.me_administrator);
                String mute = AppState.getStringRes(R.string.team_avchat_mute);
                TelNowDialogHelp.showSheetNow(this, me, new String[]{mute},
                        new EasyListDialog.ItemClickCallback() {
                            @Override
                            public void onItemClick(View view, int position, Pair<String, String> item) {
                                if (position == 0) {
                                    setSilentMember(contact, 1);
                                }
                            }
                        });
                break;
            case 3://无效
            case 2://拒接
                // 重拨
                me = AppState.getStringRes(R.string.me_administrator);
                String recall = AppState.getStringRes(R.string.recall_again);
                TelNowDialogHelp.showSheetNow(this, me, new String[]{recall},
                        new EasyListDialog.ItemClickCallback() {
                            @Override
                            public void onItemClick(View view, int position, Pair<String, String> item) {
                                if (position == 0) {
                                    callAgain(contact);
                                }
                            }
                        });
                break;
            case 4://禁言
                // 恢复通话
                me = AppState.getStringRes(R.string.me_administrator);
                String resume = AppState.getStringRes(R.string.tel_meeting_recory_session);
                TelNowDialogHelp.showSheetNow(this, me, new String[]{resume},
                        new EasyListDialog.ItemClickCallback() {
                            @Override
                            public void onItemClick(View view, int position, Pair<String, String> item) {
                                if (position == 0) {
                                    // State is checked again at click time, because a push may
                                    // change it while the sheet is open.
                                    if (contact.getState() == 4) {
                                        setSilentMember(contact, 2);
                                    }
                                }
                            }
                        });
                break;
        }
    }

    /**
     * Two ways to reach one member: position 0 sends an IM text through share2Contact, position 1
     * asks the server for an SMS through sendMsg.
     */
    private void showShareSheet(final TelContact contact) {
        String title = AppState.getStringRes(R.string.tel_meeting_send_notification);
        String msg = AppState.getStringRes(R.string.send_msg);
        String sms = AppState.getStringRes(R.string.send_sms_free);
        TelNowDialogHelp.showSheetNow(this, title, new String[]{msg, sms},
                new EasyListDialog.ItemClickCallback() {
                    @Override
                    public void onItemClick(View view, int position, Pair<String, String> item) {
                        if (position == 0) {
                            share2Contact(contact);
                        } else if (position == 1) {
                            sendMsg(contact);
                        }
                    }
                });
    }

    private void showSheetForOff(final TelContact contact) {
        // For a rejected member, recall is at position 0 and kick at position 1, whether or not
        // the uid is 0.
        if (contact.getUid() == 0) {
            String recall = AppState.getStringRes(R.string.recall_again);
            String notify = AppState.getStringRes(R.string.tel_meeting_klickout);
            TelNowDialogHelp.showSheetNow(this, contact.getName(), new String[]{recall, notify},
                    new EasyListDialog.ItemClickCallback() {
                        @Override
                        public void onItemClick(View view, int position, Pair<String, String> item) {
                            if (position == 0) {
                                callAgain(contact);
                            } else if (position == 1) {
                                tickMember(contact);
                            }
                        }
                    });
        } else {
            String recall = AppState.getStringRes(R.string.recall_again);
            String notify = AppState.getStringRes(R.string.tel_meeting_klickout);
            TelNowDialogHelp.showSheetNow(this, contact.getName(), new String[]{recall, notify},
                    new EasyListDialog.ItemClickCallback() {
                        @Override
                        public void onItemClick(View view, int position, Pair<String, String> item) {
                            if (position == 0) {
                                callAgain(contact);
                            } else if (position == 1) {
                                tickMember(contact);
                            }
                        }
                    });
        }
    }

    private void showSheetForSilent(final TelContact contact) {
        String resume = AppState.getStringRes(R.string.tel_meeting_recory_session);
        String notify = AppState.getStringRes(R.string.tel_meeting_klickout);
        TelNowDialogHelp.showSheetNow(this, contact.getName(), new String[]{resume, notify},
                new EasyListDialog.ItemClickCallback() {
                    @Override
                    public void onItemClick(View view, int position, Pair<String, String> item) {
                        if (position == 0) {
                            if (contact.getState() == 4) {
                                setSilentMember(contact, 2);
                            }
                        } else if (position == 1) {
                            tickMember(contact);
                        }
                    }
                });
    }

    private void showSheetForLinked(final TelContact contact) {
        String mute = AppState.getStringRes(R.string.team_avchat_mute);
        String notify = AppState.getStringRes(R.string.tel_meeting_klickout);
        TelNowDialogHelp.showSheetNow(this, contact.getName(), new String[]{mute, notify},
                new EasyListDialog.ItemClickCallback() {
                    @Override
                    public void onItemClick(View view, int position, Pair<String, String> item) {
                        if (position == 0) {
                            // Checked at click time: a member who reached state 4 while the sheet
                            // was open only gets a toast, and no second mute is sent.
                            if (contact.getState() == 1) {
                                setSilentMember(contact, 1);
                            } else if (contact.getState() == 4) {
                                ToastUtils.showToast(TelNowActivity.this, AppState.getStringRes(R.string.tel_meeting_has_muted));
                            }
                        } else if (position == 1) {
                            tickMember(contact);
                        }
                    }
                });
    }

    /**
     * 发送短信提醒
     */
    private void sendMsg(TelContact contact) {
        // Sets only the last of the four flag arguments; the toast appears without waiting for the
        // reply.
        FNHttpClient.telNowChangeState(getNowInfoResInfo.getNowId(), contact.getMemberId(), 0, 0, 0, 1);
        ToastUtils.showToast(this, AppState.getStringRes(R.string.has_send));
    }

    /**
     * 分享给联系人
     */
    private void share2Contact(TelContact contact) {
        // The format arguments are the snapshot's theme, confid and emceepwd, in that order.
        String hint = getResources().getString(R.string.tel_now_share_hint,
                getNowInfoResInfo.getTheme(),
                getNowInfoResInfo.getConfid(),
                getNowInfoResInfo.getEmceepwd());
        //获取消息
        IMMessage message = MessageBuilder.createTextMessage(contact.getUid() + "", SessionTypeEnum.P2P, hint);
        //发送消息
        IMMessageHelper.sendMessage2(message, false);
        ToastUtils.showToast(this, R.string.has_send);
    }

    /**
     * 重新呼叫
     */
    private void callAgain(final TelContact contact) {
        // Sets only the third flag argument; the returned handle is kept so afterSetMemberStateRes
        // can recognise this reply.
        callAgainState = FNHttpClient.telNowChangeState(getNowInfoResInfo.getNowId(), contact.getMemberId(), 1, 0, 0, 0);
    }

    /**
     * 添加成员
     */
    private void doAddMember(long nowId, List<TelContact> select) {
        // The reply arrives as action 2095 and is handled by afterAddMemberRes.
        FNHttpClient.telNowAddMember(nowId, select);
    }

    /**
     * 开启全员禁言
     */
    private void setOpenMuteAll() {
        if (getNowInfoResInfo != null) {
            // The outcome is applied when push 7028 reaches afterAllMutePush; reply 2116 only
            // reports failures.
            setSilentAllState = FNHttpClient.telAllMute(getNowInfoResInfo.getNowId(), 1);
        }
    }

    /**
     * 关闭全员禁言
     */
    private void setCloseMuteAll() {
        if (getNowInfoResInfo != null) {
            setSilentAllState = FNHttpClient.telAllMute(getNowInfoResInfo.getNowId(), 0);
        }
    }

    /**
     * 设置成员禁言状态
     */
    private void setSilentMember(TelContact contact, int state) {
        // Sets only the fourth flag argument: callers pass 1 to mute and 2 to resume. The reply is
        // ignored, and the grid changes only when push 7024 arrives.
        FNHttpClient.telNowChangeState(getNowInfoResInfo.getNowId(), contact.getMemberId(), 0, state, 0, 0);
    }

    /**
     * 踢出通话
     */
    private void tickMember(TelContact contact) {
        // Sets only the fifth flag argument; the member leaves the list when a push with state -1
        // reaches changeMemberState.
        FNHttpClient.telNowChangeState(getNowInfoResInfo.getNowId(), contact.getMemberId(), 0, 0, 1, 0);
    }

    /**
     * 结束通话
     */
    private void stopNow() {
        if (!NetworkUtils2.checkNetworkWithRes(this, R.string.network_is_not_available)) {
            return;
        }
        // Ending the call needs the snapshot's nowId.
        if (getNowInfoResInfo == null) {
            return;
        }
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setTitle(null);
        dialog.setMessage(AppState.getStringRes(R.string.is_finish_meeting));
        dialog.setNegativeButton(AppState.getStringRes(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(AppState.getStringRes(R.string.tel_end), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply comes back as action 2097; the screen closes only when afterStopNowRes
                // sees success.
                FNHttpClient.telNowEnd(getNowInfoResInfo.getNowId());
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    private void close() {
        // Goes through onBackPressed so leaving by this button passes the same checks as the back
        // key.
        onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Notifies with codes 3000 and 3024 each time the screen becomes visible.
        notifyUI(3000, 3024, null);
    }

    @Override
    public void onBackPressed() {
        boolean result;
        // With a snapshot, leaving depends on checkFloatWindowPermission: if it returns false, the
        // back press is used up and the screen stays. If it returns true, vibration is turned off
        // and nowId is sent with code 3042 first.
        if (getNowInfoResInfo != null) {
            result = checkFloatWindowPermission();
            if (result) {
                AppState.setVibrateEnabled(false);
                notifyUI(3000, 3042, getNowInfoResInfo.getNowId());
            }
        } else {
            // Without a snapshot the screen always leaves; code 3025 is sent only while
            // ActivityTracker still lists activities.
            if (ActivityTracker.getInstance().getActivities().size() > 0) {
                notifyUI(3000, 3025, null);
            }
            result = true;
        }
        if (result) {
            super.onBackPressed();
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Anything arriving after finish is dropped, so no handler touches a closing screen.
        if (isFinishing()) {
            return;
        }
        int action = remote.getAction();
        // Replies: 2094 info, 2097 end, 2095 add members, 2096 member state, 2116 mute all.
        // NimTrans pushes: 7024 state change, 7027 members added, 7025 call ended, 7028 mute-all
        // result. Other actions are ignored.
        switch (action) {
            case 2094:
                afterGetTelInfoRes(remote);
                break;
            case 2097:
                afterStopNowRes(remote);
                break;
            case 2095:
                afterAddMemberRes(remote);
                break;
            case 2096:
                afterSetMemberStateRes(remote);
                break;
            case 7024:
                afterStateChangePull(remote);
                break;
            case 7027:
                afterAddMemberPull(remote);
                break;
            case 7025:
                afterTelEndPull(remote);
                break;
            case 2116:
                afterSetAllMute(remote);
                break;
            case 7028:
                afterAllMutePush(remote);
                break;
        }
    }

    private void afterSetAllMute(Remote remote) {
        // setSilentAllState is set only after this screen sends a mute-all request, so earlier
        // replies are ignored. Success does nothing here: the progress stays until push 7028 or
        // the 15 second timeout.
        if (setSilentAllState != null) {
            TelAllMuteTrans response = (TelAllMuteTrans) remote.getPayload();
            if (!response.isSuccess()) {
                closeMuteProgress();
                // Prefers the server's message and falls back to the generic hint for the
                // response.
                if (!StringUtils.isEmpty(response.getResMsg())) {
                    ToastUtils.showToast(this, response.getResMsg());
                } else {
                    HttpResHintUtils.showHint(this, response);
                }
            }
        }
    }

    private void afterAllMutePush(Remote remote) {
        if (getNowInfoResInfo == null) {
            return;
        }
        NowTelAllMuteStateMsg msg = (NowTelAllMuteStateMsg) ((NimTrans) remote.getPayload()).getResData();
        NowTelAllMuteStateMsg.Data data = msg.getData();
        if (data != null) {
            // Pushes for a different call are ignored.
            if (getNowInfoResInfo.getNowId() != data.getNowId()) {
                return;
            }
            //刷新数据
            mSilenceAllTv.removeCallbacks(task);
            // Copies each pushed state onto the cached member with the same memberId; dataset
            // holds those same objects, so refreshGrid below shows them.
            for (TelContact member : data.getMembers()) {
                for (TelContact localMember : getNowInfoResInfo.getMemberList()) {
                    if (member.getMemberId() == localMember.getMemberId()) {
                        localMember.setState(member.getState());
                    }
                }
            }
            // An actionResult of 0 is handled as failure. The button is reset to the pushed
            // allMute without the success toast, and action 1 (mute all) or any other action picks
            // the failure message.
            if (data.getActionResult() == 0) {
                // 状态还原
                showMuteText(data.getAllMute(), false);
                if (data.getAction() == 1) {
                    //全体禁言失败
                    ToastUtils.showToast(TelNowActivity.this, R.string.all_muted_failed);
                } else {//恢复失败
                    ToastUtils.showToast(TelNowActivity.this, R.string.all_recovery_failed);
                }
            } else {
                showMuteText(data.getAllMute(), true);
            }
            //刷新状态
            refreshNowMsgUi(getNowInfoResInfo.getMemberList());
            refreshGrid(getNowInfoResInfo.getMemberList());
        }
    }

    /**
     * Disabling the hidden button stops a second request. Removing before posting keeps only one
     * timeout pending.
     */
    private void showMuteProgress() {
        mSilenceAllTv.setVisibility(View.INVISIBLE);
        mSilenceAllTv.setEnabled(false);
        mRequestingMute.setVisibility(View.VISIBLE);
        mSilenceAllTv.removeCallbacks(task);
        mSilenceAllTv.postDelayed(task, 1000 * 15);
    }

    private void closeMuteProgress() {
        mSilenceAllTv.setVisibility(View.VISIBLE);
        mSilenceAllTv.setEnabled(true);
        // 进度条终止
        mRequestingMute.setVisibility(View.GONE);
        mSilenceAllTv.removeCallbacks(task);

        // Restores the label from the last known allMute, so a request that failed or timed out
        // leaves the earlier state shown.
        if (getNowInfoResInfo.getAllMute() == 1) {
            doForbidAll(true, false);
        } else {
            doForbidAll(false, false);
        }
    }

    /**
     * Timeout for a mute-all request, posted on the button view by showMuteProgress; it runs only
     * while the screen is still open.
     */
    Runnable task = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()) {
                requestMuteState();
            }
        }
    };

    /**
     * Restores the button first, then fetches the snapshot again so afterGetTelInfoRes applies the
     * server's mute state.
     */
    private void requestMuteState() {
        closeMuteProgress();
        requestNowInfo(nowId);
    }

    /**
     * 设置全体禁言状态UI
     *
     * @param state
     * @param showToast
     */
    private void showMuteText(int state, boolean showToast) {
        // Caches the state so closeMuteProgress and the next click read the new value.
        getNowInfoResInfo.setAllMute(state);
        mSilenceAllTv.setVisibility(View.VISIBLE);
        mSilenceAllTv.setEnabled(true);
        // 进度条终止
        mRequestingMute.setVisibility(View.GONE);
        if (state == 1) {
            doForbidAll(true, showToast);
        } else {
            doForbidAll(false, showToast);
        }
    }

    private void afterStopNowRes(Remote remote) {
        TelEndNowTrans response = (TelEndNowTrans) remote.getPayload();
        // On failure the screen stays open and shows the hint.
        if (!response.isSuccess()) {
            HttpResHintUtils.showHint(this, response);
        } else {
            // Sends the same 3023 notice that afterGetTelInfoRes sends for an ended call, then
            // closes.
            notifyUI(3000, 3023, null);
            finish();
        }
    }

    private void afterAddMemberRes(Remote remote) {
        TelAddMemberTrans response = (TelAddMemberTrans) remote.getPayload();
        if (response.isSuccess()) {
            TelAddMemberResInfo resInfo = (TelAddMemberResInfo) response.getResData();
            // Applied only when both nowId and callId match the snapshot; the member list is
            // replaced whole, and refreshGrid chooses self again.
            if (resInfo.getNowId() == getNowInfoResInfo.getNowId() && resInfo.getCallId() == getNowInfoResInfo.getCallId()) {
                getNowInfoResInfo.setMemberList(resInfo.getMemberList());
                refreshGrid(getNowInfoResInfo.getMemberList());
                mThemeTv.setText(getNowInfoResInfo.getTheme());
                refreshNowMsgUi(getNowInfoResInfo.getMemberList());
            }
        } else {
            // Failure handling gets the charge URL from TelConfigManager along with the response.
            TelNowDialogHelp.addMemberError(this, response, TelConfigManager.getInstance().getChargeUrl());
        }

    }

    private void afterSetMemberStateRes(Remote remote) {
        // 只处理重拨, 其它状态等待通知
        TelSetMemberTrans response = (TelSetMemberTrans) remote.getPayload();
        // Only the reply to the latest recall is handled; other member-state replies are ignored
        // and the grid waits for push 7024.
        if (response.same(callAgainState)) {
            long memberId = ((TelSetMemberReqInfo) callAgainState.getReqData()).getMemberId();
            for (TelContact dContact : getNowInfoResInfo.getMemberList()) {
                if (dContact.getMemberId() == memberId) {
                    // State 0 opens no sheet in onItemClickAgent, so the member cannot be tapped
                    // into another action until a push sets a new state; dataset shares this
                    // object, so an adapter refresh is enough.
                    dContact.setState(0);
                    break;
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 根据状态设置文字及按钮状态
     */
    private void doForbidAll(boolean isAll, boolean showToast) {
        // Sets both the tag that onAllMuteClick reads and the label. isAll true gives tag 1, label
        // tel_cancel_silence and, with showToast, toast tel_do_silence; false gives tag 0, label
        // tel_do_silence and toast tel_cancel_silence_hint.
        int resId;
        int showHintResId;
        if (isAll) {
            mSilenceAllTv.setTag(1);
            resId = R.string.tel_cancel_silence;
            showHintResId = R.string.tel_do_silence;
        } else {
            mSilenceAllTv.setTag(0);
            resId = R.string.tel_do_silence;
            showHintResId = R.string.tel_cancel_silence_hint;
        }
        if (showToast) {
            ToastUtils.showToast(this, showHintResId);
        }
        mSilenceAllTv.setText(resId);
    }

    private void afterAddMemberPull(Remote remote) {
        if (getNowInfoResInfo == null) {
            return;
        }
        NowTelAddMembersMsg msg = (NowTelAddMembersMsg) ((NimTrans) remote.getPayload()).getResData();
        NowTelAddMembersMsg.Data result = msg.getData();

        // Exits early when fromClient equals "AOS" in any case, when the added list is null or
        // empty, or when the nowId differs.
        if ("AOS".equalsIgnoreCase(result.getFromClient())) {
            return;
        }
        if (result.getAddMembers() == null || result.getAddMembers().size() == 0) {
            return;
        }

        if (nowId != result.getNowId()) {
            return;
        }

        // 去掉重复数据, 提示进入状态的数据
        Iterator<TelContact> iterator = result.getAddMembers().iterator();

        // Filters the pushed list in place: nulls and members already in dataset, matched by
        // memberId, are removed. Each new member already connected or muted (1 or 4) adds an enter
        // hint. Since the queue keeps two, only the last two hints of a large batch stay visible.
        while (iterator.hasNext()) {
            TelContact next = iterator.next();
            if (next == null) {
                iterator.remove();
                continue;
            }

            TelContact has = getMemberById(next.getMemberId());
            if (has != null) {
                iterator.remove();
                continue;
            }

            if (next.getState() == 1 || next.getState() == 4) {
                String hint = next.getName() + AppState.getStringRes(R.string.tel_meeting_enter);
                offerStateHint(hint);
            }
        }

        // New members go in front of the cached list; for an empty list both branches give the
        // same order. refreshGrid then rebuilds dataset with the placeholder and self still first.
        if (getNowInfoResInfo.getMemberList().size() > 0) {
            getNowInfoResInfo.getMemberList().addAll(0, result.getAddMembers());
        } else {
            getNowInfoResInfo.getMemberList().addAll(result.getAddMembers());
        }

        refreshGrid(getNowInfoResInfo.getMemberList());
        mAdapter.notifyDataSetChanged();
    }

    private void afterStateChangePull(Remote remote) {
        if (getNowInfoResInfo == null) {
            return;
        }
        NowTelStateChangeMsg msg = (NowTelStateChangeMsg) ((NimTrans) remote.getPayload()).getResData();
        NowTelStateChangeMsg.NowTelState state = msg.getData();

        // Only pushes for the call currently shown are applied.
        if (callId == state.getCallId()) {
            changeMemberState(state);
        }
    }



    /**
     * Applies one member's pushed state and builds a status line from it. For example, member A
     * going from 4 to 1 gives A + tel_meeting_recory_session, and from 2 to 1 gives A +
     * tel_meeting_enter; for the current user the name is replaced by me_administrator.
     */
    private void changeMemberState(NowTelStateChangeMsg.NowTelState state) {
        long memberId = state.getMemberId();
        int action = state.getState();
        String hint = null;
        boolean isHost = isHost(memberId);

        // The first state change about the current user starts the timer from the snapshot's ms if
        // it is not counting yet.
        if (isHost && duration == 0) {
            resetTime();
        }

        switch (action) {
            case 1:
                // getMemberById searches dataset, while case -1 removes from the snapshot list;
                // both lists hold the same objects.
                TelContact member = getMemberById(memberId);
                if (member != null) {
                    String subHint = isHost ? (AppState.getStringRes(R.string.me_administrator) + " ") : member.getName();
                    if (state.getOldState() == 4) {
                        subHint += AppState.getStringRes(R.string.tel_meeting_recory_session);
                    } else {
                        subHint += AppState.getStringRes(R.string.tel_meeting_enter);
                    }
                    member.setState(state.getState());
                    mAdapter.notifyDataSetChanged();
                    hint = subHint;
                }
                break;
            case 2:
                member = getMemberById(memberId);
                if (member != null) {
                    String subHint = isHost ? (AppState.getStringRes(R.string.me_administrator) + " ") : member.getName();
                    member.setState(state.getState());
                    mAdapter.notifyDataSetChanged();
                    hint = subHint + AppState.getStringRes(R.string.tel_meeting_hangup);
                }
                break;
            // State 3 updates the member without any hint.
            case 3:
                member = getMemberById(memberId);
                if (member != null) {
                    member.setState(state.getState());
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 4:
                member = getMemberById(memberId);
                if (member != null) {
                    String subHint = isHost ? AppState.getStringRes(R.string.me_administrator) : member.getName();
                    // The mute text is used only when the old state was connected (1); reaching 4
                    // from any other state gets the enter text.
                    String subTxt = state.getOldState() == 1 ? subHint + AppState.getStringRes(R.string.team_avchat_mute) : subHint + AppState.getStringRes(R.string.tel_meeting_enter);
                    hint = subTxt;
                    member.setState(state.getState());
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case -1:
                // Removed from the snapshot list; refreshGrid then rebuilds dataset without the
                // member.
                member = removeMemberById(memberId);
                if (member != null) {
                    refreshGrid(getNowInfoResInfo.getMemberList());
                    hint = member.getName() + AppState.getStringRes(R.string.tel_meeting_been_klickout);
                }
                break;
        }

        // offerStateHint ignores a null hint, so unknown actions or members add no line, but the
        // online count is refreshed in every case.
        offerStateHint(hint);

        refreshNowMsgUi(getNowInfoResInfo.getMemberList());
    }

    private boolean isHost(long memberId) {
        // False until refreshGrid has found the current user.
        return self != null && self.getMemberId() == memberId;
    }

    /**
     * Removes through the iterator so the list can change during the scan; returns the removed
     * member, or null when the id is absent.
     */
    private TelContact removeMemberById(long memberId) {
        Iterator<TelContact> iterator = getNowInfoResInfo.getMemberList().iterator();
        while (iterator.hasNext()) {
            TelContact member = iterator.next();
            if (member.getMemberId() == memberId) {
                iterator.remove();
                return member;
            }
        }
        return null;
    }

    /**
     * Linear scan of dataset by memberId; the placeholder at index 0 is part of the scan.
     */
    private TelContact getMemberById(long memberId) {
        if (dataset != null) {
            for (TelContact member : dataset) {
                if (member.getMemberId() == memberId) {
                    return member;
                }
            }
        }
        return null;
    }

    private void afterGetTelInfoRes(Remote remote) {
        TelGetNowInfoTrans response = (TelGetNowInfoTrans) remote.getPayload();
        if (response.isSuccess()) {
            // Replaces the snapshot. State 3 means the call is over: toast, notify with 3023, and
            // close.
            getNowInfoResInfo = (TelGetNowInfoResInfo) response.getResData();
            if (getNowInfoResInfo.getState() == 3) {
                ToastUtils.showToast(TelNowActivity.this, R.string.tel_con_end);
                notifyUI(3000, 3023, null);
                finish();
            } else {
                // Adopts the server's callId so later state pushes are matched against it.
                this.callId = getNowInfoResInfo.getCallId();
                refreshGrid(getNowInfoResInfo.getMemberList());
                mThemeTv.setText(getNowInfoResInfo.getTheme());
                refreshNowMsgUi(getNowInfoResInfo.getMemberList());


                // State 2 starts the timer at once; otherwise changeMemberState starts it on the
                // first state change about the current user.
                if (getNowInfoResInfo.getState() == 2) {// 可直接设置通话中
                    resetTime();
                }
                // Sets tag, label and cached flag from the fetched allMute without a toast, and
                // clears any mute progress.
                if (getNowInfoResInfo.getAllMute() == 1) {//禁言
                    showMuteText(1, false);
                } else {
                    showMuteText(0, false);
                }
            }

        } else {
            // A failed first fetch closes the screen, while a failed later fetch keeps the earlier
            // snapshot.
            if (getNowInfoResInfo == null) {
                finish();
            }
        }
    }

    private void refreshNowMsgUi(List<TelContact> members) {
        String txt = getOnlineCountHint(members);
        mNumberTv.setText(txt);
    }


    private void refreshGrid(List<TelContact> members) {
        // Rebuilt from scratch on each call: members [B, me, C] give dataset [add, me, B, C]. If
        // the current user is absent, self keeps its earlier value.
        if (dataset.size() > 0) {
            dataset.clear();
        }
        TelContact member;
        //加号
        member = new TelContact();
        member.setName(AppState.getStringRes(R.string.add));
        dataset.add(member);
        //自己
        for (TelContact member1 : members) {
            // Only the first matching member becomes self.
            if (AppState.getAccount().equals(member1.getUid() + "")) {
                member = member1;
                self = member;
                dataset.add(member);
                break;
            }
        }
        //其他
        for (TelContact member1 : members) {
            if (!AppState.getAccount().equals(member1.getUid() + "")) {
                dataset.add(member1);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void resetTime() {
        // Seeds from the server-reported ms in whole seconds; 125500 ms gives 125.
        duration = (int) (getNowInfoResInfo.getMs() / 1000);
        // Removes any earlier tick so only one timer counts.
        if (mTimeRunnable != null) {
            getHandler().removeCallbacks(mTimeRunnable);
        }
        mTimeRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    String time = DateUtils.formatDurationMinSec(duration);
                    mTimeTv.setText(time);
                    duration++;
                    // Posts itself again each second; once the activity is finishing it stops.
                    getHandler().postDelayed(this, 1000);
                } else {
                    getHandler().removeCallbacks(this);
                }
            }
        };
        getHandler().post(mTimeRunnable);
    }

    private void afterTelEndPull(Remote remote) {
        if (getNowInfoResInfo == null) {
            finish();
            return;
        }
        NowTelStartOrEndMsg msg = (NowTelStartOrEndMsg) ((NimTrans) remote.getPayload()).getResData();
        // Closes only when both nowId and callId match the snapshot; with no snapshot, any end
        // push closes the screen.
        if (!(msg.getData().getNowId() != getNowInfoResInfo.getNowId() || msg.getData().getCallId() != getNowInfoResInfo.getCallId())) {
            finish();
        }
    }
    /**
     * 列表上方状态信息展示
     */
    private void offerStateHint(String msg) {
        if (StringUtils.isEmpty(msg)) {
            return;
        }

        // Prefixes the current time in the "HH:mm " pattern.
        msg = DateUtils.formatTime(System.currentTimeMillis(), "HH:mm ") + msg;

        // Keeps at most two entries: when two are present, the oldest is dropped before the new
        // one is added.
        if (stateHintQueue.size() >= 2) {
            stateHintQueue.poll();
            stateHintQueue.offer(msg);
        } else {
            stateHintQueue.offer(msg);
        }
        notifyMsgUiChange();
    }

    private void notifyMsgUiChange() {
        // Requires the queue to be a LinkedList for indexed access; a different Queue type would
        // throw ClassCastException here.
        LinkedList<String> hints = (LinkedList<String>) stateHintQueue;

        if (hints.size() == 0) {
            tel_now_msg1.setVisibility(View.INVISIBLE);
            tel_now_msg2.setVisibility(View.INVISIBLE);
        } else if (hints.size() == 1) {
            tel_now_msg1.setVisibility(View.VISIBLE);
            tel_now_msg1.setText(hints.get(0));
        } else {
            tel_now_msg1.setVisibility(View.VISIBLE);
            tel_now_msg2.setVisibility(View.VISIBLE);
            tel_now_msg1.setText(hints.get(1));
            tel_now_msg2.setText(hints.get(0));
        }
    }

    /**
     * 在线人数/总数
     */
    private String getOnlineCountHint(List<TelContact> members) {
        if (members != null && members.size() > 0) {
            // States [1, 4, 2] give the online text followed by " 2/3".
            String template = AppState.getStringRes(R.string.online) + " " + getCountOnline(members) + "/" + members.size();
            return template;
        }
        return AppState.getStringRes(R.string.online) + " 0/0";
    }

    /**
     * 在线人数: 接听和禁言都是在线
     */
    private int getCountOnline(List<TelContact> members) {
        if (members == null) {
            return 0;
        }
        int i = 0;
        for (TelContact contact : members) {
            // Connected (1) and muted (4) both count as online.
            if (contact.getState() == 1 || contact.getState() == 4) {
                i++;
            }
        }
        return i;
    }

    /**
     * 添加成员操作
     */
    private void onAddMemberClick() {
        if (getNowInfoResInfo == null) {
            return;
        }
        // dataset includes the placeholder, so 201 entries means 200 members; at that size the
        // click does nothing.
        if (dataset.size() >= 201) {
            return;
        }
        if (!NetworkUtils2.checkNetworkWithRes(this, R.string.network_is_not_available)) {
            return;
        }
        selectContact();
    }

    @Override
    protected void onDestroy() {
        registerObservers(false);
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1018: when granted, the selector opens. When denied and the system will not
        // ask again, a dialog explains how to enable the permission.
        if (requestCode == 1018) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectContact();
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                ConfirmDialog.showConfirmDialog(this, R.string.permission_dialog_title, R.string
                        .open_call_permission, R.string.login_kickout_ok, true, null);
            }
        }
    }

    private void selectContact() {
        // The selector limit is 201 minus the dataset size; 11 entries (placeholder plus 10
        // members) allow 190 more.
        SelectorOptions intent = SelectorFactory.createTelSelectorWithTitle(this, AppState.getStringRes(R.string.team_avchat_add_member), 201 - dataset.size(), null);
        SelectorFactory.launch(this, intent, SELECT_CONTACT_REQ);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SELECT_CONTACT_REQ && resultCode == Activity.RESULT_OK) {
            if (getNowInfoResInfo == null) {
                return;
            }
            // The selection is read from SelectorHelper's cached intent under "TelContacts", not
            // from the data argument.
            ArrayList<TelContact> members = (ArrayList<TelContact>) SelectorHelper.getCachedIntent().getSerializableExtra("TelContacts");
            if (members != null) {
                doAddMember(getNowInfoResInfo.getNowId(), members);
            }
        }
    }

    @Override
    public Class<? extends BaseViewHolder> viewHolderAtPosition(int position) {
        // One holder type for every cell, including the add placeholder.
        return TelMemberHolder.class;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean enabled(int viewType) {
        return true;
    }

    // 用户登录状态监听
    Observer<StatusCode> userStatusObserver = new Observer<StatusCode>() {

        @Override
        public void onEvent(StatusCode code) {
            // Nothing is done when the SDK will not log in automatically; on LOGINING or SYNCING
            // the snapshot is fetched again so the screen reloads the call state after a reconnect
            // attempt.
            if (code.wontAutoLogin()) {
            } else {
                switch (code) {
                    case LOGINING:
                    case SYNCING:
                        if (!isFinishing()) {
                            requestNowInfo(nowId);
                        }
                        break;
                    case LOGINED:
                        break;
                    default:
                        break;
                }
            }

        }
    };

}

package im.yixin.b.qiye.module.session.plusmenu;

import android.Manifest;
import android.text.TextUtils;

import com.netease.nimlib.sdk.avchat.constant.AVChatType;

import im.yixin.app.qiye.common.permision.PermissionCallback;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.tracking.Analytics;
import im.yixin.b.qiye.module.audiovideo.teamavchat.activity.TeamAVChatActivity;
import im.yixin.b.qiye.module.audiovideo.teamavchat.activity.TeamAudioChatActivity;
import im.yixin.b.qiye.module.team.display.TeamNameFormatter;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.biz.qiye.module.selector.SelectorOptions;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util.PermissionUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.module.audiovideo.CallStartChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * Plus菜单项：群音视频通话. After the permissions, the members to call are picked from the
 * team; the pick comes back to the message fragment under request code 14 (audio) or 15 (video)
 * and is handed on to onSelectedAccountsResult, which opens the team call screen.
 */
public class TeamAvChatAction extends SessionAction {
    protected AVChatType avChatType;
    /**
     * True from opening the member picker until its result (or the end of the team) arrives.
     */
    private boolean selecting;
    /**
     * Members of an earlier call to call again, set by setAlreadyAccountList.
     */
    private ArrayList<String> alreadyAccounts;

    public TeamAvChatAction(AVChatType avChatType) {
        super(avChatType == AVChatType.AUDIO ? R.drawable.message_plus_audio_chat_selector
                        : R.drawable.message_plus_video_chat_selector,
                avChatType == AVChatType.AUDIO ? R.string.audio_call : R.string.video_call);
        this.avChatType = avChatType;
    }

    @Override
    public void onClick() {
        super.onClick();
        if (!CallStartChecker.checkCanStart(false)) {
            return;
        }
        // requestPermissions returns true when it had to ask; the picker then opens from the
        // permission result.
        String[] permissions = avChatType == AVChatType.AUDIO ? new String[]{Manifest.permission.RECORD_AUDIO}
                : new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        if (!PermissionUtils.requestPermissions(getActivity(), permissions, getPermissionReqCode())) {
            selectMembers();
        }
        Analytics.sendEvent(avChatType == AVChatType.AUDIO ? "Plus menu-group voice call" : "Plus menu-group video call", null);
    }

    /**
     * Permission request codes of their own, apart from the picker's 14 and 15.
     */
    private int getPermissionReqCode() {
        return avChatType == AVChatType.AUDIO ? 24 : 25;
    }

    /**
     * The picker's request code, the one the message fragment routes back here.
     */
    private int getSelectReqCode() {
        return avChatType == AVChatType.AUDIO ? 14 : 15;
    }

    private void selectMembers() {
        if (!NetworkUtils2.isNetworkAvailable(getActivity())) {
            ToastUtils.showToast(getActivity(), AppState.getStringRes(R.string.net_error_tips));
            return;
        }
        SelectorOptions options = SelectorFactory.createTeamMemberSelector(getAccount());
        options.title = AppState.getStringRes(R.string.team_avchat_add_member);
        options.customization = null;
        options.multi = true;
        selecting = true;
        SelectorFactory.launch(getActivity(), options, getSelectReqCode());
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != getPermissionReqCode()) {
            return;
        }
        PermissionUtils.checkPermissionResults(getActivity(), permissions, grantResults,
                AppState.getStringRes(avChatType == AVChatType.AUDIO ? R.string.audio_call : R.string.video_call),
                new PermissionCallback() {
                    @Override
                    public void onPermissionAllowed() {
                        selectMembers();
                    }

                    @Override
                    public void onPermissionDenied() {
                    }
                });
    }

    /**
     * The picked members (the caller excluded): the team call screen is opened for them.
     */
    public void onSelectedAccountsResult(ArrayList<String> accounts) {
        if (!selecting) {
            return;
        }
        selecting = false;
        openCallScreen(accounts);
    }

    /**
     * The members of an earlier team call, to call again with startAVCall.
     */
    public void setAlreadyAccountList(List<String> accounts) {
        alreadyAccounts = new ArrayList<>();
        for (String account : accounts) {
            if (!TextUtils.equals(account, NimKit.getAccount())) {
                alreadyAccounts.add(account);
            }
        }
    }

    /**
     * Calls the members set by setAlreadyAccountList; without them the members are picked first.
     */
    public void startAVCall(AVChatType type) {
        if (alreadyAccounts == null || alreadyAccounts.isEmpty()) {
            selectMembers();
            return;
        }
        ArrayList<String> accounts = alreadyAccounts;
        alreadyAccounts = null;
        openCallScreen(accounts);
    }

    private void openCallScreen(ArrayList<String> accounts) {
        if (accounts == null || accounts.isEmpty()) {
            return;
        }
        TeamAVChatActivity.startActivity(getActivity(), avChatType == AVChatType.AUDIO ? TeamAudioChatActivity.class : TeamAVChatActivity.class,
                false, getAccount(), getAccount() + "_" + System.currentTimeMillis(), accounts,
                TeamNameFormatter.getTeamNameById(getAccount()), NimKit.getAccount(), false);
    }

    /**
     * The picker was left without a pick.
     */
    public void onSelectedAccountFail() {
        selecting = false;
    }

    /**
     * A notice that this team was dismissed or that the user left it (20000/20006, 20007) drops
     * a pending pick, so no call starts for it.
     */
    public void onReceived(Remote remote) {
        if (remote.getWhat() == 20000 && (remote.getAction() == 20006 || remote.getAction() == 20007)
                && remote.getPayload() instanceof String && remote.getPayload().equals(getAccount())) {
            selecting = false;
        }
    }
}

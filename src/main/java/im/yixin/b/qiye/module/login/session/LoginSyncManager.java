/*
 * Tracks the data sync that follows a login, so a screen can wait until the key data has arrived
 * or a 15-second timeout has passed. startLoginSync dispatches every sync command through
 * LoginHelper and, for a fresh account, names the commands the wait must block on.
 * onCommandFinished removes finished commands until none are left and then ends the wait;
 * waitForLoginSync registers the callback and the timeout on the main looper. Every public method
 * is synchronized on the single instance.
 */
package im.yixin.b.qiye.module.login.session;

import android.os.Handler;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.qiye.common.util.Logger;
import im.yixin.app.qiye.model.state.AppState;

public class LoginSyncManager {
    private LoginSyncCallback callback;
    private Handler handler;
    private Runnable timeoutTask;
    private long loginStartTime;
    /**
     * syncPending is false only between startLoginSync and the next syncDataFromFn, which uses it
     * to skip one repeated request; syncFinished is true whenever nobody should be kept waiting.
     */
    private boolean syncPending = true;
    private boolean syncFinished = true;
    private Set<Integer> blockingCmds = new HashSet<Integer>();

    public static LoginSyncManager getInstance() {
        return LoginSyncManagerHolder.instance;
    }

    private LoginSyncManager() {
    }

    public synchronized void startLoginSync(boolean fresh) {
        loginStartTime = System.currentTimeMillis();
        syncPending = false;
        syncFinished = false;
        if (fresh) {
            // A fresh login blocks on company info, visible range, own profile, departments and
            // colleagues, the data needed before the main screen is usable.
            blockingCmds.add(501);
            blockingCmds.add(450);
            blockingCmds.add(444);
            blockingCmds.add(443);
            blockingCmds.add(442);
        }
        requestSyncCommands();
    }

    public synchronized void syncDataFromFn() {
        // The first call after startLoginSync only sets the flag and returns, since the commands
        // were just sent; later calls, or calls before any login sync, go through.
        if (!syncPending) {
            syncPending = true;
            return;
        }
        Logger.info("login_sync", "start sync data from fn");
        if (VersionUtils.isCurrentVersion()) {
            requestSyncCommands();
        } else {
            // For a version that is not current, only the own profile and the task list are
            // requested, and a relogin is flagged.
            Set<Integer> cmds = new HashSet<>();
            cmds.add(442);
            cmds.add(620);
            AccountPrefs.setNeedRelogin(true);
            LoginHelper.dispatchCommands(cmds);
        }
    }

    public synchronized boolean waitForLoginSync(LoginSyncCallback callback) {
        // Returning true means the caller can go on at once; false means the callback will be
        // called later, with false when the sync finishes and true on timeout.
        if (syncFinished) {
            return true;
        }
        // A second wait replaces the stored callback and restarts the 15-second timer, so only the
        // latest caller is called back.
        this.callback = callback;
        if (handler == null) {
            handler = new Handler(AppState.getContext().getMainLooper());
        }
        if (timeoutTask == null) {
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    Logger.info("login_sync", "login sync timeout");
                    if (syncFinished == false) {
                        syncFinished = true;
                    }
                    // On timeout the sync is marked finished, so a command finishing later changes
                    // nothing and the callback is not called a second time.
                    if (LoginSyncManager.this.callback != null) {
                        LoginSyncManager.this.callback.onResult(true);
                        handler.removeCallbacks(this);
                    }
                }
            };
        }
        // Removing before posting keeps exactly one timeout pending: a wait at 0 s and another at
        // 10 s time out at 25 s.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, 15 * 1000);
        return false;
    }

    private void requestSyncCommands() {
        // A LinkedHashSet keeps this order, so company info, visible range and profile requests go
        // out before the rest.
        Set<Integer> commands = new LinkedHashSet<>();
        commands.add(501); // 获取公司信息
        commands.add(450); // 获取可见范围
        commands.add(442); // 获取个人信息
        commands.add(444); // 获取部门信息
        commands.add(443); // 获取同事信息
        commands.add(540); // 获取绑定邮箱信息
        commands.add(424); // 同步收藏贴图
        commands.add(410); // 应用列表
        commands.add(415); // 获取内部绑定信息
        commands.add(529); // 统计红点信息
        commands.add(537); // 获取重要公告
        commands.add(900); // 获取web列表
        commands.add(558); // 获取反馈入口提示
        commands.add(620); // 获取待办列表
        commands.add(623); // 获取待办标记信息
        commands.add(635); // 获取未读回复消息
        commands.add(432); // 同步收藏列表
        commands.add(460); // 同步表情
        commands.add(466); // 拉取高管通讯录
        LoginHelper.dispatchCommands(commands);
    }

    public synchronized void reset() {
        blockingCmds.clear();
        // Back to the initial state: no blocking commands, nothing waiting, and the next
        // syncDataFromFn dispatches instead of skipping.
        syncPending = true;
        syncFinished = true;
        callback = null;
        if (handler != null && timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
        // The handler and task are dropped so the next wait builds new ones.
        timeoutTask = null;
        handler = null;
    }

    public synchronized void onCommandFinished(int cmd) {
        if (syncFinished) {
            return;
        }
        // With no blocking commands, as on a login whose contact time tag was already set, the
        // first command to finish ends the wait.
        if (blockingCmds.isEmpty()) {
            Logger.info("login_sync", "blockLoadingCmds is empty");
            finishLoginSync();
        } else {
            // Only removing the last blocking command ends the wait; commands outside the set, or
            // ones already removed, have no effect.
            if (blockingCmds.remove(cmd) && blockingCmds.isEmpty()) {
                finishLoginSync();
            }
        }
    }

    private void finishLoginSync() {
        Logger.info("login_sync", String.format("login sync delta time %d ms", System.currentTimeMillis() - loginStartTime));
        syncFinished = true;
        // The timeout is cancelled first so it cannot call the callback with true after the
        // success result.
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
        if (callback != null && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The callback is read again when the post runs, so a reset in between
                    // prevents the call.
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            });
        }
    }

    public interface LoginSyncCallback {
        public void onResult(boolean timeout);
    }

    private static class LoginSyncManagerHolder {
        static LoginSyncManager instance = new LoginSyncManager();
    }
}

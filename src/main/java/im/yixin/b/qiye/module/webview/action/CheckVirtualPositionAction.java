/*
 * Tells a page whether location mocking looks active on the device. excute runs the check on a
 * TaskExecutor thread and builds a success response whose data.state is 1 or 0. It then posts the
 * callJs call back to the main looper. The check needs VersionUtils.isSupportedVersion to pass,
 * and then either the mock-location setting or a running process that matches fixed package or
 * process name lists.
 */
package im.yixin.b.qiye.module.webview.action;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.superuser.processmanager.ProcessManager;

import im.yixin.b.qiye.common.task.executor.TaskExecutor;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

import java.util.List;

/**
 * 检查是否有虚拟定位
 *
 */

public class CheckVirtualPositionAction extends JsAction {

    public CheckVirtualPositionAction(JSMessage msg, YXWebViewFragment mFragment) {
        super(msg, mFragment);
    }

    @Override
    public void excute() {
        // The check runs on the executor's thread. Only the final callJs is moved back to the main
        // thread.
        TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject result = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
                JSONObject data = new JSONObject();
                data.put("state", isVirtualPositionOpen() ? 1 : 0);
                result.put("data", data);
                // A Handler on the main looper puts callJs on the UI thread, which Android's
                // WebView calls require.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callJs(result);
                    }
                });
            }
        });
    }

    private boolean isVirtualPositionOpen() {
        Logger.info("JsAction", "isVirtualPositionOpen() called " + VersionUtils.isSupportedVersion());
        // On an unsupported version the answer is false, and short-circuiting means neither the
        // mock setting nor the process list is read.
        return VersionUtils.isSupportedVersion() && (VersionUtils.isMockLocationEnabled() || isInBlackList());
    }

    /**
     * Compared by exact match against each running process's package name.
     */
    private static final String[] sBlackListPackageName = new String[]{
            "com.txy.anywhere",
            "net.anylocation",
            "com.tandy.android.mockwxlocation",
            "com.wifi99.android.locationcheater",
            "com.cn.wzdwwsyxjr",
            "com.virtualdroid.loc",
            "com.yunyou",
            "otr.anywhere",
            "net.anylocation.ultra",
    };

    /**
     * Matched by substring, so any process whose name contains one of these entries counts.
     */
    private static final String[] sBlackListProcessName = new String[]{
            "com.txy.anywhere",
            "com.txy.anywhere:remote",
            "com.txy.anywhere/files/gdaemon"
    };

    /**
     * For each process the package list is checked before the process-name list, and the first
     * match returns true. A null process list or no match returns false.
     */
    private boolean isInBlackList() {
        List<ProcessManager.Process> processList = ProcessManager.getRunningProcesses();
        if (processList != null) {
            for (ProcessManager.Process process : processList) {
                for (String packageName : sBlackListPackageName) {
                    if (TextUtils.equals(process.getPackageName(), packageName)) {
                        return true;
                    }
                }
                for (String processName : sBlackListProcessName) {
                    if (process.name != null && process.name.contains(processName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}

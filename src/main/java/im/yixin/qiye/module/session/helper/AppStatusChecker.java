/*
 * Decides whether an app can be opened now by asking a caller-supplied listener for its status.
 * checkAndLoadApp stores the listener; when the app is neither a message app nor normal, it shows
 * a loading dialog and requests the app list. checkAppStatus then reruns the check with the stored
 * listener and reports onAppNotExist instead of loading.
 */
package im.yixin.qiye.module.session.helper;

import android.app.Activity;
import android.content.Context;

import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.qiye.R;

/**
 * 应用状态检测
 */

public final class AppStatusChecker {

    private AppStatusListener listener;

    /**
     * 检查应用状态，应用不存在时加载应用列表
     */
    public void checkAndLoadApp(AppStatusListener listener,Context context, int appType) {
        // Stored before the null check, so passing null also clears the listener and makes
        // checkAppStatus do nothing.
        this.listener = listener;
        if (listener == null) return;
        if (listener.appStatus() == AppAideHelper.AppStatus.msgapp) {
            listener.onAppExist();
        } else if (listener.appStatus() == AppAideHelper.AppStatus.normal) {
            listener.onAppExist();
        } else {
            // The dialog is shown only for an Activity context; the list request is sent either
            // way.
            if (context!=null && context instanceof Activity){
                LoadingDialog.show(context, AppState.getStringRes(R.string.auto_gen_stringid326));
            }
            FNHttpClient.getAppList(AppState.getAccount(), appType);
        }
    }

    public void checkAppStatus(int appType) {
        if (listener != null) {
            if (listener.appStatus() == AppAideHelper.AppStatus.msgapp) {
                listener.onAppExist();
            } else if (listener.appStatus() == AppAideHelper.AppStatus.normal) {
                listener.onAppExist();
            } else {
                listener.onAppNotExist(listener.appStatus());
            }
        }
    }

    public interface AppStatusListener {
        void onAppExist();

        void onAppNotExist(AppAideHelper.AppStatus appStatus);

        AppAideHelper.AppStatus appStatus();
    }

}

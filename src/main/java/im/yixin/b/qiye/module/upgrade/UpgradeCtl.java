/*
 * Coordinates app upgrades: requests upgrade info over HTTP, caches a forced-upgrade response as
 * JSON in one preference entry, reads that cache back, and starts a package download. Saving
 * writes the fastjson form, clearing writes an empty string, and reading treats an empty value as
 * no cache. Reading is split by thread: an empty cache calls the listener with null at once on the
 * caller's thread, while a stored value is parsed and delivered on a TaskExecutor thread.
 */
package im.yixin.b.qiye.module.upgrade;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import im.yixin.b.qiye.common.task.executor.TaskExecutor;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.upgrade.download.DownFileListener;
import im.yixin.b.qiye.module.upgrade.download.DownFileTask;
import im.yixin.b.qiye.module.upgrade.listener.OnParsedJsonListener;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.res.GetUpgradeResInfo;

/**
 * Description: 升级业务控制器
 *
 */

public class UpgradeCtl {

    private UpgradeVM mUpgradeVM;

    public UpgradeCtl(UpgradeVM upgradeVM) {
        this.mUpgradeVM = upgradeVM;
    }

    /**
     * 访问接口
     *
     * @param versionCode
     */
    public static void callUpgradeHttpTask(final long versionCode, final long verCode) {
        FNHttpClient.getUpgradeMsg(versionCode, verCode);
    }


    public static void readEnforceUpgradeCache(final OnParsedJsonListener<GetUpgradeResInfo> listener) {
        final String enforceUpgradeJson = FNPreferences.ENFORCE.getString("");

        if (TextUtils.isEmpty(enforceUpgradeJson)) {
            listener.finish(null);
        } else {
            // Parsing runs off the caller's thread, so the listener is called from the executor
            // thread and must post any UI work back to the main thread.
            TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    GetUpgradeResInfo upgradeResInfo = JSON.parseObject(enforceUpgradeJson, GetUpgradeResInfo.class);
                    listener.finish(upgradeResInfo);
                }
            });

        }
    }

    /**
     * 存储:缓存强制升级消息
     *
     * @param upgradeInfo
     */
    public void saveEnforceUpgrade(GetUpgradeResInfo upgradeInfo) {

        String jsonStr = JSON.toJSONString(upgradeInfo);
        FNPreferences.ENFORCE.put(jsonStr);
    }

    /**
     * 清空:清除强制升级消息
     */
    public void clearEnForceUpgrade() {
        // Writes an empty string rather than removing the entry; readEnforceUpgradeCache treats
        // that as no cached upgrade and reports null.
        FNPreferences.ENFORCE.put("");
    }

    public void downloadAsyn(GetUpgradeResInfo upgradeInfo, DownFileListener downFileListener) {
        // The task is built from the package URL, size and MD5, and the listener is set before
        // download() so it is in place when the download starts.
        DownFileTask task = DownFileTask.getInstance(upgradeInfo.getPackUrl(), upgradeInfo.getSize(), upgradeInfo.getMd5());
        task.setmDownFileListener(downFileListener);
        task.download();
    }

}

/*
 * Records the installed version code in account preferences and, on the first run of a higher
 * version code, stores a comma-joined list of indicator names from UpgradeConfig. upgradeIfNeeded
 * reads the current code through getVersionCode and compares it with the stored one. It saves the
 * new code before checking the skip flag, so a second call for the same version does nothing. The
 * receiver itself only logs the broadcast.
 */
package im.yixin.app.qiye.common.upgrate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Log;

import im.yixin.b.qiye.application.FNApplication;
import im.yixin.b.qiye.common.prefs.AccountPrefs;

public class AppUpgrateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      
        Log.e("VersionUpdated", "app has been replaced");

    }

    public static void upgradeIfNeeded(Context context) {
        if (context == null) {
            return;
        }
        int currVersionCode = getVersionCode(context);
        int lastVersionCode = AccountPrefs.getLastVersion();
        // Only a strictly higher code does any work; a failed lookup gives -1, which passes only
        // if the stored value is lower still.
        if (currVersionCode > lastVersionCode) {
            AccountPrefs.setLastVersion(currVersionCode);
            // The new version is already saved here, so when skipping, the indicators are not
            // written later for this same version.
            if (FNApplication.skipUpgrade) {
                return;
            }
            String[] indicators = UpgradeConfig.upgradeClassNames;
            StringBuffer indicatorsBuffer = new StringBuffer();
            // Every name gets a trailing comma, so names A and B are stored as "A,B,".
            for (String indicator : indicators) {
                indicatorsBuffer.append(indicator);
                indicatorsBuffer.append(",");
            }
            AccountPrefs.setUpdateIndicators(indicatorsBuffer.toString());
        }
    }

    public static int getVersionCode(Context context) {
        // Stays -1 when the package lookup throws.
        int versionCode = -1;
        try {
            PackageInfo pack = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pack.versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionCode;
    }

}

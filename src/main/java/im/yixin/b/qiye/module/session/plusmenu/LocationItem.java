/*
 * Plus-menu action that opens the map screen for sending a location, under request code 1020.
 * reqPermCode holds 505 while a location permission request is pending and 0 otherwise.
 * onGetPermission opens the map only when the code it receives matches, then clears it, so a stray
 * or repeated callback does nothing.
 */
package im.yixin.b.qiye.module.session.plusmenu;

import android.Manifest;
import android.view.View;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.tracking.Analytics;
import im.yixin.qiye.common.util.PermissionUtils;
import im.yixin.b.qiye.module.session.activity.BaseMessageActivity;
import im.yixin.b.qiye.module.session.location.activity.LocationInMapActivity;
import im.yixin.qiye.R;

/**
 * Plus菜单项：位置
 */
public class LocationItem extends SessionAction {

    private int reqPermCode = 0;

    public LocationItem() {
        super(R.drawable.action_input_location, R.string.message_plus_location);
    }

    @Override
    public void onClick() {
        super.onClick();
        removeNewIndicator();
        // 发送地理位置
        reqPermCode = 505;
        // A false return means no prompt was needed, so the pending code is cleared and the map
        // opens at once.
        if (!PermissionUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, reqPermCode)) {
            reqPermCode = 0;
            startLocationActivity();
        }
        Analytics.sendEvent("Plus menu-position", null);
    }

    public void onGetPermission(int requestCode) {
        if (reqPermCode == requestCode) {
            reqPermCode = 0;
            startLocationActivity();
        }
    }

    private void startLocationActivity() {
        LocationInMapActivity.start(getActivity(), 1020);
    }


    private void removeNewIndicator() {
        // Clears the stored location new-flag, then hides this item's dot and refreshes the input
        // panel's more-indicator; the cast requires a BaseMessageActivity host.
        AccountPrefs.setLocationNew(false);
        final View view = getActionView();
        view.findViewById(R.id.action_indicator).setVisibility(View.GONE);
        ((BaseMessageActivity) getActivity()).getInputPanel().updateMoreIndicator();
    }
}

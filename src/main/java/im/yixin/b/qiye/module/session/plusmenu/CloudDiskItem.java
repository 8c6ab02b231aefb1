/*
 * Plus-menu action that opens the cloud-storage selection screen for a result under request code
 * 1024 and records a click event.
 */
package im.yixin.b.qiye.module.session.plusmenu;

import im.yixin.b.qiye.common.tracking.Analytics;
import im.yixin.b.qiye.module.cloudstorage.activity.MainStorageSelectionActivity;
import im.yixin.qiye.R;

/**
 * Plus菜单项：云盘
 */
public class CloudDiskItem extends SessionAction {

    public CloudDiskItem() {
        super(R.drawable.action_input_add_cloud_disk, R.string.input_panel_cloud_disk);
    }

    @Override
    public void onClick() {
        // The base action's click handling runs before the picker opens.
        super.onClick();
        removeNewIndicator();
        startCloudDiskPicker();
        Analytics.sendEvent("Plus menu-cloud", null);
    }

    private void startCloudDiskPicker() {
        MainStorageSelectionActivity.startSelectForResult(getActivity(), 1024);
    }

    private void removeNewIndicator() {
    }
}

/*
 * Builds the main screen's quick-action popup menu and shows it below a given view. Items carry
 * numeric tags: team SMS and QR scan always appear, a teleconference entry only when AppHelper
 * reports the "conference" app for the current password, and a fourth entry only when
 * UserFlags.isFlag1Enabled(). The click listener switches on the same tags to launch the contact
 * selector, the QR scanner or the teleconference screen, or to post a UI notification.
 */
package im.yixin.app.qiye.module.main.state;

import android.app.Activity;
import android.view.View;

import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.popupmenu.PopupMenu;
import im.yixin.b.qiye.common.ui.views.popupmenu.PopupMenuItem;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.barcode.activity.CaptureQRCodeActivity;
import im.yixin.qiye.module.me.UserFlags;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.b.qiye.module.telemeeting.TelMainActivity;
import im.yixin.b.qiye.module.work.AppHelper;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class MainPopupMenu {

    public static void showMenu(final Activity context, View view) {
        List<PopupMenuItem> items = new ArrayList<PopupMenuItem>();
        // Items show in the order added, so when present the teleconference entry sits between
        // team SMS and QR scan.
        items.add(new PopupMenuItem(3000, context.getString(R.string.menu_send_team_sms)));
        if (AppHelper.hasApp(AppState.getPassword(), "conference")) {
            items.add(new PopupMenuItem(3003, context.getString(R.string.tele_lable)));
        }
        items.add(new PopupMenuItem(3001, context.getString(R.string.menu_scan_qr_code)));

        if (UserFlags.isFlag1Enabled()) {
            items.add(new PopupMenuItem(3002, context.getString(R.string.menu_height_speed)));
        }

        PopupMenu menu = new PopupMenu(context, items, new PopupMenu.ItemClickListener() {
            @Override
            public void onItemClick(PopupMenuItem item) {
                switch (item.tag) {
                    // 101 is the request code passed with the contact selector launch.
                    case 3000:
                        // 选择联系人
                        SelectorFactory.launch(context, SelectorFactory.createContactSelector(), 101);
                        break;
                    case 3001:
                        // 二维码扫描
                        CaptureQRCodeActivity.start(context);
                        break;
                    case 3003:
                        // trackEvent exists only on TActionBarActivity; for another Activity the
                        // event is skipped but the teleconference screen still opens.
                        if(context instanceof TActionBarActivity){
                            ((TActionBarActivity) context).trackEvent("Telecon_Quick_Mobile_aos", null);
                        }
                        TelMainActivity.start(context, 2);
                        break;
                    case 3002:
                        // For an Activity that is not a TActionBarActivity this entry has no
                        // effect.
                        if(context instanceof TActionBarActivity){
                            ((TActionBarActivity) context).notifyUI(3000, 3008, true);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        menu.showBelow(view);

    }
}

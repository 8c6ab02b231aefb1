/*
 * Lets the user switch a mode stored in AccountPrefs on or off. onCreate reads
 * AccountPrefs.isBossMode() to pick the button label, text colour, background and tip text. A
 * click either shows an explanatory dialog, when UserFlags.isFlag1Enabled() is false, or calls
 * notifyUI(3000, 3008, ...) with the opposite of the current mode. When a Remote with action 3008
 * arrives, MainActivity is started.
 */
package im.yixin.b.qiye.module.main.boss.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.qiye.module.me.UserFlags;
import im.yixin.qiye.R;

public class BossModeSettingActivity extends TActionBarActivity implements View.OnClickListener {
    private TextView modeButton;
    private TextView tipView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boss_mode_setting);
        modeButton = (TextView) findView(R.id.btn_switch_boss_mode);
        tipView = (TextView) findView(R.id.tv_tip);
        modeButton.setOnClickListener(this);
        // Each of these four lines reads isBossMode() on its own. True gives the close label,
        // green text, the close background and the close tip; false gives the open label, white
        // text, the green button background and the open tip.
        modeButton.setText(getString(AccountPrefs.isBossMode()?R.string.close_boss_mode:R.string.open_boss_mode));
        modeButton.setTextColor(AccountPrefs.isBossMode()? getResources().getColor(R.color.txt_green):Color.WHITE);
        modeButton.setBackgroundResource(AccountPrefs.isBossMode()?R.drawable.bg_boss_mode_close:R.drawable.main_green_btn_bg);
        tipView.setText(getString(AccountPrefs.isBossMode()?R.string.boss_switch_close_tip:R.string.boss_switch_open_tip));
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, BossModeSettingActivity.class));
    }

    @Override
    public void onReceiveRemote(final Remote remote) {
        // Only action 3008 is handled, the same value onClick passes to notifyUI as its second
        // argument; any other action is ignored.
        if (remote.getAction() == 3008) {
            MainActivity.start(this);
        }
    }

    @Override
    public void onClick(View v) {
        // When the flag is off, no request is sent and only the dialog appears.
        if (!UserFlags.isFlag1Enabled()) {
            showFinishDialog();
        } else {
            // The requested state is the inverse of the stored one; for example, a stored false
            // sends true.
            notifyUI(3000, 3008, !AccountPrefs.isBossMode());
        }
    }

    /**
     * The dialog has an empty title and one button labelled with R.string.iknow. Its click
     * listener performs no action of its own.
     */
    private void showFinishDialog() {
        ConfirmDialog.create(this, "",
                getString(R.string.boss_finish_tip), getString(R.string.iknow), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }
}

/*
 * Activity with no layout that, the first time its window gains focus, shows a confirm dialog and
 * finishes when the dialog is clicked.
 */
package im.yixin.b.qiye.module.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;

/**
 * 被分享的大文件已失效弹出Dialog提示
 */
public class FavorFileInvalidTipActivity extends Activity {

    private boolean tipShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Focus can change many times, so tipShown keeps the dialog to one showing per instance.
        if (!hasFocus || tipShown) {
            return;
        }

        tipShown = true;
        ConfirmDialog.show(this, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

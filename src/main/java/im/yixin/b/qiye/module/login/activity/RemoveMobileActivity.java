/*
 * Removes the mobile number bound to the signed-in account. The button shows a loading dialog and
 * calls FNHttpClient.removeMobile, whose answer arrives in onReceiveRemote as action 2129. On
 * success, account type 2 is logged out, while other types refresh the user info and return
 * RESULT_OK; in both cases the screen finishes. On failure a toast shows the server hint and the
 * screen stays open.
 */
package im.yixin.b.qiye.module.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.widget.ToastManager;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.login.session.LoginHelper;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

public class RemoveMobileActivity extends TActionBarActivity {

    /**
     * Always started for a result, so the caller can react to RESULT_OK.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, RemoveMobileActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_mobile);

        findView(R.id.btn_remove_mobile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingDialog.show(v.getContext(), AppState.getStringRes(R.string
                        .auto_gen_stringid203));
                FNHttpClient.removeMobile();
            }
        });
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        if (remote.getAction() == 2129) {
            LoadingDialog.dismiss();
            FNHttpsTrans trans = (FNHttpsTrans) remote.getPayload();
            if (trans.isSuccess()) {
                // Type 2 leaves through LoginHelper.logout(9) and sets no result.
                if (AccountPrefs.getAccountType() == 2) {
                    LoginHelper.logout(9);
                } else {
                    FNHttpClient.getUserInfo(AppState.getAccount(), null);
                    setResult(Activity.RESULT_OK);
                }
                finish();
            } else {
                // The hint is looked up by the transaction's own action, with a fallback string.
                String msg = FNHttpResCodeUtil.getHint(trans.getAction(),
                        trans.getResCode(),
                        trans.getResMsg(),
                        AppState.getStringRes(R.string.auto_gen_stringid204));
                ToastManager.getInstance().showLong(msg, this);
            }
        }
    }
}

/*
 * Binds the current user's own address, looked up in the contact cache, inside the app. A tap
 * sends the bind request and shows a loading dialog. The reply in onReceiveRemote, when successful
 * and reporting true, fetches bind info and authorizes that address. It then either opens the mail
 * list or returns RESULT_OK, depending on the GOTO_EMAIL_LIST extra set by the starters.
 */
package im.yixin.b.qiye.module.work.email.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.tracking.Events;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.trans.InlineBindEmailTrans;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util2.ToastUtils;

public class InlineEmailBindActivity extends TActionBarActivity implements View.OnClickListener {

    private TextView mBindEmail;

    public static void start(Context context) {
        Intent intent = new Intent(context, InlineEmailBindActivity.class);
        // start puts true, so the mail list opens after binding; both startForResult variants put
        // false, so a result is returned instead.
        intent.putExtra("GOTO_EMAIL_LIST", true);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, InlineEmailBindActivity.class);
        intent.putExtra("GOTO_EMAIL_LIST", false);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), InlineEmailBindActivity.class);
        intent.putExtra("GOTO_EMAIL_LIST", false);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Holds the same value as the literal key used by the starters above, so reads and writes
     * match.
     */
    private static final String GOTO_EMAIL_LIST = "GOTO_EMAIL_LIST";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inline_email_bind);
        initViews();
        trackEvent(Events.EventType.IntoBindMailWork, null);
    }

    private void initViews() {
        mBindEmail = findView(R.id.tv_email);
        // The address shown is the one the click will send for binding, both taken from the cache
        // by account id.
        mBindEmail.setText(ContactsDataCache.getInstance().getEmailByUserId(AppState.getAccount()));
        findView(R.id.btn_bind).setOnClickListener(this);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        if (remote.getAction() == 2064) {
            LoadingDialog.dismiss();
            InlineBindEmailTrans t = (InlineBindEmailTrans) remote.getPayload();
            HttpResHintUtils.showHint(this, t);
            if (t.isSuccess()) {
                // Boolean.parseBoolean gives true only for "true", ignoring case. Any other text,
                // or null, leaves the screen open with the loading dialog already dismissed.
                if (Boolean.valueOf(Boolean.parseBoolean((String) t.getResData()))) {
                    FNHttpClient.getInlineBindInfo(ContactsDataCache.getInstance().getEmailByUserId(AppState.getAccount()));
                    FNHttpClient.authInlineEmail(this, ContactsDataCache.getInstance().getEmailByUserId(AppState.getAccount()));
                    // The default is true, so a launch without this extra goes to the mail list.
                    if(getIntent().getBooleanExtra(GOTO_EMAIL_LIST,true)){
                        InlineEmailListActivity.start(this);
                        finish();
                    }else{
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            } else {
                // Failures get a toast chosen by result code, in addition to the hint shown above.
                showToast(t.getResCode());
            }

        }
    }

    /**
     * Codes -107, -106 and -101 all show the net_broken2 text; every other code shows the generic
     * bind failure text.
     */
    private void showToast(int resCode) {
        switch (resCode) {
            case -107:
            case -106:
            case -101:
                ToastUtils.showToast(this, getString(R.string.net_broken2));
                break;
            default:
                ToastUtils.showToast(this, AppState.getStringRes(R.string.auto_gen_stringid869));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each tap sends a new bind request for the cached address of the current account.
        FNHttpClient.bindInlineEmail(ContactsDataCache.getInstance().getEmailByUserId(AppState.getAccount()));
        LoadingDialog.show(this, "");
    }
}

/*
 * Shows a confirmation screen after a login QR code is scanned, letting the user approve or cancel
 * signing in on another client. start passes the client kind as the "fromtype" extra. onCreate
 * reads it to pick the description text and icon, and getLoginType turns the same value into the
 * login type string sent by webLogin or cancalWebLogin. A one-minute timeout on the main looper
 * switches to a retry panel unless cancel, login or destroy removes it first. The login result
 * arrives later in onReceiveRemote as action 2028.
 */
package im.yixin.b.qiye.module.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.DeviceUtils;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.module.barcode.activity.CaptureQRCodeActivity;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.trans.WebConfirmLoginTrans;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

public class WebLoginActivity extends TActionBarActivity implements View.OnClickListener {
    /**
     * Bound to the main looper so timeoutTask changes views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Fires when no choice is made in time and swaps the confirm panel for the retry button and
     * error text.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            showRetryPanel();
        }
    };
    private ViewGroup loginPanel;
    private TextView errorText;
    private View cancelBtn, loginBtn, reloginBtn;
    private TextView descText;
    /**
     * Defaults to 1, so a missing extra is treated like the web client.
     */
    private int fromType = 1;
    private ImageView clientIcon;

    /**
     * 扫码确认界面
     * @param activity
     * @param fromType
     *            0:pc 1:web 3:m 4:mac
     */
    public static void start(Context activity, int fromType) {
        Intent i = new Intent(activity, WebLoginActivity.class);
        i.putExtra("fromtype", fromType);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_login);

        // Must run before bindViews, which picks the description text from fromType.
        readFromType();
        installToolbar(R.drawable.title_closed_normal);

        bindViews();
        // 60000 ms: after one minute without a tap the retry panel appears.
        handler.postDelayed(timeoutTask, 60000);
    }

    private void readFromType() {
        Intent i = getIntent();
        if (i == null) {
            return;
        }
        if (i.hasExtra("fromtype")) {
            // Any value other than 0, 3 or 4 falls back to the web text and the "login" type.
            fromType = i.getIntExtra("fromtype", 1);
        }
    }

    private void bindViews() {
        cancelBtn = findViewById(R.id.cancel_web_login);
        cancelBtn.setOnClickListener(this);
        loginBtn = findView(R.id.login_btn);
        loginBtn.setOnClickListener(this);
        loginPanel = (ViewGroup) findViewById(R.id.login_panel);
        reloginBtn = findViewById(R.id.relogin_btn);
        reloginBtn.setOnClickListener(this);
        errorText = (TextView) findViewById(R.id.confirm_login_error_text);

        descText = (TextView) findViewById(R.id.multiport_desc_text);
        clientIcon = (ImageView) findViewById(R.id.img_client_icon);
        // Only the mac type (4) also changes the icon; the other types keep the layout's own
        // image.
        if (fromType == 3) {
            descText.setText(R.string.m_login_confirm);
        } else if (fromType == 0) {
            descText.setText(R.string.pc_login_confirm);
        } else if (fromType == 4) {
            descText.setText(R.string.mac_login_confirm);
            clientIcon.setImageResource(R.drawable.mac);
        } else {
            descText.setText(R.string.web_login_confirm);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cancel_web_login:
            // The timeout is removed first so the retry panel can't appear while the activity is
            // finishing.
            handler.removeCallbacks(timeoutTask);
            FNHttpClient.cancalWebLogin(getLoginType());
            this.finish();
            break;
        case R.id.login_btn:
            // The screen stays open after tapping login. It closes, or shows an error, only when
            // the result arrives in onReceiveRemote.
            handler.removeCallbacks(timeoutTask);
            doWebLogin();
            break;
        case R.id.relogin_btn:
            openQrScanner();
            break;
        default:
            break;
        }
    }

    private void doWebLogin() {
        // The device id and the login type string are sent; the outcome is posted back as a remote
        // with action 2028.
        FNHttpClient.webLogin(DeviceUtils.getDeviceId(this), getLoginType());
    }

    private String getLoginType() {
        // Example: fromType 4 gives "maclogin"; 1 or any unlisted value gives "login".
        if (fromType == 3) {
            return "mlogin";
        } else if (fromType == 0) {
            return "pclogin";
        } else if (fromType == 4) {
            return "maclogin";
        } else {
            return "login";
        }
    }

    private void openQrScanner() {
        CaptureQRCodeActivity.start(this);
        // Finishing here means going back from the scanner doesn't return to this old
        // confirmation.
        finish();
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        if (remote == null) {
            return;
        }

        // A result code of 200 closes the screen; any other code keeps it open with the retry
        // panel and a hint. A 2028 remote whose payload isn't a confirm result only stops the
        // timeout.
        if (remote.getAction() == 2028) {
            Object obj = remote.getPayload();
            if (obj instanceof WebConfirmLoginTrans) {
                WebConfirmLoginTrans confirm = (WebConfirmLoginTrans) obj;
                if (confirm.getResCode() == 200) {
                    finish();
                } else {
                    showLoginError(confirm);
                }
            } else {
                handler.removeCallbacks(timeoutTask);
            }
        }
    }

    private void showLoginError(FNHttpsTrans transObj) {
        showRetryPanel();
        String hintText = getString(R.string.web_login_error);
        // The web_login_error text is the fallback when the code utility has no hint for this
        // action and result code.
        hintText = FNHttpResCodeUtil.getHint(transObj.getAction(),
                transObj.getResCode(), transObj.getResMsg(), hintText);
        errorText.setText(hintText);
    }

    private void showRetryPanel() {
        loginPanel.setVisibility(View.GONE);
        reloginBtn.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending timeout from touching views after the activity is gone.
        handler.removeCallbacks(timeoutTask);
    }
}

/*
 * Shows one booked telephone conference and dials into it. The conference arrives as a serialized
 * extra, and onCreate hands it to TelDetailViewHolder, which builds the screen and also receives
 * every remote event. Dialing runs joinMeetting, then the CALL_PHONE check, then callNumber and
 * callPhoneApp. If the permission must first be requested, onRequestPermissionsResult with code
 * 1014 resumes by dialing the same string. Dialing, cancel and forwardOther all read the
 * conference field, so they rely on onCreate having loaded the extra first.
 */
package im.yixin.b.qiye.module.telemeeting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import im.yixin.b.qiye.common.env.ServerConfig;
import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.telemeeting.detail.TelDetailViewHolder;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.qiye.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TelDetailActivity extends TActionBarActivity{
    /**
     * Extra key written by both start and getBundle and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";

    private TelBookConferenceResInfo mConference;
    private Typeface typeFace;
    private TelDetailViewHolder mTelDetailViewHolder;

    private FrameLayout tel_detail_root;

    public static void start(Context context, TelBookConferenceResInfo bookConference) {
        Intent intent = new Intent(context, TelDetailActivity.class);
        intent.putExtra(ARG_PARAM1, bookConference);
        context.startActivity(intent);
    }

    /**
     * Packs the conference under the same key that start uses, so the extras match what onCreate
     * reads.
     */
    public static Bundle getBundle(TelBookConferenceResInfo bookConference){
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_PARAM1, bookConference);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tel_detail);
        mConference = (TelBookConferenceResInfo) getIntent().getSerializableExtra(ARG_PARAM1);

        tel_detail_root = findViewById(R.id.tel_detail_root);
        tel_detail_root.setBackgroundColor(getResources().getColor(R.color.color_white_ffffff));
        init();
    }

    private void init() {
        initActionBar();
        // Translucent status bars exist from API 19, and the flag lets the layout draw beneath the
        // status bar.
        if(VersionUtils.isAtLeast(19)){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The font is loaded here, and getFont also loads it lazily if it is asked for while the
        // field is still null.
        typeFace = Typeface.createFromAsset(getResources().getAssets(), "font/hyqh.ttf");
        mTelDetailViewHolder = new TelDetailViewHolder(this);
        // The view holder is created only after setContentView and after the conference extra is
        // read, since it is handed the loaded conference.
        mTelDetailViewHolder.init(mConference);
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tel_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.arrow_white);
        }
    }

    public void joinMeetting(){
        // Skips dialing while the activity is closing, so no dialog or call starts from a
        // finishing screen.
        if(isFinishing()){
            return;
        }
        // When this returns false the system request is already pending, and dialing resumes in
        // onRequestPermissionsResult under the same code 1014.
        if(!hasPermission(1014, Manifest.permission.CALL_PHONE)){
            return;
        }
        callNumber();
    }

    public void callPhoneApp(String number)
    {
        String pnumber;
        try {
            // URL-encoding turns the dial string's ',' and '#' into %2C and %23, so they stay
            // inside the tel: URI instead of '#' being read as a URI fragment. If UTF-8 were
            // unsupported, the bare service phone is dialed instead.
            pnumber = URLEncoder.encode(number, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            pnumber = ServerConfig.getServicePhone();
        }
        Uri uri = Uri.parse("tel:" + pnumber);
        Intent it = new Intent();
        it.setAction("android.intent.action.CALL");
        it.setData(uri);

        // resolveActivity returns null when no app handles ACTION_CALL, and the toast then
        // replaces the exception startActivity would throw.
        if (it.resolveActivity(getPackageManager()) != null) {
            startActivity(it);
        } else {
            ToastUtils.showToast(TelDetailActivity.this, R.string.dial_failed);
        }
    }

    public boolean hasPermission(int request, String permission){
        // Below Android M permissions are granted at install, so only M and later can return false
        // here.
        boolean require = VersionUtils.isAtLeast(Build.VERSION_CODES.M);
        if(require && ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED){
            requestPermissions(new String[]{permission}, request);
            return false;
        }
        return true;
    }

    private void callNumber() {
        // Dials only when the start time is less than ten minutes (600000 ms) away. For example, a
        // start 5 minutes ahead gives 300000 and dials, and so does a meeting already under way,
        // whose difference is negative. A start 20 minutes ahead shows the wait notice below
        // instead.
        if (mConference.getStartTime() - System.currentTimeMillis() < 10 * 60 * 1000) {
            // The hint counter defaults to 1, so the confirmation dialog appears on the first dial
            // only. It is set to 0 before the dialog shows, so cancelling the dialog still
            // suppresses later hints.
            int total = FNPreferences.TEL_HINT_COUNT.getInt(1);
            if (total > 0) {
                FNPreferences.TEL_HINT_COUNT.put(0);
                ConfirmDialog.showConfirm(this, null, getString(R.string.tel_call_dialog_content),
                        getString(R.string.tel_enter), getString(R.string.login_txt_fpw_resend_cancel),
                        false, new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void doOkAction() {
                                // 会议室号码 + "，，，"+ 会议号 + “#，，”+ 密码 + “#"
                                String fmTwo = ",,,";
                                String fmThree = "#,,";
                                String fmFour = "#";
                                String confid = mConference.getConfid();
                                String emceepwd = mConference.getEmceepwd();
                                String str = ServerConfig.getServicePhone() + fmTwo + confid + fmThree + emceepwd + fmFour;
                                callPhoneApp(str);
                            }

                            @Override
                            public void doCancelAction() {
                            }
                        }).show();
            } else {
                String fmTwo = ",,,";
                String fmThree = "#,,";
                String fmFour = "#";
                String confid = mConference.getConfid();
                String emceepwd = mConference.getEmceepwd();
                // Commas make the dialer pause before sending each group of digits. For conference
                // id 123 and password 456, the string is the service phone followed by
                // ,,,123#,,456#.
                String str = ServerConfig.getServicePhone() + fmTwo + confid + fmThree + emceepwd + fmFour;
                callPhoneApp(str);
            }
        } else {
            ConfirmDialog.showConfirm(TelDetailActivity.this, null, getString(R.string.tel_hold_on),
                    getString(R.string.iknow), false, null);
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        mTelDetailViewHolder.onReceiveRemote(remote);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 1014:
                // grantResults can be empty when the request is interrupted, hence the length
                // check before index 0 is read.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    String fmTwo = ",,,";
                    String fmThree = "#,,";
                    String fmFour = "#";
                    String confid = mConference.getConfid();
                    String emceepwd = mConference.getEmceepwd();
                    String str = ServerConfig.getServicePhone() + fmTwo + confid + fmThree + emceepwd + fmFour;
                    callPhoneApp(str);
                }else if(!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])){
                    ConfirmDialog.showConfirm(this,
                            R.string.permission_dialog_title, R.string.open_call_permission,
                            R.string.login_kickout_ok, true, null);
                }
                break;
        }
    }

    public Typeface getFont() {
        if(typeFace == null){
            typeFace = Typeface.createFromAsset(getAssets(), "font/hyqh.ttf");
        }
        return typeFace;
    }

    public void cancel(){
        // Issues the cancel request by conference id and returns at once, without changing
        // anything on this screen.
        FNHttpClient.telCancelConference(mConference.getId());
    }

    public void forwardOther(){
        TelTellOtherActivity.start(TelDetailActivity.this, mConference);
    }
}

/*
 * Shows one booked conference (theme, start time, conference number and host password) and lets
 * the user dial in or open the message-others screen. The conference passed to newInstance fills
 * the views first, and every onResume asks the server for fresh details; onReceiveRemote replaces
 * the stored conference, redraws it and dismisses the loading dialog that onCreate opened. State 3
 * switches the screen to an ended view with no call or title button. A call tap goes through the
 * permission check, then a start-time window and a limited confirmation prompt, and finally call
 * builds the dial string and starts the call.
 */
package im.yixin.b.qiye.module.telemeeting.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.b.qiye.common.config.tel.TelConfig;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util2.ActionBarHelper;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.telemeeting.CreateTelConActivity;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.b.qiye.network.http.trans.TelDetailTrans;
import im.yixin.qiye.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public class DetailFragment extends TFragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";

    private View mRoot;
    private TextView mTheme;
    private TextView mBookTime;
    private TextView mConferenceNum;
    private TextView mPassword;
    private View mCall;
    private TextView mConEnd;
    /**
     * Set in onAttach; the title setup, onResume and the click handlers all depend on it being the
     * attached host.
     */
    private CreateTelConActivity createTelConActivity;

    private TextView mTitle;
    private TextView titleBtn1;
    private TextView titleBtn2;
    private View mContentToot;
    /**
     * Starts as the argument copy and is replaced by each successful detail reply; the call and
     * message actions use whichever is current.
     */
    private TelBookConferenceResInfo conference;

    /**
     * The info is stored as a Serializable, so the fragment gets it back after being recreated
     * from its arguments.
     */
    public static DetailFragment newInstance(TelBookConferenceResInfo telBookConferenceResInfo) {
        DetailFragment fragment = new DetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, telBookConferenceResInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            conference = (TelBookConferenceResInfo) getArguments().getSerializable(ARG_PARAM1);
        }
        // This loading dialog is dismissed only when the detail reply arrives in onReceiveRemote.
        LoadingDialog.show(getActivity(), "正在加载", true, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tel_detail, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    /**
     * initTitle runs first because setValue changes the visibility of titleBtn2, which initTitle
     * looks up.
     */
    private void init() {
        initTitle();
        mRoot = getView().findViewById(R.id.tel_detail_root);
        mTheme = (TextView) getView().findViewById(R.id.tel_theme);
        mBookTime = (TextView) getView().findViewById(R.id.tel_book_time);
        mConferenceNum = (TextView) getView().findViewById(R.id.tel_con_num);
        mPassword = (TextView) getView().findViewById(R.id.tel_con_pw);
        mCall = getView().findViewById(R.id.tel_call);
        mCall.setOnClickListener(this);
        mConEnd = (TextView) getView().findViewById(R.id.tel_con_end);
        mContentToot = getView().findViewById(R.id.tel_box_root);

        setValue(conference);
    }

    private void setValue(TelBookConferenceResInfo conference) {
        mTheme.setText(conference.getTheme());
        mBookTime.setText(DateUtils.formatDate(new Date(conference.getStartTime()), "MM月dd日 E HH:mm") + "开始");
        mConferenceNum.setText(conference.getConfid());
        mPassword.setText(conference.getEmceepwd());

        if (conference != null) {
            // State 3 hides the detail box, the call button and the message-other button, and
            // shows the ended label; any other state shows them again, so a later refresh can
            // switch views either way.
            if (conference.getState() == 3) {
                mConEnd.setVisibility(View.VISIBLE);
                mContentToot.setVisibility(View.GONE);
                titleBtn2.setVisibility(View.GONE);
                mCall.setVisibility(View.GONE);
            } else {
                mContentToot.setVisibility(View.VISIBLE);
                mConEnd.setVisibility(View.GONE);
                titleBtn2.setVisibility(View.VISIBLE);
                mCall.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = createTelConActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.arrow);
        }
        // Details are requested on every resume, so the screen is refreshed after returning from
        // the dialer or another fragment.
        FNHttpClient.telGetDetail(conference.getId());
    }

    private void initTitle() {
        ActionBar yxActionBar = createTelConActivity.getSupportActionBar();
        View customView;
        // An existing custom title view is reused, for example the one CreateFragment set up, and
        // a fresh one is inflated only when none exists.
        if (yxActionBar != null && (customView = yxActionBar.getCustomView()) != null) {
        } else {
            customView = ActionBarHelper.setupCustomView(createTelConActivity, R.layout.tele_title_layout, -1);
        }
        titleBtn1 = (TextView) customView.findViewById(R.id.title_btn1);
        titleBtn1.setVisibility(View.GONE);
        titleBtn2 = (TextView) customView.findViewById(R.id.title_btn2);
        titleBtn2.setVisibility(View.VISIBLE);
        titleBtn2.setText(R.string.tele_message_other);
        titleBtn2.setTextColor(createTelConActivity.getResources().getColor(R.color.color_black_111111));
        // Clicks on this title button are routed to onClick, which opens the message-other screen
        // for the current conference.
        titleBtn2.setOnClickListener(this);

        mTitle = (TextView) customView.findViewById(R.id.title);
        mTitle.setText(R.string.tel_detail);
        mTitle.setTextColor(createTelConActivity.getResources().getColor(R.color.color_black_111111));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        createTelConActivity = (CreateTelConActivity)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn2:
                createTelConActivity.showMessageOtherFragment(conference);
                break;
            case R.id.tel_call:
                //request call permission
                int code = 4;
                // The call proceeds right away only if permission is already held; otherwise the
                // request result comes back to onRequestPermissionsResult with this same code 4.
                if (createTelConActivity != null && !createTelConActivity.isFinishing() && hasPermission(code, Manifest.permission.CALL_PHONE)) {
                    callNumber();
                }
                break;
        }
    }

    /**
     * Returns true below Android M, where permissions are granted at install time; on M and later
     * a denied permission triggers a request and returns false.
     */
    public boolean hasPermission(int requestCode, String permission) {
        boolean yes;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int phonePermission = ActivityCompat.checkSelfPermission(getContext(), permission);
            if (phonePermission == PackageManager.PERMISSION_DENIED) {
                this.requestPermissions(new String[]{permission}, requestCode);
                yes = false;
            } else {
                yes = true;
            }
        } else {
            yes = true;
        }
        return yes;
    }

    /**
     * Dialing is allowed only when the start is less than ten minutes away or already past: with a
     * start at 14:00, 13:52 gives 480000 ms and proceeds, while 13:45 gives 900000 ms and only
     * shows a wait message.
     */
    private void callNumber() {
        long now = System.currentTimeMillis();
        long startTime = conference.getStartTime();
        long preDuration = startTime - now;//ms
        if (preDuration < 600 * 1000) {

            final int TEN_SECOND = 10;
            // The stored prompt count is read with TEN_SECOND, which is 10, as its argument.
            int existSec = FNPreferences.TEL_HINT_COUNT.getInt(TEN_SECOND);
            int preSec = existSec;
            if (preSec > 0) {
                preSec--;
                // The count is lowered and saved before the dialog appears, so a cancelled prompt
                // still uses one up; once it reaches 0, calls dial without asking.
                FNPreferences.TEL_HINT_COUNT.put(preSec);
                // 剩余提示次数大于0时，弹框提示
                String msg = getString(R.string.tel_call_dialog_content);
                String postLabel = getString(R.string.tel_enter);
                String negLabel = getString(R.string.login_txt_fpw_resend_cancel);
                ConfirmDialog.createOkCancelDialog(getContext(), null, msg, postLabel, negLabel, false, new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void doOkAction() {
                        call();
                    }

                    @Override
                    public void doCancelAction() {
                    }
                }).show();
            } else {
                // 提示次数已用完，直接拨号
                call();
            }
        } else {
            //距开始超过10分钟，弹框提示：
            String msg = getString(R.string.tel_hold_on);
            String postLabel = getString(R.string.iknow);
            // A single-button notice with no action; nothing is dialed on this path.
            ConfirmDialog.showMessageAlert(getActivity(), null, msg, postLabel, false, null);
        }
    }


    /**
     * Builds the access number, three pauses, the conference id with "#", two pauses, and the host
     * password with "#": number N, id 123 and password 456 give "N,,,123#,,456#".
     */
    final void call() {
        String telConNum = TelConfig.getConferenceNumber();
        String password = conference.getConfid() + "#,," + conference.getEmceepwd() + "#";
        String urdEncodePWD = "";
        try {
            // URL-encoding turns '#' into %23 so the tel URI does not treat it as the start of a
            // fragment; the commas are encoded as well.
            urdEncodePWD = URLEncoder.encode(telConNum + ",,,"+ password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If encoding fails, only the plain access number is dialed, without the id and
            // password.
            urdEncodePWD = TelConfig.getConferenceNumber();
        }
        Uri uri = Uri.parse("tel:" + urdEncodePWD);
        Intent intent = new Intent();
        // ACTION_CALL places the call directly instead of opening the dialer, which is why the
        // CALL_PHONE permission is checked first.
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // The detail reply dismisses the loader even when it failed; a failed or empty reply keeps
        // the conference shown before.
        if (remote.getWhat() == 2000 && remote.getAction() == 2063) {
            LoadingDialog.dismiss();
            TelDetailTrans trans = (TelDetailTrans) remote.getPayload();
            if (trans.isSuccess()) {
                TelBookConferenceResInfo info = (TelBookConferenceResInfo) trans.getResData();
                if (info != null) {
                    // The reply replaces the stored conference, so later calls and messages use
                    // the refreshed id, password and state.
                    conference = info;
                    setValue(conference);
                }
            }
        }
        if (remote.getWhat() == 7000) {
            switch (remote.getAction()) {
                default:break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Must match the request code used in onClick's hasPermission call.
        final int CALL_PERMISSION = 4;
        switch (requestCode) {
            case CALL_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On grant this goes through callNumber, with its time window and prompt.
                    callNumber();
                } else {
                    // After a denial, a false rationale result means the system will not prompt
                    // again, so a permission dialog is shown instead.
                    if (permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                        ConfirmDialog.showPermissionDialog(getActivity(), R.string.permission_dialog_title, R.string.open_call_permission, R.string.login_kickout_ok, true, null);
                    }
                }
                break;
            }
        }
    }
}

/*
 * Hosts the screen for starting an immediate phone meeting and the waiting screen that follows it.
 * If launched with a TelCreateNowResInfo extra, it shows the waiting fragment on a dark background
 * at once. Otherwise it shows TelCreateNowFragment, built from the contacts, group id, group name
 * and source given to start. Remote events drive the rest: a successful create response stores the
 * result and swaps in the waiting fragment, a state-change push opens TelNowActivity and closes
 * this screen, and a third action closes it directly. start turns vibration on in AppState and
 * onDestroy turns it off.
 */
package im.yixin.b.qiye.module.telemeeting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.telemeeting.config.TelConfigManager;
import im.yixin.b.qiye.module.telemeeting.fragment.TelCreateNowFragment;
import im.yixin.b.qiye.module.telemeeting.fragment.TelNowWaitFragment;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import im.yixin.b.qiye.network.http.res.tel.TelCreateNowResInfo;
import im.yixin.b.qiye.network.http.trans.tel.TelCreateNowTrans;
import im.yixin.b.qiye.nim.fnpush.msg.NowTelStateChangeMsg;
import im.yixin.b.qiye.nim.trans.NimTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;

public class TelCreateNowActivity extends TActionBarActivity {


    private static final String ARG_CONTACT_LIST = "arg_contact_list";
    private static final String ARG_PHONE_CHARGE = "arg_phone_charge";
    private static final String ARG_PHONE_GID = "arg_phone_gid";
    private static final String ARG_PHONE_GNAME = "arg_phone_gname";
    private static final String ARG_PHONE_TIME = "arg_phone_time";
    private static final String ARG_PHONE_EXTRA = "arg_phone_extra";
    private static final String ARG_PHONE_FROM = "arg_phone_from";
    private ArrayList<TelContact> telContacts;
    private long gid;
    private String gname;
    private TelCreateNowFragment telCreateNowFragment;
    private TelCreateNowResInfo telCreateNowResInfo;
    private View tel_root;
    private int from;

    /**
     * A non-null extra makes the activity open straight in waiting mode; vibration is enabled
     * before launch.
     */
    public static void start(Context c, ArrayList<TelContact> contacts, long gid, String gname, TelCreateNowResInfo extra, int from) {
        AppState.setVibrateEnabled(true);
        Intent intent = new Intent(c, TelCreateNowActivity.class);
        intent.putExtra(ARG_CONTACT_LIST, contacts);
        intent.putExtra(ARG_PHONE_GID, gid);
        intent.putExtra(ARG_PHONE_GNAME, gname);
        intent.putExtra(ARG_PHONE_GNAME, gname);
        intent.putExtra(ARG_PHONE_EXTRA, extra);
        intent.putExtra(ARG_PHONE_FROM, from);

        c.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tel_detail);
        init();
    }

    private void init() {
        // getParam must run before the branch, because the branch tests telCreateNowResInfo and
        // the creation fragment uses the other parsed fields.
        getParam();
        initView();
        if (telCreateNowResInfo != null) {
            tel_root.setBackgroundResource(R.color.color_2b303c);
            waitActionBar();
            addTelFragment(TelNowWaitFragment.getFragment());
        } else {
            tel_root.setBackgroundResource(R.color.color_white_ffffff);
            createActionBar();
            // telCreateNowFragment is assigned only here, so the keyboard listener stays idle when
            // the activity opens in waiting mode.
            telCreateNowFragment = TelCreateNowFragment.getFragment(telContacts, gid, gname, from);
            addTelFragment(telCreateNowFragment);
        }
    }

    private void initView() {
        tel_root = findViewById(R.id.tel_root);
        // Runs on every layout pass and reports the keyboard state to the fragment each time, even
        // when that state has not changed.
        tel_root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (telCreateNowFragment == null || telCreateNowFragment.isHidden()) {
                    return;
                }

                // a large height difference means the soft keyboard is shown
                int heightDiff = tel_root.getRootView().getHeight() - tel_root.getHeight();
                // The threshold is 100 dp, scaled by the screen density. Example: root view 1920
                // and tel_root 1100 give a difference of 820, which counts as the keyboard being shown.
                if (heightDiff > 100 * getResources().getDisplayMetrics().density) {
                    telCreateNowFragment.onSoftKeyChange(true);
                } else {
                    telCreateNowFragment.onSoftKeyChange(false);
                }

            }
        });
    }

    @Override
    public void onReceiveRemote(final Remote r) {
        // The action codes are tested one after another, not with else. 2092 carries a
        // TelCreateNowTrans, 7026 a NimTrans wrapping a NowTelStateChangeMsg, and 7025 only closes
        // the screen if it is not already finishing.
        if (r.getAction() == 2092) {
            afterCreateNowRes(r);
        }
        if (r.getAction() == 7026) {
            afterRealStartPull(r);
        }
        if (r.getAction() == 7025) {
            if (!isFinishing()) {
                finish();
            }
        }
    }

    private void createActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tel_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.color_black_111111));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.arrow);
        }
    }

    /**
     * Dark toolbar with an empty title and a white close indicator, matching the dark background
     * used in waiting mode.
     */
    private void waitActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tel_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        toolbar.setBackgroundColor(Color.parseColor("#2b303c"));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.title_closed_normal_white);
        }
    }

    private void replaceWait() {
        waitActionBar();
        replaceFragment(TelNowWaitFragment.getFragment());
    }

    /**
     * Missing extras default to 0 for gid and from, and to null for the others.
     */
    private void getParam() {
        telContacts = (ArrayList<TelContact>) getIntent().getSerializableExtra(ARG_CONTACT_LIST);
        gid = getIntent().getLongExtra(ARG_PHONE_GID, 0);
        gname = getIntent().getStringExtra(ARG_PHONE_GNAME);
        from = getIntent().getIntExtra(ARG_PHONE_FROM, 0);
        telCreateNowResInfo = (TelCreateNowResInfo) getIntent().getSerializableExtra(ARG_PHONE_EXTRA);
    }

    private void addTelFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.tel_detail_root, fragment, fragment.getClass().getSimpleName());
        // commitAllowingStateLoss lets the transaction run after the activity state was saved
        // without the exception that commit would throw; the fragment change may then be lost on
        // restore.
        transaction.commitAllowingStateLoss();
    }

    private void afterRealStartPull(final Remote r) {

        if (!isFinishing()) {
            // A state change is ignored until a create result is held, either from the launch
            // extra or from a successful create response.
            if (this.telCreateNowResInfo == null) {
                return;
            }
            NowTelStateChangeMsg nowTelStateChangeMsg = (NowTelStateChangeMsg) ((NimTrans) r.getPayload()).getResData();
            // If the push is for this meeting, the local call id and theme are passed on; a
            // different meeting is opened with the push's ids and no theme. The screen finishes in
            // both cases.
            if (nowTelStateChangeMsg.getData().getNowId() == telCreateNowResInfo.getNowId()) {
                TelNowActivity.start(TelCreateNowActivity.this, telCreateNowResInfo.getNowId(), telCreateNowResInfo.getCallId(), telCreateNowResInfo.getTheme());
            } else {
                TelNowActivity.start(TelCreateNowActivity.this, nowTelStateChangeMsg.getData().getNowId(), nowTelStateChangeMsg.getData().getCallId(), null);
            }
            finish();
        }
    }

    private void afterCreateNowRes(final Remote r) {
        TelCreateNowTrans trans = (TelCreateNowTrans) r.getPayload();
        // On success the result is stored, which afterRealStartPull needs, and the UI switches to
        // waiting mode.
        if (trans.isSuccess()) {
            this.telCreateNowResInfo = (TelCreateNowResInfo) trans.getResData();
            this.replaceWait();
        } else {
            if (isFinishing()) {
                return;
            }
            // The error dialog needs the remaining-minutes URL from TelConfigManager, so without
            // that info the failure is dropped without any message.
            if(TelConfigManager.getInstance().getTelMyResInfo()==null){
                return ;
            }
            TelNowDialogHelp.createError(this, trans, TelConfigManager.getInstance().getTelMyResInfo().getRemainingMinutesUrl());
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.tel_detail_root, fragment, fragment.getClass().getSimpleName());
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        // Counterpart of the AppState.setVibrateEnabled(true) call in start.
        AppState.setVibrateEnabled(false);
        super.onDestroy();
    }
}

/*
 * Hosts the telephone conference home screen: a two-page pager holding an immediate-call list and
 * an appointment list. The tab labels recolor with the selected page, and an underline follows
 * swipes. onCreate reads the launch source and notification flag, builds both fragments, asks for
 * contacts access and requests the user's conference configuration. The configuration reply
 * dismisses the loading dialog through onReceiveRemote, and the configuration manager later
 * supplies the charge and help URLs opened from the toolbar. Activity results and page selection
 * are routed to whichever fragment is current.
 */
package im.yixin.b.qiye.module.telemeeting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import im.yixin.app.qiye.common.permision.PermissionCallback;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.views.ScaleLineView;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.viewpager.FadeInOutPageTransformer;
import im.yixin.b.qiye.module.telemeeting.config.TelConfigManager;
import im.yixin.b.qiye.module.telemeeting.fragment.TelAppointmentFragment;
import im.yixin.b.qiye.module.telemeeting.fragment.TelImmediateFragment;
import im.yixin.b.qiye.module.telemeeting.fragment.TelListFragment;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.network.http.res.tel.TelGetNowItemResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.common.contacts.ContactsCache;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util.PermissionUtils;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.R;

public class TelMainActivity extends TelBindServiceActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Launch-source values that start passes under FROM. The immediate fragment receives the value
     * in its arguments.
     */
    public static final int from_work = 1;
    public static final int from_add = 2;

    public static final int from_boss = 4;

    public static void start(Context context, int from){
        Intent intent = new Intent(context, TelMainActivity.class);
        intent.putExtra(FROM, from);
        context.startActivity(intent);
    }

    public static final String FROM_NOTIFY = "from_notify";
    public static final String FROM = "from";
    private TextView immediatelyCall;
    private TextView appointmentCall;
    private ViewPager pager;
    private ScaleLineView line;
    private TelListFragment<TelGetNowItemResInfo> immediateFragment;
    private TelAppointmentFragment appointmentFragment;

    private boolean isFromNotify;
    private int from;
    private FNHttpsTrans mFNHttpsTrans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tel_main_act);
        isFromNotify = getIntent().getBooleanExtra(FROM_NOTIFY, false);
        // A missing extra counts as a launch from work, value 1.
        from = getIntent().getIntExtra(FROM, from_work);
        init();
        AppState.setSoundEnabled(true);
        // Request code 504 ties this request to the shared handler in onRequestPermissionsResult.
        // When requestPermission returns false, the cache release and float-window check that the
        // allowed callback performs run at once here.
        if(!PermissionUtils.requestPermission(this, Manifest.permission.READ_CONTACTS, 504)){
            ContactsCache.getInstance().release();
            checkFloatWindowPermission();
        }
        // Without a network no request is made and no loading dialog is shown, so nothing is left
        // waiting to be dismissed.
        if(NetworkUtils2.isNetworkAvailable(this)){
            LoadingDialog.showLoading(this, false);
            // The returned transaction is kept so onReceiveRemote can tell this configuration
            // reply apart from other replies with the same action.
            mFNHttpsTrans = TelConfigManager.getInstance().reqMyConfig();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtils.handlePermissionResult(getContext(), requestCode, permissions, grantResults, new PermissionCallback() {
            @Override
            public void onPermissionAllowed() {
                ContactsCache.getInstance().release();
                checkFloatWindowPermission();
            }

            @Override
            public void onPermissionDenied() {

            }
        });
    }

    private void init() {
        initView();
        immediateFragment = new TelImmediateFragment();
        Bundle bundle = new Bundle();
        // Only the immediate fragment gets the launch source; the appointment fragment has no
        // arguments.
        bundle.putInt(FROM, from);
        immediateFragment.setArguments(bundle);
        appointmentFragment = new TelAppointmentFragment();
        setupPager();
        // Opening from a notification lands on the appointment tab. onPageSelected is called
        // directly so the tab colors and the onCurrent call for the starting page are applied
        // without waiting for a page change.
        if(isFromNotify){
            pager.setCurrentItem(1);
            onPageSelected(1);
        }else{
            onPageSelected(0);
        }
    }

    private void setupPager() {
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return immediateFragment;
                }else if(position == 1){
                    return appointmentFragment;
                }
                // getCount is 2, so only positions 0 and 1 are requested.
                return null;
            }

            @Override
            public int getCount() {
                return 2;
            }
        };
        pager.setPageTransformer(true, new FadeInOutPageTransformer());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);
    }

    private void initView() {
        initActionBar();
        pager = (ViewPager) findView(R.id.tab_pager);
        line = (ScaleLineView) findView(R.id.tab_line);
        // The underline is 30 dp long, converted to pixels for the current screen density.
        line.setLineLength(DensityUtils.dipToPx(this, 30.0F));
        line.setColor(getResources().getColor(R.color.color_394052));
        immediatelyCall = (TextView) findView(R.id.tel_immediate);
        appointmentCall = (TextView) findView(R.id.tel_appointment);
        immediatelyCall.setOnClickListener(this);
        appointmentCall.setOnClickListener(this);
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tel_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.arrow);
        }
        findViewById(R.id.tel_remaining_time).setOnClickListener(this);
        findViewById(R.id.tel_help).setOnClickListener(this);
    }

    @Override
    public void onReceiveRemote(Remote r){
        // Action 2090 replies are matched to this screen's own configuration request through same,
        // so a reply to another requester does not close the loading dialog.
        if(r.getAction() == 2090){
            if(((FNHttpsTrans) r.getPayload()).same(mFNHttpsTrans)){
                LoadingDialog.dismissLoading();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing the bundle discards what the superclass saved, including fragment state. A
        // recreated activity therefore starts with the fresh fragments that init creates instead
        // of restored copies.
        outState.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the fragment of the page currently shown.
        if(pager.getCurrentItem() == 0){
            immediateFragment.onActivityResult(requestCode, resultCode, data);
        }else{
            appointmentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.tel_immediate:
                pager.setCurrentItem(0);
                break;
            case R.id.tel_appointment:
                pager.setCurrentItem(1);
                break;
            case R.id.tel_remaining_time:
                trackEvent("Telecon_Time_Mobile_aos", null);
                // Each link opens only after the configuration reply has supplied its URL. Before
                // that, the tap is tracked but does nothing else.
                if(TelConfigManager.getInstance().getChargeUrl() != null) {
                    CommonWebView.startApp(this, TelConfigManager.getInstance().getChargeUrl());
                }
                break;
            case R.id.tel_help:
                trackEvent("Telecon_Help_Mobile_aos", null);
                if(TelConfigManager.getInstance().getHelpUrl() != null) {
                    CommonWebView.startExcept(this, TelConfigManager.getInstance().getHelpUrl());
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // ViewPager reports position 1 with offset 0 when resting on the second page, and forcing
        // 1 keeps the underline under that tab. During a swipe between the tabs, the offset moves
        // the underline proportionally, for example 0.5 halfway across.
        if(position == 1 && positionOffset == 0){
            positionOffset = 1;
        }
        line.setFraction(positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        // The selected label takes color_394052 and the other label a grey; the two tabs use
        // different grey resources.
        immediatelyCall.setTextColor(position == 0 ? getResources().getColor(R.color.color_394052) : getResources().getColor(R.color.color_grey_888888));
        appointmentCall.setTextColor(position == 1 ? getResources().getColor(R.color.color_394052) : getResources().getColor(R.color.color_black_ff999999));
        // Notifies only the fragment whose page became selected.
        if(position == 0){
            immediateFragment.onCurrent();
        }else{
            appointmentFragment.onCurrent();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}

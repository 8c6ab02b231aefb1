/*
 * Runs an attendance punch screen. It requests the punch rules together with a server timestamp,
 * then the day's attendance slots, and turns one punch button on or off. The decision rests on the
 * Wi-Fi and GPS methods of the relevant weekday and on whether the clock falls inside a punch
 * window. Responses arrive asynchronously through onReceiveRemote, keyed by action code. Punch
 * detail comes first: it starts a one-second clock and requests the attendance list. The list then
 * triggers the first state refresh, and the clock, location fixes and permission results repeat
 * it. The fields punchDetail, attendanceItem, attendances, location and currentTime are shared by
 * all these paths. refreshPunchState and the list adapter read them together. A punch sends
 * location, network and device data, and its result requests the punch detail again, restarting
 * the whole cycle.
 */
package im.yixin.qiye.module.attendance;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;

import im.yixin.b.qiye.common.env.ServerConfig;
import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.media.picker.activity.PreviewUrlOrFileActivity;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.qiye.common.util.DeviceUtils;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util.PermissionUtils;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.attendance.alert.PunchResultDialog;
import im.yixin.b.qiye.module.attendance.alert.WorkFlowListDialog;
import im.yixin.b.qiye.module.attendance.fragment.OutingPunchFragment;
import im.yixin.b.qiye.module.attendance.model.Attendance;
import im.yixin.b.qiye.module.attendance.model.AttendanceList;
import im.yixin.b.qiye.module.attendance.model.ProcessList;
import im.yixin.b.qiye.module.attendance.model.PunchDetail;
import im.yixin.b.qiye.module.settings.logic.UserCollectViewModel;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.req.DoPunchReqInfo;
import im.yixin.b.qiye.network.http.res.DoPunchResult;
import im.yixin.b.qiye.network.http.trans.AttendanceListTrans;
import im.yixin.b.qiye.network.http.trans.DoPunchTrans;
import im.yixin.b.qiye.network.http.trans.GetProcessListTrans;
import im.yixin.b.qiye.network.http.trans.PunchDetailTrans;
import im.yixin.qiye.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for the rules and statistics links; the punch panel, tabs and
 * explorer link get method-reference listeners instead, some of them swapped at runtime by
 * refreshPunchState.
 */
public final class AttendanceActivity extends TActionBarActivity implements View.OnClickListener {
    /**
     * Fallback pages, used only while punchDetail is null; once a detail has loaded, its own rule
     * detail and analysis URLs take precedence.
     */
    private static final String ANALYSIS_URL = ServerConfig.getWebsiteUrl() + "/attendance/page/analysis";
    private static final String DETAIL_URL = ServerConfig.getWebsiteUrl() + "/attendance/page/detail";

    /**
     * All four permissions are requested in one batch under request code 101; later location
     * checks accept either the coarse or the fine location permission alone.
     */
    private static List<String> PERMISSIONS = new ArrayList<>(4);

    /**
     * These formatters are static and shared by every instance; in the shown code all formatting
     * runs on the main thread, because timer ticks are posted through runOnUiThread.
     */
    private static SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");
    private static SimpleDateFormat hourMinuteSecondFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * Renders a date followed by the short weekday name of the default locale; setDateWithWorkDay
     * may append the work-day text after it.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd EE");

    static {
        PERMISSIONS.add(Manifest.permission.READ_PHONE_STATE);
        PERMISSIONS.add(Manifest.permission.ACCESS_WIFI_STATE);
        PERMISSIONS.add(Manifest.permission.ACCESS_FINE_LOCATION);
        PERMISSIONS.add(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * A null activity is ignored rather than crashing the caller.
     */
    public static void start(Activity context) {
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, AttendanceActivity.class));
    }

    private TextView punchText;
    private PunchAdapter adapter;
    private TextView punchTime;
    private TextView todayTime;
    private View statisticsText;
    private TextView explorerText;
    private RecyclerView punchListView;
    private View locatingPanel;
    private View cannotPunchReason;
    private PunchDetail punchDetail;
    private AMapLocation location;
    private LocationCallback locationCallback;
    private boolean gpsRequired;
    private boolean wifiRequired;
    private TextView errorDesc;
    private View punchPanel;
    private View rulesText;

    private AMapLocationClient locationClient;

    /**
     * Wall-clock time of the previous tick, or -1 to mean the next tick should only record a
     * baseline without advancing currentTime.
     */
    public long lastTickTime = -1;
    /**
     * Server-based clock in milliseconds; it is set from the punch-detail response and then
     * advanced by timeTicker. It stays 0 until then, and setDateToView falls back to the device
     * clock in that case.
     */
    private long currentTime;

    /**
     * First entry of the latest attendance list; its date, not the running clock, decides which
     * weekday's rules and punch windows are consulted.
     */
    private AttendanceList.AttendanceItem attendanceItem;

    private TextView mainTab;
    private TextView outingTab;
    private OutingPunchFragment outingPunchFragment;

    private View rootView;
    private View tabPanel;

    private Timer timer;

    private View maskView;
    private UserCollectViewModel userCollectViewModel;

    /**
     * Advances the server-based clock by the real time elapsed since the last tick, then repaints
     * the clock, the outing fragment and the whole punch list, and re-evaluates whether punching
     * is allowed.
     */
    private Runnable timeTicker = new Runnable() {

        @Override
        public void run() {
            // Measuring elapsed wall-clock time keeps the clock right even if a tick is late. For
            // example, a tick arriving 1,200 ms after the previous one adds 1,200 ms, not 1,000.
            long diffTime = lastTickTime >= 0 ? System.currentTimeMillis() - lastTickTime: 0;
            currentTime += diffTime;
            lastTickTime = System.currentTimeMillis();
            String timeStr = hourMinuteFormat.format(new Date(currentTime));
            if (punchTime != null) {
                punchTime.setText(timeStr);
            }
            // The outing fragment gets the same time text only while it is attached, so a
            // not-yet-added fragment is skipped.
            if (outingPunchFragment != null && outingPunchFragment.isAdded()) {
                outingPunchFragment.setPunchTime(timeStr);
            }
            refreshPunchState();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };


    /**
     * Slots from every returned day, flattened in list order. findCurrentAttendance returns the
     * first slot whose window encloses the current rule window, so this order decides ties.
     */
    private List<Attendance> attendances = new ArrayList<>(4);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        initActionBar();
        initViews();
        requestLocationPermissions();
        // Starts the data chain; the answer comes back through onReceiveRemote, which then
        // requests the attendance list.
        FNHttpClient.punchDetail();

        // doPunch reads this view model; it null-checks it because onCreate assigns it only after
        // the first request is sent.
        userCollectViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(UserCollectViewModel.class);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    private void initActionBar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.left_arrow);
    }


    private void initViews() {
        rootView = findViewById(R.id.rootView);
        tabPanel = findViewById(R.id.tab_panel);
        // The tab bar stays hidden until onPunchDetail sees that fieldwork is allowed.
        tabPanel.setVisibility(View.GONE);
        maskView = findViewById(R.id.mask_view);
        punchPanel = findViewById(R.id.punch_pannel);
        // Tapping the punch panel goes through onPunchRequested, which may show a confirmation
        // before doPunch sends anything.
        punchPanel.setOnClickListener(this::onPunchClick);
        punchText = (TextView) findViewById(R.id.punch_text);
        todayTime = (TextView) findViewById(R.id.today_time);
        statisticsText = findViewById(R.id.statistics_text);
        rulesText = findViewById(R.id.rules_text);
        statisticsText.setOnClickListener(this);
        rulesText.setOnClickListener(this);
        explorerText = (TextView) findViewById(R.id.explorer_text);

        punchListView = (RecyclerView) findViewById(R.id.punch_list_view);
        punchTime = (TextView) findViewById(R.id.punch_time);
        findViewById(R.id.statistics_text).setOnClickListener(this);

        FixedHeightLayoutManager layoutManager = new FixedHeightLayoutManager(this);
        punchListView.setLayoutManager(layoutManager);
        adapter = new PunchAdapter();
        punchListView.setAdapter(adapter);

        cannotPunchReason = findViewById(R.id.cannot_punch_reason);
        errorDesc = (TextView) findViewById(R.id.error_desc);

        locatingPanel = findViewById(R.id.locating_panel);

        // The button starts disabled; only refreshPunchState can enable it once rules, slots and
        // location are known.
        updatePunchButton(false);
        // Location starts before the tab views are bound; the location listener only touches views
        // found above this point.
        startLocation();

        mainTab = (TextView) findViewById(R.id.main_tab);
        mainTab.setOnClickListener(this::onMainTabClick);
        outingTab = (TextView) findViewById(R.id.outting_tab);
        outingTab.setOnClickListener(this::onOutingTabClick);
    }

    private void onPunchClick(View v) {
        onPunchRequested();
    }

    private void onMainTabClick(View v) {
        // false selects the main punch panel; the outing tab below passes true.
        switchTab(false);
    }

    private void onOutingTabClick(View v) {
        switchTab(true);
    }

    private boolean isOuting = false;

    private void switchTab(boolean showOuting) {
        // INVISIBLE, not GONE, keeps the main panel's layout space while the outing fragment is in
        // front.
        findViewById(R.id.main_panel).setVisibility(showOuting ? View.INVISIBLE : View.VISIBLE);
        if (showOuting) {
            // The fragment is created and added with replace only the first time; later switches
            // just show or hide it, so its state survives tab changes. commitAllowingStateLoss
            // lets the switch go through even after state has been saved.
            if (outingPunchFragment == null) {
                outingPunchFragment = OutingPunchFragment.newInstance();
                getSupportFragmentManager().beginTransaction().replace(R.id.outing_container, outingPunchFragment, OutingPunchFragment.TAG).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().show(outingPunchFragment).commitAllowingStateLoss();
            }
        } else if (outingPunchFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(outingPunchFragment).commitAllowingStateLoss();
        }
        isOuting = showOuting;
        // The selected tab gets white text on its rounded background; the other gets green text
        // and no background.
        if (isOuting) {
            outingTab.setTextColor(Color.WHITE);
            outingTab.setBackgroundResource(R.drawable.attendance_punch_tab_bg_right);
            mainTab.setTextColor(Color.parseColor("#15BA69"));
            mainTab.setBackgroundResource(0);
        } else {
            mainTab.setTextColor(Color.WHITE);
            mainTab.setBackgroundResource(R.drawable.attendance_punch_tab_bg_left);
            outingTab.setTextColor(Color.parseColor("#15BA69"));
            outingTab.setBackgroundResource(0);
        }

    }

    /**
     * Caps the punch list's height at 210 dp. AT_MOST lets a short list stay as tall as its rows
     * but stops a long one from growing past the cap.
     */
    private static class FixedHeightLayoutManager extends LinearLayoutManager {


        public FixedHeightLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void setMeasuredDimension(Rect childrenBounds, int wSpec, int hSpec) {
            hSpec = View.MeasureSpec.makeMeasureSpec(DensityUtils.dpToPx(210), View.MeasureSpec.AT_MOST);
            super.setMeasuredDimension(childrenBounds, wSpec, hSpec);
        }
    }


    /**
     * Creates the location client and its listener only once, then on every call re-applies the
     * options and (re)starts updates. This lets refreshPunchState call it again when no usable fix
     * exists.
     */
    public void startLocation() {
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    // Every fix, even a null one, is stored and re-evaluated, so a lost fix can
                    // disable a GPS-only punch.
                    location = aMapLocation;
                    // The "locating" panel is hidden on any non-null fix; refreshPunchState may
                    // show it again if the fix is outside every allowed area.
                    if (location != null) {
                        locatingPanel.setVisibility(View.GONE);
                    }
                    refreshPunchState();

                    // The registered callback sees the raw fix, including null, after the punch
                    // state has been refreshed.
                    if (locationCallback != null) {
                        locationCallback.onLocationChanged2(aMapLocation);
                    }
                }
            });
        }
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setNeedAddress(true);
        // Requests a fix every 30,000 ms (30 seconds), with a reverse-geocoded address that
        // doPunch later sends.
        option.setInterval(30 * 1000);
        locationClient.setLocationOption(option);
        locationClient.startLocation();

        // The callback learns of every restart, including those triggered by refreshPunchState
        // when the fix has no usable longitude.
        if (locationCallback != null) {
            locationCallback.onLocationRefresh();
        }
        // Re-checks location services and permissions on each start, so the permission panel
        // tracks the current state.
        updateLocationPermissionPanel();
    }


    /**
     * Holds one callback only; a new one replaces the previous, and null clears it.
     */
    public void setLocationCallback(LocationCallback callback) {
        this.locationCallback = callback;
    }


    /**
     * Sets the panel's enabled state and background, then picks the label from the slot in
     * progress.
     */
    private void updatePunchButton(boolean state) {
        if (state) {
            punchPanel.setEnabled(true);
            punchPanel.setBackgroundResource(R.drawable.selector_attendance_punch);
        } else {
            punchPanel.setEnabled(false);
            punchPanel.setBackgroundResource(R.drawable.selector_attendance_punch_disable);
        }
        if (attendances != null) {
            Attendance attendance = findCurrentAttendance();
            if (attendance != null) {
                // A start time of 48 hours (172,800,000 ms) or more in magnitude is the "no start
                // punch yet" marker, also used by resolveStatus, so the button offers the start
                // punch. A smaller value means the start punch exists and the end punch is next.
                if(Math.abs(attendance.getStartTime()) >= 48 * 60 * 60 * 1000){
                    punchText.setText(R.string.work_punch);
                } else{
                    punchText.setText(R.string.workoff_punch);
                }
            } else {
                punchText.setText(R.string.punch);
            }
        }
        // On a rest day the generic label wins regardless of the slot found above.
        if (attendanceItem != null && attendanceItem.isRestDay()) {
            punchText.setText(R.string.punch);
        }


    }

    /**
     * Finds the rule window for the current moment, then returns the first attendance slot whose
     * early-to-latest range encloses that window. It returns null when no window is active or no
     * slot encloses it.
     */
    public Attendance findCurrentAttendance() {
        PunchDetail.Time time = findPunchTime();
        if (time != null) {
            for (Attendance a : attendances) {
                long start = a.getWorkEarlyTime();
                long end = a.getWorkOffLatestTime();
                if (time.getWorkEarlyTime() >= start && time.getWorkOffLatestTime() <= end) {
                    return a;
                }
            }
        }

        return null;
    }

    private boolean hasPunchTime() {
        return findPunchTime() != null;
    }

    /**
     * Looks up the weekday's rule windows and returns the first window that contains currentTime.
     * Window times are offsets from the day start. For example, with a day start D, an early time
     * of 7 h and a latest time of 20 h, a currentTime of D + 9 h matches, while D + 21 h does not.
     */
    private PunchDetail.Time findPunchTime() {

        if (punchDetail != null && punchDetail.getRule() != null) {
            long timeOfDay = getTimeOfDayMillis();
            Map<String, PunchDetail.AttendanceCalTime> calTimes = punchDetail.getRule().getAttendanceCalTimes();
            if (calTimes == null) return null;
            int day = DateUtils.getWeekdayIndex(new Date(currentTime));
            if (attendanceItem != null) {
                int bd = DateUtils.getWeekdayIndex(new Date(attendanceItem.getDateTime()));
                // When an attendance item is loaded, its weekday replaces the clock's weekday, so
                // the rules follow the day being shown rather than the device's day.
                if (day > bd || day < bd)
                    day = bd;
            }

            long diffMillis;
            // Without an item the day start comes from the device clock; with one it comes from
            // the item's date, keeping the window anchored to the same day as the weekday chosen
            // above.
            if (attendanceItem == null) {
                diffMillis = WifiUtil.getDayStartMillis(System.currentTimeMillis());
            } else {
                diffMillis = WifiUtil.getDayStartMillis(attendanceItem.getDateTime());
            }

            // Rule maps are keyed by the weekday index written as a string, so an index of 3 reads
            // the entry "3".
            PunchDetail.AttendanceCalTime weekTime = calTimes.get(String.valueOf(day));
            if (weekTime != null) {
                for (PunchDetail.Time t : weekTime.getTimes()) {
                    if (currentTime >= diffMillis + t.getWorkEarlyTime() && currentTime <= t.getWorkOffLatestTime() + diffMillis) {
                        return t;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Unlike findPunchTime, this ignores the clock and returns the first rule window of the
     * weekday that encloses the given slot's early-to-latest range. resolveStatus uses it to judge
     * whether a slot's window has closed.
     */
    private PunchDetail.Time findPunchTimeFor(Attendance a) {
        if (a == null) {
            return null;
        }
        if (punchDetail != null && punchDetail.getRule() != null) {
            long timeOfDay = getTimeOfDayMillis();
            Map<String, PunchDetail.AttendanceCalTime> calTimes = punchDetail.getRule().getAttendanceCalTimes();
            if (calTimes == null) return null;
            int day = DateUtils.getWeekdayIndex(new Date(currentTime));
            if (attendanceItem != null) {
                int bd = DateUtils.getWeekdayIndex(new Date(attendanceItem.getDateTime()));
                if (day > bd || day < bd)
                    day = bd;
            }
            PunchDetail.AttendanceCalTime weekTime = calTimes.get(String.valueOf(day));
            if (weekTime != null) {
                for (PunchDetail.Time t : weekTime.getTimes()) {
                    if (a.getWorkEarlyTime() >= t.getWorkEarlyTime() && a.getWorkOffLatestTime() <= t.getWorkOffLatestTime()) {
                        return t;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Compares only weekday indexes of the clock and the item, not full dates; true means the
     * displayed day's index is later than today's, so its punches are not yet due.
     */
    private boolean isBeforeItemDate() {
        if (attendanceItem == null) {
            return false;
        }
        int day = DateUtils.getWeekdayIndex(new Date(currentTime));
        int itemDay = DateUtils.getWeekdayIndex(new Date(attendanceItem.getDateTime()));
        return day < itemDay ? true : false;
    }

    /**
     * Milliseconds since the day start of currentTime, as returned by WifiUtil.getDayStartMillis.
     * For example, a clock at day start + 8 h 30 m gives 30,600,000.
     */
    private long getTimeOfDayMillis() {
        return currentTime - WifiUtil.getDayStartMillis(currentTime);

    }


    /**
     * On a failed punch-detail request, hides the list, the punch button and the rule links so no
     * stale or empty state can be acted on.
     */
    private void showNetError() {
        ToastUtils.showToast(this, R.string.net_broken2);
        findViewById(R.id.punch_list_data).setVisibility(View.INVISIBLE);
        if (punchPanel != null) {
            punchPanel.setVisibility(View.INVISIBLE);
        }
        if (rulesText != null) {
            rulesText.setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.statistics_text).setVisibility(View.GONE);
    }


    @Override
    public void onReceiveRemote(Remote data) {
        if (data == null) {
            return;
        }

        if (data.getAction() == 2166 && data.getPayload() instanceof PunchDetailTrans) {
            PunchDetailTrans resData = (PunchDetailTrans) data.getPayload();
            if (resData.isSuccess() && resData.getResData() instanceof PunchDetail) {
                // The server timestamp replaces the device clock from here on; every window test
                // compares against this value.
                currentTime = resData.getTime();
                Logger.log("attendance", "currentTime = " + currentTime);
                punchTime.setText(hourMinuteFormat.format(new Date(currentTime)));

                // Delays the first tick to the next whole server second. For example, a time
                // ending in 250 ms gives 1000 − 250 = 750 ms; a time exactly on a second gives a
                // full 1000 ms.
                long initDelay = 1000 - (currentTime - currentTime / 1000 * 1000);

                // Each punch-detail response, including the one after every punch, cancels the
                // previous timer so only one clock ticks at a time.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                // Forces the first tick to record a baseline only; otherwise it would add the time
                // elapsed since a tick of the cancelled timer.
                lastTickTime = -1;
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Timer threads cannot touch views, so every tick is posted to the main
                        // thread.
                        runOnUiThread(() -> timeTicker.run());
                    }
                }, initDelay, 1000);
                // Runs after the clock is set, because onPunchDetail requests the attendance list
                // whose handling reads currentTime.
                onPunchDetail((PunchDetail) resData.getResData());
            } else {
                showNetError();
            }
        }

        if (data.getAction() == 2167 && data.getPayload() instanceof AttendanceListTrans) {
            AttendanceListTrans resData = (AttendanceListTrans) data.getPayload();
            if (resData.isSuccess() && resData.getResData() instanceof AttendanceList) {
                updateAttendanceList((AttendanceList) resData.getResData());
            }
        }

        if (data.getAction() == 2168 && data.getPayload() instanceof DoPunchTrans) {
            DoPunchTrans resData = (DoPunchTrans) data.getPayload();
            if (resData.isSuccess() && resData.getResData() instanceof DoPunchResult) {
                DoPunchResult result = (DoPunchResult) resData.getResData();
                if (resData.getReqData() instanceof DoPunchReqInfo) {
                    // The response does not say which punch was made, so the request's punch
                    // status is copied onto the result for the dialog.
                    result.punchStatus = ((DoPunchReqInfo) resData.getReqData()).punchStatus;
                }
                // Stamps the result with the transaction's time before it reaches the dialog.
                result.setTime(resData.getTime());
                showPunchResult(result);
            } else {
                ToastUtils.showToast(this, R.string.net_broken2);
            }
        }

        if (data.getAction() == 2169 && data.getPayload() instanceof GetProcessListTrans) {
            GetProcessListTrans resData = (GetProcessListTrans) data.getPayload();
            if (resData.isSuccess() && resData.getResData() instanceof ProcessList) {
                // The window and work flag travel with the transaction, so the workflow list
                // builds its links from the same window fetchProcessList sent.
                showWorkflowList((ProcessList) resData.getResData(), resData.getStartTime(), resData.getEndTime(), resData.isWorkTime());
            }
        }

    }

    /**
     * Requests the punch detail again before showing the dialog, and does so even for a null
     * result. This restarts the clock and reloads the list, so the page reflects the new punch.
     */
    public void showPunchResult(DoPunchResult result) {
        FNHttpClient.punchDetail();
        if (result == null) {
            return;
        }
        PunchResultDialog dialog = new PunchResultDialog(this, result);
        dialog.show();
    }

    /**
     * Rebuilds the slot list from scratch. The first day's item becomes attendanceItem and drives
     * the workflow entry, the weekday choice and the rest-day handling.
     */
    public void updateAttendanceList(AttendanceList attendanceList) {
        if (attendanceList == null) {
            return;
        }
        // Cleared before refilling so repeated responses never duplicate slots.
        attendances.clear();
        List<AttendanceList.AttendanceItem> itemList = attendanceList.getList();
        if (itemList.size() > 0) {
            attendanceItem = itemList.get(0);
            setupWorkflowEntry(attendanceItem.getRelationProcess());
        }
        for (AttendanceList.AttendanceItem item : itemList) {
            if (item != null && item.getAttendances() != null) {
                attendances.addAll(item.getAttendances());
                for (Attendance a : item.getAttendances()) {
                    // Each slot takes its day's date; fetchProcessList adds this date to the
                    // slot's time offsets to build absolute times.
                    a.setDateTime(item.getDateTime());
                }
            }

        }
        // Without a rule and without slots, one placeholder row is added. Its start and end of
        // Integer.MAX_VALUE (2,147,483,647 ms) exceed the 48-hour marker, so the row shows as not
        // yet punched.
        if (hasNoRule() && attendances.size() == 0) {
            Attendance a = new Attendance();
            a.setStartTime(Integer.MAX_VALUE);
            a.setEndTime(Integer.MAX_VALUE);
            attendances.add(a);
        }
        adapter.notifyDataSetChanged();
        // The date line uses the item's date and work-day text, not the running clock.
        setDateWithWorkDay(todayTime, true);
        // Runs after the list, item and dates are in place, because the punch state depends on all
        // three.
        refreshPunchState();
    }

    /**
     * Shows the workflow entry only when the item lists related processes; tapping it opens a
     * dialog over that list.
     */
    private void setupWorkflowEntry(List<AttendanceList.RelationProcess> relationProcesses) {
        View v = findViewById(R.id.scan_workflow);
        if (relationProcesses == null || relationProcesses.size() == 0) {
            v.setVisibility(View.GONE);
            return;
        }
        v.setVisibility(View.VISIBLE);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkFlowListDialog dialog = new WorkFlowListDialog(AttendanceActivity.this, relationProcesses);
                dialog.show();
            }
        });
    }

    /**
     * Decides whether punching is allowed now, updates the button and the error panels, and
     * returns the decision. It runs on every tick, location fix and list update.
     */
    public boolean refreshPunchState() {
        // With no rule loaded, punching is enabled only when a detail arrived without a rule;
        // onPunchRequested then shows the no-rules alert. Before any detail arrives it returns
        // false and leaves the button unchanged.
        if (punchDetail == null || punchDetail.getRule() == null) {
            if (hasNoRule()) {
                updatePunchButton(true);
                return true;
            }
            return false;
        }
        PunchDetail.Rule rule = punchDetail.getRule();
        wifiRequired = false;
        gpsRequired = false;
        boolean wifiFound = false;
        boolean gpsMatched = false;
        PunchDetail.Method methods = null;
        // Methods come from the item's weekday. With no item or no entry for that day, methods
        // stays null, nothing is required, and punching ends up disabled.
        if (rule.getAttendanceCalTimes() != null && attendanceItem != null) {
            int day = DateUtils.getWeekdayIndex(new Date(attendanceItem.getDateTime()));
            PunchDetail.AttendanceCalTime ct = rule.getAttendanceCalTimes().get(String.valueOf(day));
            if (ct != null) {
                methods = ct.getMethods();
            }
        }
        if (methods != null) {
            // Wi-Fi counts as required only when at least one access point is configured; an empty
            // list requires nothing.
            if (methods.getWifi() != null && methods.getWifi().size() != 0) {
                wifiRequired = true;
            }
            if (methods.getWifi() != null) {
                // The current network is compared with each configured access point; the first
                // match is enough.
                String currentSSID = WifiUtil.getSsid(this);
                String bssid = WifiUtil.getBssid(this);
                String mac = WifiUtil.getMac(this);
                for (PunchDetail.Wifi wifi : methods.getWifi()) {
                    if (isWifiMatch(currentSSID, bssid, wifi.getWifiName(), wifi.getWifiMac())) {
                        wifiFound = true;
                        break;
                    }
                }
            }
            // A non-empty GPS list makes location required; the fix must lie within at least one
            // area's distance of its centre.
            if (methods.getGps() != null && methods.getGps().size() > 0) {
                gpsRequired = true;
                List<PunchDetail.Gps> gpsSet = methods.getGps();
                // A longitude within 0.00001 of zero is treated as no fix, which restarts location
                // instead of testing distances.
                if (location != null && Math.abs(location.getLongitude()) > 0.00001f) {

                    for (PunchDetail.Gps set : gpsSet) {
                        if (WifiUtil.getDistance(set.getLng(), set.getLat(), location.getLongitude(), location.getLatitude()) <= set.getDistance()) {
                            gpsMatched = true;
                            break;
                        }
                    }
                } else {
                    startLocation();
                }
            } else {
                // With no GPS rule the "locating" panel has nothing to wait for, so it is hidden.
                locatingPanel.setVisibility(View.GONE);
            }
        }
        // A method only counts as satisfied if it is also required, so a match on an unconfigured
        // method cannot enable punching.
        wifiFound = wifiRequired && wifiFound;
        gpsMatched = gpsRequired && gpsMatched;


        // The "locating" panel shows while GPS is required but not yet matched. It is left hidden
        // when location is off or denied, because the permission panel covers that case.
        locatingPanel.setVisibility(gpsRequired && !gpsMatched && !isLocationPermissionDenied() ? View.VISIBLE : View.GONE);

        // Either method is enough. For example, with both required, a matching Wi-Fi but an
        // out-of-area fix still enables punching.
        boolean enable = wifiFound || gpsMatched;
        if (!enable) {
            if (!wifiRequired) {
                cannotPunchReason.setVisibility(View.GONE);
            } else {
                cannotPunchReason.setVisibility(View.VISIBLE);
            }
            // When both methods fail, the location error wins, and the explorer link opens the
            // rule page with isWifi=false; only when GPS is satisfied or not required is the Wi-Fi
            // error shown.
            if (!gpsMatched && gpsRequired) {
                errorDesc.setText(R.string.punch_location_error);
                explorerText.setText(R.string.punch_location_error_explorer);
                explorerText.setOnClickListener(this::onNoWifiRuleClick);
                if (!isLocationPermissionDenied()) {
                    cannotPunchReason.setVisibility(View.VISIBLE);
                } else {
                    cannotPunchReason.setVisibility(View.GONE);
                }
            } else if (!wifiFound) {
                errorDesc.setText(R.string.punch_wifi_error);
                explorerText.setText(R.string.punch_wifi_error_explorer);
                explorerText.setOnClickListener(this::onWifiRuleClick);
            }

        } else {
            cannotPunchReason.setVisibility(View.GONE);
            locatingPanel.setVisibility(View.GONE);
        }
        // On a rest day punching needs both methods satisfied, which also means both must be
        // configured; the overdue and window checks are skipped.
        if (attendanceItem != null && attendanceItem.isRestDay()) {
            enable = gpsMatched && wifiFound;

        } else {
            // On working days a closed window disables punching even when the location or network
            // matches.
            if (isPunchOverdue()) {
                enable = false;
            }
            // Punching also needs a rule window containing the current moment.
            if (enable && !hasPunchTime()) {
                enable = false;
            }
        }
        updatePunchButton(enable);
        return enable;
    }


    /**
     * Opens the rule page flagged as a non-Wi-Fi (location) error; the Wi-Fi variant below differs
     * only in the flag.
     */
    private void onNoWifiRuleClick(View v) {
        CommonWebView.startExcept(this, (punchDetail != null ? punchDetail.getRuleDetailUrl() : DETAIL_URL) + "?isWifi=false&isFromAttendancePage=true");
    }


    private void onWifiRuleClick(View v) {
        CommonWebView.startExcept(this, (punchDetail != null ? punchDetail.getRuleDetailUrl() : DETAIL_URL) + "?isWifi=true&isFromAttendancePage=true");
    }


    /**
     * Compares the hardware addresses with their last character dropped. For example, two
     * addresses that differ only in the final hex digit count as a match. Null or empty addresses
     * never match.
     */
    private boolean isWifiMatch(String currentSSID, String currentMac, String pointSSID, String pointMac) {
        boolean result = false;
        if (currentMac != null && currentMac.length() >= 1 && pointMac != null && pointMac.length() >= 1) {
            String left = currentMac.substring(0, currentMac.length() - 1);
            String right = pointMac.substring(0, pointMac.length() - 1);
            result = TextUtils.equals(left, right);
        }
        return result;
    }


    /**
     * A working-day punch is overdue when no rule window contains the clock, or when the time of
     * day is past the window's latest punch time. Rest days and days later than today are never
     * overdue.
     */
    private boolean isPunchOverdue() {
        PunchDetail.Time time = findPunchTime();
        long currrentTime = getTimeOfDayMillis();
        if (attendanceItem != null) {
            if (attendanceItem.isRestDay()) return false;
            int day = DateUtils.getWeekdayIndex(new Date(this.currentTime));
            int itemDay = DateUtils.getWeekdayIndex(new Date(attendanceItem.getDateTime()));
            if (day < itemDay) return false;
        }
        return time == null || time != null && currrentTime > time.getWorkOffLatestTime();
    }

    /**
     * True only once a detail has arrived without a rule; before any detail arrives this stays
     * false.
     */
    private boolean hasNoRule() {
        return punchDetail != null && punchDetail.getRule() == null;
    }

    /**
     * Stores the detail, then requests the attendance list so slots are always evaluated against
     * the current rules. Allowing fieldwork (value 1) replaces the title with the main/outing tab
     * bar.
     */
    public void onPunchDetail(PunchDetail punchDetail) {
        if (punchDetail == null) {
            return;
        }
        this.punchDetail = punchDetail;
        FNHttpClient.attendanceList();
        if (this.punchDetail.getAllowFieldwork() == 1) {
            setTitle(null);
            tabPanel.setVisibility(View.VISIBLE);
        } else {
            setTitle(R.string.attendance);
            tabPanel.setVisibility(View.GONE);
        }

    }


    /**
     * Falls back to the device clock while no server time has arrived; this also seeds
     * currentTime.
     */
    private void setDateToView(TextView view) {
        if (currentTime == 0) {
            currentTime = System.currentTimeMillis();
        }
        view.setText(dateFormat.format(new Date(currentTime)));
    }

    /**
     * With an item loaded, shows the item's date and, when asked, " | " plus its work-day text;
     * otherwise only the clock's date.
     */
    public void setDateWithWorkDay(TextView view, boolean displayWorkDay) {
        if (view == null) {
            return;
        }
        if (attendanceItem == null) {
            setDateToView(view);
        } else {
            StringBuffer buffer = new StringBuffer(dateFormat.format(new Date(attendanceItem.getDateTime())));
            if (displayWorkDay) {
                buffer.append(" | ");
                buffer.append(attendanceItem.getWorkDayStr());
            }
            view.setText(buffer.toString());
        }
    }

    /**
     * Binds one row per attendance slot. Each row shows the scheduled range and a start and an end
     * punch cell with a status icon, label, exception text and click behaviour.
     */
    private class PunchAdapter extends RecyclerView.Adapter {

        @Override
        public PunchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(AttendanceActivity.this).inflate(R.layout.item_attendance_punch_item, parent, false);
            return new PunchViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PunchViewHolder viewHolder = (PunchViewHolder) holder;
            // Guards against a row bound while the list is being rebuilt.
            if (attendances.size() > 0 && position < attendances.size()) {
                Attendance attendance = attendances.get(position);
                if (attendance == null) return;
                // The divider is hidden under the last row only.
                if (position == attendances.size() - 1) {
                    viewHolder.itemLine.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.itemLine.setVisibility(View.VISIBLE);
                }
                // Slot times are offsets from the day start, so adding the clock's day start gives
                // absolute times for formatting. For example, a work time of 9 h (32,400,000 ms)
                // displays as 09:00.
                long timestamp = WifiUtil.getDayStartMillis(currentTime);
                long start = attendance.getWorkTime() + timestamp;
                long end = attendance.getWorkOffTime() + timestamp;
                String time = String.format("%s - %s", hourMinuteFormat.format(new Date(start)), hourMinuteFormat.format(new Date(end)));
                viewHolder.workTimeText.setText(time);

                // An off-work offset of 24 hours (86,400,000 ms) or more shows the next-day
                // marker.
                if (attendance.getWorkOffTime() < 24 * 60 * 60 * 1000) {
                    viewHolder.delayDayText.setVisibility(View.GONE);
                } else {
                    viewHolder.delayDayText.setVisibility(View.VISIBLE);
                }

                // Rows are recycled, so listeners from a previous slot are cleared before the
                // status decides which ones to attach.
                viewHolder.workPunchIcon.setOnClickListener(null);
                viewHolder.workPunchText.setOnClickListener(null);
                viewHolder.workExceptionText.setOnClickListener(null);

                viewHolder.workoffPunchIcon.setOnClickListener(null);
                viewHolder.workoffPunchText.setOnClickListener(null);
                viewHolder.workoffExceptionText.setOnClickListener(null);

                // Rest days hide the scheduled range.
                if (attendanceItem != null) {
                    viewHolder.workTimeText.setVisibility(attendanceItem.isRestDay() ? View.GONE : View.VISIBLE);
                }

                // A slot with zero work and off-work times has no schedule, so its time text and
                // icon are hidden; this also applies to the no-rule placeholder.
                if (attendance.getWorkTime() == 0 && attendance.getWorkOffTime() == 0) {
                    viewHolder.workTimeText.setVisibility(View.GONE);
                    viewHolder.timeIcon.setVisibility(View.INVISIBLE);
                }

                //////////////上班打卡//////////////
                long startTime = attendance.getStartTime();
                PunchStatus startTimeStatus = resolveStatus(attendance, true, viewHolder.workExceptionText);
                String startStr = "";
                // A missed punch, or a workflow-related one with no recorded time, shows only the
                // label. Otherwise the recorded start offset is appended as HH:mm on today's base.
                if (startTimeStatus == PunchStatus.MISS || (startTimeStatus == PunchStatus.WORKFLOW_RELATED && Math.abs(startTime) > 48 * 60 * 60 * 1000)) {
                    startStr = getString(R.string.work);
                } else {
                    startStr = getString(R.string.work) + " " + hourMinuteFormat.format(startTime + timestamp);
                }
                bindStatusView(viewHolder.workPunchText, viewHolder.workPunchIcon, startTimeStatus, startStr);
                // Attaches a tip popup or a workflow lookup according to the status, with true
                // marking the start punch.
                bindStatusClick(startTimeStatus, attendance, viewHolder.workPunchIcon, viewHolder.workPunchText, viewHolder.workExceptionText, true);



                ///////////////下班打卡/////////////////
                viewHolder.workoffPunchIcon.setOnClickListener(null);
                long endTime = attendance.getEndTime();
                PunchStatus endTimeStatus = resolveStatus(attendance, false, viewHolder.workoffExceptionText);
                String endStr = "";
                if (endTimeStatus == PunchStatus.MISS || (endTimeStatus == PunchStatus.WORKFLOW_RELATED && Math.abs(endTime) > 48 * 60 * 60 * 1000)) {
                    endStr = getString(R.string.workoff);
                } else {
                    // Same rule as the start cell: the recorded end offset is formatted on the
                    // same day base.
                    endStr = getString(R.string.workoff) + " " + hourMinuteFormat.format(endTime + timestamp);
                }
                bindStatusView(viewHolder.workoffPunchText, viewHolder.workoffPunchIcon, endTimeStatus, endStr);
                bindStatusClick(endTimeStatus, attendance, viewHolder.workoffPunchIcon, viewHolder.workoffPunchText, viewHolder.workoffExceptionText, false);
            }
        }

        /**
         * Shows a short tip above the anchor and closes it after 3000 ms.
         */
        private void showTipPopup(View anchor, int tipId) {
            if (anchor == null) {
                return;
            }

            LayoutInflater inflater = LayoutInflater.from(getContext());
            View contentView = inflater.inflate(R.layout.view_pop_attendance_tips, null);
            final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Measures the content with unspecified specs before showing it, so its height is
            // known for the offset below.
            contentView.measure(0, 0);
            // Moves the popup above the anchor. For example, with an anchor 40 px tall and content
            // 60 px tall, the y offset is −110, leaving the popup's bottom 10 px above the
            // anchor's top.
            popupWindow.showAsDropDown(anchor, -10, -anchor.getMeasuredHeight() - contentView.getMeasuredHeight() - 10);
            if (contentView instanceof TextView) {
                TextView tv = (TextView) contentView;
                if (tv != null) {
                    tv.setText(tipId);
                }
            }
            // Dismissal checks isShowing first, so a popup already closed by a touch is not
            // dismissed twice.
            new Handler().postDelayed(()-> dismissPopup(popupWindow), 3000);
        }

        private static void dismissPopup(PopupWindow popupWindow) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

        /**
         * Turns a slot's start or end data into a status and fills the exception text. It starts
         * from WAIT and sets the text hidden so recycled rows never keep old text.
         */
        private PunchStatus resolveStatus(Attendance attendance, boolean isStart, TextView descText) {
            PunchStatus status = PunchStatus.WAIT;
            if (attendance == null) {
                return status;
            }
            long timeOfDay = isStart ? attendance.getStartTime() : attendance.getEndTime();
            int exceptionType = isStart ? attendance.getStartException() : attendance.getEndException();
            int result = isStart ? attendance.getStartResult() : attendance.getEndResult();
            descText.setVisibility(View.INVISIBLE);
            // no punch recorded yet for this slot
            if (Math.abs(timeOfDay) > 48 * 60 * 60 * 1000) {
                // A later day is never marked missed; its punches stay in the waiting state.
                if (isBeforeItemDate()) return status;
                // The punch counts as missed only when the slot's rule window is found and the
                // time of day is past its latest punch time; until then it stays WAIT.
                PunchDetail.Time time = findPunchTimeFor(attendance);
                if(time != null){
                    long currrentTime = getTimeOfDayMillis();
                    if (currrentTime > time.getWorkOffLatestTime()) {
                        descText.setVisibility(View.VISIBLE);
                        status = PunchStatus.MISS;
                        if (attendanceItem != null && attendanceItem.getRelationProcess() != null) {
                            // Even a missed punch becomes workflow-related when the item has
                            // related processes and the slot carries exception type 0 with result
                            // 6.
                            if (exceptionType == 0 && result == 6) {
                                descText.setTextColor(getResources().getColor(R.color.punch_warning));
                                status = PunchStatus.WORKFLOW_RELATED;
                            }
                        }
                        descText.setText(AppState.getStringRes(R.string.auto_gen_stringid129));
                    }
                }
                return status;
            }


            descText.setTextColor(getResources().getColor(R.color.punch_exception));
            // With no exception, results 1 and 5 mean success, 6 workflow, 8 allowed late and 9
            // allowed early; any other result keeps WAIT.
            if (exceptionType == 0) {
                descText.setVisibility(View.INVISIBLE);
                switch (result) {
                    case 1://正常打卡成功
                    case 5:
                        status = PunchStatus.SUCCESS;
                        break;
                    case 6: //流程关联
                        status = PunchStatus.WORKFLOW_RELATED;
                        break;
                    case 8: //允许迟到打卡
                        status = PunchStatus.ALLOW_LATE;
                        break;
                    case 9://允许早退
                        status = PunchStatus.ALLOW_EARLY;
                        break;
                }
            } else {
                // With an exception, result 2 is a miss with visible text, while 3 and 4 set their
                // text but hide it with GONE. Other results keep WAIT.
                descText.setVisibility(View.VISIBLE);
                switch (result) {
                    case 2://未打卡
                        status = PunchStatus.MISS;
                        descText.setText(AppState.getStringRes(R.string.auto_gen_stringid129));
                        break;
                    case 3:
                        status = PunchStatus.EXCEPTOION;
                        descText.setText(AppState.getStringRes(R.string.auto_gen_stringid130));
                        descText.setVisibility(View.GONE);
                        break;
                    case 4:
                        status = PunchStatus.EXCEPTOION;
                        descText.setText(AppState.getStringRes(R.string.auto_gen_stringid131));
                        descText.setVisibility(View.GONE);
                        break;
                }
            }

            // A source value of 2 on the matching punch overrides every result above with
            // WORKFLOW_RELATED.
            if(isStart){
                if(attendance.getStartFrom() == 2){
                    status = PunchStatus.WORKFLOW_RELATED;
                }
            } else {
                if(attendance.getEndFrom() == 2){
                    status = PunchStatus.WORKFLOW_RELATED;
                }
            }

            return status;
        }


        /**
         * Success and waiting cells are inert. Workflow and allowed late or early cells show an
         * explanatory tip. Every other status opens the workflow list for this slot's start or
         * end.
         */
        private void bindStatusClick(PunchStatus status, Attendance attendance, ImageView iconView, TextView textView, TextView errorView, boolean isStart){
            if (status == PunchStatus.SUCCESS || status == PunchStatus.WAIT) {
                iconView.setOnClickListener(null);
                textView.setOnClickListener(null);
                errorView.setOnClickListener(null);
                return;
            }

            if (status == PunchStatus.WORKFLOW_RELATED) {
                bindTipClick(R.string.attendance_workflow_tips, iconView, textView, errorView);
                return;
            }

            if (status == PunchStatus.ALLOW_EARLY) {
                bindTipClick(R.string.attendance_ignore_early, iconView, textView, errorView);
                return;
            }

            if (status == PunchStatus.ALLOW_LATE) {
                bindTipClick(R.string.attendance_ignore_late, iconView, textView, errorView);
                return;
            }

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Loads the processes for this slot; the reply arrives as action 2169 and
                    // opens showWorkflowList.
                    fetchProcessList(attendance, isStart);
                }
            };
            iconView.setOnClickListener(clickListener);
            textView.setOnClickListener(clickListener);
            errorView.setOnClickListener(clickListener);


        }

        /**
         * The icon, label and exception text share one listener, and the tip is always anchored to
         * the icon.
         */
        private void bindTipClick(int tipId, ImageView iconView, TextView textView, TextView errorView) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTipPopup(iconView, tipId);
                }
            };
            iconView.setOnClickListener(clickListener);
            textView.setOnClickListener(clickListener);
            errorView.setOnClickListener(clickListener);
        }


        /**
         * The icon defaults to the error image, which exception and miss statuses keep. A status
         * without a case sets no icon.
         */
        private void bindStatusView(TextView view, ImageView iconView, PunchStatus status, String text) {
            if (view == null) {
                return;
            }
            int icon = R.drawable.punch_icon_error;
            switch (status) {
                case SUCCESS:
                    icon = R.drawable.punch_success;
                    view.setTextColor(getResources().getColor(R.color.punch_normal));
                    break;
                case EXCEPTOION:
                    view.setTextColor(getResources().getColor(R.color.punch_exception));
                    break;
                case MISS:
                    view.setTextColor(getResources().getColor(R.color.punch_exception));
                    break;
                case WORKFLOW_RELATED:
                    view.setTextColor(getResources().getColor(R.color.punch_warning));
                    icon = R.drawable.punch_warn;
                    break;
                case ALLOW_EARLY:
                    view.setTextColor(getResources().getColor(R.color.punch_warning));
                    icon = R.drawable.punch_warn;
                    break;
                case ALLOW_LATE:
                    view.setTextColor(getResources().getColor(R.color.punch_warning));
                    icon = R.drawable.punch_warn;
                    break;
                case WAIT:
                    icon = R.drawable.punch_wait;
                    view.setTextColor(getResources().getColor(R.color.punch_wait));
                    break;
                case WARNING:
                    view.setTextColor(getResources().getColor(R.color.punch_warning));
                    icon = R.drawable.punch_warn;
                    break;
                default:
                    icon = -1;
                    break;
            }
            // Waiting cells always show the waiting label instead of the passed text.
            view.setText(status == PunchStatus.WAIT ? getString(R.string.wait_punch) : text);
            if (iconView != null && icon != -1) {
                iconView.setImageResource(icon);
            }
        }


        @Override
        public int getItemCount() {
            return attendances.size();
        }

    }

    /**
     * Caches the row's views once per inflated row so binding avoids repeated lookups.
     */
    private class PunchViewHolder extends RecyclerView.ViewHolder {
        TextView workTimeText;
        TextView delayDayText;
        ImageView workPunchIcon;
        TextView workPunchText;
        TextView workExceptionText;
        ImageView workoffPunchIcon;
        TextView workoffPunchText;
        TextView workoffExceptionText;
        View itemLine;
        View timeIcon;

        public PunchViewHolder(View itemView) {
            super(itemView);
            workTimeText = (TextView) itemView.findViewById(R.id.work_time);
            delayDayText = (TextView) itemView.findViewById(R.id.delay_day);
            workPunchIcon = (ImageView) itemView.findViewById(R.id.work_punch_status_icon);
            workPunchText = (TextView) itemView.findViewById(R.id.work_punch_text);
            workExceptionText = (TextView) itemView.findViewById(R.id.work_exception_desc);
            workoffPunchIcon = (ImageView) itemView.findViewById(R.id.workoff_punch_status_icon);
            workoffPunchText = (TextView) itemView.findViewById(R.id.workoff_punch_text);
            workoffExceptionText = (TextView) itemView.findViewById(R.id.workoff_exception_desc);
            itemLine = itemView.findViewById(R.id.item_line);
            timeIcon = itemView.findViewById(R.id.time_icon);
        }
    }

    /**
     * Lets another component follow location: onLocationRefresh fires each time startLocation
     * runs, onLocationChanged2 on every fix, null included.
     */
    public interface LocationCallback {

        void onLocationRefresh();

        void onLocationChanged2(AMapLocation location);
    }

    /**
     * Cell states produced by resolveStatus and rendered by bindStatusView.
     */
    public enum PunchStatus {
        SUCCESS, WARNING, WAIT, EXCEPTOION, MISS, WORKFLOW_RELATED, ALLOW_EARLY, ALLOW_LATE,
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rules_text: {
                CommonWebView.startExcept(this, (punchDetail != null ? punchDetail.getRuleDetailUrl() : "" + DETAIL_URL));
                break;
            }
            case R.id.statistics_text: {
                CommonWebView.startExcept(this, (punchDetail != null ? punchDetail.getRuleAnalysisUrl() : ANALYSIS_URL));
                break;
            }
            case R.id.explorer_text:{
                CommonWebView.startExcept(this, (WifiUtil.appendQuery((punchDetail != null ? punchDetail.getRuleDetailUrl() : DETAIL_URL), "isFromAttendancePage=true")));
                break;
            }
        }
    }


    /**
     * Requests the processes for a slot's window, or for the current slot if none is passed. A
     * punched side (result 1) uses the recorded time and an unpunched side uses the schedule. For
     * example, date D, start result 2 and work time 9 h give a start of D + 9 h. Without any slot
     * the window is 0 to 0.
     */
    public void fetchProcessList(Attendance attendance, boolean isWorkTime) {
        if(attendance == null){
            attendance = findCurrentAttendance();
        }
        long startTime = 0;
        long endTime = 0;
        if (attendance != null) {
            long start = attendance.getStartResult() == 1 ? attendance.getStartTime() : attendance.getWorkTime();
            long end = attendance.getEndResult() == 1 ? attendance.getEndTime() : attendance.getWorkOffTime();
            startTime = start + attendance.getDateTime();
            endTime = end + attendance.getDateTime();
        }
        FNHttpClient.getProcessList(startTime, endTime, isWorkTime);
    }


    /**
     * The result arrives in onRequestPermissionsResult, whatever the user grants.
     */
    private void requestLocationPermissions() {
        PermissionUtils.requestPermissions(this,
                PERMISSIONS.toArray(new String[PERMISSIONS.size()]),
                101);
    }


    /**
     * Shows a tappable panel that opens the location settings while location is off or denied, and
     * hides it otherwise.
     */
    private void updateLocationPermissionPanel() {
        if (isLocationPermissionDenied()) {
            findViewById(R.id.location_permission_panel).setVisibility(View.VISIBLE);
            findViewById(R.id.location_permission_panel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WifiUtil.openLocationSettings(getContext());
                }
            });
        } else {
            findViewById(R.id.location_permission_panel).setVisibility(View.GONE);
        }

    }


    /**
     * Location services switched off count as denied. Below API 23 permissions are granted at
     * install, so only the services check applies; from 23 either location permission is enough.
     */
    public boolean isLocationPermissionDenied() {
        if (!isLocationEnabled()) {
            return true;
        }
        if (!VersionUtils.isAtLeast(23) || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * From API 19 the location mode setting decides, and a missing setting counts as disabled.
     * Earlier versions check that at least one provider is allowed.
     */
    public boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                int locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Handles every request code the same way: refreshes the permission panel, requests the punch
     * detail again, restarts location, and forwards the result to the outing fragment if one
     * exists.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        updateLocationPermissionPanel();
        FNHttpClient.punchDetail();
        startLocation();
        if (outingPunchFragment != null)
            outingPunchFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Without a rule, shows an alert instead of punching.
     */
    private void onPunchRequested() {
        if (hasNoRule()) {
            ConfirmDialog.alert(this, getString(R.string.no_attandance_rules_tips), getString(R.string.i_know)).show();
            return;
        }
        Attendance attendance = findCurrentAttendance();
        boolean needShowTips = false;
        // Warns only for an end punch: the start punch is recorded (below the 48-hour marker) and
        // the time of day is still before the window's work-off time. Cancelling does nothing.
        if(attendance != null && Math.abs(attendance.getStartTime()) < 48 * 60 * 60 * 1000){
            PunchDetail.Time time = findPunchTime();
            if(time != null){
                long timeOfDay = getTimeOfDayMillis();
                if(timeOfDay < time.getWorkOffTime()){
                    needShowTips = true;
                }
            }

        }

        if (needShowTips) {
            ConfirmDialog.confirm(this, 0,
                    R.string.punch_early_msg, R.string.punch, R.string.cancel,
                    true, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void doOkAction() {
                            doPunch();
                        }

                        @Override
                        public void doCancelAction() {

                        }
                    }
            ).show();
            return;
        }
        doPunch();
    }

    /**
     * Collects location, network and device data and sends the punch. Without a fix the address is
     * empty and both coordinates are 0.
     */
    private void doPunch() {
        String address = "";
        float longitud = 0;
        float latitude = 0;

        if (location != null) {
            address = location.getAddress();
            longitud = (float) location.getLongitude();
            latitude = (float) location.getLatitude();
        }
        String ip = WifiUtil.getIp();
        String wifiInfo = WifiUtil.getWifiInfo(AttendanceActivity.this);
        // Network type "2" marks a Wi-Fi connection and "1" any other.
        String networkType = NetworkUtils2.isWifiConnected(AttendanceActivity.this) ? "2" : "1";
        String deviceId = WifiUtil.getDeviceId(AttendanceActivity.this);
        String currentSSID = WifiUtil.getSsid(AttendanceActivity.this);
        // The punch type comes from the same 48-hour marker test as the button label.
        FNHttpClient.doPunch(address, longitud, latitude, ip, wifiInfo, networkType, deviceId, currentSSID, getPunchType());

        // After sending the punch, asks the view model to reload one month of data.
        if(userCollectViewModel != null){
            userCollectViewModel.loadOneMonth();
        }

    }


    /**
     * Empty or null URLs are ignored; otherwise a one-item list is opened in the preview screen.
     */
    public void previewUrl(String url) {
        if (TextUtils.isEmpty(url)) return;
        ArrayList<String> url_list = new ArrayList<>(1);
        url_list.add(url);
        PreviewUrlOrFileActivity.startPreviewSimple(this, url_list, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the tick timer so it no longer posts work for a destroyed activity, then stops
        // location updates and releases the location client.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stopLocation();
        }
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }

    /**
     * Latest stored fix, possibly null.
     */
    public AMapLocation getLocation() {
        return location;
    }


    /**
     * Forwards results to the outing fragment, which may have started the other activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (outingPunchFragment != null)
            outingPunchFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fills the workflow popup grid. Each tap closes the popup and opens the process page, using
     * the slot window and work flag that came with the response.
     */
    private final class WorkflowAdapter extends RecyclerView.Adapter {
        private PopupWindow popup;
        private List<ProcessList.ProcessListItem> processListItems;
        private long startTime;
        private long endTime;
        private boolean workTime;

        public WorkflowAdapter(List<ProcessList.ProcessListItem> processListItems, PopupWindow popup, long startTime, long endTime, boolean workTime) {
            this.processListItems = processListItems;
            this.popup = popup;
            this.startTime = startTime;
            this.endTime = endTime;
            this.workTime = workTime;
        }

        @Override
        public int getItemCount() {
            return processListItems == null ? 0 : processListItems.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            WorkflowViewHolder viewHolder = (WorkflowViewHolder) holder;
            if (processListItems != null && position < processListItems.size()) {
                ProcessList.ProcessListItem item = processListItems.get(position);
                if (item == null) return;
                viewHolder.title.setText(item.getProcessName());
                // Glide loads each process icon from its URL into the row's image view.
                Glide.with(getContext()).load(item.getIcon()).into(viewHolder.icon);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                        // WifiUtil.buildProcessUrl combines the process URL with the window start,
                        // end and work flag.
                        CommonWebView.startExcept(getContext(), WifiUtil.buildProcessUrl(item.getCurl(), startTime, endTime, workTime));
                    }
                });
            }
        }

        @Override
        public WorkflowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WorkflowViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.view_workflow_item, parent, false));
        }
    }

    /**
     * Keeps the item root for click handling alongside the icon and title.
     */
    private class WorkflowViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        View itemView;

        public WorkflowViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            icon = (ImageView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.text);
        }
    }


    /**
     * A null list does nothing and an empty list shows a notice. Otherwise the processes appear in
     * a bottom popup, four per row, over a dimmed mask.
     */
    public void showWorkflowList(ProcessList processList, long startTime, long endTime, boolean workTime) {
        if (processList == null) {
            return;
        }
        if (processList.getList() == null || processList.getList().size() == 0) {
            ConfirmDialog.alert(this, getString(R.string.no_workflow),
                    getString(R.string.iknow)).show();
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.view_popwin_workflow_list, null, false);
        RecyclerView listView = contentView.findViewById(R.id.workflow_list);
        listView.setLayoutManager(new GridLayoutManager(this, 4));
        // Full width and 310 dp tall, anchored to the bottom of the root view.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(310));
        contentView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        listView.setAdapter(new WorkflowAdapter(processList.getList(), popupWindow, startTime, endTime, workTime));
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.AnimationPop);
        // The mask fades in over 400 ms as the popup opens.
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(400);
        maskView.setVisibility(View.VISIBLE);
        maskView.startAnimation(animation);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        // On dismissal, by the close button, an item tap or an outside touch, the mask fades out
        // over 400 ms and is then removed with GONE.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Animation animation = new AlphaAnimation(1f, 0f);
                animation.setDuration(400);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        maskView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                maskView.startAnimation(animation);
            }
        });
    }


    /**
     * Punch types with their numeric codes: 0 for work, 1 for off-work and −1 when no slot
     * applies.
     */
    public enum PunchType {
        WORK(0),OFFWORK(1), UNKNOW(-1);

        public final int type ;

        private PunchType(int type){
            this.type = type;
        }

    }


    /**
     * With no current slot the type is UNKNOW and the button reverts to the generic label.
     * Otherwise the 48-hour marker on the start time picks WORK or OFFWORK.
     */
    public PunchType getPunchType(){
        PunchType punchType = PunchType.UNKNOW;
        Attendance attendance = findCurrentAttendance();
        if(attendance == null){
            punchText.setText(R.string.punch);
        } else{
            punchType = Math.abs(attendance.getStartTime()) >= 48 * 60 * 60 * 1000 ? PunchType.WORK : PunchType.OFFWORK;
        }

        return punchType;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Whenever the page resumes with ADB debugging on, an alert is shown whose button closes
        // the page; the rest of onResume is skipped.
        if (DeviceUtils.isAdbEnabled(this)) {
            ConfirmDialog.showAlert(this, null,
                    getString(R.string.developer_mode_mute), getString(R.string.iknow), false, view -> finishActivity(view));

            return;
        }
    }

    /** 返回 */
    private void finishActivity(View v) {
        // Finishes the page through the base class's getContext().
        getContext().finish();
    }
}

package im.yixin.qiye.module.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import im.yixin.b.qiye.common.task.executor.HeldRequests;
import im.yixin.b.qiye.module.attendance.alert.OuttingPunchResultDialog;
import im.yixin.b.qiye.module.attendance.alert.PunchResultDialog;
import im.yixin.b.qiye.module.attendance.fragment.OutingPunchFragment;
import im.yixin.b.qiye.module.attendance.model.LocationWrapper;
import im.yixin.b.qiye.module.attendance.model.OuttingPunchParams;
import im.yixin.b.qiye.module.attendance.model.OuttingPunchRecord;
import im.yixin.b.qiye.module.attendance.model.OuttingPunchRecordList;
import im.yixin.b.qiye.module.attendance.model.Attendance;
import im.yixin.b.qiye.module.attendance.model.AttendanceList;
import im.yixin.b.qiye.module.attendance.model.PunchDetail;
import im.yixin.b.qiye.network.http.req.DoPunchReqInfo;
import im.yixin.b.qiye.network.http.res.DoPunchResult;
import im.yixin.b.qiye.network.http.trans.AttendanceListTrans;
import im.yixin.b.qiye.network.http.trans.DoOuttingPunchTrans;
import im.yixin.b.qiye.network.http.trans.DoPunchTrans;
import im.yixin.b.qiye.network.http.trans.OuttingQueryRecordsTrans;
import im.yixin.b.qiye.network.http.trans.PunchDetailTrans;
import im.yixin.qiye.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AttendanceActivityTest {

    private static final long WHOLE_DAY = 24L * 60 * 60 * 1000 - 1;

    private HeldRequests requests;
    private AttendanceActivity activity;

    @Before
    public void setUp() {
        System.setProperty("qiye.location", "30.2741,120.1551,1 Office Road");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        requests = new HeldRequests();
        activity = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        HeldRequests.idle(50);
    }

    @After
    public void tearDown() {
        requests.close();
        System.clearProperty("qiye.location");
    }

    /** A rule for every weekday: one window over the whole day, punching at the given point. */
    private void serverSendsRule(float lat, float lng) {
        serverSendsRule(lat, lng, 0);
    }

    private void serverSendsRule(float lat, float lng, int allowFieldwork) {
        PunchDetail.Time time = new PunchDetail.Time();
        time.setWorkEarlyTime(0);
        time.setWorkOffTime(0);
        time.setWorkOffLatestTime(WHOLE_DAY);
        PunchDetail.Gps gps = new PunchDetail.Gps();
        gps.setLat(lat);
        gps.setLng(lng);
        gps.setDistance(300);
        PunchDetail.Method method = new PunchDetail.Method();
        method.setGps(Collections.singletonList(gps));
        Map<String, PunchDetail.AttendanceCalTime> days = new HashMap<>();
        for (int d = 0; d <= 7; d++) {
            PunchDetail.AttendanceCalTime ct = new PunchDetail.AttendanceCalTime();
            ct.setTimes(Collections.singletonList(time));
            ct.setMethods(method);
            days.put(String.valueOf(d), ct);
        }
        PunchDetail.Rule rule = new PunchDetail.Rule();
        rule.setAttendanceCalTimes(days);
        PunchDetail detail = new PunchDetail();
        detail.setRule(rule);
        detail.setAllowFieldwork(allowFieldwork);

        PunchDetailTrans detailTrans = requests.last(PunchDetailTrans.class);
        assertNotNull(detailTrans);
        HeldRequests.reply(detailTrans, 200, detail);

        Attendance today = new Attendance();
        today.setStartTime(Integer.MAX_VALUE);
        today.setEndTime(Integer.MAX_VALUE);
        today.setWorkEarlyTime(0);
        today.setWorkOffLatestTime(WHOLE_DAY);
        AttendanceList.AttendanceItem item = new AttendanceList.AttendanceItem();
        item.setDayType(AttendanceList.AttendanceItem.DAY_TYPE_WORK);
        item.setDateTime(detailTrans.getTime());
        item.setAttendances(new ArrayList<>(Collections.singletonList(today)));
        AttendanceList list = new AttendanceList();
        list.setList(Collections.singletonList(item));
        AttendanceListTrans listTrans = requests.last(AttendanceListTrans.class);
        assertNotNull(listTrans);
        HeldRequests.reply(listTrans, 200, list);
    }

    @Test
    public void punchInAtTheOfficeSendsTheDeviceLocationAndShowsTheResult() {
        serverSendsRule(30.2742f, 120.1552f);
        View punch = activity.findViewById(R.id.punch_pannel);
        assertTrue(punch.isEnabled());
        assertEquals(activity.getString(R.string.work_punch),
                ((TextView) activity.findViewById(R.id.punch_text)).getText().toString());

        punch.performClick();
        DoPunchTrans trans = requests.last(DoPunchTrans.class);
        assertNotNull(trans);
        DoPunchReqInfo req = (DoPunchReqInfo) trans.getReqData();
        assertEquals(30.2741f, req.getLat(), 0.00001f);
        assertEquals(120.1551f, req.getLng(), 0.00001f);
        assertEquals("1 Office Road", req.getAddress());
        assertEquals(AttendanceActivity.PunchType.WORK, req.punchStatus);

        DoPunchResult result = new DoPunchResult();
        result.setAttendanceStatus(DoPunchResult.PUNCH_NORMAL);
        HeldRequests.reply(trans, 200, result);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PunchResultDialog);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.punch_success),
                ((TextView) dialog.findViewById(R.id.result_text)).getText().toString());
    }

    @Test
    public void outingPunchSendsTheDeviceLocationAndShowsTheRecordedPlace() {
        serverSendsRule(39.9042f, 116.4074f, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_panel).getVisibility());
        activity.findViewById(R.id.outting_tab).performClick();
        HeldRequests.idle(100);
        OutingPunchFragment outing = (OutingPunchFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(OutingPunchFragment.TAG);
        assertNotNull(outing);
        assertEquals("1 Office Road", ((TextView) outing.getView().findViewById(R.id.loc_text)).getText().toString());

        outing.getView().findViewById(R.id.punch_pannel).performClick();
        DoOuttingPunchTrans trans = requests.last(DoOuttingPunchTrans.class);
        assertNotNull(trans);
        LocationWrapper place = ((OuttingPunchParams) trans.getReqData()).getAttendanceRecord();
        assertEquals(30.2741, place.getLat(), 0.00001);
        assertEquals(120.1551, place.getLng(), 0.00001);
        assertEquals("1 Office Road", place.getAddress());

        HeldRequests.reply(trans, 200, null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof OuttingPunchResultDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The punch reloads the outing records, which then list the new one.
        OuttingPunchRecord record = new OuttingPunchRecord();
        record.setId(5);
        record.setAddress("1 Office Road");
        record.setRecordTime(1700000000000L);
        record.setDetailUrl("https://apps.workapp.example/outing/5");
        OuttingPunchRecordList records = new OuttingPunchRecordList();
        records.setList(new ArrayList<>(Collections.singletonList(record)));
        HeldRequests.reply(requests.last(OuttingQueryRecordsTrans.class), 200, records);
        assertEquals(View.VISIBLE, outing.getView().findViewById(R.id.outting_punch_list).getVisibility());
        assertEquals(View.GONE, outing.getView().findViewById(R.id.empty_tips).getVisibility());
    }

    @Test
    public void farFromEveryPunchPointTheButtonStaysOffWithTheLocationError() {
        serverSendsRule(39.9042f, 116.4074f);
        assertFalse(activity.findViewById(R.id.punch_pannel).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cannot_punch_reason).getVisibility());
        assertEquals(activity.getString(R.string.punch_location_error),
                ((TextView) activity.findViewById(R.id.error_desc)).getText().toString());
    }

    @Test
    public void withoutARuleThePunchOnlyShowsANotice() {
        HeldRequests.reply(requests.last(PunchDetailTrans.class), 200, new PunchDetail());
        AttendanceList none = new AttendanceList();
        none.setList(new ArrayList<>());
        HeldRequests.reply(requests.last(AttendanceListTrans.class), 200, none);
        View punch = activity.findViewById(R.id.punch_pannel);
        assertTrue(punch.isEnabled());
        punch.performClick();
        HeldRequests.idle(50);
        assertNull(requests.last(DoPunchTrans.class));
    }
}

/*
 * Lists booked conferences and links to ordering, remaining time, help and history. onCreate logs
 * an EnterConference event, builds the views and shows a loading dialog. Each onStart requests
 * both the configuration and the conference list. The configuration response (action 2053) stores
 * resInfo, which the order, remaining-time and help buttons read and which decides whether the
 * history link is shown. The list response (action 2055) closes the dialog and replaces the list.
 * Remotes with what 7000 and action 7010 or 7014 request both again.
 */
package im.yixin.b.qiye.module.telemeeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.tracking.Events;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.telemeeting.adapter.OrderedTelConAdapter;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.b.qiye.network.http.res.TelConListResInfo;
import im.yixin.b.qiye.network.http.res.TelConfigResInfo;
import im.yixin.b.qiye.network.http.trans.TelConListTrans;
import im.yixin.b.qiye.network.http.trans.TelConfigTrans;
import im.yixin.b.qiye.nim.trans.NimTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class OrderedActivity extends TActionBarActivity implements View.OnClickListener {


    private TextView mHistory;
    private List<TelBookConferenceResInfo> telConferences;
    /**
     * Stays null until the first successful configuration response; until then, taps on order,
     * new, remaining-time and help do nothing.
     */
    private TelConfigResInfo resInfo;
    /**
     * Visible only while the conference list is empty.
     */
    private View newLayer;
    private View createView;
    private OrderedTelConAdapter orderedTelConAdapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, OrderedActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tele_booked_meeting);
        trackEvent(Events.EventType.EnterConference, null);
        initData();
        initView();

        // Only the list response dismisses this dialog, on success and on failure alike; the
        // configuration response leaves it open.
        LoadingDialog.show(this, AppState.getStringRes(R.string.is_loading2));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so the configuration and the list are fetched again each time the
        // activity becomes visible.
        getTelConList();
    }

    private void initData() {
        telConferences = new ArrayList<>();
    }

    /**
     * Sends two independent requests whose responses can arrive in either order; each one is
     * handled on its own in onReceiveRemote.
     */
    private void getTelConList() {
        FNHttpClient.telCongif(AppState.getAccount());
        FNHttpClient.telConferenceList();
    }

    private void initConferences() {
        ListView conferenceList = (ListView) findViewById(R.id.tel_booked_meeting);
        orderedTelConAdapter=new OrderedTelConAdapter(telConferences, OrderedActivity.this, OrderedTelConAdapter.NATURE_TYPE);
        conferenceList.setAdapter(orderedTelConAdapter);
        conferenceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TelDetailActivity.start(OrderedActivity.this, telConferences.get(position));
            }
        });
    }

    private void initView() {
        initActionBar();
        initConferences();
        initNewLayer();

        initAd();
        mHistory = (TextView) findViewById(R.id.tel_open_history);
        mHistory.setOnClickListener(this);
    }

    private void initAd() {
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tel_toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.arrow);
        }
        findViewById(R.id.tel_order).setOnClickListener(this);
        findViewById(R.id.tel_remaining_time).setOnClickListener(this);
        findViewById(R.id.tel_help).setOnClickListener(this);
    }

    private void initNewLayer() {
        newLayer = findViewById(R.id.tel_new_layer);
        createView = findView(R.id.tel_new_conference);
        createView.setOnClickListener(this);
    }

    /**
     * A non-null result replaces the whole list. A null result keeps the current items, but the
     * adapter is still notified and the empty layer is re-evaluated.
     */
    private void refresh(List<TelBookConferenceResInfo> newData) {
        if (newData != null) {
            telConferences.clear();
            telConferences.addAll(newData);
        }
        orderedTelConAdapter.notifyDataSetChanged();
        if (telConferences.size() > 0) {
            newLayer.setVisibility(View.GONE);
        } else {
            newLayer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dismisses the dialog before checking the remote, so it closes even when the response carries
     * an error hint.
     */
    private void handlConListRemote(Remote remote) {
        LoadingDialog.dismiss();
        if (remote != null) {
            TelConListTrans trans = (TelConListTrans) remote.getPayload();
            if (trans.isSuccess()) {
                TelConListResInfo listResInfo = (TelConListResInfo) trans.getResData();
                List<TelBookConferenceResInfo> newData = listResInfo.getConferences();
                refresh(newData);
            } else {
                HttpResHintUtils.showHint(this, trans);
            }
        }
    }

    private void handleConfigRemote(Remote remote) {
        if (remote != null) {
            TelConfigTrans trans = (TelConfigTrans) remote.getPayload();
            if (trans.isSuccess()) {
                resInfo = (TelConfigResInfo) trans.getResData();
                resInfo.getShowAd();
                // The history link is shown only when hasHistory is exactly 1; any other value
                // hides it.
                if (resInfo.getHasHistory() == 1) {
                    mHistory.setVisibility(View.VISIBLE);
                } else {
                    mHistory.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        if (remote.getWhat() == 2000) {
            int action = remote.getAction();
            switch (action) {
                case 2053:
                    handleConfigRemote(remote);
                    break;
                case 2055:
                    handlConListRemote(remote);
                    break;
            }
        } else if (remote.getWhat() == 7000) {
            NimTrans nt = (NimTrans) remote.getPayload();
            int action = remote.getAction();
            switch (action) {
                case 7010:
                    hasStart();
                    break;
                case 7014:
                    hasFinished();
                    break;
            }
        }
    }

    private void hasFinished() {
        getTelConList();
    }

    private void hasStart() {
        getTelConList();
    }

    private void callerChange(TelBookConferenceResInfo conference) {
        if (conference == null) {
            return;
        }
        for (TelBookConferenceResInfo resInfo : telConferences) {
            if (resInfo.getId() == conference.getId()) {
                resInfo.setDuration(conference.getDuration());
                resInfo.setOnlineNum(conference.getOnlineNum());
            }
        }
    }

    /**
     * New conference and order share one branch. The order screen receives the free end time and
     * the remaining-minutes URL, which the remaining-time button also opens, through startApp.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tel_open_history:
                HistoryActivity.start(this);
                break;
            case R.id.tel_new_conference:
            case R.id.tel_order:
                if (resInfo != null) {
                    TelOrderActivity.start(this,  resInfo.getFreeEndTime(),resInfo.getRemainingMinutesUrl());
                }
                break;
            case R.id.tel_remaining_time:
                if (resInfo != null) {
                    CommonWebView.startApp(this, resInfo.getRemainingMinutesUrl());
                }
                break;
            case R.id.tel_help:
                if (resInfo != null) {
                    CommonWebView.startExcept(this, resInfo.getHelpPage());
                }
                break;
        }
    }
}

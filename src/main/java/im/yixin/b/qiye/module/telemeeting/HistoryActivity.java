/*
 * Shows conference history records page by page, 20 at a time, in a list that loads more when
 * pulled from its end. onCreate requests the first page with start time 0. Responses arrive in
 * onReceiveRemote as what 2000 with action 2057 and are appended to telConferences, the list
 * instance the adapter displays. Each further pull requests the next page, using the last loaded
 * record's end time as the start. Pulling is switched off when the server's more flag is 0, when
 * the list ends up empty, or on a request error; in the last two cases a hint text is shown.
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
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshBase;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshListView;
import im.yixin.b.qiye.module.telemeeting.adapter.OrderedTelConAdapter;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.b.qiye.network.http.res.TelHistoryResInfo;
import im.yixin.b.qiye.network.http.trans.TelHistoryTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends TActionBarActivity implements View.OnClickListener{


    /**
     * Page size sent with every history request.
     */
    private static final int requestSize = 20;
    private PullToRefreshListView conferenceList;
    private OrderedTelConAdapter adapter;
    private List<TelBookConferenceResInfo> telConferences;
    private TextView mHistoryHint;
    private TextView mTitle;
    /**
     * Server's more flag from the latest successful response; a value of 0 turns pulling off.
     */
    private int more;

    public static void start(Context context){context.startActivity(new Intent(context,HistoryActivity.class));}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tel_history);

        // initData must run before initView, because the adapter is built around this exact list
        // instance and later pages are appended to it rather than replacing it.
        initData();
        initView();
        getHistoryList(0, requestSize);
    }

    private void initData() {
        telConferences = new ArrayList<>();
    }

    private void getHistoryList(long startTime,int requestSize){
        FNHttpClient.telConHistoryList(startTime,requestSize);
    }

    private void initConferences() {
        conferenceList = (PullToRefreshListView) findViewById(R.id.tel_meetings);
        conferenceList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        conferenceList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (telConferences.isEmpty()) {
                    // The first page response completes this refresh when it arrives.
                    return;
                }
                // Paging cursor: the end time of the last loaded record becomes the start time of
                // the next request.
                TelBookConferenceResInfo info = telConferences.get(telConferences.size() - 1);
                loadMoreData(info);
            }
        });
        adapter = new OrderedTelConAdapter(telConferences, this, OrderedTelConAdapter.CALENDAR_TYPE);
        conferenceList.setAdapter(adapter);
        conferenceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one from the list position to get the data index, whereas
                // OrderedActivity's plain ListView uses the position directly.
                TelDetailActivity.start(HistoryActivity.this, telConferences.get(position - 1));
            }
        });
    }

    private void initView() {
        initActionBar();
        initConferences();
        mHistoryHint= (TextView)findViewById(R.id.tel_msg_hint);
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tel_toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.arrow);
        }
    }

    /**
     * Appends rather than replaces, so pages accumulate. Example: a first page of 20 with more 1
     * keeps pulling on, and a second page of 5 with more 0 turns it off. An empty total shows the
     * no-history hint, which also turns pulling off.
     */
    private void refresh(List<TelBookConferenceResInfo> newData) {
        if (newData != null && newData.size() > 0) {
            telConferences.addAll(newData);
        }
        if (telConferences.size() > 0) {
            adapter.notifyDataSetChanged();
        } else {
           setHintText(AppState.getStringRes(R.string.no_appointment_history));
        }
        if(more==0){
            conferenceList.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }


    private void handHistoryRemote(Remote remote) {
        // Completes the pull before checking the result, so the indicator stops on failure as
        // well.
        conferenceList.onRefreshComplete();
        TelHistoryTrans trans = (TelHistoryTrans) remote.getPayload();
        if (trans.isSuccess()) {
            TelHistoryResInfo resInfo=(TelHistoryResInfo)trans.getResData();
            List<TelBookConferenceResInfo> newData = resInfo.getList();
            more=resInfo.getMore();
            refresh(newData);
        }else{
            setHintText(AppState.getStringRes(R.string.request_error));
        }

    }
    /**
     * Empty text is ignored. Otherwise pulling is turned off, and nothing in this activity turns
     * it back on.
     */
    private void setHintText(String hintText){
        if(!StringUtils.isEmpty(hintText)){
            conferenceList.setMode(PullToRefreshBase.Mode.DISABLED);
            mHistoryHint.setVisibility(View.VISIBLE);
            mHistoryHint.setText(hintText);
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Only what 2000 with action 2057 is handled here; all other remotes are ignored.
        if (remote.getWhat() == 2000) {
            int action = remote.getAction();
            switch (action) {
                case 2057:
                    handHistoryRemote(remote);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    private void loadMoreData(TelBookConferenceResInfo info){
        getHistoryList(info.getEndTime() , requestSize);
    }
}

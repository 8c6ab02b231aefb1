/*
 * Shows the calls of an ongoing telephone conference as a list that loads more from the end.
 * onCreate reads the list item extra, builds the views, then requests the first page with a
 * last-update time of 0 and the item's last call id. Each reply comes back as a remote with what
 * 2000 and action 2094. handInfoRemote appends its calls to telCalls, the list the adapter shows,
 * updates the member count and records whether more calls remain. Pulling up asks for the page
 * after the last loaded call.
 */
package im.yixin.b.qiye.module.telemeeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshBase;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshListView;
import im.yixin.b.qiye.module.telemeeting.adapter.TelCallViewHolder;
import im.yixin.b.qiye.module.telemeeting.telbean.TelCall;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.res.tel.TelGetNowInfoResInfo;
import im.yixin.b.qiye.network.http.res.tel.TelGetNowItemResInfo;
import im.yixin.b.qiye.network.http.trans.tel.TelGetNowInfoTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class TelNowDetailActivity extends TActionBarActivity implements View.OnClickListener, ViewHolderProvider{
    public static final String ARG_NOW_LIST_ITEM = "arg_now_list_item";
    private TelGetNowItemResInfo nowItemResInfo;
    private PullToRefreshListView callsList;
    private TextView tvNumber;
    private BaseListAdapter<TelCall> adapter;
    private List<TelCall> telCalls;
    private TelGetNowInfoResInfo nowInfoResInfo;
    /**
     * More-calls flag from the latest reply; 0 switches paging off in refresh.
     */
    private int more;
    public static void start(Context context, TelGetNowItemResInfo resInfo){
        Intent intent = new Intent(context, TelNowDetailActivity.class);
        intent.putExtra(ARG_NOW_LIST_ITEM, resInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tel_now_detail);
        initData();
        initView();
        // The first page is requested only after initView, since the reply updates tvNumber,
        // callsList and the adapter.
        getCallList(nowItemResInfo.getNowId(), 0, nowItemResInfo.getLastCallId());
    }

    private void initData() {
        nowItemResInfo = (TelGetNowItemResInfo) getIntent().getSerializableExtra(ARG_NOW_LIST_ITEM);
        telCalls = new ArrayList<>();
    }

    private void getCallList(long confId, long lastUpdateTime, long id) {
        FNHttpClient.telNowInfo(confId, lastUpdateTime, id);
    }
    private void initList(){
        callsList = (PullToRefreshListView)findViewById(R.id.tel_now_calls);
        callsList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        callsList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // With nothing loaded there is no last call to page from, so the pull indicator is
                // cleared and no request is sent.
                if(telCalls.size() == 0){
                    callsList.onRefreshComplete();
                    return;
                }
                TelCall telCall = telCalls.get(telCalls.size() - 1);
                loadMoreData(telCall);
            }
        });
        // The adapter is built over telCalls, so refresh only has to add to that list and notify.
        adapter = new BaseListAdapter<>(this, telCalls,this);
        callsList.setAdapter(adapter);
    }

    private void initView() {
        initActionBar();
        ((TextView)findViewById(R.id.tel_now_theme)).setText(nowItemResInfo.getTheme());
        tvNumber = (TextView)findViewById(R.id.tel_now_contact);
        // Shows the member count from the list item until a successful reply replaces it with the
        // size of the returned member list.
        tvNumber.setText(nowItemResInfo.getMembers() + getResources().getString(R.string.person));
        tvNumber.setOnClickListener(this);
        initList();
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tel_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.arrow);
        }
    }

    /**
     * Replies append rather than replace, so each page adds to the calls already shown. A null or
     * empty list still notifies the adapter.
     */
    private void refresh(List<TelCall> callList){
        if(callList != null && callList.size() > 0){
            telCalls.addAll(callList);
        }
        adapter.notifyDataSetChanged();
        // Once a reply reports no more calls, pulling is disabled and no further pages are
        // requested.
        if(more == 0) {
            callsList.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    private void handInfoRemote(Remote r) {
        // The pull indicator is cleared before success is checked, so a failed load does not leave
        // it spinning.
        callsList.onRefreshComplete();
        TelGetNowInfoTrans trans = ((TelGetNowInfoTrans) r.getPayload());
        if(trans.isSuccess()){
            nowInfoResInfo = (TelGetNowInfoResInfo)trans.getResData();
            List<TelCall> callList = nowInfoResInfo.getCallList();
            more = nowInfoResInfo.getMoreCallList();
            tvNumber.setText(nowInfoResInfo.getMemberList().size() + getResources().getString(R.string.person));
            refresh(callList);
        }else{
            // The server's message is shown when present; a generic hint covers replies without
            // one.
            if(!StringUtils.isEmpty(trans.getResMsg())){
                ToastUtils.showToast(this, trans.getResMsg());
            }else{
                HttpResHintUtils.showHint(this, trans);
            }
        }
    }

    @Override
    public void onReceiveRemote(Remote r) {
        // Only remotes with what 2000 concern this screen.
        if(r.getWhat() != 2000)
            return;
        switch (r.getAction()){
            case 2094:
                handInfoRemote(r);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tel_now_contact:
                // The member list exists only after a successful reply, so taps before then are
                // ignored.
                if(nowInfoResInfo != null){
                    TelContactListActivity.start(this, (ArrayList) nowInfoResInfo.getMemberList());
                }
                break;
        }
    }

    private void loadMoreData(TelCall call){
        long confId = nowItemResInfo.getNowId();
        // Paging resumes after the last shown call, passing its start time and id as the cursor.
        long lastUpdateTime = call.getStartTime();
        long lastCallId = call.getId();
        getCallList(confId, lastUpdateTime, lastCallId);
    }

    @Override
    public Class<? extends BaseViewHolder> viewHolderAtPosition(int position) {
        return TelCallViewHolder.class;
    }

    @Override
    public boolean enabled(int position) {
        // Rows are not clickable.
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

}

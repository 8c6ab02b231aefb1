/*
 * Lists the telephone meetings held in one group, fetched page by page from the server, with a
 * button to start a new meeting and a row tap that recreates a past meeting. start parses the
 * group id and launches the screen. onCreate reads the extras, builds the views and fires the
 * first request, and replies arrive later in onReceiveRemote, which passes list pages to refresh
 * and recreate results to afterRecreateRes. dataSet is shared by the adapter, the pull-to-load
 * pager and the row click, while clear and more decide whether a page replaces or extends the rows
 * and whether paging stays on.
 */
package im.yixin.b.qiye.module.telemeeting;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.permision.PermissionCallback;
import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.common.ui.views.NetworkErrorViews;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util.PermissionUtils;
import im.yixin.b.qiye.common.contacts.ContactsCache;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.module.audiovideo.CallStartChecker;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.biz.qiye.module.selector.SelectorHelper;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshBase;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshListView;
import im.yixin.b.qiye.module.telemeeting.adapter.TelNowInGroupHolder;
import im.yixin.b.qiye.module.telemeeting.config.TelConfigManager;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.res.tel.TelCreateNowResInfo;
import im.yixin.b.qiye.network.http.res.tel.TelGetNowItemResInfo;
import im.yixin.b.qiye.network.http.res.tel.TelGetNowListResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.network.http.trans.tel.TelRecreateNowTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <h3>群内会议列表</h3><br/>
 */
public class TelNowsInGroupActivity extends TelBindServiceActivity implements View.OnClickListener, ViewHolderProvider {
    /**
     * Intent extra keys: the group id travels as a long and the group name as a string.
     */
    public static final String ARG_GID = "arg_gid";
    public static final String ARG_GNAME = "arg_gname";
    /**
     * Request code that onActivityResult matches to pick up the contacts chosen for a new meeting.
     */
    public static final int SELECT_CONTACT_REQ = 1000;
    /**
     * Page size sent with every list request.
     */
    protected final static int requestSize = 20;
    private PullToRefreshListView nowsList;
    private BaseListAdapter<TelGetNowItemResInfo> adapter;
    private List<TelGetNowItemResInfo> dataSet;
    private long gId;
    private String gname;
    /**
     * hasMore value from the last successful page; once it is 0, refresh disables pull-to-load.
     */
    private int more;
    private View nonHint;
    private FrameLayout listRoot;
    /**
     * When set, refresh empties dataSet before adding the next page; it is reset after use and
     * also after a failed page.
     */
    private boolean clear;
    /**
     * Second reset flag that refresh reads together with clear; both are reset at the same time.
     */
    private boolean telEndClear;
    private boolean isFistUi;

    /**
     * A gid that does not parse as a long is only logged and the screen is not opened. For
     * example, "123" launches with ARG_GID 123L, while "abc" returns early.
     */
    public static void start(Context context, String gid, String gname) {
        long id;
        try {
            id = Long.parseLong(gid);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        Intent intent = new Intent(context, TelNowsInGroupActivity.class);
        intent.putExtra(ARG_GID, id);
        intent.putExtra(ARG_GNAME, gname);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tel_nows_in_group);
        // initData must run before initView, because initList hands dataSet to the adapter, and
        // the views must exist before the no-network view is attached to listRoot.
        initData();
        initView();
        /*是否具备联系人权限区别流程*/
        boolean granted = PermissionUtils.requestPermission(this,
                Manifest.permission.READ_CONTACTS, 504);
        // Without READ_CONTACTS granted, the shared contacts cache is released; request code 504
        // comes back in onRequestPermissionsResult.
        if (!granted) {
            ContactsCache.getInstance().release();
        }

        // When checkNetworkBroken returns true, the first page is requested at once. Otherwise a
        // no-network view covers the list, and clicking it hides the view and retries initRequest.
        if (NetworkUtils2.checkNetworkBroken(this)) {
            initRequest();
        } else {
            NetworkErrorViews.showNoNetwork(listRoot, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NetworkErrorViews.hideNoNetwork(listRoot);
                    initRequest();
                }
            });
        }
    }

    /**
     * 联系人权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Once the permission is allowed, the contacts cache is released; a denial is ignored.
        PermissionUtils.handlePermissionResult(getContext(), requestCode, permissions, grantResults, new PermissionCallback() {
            @Override
            public void onPermissionAllowed() {
                ContactsCache.getInstance().release();
            }

            @Override
            public void onPermissionDenied() {
                /*没有进行任何异常处理*/
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Makes the next list response replace the current rows rather than append to them, but
        // only while no rows are shown yet, so later pages keep appending.
        clear = dataSet.isEmpty();
    }

    private void initRequest() {
        // Reloads the user's telephone config, which the click handlers later read through
        // getTelMyResInfo, then requests the first page with a lastCreateTime of 0, whereas later
        // pages pass the last row's time.
        TelConfigManager.getInstance().reqMyConfig();
        //刷新会议列表
        getNowList(0);
    }

    private void initData() {
        // A missing ARG_GID yields 0, which is then sent as the group id in every request.
        gId = getIntent().getLongExtra(ARG_GID, 0);
        gname = getIntent().getStringExtra(ARG_GNAME);
        dataSet = new ArrayList<>();
    }

    private void getNowList(long lastCreateTime) {
        // Nothing is returned here; the reply arrives later in onReceiveRemote under action 2091.
        FNHttpClient.telGetNowList(gId, lastCreateTime, requestSize);
    }

    private void initList() {
        listRoot = (FrameLayout) findViewById(R.id.list_root);
        findViewById(R.id.tel_create_now).setOnClickListener(this);
        nowsList = (PullToRefreshListView) findViewById(R.id.tel_now_list);
        // Only pulling from the end of the list is enabled, and that pull loads the next page.
        nowsList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        nowsList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Paths that send no request end the pull at once with onRefreshComplete; when a
                // request is sent, handGetNowListRemote ends the pull when the reply arrives.
                if (NetworkUtils2.checkNetworkBroken(getBaseContext())) {
                    if (dataSet.size() > 0) {
                        // The last row's create time is the cursor for the next page; for example,
                        // with 20 rows shown, dataSet.get(19) supplies it.
                        TelGetNowItemResInfo nowItemResInfo = dataSet.get(dataSet.size() - 1);
                        loadMoreData(nowItemResInfo);
                    } else {
                        nowsList.onRefreshComplete();
                    }
                } else {
                    nowsList.onRefreshComplete();
                }
            }
        });
        nowsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // CallStartChecker can veto the tap first. Then, with config loaded and no meeting
                // running, the row is recreated; a running meeting gives a toast, and missing
                // config does nothing.
                if (!CallStartChecker.checkCanStart(false)) {
                    return;
                }
                if (TelConfigManager.getInstance().getTelMyResInfo() != null) {
                    if (!TelConfigManager.getInstance().hasNowRunning()) {
                        onRecreateNow(position);
                    } else {
                        ToastUtils.showToast(TelNowsInGroupActivity.this, AppState.getStringRes(R.string.tel_has_runing));
                    }
                }
            }
        });
        // The adapter wraps dataSet itself, so refresh edits that list in place and only needs
        // notifyDataSetChanged.
        adapter = new BaseListAdapter<>(this, dataSet, this);
        nowsList.setAdapter(adapter);
    }

    private void onRecreateNow(int position) {
        // Goes ahead only when the network check passes: it records the analytics event and shows
        // the loading dialog that afterRecreateRes dismisses.
        if (NetworkUtils2.checkNetworkWithRes(this, R.string.network_is_not_available)) {
            trackEvent("Telecon_GroupHistory_Mobile_aos", null);
            LoadingDialog.show(TelNowsInGroupActivity.this, null);
            doRecreateNow(position);
        }
    }


    private void doRecreateNow(int position) {
        LoadingDialog.show(TelNowsInGroupActivity.this, null);
        // The click position is reduced by one before indexing dataSet, so position 1 maps to the
        // first row at index 0.
        FNHttpClient.telRecreateNow(dataSet.get(position - 1));
    }

    private void initView() {
        initActionBar();
        nonHint = findViewById(R.id.tel_msg_hint);
        initList();
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tel_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.title_closed_normal);
        }
    }

    /**
     * A page is appended unless a reset flag is set; in that case dataSet is emptied first and
     * both flags are cleared. For example, onStart with no rows sets clear, the first 20 rows fill
     * the list, and the next pull appends 20 more. The empty hint shows whenever dataSet ends up
     * empty. Paging turns off once more is 0 and is not turned back on here.
     */
    private void refresh(List<TelGetNowItemResInfo> nows) {
        if (clear || telEndClear) {
            clear = false;
            telEndClear = false;
            dataSet.clear();
        }
        if (nows != null && nows.size() > 0) {
            dataSet.addAll(nows);
        }
        adapter.notifyDataSetChanged();
        if (dataSet.size() == 0) {
            nonHint.setVisibility(View.VISIBLE);
        } else {
            nonHint.setVisibility(View.GONE);
        }
        if (more == 0) {
            nowsList.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isFistUi = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isFistUi = false;
    }

    private void handGetNowListRemote(Remote remote) {
        // The pull indicator is completed on both outcomes. A failed page drops the pending clear,
        // so the next successful page appends, and the server message or a generic hint is shown.
        nowsList.onRefreshComplete();
        FNHttpsTrans trans = (FNHttpsTrans) remote.getPayload();
        if (trans.isSuccess()) {
            TelGetNowListResInfo info = (TelGetNowListResInfo) trans.getResData();
            List<TelGetNowItemResInfo> nows = info.getList();
            more = info.getHasMore();
            refresh(nows);
        } else {
            clear = false;
            if (!StringUtils.isBlank(trans.getResMsg())) {
                ToastUtils.showToast(this, trans.getResMsg());
            } else {
                HttpResHintUtils.showHint(this, trans);
            }
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Only actions 2091 (a list page) and 2093 (a recreate result) are handled; any other
        // action is ignored.
        switch (remote.getAction()) {
            case 2091:
                handGetNowListRemote(remote);
                break;
            case 2093:
                afterRecreateRes(remote);
                break;
        }
    }

    /**
     * On success, the returned meeting info opens TelCreateNowActivity with null contacts. A
     * failure reaches TelNowDialogHelp.createError only when config is loaded, since the recharge
     * URL comes from it; otherwise nothing is shown beyond dismissing the loading dialog.
     */
    private void afterRecreateRes(Remote remote) {
        LoadingDialog.dismiss();
        TelRecreateNowTrans trans = (TelRecreateNowTrans) remote.getPayload();
        if (trans.isSuccess()) {
            TelCreateNowResInfo info = (TelCreateNowResInfo) trans.getResData();
            TelCreateNowActivity.start(this, null, gId, gname, info, 3);
        } else {
            if (TelConfigManager.getInstance().getTelMyResInfo() != null) {
                TelNowDialogHelp.createError(this, trans, TelConfigManager.getInstance().getTelMyResInfo().getRemainingMinutesUrl());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tel_create_now:
                onCreateClick();
                break;
        }
    }

    /**
     * Same gate as the row click: without config nothing happens, a running meeting gives a toast,
     * and otherwise the contact selector opens.
     */
    private void onCreateClick() {
        if (TelConfigManager.getInstance().getTelMyResInfo() != null) {
            if (!TelConfigManager.getInstance().hasNowRunning()) {
                selectContact();
            } else {
                ToastUtils.showToast(this, AppState.getStringRes(R.string.tel_has_runing));
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chosen contacts are read from SelectorHelper's cached intent rather than from data;
        // a missing list is ignored.
        if (requestCode == SELECT_CONTACT_REQ && resultCode == Activity.RESULT_OK) {
            @SuppressWarnings("unchecked")
            ArrayList<TelContact> contacts = (ArrayList<TelContact>) SelectorHelper.getCachedIntent().getSerializableExtra("TelContacts");
            if (contacts != null) {
                startCreateNow(contacts);
            }
        }
    }

    public void startCreateNow(ArrayList<TelContact> contacts) {
        if (TelConfigManager.getInstance().getTelMyResInfo() != null) {
            // A new meeting passes the contacts and null meeting info, whereas afterRecreateRes
            // passes null contacts and the server info; both pass 3 as the last argument.
            TelCreateNowActivity.start(this, contacts, gId, gname, null, 3);
        }
    }

    private void selectContact() {
        // The group id is handed to the selector as a string.
        SelectorFactory.launch(this, SelectorFactory.createTelTeamSelector(this, "" + gId), SELECT_CONTACT_REQ);
    }


    private void loadMoreData(TelGetNowItemResInfo nowItemResInfo) {
        // A null row sends no request.
        if (nowItemResInfo == null) {
            return;
        }
        getNowList(nowItemResInfo.getLastCreateTime());
    }

    @Override
    public Class<? extends BaseViewHolder> viewHolderAtPosition(int position) {
        // Every row uses the same holder, which matches the single view type and every position
        // being enabled.
        return TelNowInGroupHolder.class;
    }

    @Override
    public boolean enabled(int position) {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}

/*
 * Tab page that lists booked phone conferences, with buttons to book a new one and to open
 * history. onActivityCreated runs initData, which creates the dataset and adapter, and then init,
 * which binds views and gives that adapter to the list. onStart and the start and end pushes call
 * onCurrent, which reloads from offset 0 while the fragment is visible. doRequestList allows one
 * request at a time through isRequsting. handleRemote clears that flag, ends pull-to-refresh and
 * hands successful results to refresh, which merges them into dataset and decides which hint,
 * first-use layer and history views show. Protected hooks for the request, adapter, parsing,
 * paging, labels and item click can be overridden; in this class hasMore returns 0, so paging is
 * turned off after each successful load.
 */
package im.yixin.b.qiye.module.telemeeting.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.b.qiye.common.ui.fragment.TabFragment;
import im.yixin.qiye.module.audiovideo.CallStartChecker;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshBase;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshListView;
import im.yixin.b.qiye.module.telemeeting.HistoryActivity;
import im.yixin.b.qiye.module.telemeeting.TelDetailActivity;
import im.yixin.b.qiye.module.telemeeting.TelNowDialogHelp;
import im.yixin.b.qiye.module.telemeeting.TelOrderActivity;
import im.yixin.b.qiye.module.telemeeting.adapter.OrderedTelConAdapter;
import im.yixin.b.qiye.module.telemeeting.adapter.TelOrderedConAdapter;
import im.yixin.b.qiye.module.telemeeting.config.TelConfigManager;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.b.qiye.network.http.res.TelConListResInfo;
import im.yixin.b.qiye.network.http.res.tel.TelMyResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class TelAppointmentFragment extends TabFragment implements View.OnClickListener {
    protected View tel_empty_hint;
    protected View tel_first_layer;
    protected TextView tel_now_greet;
    protected TextView tel_now_greet_content;
    protected ImageView tel_first_icon;
    protected TextView tel_list_hint;
    protected TextView tel_create;
    protected TextView tel_history;

    protected PullToRefreshListView tel_now_list;

    /**
     * Set by onCurrent to ask for a full reload. It is read by refresh to clear the old rows and
     * scroll to the top, then reset there or on a failed response.
     */
    protected boolean clearDataset; // 清空dataset
    protected BaseAdapter adapter;

    protected List<TelBookConferenceResInfo> dataset;

    /**
     * Page size passed to requestList; this class's requestList ignores it.
     */
    protected static final int requestSize = 20;
    /**
     * Set when a request is sent and cleared only in handleRemote, so at most one list request is
     * in flight.
     */
    protected boolean isRequsting;

    /**
     * The config request sent from onClick. A 2090 result is acted on only when it is this same
     * transaction.
     */
    private FNHttpsTrans mFNHttpsTrans;
    /**
     * Set when an end push arrives, so the history button can show before TelConfigManager reports
     * history.
     */
    private boolean hasHistory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tel_immediate_meeting, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start of the fragment triggers a full reload through onCurrent.
        onCurrent();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must come first because init gives the adapter it creates to the list view.
        initData();
        init();
    }

    @Override
    public void onReceiveRemote(Remote result) {
        switch (result.getAction()) {
            // 电话会议列表
            case 2055:
                handleRemote(result);
                break;
            // 我的电话会议配置
            case 2090:
                FNHttpsTrans fnHttpsTrans = (FNHttpsTrans) result.getPayload();
                // Once the config this fragment asked for has loaded, clicking create again finds
                // it cached and opens the booking screen.
                if (fnHttpsTrans.same(mFNHttpsTrans) && fnHttpsTrans.isSuccess()) {
                    tel_create.performClick();
                }
                break;
            // 电话会议开始通知
            case 7010:
                onCurrent();
                break;
            // 电话会议结束通知
            case 7014:
                // A conference that has ended means history now exists, so the history button is
                // allowed before the reload.
                hasHistory = true;
                onCurrent();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCurrent() {
        // A hidden fragment does not reload; the request always starts from offset 0.
        if (isVisible()) {
            clearDataset = true;
            doRequestList(0, requestSize);
        }
    }

    protected void init() {
        tel_first_layer = findView(R.id.tel_first_layer);
        tel_first_icon = (ImageView) findView(R.id.tel_first_icon);
        tel_empty_hint = findView(R.id.tel_empty_hint);
        tel_now_greet = (TextView) findView(R.id.tel_now_greet);
        tel_now_greet_content = (TextView) findView(R.id.tel_now_greet_content);
        tel_create = (TextView) findView(R.id.tel_create);
        tel_list_hint = (TextView) findView(R.id.tel_list_hint);
        tel_history = (TextView) findView(R.id.tel_history);

        tel_now_list = (PullToRefreshListView) findView(R.id.tel_now_list);
        // Pull-to-refresh only works from the bottom, as a load-more gesture.
        tel_now_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        tel_now_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                // When checkNetworkBroken returns true, the next page is requested from
                // getLastTime. Otherwise a posted runnable closes the refresh indicator so the
                // pull does not stay open.
                if (NetworkUtils2.checkNetworkBroken(getActivity())) {
                    doRequestList(getLastTime(), requestSize);
                } else {
                    refreshView.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView.onRefreshComplete();
                        }
                    });
                }
            }
        });
        ListView listView = tel_now_list.getRefreshableView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onTelItemClick(position);
            }
        });
        // This is the adapter from initData, bound to the same dataset list that refresh changes.
        listView.setAdapter(adapter);

        tel_create.setOnClickListener(this);
        tel_history.setOnClickListener(this);
        decorView();
    }

    protected void initData() {
        dataset = new ArrayList<>();
        adapter = getAdapter();
    }

    protected void doRequestList(long createTime, int size) {
        // If a request is in flight or there is no network, nothing is sent and clearDataset stays
        // set, so the next load that does go through still does a full reload.
        if (!isRequsting && NetworkUtils2.isNetworkAvailable(getActivity())) {
            isRequsting = true;
            requestList(createTime, size);
        }
    }

    /**
     * The base request ignores both arguments and always fetches the whole list.
     */
    protected void requestList(long createTime, int size) {
        FNHttpClient.telConferenceList();
    }

    protected BaseAdapter getAdapter() {
        return new TelOrderedConAdapter(dataset, getActivity(), OrderedTelConAdapter.NATURE_TYPE);
    }

    protected void onTelItemClick(int position) {
        // List positions are one ahead of dataset indices: position 1 opens dataset element 0.
        TelDetailActivity.start(getContext(), dataset.get(position - 1));
    }

    protected void decorView() {
        tel_list_hint.setText(R.string.tel_book_hint);
        tel_history.setVisibility(View.VISIBLE);
        tel_create.setText(R.string.tel_book_conference);
    }

    protected List<TelBookConferenceResInfo> parseRespond(FNHttpsTrans trans) {
        TelConListResInfo telConListResInfo = (TelConListResInfo) trans.getResData();
        return telConListResInfo.getConferences();
    }

    protected void setEmptyUI() {
        // History counts as present if the cached config says so or an end push arrived this
        // session.
        if (TelConfigManager.getInstance().hasHistory() || hasHistory) {
            showUi(true, false, true);
        } else {
            showUi(false, true, false);
            tel_first_icon.setImageResource(R.drawable.tel_pic_appointment);
            String name = ContactsDataCache.getInstance().getContactName(
                    AppState.getAccount());
            // The greeting inserts the current account's contact name into a formatted string.
            tel_now_greet.setText(getResources().getString(R.string.tel_now_greet, name));
            tel_now_greet_content.setText(R.string.tel_appoint_non_hint);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tel_create: {
                // Checks run in order: a missing phone shows the unusable dialog, a country code
                // other than 86 shows the unbind dialog, and then the call checker and network
                // check must pass. Then a cached config opens the booking screen with its
                // remaining-minutes URL; without one, the config is requested and the 2090 result
                // clicks create again.
                if (StringUtils.isEmpty(AppState.getPhone())) {
                    TelNowDialogHelp.showUnusable(getActivity());
                } else if (!"86".equals(AppState.getCountryCode())) {
                    // 非86开头的用户给出提示
                    TelNowDialogHelp.showUnBind(getActivity());
                } else if (CallStartChecker.checkCanStart(false)) {
                    if (NetworkUtils2.checkNetworkBroken(getActivity())) {
                        TelMyResInfo telMyResInfo = TelConfigManager.getInstance().getTelMyResInfo();
                        if (telMyResInfo != null) {
                            TelOrderActivity.start(getActivity(), 0, telMyResInfo.getRemainingMinutesUrl());
                        } else {
                            mFNHttpsTrans = TelConfigManager.getInstance().reqMyConfig();
                        }
                    }
                }
                break;
            }
            case R.id.tel_history: {
                // 历史纪录
                HistoryActivity.start(getActivity());
                break;
            }
            default: {
                break;
            }
        }
    }

    protected void handleRemote(Remote result) {
        // The flag and the refresh indicator are reset before the success check, so a failed
        // response also unblocks later requests.
        isRequsting = false;
        tel_now_list.onRefreshComplete();
        FNHttpsTrans trans = (FNHttpsTrans) result.getPayload();
        if (trans.isSuccess()) {
            List<TelBookConferenceResInfo> list = parseRespond(trans);
            // A hasMore of 0 disables pulling; with this class's hasMore, that happens on every
            // successful load.
            if (hasMore(trans) == 0) {
                tel_now_list.setMode(PullToRefreshBase.Mode.DISABLED);
            }
            refresh(list);
        } else {
            // On failure the rows already shown stay, and the pending full-reload flag is dropped.
            clearDataset = false;
            if (!StringUtils.isEmpty(trans.getResMsg())) {
                ToastUtils.showToast(getActivity(), trans.getResMsg());
            } else {
                HttpResHintUtils.showHint(getActivity(), trans);
            }
        }
    }

    /**
     * Returns how many more items exist; 0 means none, and this base version always returns 0.
     */
    protected int hasMore(FNHttpsTrans trans) {
        return 0;
    }

    /**
     * Anchor time for the next page; the base version gives 0.
     */
    protected long getLastTime() {
        return 0L;
    }

    /**
     * Clears first when a full reload is pending, then appends the new rows. Non-empty data is
     * shown with the first-use layer hidden, and empty data falls back to setEmptyUI. For example,
     * a reload that returns 3 rows with no history known shows the list hint and hides both the
     * first-use layer and the history button.
     */
    private void refresh(List<TelBookConferenceResInfo> list) {
        if (clearDataset) {
            dataset.clear();
        }
        if (list != null && list.size() > 0) {
            dataset.addAll(list);
        }
        if (dataset.size() > 0) {
            adapter.notifyDataSetChanged();
            // Only a full reload scrolls back to the top; appended pages keep the scroll position.
            if (clearDataset) {
                ListView listView = tel_now_list.getRefreshableView();
                listView.setSelection(0);
            }
            if (!TelConfigManager.getInstance().hasHistory() && !hasHistory) {
                showUi(false, false, false);
            } else {
                showUi(false, false, true);
            }
        } else {
            adapter.notifyDataSetChanged();
            setEmptyUI();
        }
        if (clearDataset) {
            clearDataset = false;
        }
    }

    /**
     * listHint true shows tel_empty_hint and makes tel_list_hint INVISIBLE, keeping its space;
     * false does the reverse, with tel_empty_hint GONE. The other two flags toggle the first-use
     * layer and the history button between VISIBLE and GONE.
     */
    private void showUi(boolean listHint, boolean emptyHint, boolean history) {
        if (listHint) {
            tel_empty_hint.setVisibility(View.VISIBLE);
            tel_list_hint.setVisibility(View.INVISIBLE);
        } else {
            tel_empty_hint.setVisibility(View.GONE);
            tel_list_hint.setVisibility(View.VISIBLE);
        }

        if (emptyHint) {
            tel_first_layer.setVisibility(View.VISIBLE);
        } else {
            tel_first_layer.setVisibility(View.GONE);
        }

        if (history) {
            tel_history.setVisibility(View.VISIBLE);
        } else {
            tel_history.setVisibility(View.GONE);
        }
    }
}

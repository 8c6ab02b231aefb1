/*
 * Abstract base for paged conference lists shown in a pull-to-refresh list. onActivityCreated runs
 * initData, which builds dataset and the adapter, then init, which binds views and listeners.
 * onStart and onCurrent reload the first page with clearDataset set, and pulling from the end asks
 * for the next page from getLastTime. Subclasses send the request in requestList and pass the
 * reply to handleRemote, which parses it with parseRespond and hasMore and merges it through
 * refresh. isRequsting keeps only one request in flight at a time.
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
import im.yixin.b.qiye.common.ui.fragment.TabFragment;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshBase;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshListView;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议列表
 *
 */
public abstract class TelListFragment<T> extends TabFragment implements View.OnClickListener {

    /**
     * Page size sent with every list request.
     */
    protected static final int requestSize = 20;

    protected View tel_first_layer;
    protected ImageView tel_first_icon;
    protected View tel_empty_hint;
    protected TextView tel_now_greet;
    protected TextView tel_now_greet_content;
    protected TextView tel_create;
    protected TextView tel_list_hint;
    protected TextView tel_history;
    protected PullToRefreshListView tel_now_list;
    protected List<T> dataset;
    protected BaseAdapter adapter;
    /**
     * Set in doRequestList and cleared in handleRemote; while it is true, further requests are
     * dropped.
     */
    protected boolean isRequsting;
    /**
     * When true, the next successful reply replaces dataset instead of appending to it; refresh
     * and failures reset it.
     */
    protected boolean clearDataset;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tel_immediate_meeting, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must come first, because init hands the adapter to the list view.
        initData();
        init();
    }

    protected void initData() {
        dataset = new ArrayList<T>();
        adapter = getAdapter();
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
        // Only pulling from the end is enabled, so pulling loads older pages and never reloads the
        // first.
        tel_now_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        tel_now_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                // If checkNetworkBroken returns false, no request is made; completing the refresh
                // in a posted runnable stops the spinner.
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

        listView.setAdapter(adapter);

        tel_create.setOnClickListener(this);
        tel_history.setOnClickListener(this);
        decorView();
    }

    @Override
    public void onCurrent() {
        // Hidden fragments do not reload; the reload that follows re-sends page one with a 0
        // cursor.
        if (isVisible()) {
            clearDataset = true;
            doRequestList(0, requestSize);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        onCurrent();
    }

    protected void doRequestList(long lastTime, int requestSize) {
        // The request is skipped when one is already in flight or no network is available; the
        // flag then stays false.
        if (!isRequsting && NetworkUtils2.isNetworkAvailable(getActivity())) {
            isRequsting = true;
            requestList(lastTime, requestSize);
        }
    }

    protected abstract void requestList(long lastTime, int requestSize);

    protected void handleRemote(Remote remote) {
        // Cleared before the result is checked, so a failed reply still allows the next request.
        isRequsting = false;
        tel_now_list.onRefreshComplete();
        FNHttpsTrans trans = (FNHttpsTrans) remote.getPayload();
        if (trans.isSuccess()) {
            List<T> data = parseRespond(trans);
            int hasMore = hasMore(trans);

            // A hasMore of 0 turns off pulling; any other value turns it back on.
            if (hasMore == 0) {
                tel_now_list.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                tel_now_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
            refresh(data);
        } else {
            // A failed reload keeps the old items, so a later page reply appends to them instead
            // of wiping them.
            clearDataset = false;

            // The server's message is shown if there is one; otherwise HttpResHintUtils picks a
            // hint for the transaction.
            if (!StringUtils.isEmpty(trans.getResMsg())) {
                ToastUtils.showToast(getActivity(), trans.getResMsg());
            } else {
                HttpResHintUtils.showHint(getActivity(), trans);
            }
        }
    }

    protected abstract List<T> parseRespond(FNHttpsTrans trans);

    protected abstract int hasMore(FNHttpsTrans trans);

    protected abstract void decorView();

    protected abstract BaseAdapter getAdapter();

    protected abstract long getLastTime();

    protected abstract void onTelItemClick(int position);

    private void refresh(List<T> data) {
        // Example: with 5 items held and clearDataset set, a reply of 3 items leaves 3 items and
        // scrolls to the top; without the flag it leaves 8.
        if (clearDataset) {
            dataset.clear();
        }

        if (data != null && data.size() > 0) {
            dataset.addAll(data);
        }

        if (dataset.size() > 0) {
            adapter.notifyDataSetChanged();
            if (clearDataset) {
                tel_now_list.getRefreshableView().setSelection(0);
            }
            tel_first_layer.setVisibility(View.GONE);
            tel_empty_hint.setVisibility(View.GONE);
            tel_list_hint.setVisibility(View.VISIBLE);
        } else {
            adapter.notifyDataSetChanged();
            // With no items left, the subclass draws its own empty layout through setEmptyUI.
            showEmpty();
        }
        if (clearDataset) {
            clearDataset = false;
        }
    }

    private void showEmpty() {
        setEmptyUI();
    }

    protected abstract void setEmptyUI();


}

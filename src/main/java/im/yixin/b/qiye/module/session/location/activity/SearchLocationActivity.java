/*
 * Keyword search for places that returns the chosen one to LocationInMapActivity. Each text change
 * posts a delayed task that runs a first-page PoiSearcher search for the current keyword, and
 * reaching the list end requests the next page. onPoiResult replaces the list for page 0, appends
 * afterwards and counts pages in pageIndex. Clearing the text removes results, pending searches
 * and paging state, and tapping a row returns its coordinates and PoiItem with RESULT_OK.
 */
package im.yixin.b.qiye.module.session.location.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.common.ui.views.listview.AutoRefreshListView;
import im.yixin.b.qiye.common.ui.views.listview.ListViewHelper;
import im.yixin.b.qiye.common.ui.views.listview.MessageListView;
import im.yixin.b.qiye.common.ui.views.widget.ClearableEditText;
import im.yixin.qiye.common.util.CollectionUtils;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.b.qiye.module.session.location.LocationStateView;
import im.yixin.b.qiye.module.session.location.adapter.ItemListAdapter;
import im.yixin.b.qiye.module.session.location.picker.PoiSearcher;
import im.yixin.b.qiye.module.session.location.view.PoiItemHolder;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面
 */
public class SearchLocationActivity extends TActionBarActivity implements TextWatcher, View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, ViewHolderProvider, ClearableEditText.OnClearListener, PoiSearcher.PoiResultListener {

    private ClearableEditText searchEdit;
    private ImageView backBtn;
    private MessageListView listView;

    private ItemListAdapter<PoiItem> adapter;
    private PoiSearcher poiSearcher;
    /**
     * The list handed to the adapter; item clicks index into it.
     */
    private List<PoiItem> poiItems;

    private LocationStateView loadLayout;

    // status
    private String keyword = "";
    /**
     * Read from the cityCode extra, which the map activity fills with its searcher's keyword.
     */
    private String cityCode;
    /**
     * Count of non-empty pages received for the current keyword; while it is 0 the next result
     * replaces the list.
     */
    private int pageIndex;
    /**
     * Set while pageIndex is still 0, so it starts at -1, the same value resetPaging sets.
     */
    private int lastPage = pageIndex - 1;

    /**
     * Reads keyword when it runs, not when it is posted, so it searches the latest text. It also
     * restarts paging at 0 and shows the loading state.
     */
    private Runnable searchTask = new Runnable() {
        @Override
        public void run() {
            pageIndex = 0;
            if (poiSearcher != null) {
                if (loadLayout != null) {
                    loadLayout.showLoading();
                }
                poiSearcher.search(keyword, true);
            }
        }
    };
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location);
        initViews();
        initData();
        initAdapter();
        bindListeners();
    }

    private void initViews() {
        searchEdit = findViewById(R.id.et_search_address);
        backBtn = findViewById(R.id.iv_back);
        listView = findViewById(R.id.lv_address);
        listView.setEmptyView(findViewById(R.id.empty_view));
        loadLayout = new LocationStateView(this, findViewById(R.id.load_layout));
    }

    private void initAdapter() {
        adapter = new ItemListAdapter<PoiItem>(this, poiItems, this);
        listView.bindAdapter(adapter);
        listView.setMode(AutoRefreshListView.RefreshMode.END);
    }

    private void initData() {
        // initAdapter and bindListeners need the list and searcher created here, so onCreate calls
        // this first.
        cityCode = getIntent().getStringExtra("cityCode");
        poiItems = new ArrayList<PoiItem>();
        poiSearcher = new PoiSearcher(this, cityCode);
    }

    private void bindListeners() {
        backBtn.setOnClickListener(this);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnClearListener(this);
        listView.setOnTouchListener(this);
        listView.setOnItemClickListener(this);
        listView.setLoadListener(new AutoRefreshListView.LoadListener() {
            @Override
            public void onRefreshFromStart() {

            }

            @Override
            public void onRefreshFromEnd() {
                if (poiSearcher != null) {
                    poiSearcher.search(keyword, false);
                }
            }
        });
        listView.setTapListener(new MessageListView.TapListener() {

            @Override
            public void onTap() {
                showKeyboard(false);
            }

            @Override
            public void onScrolling() {

            }

            @Override
            public void onDoubleTap2() {
            }
        });
        poiSearcher.setListener(this);
    }

    @Override
    protected void onDestroy() {
        // Removes any pending searchTask so it cannot run after the activity is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (searchTask != null) {
            searchTask = null;
        }
        super.onDestroy();
    }

    private void resetPaging() {
        pageIndex = 0;
        lastPage = -1;
    }

    /**
     * Hides the state view, empties the list, cancels pending searches, and resets paging and the
     * keyword.
     */
    private void clearResults() {
        if (loadLayout != null) {
            loadLayout.hide();
        }
        adapter.clear();
        handler.removeCallbacksAndMessages(null);
        resetPaging();
        keyword = "";
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Empty text clears everything. Without network the no-network state shows and the list is
     * cleared without searching. Otherwise the keyword is stored and the search is posted 50 ms
     * later.
     */
    @Override
    public void afterTextChanged(Editable edit) {
        if (!TextUtils.isEmpty(edit.toString())) {
            if (!NetworkUtils2.isNetworkAvailable(getApplicationContext()) && loadLayout != null) {
                loadLayout.showNoNetwork();
                adapter.clear();
                return;
            }
            keyword = edit.toString();
            handler.postDelayed(searchTask, 50L);
        } else {
            clearResults();
        }
    }

    @Override
    public void onClick(View view) {
        finish();
    }

    /**
     * The extras match what LocationInMapActivity.onActivityResult reads: longitude, latitude and
     * poiitem, with the PoiItem passed as a Parcelable.
     */
    private void returnResult(double longitude, double latitude, PoiItem poiItem) {
        Intent intent = new Intent();
        intent.putExtra("longitude", longitude);
        intent.putExtra("latitude", latitude);
        intent.putExtra("poiitem", (android.os.Parcelable) poiItem);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false hides the keyboard without consuming the touch, so scrolling and item
        // clicks still work.
        showKeyboard(false);
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are subtracted so the index lines up with poiItems; taps outside the list
        // are ignored.
        int index = position - listView.getHeaderViewsCount();
        if (index < 0 || index >= poiItems.size()) {
            return;
        }
        PoiItem item = poiItems.get(index);
        returnResult(item.getLatLonPoint().getLongitude(), item.getLatLonPoint().getLatitude(), item);
    }

    @Override
    public void onClear() {
        clearResults();
    }

    @Override
    public Class<? extends BaseViewHolder> viewHolderAtPosition(int position) {
        return PoiItemHolder.class;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean enabled(int position) {
        return true;
    }

    /**
     * A result that arrives after the text was emptied is dropped by clearing everything. Codes
     * other than 1000 leave the list unchanged. An empty page shows the empty hint only on the
     * first page. A non-empty page replaces the list and scrolls to the top when pageIndex is 0,
     * appends otherwise, and then advances pageIndex.
     */
    @Override
    public void onPoiResult(PoiResult result, int rCode) {
        listView.onRefreshComplete(20, 20, true);
        if (TextUtils.isEmpty(searchEdit.getText().toString())) {
            clearResults();
            return;
        }

        if (loadLayout != null) {
            loadLayout.hide();
        }
        if (1000 != rCode) {
            // 1000 成功
            return;
        }

        if (result == null || CollectionUtils.isEmpty(result.getPois())) {
            if (loadLayout != null && pageIndex == 0) {
                loadLayout.showHint(getString(R.string.location_empty_hint));
            }
        } else {
            if (pageIndex == 0) {
                adapter.replaceItems(result.getPois());
                ListViewHelper.scrollToPosition(listView, 0, 0);
            } else {
                adapter.addItems(result.getPois());
            }
            pageIndex++;
        }
    }


    @Override
    public void onReceiveRemote(Remote remote) {
    }
}

/*
 * Lets the user pick a location on an AMap map and returns it to the caller as an activity result.
 * On create it requests a location fix through LocationFetcher, centers the map on it and asks
 * PoiSearcher for nearby points, which fill the pull-to-refresh list. Dragging the map, tapping a
 * row or returning from SearchLocationActivity (request code 2) moves the center. Drags and search
 * results also start a new nearby search, and pulling from the end loads the next page. The
 * searchPending flag tells onPoiResult whether to replace or append, and send returns the map
 * center with the searcher's title and snippet.
 */
package im.yixin.b.qiye.module.session.location.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.qiye.common.util.CollectionUtils;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.b.qiye.module.session.location.LocationStateView;
import im.yixin.b.qiye.module.session.location.adapter.ItemListAdapter;
import im.yixin.b.qiye.module.session.location.model.MyPoiItem;
import im.yixin.b.qiye.module.session.location.navigation.MapNavigator;
import im.yixin.b.qiye.module.session.location.picker.LocationFetcher;
import im.yixin.b.qiye.module.session.location.picker.MapController;
import im.yixin.b.qiye.module.session.location.picker.PoiSearcher;
import im.yixin.b.qiye.module.session.location.view.SearchPoiHolder;
import im.yixin.b.qiye.module.settings.logic.UserCollectViewModel;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshBase;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshListView;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 高德地图消息收发界面
 */

public class LocationInMapActivity extends TActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ViewHolderProvider, LocationFetcher.LocationCallback, MapController.MapListener, PoiSearcher.PoiResultListener {

    private ImageView ivBack;
    private ImageView ivSearch;
    private TextView tvSend;
    private Button btnMyLocation;

    private MapView mapView;
    private PullToRefreshListView listView;
    private ItemListAdapter adapter;
    private MapController mapController;
    /**
     * Passes the runtime permission result on and delivers location fixes to onLocationResult.
     */
    private LocationFetcher permissionHelper;
    /**
     * Created by the first location callback and null until then; the uses outside
     * onLocationResult check for null.
     */
    private PoiSearcher poiSearcher;
    /**
     * The same list instance is given to the adapter, and item clicks index into it with a
     * one-based list position.
     */
    private List<MyPoiItem> poiItems;
    /**
     * Index into poiItems of the entry marked selected; a fresh search that replaces the list
     * resets it to 0.
     */
    private int selectedIndex;

    /**
     * Set when a touch gesture starts. The next camera-idle callback with network available
     * searches around the new center and clears it.
     */
    private boolean needsInitialSearch;
    /**
     * True while the next POI result should replace the list (fresh nearby search) rather than be
     * appended (next page).
     */
    private boolean searchPending;
    /**
     * Set by the my-location button so the next fresh result list is built without the remembered
     * selectedPoi; cleared after that list arrives.
     */
    private boolean myLocationClicked;

    private LocationStateView loadLayout;
    /**
     * POI chosen in SearchLocationActivity, reused across searches and passed to buildItems when a
     * fresh list arrives; set to null when the user drags the map and a search runs.
     */
    private MyPoiItem selectedPoi;

    private UserCollectViewModel collectViewModel;

    /**
     * With an Activity context the picker starts for a result under requestCode. With any other
     * context it starts as a plain activity, requestCode is unused and no result comes back.
     */
    public static void start(Context context, int requestCode) {
        Intent intent = new Intent(context, LocationInMapActivity.class);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_in_map);
        initViews();
        initAdapter();
        bindListeners();
        // The MapView gets the saved state here, before initHelpers wraps it in a MapController.
        initMapView(savedInstanceState);
        initHelpers();
        // Without network a toast is shown and the state view switches to its location-error
        // display, but location is still requested in initHelpers.
        if (!NetworkUtils2.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.showToast(getApplicationContext(), getString(R.string.network_is_not_available));
            hideLoading();
        }

        collectViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(UserCollectViewModel.class);
    }

    private void initMapView(Bundle savedInstanceState) {
        mapView = findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
    }

    private void initViews() {
        ivBack = findViewById(R.id.iv_back);
        ivSearch = findViewById(R.id.iv_search);
        tvSend = findViewById(R.id.tv_send);
        btnMyLocation = findViewById(R.id.btn_my_location);
        listView = findViewById(R.id.lv_address);
        loadLayout = new LocationStateView(this, findView(R.id.load_layout));
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    /**
     * The callbacks are wired before locate() so the first fix reaches onLocationResult and camera
     * events reach this activity.
     */
    private void initHelpers() {
        mapController = new MapController(mapView, false);
        permissionHelper = new LocationFetcher(this);
        permissionHelper.setCallback(this);
        mapController.setListener(this);
        permissionHelper.locate();
    }

    private void initAdapter() {
        poiItems = new ArrayList<MyPoiItem>();
        adapter = new ItemListAdapter<>(this, poiItems, this);
        listView.setAdapter(adapter);
    }

    private void bindListeners() {
        ivBack.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        btnMyLocation.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        // Pulling from the end pages the current search. Clearing searchPending first makes
        // onPoiResult append the page instead of replacing the list.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (poiSearcher != null) {
                    searchPending = false;
                    poiSearcher.loadNextPage();
                }
            }
        });
    }

    /**
     * Switches the state view to its location-error display rather than only hiding the loading
     * state.
     */
    private void hideLoading() {
        if (loadLayout != null) {
            loadLayout.showLocationError();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionHelper.onPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mapController == null) {
            return;
        }
        // Only a successful return from SearchLocationActivity (started with code 2 in openSearch)
        // is handled; it carries longitude, latitude and optionally the chosen PoiItem.
        if (2 == requestCode && RESULT_OK == resultCode) {
            if (data == null) {
                return;
            }
            double longitude = data.getDoubleExtra("longitude", 0);
            if (longitude < -1) {
                return;
            }
            longitude = data.getDoubleExtra("longitude", 0);
            double latitude = data.getDoubleExtra("latitude", 0);

            // The returned POI is remembered so the next fresh result list is built with it.
            if (data.getParcelableExtra("poiitem") != null) {
                setSelectedPoi((PoiItem) data.getParcelableExtra("poiitem"));
            }
            // Stores the returned point as the map center, recenters the camera and starts a
            // nearby search there with no address title.
            mapController.setLatLng(longitude, latitude);
            mapController.recenter();
            searchNearby(longitude, latitude, null);
        }
    }

    /**
     * Reuses the existing MyPoiItem if there is one, and marks it title-only and selected.
     */
    private void setSelectedPoi(PoiItem item) {
        if (selectedPoi == null) {
            selectedPoi = new MyPoiItem();
        }
        selectedPoi.setPoiItem(item);
        selectedPoi.setTitleOnlyShow(true);
        selectedPoi.setSelected(true);
    }

    private void openSearch() {
        Intent intent = new Intent();
        intent.setClass(this, SearchLocationActivity.class);
        // Passes the searcher's keyword under the cityCode extra; onLocationResult sets that
        // keyword to the located city code, and it is empty before any location callback.
        intent.putExtra("cityCode", poiSearcher == null ? "" : poiSearcher.getKeyword());
        startActivityForResult(intent, 2);
    }

    /**
     * Returns the map center, the searcher's current title and snippet (or the no-address string
     * if no searcher exists yet), and a 400x400 static map URL at zoom 17 for that center.
     */
    private void finishWithResult() {
        double longitude = mapController != null ? mapController.getLongitude() : 0;
        double latitude = mapController != null ? mapController.getLatitude() : 0;
        String addressInfo = poiSearcher == null ? getString(R.string.location_address_no) : poiSearcher.getTitle();
        String addressDetailInfo = poiSearcher == null ? getString(R.string.location_address_no) : poiSearcher.getSnippet();

        Intent intent = new Intent();

        intent.putExtra("longitude", longitude);
        intent.putExtra("latitude", latitude);
        intent.putExtra("addressInfo", addressInfo);
        intent.putExtra("addressDetailInfo", addressDetailInfo);
        intent.putExtra("addressPicUrl", MapNavigator.buildStaticMapUrl(longitude, latitude, 400, 400, 17));
        setResult(RESULT_OK, intent);

        // The view model's loadOneMonth is triggered just before the activity finishes.
        if (collectViewModel != null) {
            collectViewModel.loadOneMonth();
        }

        finish();
    }

    /**
     * Send is enabled only when the searcher has a non-empty title. The check is skipped while
     * finishing or before the searcher exists.
     */
    private void updateSendButton() {
        if (!isFinishing() && poiSearcher != null && tvSend != null) {
            tvSend.setEnabled(!TextUtils.isEmpty(poiSearcher.getTitle()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Clearing and nulling the adapter makes later location and POI callbacks return early,
        // since both check adapter for null.
        mapView.onDestroy();
        adapter.clear();
        adapter = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_search:
                openSearch();
                break;
            case R.id.tv_send:
                finishWithResult();
                break;
            case R.id.btn_my_location:
                // The next fresh POI result reads this flag and leaves out selectedPoi, so the
                // list follows the new fix.
                myLocationClicked = true;
                if (permissionHelper != null) {
                    permissionHelper.startLocating();
                }
                break;
            // Any other clicked view closes the picker.
            default:
                finish();
                break;
        }
    }

    /**
     * Creates the searcher only once; later calls keep the existing instance and ignore cityCode.
     */
    private void startPoiSearcher(String cityCode) {
        if (poiSearcher == null) {
            poiSearcher = new PoiSearcher(this, cityCode);
            poiSearcher.setListener(this);
        }
    }

    /**
     * Each callback first makes sure the searcher exists, created with an empty city code. Code 0
     * shows the error state, moves to a fixed fallback point, shows one placeholder row and
     * toasts. Codes 1 and 2 take the fix's city code as keyword, center on it at zoom 17 and
     * search nearby with its address as title. Code 3 shows the error state and searches around
     * the same fallback point. Other codes do nothing.
     */
    @Override
    public void onLocationResult(AMapLocation loc, int errorCode) {
        if(mapController == null || adapter == null) {
            return;
        }
        startPoiSearcher("");
        switch (errorCode) {
            case 0:
                hideLoading();
                mapController.moveToLatLng(new LatLng(39.909230, 116.397428));
                showEmptyPoiList();
                ToastUtils.showToast(getApplicationContext(), getString(R.string.network_is_not_available));
                break;
            case 1:
            case 2:
                poiSearcher.setKeyword(loc.getCityCode());
                mapController.setLatLng(loc.getLongitude(), loc.getLatitude());
                mapController.moveTo(loc.getLongitude(), loc.getLatitude(), 17.0F);
                searchNearby(loc.getLongitude(), loc.getLatitude(), loc.getAddress());
                break;
            case 3:
                hideLoading();
                mapController.moveToLatLng(new LatLng(39.909230, 116.397428));
                searchNearby(116.397428, 39.909230, null);
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the list with one placeholder that has no PoiItem, shown title-only and selected.
     * Tapping it does nothing because onItemClick ignores rows without a PoiItem.
     */
    private void showEmptyPoiList() {
        adapter.getItems().clear();
        List<MyPoiItem> items = new ArrayList<MyPoiItem>(1);
        MyPoiItem item = new MyPoiItem();
        item.setPoiItem(null);
        item.setTitleOnlyShow(true);
        item.setSelected(true);
        items.add(item);
        adapter.addItems(items);
    }


    /**
     * Sets searchPending so the result replaces the list, and uses a non-empty address as the
     * searcher's title. LatLonPoint takes latitude first, so the arguments are swapped from this
     * method's order.
     */
    private void searchNearby(double lng, double lat, String address) {
        searchPending = true;
        if (loadLayout != null) {
            loadLayout.showLoading();
        }
        if (poiSearcher != null) {
            if (!TextUtils.isEmpty(address)) {
                poiSearcher.setTitle(address);
            }
            poiSearcher.searchNearby(new LatLonPoint(lat, lng));
        }
    }

    /**
     * Positions are one-based here, so position 1 maps to poiItems[0]. The previous selection is
     * cleared, the new row marked and redrawn, and the map then moves to that POI.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mapController == null) {
            return;
        }
        if (position < 0 || position > poiItems.size()) {
            return;
        }
        PoiItem poiItem = poiItems.get(position - 1).getPoiItem();
        if (poiItem == null) {
            return;
        }
        poiItems.get(selectedIndex).setSelected(false);
        poiItems.get(position - 1).setSelected(true);
        adapter.notifyDataSetChanged();
        selectPoi(poiItems.get(position - 1).getPoiItem(), position - 1);
    }

    /**
     * Stores the POI's coordinates as the map center, moves the camera there and copies its title
     * and snippet to the searcher, which the send button and result then use.
     */
    private void selectPoi(PoiItem poiItem, int index) {
        double lng = 0;
        double lat = 0;
        String title = null;
        String address = null;
        if (poiItem != null) {
            final LatLonPoint latLonPoint = poiItem.getLatLonPoint();
            lng = latLonPoint.getLongitude();
            lat = latLonPoint.getLatitude();
            title = poiItem.getTitle();
            address = poiItem.getSnippet();
        }
        mapController.setLatLng(lng, lat);
        mapController.moveToLatLng(new LatLng(lat, lng));
        if (poiSearcher != null) {
            poiSearcher.setTitleAndSnippet(title, address);
        }
        selectedIndex = index;
    }

    /**
     * Every row uses SearchPoiHolder, matching the single view type below.
     */
    @Override
    public Class<? extends BaseViewHolder> viewHolderAtPosition(int position) {
        return SearchPoiHolder.class;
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
     * A zoom change only records the new zoom and moves back to the stored center, so zooming
     * keeps the chosen point and starts no search. Otherwise the camera target becomes the stored
     * center. If a drag started since the last search and network is available, a search runs
     * there; without network the flag stays set and a later idle retries.
     */
    @Override
    public void onCameraIdle(CameraPosition cameraPosition) {
        if (mapController == null) {
            return;
        }
        if (cameraPosition == null) {
            return;
        }
        if (mapController.getZoom() != cameraPosition.zoom) {
            mapController.setZoom(cameraPosition.zoom);
            mapController.moveToLatLng(new LatLng(mapController.getLatitude(), mapController.getLongitude()));
            return;
        } else if (cameraPosition.target != null) {
            mapController.setLatLng(cameraPosition.target.longitude, cameraPosition.target.latitude);
        } else {
            return;
        }

        if (needsInitialSearch) {
            if (NetworkUtils2.isNetworkAvailable(getApplicationContext())) {
                searchCurrentLocation();
                needsInitialSearch = false;
            }
        }
    }

    /**
     * Drops the POI remembered from the search screen because the user has moved the map away from
     * it.
     */
    private void searchCurrentLocation() {
        selectedPoi = null;
        searchNearby(mapController.getLongitude(), mapController.getLatitude(), null);
    }

    @Override
    public void onTouchGesture(boolean started) {
        if (started) {
            needsInitialSearch = started;
        }
    }

    @Override
    public void onRecentered() {
        updateSendButton();
    }

    /**
     * Ends the refresh and hides loading first. With code 1000 and no POIs, the list is cleared, a
     * hint or error shows depending on network, and the title becomes the no-address string. With
     * POIs, a fresh search resets the selection to 0 and replaces the list, passing selectedPoi
     * unless my-location was pressed. A page load appends rows built without a selection. Other
     * codes only refresh the send button.
     */
    @Override
    public void onPoiResult(PoiResult result, int rCode) {
        if (adapter == null) {
            return;
        }
        listView.onRefreshComplete();

        if (loadLayout != null) {
            loadLayout.hide();
        }
        // 1000 成功
        if (poiSearcher != null && 1000 == rCode) {
            if (result == null || CollectionUtils.isEmpty(result.getPois())) {
                adapter.clear();
                if (loadLayout != null) {
                    if (NetworkUtils2.isNetworkAvailable(this)) {
                        loadLayout.showHint(getResources().getString(R.string.location_empty_hint));
                    } else {
                        loadLayout.showLocationError();
                    }
                }
                poiSearcher.setTitle(getResources().getString(R.string.location_address_no));
            } else {
                if (searchPending) {
                    listView.scrollBy(0, 0);
                    selectedIndex = 0;
                    adapter.replaceItems(poiSearcher.buildItems(result.getPois(), searchPending, myLocationClicked ? null : selectedPoi));
                    myLocationClicked = false;
                } else {
                    adapter.addItems(poiSearcher.buildItems(result.getPois(), false, null));
                }
            }
        }
        updateSendButton();
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }

}

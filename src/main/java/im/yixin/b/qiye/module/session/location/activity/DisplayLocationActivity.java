/*
 * Shows one shared location on a map with its address lines, and offers navigation, a jump to the
 * device's own position and forwarding of the location. The caller's values arrive as intent
 * extras. onCreate reads them, places a marker and moves the camera through a MapController, then
 * wires up clicks. The my-location button runs a one-shot location request whose result comes back
 * in onLocationChanged. The navigation link checks installed map apps once, then launches one or
 * offers a choice. The more menu opens a selector, and its result in onActivityResult is packed
 * into a location message and forwarded. MapView lifecycle calls follow the activity's own.
 */
package im.yixin.b.qiye.module.session.location.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ActionSheetDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.qiye.common.util.PermissionUtils;
import im.yixin.qiye.common.util2.ActionBarHelper;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.qiye.module.session.helper.ForwardMessageHelper;
import im.yixin.b.qiye.module.session.location.attachment.LocationAttachment;
import im.yixin.b.qiye.module.session.location.model.AddressInfo;
import im.yixin.b.qiye.module.session.location.navigation.MapNavigator;
import im.yixin.b.qiye.module.session.location.picker.MapController;
import im.yixin.b.qiye.module.webview.TransferProxy;
import im.yixin.qiye.R;

/**
 * 地址详细显示页面
 */
public class DisplayLocationActivity extends TActionBarActivity implements View.OnClickListener, AMapLocationListener, MapController.LocationListener {
	/**
	 * Launches the screen with navigation and the more menu turned off. showBottom is not put, so
	 * readIntentExtras falls back to true and the bottom panel shows.
	 */
	public static void start(Activity activity, double longitude, double latitude, String addressInfo, int zoom_level, double addrRadius, String addressDetailInfo) {
		Intent intent = new Intent();
		intent.setClass(activity, DisplayLocationActivity.class);
		intent.putExtra("longitude", longitude);
		intent.putExtra("latitude", latitude);
		intent.putExtra("addressInfo", addressInfo);
		intent.putExtra("zoomLevel", zoom_level);
		intent.putExtra("showNavigator", false);
		intent.putExtra("radius", addrRadius);
		intent.putExtra("more", false);
		intent.putExtra("addressDetailInfo", addressDetailInfo);
		activity.startActivity(intent);
	}

	private MapView mapView;
	private TextView addressView;
	private TextView addressDetailView;
	private TextView navigationView;
	private Button myLocationButton;

	private MapController mapHelper;
	/**
	 * 对应地址的经纬度，高德
	 */
	private double longitude;
	private double latitude;
	/**
	 * 显示位置精度
	 */
	private double radius;
	/**
	 * 地址
	 */
	private String addressInfo;
	/**
	 * 详细地址
	 */
	private String addressDetailInfo;

	/**
	 * 当前位置的经纬度
	 */
	private double currentLongitude;
	private double currentLatitude;

	/**
	 * 地图应用是否已检测过
	 */
	private boolean navigationChecked;

	/**
	 * 三方地图App可用
	 */
	private boolean hasAMap;
	private boolean hasBaiduMap;
	private boolean hasTencentMap;

	/**
	 * 初始缩放值
	 */
	private int zoomLevel = 17;
	/**
	 * 是否显示底部容器
	 */
	private boolean showBottom = true;
	/**
	 * 是否显示导航
	 */
	private boolean showNavigator = true;

	/**
	 * 高德定位
	 */
	private AMapLocationClient locationClient;

	private View containerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_display_location);

		// Order matters here. findViews must run before initMap, which toggles containerView and
		// navigationView. readIntentExtras must also run before initMap, which reads showBottom
		// and showNavigator. The helper needs mapView, and addMarker, moveToAddress and
		// bindListeners all need the helper.
		initMoreAction();
		findViews();
		readIntentExtras();
		initMap(savedInstanceState);
		initMapHelper();

		addMarker();
		showAddressText();
		moveToAddress();

		bindListeners();
		// Asks for location permission up front, with the same request code 505 that the
		// my-location button uses.
		requestLocationPermission();
	}

	private void initMap(Bundle savedInstanceState) {
		mapView = findViewById(R.id.mapView);
		// The MapView receives the activity's saved state before initMapHelper wraps it in a
		// MapController.
		mapView.onCreate(savedInstanceState);

		if (showBottom) {
			containerView.setVisibility(View.VISIBLE);
		} else {
			containerView.setVisibility(View.GONE);
		}
		navigationView.setVisibility(showNavigator ? View.VISIBLE : View.GONE);
	}

	private void initMapHelper() {
		mapHelper = new MapController(mapView, true);
	}

	private void initMoreAction() {
		// Defaults to true, so the more action appears unless the extra is false, as start sets
		// it.
		if (!getIntent().getBooleanExtra("more", true)) {
			return;
		}
		ActionBarHelper.addRightAction(this, R.string.more, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreMenu();
			}
		});
	}

	private void findViews() {
		addressView = findViewById(R.id.tv_address);
		addressDetailView = findViewById(R.id.tv_address_detail);
		myLocationButton = findViewById(R.id.btn_my_location);
		navigationView = findViewById(R.id.tv_navigation);
		containerView = findViewById(R.id.rl_container);
	}

	private void readIntentExtras() {
		// -181 lies outside any valid coordinate and marks a missing value; moveToAddress tests
		// latitude < -180 to detect it.
		longitude = getIntent().getDoubleExtra("longitude", -181.0f);
		latitude = getIntent().getDoubleExtra("latitude", -181.0f);
		addressInfo = getIntent().getStringExtra("addressInfo");
		addressDetailInfo = getIntent().getStringExtra("addressDetailInfo");
		zoomLevel = getIntent().getIntExtra("zoomLevel", 17);
		showBottom = getIntent().getBooleanExtra("showBottom", true);
		showNavigator = getIntent().getBooleanExtra("showNavigator", true);
		// -1 is the radius when the caller gave none, and it is passed as is to showLocation.
		radius = getIntent().getDoubleExtra("radius", -1);
	}

	/**
	 * 添加标注
	 */
	private void addMarker() {
		if (mapHelper != null) {
			// Uses the raw extras, so it runs even when they are the -181 defaults.
			mapHelper.showLocation(longitude, latitude, radius);
		}

	}

	/**
	 * 显示地址信息
	 */
	private void showAddressText() {
		addressView.setText(addressInfo);
		addressDetailView.setText(addressDetailInfo);
	}

	private void moveToAddress() {
		if (TextUtils.isEmpty(addressInfo)) {
			// 地址数据有效性？
			addressInfo = getResources().getString(R.string.location_address_no);
		}
		LatLng location;
		// Example: with no extras latitude is -181, so the camera goes to the fixed fallback point
		// rather than (-181, -181). Only latitude is tested.
		if (latitude < -180) { //无经纬度信息
			location = new LatLng(39.90923, 116.397428);
		} else {
			location = new LatLng(latitude, longitude);
		}
		if (mapHelper != null) {
			mapHelper.moveCameraTo(location, zoomLevel);
		}
	}

	private void bindListeners() {
		// Must follow initMapHelper, because mapHelper is used here without a null check.
		mapHelper.setLocationListener(this);
		navigationView.setOnClickListener(this);
		myLocationButton.setOnClickListener(this);
		if (containerView != null) {
			// Tapping the bottom panel recenters the camera on the shared address.
			containerView.setOnClickListener(this::onContainerClick);
		}
	}

	private void onContainerClick(View view) {
		moveToAddress();
	}

	private void showMoreMenu() {
		final ActionSheetDialog sheet = new ActionSheetDialog(this);
		sheet.addItem(R.string.location_share, new ActionSheetDialog.ActionItemListener() {
			@Override
			public void onClick() {
				sheet.dismiss();
				// Request code 400 ties this launch to the branch in onActivityResult that builds
				// and forwards the location message.
				SelectorFactory.launch(DisplayLocationActivity.this, SelectorFactory.createShareSelector(""), 400);
			}
		});
		sheet.addItem(R.string.cancel, new ActionSheetDialog.ActionItemListener() {
			@Override
			public void onClick() {
				sheet.dismiss();
			}
		});
		sheet.show();
	}


	/**
	 * 动态获取定位权限
	 */
	private void requestLocationPermission() {
		PermissionUtils.requestPermissions(this,
				new String[]{
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION
				},
				505);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Passes the result to PermissionUtils for both 505 requests.
		PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	/**
	 * 没有地图客户端
	 */
	private void showNoMapAppDialog() {
		ConfirmDialog.show(this, getResources().getString(R.string.location_map_app_no), getResources().getString(R.string.iknow));
	}

	/**
	 * 弹出客户端选择
	 */
	private void showNavigationDialog() {
		final ActionSheetDialog sheet = new ActionSheetDialog(this);
		sheet.setCancelable(true);
		sheet.setCanceledOnTouchOutside(true);
		sheet.setTitle(getResources().getString(R.string.location_navigation_hint));
		// Only apps that passed the package check in onClick get an entry, so the sheet lists just
		// those.
		if (hasAMap) {
			sheet.addItem(R.string.location_map_app_a_map, new ActionSheetDialog.ActionItemListener() {
				@Override
				public void onClick() {
					sheet.dismiss();
					MapNavigator.navigateWithAmap(DisplayLocationActivity.this, longitude, latitude, addressInfo);
				}
			});
		}
		if (hasBaiduMap) {
			sheet.addItem(R.string.location_map_app_baidu_map, new ActionSheetDialog.ActionItemListener() {
				@Override
				public void onClick() {
					sheet.dismiss();
					MapNavigator.navigateWithBaidu(DisplayLocationActivity.this, longitude, latitude, addressInfo);
				}
			});
		}

		if (hasTencentMap) {
			sheet.addItem(R.string.location_map_app_tencent_map, new ActionSheetDialog.ActionItemListener() {
				@Override
				public void onClick() {
					sheet.dismiss();
					MapNavigator.navigateWithTencent(DisplayLocationActivity.this, longitude, latitude, addressInfo);
				}
			});
		}

		sheet.show();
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
	protected void onDestroy() {
		// Tears down the map first, then stops and releases the location client if the button ever
		// created it. Setting it to null lets a repeated call skip the block.
		mapView.onDestroy();
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.unRegisterLocationListener(this);
			locationClient.onDestroy();
			locationClient = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs only for the share selector launched with code 400, and only when it returns
		// RESULT_OK; data goes on unchanged to forwardToTargets.
		if (400 == requestCode && RESULT_OK == resultCode) {
			// The local addressInfo shadows the field, hence this.addressInfo for the address
			// text.
			AddressInfo addressInfo = new AddressInfo();
			addressInfo.setLat(latitude);
			addressInfo.setLng(longitude);
			addressInfo.setAddr(this.addressInfo);
			addressInfo.setAddrDesc(this.addressDetailInfo);
			// Preview image URL for a 400 by 400 static map at zoom 17, centred on the shared
			// point.
			String url = MapNavigator.buildStaticMapUrl(longitude, latitude, 400, 400, 17);
			addressInfo.setPicUrl(url);

			LocationAttachment locationAttachment = new LocationAttachment();
			locationAttachment.setAddressInfo(addressInfo);
			IMMessage imMessage = MessageBuilder.createCustomMessage(null, null, locationAttachment);
			ForwardMessageHelper.forwardToTargets(this, data, imMessage, new TransferProxy() {
			});
		}
	}

	@Override
	public void onClick(View v) {
		if (R.id.btn_my_location == v.getId()) {
			// Location starts only when requestPermissions returns false; when it returns true,
			// this tap does nothing more.
			if (!PermissionUtils.requestPermissions(
					DisplayLocationActivity.this,
					new String[]{
							Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_COARSE_LOCATION
					},
					505
			)) {

				//声明AMapLocationClient类对象
				if (null == locationClient) {
					// The client is created once and reused on later taps; onDestroy releases it.
					locationClient = new AMapLocationClient(getApplicationContext());
				}

				// A fresh option is built on each tap: high accuracy, a 10000 ms timeout, no
				// cached fix and a single result, which arrives in onLocationChanged.
				AMapLocationClientOption locationOption = new AMapLocationClientOption();
				//设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
				locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

				//设置单次定位超时时间
				locationOption.setHttpTimeOut(10000);
				//关闭缓存机制，强制刷新
				locationOption.setLocationCacheEnable(false);
				//单次定位
				locationOption.setOnceLocation(true);

				//给定位客户端对象设置定位参数
				locationClient.setLocationOption(locationOption);
				//设置定位监听
				locationClient.setLocationListener(this);

				//启动定位
				locationClient.startLocation();
			}

		} else if (R.id.tv_navigation == v.getId()) {
			// The three package checks run on the first tap only; later taps reuse the stored
			// flags.
			if (!navigationChecked) {
				hasAMap = MapNavigator.isPackageInstalled(this, "com.autonavi.minimap");
				hasBaiduMap = MapNavigator.isPackageInstalled(this, "com.baidu.BaiduMap");
				hasTencentMap = MapNavigator.isPackageInstalled(this, "com.tencent.map");
				navigationChecked = true;
			}
			// Preference order: the first package goes straight to navigation. Otherwise a chooser
			// lists whichever of the other two are present. If none are, a notice says no map app
			// is installed.
			if (hasAMap) {
				MapNavigator.navigateWithAmap(this, longitude, latitude, addressInfo);
			} else if (hasBaiduMap || hasTencentMap) {
				showNavigationDialog();
			} else {
				showNoMapAppDialog();
			}
		}
	}

	/**
	 * Required by MapController.LocationListener; the device position is handled in
	 * onLocationChanged instead.
	 */
	@Override
	public void onMyLocationChanged(Location location) {
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// Error code 0 is the success case: the fix is stored and the camera moves to it. Any
		// other code shows a toast.
		if (aMapLocation.getErrorCode() == 0) {
			currentLatitude = aMapLocation.getLatitude();
			currentLongitude = aMapLocation.getLongitude();
			if (mapHelper != null) {
				mapHelper.moveToLatLng(new LatLng(currentLatitude, currentLongitude));
			}

		} else {
			// 定位失败
			ToastUtils.showToast(AppState.getStringRes(R.string.auto_gen_stringid291));
		}
	}

	/**
	 * No remote events are handled on this screen.
	 */
	@Override
	public void onReceiveRemote(Remote remote) {
	}
}

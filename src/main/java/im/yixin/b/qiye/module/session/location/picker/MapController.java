/*
 * Wraps the AMap of a MapView. It fixes gesture and control settings, can turn on the my-location
 * layer, draws a pin with an optional circle of a given radius, and moves the camera. The map's
 * camera-finish, touch and my-location events are relayed to a MapListener and a LocationListener,
 * and either one may be unset. Touch events are reduced to at most one onTouchGesture call per
 * lift, which tells a two-finger gesture from a one-finger drag. A stored centre and zoom let
 * recenter return the camera to the position last set through moveTo or setLatLng.
 */
package im.yixin.b.qiye.module.session.location.picker;

import android.graphics.Color;
import android.location.Location;
import android.view.MotionEvent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

public class MapController
        implements AMap.OnCameraChangeListener, AMap.OnMapTouchListener, AMap.OnMyLocationChangeListener {

    public interface LocationListener {
        void onMyLocationChanged(Location location);
    }

    public interface MapListener {
        void onRecentered();

        void onCameraIdle(CameraPosition cameraPosition);

        void onTouchGesture(boolean isGestureEnd);
    }

    private AMap map;
    private Marker marker;
    /**
     * Centre used by recenter; latitude and longitude stay 0 until setLatLng or moveTo sets them.
     */
    private double latitude;
    private double longitude;
    /**
     * Overwritten in the constructor by the map's current camera zoom, so 17 applies only until
     * then.
     */
    private float zoom = 17f;
    private float downX;
    private float downY;
    private MapListener listener;
    private LocationListener locationListener;
    /**
     * Pointer count seen at the last down event. ACTION_POINTER_UP is not handled, so after a
     * pinch the count stays 2 until the final up.
     */
    private int pointerCount;

    public MapController(MapView mapView, boolean myLocationEnable) {
        // Binding must come before setup, because every setup step reads the map field.
        bindMap(mapView);
        setupMap(myLocationEnable);
    }

    private void setupMap(boolean myLocationEnable) {
        configureUiSettings();
        if (myLocationEnable) {
            enableMyLocation();
        }
        registerListeners();
    }

    private void bindMap(MapView mapView) {
        map = mapView.getMap();
    }

    private void configureUiSettings() {
        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        CameraPosition position = map.getCameraPosition();
        zoom = position.zoom;
    }

    private void enableMyLocation() {
        MyLocationStyle locationStyle = new MyLocationStyle();
        // Location updates are requested every 3000 ms, and the range is filled with a resource
        // color and drawn with a transparent outline.
        locationStyle.interval(3000);
        locationStyle.myLocationType(7);
        locationStyle.myLocationIcon(
                BitmapDescriptorFactory.fromResource(R.drawable.icon_my_location));
        locationStyle.showMyLocation(true);
        locationStyle.radiusFillColor(
                AppState.getContext().getResources().getColor(R.color.location_range_blue));
        locationStyle.strokeColor(Color.TRANSPARENT);
        map.setMyLocationStyle(locationStyle);
        map.setMyLocationEnabled(true);
    }

    private MarkerOptions createMarkerOptions() {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
        return markerOptions;
    }

    /**
     * Arguments come longitude first and are swapped into LatLng's latitude-first order. Each call
     * adds a new marker, plus a new circle when the radius is positive; only the latest marker is
     * kept in the field. A radius of 0 or less draws no circle.
     */
    public void showLocation(double lng, double lat, double fieldInMeter) {
        marker = map.addMarker(createMarkerOptions());
        LatLng location = new LatLng(lat, lng);
        marker.setPosition(location);
        marker.showInfoWindow();
        if (fieldInMeter > 0) {
            map.addCircle(createCircleOptions(location, fieldInMeter));
        }
    }

    private CircleOptions createCircleOptions(LatLng center, double radius) {
        CircleOptions options = new CircleOptions();
        options.radius(radius);
        // With zero stroke width, only the fill is visible.
        options.strokeWidth(0f);
        options.fillColor(Color.parseColor("#4c307eff"));
        options.center(center);
        return options;
    }

    private void registerListeners() {
        map.setOnCameraChangeListener(this);
        map.setOnMapTouchListener(this);
        map.setOnMyLocationChangeListener(this);
    }

    /**
     * Intermediate camera moves are ignored; listeners hear only about the finished position.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {}

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (listener != null) {
            listener.onCameraIdle(cameraPosition);
        }
    }

    @Override
    public void onMyLocationChange(Location location) {
        if (locationListener != null) {
            locationListener.onMyLocationChanged(location);
        }
    }

    @Override
    public void onTouch(MotionEvent event) {
        // Example: a finger goes down at (100,100) and lifts at (103,102), giving a squared
        // distance of 9+4=13 > 10, so onTouchGesture(true) is called. Lifting at (102,101) gives 5
        // and no call. A second finger sets pointerCount to 2, and the final up then reports
        // onTouchGesture(false) without a distance check. With three fingers the count is 3 and
        // the distance test applies.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                pointerCount = event.getPointerCount();
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // The down point is recorded when the first pointer goes down. It is
                    // reset to 0 after each up.
                    downX = event.getX();
                    downY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pointerCount == 2 && listener != null) {
                    listener.onTouchGesture(false);
                } else {
                    // The squared distance is compared with 10 directly, so the movement threshold
                    // is about 3.2 pixels.
                    double delta = Math.pow(event.getX() - downX, 2) + Math.pow(event.getY() - downY, 2);
                    if (delta > 10) {
                        if (listener != null) {
                            listener.onTouchGesture(true);
                        }
                    }
                }
                downX = 0;
                downY = 0;
                pointerCount = 0;
                break;
        }
    }

    public void setListener(MapListener listener) {
        this.listener = listener;
    }

    public void setLocationListener(LocationListener locationListener) {
        this.locationListener = locationListener;
    }

    /**
     * Takes longitude first. It only stores the centre and does not move the camera.
     */
    public void setLatLng(double longitude, double latitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Moves the camera, stores the new centre for recenter and then calls onRecentered. The zoom
     * argument is not saved, so recenter still uses the stored zoom.
     */
    public void moveTo(double lng, double lat, float zoom) {
        moveCameraTo(new LatLng(lat, lng), zoom);
        setLatLng(lng, lat);
        if (listener != null) {
            listener.onRecentered();
        }
    }

    public void moveCameraTo(LatLng latLng, float zoom) {
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
        map.moveCamera(update);
    }

    /**
     * Keeps the camera's current zoom rather than the stored one.
     */
    public void moveToLatLng(LatLng latLng) {
        moveCameraTo(latLng, map.getCameraPosition().zoom);
    }

    /**
     * Uses the stored zoom, which only the constructor and setZoom change.
     */
    public void recenter() {
        moveCameraTo(new LatLng(latitude, longitude), zoom);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public float getZoom() {
        return zoom;
    }
}

/*
 * Runs the outing punch screen. It shows the current location with nearby address candidates, lets
 * the user attach a note, one uploaded photo and report contacts, sends the punch, and lists
 * outing records. Location comes from the host AttendanceActivity through a callback and is
 * refined by an asynchronous reverse-geocode that fills locationCandidates for the drop-down
 * picker. Punch and record requests go out through FNHttpClient, and their results return later as
 * Remote events in onReceiveRemote, which refreshes the list or resets the form. Photo and contact
 * results arrive in onActivityResult and fill imageUrl and selectedContactIds, which doPunch sends
 * along with selectedLocation.
 */
package im.yixin.b.qiye.module.attendance.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bumptech.glide.Glide;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.nos.NosService;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.common.util2.TextViewUtils;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.b.qiye.common.media.picker.PickerLauncher;
import im.yixin.b.qiye.common.media.picker.activity.PreviewImageFromCameraActivity;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.module.attendance.AttendanceActivity;
import im.yixin.qiye.module.attendance.WifiUtil;
import im.yixin.b.qiye.module.attendance.adapter.OuttingListAdapter;
import im.yixin.b.qiye.module.attendance.alert.OuttingPunchResultDialog;
import im.yixin.b.qiye.module.attendance.model.LocationWrapper;
import im.yixin.b.qiye.module.attendance.model.OuttingPunchDetail;
import im.yixin.b.qiye.module.attendance.model.OuttingPunchParams;
import im.yixin.b.qiye.module.attendance.model.OuttingPunchRecord;
import im.yixin.b.qiye.module.attendance.model.OuttingPunchRecordList;
import im.yixin.b.qiye.module.attendance.viewholder.OuttingPunchViewHolder;
import im.yixin.b.qiye.module.cloudstorage.UploadManager;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.biz.qiye.module.selector.SelectorHelper;
import im.yixin.b.qiye.module.settings.logic.UserCollectViewModel;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.res.DoPunchResult;
import im.yixin.b.qiye.network.http.trans.DoOuttingPunchTrans;
import im.yixin.b.qiye.network.http.trans.OuttingQueryRecordsTrans;
import im.yixin.qiye.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 外出打卡
 */

public class OutingPunchFragment extends TFragment implements View.OnClickListener {

    public static final String TAG = OutingPunchFragment.class.getSimpleName();

    /**
     * Set in initPage by casting getActivity(), so the fragment only works when hosted by an
     * AttendanceActivity; it is the source of location, permission state and the date header.
     */
    private AttendanceActivity activity;
    private TextView todayTimeView;

    private View locationPanel;

    private TextView locText;

    private ProgressBar locLoadingView;

    private EditText extraInput;

    private View recordsBannerLine;

    private View emptyTips;

    private RecyclerView recordsList;

    private View addContactBtn;

    private TextView reportText;

    private View addImageBtn;

    private View addImageText;

    private ImageView imageThumbContent;

    private View imageThumbCancelBtn;

    private View imageThumbPanel;

    private TextView reportContactsText;

    /**
     * URL of the uploaded photo, set only after the upload succeeds in onImageReady and reset to
     * null by clearImage and resetForm; doPunch passes it as is, so it is null when no photo is
     * attached.
     */
    private String imageUrl;

    private View punchPanel;

    private TextView punchTimeText;

    private View reportTextPanel;

    private View addImageEditBtn;

    private View reportContactsEditBtn;

    /**
     * Drop-down of alternative locations; it is dismissed and nulled before a new one is built or
     * when the location refreshes, so at most one is open.
     */
    private PopupWindow popupWindow;

    /**
     * Created once on the first non-empty record load and reused afterwards, because it keeps a
     * reference to the records list.
     */
    private OuttingListAdapter adapter;

    private UserCollectViewModel viewModel;

    public static OutingPunchFragment newInstance() {
        return new OutingPunchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The location panel's click listener is not set here but in initPage, once the host
        // activity is known.
        View v = inflater.inflate(R.layout.fragment_outting_punch, container, false);

        todayTimeView = v.findViewById(R.id.today_time);

        locationPanel = v.findViewById(R.id.location_panel);
        locText = v.findViewById(R.id.loc_text);
        locLoadingView = v.findViewById(R.id.loc_loading_view);

        extraInput = v.findViewById(R.id.extra_input);

        recordsBannerLine = v.findViewById(R.id.records_list_banner_line);
        emptyTips = v.findViewById(R.id.empty_tips);
        recordsList = v.findViewById(R.id.outting_punch_list);
        recordsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        addContactBtn = v.findViewById(R.id.add_contact_btn);
        reportText = v.findViewById(R.id.report_text);
        addContactBtn.setOnClickListener(this);

        reportContactsText = v.findViewById(R.id.report_contacts_text);

        addImageBtn = v.findViewById(R.id.add_image_btn);
        addImageBtn.setOnClickListener(this);
        addImageText = v.findViewById(R.id.add_image_text);
        imageThumbContent = v.findViewById(R.id.image_thumb_content);
        imageThumbCancelBtn = v.findViewById(R.id.image_thumb_cancel_btn);
        imageThumbPanel = v.findViewById(R.id.image_thumb_panel);

        punchTimeText = v.findViewById(R.id.punch_time);
        punchPanel = v.findViewById(R.id.punch_pannel);
        punchPanel.setOnClickListener(this);

        reportTextPanel = v.findViewById(R.id.report_text_panel);

        addImageEditBtn = v.findViewById(R.id.add_image_edit_btn);
        reportContactsEditBtn = v.findViewById(R.id.report_contacts_edit_btn);
        addImageEditBtn.setOnClickListener(this);
        reportContactsEditBtn.setOnClickListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initPage();
    }

    /**
     * Needs onCreateView to have run first, because punchTimeText is only bound there.
     */
    public void setPunchTime(String s) {
        punchTimeText.setText(s);
    }

    /**
     * Runs from onActivityCreated because it needs the host activity. It fills the date header,
     * requests the records and registers for location updates. onLocationChanged2 ignores the
     * location it is given, and refreshLocation reads the activity's current location again
     * instead.
     */
    private void initPage() {
        activity = (AttendanceActivity) getActivity();
        activity.setDateWithWorkDay(todayTimeView, false);

        locationPanel.setOnClickListener(this);

        queryRecords();

        activity.setLocationCallback(new AttendanceActivity.LocationCallback() {

            @Override
            public void onLocationRefresh() {
                showLocating();
            }

            @Override
            public void onLocationChanged2(AMapLocation amapLocation) {
                refreshLocation();
            }
        });


        // NewInstanceFactory builds the view model with its no-argument constructor, scoped to
        // this fragment; doPunch uses it to reload a month of data after each punch.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(UserCollectViewModel.class);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both run on every resume, so the punch button and location text follow a permission
        // change made while the user was away. refreshLocation then repeats the permission check
        // and starts a new geocode.
        refreshLocationState();
        refreshLocation();
    }

    private void refreshLocationState() {
        // With the permission denied the button is disabled and the permission hint shown;
        // otherwise the button is only enabled here, and refreshLocation fills in the location.
        if (activity.isLocationPermissionDenied()) {
            showLocationResolved();
        } else {
            setPunchEnabled(true);
        }
    }

    public void onPunchClick() {
        // Checks the network first, so no request goes out offline; the user gets a toast instead.
        if (!NetworkUtils2.isNetworkAvailable(getActivity())) {
            ToastUtils.showToast(getActivity(), R.string.net_broken2);
            return;
        }

        // When the activity's refreshPunchState() returns true, the user has to confirm in a
        // dialog before doPunch runs, and cancelling does nothing. When it returns false the punch
        // goes ahead directly.
        if (activity.refreshPunchState()) {
            ConfirmDialog.createDialog(getActivity(), 0, R.string.outting_punch_could_local_dialog_tips,
                    R.string.punch, R.string.cancel, true, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void doOkAction() {
                            doPunch();
                        }

                        @Override
                        public void doCancelAction() {

                        }
                    }).show();
        } else {
            doPunch();
        }
    }

    /**
     * Only sends the request; the outcome arrives as Remote action 2174 in onReceiveRemote, which
     * calls onPunchSuccess on success.
     */
    public void doPunch() {
        // Nothing is sent until refreshLocation has set a location at least once; the click is
        // dropped silently.
        if (selectedLocation == null) {
            return;
        }

        // The trimmed note is sent even when empty; the contact list is the current
        // selectedContactIds, which may be empty.
        String extWord = extraInput.getText().toString().trim();
        FNHttpClient.doOuttingPunch(selectedLocation.getLat(), selectedLocation.getLng(),
                selectedLocation.getAddress(), extWord, imageUrl, selectedContactIds);

        // The month reload starts right after the request is issued, not after the punch succeeds.
        if (viewModel != null) {
            viewModel.loadOneMonth();
        }
    }

    /**
     * Reloads the record list and empties the note, photo and contacts. It then shows a result
     * dialog built from the request parameters and the activity's lastTickTime, not from the
     * server response. A null reqData skips the dialog but the form is still reset.
     */
    private void onPunchSuccess(OuttingPunchParams reqData) {
        queryRecords();
        resetForm();

        if (reqData != null) {
            OuttingPunchDetail detail = reqData.convertToOuttingPunchDetail(activity.lastTickTime);
            DoPunchResult result = DoPunchResult.createNormalInstance();
            result.setOuttingPunchDetail(detail);

            OuttingPunchResultDialog resultDialog = new OuttingPunchResultDialog(activity, result, true);
            resultDialog.show();
        }
    }

    /**
     * Enabled and disabled states change both the click state and the background drawable, so the
     * two always move together.
     */
    private void setPunchEnabled(boolean b) {
        if (b) {
            punchPanel.setEnabled(true);
            punchPanel.setBackgroundResource(R.drawable.selector_attendance_punch);
        } else {
            punchPanel.setEnabled(false);
            punchPanel.setBackgroundResource(R.drawable.selector_attendance_punch_disable);
        }
    }

    /**
     * The response is delivered asynchronously as Remote action 2173 and handled in
     * onReceiveRemote.
     */
    public void queryRecords() {
        FNHttpClient.queryOuttingRecords();
    }

    /**
     * Request codes for the camera picker and the preview screen; onActivityResult tells the two
     * steps of the photo flow apart by these values.
     */
    private static final int PICK_IMAGE_REQUEST = 101;

    private static final int PREVIEV_IMAGE_REQUEST = 102;

    /**
     * Request code for the contact selector; its result is handled before the RESULT_OK gate used
     * for the photo codes.
     */
    private static final int ADD_REPORT_CONTACT_REQUEST = 201;

    /**
     * Used here as the request code for the camera permission request, and matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_ASK_LOCATION_PERMISSION_SELFSTATS = 1013;

    /**
     * Only on Android M and later is the runtime camera permission checked. If it is denied, the
     * picker opens later from onRequestPermissionsResult once the user grants it; earlier versions
     * open the picker directly.
     */
    public void requestPickImage() {
        if (VersionUtils.isAtLeast(Build.VERSION_CODES.M)) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA},
                        REQUEST_CODE_ASK_LOCATION_PERMISSION_SELFSTATS);
            } else {
                openImagePicker();
            }
        } else {
            openImagePicker();
        }
    }

    private void openImagePicker() {
        // Single selection with a size limit of 1, so at most one photo can come back; the code
        // after it only reads the first path.
        PickerLauncher.PickerOptions options = new PickerLauncher.PickerOptions();
        options.titleResId = R.string.sns_post_msg_pick_new_image;
        options.multiSelect = false;
        options.confirmName = AppState.getStringRes(R.string.ok);
        options.sizeLimit = 1;

        PickerLauncher.pickFromCamera(getActivity(), PICK_IMAGE_REQUEST, options);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_ASK_LOCATION_PERMISSION_SELFSTATS:
                // If request is cancelled, the result arrays are empty.
                boolean hasPermition;
                // An empty grantResults array, as when the request is cancelled, counts as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    hasPermition = true;
                } else {
                    hasPermition = false;
                }
                if (hasPermition) {
                    openImagePicker();
                } else {
                    // On denial, a single-button dialog is built to explain that the camera
                    // permission is needed.
                    ConfirmDialog.createSingleButtonDialog(getActivity(), R.string.permission_dialog_title,
                            R.string.open_camera_permission, R.string.login_kickout_ok, true,
                            null);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The contact result is handled and returned from first. A cancelled selection changes
        // nothing, and the code never reaches the photo switch below.
        if (requestCode == ADD_REPORT_CONTACT_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> selects = SelectorHelper.getResultDataIds();
                showContacts(selects);
            }
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case PICK_IMAGE_REQUEST:
                if (data == null) {
                    ToastUtils.showToast(getActivity(), R.string.picker_image_error);
                } else {
                    // Only camera shots flagged as not from_local go on to the preview screen;
                    // other results end here without attaching anything.
                    boolean fromLocal = data.getBooleanExtra("from_local", false);
                    if (!fromLocal) {
                        this.openPreview(data);
                    }
                }
                break;
            case PREVIEV_IMAGE_REQUEST:
                // The preview screen reports either RESULT_SEND, meaning use this photo, or
                // RESULT_RETAKE, meaning open the camera again; with neither flag set, nothing
                // happens.
                boolean send = data.getBooleanExtra("RESULT_SEND", false);

                if (send) {
                    ArrayList<String> scaledImagePaths = data.getStringArrayListExtra("scaled_image_list");
                    if (scaledImagePaths != null && scaledImagePaths.size() > 0) {
                        // Only the first scaled path is used, which matches the picker's limit of
                        // one image.
                        String imgPath = scaledImagePaths.get(0);

                        final File imgFile = new File(imgPath);
                        // A missing or zero-length file is skipped silently, leaving the form as
                        // it was.
                        if (imgFile.exists() && imgFile.length() > 0) {
                            // The thumbnail panel is shown before the upload finishes;
                            // onImageReady fills it on success, and onUploadFailed hides it again.
                            addImageText.setVisibility(View.GONE);
                            imageThumbPanel.setVisibility(View.VISIBLE);
                            //upload

                            NIMClient.getService(NosService.class).upload(imgFile, "image/jpeg").setCallback(new RequestCallback() {
                                @Override
                                public void onSuccess(Object param) {
                                    String url = (String) param;
                                    onImageReady(url, imgFile);
                                }

                                @Override
                                public void onFailed(int code) {
                                    onUploadFailed(code);
                                }

                                @Override
                                public void onException(Throwable exception) {
                                    // An exception is reported like a failure, with code -1, so
                                    // the user sees the same toast.
                                    onUploadFailed(-1);
                                }
                            });
                        }
                    }
                } else {
                    boolean reTake = data.getBooleanExtra("RESULT_RETAKE", false);
                    if (reTake) {
                        openImagePicker();
                    }
                }
                break;
        }
    }

    /**
     * Runs in the upload callback. An empty URL or missing file leaves imageUrl unchanged, so the
     * punch is sent without that photo.
     */
    private void onImageReady(final String url, final File imgFile) {
        if (TextUtils.isEmpty(url) || imgFile == null) {
            return;
        }

        this.imageUrl = url;
        Glide.with(this).load(imageUrl).into(imageThumbContent);
        // The listeners capture this url, so tapping the thumbnail previews the uploaded image
        // through the activity.
        imageThumbContent.setOnClickListener(v -> onImageClick(url, v));

        imageThumbCancelBtn.setOnClickListener(v -> onImageCancel(v));

        // Passes the local file and its remote URL to UploadManager once the upload has succeeded.
        UploadManager.traceUploadNos(imgFile, url);
    }

    private void onImageClick(final String url, View v) {
        activity.previewUrl(url);
    }

    private void onImageCancel(View v) {
        clearImage();
    }

    /**
     * Called after a successful punch so that the next punch starts from an empty note, no photo
     * and no contacts.
     */
    private void resetForm() {
        clearContacts();
        clearImage();
        extraInput.setText(null);
    }

    private void clearImage() {
        imageUrl = null;
        // Clearing the bitmap and restoring the add-image text gives the same look as before any
        // photo was picked.
        imageThumbContent.setImageBitmap(null);
        addImageText.setVisibility(View.VISIBLE);
        imageThumbPanel.setVisibility(View.GONE);
    }

    private void clearContacts() {
        // Clears the list in place and then routes it through showContacts, so the panel falls
        // back to the add-contact prompt.
        selectedContactIds.clear();
        showContacts(selectedContactIds);
    }

    /**
     * Only the panel is reset; imageUrl keeps any earlier value, because it is only written on
     * success.
     */
    private void onUploadFailed(int code) {
        ToastUtils.showToast(getActivity(), R.string.upload_failed);
        addImageText.setVisibility(View.VISIBLE);
        imageThumbPanel.setVisibility(View.GONE);
    }

    /**
     * 打开预览页面
     */
    private void openPreview(Intent data) {
        Intent intent = new Intent();
        // handlePickedResult copies the picked data into the new intent; when it returns false the
        // preview is not opened.
        boolean result = PickerLauncher.handlePickedResult(intent, data, getActivity());
        if (!result)
            return;
        intent.setClass(getActivity(),
                PreviewImageFromCameraActivity.class);
        // Sets the preview button label; the preview replies with RESULT_SEND or RESULT_RETAKE
        // under PREVIEV_IMAGE_REQUEST.
        intent.putExtra("preview_image_btn_text",
                getString(R.string.confirm2));
        startActivityForResult(intent, PREVIEV_IMAGE_REQUEST);
    }

    private void showLocating() {
        // Returns early with the permission denied so that the permission hint from
        // showLocationResolved is not overwritten by the loading text.
        if (activity.isLocationPermissionDenied()) {
            return;
        }

        // Punching is blocked while a fix is pending; refreshLocation enables it again.
        setPunchEnabled(false);

        locText.setText(R.string.loc_loading_tips);
        TextViewUtils.setDrawables(locText, R.drawable.punch_loc, -1, -1, -1);
        locLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Used when the location permission is denied. It disables punching and shows a warning in
     * which the permission_grant text is highlighted in the punch_normal colour, with a forward
     * arrow hinting that the panel can be tapped.
     */
    private void showLocationResolved() {
        setPunchEnabled(false);

        TextViewUtils.setDrawables(locText, R.drawable.punch_loc, -1, R.drawable.arrow_simple_goto, -1);
        String locWaringTip = AppState.getStringRes(R.string.auto_gen_stringid132);
        String permGrant = AppState.getStringRes(R.string.permission_grant);
        TextViewUtils.highlightText(locText, locWaringTip, permGrant, getContext().getResources().getColor(R.color.punch_normal));
        locLoadingView.setVisibility(View.GONE);
    }

    /**
     * Filled only by a successful reverse-geocode: the raw fix first, then the usable POIs. It is
     * not cleared when the geocode fails, so the previous candidates stay.
     */
    private List<LocationWrapper> locationCandidates = new ArrayList<>();

    /**
     * The location doPunch will send; null until the first fix. It is compared by reference in
     * showLocationPopup to leave it out of the choices.
     */
    private LocationWrapper selectedLocation = null;

    /**
     * Called on resume and on each location change from the activity. It shows the raw fix at once
     * as the selection, then asks the geocoder for nearby POIs to fill the picker. An open popup
     * is closed first because its choices are about to be replaced.
     */
    public void refreshLocation() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        if (activity.isLocationPermissionDenied()) {
            showLocationResolved();
            return;
        }

        setPunchEnabled(true);

        AMapLocation loc = activity.getLocation();

        // No fix yet means the loading state stays; a later onLocationChanged2 calls this method
        // again.
        if (loc == null) {
            showLocating();
            return;
        }

        // The raw fix has an empty title, so its row in the picker shows no bracketed name.
        final LocationWrapper current = new LocationWrapper(loc.getLatitude(), loc.getLongitude(), loc.getAddress(),
                "");
        // The raw fix is selected right away, so punching works even if the geocode never returns.
        setSelectedLocation(current);

        GeocodeSearch search = new GeocodeSearch(getActivity());
        search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int code) {
                // Any result code other than success is treated as failure and leaves the
                // candidate list untouched.
                if (1000 != code || regeocodeResult == null) {
                    return;
                }

                RegeocodeAddress address = regeocodeResult.getRegeocodeAddress();
                if (address == null || address.getPois() == null) {
                    return;
                }

                // The list is rebuilt only after a usable result, with the raw fix kept first. For
                // example, three POIs of which one lacks a snippet give a list of 3: the fix and
                // two POIs.
                locationCandidates.clear();
                locationCandidates.add(current);

                List<PoiItem> items = regeocodeResult.getRegeocodeAddress().getPois();
                for (PoiItem item : items) {
                    // POIs without coordinates or without a snippet are skipped, because the
                    // snippet becomes the address that is shown and sent with the punch.
                    if (item.getLatLonPoint() != null && !TextUtils.isEmpty(item.getSnippet())) {
                        LocationWrapper wrapper = new LocationWrapper(item.getLatLonPoint().getLatitude(),
                                item.getLatLonPoint().getLongitude(), item.getSnippet(), item.getTitle());
                        locationCandidates.add(wrapper);
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
            }
        });

        LatLonPoint point = new LatLonPoint(loc.getLatitude(), loc.getLongitude());
        RegeocodeQuery query;
        // Uses a search radius of 500 around the fix; the answer arrives on onRegeocodeSearched,
        // not in this method.
        query = new RegeocodeQuery(point, 500, "autonavi");
        search.getFromLocationAsyn(query);
    }

    private void setSelectedLocation(LocationWrapper lw) {
        this.selectedLocation = lw;
        // A null argument only clears the field and leaves the text and loader as they were.
        if (this.selectedLocation != null) {
            locText.setText(this.selectedLocation.getAddress());
            // The down arrow signals that the panel opens the candidate drop-down.
            TextViewUtils.setDrawables(locText, R.drawable.punch_loc, -1, R.drawable.arrow_down, -1);
            locLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the location callback so the activity no longer calls into this fragment
        // once it is destroyed.
        activity.setLocationCallback(null);
        super.onDestroy();
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        if (remote == null) {
            return;
        }

        // 2173: outing records queried, 2174: outing punch done
        if (remote.getAction() == 2173) {
            if (remote.getPayload() instanceof OuttingQueryRecordsTrans) {
                OuttingQueryRecordsTrans outtingQueryRecordsTrans = (OuttingQueryRecordsTrans) remote.getPayload();

                if (outtingQueryRecordsTrans.isSuccess()) {
                    OuttingPunchRecordList result = (OuttingPunchRecordList) outtingQueryRecordsTrans.getResData();
                    if (result != null && result.getList() != null) {
                        // Records are sorted by their own natural ordering before they reach the
                        // adapter.
                        Collections.sort(result.getList());
                    }

                    // A failed query is ignored and the list on screen stays as it was.
                    onRecordsLoaded(result);
                }
            }
        } else if (remote.getAction() == 2174) {
            if (remote.getPayload() instanceof DoOuttingPunchTrans) {
                DoOuttingPunchTrans doOuttingPunchRecordsTrans = (DoOuttingPunchTrans) remote.getPayload();
                if (doOuttingPunchRecordsTrans.isSuccess()) {
                    // The request parameters, not the response body, feed the result dialog in
                    // onPunchSuccess.
                    onPunchSuccess((OuttingPunchParams) doOuttingPunchRecordsTrans.getReqData());
                }
            }
        }
    }

    /**
     * The same list instance is handed to the adapter, so it is refilled in place and never
     * replaced.
     */
    private List<OuttingPunchRecord> records = new ArrayList<OuttingPunchRecord>(4);

    private void onRecordsLoaded(OuttingPunchRecordList result) {
        if (result == null || result.getList() == null) {
            return;
        }
        // Replaces the old contents completely; a null result or list returns earlier and keeps
        // the previous records.
        records.clear();
        records.addAll(result.getList());

        if (records.size() > 0) {
            recordsBannerLine.setVisibility(View.VISIBLE);
            emptyTips.setVisibility(View.GONE);
            recordsList.setVisibility(View.VISIBLE);
            showRecordList();
        } else {
            // The banner line is made INVISIBLE rather than GONE, so the layout keeps its space
            // while the empty tip is shown.
            recordsBannerLine.setVisibility(View.INVISIBLE);
            emptyTips.setVisibility(View.VISIBLE);
            recordsList.setVisibility(View.GONE);
        }
    }

    private void showRecordList() {
        // The first load creates the adapter. Later loads only notify it, which works because
        // records was changed in place.
        if (adapter == null) {
            adapter = new OuttingListAdapter(this, records, (holder, pos) -> onRecordClick(holder, pos));
            recordsList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void onRecordClick(OuttingPunchViewHolder holder, int pos) {
        // The bounds check guards against a stale position once the list has been reloaded.
        if (pos >= 0 && pos < records.size()) {
            OuttingPunchRecord outtingPunchRecord = records.get(pos);
            //打开网页
            CommonWebView.startApp(getActivity(), outtingPunchRecord.getDetailUrl());
        }
    }

    /**
     * The edit buttons share the handlers of their add buttons, so picking again replaces the
     * earlier contacts or photo.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.location_panel:
                showLocationPopup(v);
                break;
            case R.id.add_contact_btn:
            case R.id.report_contacts_edit_btn:
                pickContacts();
                break;
            case R.id.add_image_btn:
            case R.id.add_image_edit_btn:
                requestPickImage();
                break;
            case R.id.punch_pannel:
                onPunchClick();
                break;
        }
    }

    /**
     * Replaced by the list passed to showContacts, so after a selection it is the list returned by
     * SelectorHelper.
     */
    private ArrayList<String> selectedContactIds = new ArrayList<>(8);

    private void pickContacts() {
        // The current selection is passed in so the selector opens with those contacts already
        // chosen; the result returns in onActivityResult under ADD_REPORT_CONTACT_REQUEST.
        SelectorFactory.launchFromFragment(this, SelectorFactory.createNoAdminSelector(selectedContactIds), ADD_REPORT_CONTACT_REQUEST);
    }

    /**
     * Stores the list as the selection and builds a summary line. At most two names are shown; at
     * index 2 a count suffix made from two string resources around the total is added instead. For
     * 5 contacts the text is "A,B," followed by that suffix with 5 in it. An empty list brings
     * back the add-contact prompt.
     */
    public void showContacts(ArrayList<String> selectedContactIds) {
        if (selectedContactIds == null) {
            return;
        }
        this.selectedContactIds = selectedContactIds;
        if (this.selectedContactIds.size() != 0) {
            reportTextPanel.setVisibility(View.VISIBLE);
            reportText.setVisibility(View.GONE);
            StringBuffer names = new StringBuffer();
            int size = this.selectedContactIds.size();
            for (int i = 0; i < size; i++) {
                String contactName = ContactsDataCache.getInstance().getContactName(this.selectedContactIds.get(i));
                // A name longer than four characters is cut to its first four plus "..." only when
                // the cut-off part is at least as wide as "..." itself. For example, "Alexander"
                // becomes "Alex...".
                if (contactName != null && contactName.length() > 4) {
                    String name1 = contactName.substring(4);
                    float measureText1 = reportContactsText.getPaint().measureText(name1);
                    float measureText2 = reportContactsText.getPaint().measureText("...");
                    if (measureText2 <= measureText1) {
                        contactName = contactName.substring(0, 4) + "...";
                    }
                }
                String text = names + " " + contactName;
                reportContactsText.getPaint().measureText(text, 0, text.length());
                Rect bounds = new Rect();
                reportContactsText.getPaint().getTextBounds(text, 0, text.length(), bounds);
                // Reaching index 2 means at least three contacts, so the summary suffix replaces
                // the third name and the loop stops.
                if (i >= 2) {
                    names.append(new StringBuffer(AppState.getStringRes(R.string.auto_gen_stringid133)).append(size).append(AppState.getStringRes(R.string.auto_gen_stringid918)).toString());
                    break;
                }
                names.append(contactName);
                // A comma follows every name except the last, so a two-name list reads "A,B".
                if (i != size - 1) {
                    names.append(",");
                }
            }
            reportContactsText.setText(names);
        } else {
            reportTextPanel.setVisibility(View.GONE);
            reportText.setVisibility(View.VISIBLE);
            reportText.setText(R.string.outting_punch_add_contact);
        }
    }

    /**
     * With the permission denied, tapping the panel opens the Wi-Fi settings through WifiUtil
     * instead of the picker. With no candidates yet, the tap does nothing.
     */
    private void showLocationPopup(View v) {
        if (activity.isLocationPermissionDenied()) {
            WifiUtil.openWifiSettings(getActivity());
            return;
        }

        if (locationCandidates == null || locationCandidates.size() == 0) {
            return;
        }

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popview_list, null);
        // The width is the panel's measured width minus 20 px, the height is 200 dp, and the
        // window is focusable.
        popupWindow = new PopupWindow(view, v.getMeasuredWidth() - 20, DensityUtils.dp2px(200.0F),
                true);

        ListView listView = view.findViewById(R.id.list_view);

        // Holds every candidate except the current selection, by reference. When nothing is
        // selected the list stays empty.
        List<LocationWrapper> left = new ArrayList<LocationWrapper>();
        for (LocationWrapper wrapper : locationCandidates) {
            if (selectedLocation != null && selectedLocation != wrapper) {
                left.add(wrapper);
            }
        }
        LocationAdapter adapter = new LocationAdapter(left);
        listView.setAdapter(adapter);

        popupWindow.setTouchable(true);
        // touch events are not intercepted
        popupWindow.setTouchInterceptor((v2, event) -> {
            return false;
        });
        // Sets a transparent background, and the popup is shown 50 px up from the normal drop-down
        // position, overlapping the panel.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.showAsDropDown(v, 0, -50);

        // Item positions are indexes into left, the filtered list given to the adapter.
        listView.setOnItemClickListener((parent, view2, position, id) -> onLocationPicked(left, parent, view2, position, id));
    }

    /**
     * Sets the tapped candidate as the new selection and closes the popup. The raw fix comes back
     * into the choices the next time the popup opens.
     */
    private void onLocationPicked(List<LocationWrapper> left, AdapterView<?> parent, View view2, int position, long id) {
        if (locationCandidates.get(position) != null) {
            setSelectedLocation(left.get(position));
        }
        popupWindow.dismiss();
    }

    /**
     * Adapter for the candidate rows: each row shows the address, and the title in brackets when
     * there is one.
     */
    private final class LocationAdapter extends BaseAdapter {
        private LocationAdapter(List<LocationWrapper> locations) {
            items = locations;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int arg0) {
            return items.get(arg0);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            PopupItemHolder holder = null;
            View convertView = null;
            // A new row is inflated only when there is no view to recycle; the holder stored in
            // the tag saves repeating the view lookups.
            if (arg1 == null) {
                convertView = LayoutInflater.from(OutingPunchFragment.this.getActivity()).inflate(R.layout.popview_list_item, null);
                holder = new PopupItemHolder();
                holder.addressText = convertView.findViewById(R.id.text_view);
                holder.titleText = convertView.findViewById(R.id.text_title);
                convertView.setTag(holder);
            } else {
                convertView = arg1;
                holder = (PopupItemHolder) arg1.getTag();
            }
            holder.addressText.setText(items.get(arg0).getAddress());
            if (!TextUtils.isEmpty(items.get(arg0).getTitle())) {
                holder.titleText.setText("(" + items.get(arg0).getTitle() + ")");
            } else {
                // The title is cleared so a recycled row does not keep the title of the candidate
                // it showed before.
                holder.titleText.setText(null);
            }

            return convertView;
        }

        private List<LocationWrapper> items;
    }


    /**
     * Holds a row's two text views, stored as the view tag by LocationAdapter.getView.
     */
    private static class PopupItemHolder {
        TextView addressText;
        TextView titleText;
    }
}

/*
 * Collects a feedback text, a type from four radio buttons and an optional image, then on submit
 * uploads the chosen image and a zip of the log files side by side. The feedback request goes out
 * only after both uploads have reported back. Two flags, imageUploading and logUploading, are
 * raised together in resetAndSubmit and each is cleared by its own completion path on the main
 * thread, which then calls submitIfReady. The server's reply comes back through onReceiveRemote,
 * which closes the progress dialog. Images come from the gallery or the camera, with camera shots
 * passing through a preview screen, and camera and storage permissions are requested on demand,
 * resuming the tapped action once granted.
 */
package im.yixin.b.qiye.module.settings.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.nos.NosService;

import im.yixin.b.qiye.common.config.web.WebDebugConfig;
import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.media.picker.PickerLauncher;
import im.yixin.b.qiye.common.media.picker.activity.PreviewImageFromCameraActivity;
import im.yixin.app.qiye.common.media.picker.model.PickedMedia;
import im.yixin.app.qiye.common.media.picker.model.PickerContract;
import im.yixin.b.qiye.common.task.executor.TaskExecutor;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ActionSheetDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.widget.ClearableEditText;
import im.yixin.qiye.common.util.PermissionUtils;
import im.yixin.qiye.common.util.ZipUtils;
import im.yixin.qiye.common.bitmap.BitmapBounds;
import im.yixin.qiye.common.storage.FileType;
import im.yixin.qiye.common.storage.StorageDirs;
import im.yixin.qiye.common.storage.StorageManager;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.qiye.common.util2.ActionBarHelper;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.cloudstorage.UploadManager;
import im.yixin.qiye.module.session.helper.MediaSendHelper;
import im.yixin.b.qiye.module.teamsns.model.ResImage;
import im.yixin.b.qiye.module.teamsns.protocol.ResUploadManager;
import im.yixin.b.qiye.module.teamsns.util.BitmapImageLoader;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.task.HttpTaskManager;
import im.yixin.b.qiye.network.http.trans.CreateFeedbackTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.qiye.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CreateFeedbackActivity extends TActionBarActivity implements View.OnClickListener {

    /**
     * True from resetAndSubmit until the image upload callback fires, or until uploadImage
     * declines to start; submitIfReady waits while it is set.
     */
    private boolean imageUploading;
    /**
     * True from resetAndSubmit until the log zip's upload result arrives, or until no zip could be
     * produced; it is always cleared on the main thread via mainHandler.
     */
    private boolean logUploading;
    private ClearableEditText inputEdit;
    private TextView limitHint;
    private ImageView cancelPicView;
    private ImageView addPicView;
    private TextView submitButton;
    private RadioGroup typeGroup;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private BitmapImageLoader imageLoader;
    /**
     * Holds 1 to 4, matching rbtn_1 to rbtn_4; it starts from the "_type" extra and is then kept
     * in step by the radio group listener.
     */
    private int feedbackType = 1;
    /**
     * Result of the latest image upload; reset to null on every submit, so a failed upload sends a
     * null image URL instead of an old one.
     */
    private ResImage uploadedImage;
    /**
     * The image currently attached; loadSelectedImage fills it (recreating it if
     * clearSelectedImage nulled it) and uploadSelectedImage hands it to ResUploadManager.
     */
    private ResImage selectedImage = new ResImage();
    /**
     * URL returned for the uploaded log zip; stays null when zipping or the upload fails, and the
     * feedback is then sent without it.
     */
    private String logUrl;
    /**
     * Set only when submitIfReady sends the request, so cancelling the progress dialog can cancel
     * that HTTP task.
     */
    private HttpTrans requestTrans;

    /**
     * Opens without the "_type" extra, so initViews falls back to type 1.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, CreateFeedbackActivity.class);
        context.startActivity(intent);
    }

    /**
     * Preselects type 4 by passing it in the "_type" extra that initViews reads.
     */
    public static void startWithFeedbackType(Context context) {
        Intent intent = new Intent(context, CreateFeedbackActivity.class);
        intent.putExtra("_type", 4);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_feedback);
        initViews();
    }

    private void initViews() {
        inputEdit = (ClearableEditText) findViewById(R.id.et_input_feedback);
        limitHint = (TextView) findViewById(R.id.txt_limit_hint);
        addPicView = (ImageView) findViewById(R.id.img_add_pic);
        cancelPicView = (ImageView) findViewById(R.id.img_cancel_pic);
        cancelPicView.setOnClickListener(this);
        cancelPicView.setVisibility(View.GONE);
        addPicView.setOnClickListener(this);
        imageLoader = new BitmapImageLoader(this, AppState.getContext());
        ((RadioButton) findViewById(R.id.rbtn_1)).setChecked(true);

        // Default is 1 when the extra is absent.
        feedbackType = getIntent().getIntExtra("_type", 1);
        typeGroup = (RadioGroup) findViewById(R.id.gr_choose_feedback_type);
        // Registered before the switch below, so checking the button for the incoming type also
        // runs this listener and sets the same value.
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbtn_1:
                        feedbackType = 1;
                        break;
                    case R.id.rbtn_2:
                        feedbackType = 2;
                        break;
                    case R.id.rbtn_3:
                        feedbackType = 3;
                        break;
                    case R.id.rbtn_4:
                        feedbackType = 4;
                        break;
                    default:
                        break;
                }
            }
        });
        // Checks the button matching the incoming type; any value outside 1 to 4 checks rbtn_1, as
        // type 1 does.
        switch (feedbackType) {
            case 1:
                RadioButton button = (RadioButton) findView(R.id.rbtn_1);
                button.setChecked(true);
                break;
            case 2:
                button = (RadioButton) findView(R.id.rbtn_2);
                button.setChecked(true);
                break;
            case 3:
                button = (RadioButton) findView(R.id.rbtn_3);
                button.setChecked(true);
                break;
            case 4:
                button = (RadioButton) findView(R.id.rbtn_4);
                button.setChecked(true);
                break;
            default:
                button = (RadioButton) findView(R.id.rbtn_1);
                button.setChecked(true);
                break;
        }

        inputEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Remaining count is 500 minus the current length, e.g. 120 characters shows 380.
                int inputSize = inputEdit.getText().toString().length();
                int leftCount = 500 - inputSize;
                limitHint.setText(String.valueOf(leftCount));

                // Any character, even whitespace, enables submit; the click handler trims and
                // rejects blank text.
                boolean canSubmit = inputSize > 0;
                setSubmitEnabled(canSubmit);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The submit button sits in the action bar and stays disabled until text is typed.
        submitButton = (TextView) ActionBarHelper.addRightView(this, R.layout.action_right_text_button);
        submitButton.setId(0);
        submitButton.setText(R.string.feedback_submit);
        setSubmitEnabled(false);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text decides the branch, but the request later sends the untrimmed
                // text from inputEdit. Text starting with "qyyx:" is first tried as a debug
                // command; when it is recognised nothing is submitted, otherwise it falls through
                // and is sent as ordinary feedback.
                String input = inputEdit.getText().toString().trim();
                if (TextUtils.isEmpty(input)) {
                    ToastUtils.showToast(getContext(), getString(R.string.feedback_empty_tip));
                } else if (input.startsWith("qyyx:") && handleDebugCommand(input)) { // debug
                } else {
                    showProgress();
                    resetAndSubmit();
                }
            }
        });
    }

    /**
     * Drops the five-character "qyyx:" prefix and matches the rest exactly and case-sensitively.
     * "getUid" toasts the account instead of "success"; any unknown command returns false so the
     * caller submits it as feedback.
     */
    private boolean handleDebugCommand(String input) {
        input = input.substring(5);
        String result = "success";
        if ("debugWebview".equals(input)) {
            WebDebugConfig.setEnabled(true);
        } else if ("stopJsCheck".equals(input)) {
            WebDebugConfig.setDebugMode(true);
        } else if ("getUid".equals(input)) {
            result = AppState.getAccount();
        } else {
            return false;
        }
        ToastUtils.showToast(result);
        return true;
    }

    /**
     * Clears earlier results so a retry never reuses a stale URL. Both flags are raised before
     * either upload starts, so whichever completion runs first still sees the other one pending
     * and does not submit early.
     */
    private void resetAndSubmit() {
        logUrl = null;
        uploadedImage = null;

        imageUploading = true;
        logUploading = true;

        uploadSelectedImage();
        uploadLogs();
    }

    /**
     * Called by each upload's completion; only the last of the two to finish gets past this check
     * and sends the request. A failed upload just leaves its URL null, e.g. an image error with a
     * good log upload sends imageUrl null and the log URL.
     */
    private void submitIfReady() {
        if (imageUploading || logUploading) {
            return;
        }
        String imageUrl = uploadedImage != null ? uploadedImage.getUrl() : null;
        requestTrans = FNHttpClient.createFeedback(inputEdit.getText().toString(), imageUrl, feedbackType, logUrl);
    }

    /**
     * On a background thread it deletes any old log.zip, zips every entry of the log directory
     * plus the SDK log if present, and then returns to the main thread. The old zip lives in that
     * same directory, so it is deleted before listing to keep it out of the new archive.
     */
    private void uploadLogs() {
        TaskExecutor.getInstance().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String logFileName = StorageDirs.getLogDir() + "/log.zip";
                final File logFile = new File(logFileName);
                if (logFile.exists()) {
                    logFile.delete();
                }

                final List<File> logFiles = new ArrayList<File>();
                File logDirs = new File(StorageDirs.getLogDir());
                File[] files = logDirs.listFiles();
                for (File file : files) {
                    logFiles.add(file);
                }

                String nimLogPath = NIMClient.getSdkStorageDirPath() + "/log/nim_sdk.log";
                File file = new File(nimLogPath);
                if (file.exists()) {
                    logFiles.add(file);
                }

                File[] fileMap = logFiles.toArray(new File[0]);

                try {
                    // A zipping failure is only printed; the existence check below then decides
                    // whether anything is uploaded.
                    ZipUtils.zipFiles(logFileName, fileMap);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // With a zip, it is uploaded as application/zip through NosService and the
                // callback finishes the step. Without one, the flag is cleared at once so the
                // feedback is not held back.
                if (logFile.exists()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            NIMClient.getService(NosService.class).upload(logFile, "application/zip")
                                    .setCallback(new RequestCallbackWrapper<String>() {
                                        @Override
                                        public void onResult(int code, String result, Throwable exception) {
                                            handleLogUploadResult(code, result, exception);
                                        }

                                        public void handleLogUploadResult(int code, String result, Throwable exception) {
                                            logUploading = false;
                                            // Only code 200 with a non-empty result counts as a
                                            // usable URL; anything else stores null.
                                            if (code == 200 && !TextUtils.isEmpty(result)) {
                                                logUrl = result;
                                            } else {
                                                logUrl = null;
                                            }

                                            // The submit check runs before the upload trace, so
                                            // the request is not delayed by tracing.
                                            submitIfReady();
                                            UploadManager.traceUploadNos(logFile, result);
                                        }
                                    });
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            logUploading = false;
                            submitIfReady();
                        }
                    });
                }
            }
        });
    }

    /**
     * Colour and enabled state change together: green when enabled, the disabled green otherwise.
     */
    private void setSubmitEnabled(boolean enable) {
        if (enable) {
            submitButton.setTextColor(getResources().getColor(R.color.fn_green));
            submitButton.setEnabled(true);
        } else {
            submitButton.setTextColor(getResources().getColor(R.color.fn_green_disable));
            submitButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches the two image views: the add view opens the picker menu and the cancel view
        // removes the attached image.
        switch (v.getId()) {
            case R.id.img_add_pic:
                showAddImageMenu();
                break;
            case R.id.img_cancel_pic:
                clearSelectedImage();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for every request code.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        // Request codes 100, 101 and 102 are the ones used by openGallery, openCamera and
        // handlePickedIntent respectively.
        switch (requestCode) {
            case 100:
                List<PickedMedia> pickedMedia = PickerContract.getCachedImages(data);
                if (pickedMedia == null) {
                    ToastUtils.showToast(this, R.string.get_image_error);
                } else {
                    // Each picked file is loaded in turn into the same selectedImage, so with
                    // several picks the last one that loads successfully is the one kept.
                    List<PickedMedia> copyedMedia = new ArrayList<>(pickedMedia);
                    for (PickedMedia item : copyedMedia) {
                        String fileName = item.getAbsolutePath();
                        Uri fileUri = Uri.fromFile(new File(fileName));
                        loadSelectedImage(fileUri);
                    }
                }
                break;
            case 101:
                if (data == null) {
                    ToastUtils.showToast(this, getString(R.string.picker_image_error));
                    return;
                }
                // Camera results flagged "from_local" are skipped; others go to the preview
                // screen.
                boolean isLocal = data.getBooleanExtra("from_local", false);
                if (!isLocal) {
                    handlePickedIntent(data);
                }
                break;
            case 102:
                // From the preview, RESULT_SEND returns the image file through MediaSendHelper and
                // it is loaded like a gallery pick, while videos are ignored. RESULT_RETAKE
                // reopens the camera.
                if (data.getBooleanExtra("RESULT_SEND", false)) {
                    MediaSendHelper.sendPickedMedia(this, data, new MediaSendHelper.SendCallback() {
                        @Override
                        public void sendImage(File file, boolean local, String rotateMark) {
                            Uri fileUri = Uri.fromFile(file);
                            loadSelectedImage(fileUri);
                        }

                        @Override
                        public void sendVideo(File file, PickedMedia pickedMedia, String filepathFromPosting) {
                        }
                    });
                } else if (data.getBooleanExtra("RESULT_RETAKE", false)) {
                    openCamera();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        if (remote == null) {
            return;
        }

        // Only action 2061 is handled here, and its payload is read as the feedback request's
        // result. Success toasts and closes the screen. Failure toasts a hint from
        // FNHttpResCodeUtil with a fallback string and keeps the screen open, so a retry goes
        // through resetAndSubmit again.
        if (remote.getAction() == 2061) {
            hideProgress();
            CreateFeedbackTrans tran = (CreateFeedbackTrans) remote.getPayload();
            if (tran.isSuccess()) {
                ToastUtils.showToast(this, AppState.getStringRes(R.string.auto_gen_stringid316));
                finish();
            } else {
                ToastUtils.showToast(this, FNHttpResCodeUtil.getHint(tran.getAction(), tran.getResCode(), tran.getResMsg(),
                        AppState.getStringRes(R.string.auto_gen_stringid317)));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Recycles the attached thumbnail before the activity is torn down.
        clearSelectedImage();
        super.onDestroy();
    }

    private void showProgress() {
        // The dialog can be cancelled with back but not by touching outside. Cancelling stops the
        // HTTP task keyed by requestTrans, when one has been created.
        LoadingDialog.showLoading(this, "", true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (requestTrans != null) {
                    HttpTaskManager.getInstance().cancelTaskForKey(requestTrans);
                }
            }
        }).setCanceledOnTouchOutside(false);
    }

    private void hideProgress() {
        LoadingDialog.dismissLoading();
    }

    private void showAddImageMenu() {
        // While an image is attached (cancel icon visible) the menu does not open, so only one
        // image can be attached; it has to be removed first.
        if (cancelPicView.getVisibility() == View.VISIBLE) {
            return;
        }
        ActionSheetDialog dialog = new ActionSheetDialog(this);
        dialog.setTitle(R.string.sns_post_msg_pick_new_image);
        dialog.addItem(R.string.sns_post_msg_pick_new_image_from_camera,
                new ActionSheetDialog.ActionItemListener() {
                    @Override
                    public void onClick() {
                        // When requestPermission returns true the action stops here, and
                        // handlePermissionResult reopens the camera on grant for code 501.
                        if (PermissionUtils.requestPermission(CreateFeedbackActivity.this,
                                Manifest.permission.CAMERA, 501)) {
                            return;
                        }
                        openCamera();
                    }
                });
        dialog.addItem(R.string.sns_post_msg_pick_new_msg_from_local,
                new ActionSheetDialog.ActionItemListener() {
                    @Override
                    public void onClick() {
                        // Same pattern for storage: code 502 reopens the gallery once granted.
                        if (PermissionUtils.requestPermission(CreateFeedbackActivity.this,
                                Manifest.permission.READ_EXTERNAL_STORAGE, 502)) {
                            return;
                        }
                        openGallery();
                    }
                });
        dialog.show();
    }

    private void openCamera() {
        PickerLauncher.PickerOptions options = buildPickerOptions();
        PickerLauncher.pickFromCamera(this, 101, options);
    }

    private void openGallery() {
        PickerLauncher.PickerOptions options = buildPickerOptions();
        PickerLauncher.pickImageWithoutCrop(this, 100, options);
    }

    private PickerLauncher.PickerOptions buildPickerOptions() {
        PickerLauncher.PickerOptions choiceOpts = new PickerLauncher.PickerOptions();

        choiceOpts.titleResId = R.string.sns_post_msg_pick_new_image;
        // Multi-select is on, but sizeLimit caps the pick at one image.
        choiceOpts.multiSelect = true;
        choiceOpts.confirmName = getString(R.string.confirm2);
        choiceOpts.sizeLimit = 1;
        return choiceOpts;
    }

    private void handlePickedIntent(Intent data) {
        Intent intent = new Intent();

        // handlePickedResult fills the new intent from the camera result; on false nothing is
        // previewed.
        if (!PickerLauncher.handlePickedResult(intent, data, this)) {
            return;
        }

        intent.setClass(this, PreviewImageFromCameraActivity.class);
        intent.putExtra("preview_image_btn_text", getString(R.string.confirm2));

        // The preview's answer returns as request code 102 in onActivityResult.
        startActivityForResult(intent, 102);
    }

    /**
     * Decodes the picked image, re-encodes it as a JPEG temp file, and shows a 75x75 thumbnail
     * decoded from that file. selectedImage keeps the thumbnail bitmap and the temp file's path
     * with position -1. If decoding returns null it stops silently; otherwise the decoded bitmap
     * is recycled in either branch.
     */
    private void loadSelectedImage(Uri fileUrl) {
        Bitmap oldBitmap = imageLoader.loadBitmap(fileUrl);
        if (oldBitmap == null) {
            return;
        }

        String path = saveBitmapToFile(oldBitmap);
        if (TextUtils.isEmpty(path)) {
            showAddImageFailure();
            cancelPicView.setVisibility(View.GONE);
        } else {
            Bitmap bitmap = ThumbnailUtils.extractThumbnail(
                    BitmapBounds.decodeFile(path), 75, 75, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            addPicView.setImageBitmap(bitmap);
            if (selectedImage == null) {
                selectedImage = new ResImage();
            }
            selectedImage.setBitmap(bitmap);
            selectedImage.setPosition(-1);
            selectedImage.setPath(path);
            selectedImage.selected = true;
            cancelPicView.setVisibility(View.VISIBLE);
        }

        if (!oldBitmap.isRecycled()) {
            oldBitmap.recycle();
        }
    }

    /**
     * Position -1 matches the value set in loadSelectedImage. When uploadImage returns false no
     * callback follows, so the flag is cleared here. The submit is then left to the log upload,
     * whose completion is still pending because uploadLogs starts after this call.
     */
    private void uploadSelectedImage() {
        if (!ResUploadManager.getInstance()
                .uploadImage(selectedImage, imageUploadCallback, -1)) {
            imageUploading = false;
        }
    }

    /**
     * Success and error both clear the flag and try to submit; on error uploadedImage keeps the
     * null set by resetAndSubmit.
     */
    private final ResUploadManager.ImageUploadComplete imageUploadCallback = new ResUploadManager.ImageUploadComplete() {

        @Override
        public void onImageUploadComplete(ResImage result) {
            imageUploading = false;
            uploadedImage = result;

            submitIfReady();
        }

        @Override
        public void onUploadError(int resultCode, Throwable exception) {
            imageUploading = false;
            submitIfReady();
        }
    };

    private void showAddImageFailure() {
        // Skips the toast once the activity is destroyed.
        if (isDestroyedCompatible()) {
            return;
        }
        ToastUtils.showToast(this, R.string.sns_post_msg_add_image_failed);
    }

    /**
     * Writes the bitmap as a quality-80 JPEG under a unique name in temp storage. It returns the
     * path on success, or null for a null or recycled bitmap or any I/O error. The finally block
     * closes the stream again, and a second close error is ignored.
     */
    private String saveBitmapToFile(Bitmap bitmap) {
        String fileName = StringUtils.uniqueName() + ".jpg";
        String fullPath = StorageManager.getFilePath(fileName, FileType.TYPE_TEMP);
        File file = new File(fullPath);
        BufferedOutputStream bos = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            try {
                bos = new BufferedOutputStream(new FileOutputStream(file));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                bos.flush();
                bos.close();
                return fullPath;
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * Restores the placeholder, hides the cancel icon, recycles the thumbnail and drops
     * selectedImage, which lets the add menu open again.
     */
    private void clearSelectedImage() {
        addPicView.setImageResource(R.drawable.add_pic);
        cancelPicView.setVisibility(View.GONE);
        if (selectedImage != null && selectedImage.getBitmap() != null && !selectedImage.getBitmap().isRecycled()) {
            selectedImage.getBitmap().recycle();
        }
        selectedImage = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handlePermissionResult(this, requestCode, permissions, grantResults);
    }

    public void handlePermissionResult(Activity activity, int requestCode, String[] permissions,
                                       int[] grantResults) {


        // Codes 501 and 502 resume the camera or the gallery when granted; on denial all three
        // codes only show a rationale.
        boolean granted;
        // Only the first result is read, since each request here asks for a single permission. An
        // empty grantResults array (an interrupted request) is ignored.
        if (grantResults.length == 0) {
            return;
        }
        granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

        switch (requestCode) {
            case 500:
                if (!granted) {
                    showPermissionRationale(activity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            activity.getString(R.string.can_not_use_sd),
                            activity.getString(R.string.sd_tip));

                }
                break;
            case 501:
                if (!granted) {
                    showPermissionRationale(activity,
                            Manifest.permission.CAMERA,
                            activity.getString(R.string.can_not_use_camera),
                            activity.getString(R.string.camera_tip));

                } else {
                    openCamera();
                }
                break;
            case 502:
                if (!granted) {
                    showPermissionRationale(activity,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            activity.getString(R.string.can_not_use_sd),
                            activity.getString(R.string.sd_tip));
                } else {
                    openGallery();
                }
                break;
            default:
                break;
        }
    }

    public static void showPermissionRationale(Activity activity, final String permission, final String title, final String messsage) {
        // shouldShowRequestPermissionRationale returns false after a denial with "don't ask
        // again", which is when this alert is shown; its button only dismisses it.
        boolean shouldShowRationale = ActivityCompat
                .shouldShowRequestPermissionRationale(activity,
                        permission);

        if (!shouldShowRationale) {//用户已经拒绝, 显示理由
            ConfirmDialog.showAlert(activity, title,
                    messsage, AppState.getStringRes(R.string.iknow), false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
        }
    }
}

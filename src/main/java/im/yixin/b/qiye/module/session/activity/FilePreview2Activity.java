/*
 * Shows one file attachment, taken either from a chat message or from cloud-storage metadata, and
 * lets the user download, open, save or forward it. The launchers put a PreviewFileModel and a
 * source code into the intent. initData reads them and, for the session source, loads the matching
 * IMMessage by uuid. initViews binds the views, registers the NOS transfer observers and calls
 * refreshFileInfo to pick the starting state. Progress and status events, filtered by the model's
 * URL, then drive updateTransferStatus, which switches between the download button, the progress
 * bar, an inline image preview and opening the file; onDestroy removes the observers.
 */
package im.yixin.b.qiye.module.session.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.nos.constant.NosTransferStatus;
import com.netease.nimlib.sdk.nos.model.NosTransferInfo;
import com.netease.nimlib.sdk.nos.model.NosTransferProgress;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.qiye.common.util.CollectionUtils;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.file.FileUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.ImageLoaderHelper;
import im.yixin.b.qiye.module.cloudstorage.model.FileMetaData;
import im.yixin.b.qiye.module.file.FileIconMapper;
import im.yixin.app.qiye.module.main.HideTarget;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.qiye.module.session.helper.ForwardMessageHelper;
import im.yixin.qiye.module.session.helper.IMMessageHelper;
import im.yixin.b.qiye.module.session.model.PreviewFileModel;
import im.yixin.b.qiye.module.webview.TransferProxy;
import im.yixin.b.qiye.module.webview.YXNormalWebViewFragment;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilePreview2Activity extends TActionBarActivity implements View.OnClickListener {

    /**
     * Builds the preview model from cloud-storage metadata and launches with source 1. No
     * show-more extra is put, so initData leaves showMore false and the options menu is never
     * inflated. Nothing starts when the context is not an Activity, because startActivityForResult
     * needs one. Results come back under request code 1009.
     */
    public static void startWithMetaData(Context context, FileMetaData metaData, boolean openIfExist) {
        PreviewFileModel previewFileModel = new PreviewFileModel();
        previewFileModel.setPreviewUrl(metaData.getPreviewUrl());
        previewFileModel.setUrl(metaData.getDownloadUrl());
        previewFileModel.setSize(metaData.getSize());
        previewFileModel.setName(metaData.getFileName());
        previewFileModel.setSuffix(metaData.getSuffix());
        previewFileModel.setFileCreateTime(metaData.getCreateTime());
        previewFileModel.setSavePath(metaData.getLocalPath());
        previewFileModel.setOpenIfExist(openIfExist);
        Intent intent = new Intent();
        intent.setClass(context, FilePreview2Activity.class);
        intent.putExtra("extra_file_source", 1);
        intent.putExtra("extra_param", previewFileModel);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1009);
        }
    }

    /**
     * General launcher: the caller picks the source and whether the options menu is shown. Source
     * 0 means a session message, whose uuid must be stored in the model's extra.
     */
    public static void start(Context context, int fileSource, PreviewFileModel previewFileModel, boolean showMore) {
        Intent intent = new Intent();
        intent.setClass(context, FilePreview2Activity.class);
        intent.putExtra("extra_file_source", fileSource);
        intent.putExtra("extra_param", previewFileModel);
        intent.putExtra("extra_show_more", showMore);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1009);
        }
    }

    /**
     * The intent payload; file name, size, suffix, paths, URLs and flags are all read from here.
     */
    private PreviewFileModel previewModel;

    private ImageView fileIcon;

    private TextView fileNameView;

    private TextView fileSizeView;

    private Button downloadButton;

    private View downloadProgressLayout;

    private ProgressBar progressBar;

    private View cancelButton;

    private TextView progressText;

    /**
     * The three menu items stay null until onCreateOptionsMenu inflates the menu, which is why
     * updateMenuVisibility checks each one for null.
     */
    private MenuItem sendMenuItem;

    private MenuItem openMenuItem;

    private MenuItem savePictureMenuItem;

    // 0 表示来自会话
    private int fileSource;

    /**
     * Set in initData only for source 0. It is used for forwarding, for matching revoke
     * notifications and for building the image message in showImagePreview.
     */
    private IMMessage sessionMessage;

    private HideTarget menuHelper;

    /**
     * Holds the future from the last startDownload. cancelDownload aborts it and does nothing
     * while it is still null.
     */
    private AbortableFuture<Void> downloadFuture;

    /**
     * Progress events arrive for every NOS transfer, so any event whose key differs from this
     * file's download URL is ignored.
     */
    private Observer<NosTransferProgress> progressObserver = new Observer<NosTransferProgress>() {

        @Override
        public void onEvent(NosTransferProgress progress) {
            if (!TextUtils.equals(progress.getKey(), previewModel.getUrl())) {
                return;
            }

            updateProgress(progress.getTransferred(), progress.getTotal());
        }

    };

    /**
     * Status events are kept only for downloads of this file's URL; uploads and other URLs are
     * dropped.
     */
    private Observer<NosTransferInfo> transferStatusObserver = new Observer<NosTransferInfo>() {

        @Override
        public void onEvent(NosTransferInfo nosTransferInfo) {
            if (nosTransferInfo.getTransferType() != NosTransferInfo.TransferType.DOWNLOAD
                    || !TextUtils.equals(nosTransferInfo.getUrl(), previewModel.getUrl())) {
                return;
            }

            updateTransferStatus(nosTransferInfo.getStatus());

        }
    };

    private boolean showMore = false;

    private View normalFilePanel;

    private ImageView imagePreview;

    private FrameLayout webviewContainer;


    /**
     * Registered only for source 0, through observeTransfers. When the shown message is revoked, a
     * running download is aborted and a non-cancelable alert closes the activity once the user
     * confirms.
     */
    Observer<RevokeMsgNotification> revokeObserver = new Observer<RevokeMsgNotification>() {
        @Override
        public void onEvent(RevokeMsgNotification revokeMsgNotification) {
            if (revokeMsgNotification != null && revokeMsgNotification.getMessage() != null && revokeMsgNotification.getMessage().isTheSame(sessionMessage)) {
                // A hidden button means the progress panel or the finished state is showing.
                // cancelDownload still acts only if a future exists.
                if(downloadButton.getVisibility() != View.VISIBLE){
                    cancelDownload();
                }
                ConfirmDialog.showAlert(FilePreview2Activity.this.getContext(), R.string.revoke, R.string.revoke_msg_tips, R.string.i_know, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FilePreview2Activity.this.finish();
                    }
                });
            }
        }
    };

    /**
     * The single place that switches the button, the progress panel and the menu items for a given
     * transfer status. It is called from the status observer and from refreshFileInfo.
     */
    void updateTransferStatus(NosTransferStatus status) {
        switch (status) {
            case transferring:
                downloadButton.setVisibility(View.GONE);
                downloadProgressLayout.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                updateMenuVisibility(false);
                break;
            case transferred:
                downloadButton.setVisibility(View.GONE);
                downloadProgressLayout.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);

                // Open, preview and auto-open happen only if the file really exists at savePath
                // after the transfer.
                if (FileUtil.isFileExists(previewModel.getSavePath())) {
                    updateMenuVisibility(true);

                    if (FileUtil.isImageExtension(previewModel.getSuffix())) {
                        showImagePreview(false);
                    } else if (previewModel.isOpenIfExist()){
                        FileUtil.openFile(this, previewModel.getSavePath(), previewModel.getSuffix(), previewModel.getName());
                    }
                }
                break;
            // There is no break here, so after the toast and the relabel the def branch also runs:
            // the button reappears and the progress views are hidden.
            case fail:
                ToastUtils.showToast(this, getString(R.string.download_failed));
                downloadButton.setText(R.string.redownload);
            case def:
                downloadButton.setVisibility(View.VISIBLE);
                downloadProgressLayout.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                updateMenuVisibility(false);
                break;
        }
    }

    /**
     * Example: 512 KB transferred of 2048 KB total gives 0.25, so the bar is set to 25 and the
     * text shows both formatted sizes.
     */
    private void updateProgress(long transferred, long total) {
        String finshedText = FileUtil.formatFileSize(transferred);
        String totalText = FileUtil.formatFileSize(total);
        progressText.setText(getString(R.string.loading_file, finshedText, totalText));
        // The division is done in float so the fraction survives before it is scaled to 0..100 and
        // truncated.
        float persent = (float) (transferred) / total;
        int progress = (int) (persent * 100);
        progressBar.setProgress(progress);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_preview);
        installToolbar();
        // initData must run before initViews, because refreshFileInfo and observeTransfers read
        // previewModel and fileSource.
        initData();
        initViews();

        // Session files never get the web preview.
        if (fileSource == 0) {
            webviewContainer.setVisibility(View.GONE);
            return;
        }

        if (TextUtils.isEmpty(previewModel.getPreviewUrl())) {
            return;
        }

        // By this point refreshFileInfo has already found the local file and, for non-image files
        // with openIfExist set, opened it, so the web preview is skipped.
        String savePath = previewModel.getSavePath();
        boolean localFileExists = new File(savePath).exists();
        if (localFileExists && previewModel.isOpenIfExist()) {
            return;
        }

        webviewContainer.setVisibility(View.VISIBLE);
        YXWebViewFragment.Option option = new YXWebViewFragment.Option();
        option.url = previewModel.getPreviewUrl();
        option.type = 0;
        YXWebViewFragment fragment = YXNormalWebViewFragment.getFragment(option);
        // commitAllowingStateLoss does not throw if the activity state has already been saved.
        getSupportFragmentManager().beginTransaction().add(R.id.webview_fragment_container, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        // Unregisters under the same isFromSession check that was used at registration, so the
        // revoke observer is removed only when it was added.
        observeTransfers(false);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_open:
                String savePath = previewModel.getSavePath();
                if (FileUtils.isFileExists(savePath)) {
                    FileUtil.openFile(this, savePath, previewModel.getSuffix(), previewModel.getName());
                }
                return true;
            case R.id.action_save_picture:
                saveToStorage();
                return true;
            // An invalid file only shows a tip. For source 0 the original message is passed to the
            // share selector; otherwise the message is built from the local file after the
            // selector returns.
            case R.id.action_send:
                boolean fileInvalid = previewModel.isInvalid();
                if (fileInvalid) {
                    ConfirmDialog.showTip(this, 0, null);
                } else {
                    IMMessage message = null;
                    if (isFromSession()) {
                        NimKit.getAccount();
                        message = sessionMessage;
                    }
                    SelectorFactory.launch(this, SelectorFactory.createShareSelector(message), 1000);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the share selector launched with request code 1000, and only when a target
        // was chosen.
        if (resultCode == RESULT_OK && requestCode == 1000 && data != null) {
            IMMessage message = null;
            if (isFromSession()) { //如果是从会话则直接转发消息
                message = sessionMessage;
                //否则根据本地文件构建消息
            } else {
                // For non-session sources a new file message is built from the local copy; nothing
                // is forwarded if that file is missing.
                File file = new File(previewModel.getSavePath());
                if (file.exists()) {
                    message = IMMessageHelper.createFileMessage(null, null, file, previewModel.getName());
                    long createTime = previewModel.getFileCreateTime();
                    // The keys ct and et carry the model's create time and expire time. They are
                    // attached only when a create time is known, that is greater than 0.
                    if (createTime > 0) {
                        Map<String, Object> content = new HashMap<>();
                        content.put("ct", createTime);
                        content.put("et", previewModel.getFileExpire());
                        message.setRemoteExtension(content);
                    }
                }
            }

            if (message != null) {
                TransferProxy transferProxy = new TransferProxy();
                ForwardMessageHelper.forwardToTargets(this, data, message, transferProxy);
            }
        }
    }

    boolean isFromSession() {
        return fileSource == 0;
    }

    private void initViews() {
        fileIcon = findView(R.id.file_icon);
        fileNameView = (TextView) findViewById(R.id.file_name);
        fileSizeView = (TextView) findViewById(R.id.file_size);
        downloadButton = (Button) findViewById(R.id.download_btn);
        downloadButton.setOnClickListener(this);
        downloadProgressLayout = findViewById(R.id.download_progress_layout);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        cancelButton = findViewById(R.id.cancel_btn);
        progressText = (TextView) findViewById(R.id.file_progress);
        cancelButton.setOnClickListener(this);

        normalFilePanel = findViewById(R.id.normal_file_panel);
        imagePreview = (ImageView) findViewById(R.id.image_preview);
        webviewContainer = findView(R.id.webview_fragment_container);

        // The observers are registered before the starting state is chosen from the local file.
        observeTransfers(true);
        refreshFileInfo();
    }

    /**
     * Fills in the icon, name and size, then picks the start state. An invalid file with no local
     * copy freezes the view. Otherwise a file existing at savePath counts as transferred, which
     * may preview or open it, and anything else counts as def.
     */
    private void refreshFileInfo() {
        PreviewFileModel model = previewModel;
        String fileName = model.getName();
        String fileSuffix = model.getSuffix();
        long fileSize = model.getSize();
        String savePath = model.getSavePath();
        boolean invalid = model.isInvalid();

        int resId = FileIconMapper.getDetailIcon(fileSuffix);
        fileIcon.setImageResource(resId);
        fileNameView.setText(fileName);
        String fileSizeText = FileUtil.formatFileSize(fileSize);
        fileSizeView.setText(getString(R.string.attach_file_size, fileSizeText));

        if (applyInvalidState(savePath, invalid)) return;

        boolean fileExist = !TextUtils.isEmpty(savePath)
                && new File(savePath).exists();
        NosTransferStatus status = fileExist ?
                NosTransferStatus.transferred : NosTransferStatus.def;
        updateTransferStatus(status);
    }

    /**
     * Returns true when the file is marked invalid and no local copy exists. The button then
     * becomes a disabled, flat label with zero margins and the name is greyed. An invalid file
     * that still exists locally is handled normally.
     */
    private boolean applyInvalidState(String savePath, boolean invalid) {
        if (invalid && !FileUtils.isFileExists(savePath)) {
            downloadButton.setEnabled(false);
            downloadButton.setBackground(null);
            downloadButton.setTextColor(getResources().getColor(R.color.help_color));
            downloadButton.setText(getString(R.string.file_invalid));
            downloadButton.setVisibility(View.VISIBLE);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) downloadButton.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            downloadButton.setLayoutParams(params);
            fileNameView.setTextColor(getResources().getColor(R.color.color_aaaaaa_content_text));
            return true;
        }
        return false;
    }

    /**
     * Passing true registers and false unregisters the progress and status observers, plus the
     * revoke observer for session files.
     */
    private void observeTransfers(boolean register) {
        if (isFromSession()) {
            NIMClient.getService(MsgServiceObserve.class).observeRevokeMessage(revokeObserver, register);
        }
        NIMSDK.getNosServiceObserve().observeNosTransferProgress(progressObserver, register);
        NIMSDK.getNosServiceObserve().observeNosTransferStatus(transferStatusObserver, register);
    }

    /**
     * Reads the three extras; a missing model finishes the activity. For source 0 the model's
     * extra must be the message uuid as a String. A blocking local query fetches that message, and
     * no match finishes the activity.
     */
    protected void initData() {
        fileSource = getIntent().getIntExtra("extra_file_source", 0);
        previewModel = (PreviewFileModel) getIntent().getSerializableExtra("extra_param");
        showMore = getIntent().getBooleanExtra("extra_show_more", false);
        if (previewModel == null) {
            finish();
        } else if (isFromSession()) {
            String uuid = (String) previewModel.getExtra();
            List<String> uuids = new ArrayList<>(1);
            uuids.add(uuid);
            List<IMMessage> messages = NIMClient.getService(MsgService.class)
                    .queryMessageListByUuidBlock(uuids);
            if (CollectionUtils.isEmpty(messages)) {
                finish();
            } else {
                sessionMessage = messages.get(0);
            }
        }
    }

    /**
     * Without showMore nothing is inflated and the item fields keep their current values. With
     * showMore the items are looked up and shown according to whether the local file exists. In
     * both paths a HideTarget is built over the button and the items, and hide() is called on it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!showMore) {
            menuHelper = HideTarget.of(downloadButton, openMenuItem, savePictureMenuItem);
            menuHelper.hide();
            return true;
        }

        getMenuInflater().inflate(R.menu.menu_file_preview, menu);
        openMenuItem = menu.findItem(R.id.action_open);
        sendMenuItem = menu.findItem(R.id.action_send);
        savePictureMenuItem = menu.findItem(R.id.action_save_picture);
        String savePath = previewModel.getSavePath();
        boolean fileExist = FileUtils.isFileExists(savePath);
        updateMenuVisibility(fileExist);
        menuHelper = HideTarget.of(downloadButton, openMenuItem, savePictureMenuItem);
        menuHelper.hide();
        return true;
    }

    /**
     * Send is always made visible and open follows fileExist. The save-picture item is only ever
     * switched on here, never hidden.
     */
    private void updateMenuVisibility(boolean fileExist) {
        if (sendMenuItem != null) {
            sendMenuItem.setVisible(true);
        }

        if (openMenuItem != null) {
            openMenuItem.setVisible(fileExist);
        }
        if (savePictureMenuItem != null && fileExist) {
            savePictureMenuItem.setVisible(true);
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }

    //保存图片，需要存储权限
    private void saveToStorage() {
        // If the write permission is denied, it is requested under code 1012 and the save resumes
        // in onRequestPermissionsResult. Only files with image suffixes are saved.
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ActivityCompat.checkSelfPermission(this, permission)
                == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{permission}, 1012);
            return;
        }
        boolean isImage = FileUtil.isImageExtension(previewModel.getSuffix());
        if (isImage){
            FileUtil.saveImage(getContext(), previewModel.getSavePath());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // saveToStorage runs again only when the permission was granted.
        if (requestCode == 1012) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveToStorage();
            }
            return;
        }
    }

    /**
     * On Wi-Fi the download starts at once. Otherwise a dialog asks first, and cancelling it
     * leaves the state unchanged.
     */
    private void startDownloadOrConfirm() {
        boolean isWifi = NetworkUtils2.isWifiConnected(this);
        if (isWifi) {
            startDownload();
        } else {
            ConfirmDialog.ConfirmListener listener = new ConfirmDialog.ConfirmListener() {
                @Override
                public void doOkAction() {
                    startDownload();
                }

                @Override
                public void doCancelAction() {
                }
            };
            ConfirmDialog.createConfirmDialog(this, 0, R.string.non_wifi_download_hint, R.string.confirm_download, R.string.cancel, true, listener).show();
        }
    }

    /**
     * Aborts the running download and brings the button back, relabelled as resume. The progress
     * text is made INVISIBLE, so it keeps its layout space. The next click goes through
     * startDownload, which deletes the partial file first.
     */
    private void cancelDownload() {
        if (downloadFuture != null) {
            downloadFuture.abort();
            downloadButton.setVisibility(View.VISIBLE);
            downloadProgressLayout.setVisibility(View.GONE);
            updateMenuVisibility(false);
            downloadButton.setText(R.string.resume_download);
            progressText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_btn:
                startDownloadOrConfirm();
                break;
            case R.id.cancel_btn:
                cancelDownload();
                break;
        }
    }

    /**
     * Switches the UI to the progress view before any SDK event arrives and deletes any existing
     * file at savePath. It keeps the returned future for cancelDownload; progress and the final
     * status come back through the observers.
     */
    private void startDownload() {
        String url = previewModel.getUrl();
        downloadButton.setVisibility(View.GONE);
        downloadProgressLayout.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        File file = new File(previewModel.getSavePath());
        if (file.exists()) {
            file.delete();
        }

        downloadFuture = NIMSDK.getNosService().download(url, null, file.getPath());
    }

    private void showImagePreview(boolean finishAfter) {
        normalFilePanel.setVisibility(View.GONE);
        imagePreview.setVisibility(View.VISIBLE);
        String savePath = previewModel.getSavePath();
        String uri = "file://" + savePath;

        // Caches in memory only, honours EXIF orientation, downsamples by a power of two while
        // decoding and uses RGB_565, which takes two bytes per pixel instead of four.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoaderHelper.display(uri, imagePreview, options);

        imagePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For source 0, a tap builds an image message in the same session that points at
                // the local file with status transferred. It then opens the image viewer together
                // with the original message. finishAfter closes this screen after the tap; the
                // only call here passes false.
                if (isFromSession()) {
                    IMMessage message = IMMessageHelper.createImageMessage(sessionMessage.getSessionId(), sessionMessage.getSessionType(), new File(savePath));
                    FileAttachment attachment = (FileAttachment) message.getAttachment();
                    attachment.setPath(savePath);
                    message.setAttachment(attachment);
                    message.setAttachStatus(AttachStatusEnum.transferred);
                    ExplorerIMImageActivity.launchWithFile(getContext(), message, true, sessionMessage);
                }

                if (finishAfter) {
                    finish();
                }
            }
        });
    }
}

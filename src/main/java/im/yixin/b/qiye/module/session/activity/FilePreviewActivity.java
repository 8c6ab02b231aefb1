/*
 * Shows one file message's attachment with its name, size and type icon, a download button with a
 * progress bar, and a menu to open, forward or save the file. When the file is ready it is opened,
 * or shown inline if it is an image. The message comes from the intent and is swapped for the
 * locally stored copy with the same uuid. Three SDK observers (status, attachment progress and
 * revoke) are registered in initViews and removed in onDestroy, and they feed updateTransferState,
 * which switches the visible controls. Downloads go through AttachmentDownloadManager, whose
 * stored future also lets pauseDownload abort a download that was started before this screen
 * opened.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.qiye.common.util.CollectionUtils;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.file.FileUtils;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.ImageLoaderHelper;
import im.yixin.b.qiye.module.file.FileIconMapper;
import im.yixin.app.qiye.module.main.HideTarget;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.b.qiye.module.session.attachment.VideoAttachment2;
import im.yixin.qiye.module.session.helper.AttachmentDownloadManager;
import im.yixin.qiye.module.session.helper.ForwardMessageHelper;
import im.yixin.qiye.module.session.helper.IMMessageHelper;
import im.yixin.qiye.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 文件预览
 */

public class FilePreviewActivity extends TActionBarActivity implements View.OnClickListener {

    /**
     * Copied from the resolved message in parseIntent.
     */
    private String sessionId;
    private SessionTypeEnum sessionType;

    /**
     * Replaced by messageStatusObserver whenever an update with the same uuid arrives, so later
     * getAttachStatus calls see the newest status.
     */
    private IMMessage message;
    private ImageView fileIcon;
    private TextView fileName;
    private TextView fileSize;
    private Button downloadButton;   // 下载按钮
    private View cancelButton;    // 暂停按钮
    private TextView progressText;  // 下载中...
    private View downloadProgressLayout;
    private ProgressBar progressBar;
    /**
     * The menu items stay null until onCreateOptionsMenu runs, which is why setMenuItemsVisible
     * checks each one for null.
     */
    private MenuItem openItem;
    private MenuItem sendItem;
    private MenuItem savePictureItem;
    /**
     * Set by startDownload; pauseDownload falls back to the manager's lookup when this is still
     * null.
     */
    private AbortableFuture downloadFuture;

    /**
     * Becomes true once a transferred status arrives for a file attachment.
     */
    private boolean transferred;
    /**
     * True while the revoke dialog is up; it stops both the automatic open and the menu's open
     * action from launching the file.
     */
    private boolean revoked = false;
    private HideTarget menuHelper;

    private View normalFilePanel;
    private ImageView imagePreview;

    /**
     * Taken from the intent extra; when true, refreshView starts the download at once without the
     * Wi-Fi prompt.
     */
    private boolean downloading = false;

    /**
     * The downloading flag is ORed with whether the manager already holds a future for this
     * message. For example, a caller passes false while a download started from the chat is still
     * running: the extra becomes true and refreshView calls startDownload.
     */
    public static void start(Context context, IMMessage message, boolean isDownloading, boolean isPicturePreview) {
        Intent intent = new Intent();
        intent.setClass(context, FilePreviewActivity.class);
        intent.putExtra("extra_message", message);
        intent.putExtra("picture_preview", isPicturePreview);

        boolean futureExist = AttachmentDownloadManager.getInstance().getDownloadFuture(message) != null;
        // 只要有一个地方判断这个附件正在下载，那就认为这个附件正在下载
        isDownloading = isDownloading || futureExist;

        intent.putExtra("extra_downloading", isDownloading);

        // startActivityForResult needs an Activity, so with any other context nothing is launched.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1009);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_preview);

        installToolbar();
        // Must run before initViews, because initViews calls refreshView, which reads message and
        // downloading.
        parseIntent();
        initViews();

    }

    /**
     * finish() does not stop onCreate: initViews still runs, and refreshView returns early because
     * message stays null.
     */
    protected void parseIntent() {
        IMMessage msg = (IMMessage) getIntent().getSerializableExtra("extra_message");
        if (msg == null) {
            finish();
        } else {
            List<String> uuids = new ArrayList<>(1);
            uuids.add(msg.getUuid());
            // 查询本地最新的消息
            List<IMMessage> messages = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuids);
            if (!CollectionUtils.isEmpty(messages)) {
                msg = messages.get(0);
            }
            sessionId = msg.getSessionId();
            sessionType = msg.getSessionType();
            message = msg;
        }
        downloading = getIntent().getBooleanExtra("extra_downloading", false);
    }

    private void initViews() {
        fileIcon = findView(R.id.file_icon);
        fileName = findViewById(R.id.file_name);
        fileSize = findViewById(R.id.file_size);
        downloadButton = findViewById(R.id.download_btn);
        downloadButton.setOnClickListener(this);
        downloadProgressLayout = findViewById(R.id.download_progress_layout);
        progressBar =  findViewById(R.id.progress);
        cancelButton = findViewById(R.id.cancel_btn);
        progressText = findViewById(R.id.file_progress);
        cancelButton.setOnClickListener(this);

        // picture preview
        normalFilePanel = findViewById(R.id.normal_file_panel);
        imagePreview = findViewById(R.id.image_preview);

        observeMessages(true);
        refreshView();
    }

    /**
     * The view has three states. If the download has timed out and nothing is saved locally, the
     * button is disabled and shows an invalid-file text. If the file is ready, the controls are
     * hidden, the menu is shown and images are previewed inline. Otherwise the download button is
     * shown. After the last two states, the downloading flag starts a download in either case.
     */
    private void refreshView() {
        if (message == null) {
            return;
        }
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        if (attachment == null) {
            return;
        }
        int iconResId = FileIconMapper.getDetailIcon(attachment.getDisplayName());
        fileIcon.setImageResource(iconResId);
        fileName.setText(attachment.getDisplayName());
        fileSize.setText(getString(R.string.attach_file_size, FileUtil.formatFileSizePrecise(attachment.getSize())));
        // The early return at the end of this branch skips the downloading check, so an expired
        // file never starts a download.
        if (FileUtil.isFileDownloadTimeout(message) && !FileUtils.exists(attachment.getPathForSave())) {
            downloadButton.setEnabled(false);
            downloadButton.setBackground(null);
            downloadButton.setTextColor(getResources().getColor(R.color.help_color));
            boolean isPicture = getIntent().getBooleanExtra("picture_preview", false);
            downloadButton.setText(getString(isPicture ? R.string.picture_invalid_tip : R.string.file_invalid));
            downloadButton.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) downloadButton.getLayoutParams();
            // For a picture, the -15dp top margin pulls the invalid text up toward the icon. A
            // plain file gets no offset.
            params.setMargins(0, DensityUtils.dp(isPicture ? -15 : 0), 0, 0);
            downloadButton.setLayoutParams(params);
            if (isPicture) {
                fileIcon.setImageResource(R.drawable.icon_image_overdue_preview);
                // VideoAttachment2 is checked inside the picture branch, so a video previewed as a
                // picture gets the video icon and text instead of the image ones.
                if (attachment instanceof VideoAttachment2) {
                    fileIcon.setImageResource(R.drawable.video_invalidate);
                    downloadButton.setText(R.string.video_invalid_tip2);
                }
                // The cast requires fileIcon's parent to be a LinearLayout. A different layout
                // parent would throw ClassCastException here.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fileIcon.getLayoutParams();
                layoutParams.setMargins(0, DensityUtils.dp(120), 0, DensityUtils.dp(-10));
                layoutParams.height = DensityUtils.dp(64);
                layoutParams.width = DensityUtils.dp(80);
                fileIcon.setLayoutParams(layoutParams);
                fileName.setVisibility(View.GONE);
                fileSize.setVisibility(View.GONE);
            } else {
                fileName.setTextColor(getResources().getColor(R.color.color_aaaaaa_content_text));
            }
            return;
        }
        if (ForwardMessageHelper.isFileReady(message)) {
            downloadButton.setVisibility(View.GONE);
            downloadProgressLayout.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            setMenuItemsVisible(true);

            if(FileUtil.isImageFile(attachment.getDisplayName())) {
                // Passing true makes a tap on the inline image also finish this activity after it
                // opens the large viewer.
                showPicture(message,true);
            }
        } else {
            downloadButton.setVisibility(View.VISIBLE);
            downloadProgressLayout.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            setMenuItemsVisible(false);
        }

        if(downloading) {
            startDownload();
        }
    }

    /**
     * A positive progress always wins: it shows the progress layout whatever the status is.
     * Observers pass -1 to force the status switch. For example, progress 37 shows the progress
     * layout, while -1 with status transferred hides everything and opens the file. A ratio of 0,
     * as at the first bytes, also falls through to the switch.
     */
    private void updateTransferState(int progress) {
        AttachStatusEnum status = message.getAttachStatus();

        if (progress > 0) {
            downloadButton.setVisibility(View.GONE);
            downloadProgressLayout.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            setMenuItemsVisible(false);
            return;
        }
        switch (status) {
            case def:
                downloadButton.setVisibility(View.VISIBLE);
                downloadProgressLayout.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                setMenuItemsVisible(false);
                break;
            case fail:
                ToastUtils.showToast(this, getString(R.string.download_failed));
                downloadButton.setText(R.string.redownload);
                downloadButton.setVisibility(View.VISIBLE);
                downloadProgressLayout.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                setMenuItemsVisible(false);
                break;
            case transferring:
                downloadButton.setVisibility(View.GONE);
                downloadProgressLayout.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                setMenuItemsVisible(false);
                break;
            case transferred:
                downloadButton.setVisibility(View.GONE);
                downloadProgressLayout.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                // The menu reappears only if isFileReady agrees that the file is usable, not
                // merely because the status reads transferred.
                if (ForwardMessageHelper.isFileReady(message)) {
                    setMenuItemsVisible(true);
                }

                // open it
                if (message != null && message.getAttachment() != null
                        && message.getAttachment() instanceof FileAttachment) {
                    transferred = true;
                    FileAttachment attachment = (FileAttachment) message.getAttachment();
                    String path = attachment.getPath();
                    // 直接点开
                    if(FileUtil.isImageFile(attachment.getDisplayName())) {
                        // Passing false keeps this activity open after the viewer is launched from
                        // a tap.
                        showPicture(message,false);
                    } else {
                        if (FileUtils.exists(path) && !revoked) {
                            FileUtil.openFile(this, path, attachment.getExtension(), attachment.getDisplayName());
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Matches the revoke by isTheSame. A hidden download button means the progress layout or the
     * finished state is showing, so pauseDownload is tried; it does nothing when no future exists.
     * The dialog's button clears revoked and closes the screen.
     */
    Observer<RevokeMsgNotification> revokeObserver = new Observer<RevokeMsgNotification>() {
        @Override
        public void onEvent(RevokeMsgNotification notification) {
            if (notification == null || notification.getMessage() == null) {
                return;
            }
            if (notification.getMessage().isTheSame(message)) {
                if(downloadButton.getVisibility() != View.VISIBLE) {
                    pauseDownload();
                }
                // 处理撤回消息
                revoked = true;
                ConfirmDialog.create(FilePreviewActivity.this, R.string.revoke, R.string.revoke_msg_tips, R.string.i_know, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        revoked = false;
                        finish();
                    }
                });

            }
        }
    };

    /**
     * Each registration must be undone with the same observer instances, which is why the
     * observers are fields rather than being created per call.
     */
    private void observeMessages(boolean enable) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeMsgStatus(messageStatusObserver, enable);
        service.observeAttachmentProgress(progressObserver, enable);
        service.observeRevokeMessage(revokeObserver, enable);
    }

    /**
     * Ignores updates for other messages. It stores the incoming message so the status switch in
     * updateTransferState reads its new attach status.
     */
    Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            if (!TextUtils.equals(message.getUuid(), FilePreviewActivity.this.message.getUuid())) {
                return;
            }

            FilePreviewActivity.this.message = message;
            updateTransferState(-1);
        }
    };

    Observer<AttachmentProgress> progressObserver = new Observer<AttachmentProgress>() {
        @Override
        public void onEvent(AttachmentProgress progress) {
            if (!TextUtils.equals(progress.getUuid(), message.getUuid())) {
                return;
            }
            onAttachmentProgress(progress);
        }
    };

    /**
     * The ratio is derived as transferred divided by total in float, times 100, truncated. For
     * example, 3,145,728 of 10,485,760 bytes gives 0.3, so the ratio is 30. A total of 0 gives NaN
     * (ratio 0) when nothing has been transferred, and infinity (Integer.MAX_VALUE) otherwise.
     */
    private void onAttachmentProgress(AttachmentProgress progress) {
        float percent = (float) progress.getTransferred() / progress.getTotal();

        // 设置下载进度
        int ratio = (int) (percent * 100);
        // The state switch only runs while the manager still holds a future for this uuid. After
        // pauseDownload removes it, late progress events can no longer flip the layout back to
        // progress, though the text and bar below still update.
        if (TextUtils.equals(message.getUuid(), progress.getUuid())
            && AttachmentDownloadManager.getInstance().getDownloadFutureByUuid(progress.getUuid()) != null) {
            updateTransferState(ratio);
        }

        String sTransferred = FileUtil.formatFileSizePrecise(progress.getTransferred());
        String sTotal = FileUtil.formatFileSizePrecise(progress.getTotal());
        String sLoading = getString(R.string.loading_file, sTransferred, sTotal);
        progressText.setText(sLoading);
        progressBar.setProgress(ratio);
    }

    @Override
    protected void onDestroy() {
        // The observers are removed before super so no SDK callback reaches the views after
        // teardown starts.
        observeMessages(false);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
        // Opens only when the file exists at the attachment path and the message has not just been
        // revoked.
        case R.id.action_open: // 如果下载完成，使用指定应用程序打开文件
            if (message != null && message.getAttachment() != null && message.getAttachment() instanceof FileAttachment) {
                FileAttachment att = (FileAttachment) message.getAttachment();
                String path = att.getPath();
                if (FileUtils.exists(path) && !revoked) {
                    FileUtil.openFile(this, path, att.getExtension(), att.getDisplayName());
                }
            }
            break;
        case R.id.action_send: // 转发
            if (FileUtil.isFileDownloadTimeout(message)) {
                ConfirmDialog.create(this, 0, null);
            } else {
                // The picked targets come back in onActivityResult under request code 1000.
                SelectorFactory.launch(this, SelectorFactory.createShareSelector(message), 1000);
            }
            break;
        case R.id.action_save_picture:
            savePicture();
            break;
        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // show menu only when can read
        getMenuInflater().inflate(R.menu.menu_file_preview, menu);
        openItem = menu.findItem(R.id.action_open);
        sendItem = menu.findItem(R.id.action_send);
        savePictureItem = menu.findItem(R.id.action_save_picture);
        // The items are visible only when the file is already usable; refreshView and
        // updateTransferState change this later.
        setMenuItemsVisible(ForwardMessageHelper.isFileReady(message));
        menuHelper = HideTarget.of(downloadButton, openItem, savePictureItem);
        menuHelper.hide();
        return true;
    }

    /**
     * The open and send items follow v. The save item is only ever made visible here, and only for
     * image files; passing false leaves it as it was.
     */
    private void setMenuItemsVisible(boolean v) {
        if (openItem != null) {
            openItem.setVisible(v);
        }
        if(sendItem != null) {
            sendItem.setVisible(v);
        }
        if(savePictureItem != null && v && isPictureFile(message)) {
            savePictureItem.setVisible(true);
        }
    }

    /**
     * Without storage write permission it requests it with code 1012 and returns.
     * onRequestPermissionsResult calls back here on that code once the permission is granted.
     */
    private void savePicture () {
        // 保存到系统相册
        if( ActivityCompat.checkSelfPermission(FilePreviewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(FilePreviewActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1012);
            return;
        } else if (message != null && message.getAttachment() instanceof FileAttachment) {
            // The save runs only for file attachments; the permission check above must pass first.
            FileUtil.saveFileMessage(message, FilePreviewActivity.this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful forward selection (code 1000) is handled, and it is sent to the chosen
        // targets with the current message.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                if (message != null && intent != null) {
                    ForwardMessageHelper.forwardToTargets(this, intent, message, null);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_btn:
                // On Wi-Fi the download starts at once. Otherwise the user must confirm, and
                // cancelling leaves everything as it is.
                if (NetworkUtils2.isWifiConnected(this)) {
                    startDownload();
                } else {
                    ConfirmDialog.create(this, 0, R.string.non_wifi_download_hint,
                        R.string.confirm_download, R.string.cancel, true, new ConfirmDialog.ConfirmListener() {

                            @Override
                            public void doOkAction() {
                                startDownload();
                            }

                            @Override
                            public void doCancelAction() {

                            }

                        }).show();
                }
                break;
            case R.id.cancel_btn:
                pauseDownload();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1012:
                // savePicture is called again only when the first result is granted, so its
                // permission check now passes.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    savePicture();
                }
                break;
        }
    }

    /**
     * Falls back to the manager's future to cover a download started outside this screen. With no
     * future anywhere, nothing changes.
     */
    private void pauseDownload() {
        if (downloadFuture == null) {
            downloadFuture = AttachmentDownloadManager.getInstance().getDownloadFuture(message);
        }
        // 暂停直接abort future
        if (downloadFuture != null) {
            downloadFuture.abort();
            // The future is removed so that onAttachmentProgress stops driving the transfer state,
            // and so that start() no longer reports this attachment as downloading.
            AttachmentDownloadManager.getInstance().removeFuture(message);
            downloadButton.setVisibility(View.VISIBLE);
            downloadProgressLayout.setVisibility(View.GONE);
            setMenuItemsVisible(false);
            downloadButton.setText(R.string.resume_download);
            progressText.setVisibility(View.INVISIBLE);
            // 通知刷新下载状态
            notifyUI(20000, 20005, message.getUuid());
        }
    }

    /**
     * The progress layout is shown before the request so the button cannot be tapped twice. The
     * returned future is kept for pauseDownload.
     */
    private void startDownload() {
        downloadButton.setVisibility(View.GONE);
        downloadProgressLayout.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        downloadFuture = AttachmentDownloadManager.getInstance().downloadAttachment3(message);
    }

    /**
     * One shared set of options for the inline preview. RGB_565 uses 2 bytes per pixel instead of
     * 4, and IN_SAMPLE_POWER_OF_2 decodes at a power-of-two downsample.
     */
    private static DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .resetViewBeforeLoading(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    private void showPicture(IMMessage msg,boolean isInitPicture) {
        if (msg == null) {
            return;
        }
        normalFilePanel.setVisibility(View.GONE);
        imagePreview.setVisibility(View.VISIBLE);
        if (message.getAttachment() instanceof FileAttachment) {
            final FileAttachment fileAttachment = (FileAttachment) message.getAttachment();
            final String path = fileAttachment.getPath();
            ImageLoaderHelper.display("file://" + path, imagePreview,imageOptions);
            imagePreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(FileUtil.isImageFile(fileAttachment.getDisplayName())) {
                        if(TextUtils.isEmpty(path)) {
                            return;
                        }
                        // 新建一个消息实例用于大图预览
                        IMMessage newMessage = IMMessageHelper.createImageMessage(message.getSessionId(),
                                message.getSessionType(), new File(path));
                        FileAttachment newAttachment = (FileAttachment) newMessage.getAttachment();
                        newAttachment.setPath(path);
                        newMessage.setAttachment(newAttachment);
                        newMessage.setAttachStatus(AttachStatusEnum.transferred);
                        ExplorerIMImageActivity.launchWithFile(FilePreviewActivity.this, newMessage, true, message);
                        if(isInitPicture) {
                            finish();
                        }
                    }
                }
            });
        }

    }

    /**
     * Returns false for a null message or a non-file attachment; otherwise it decides by the
     * display name.
     */
    private boolean isPictureFile(IMMessage msg) {
        if (msg == null) {
            return false;
        }
        if (!(msg.getAttachment() instanceof FileAttachment)) {
            return false;
        }
        return FileUtil.isImageFile(((FileAttachment) msg.getAttachment()).getDisplayName());
    }


    @Override
    public void onReceiveRemote(Remote remote) {
    }
}

/*
 * Shows the image messages of one chat session in a swipeable full-screen pager, starting at the
 * message passed in the intent, and lets the user forward or save the visible picture or fetch its
 * original. onCreate queries the session's image messages asynchronously, reverses the result,
 * finds the start index and only then builds the pager. ImagePagerAdapter creates one
 * ImageFragment per position and records it in fragmentMap, so the activity can reach the visible
 * page. currentPosition and currentMessage follow page selection and drive the origin panel, the
 * download buttons and the ImageDownloadManager listeners, which react only to the visible
 * message. The listeners and the revoke observer registered in onCreate are removed in onDestroy.
 */
package im.yixin.b.qiye.module.session.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.common.util.media.MessageUtils;
import im.yixin.qiye.common.storage.StorageDirs;
import im.yixin.qiye.common.file.FileUtils;
import im.yixin.b.qiye.common.media.picker.view.PickerImageAware;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ActionSheetDialog;
import im.yixin.b.qiye.common.ui.views.dialog.CommonDialog;
import im.yixin.b.qiye.common.ui.views.imageview.ImageViewListener;
import im.yixin.b.qiye.common.ui.views.imageview.MultiTouchZoomableImageView;
import im.yixin.b.qiye.model.media.MediaFileManager;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.b.qiye.module.session.helper.ImageDownloadManager;
import im.yixin.qiye.module.session.helper.ForwardMessageHelper;
import im.yixin.b.qiye.module.teamsns.util.TeamsnsUtil;
import im.yixin.qiye.R;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanMessagePictureActivity extends TActionBarActivity implements View.OnClickListener {
    // 消息图片浏览界面
    // 请求码
    private static final int REQUEST_CODE_FORWARD_PERSON = 1000;

    static final String TAG = ScanMessagePictureActivity.class.getSimpleName();
    /**
     * Message on the visible page: first the intent extra, then the matching list entry once the
     * query returns, then whatever page is selected. Most actions check it for null first.
     */
    IMMessage currentMessage;
    /**
     * Image messages of the session in pager order, after the reverse in the query callback; it
     * stays empty until the query succeeds, so any adapter built before then reports zero pages.
     */
    List<IMMessage> messageList = new ArrayList<>();

    // 布局相关
    private ViewPager viewPager;
    private ImagePagerAdapter pagerAdapter;
    private View moreActionMenu;
    private View showOriginPanel;
    private TextView scanOriginButton;
    private View downloadOriginPanel;
    private TextView downloadOriginProgress;
    private View downloadOriginCancel;
    private View loadingLayout;

    protected ActionSheetDialog actionSheetDialog;
    /**
     * Index in messageList of the message the activity was opened with; it stays 0 when that uuid
     * is not found in the query result.
     */
    int startIndex = 0;
    /**
     * Set when a page is selected and cleared once a scroll settles at offset 0.
     */
    private boolean pageSelected = false;
    /**
     * Pager position of the visible page, used as the key into fragmentMap by the click handlers
     * and the download listeners.
     */
    int currentPosition = 0;
    /**
     * Live fragments keyed by pager position: filled in getItem, removed in destroyItem and
     * cleared on state restore, so a lookup returns null for any page the pager has dropped.
     */
    private Map<Integer, ImageFragment> fragmentMap = new HashMap<>();
    /**
     * Shared by every ImageFragment, so the one activity-wide loading layout is shown when any
     * load starts and hidden on its success or failure; with several pages loading at once, the
     * last event decides what is visible.
     */
    private final SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            super.onLoadingStarted(imageUri, view);
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            super.onLoadingFailed(imageUri, view, failReason);
            loadingLayout.setVisibility(View.GONE);
        }


    };
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_watch_picture_activity);

        // 初始化
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().hide();
        // The extra must hold an IMMessage; its session id, session type and uuid feed the query
        // and the start-index search below.
        currentMessage = (IMMessage) getIntent().getSerializableExtra("INTENT_EXTRA_IMAGE");
        handler = new Handler();
        actionSheetDialog = new ActionSheetDialog(this);
        loadingLayout = findViewById(R.id.loading_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager_image);
        moreActionMenu = findViewById(R.id.more_action_menu);
        moreActionMenu.setOnClickListener(this);
        showOriginPanel = findViewById(R.id.show_origin_panel);
        scanOriginButton = (TextView) showOriginPanel.findViewById(R.id.scan_origin_btn);
        scanOriginButton.setOnClickListener(this);
        downloadOriginPanel = findViewById(R.id.download_origin_panel);
        downloadOriginProgress = (TextView) findViewById(R.id.download_origin_progress);
        downloadOriginCancel = findViewById(R.id.download_origin_cancel);
        downloadOriginCancel.setOnClickListener(this);
        downloadOriginProgress.setOnClickListener(this);

        // 注册
        ImageDownloadManager.getInstance().addDownloadListener(downloadListener);
        ImageDownloadManager.getInstance().addProgressListener(progressListener);
        VersionUtils.applyTo(moreActionMenu);

        // 确定起始下标
        IMMessage anchor = MessageBuilder.createEmptyMessage(currentMessage.getSessionId(), currentMessage.getSessionType(), 0);
        RequestCallback<List<IMMessage>> queryCallback = new RequestCallback<List<IMMessage>>() {

            @Override
            public void onSuccess(List<IMMessage> param) {
                // Results are appended and the whole list reversed, so the pager order is the
                // reverse of the order the query returns. The first uuid match sets the start
                // index and currentPosition and swaps currentMessage for the list's own instance.
                messageList.addAll(param);
                Collections.reverse(messageList);
                for (int i = 0; i < messageList.size(); i++) {
                    IMMessage msg = messageList.get(i);
                    if (currentMessage.getUuid().equals(msg.getUuid())) {
                        startIndex = i;
                        currentPosition = startIndex;
                        currentMessage = messageList.get(i);
                        break;
                    }
                }
                // The pager is only built here, on success; on failure or exception only a log
                // line is written and no pages appear.
                setupPager();
            }

            @Override
            public void onFailed(int code) {
                Logger.error(TAG, "query msg by type failed, code:" + code);
            }

            @Override
            public void onException(Throwable exception) {
                Logger.error(TAG, "query msg by type exception: " + exception);
            }
        };
        NIMClient.getService(MsgService.class).queryMessageListByType(MsgTypeEnum.image, anchor, Integer.MAX_VALUE).setCallback(queryCallback);

        // 监听撤回消息
        observeRevokeMessages(true);
    }

    /**
     * Reacts only when the revoked message is the one on screen: a dialog explains the revoke and
     * its button closes the activity. Revokes of other messages, and null notifications or
     * messages, are ignored.
     */
    Observer<RevokeMsgNotification> revokeObserver = new Observer<RevokeMsgNotification>() {
        @Override
        public void onEvent(RevokeMsgNotification message) {
            if (message == null) {
                return;
            }
            IMMessage imMessage = message.getMessage();
            if (imMessage == null) {
                return;
            }
            if (currentMessage != null && imMessage.isTheSame(currentMessage)) {
                CommonDialog.show(ScanMessagePictureActivity.this, R.string.revoke, R.string.revoke_msg_tips, R.string.i_know, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
    };

    /**
     * true registers and false unregisters; onCreate and onDestroy call it as a pair so the
     * observer does not outlive the activity.
     */
    private void observeRevokeMessages(boolean observe) {
        NIMClient.getService(MsgServiceObserve.class).observeRevokeMessage(revokeObserver, observe);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Fragments restored by the FragmentManager are not put back into the map, so it is
        // cleared and a fresh adapter built; getItem refills the map as pages are created. If the
        // query has not returned yet, this adapter has zero pages and the query callback builds
        // the pager again.
        if (fragmentMap != null) {
            fragmentMap.clear();
        }
        setupPager();
    }

    @Override
    public void onReceiveRemote(Remote remote) {

    }

    // ********************************** 交互界面 ******************************************

    /**
     * 点击事件
     */
    @Override
    public void onClick(View itemView) {
        switch (itemView.getId()) {
            case R.id.more_action_menu:
                // A new action sheet is built on every tap. Its first item opens the share
                // selector for currentMessage with REQUEST_CODE_FORWARD_PERSON; its second saves
                // the current picture through saveToAlbum.
                ActionSheetDialog moreDialog = new ActionSheetDialog(this);
                moreDialog.setCancelable(true);
                moreDialog.setCanceledOnTouchOutside(true);
                moreDialog.addItem("\u53d1\u9001\u7ed9\u540c\u4e8b", new ActionSheetDialog.ItemClickListener() {
                    @Override
                    public void onClick() {
                        // 发送给同事
                        if (currentMessage != null) {
                            currentMessage.getSessionId();
                            SelectorFactory.launch(ScanMessagePictureActivity.this, SelectorFactory.createShareSelector(currentMessage), REQUEST_CODE_FORWARD_PERSON);
                        }
                    }
                });
                moreDialog.addItem("\u4fdd\u5b58\u5230\u624b\u673a", new ActionSheetDialog.ItemClickListener() {
                    @Override
                    public void onClick() {
                        // 保存到本地相册
                        if (currentMessage != null) {
                            saveToAlbum();
                        }
                    }
                });
                moreDialog.show();
                break;
            // Tapping the progress text or the cancel view both cancel the download keyed by the
            // visible page's origin URL, then swap back to the view-original button; the panels
            // are reset even when no fragment is found.
            case R.id.download_origin_progress:
            case R.id.download_origin_cancel:
                if (currentMessage != null) {
                    ImageFragment fragment = fragmentMap.get(currentPosition);
                    if (fragment != null) {
                        ImageDownloadManager.getInstance().cancelDownload(getImageUrl(fragment.message, true));
                    }
                    downloadOriginPanel.setVisibility(View.GONE);
                    scanOriginButton.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.scan_origin_btn:
                if (currentMessage != null) {
                    // The download key is the origin URL from getImageUrl(message, true), the same
                    // key the cancel branch and refreshOriginState use, so all three refer to one
                    // task in the manager. The progress text starts at "0%".
                    scanOriginButton.setVisibility(View.GONE);
                    downloadOriginPanel.setVisibility(View.VISIBLE);
                    ImageFragment fragment = fragmentMap.get(currentPosition);
                    if (TeamsnsUtil.isInListRange(messageList, currentPosition) && fragment != null && fragment.imageViewAware != null && fragment.activity != null) {
                        String url = getImageUrl(fragment.message, true);
                        ImageDownloadManager.getInstance().startDownload(url, fragment.message);
                        fragment.activity.downloadOriginProgress.setText("0%");
                    }
                }
                break;
            default:
                break;
        }
    }

    private void updateProgress(int progress) {
        // Called from the progress listener and from refreshOriginState; it reveals the progress
        // panel if hidden, then writes the value with a percent sign, e.g. 42 becomes "42%".
        if (downloadOriginPanel.getVisibility() == View.GONE) {
            scanOriginButton.setVisibility(View.GONE);
            downloadOriginPanel.setVisibility(View.VISIBLE);
        }
        downloadOriginProgress.setText(progress + "%");
    }

    // ************************************** 回调 ***************************************************

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the forward request is handled; the selector result is forwarded with
        // currentMessage, which is the message visible when the result arrives.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_FORWARD_PERSON && data != null) {
                ForwardMessageHelper.forwardToTargets(this, data, currentMessage, null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // 取消监听撤回消息
        observeRevokeMessages(false);
        ImageDownloadManager.getInstance().removeDownloadListener(downloadListener);
        ImageDownloadManager.getInstance().removeProgressListener(progressListener);

        super.onDestroy();
    }

    public final void saveToAlbum() {
        // Without write permission it requests it with code 2 and returns;
        // onRequestPermissionsResult calls this method again once granted. With permission it
        // picks a source file, copies it into the picture directory and registers the copy in the
        // media store, showing one toast for the outcome.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2);
            return;
        }

        if (currentMessage != null) {
            ImageAttachment attachment = (ImageAttachment) currentMessage.getAttachment();
            if (attachment != null) {
                File file = MediaFileManager.getFile(attachment.getUrl());
                String path;
                // The cached file counts only when it is at least the message's file size, e.g. a
                // 300 KB partial file for a 1 MB image falls through to resolvePath.
                if (file.exists() && file.length() >= MessageUtils.getFileSize(currentMessage)) {
                    path = file.getAbsolutePath();
                } else {
                    path = MediaFileManager.resolvePath(attachment);
                }
                // An empty path from either source means there is nothing to copy, so the save
                // fails with a toast.
                if (TextUtils.isEmpty(path)) {
                    ToastUtils.showToast(this, getResources().getString(R.string.picture_save_fail));
                    return;
                }

                // 拷贝到图片目录，并登记到媒体库，以便在相册中显示
                String extension = TextUtils.isEmpty(attachment.getExtension()) ? "jpg" : attachment.getExtension();
                String pictureDir = StorageDirs.getPictureDir();
                String destPath = pictureDir + attachment.getFileName() + "." + extension;
                // Refuses destinations that resolve outside the picture directory, such as a file
                // name containing "../" segments.
                if (!isInsideDir(pictureDir, destPath)) {
                    ToastUtils.showToast(this, getResources().getString(R.string.picture_save_fail));
                    return;
                }
                // copyFile reports failure as -1; every other return value is taken as success.
                long result = FileUtils.copyFile(path, destPath);
                if (result == -1) {
                    ToastUtils.showToast(this, getResources().getString(R.string.picture_save_fail));
                    return;
                }
                try {
                    // Registers the copy by path with a fixed image/jpeg MIME type so gallery apps
                    // can list it. The success toast returns early, so reaching the toast after
                    // the catch means the insert threw.
                    ContentValues localContentValues = new ContentValues(2);
                    localContentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    localContentValues.put(MediaStore.Images.Media.DATA, destPath);
                    ContentResolver cr = getContentResolver();
                    cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, localContentValues);
                    ToastUtils.showToast(this, getResources().getString(R.string.picture_save_to));
                    return;
                } catch (Exception e) {
                }
                ToastUtils.showToast(this, getResources().getString(R.string.picture_save_fail));
            }
        }
    }

    private static boolean isInsideDir(String dir, String path) {
        // Canonical paths resolve ".." segments and symbolic links before comparing. A separator
        // is appended to the base so a sibling such as "/pics2/a" does not pass as inside "/pics";
        // any IOException counts as outside.
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 matches the request made in saveToAlbum; a grant retries the save, while a denial
        // or an empty result, as when the request is interrupted, shows a dialog instead.
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveToAlbum();
                } else {
                    CommonDialog.show(this, R.string.permission_dialog_title, R.string.open_ablum_permission,
                            R.string.login_kickout_ok, true, null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 下载监听
     */
    private ImageDownloadManager.DownloadListener downloadListener = new ImageDownloadManager.DownloadListener() {
        @Override
        public void onDownloadSuccess(String url, IMMessage message) {
            if (!currentMessage.isTheSame(message)) {
                return;
            }
            // 替换大图
            File file = MediaFileManager.getFile(url);
            String path = file.getAbsolutePath();
            ImageFragment fragment = fragmentMap.get(currentPosition);
            if (TeamsnsUtil.isInListRange(messageList, currentPosition) && fragment != null) {
                fragment.showImage(path);
            }
        }

        @Override
        public void onDownloadFailed(IMMessage message) {
            // The failure toast appears for any failed download, but only a failure of the visible
            // message resets its buttons.
            ToastUtils.showToast(ScanMessagePictureActivity.this, "\u4e0b\u8f7d\u5931\u8d25,\u8bf7\u91cd\u8bd5");
            if (currentMessage.isTheSame(message)) {
                ImageFragment fragment = fragmentMap.get(currentPosition);
                if (TeamsnsUtil.isInListRange(messageList, currentPosition) && fragment != null) {
                    fragment.activity.scanOriginButton.setVisibility(View.VISIBLE);
                    fragment.activity.downloadOriginPanel.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * 进度监听
     */
    private ImageDownloadManager.ProgressListener progressListener = new ImageDownloadManager.ProgressListener() {
        @Override
        public void onProgress(IMMessage message, long current, long total) {
            if (currentMessage.isTheSame(message)) {
                // Percent by float division then truncation to int, e.g. 512 of 2048 bytes gives
                // 25.
                int progress = (int) ((float) current / (float) total * 100);
                updateProgress(progress);
            }
        }
    };

    // ***************************************** 加载图片 ************************************************

    /**
     * 加载ViewPager
     */
    final void setupPager() {
        // Each call replaces the adapter, keeps two pages on each side of the current one alive
        // and jumps to startIndex.
        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(2);
        // The jump happens before the listener below is attached, so onPageSelected does not fire
        // for the start page; the refreshOriginState call at the end covers it using the
        // currentMessage set in the query callback.
        viewPager.setCurrentItem(startIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (positionOffset == 0 && pageSelected) {
                    pageSelected = false;
                }
            }

            @Override
            public void onPageSelected(int position) {
                pageSelected = true;
                // The position is recorded even if it falls outside messageList, but
                // currentMessage and the origin panel change only for an in-range position.
                currentPosition = position;
                IMMessage message;
                if (TeamsnsUtil.isInListRange(messageList, position)) {
                    message = messageList.get(position);
                    currentMessage = message;
                    // 查看原图
                    refreshOriginState();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        refreshOriginState();
    }

    /**
     * 图片加载页
     */
    public static class ImageFragment extends Fragment implements Serializable {
        public IMMessage message;
        PickerImageAware imageViewAware;
        ScanMessagePictureActivity activity;
        private MultiTouchZoomableImageView zoomImageView;

        /**
         * Used for both thumbnail and file loads: a default drawable on failure, memory and disk
         * caching, EXIF orientation, and RGB_565, which takes two bytes per pixel instead of the
         * four of ARGB_8888.
         */
        private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.preview_pic_default)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        public static ImageFragment newInstance(ScanMessagePictureActivity act) {
            ImageFragment fragment = new ImageFragment();
            fragment.activity = act;
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View contentView = inflater.inflate(R.layout.view_scan_image, container, false);
            zoomImageView = (MultiTouchZoomableImageView) contentView.findViewById(R.id.watch_image_view);
            imageViewAware = new PickerImageAware(zoomImageView);
            // Taps do nothing; the drag-close and close gestures finish the whole activity, not
            // just this page.
            if (activity != null) {
                final ScanMessagePictureActivity scanActivity = activity;
                zoomImageView.setImageViewListener(new ImageViewListener() {
                    @Override
                    public void onTap() {

                    }

                    @Override
                    public void onDragClose() {
                        scanActivity.finish();
                    }

                    @Override
                    public void onClose() {
                        scanActivity.finish();
                    }
                });
            }
            return contentView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // If the original is already on disk it is shown from the file; otherwise the URL from
            // getImageUrl(message, false) is loaded, which for an incoming image not yet
            // downloaded is a thumbnail.
            if (imageViewAware != null) {
                if (activity != null) {
                    zoomImageView.setViewPager(activity.viewPager);
                }
                if (isDownloaded(message)) {
                    ImageAttachment attachment = (ImageAttachment) message.getAttachment();
                    File file = MediaFileManager.getFile(attachment.getUrl());
                    showImage(file.getAbsolutePath());
                } else {
                    if (activity != null) {
                        String url = getImageUrl(message, false);
                        ImageLoader.getInstance().displayImage(url, imageViewAware, displayOptions, activity.imageLoadingListener);
                    }
                }
            }
        }

        public final void showImage(String path) {
            imageViewAware.fromFile = true;
            ImageLoader.getInstance().displayImage("file://" + path, imageViewAware, displayOptions, activity.imageLoadingListener);
            if (activity != null) {
                activity.loadingLayout.setVisibility(View.GONE);
                activity.downloadOriginPanel.setVisibility(View.GONE);
            }
        }
    }

    private static boolean isDownloaded(IMMessage message) {
        // True only when the message is non-null, its attachment URL is non-empty, MessageUtils
        // accepts the message, and the file mapped from that URL exists. The attachment is cast to
        // ImageAttachment and must be present.
        if (message == null) {
            return false;
        }
        ImageAttachment attachment = (ImageAttachment) message.getAttachment();
        if (TextUtils.isEmpty(attachment.getUrl()) || !MessageUtils.isMessageValid(message)) {
            return false;
        }
        String url = attachment.getUrl();
        if (isOriginImageHasDownloaded(url)) {
            return true;
        }
        return false;
    }

    private static boolean isOriginImageHasDownloaded(String url) {
        // An empty URL or a null mapped file counts as not downloaded; otherwise the answer is
        // whether the mapped file exists.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        File file = MediaFileManager.getFile(url);
        if (file == null) {
            return false;
        }
        return file.exists();
    }

    /**
     * 根据下载状态获取正确的url
     */
    private static String getImageUrl(IMMessage message, boolean origin) {
        if (message == null) {
            return "";
        }
        ImageAttachment attachment = (ImageAttachment) message.getAttachment();
        if (attachment == null) {
            return "";
        }
        if (message.getDirect() == MsgDirectionEnum.In) {
            if (!isDownloaded(message)) {
                // 原图未下载
                if (!origin && MessageUtils.getFileSize(message) > 0) {
                    // 显示缩略图
                    return MessageUtils.getThumbnailUrl(attachment.getUrl(), (float) attachment.getWidth() / attachment.getHeight());
                } else {
                    // 显示原图
                    return attachment.getUrl();
                }
            } else {
                // 原图已下载过
                return attachment.getUrl();
            }
        } else if (message.getDirect() == MsgDirectionEnum.Out) {
            if (TextUtils.isEmpty(attachment.getUrl())) {
                return "file://" + attachment.getPath();
            } else {
                return attachment.getUrl();
            }
        }

        return "";
    }

    /**
     * Fragments outside the kept range are destroyed, and destroyItem removes them from
     * fragmentMap to keep it in step; getCount reads messageList live.
     */
    private final class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return messageList.size();
        }

        @Override
        public Fragment getItem(int position) {
            ImageFragment fragment = ImageFragment.newInstance(ScanMessagePictureActivity.this);
            fragment.message = messageList.get(position);
            // Registers the new fragment under its position; a page created again later replaces
            // the earlier entry.
            fragmentMap.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            fragmentMap.remove(position);
        }
    }

    private void refreshOriginState() {
        // Hides the loading layout, then shows the view-original panel only for an incoming
        // message with a positive file size and no cached original, labelled with the formatted
        // size. Outgoing, null and already downloaded messages hide the panel.
        loadingLayout.setVisibility(View.GONE);
        IMMessage message = currentMessage;
        if (message == null) {
            showOriginPanel.setVisibility(View.GONE);
            return;
        }
        if (message.getDirect() == MsgDirectionEnum.Out) {
            showOriginPanel.setVisibility(View.GONE);
            return;
        }
        long size = MessageUtils.getFileSize(message);
        if (size > 0 && !isDownloaded(message)) {
            showOriginPanel.setVisibility(View.VISIBLE);
            scanOriginButton.setVisibility(View.VISIBLE);
            downloadOriginPanel.setVisibility(View.GONE);
            scanOriginButton.setText(getString(R.string.scan_origin_picture_text, FileUtil.formatFileSize(size)));

            String url = getImageUrl(message, true);
            // 检查是否正在下载
            ImageDownloadManager manager = ImageDownloadManager.getInstance();
            // A task already running for this URL means the page was left mid-download, so the
            // progress panel shows again with the task's stored percentage.
            ImageDownloadManager.DownloadTask task = manager.downloadTasks.get(url);
            if (task != null) {
                int progress = task.progress;
                updateProgress(progress);
            }
        } else {
            showOriginPanel.setVisibility(View.GONE);
        }
    }
}

/*
 * Shows a full-screen, swipeable viewer for chat image messages. It pages either the one launching
 * message or every image message of its session, fetched from the IM message service. The launch
 * intent supplies the starting message, the list order, an optional source rectangle for a zoom-in
 * entry animation, and an optional file message used for sharing. The pager adapter makes one
 * fragment per message and caches the attached ones by position. Page selection, message-status
 * events and download callbacks all reload the visible image through that cache, and all of them
 * key on imageMessage, which follows the selected page. Observers and downloader listeners are
 * registered during creation and released in onDestroy.
 */
package im.yixin.b.qiye.module.session.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.netease.nimlib.sdk.AbortableFuture;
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

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ActionSheetDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.qiye.common.util.CollectionUtils;
import im.yixin.qiye.common.bitmap.BitmapRotator;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.file.FileUtils;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.module.barcode.BarcodeRemoteHandler;
import im.yixin.qiye.module.barcode.QrCodeDecoder;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.b.qiye.module.session.fragment.MessageFragment;
import im.yixin.qiye.module.session.helper.ForwardMessageHelper;
import im.yixin.qiye.module.session.helper.MessageFileDownloader;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 图片浏览<br>
 */
public class ExplorerIMImageActivity extends TActionBarActivity implements View.OnClickListener {

    /**
     * Backing list of the pager, read by getCount and getItem. It is filled before setupPager runs
     * and is reversed in place when reverseOrder is set.
     */
    protected List<IMMessage> messages = new ArrayList<IMMessage>();

    /**
     * Position of the launching message in messages. It stays 0 when locateCurrentMessage finds no
     * match.
     */
    protected int currentIndex = 0;

    /**
     * Message on the selected page. It starts as the launch extra and is replaced on every page
     * selection, and every listener below compares incoming messages against it.
     */
    protected IMMessage imageMessage;

    protected ViewPager viewPager;

    protected View loadingLayout;
    protected View moreActionMenu;
    protected View showOriginPanel;
    protected TextView scanOriginButton;
    protected View watchBackground;
    protected ImagePagerAdapter pagerAdapter;
    /**
     * Starting scale of the zoom-in, computed in animateImageFromRect as source size over pager
     * size along the matching dimension.
     */
    protected float imageScale;
    /**
     * Source bounds from the launch extra. It stays empty when no rectangle was passed, and
     * startEnterAnimation then skips the zoom.
     */
    protected Rect imageRect = new Rect();

    /**
     * Aborted in onDestroy when non-null.
     */
    protected AbortableFuture pendingFuture;

    protected QrCodeDecoder qrCodeManager;

    protected View downloadOriginPanel;
    protected TextView downloadOriginProgress;
    protected View downloadOriginCancel;

    /**
     * While true, onPause cancels the window transition. The exit paths that finish without a
     * result set it to false so onPause leaves the transition alone.
     */
    protected boolean overridePendingAnim = true;

    // 是否浏览单项消息
    protected boolean singleImage = false;
    /**
     * Read only in single-image mode. When present, it replaces imageMessage for the expiry check
     * before sharing and for forwarding.
     */
    protected IMMessage fileMessage = null;

    // 列表反序
    protected boolean reverseOrder = true;

    /**
     * Records whether params_rect was supplied.
     */
    protected boolean hasRect = false;

    /**
     * Starts the viewer for result 1017 with an explicit order flag. The optional source rectangle
     * is flattened to left, top, right, bottom, the order readIntentExtras rebuilds it in. The
     * no-animation flag suppresses the system open transition, so only the zoom from the rectangle
     * is seen.
     */
    public static void launchWithRect(Activity activity, IMMessage message, Rect r, boolean isReverse) {
        Intent intent = new Intent();
        intent.putExtra("INTENT_EXTRA_IMAGE", message);
        intent.putExtra("params_isreverse", isReverse);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setClass(activity, ExplorerIMImageActivity.class);
        if (r != null) {
            int[] square = new int[]{r.left, r.top, r.right, r.bottom};
            intent.putExtra("params_rect", square);
        }
        activity.startActivityForResult(intent, 1017);
    }

    /**
     * Starts the viewer without a result and without a rectangle, so there is no entry zoom and
     * reverseOrder takes its default of true. With singleImage set, only this message is paged,
     * and fileMessage is attached only when non-null.
     */
    public static void launchWithFile(Activity activity, IMMessage message, boolean singleImage, IMMessage fileMessage) {
        Intent intent = new Intent();
        intent.putExtra("INTENT_EXTRA_IMAGE", message);
        if (fileMessage != null) {
            intent.putExtra("INTENT_EXTRA_FILE_MSG", fileMessage);
        }
        intent.putExtra("explorer_single_image", singleImage);
        intent.setClass(activity, ExplorerIMImageActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explorer_picture_activity);

        // Extras must be read first because binding and loading depend on imageMessage and
        // singleImage. Views must be bound before setupPager uses viewPager.
        readIntentExtras();
        bindViews();

        if (singleImage) {
            loadSingleImage();
        } else {
            queryImageMessages();
        }
        // The session query completes asynchronously, so the status observer can fire before
        // pagerAdapter exists; it checks for that.
        setMessageObservers(true);
        qrCodeManager = QrCodeDecoder.getInstance();

        // Runs last because it needs both the bound pager and imageRect from the extras.
        startEnterAnimation();
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        BarcodeRemoteHandler.handleRemote(this, remote);
    }

    @Override
    public void onBackPressed() {
        exitWithTransition();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The same observer and listener objects are unregistered. The downloader is the shared
        // instance from getInstance and would otherwise keep calling into this finished activity.
        setMessageObservers(false);

        if (pendingFuture != null) {
            pendingFuture.abort();
        }
        MessageFileDownloader.getInstance().removeListener(downloadListener);
        MessageFileDownloader.getInstance().removeProgressListener(progressListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the transition animation when leaving unless an exit path disabled this.
        if (overridePendingAnim) {
            overridePendingTransition(0, 0);
        }
    }

    private void startEnterAnimation() {

        // A zero-size rectangle means no source bounds were passed. Returning here also avoids
        // dividing by a zero height in the aspect-ratio math.
        if (this.imageRect.width() == 0 || this.imageRect.height() == 0) {
            return;
        }

        // Posted so the pager has been laid out and getGlobalVisibleRect returns its real size.
        this.viewPager.post(new Runnable() {
            @Override
            public void run() {
                animateImageFromRect(viewPager, imageRect);
            }
        });

        // The background fade starts after a 200 ms offset and lasts 200 ms, so it follows the 200
        // ms zoom.
        Animation bgAlphaIn = new AlphaAnimation(0.0f, 1.0f);
        bgAlphaIn.setDuration(200L);
        bgAlphaIn.setStartOffset(200L);
        watchBackground.startAnimation(bgAlphaIn);
    }

    /**
     * Widens the source rectangle along its short side until it has the pager's aspect ratio, then
     * animates the pager from that rectangle to full size. Example: pager 1080x1920 (ratio 0.5625)
     * and source 200x200 (ratio 1). ai > si is false, so imageScale = 200/1080 ≈ 0.185 and hs =
     * (0.185*1920 − 200)/2 ≈ 77. The source becomes about 200x355, and the pager then scales from
     * 0.185 to 1 while moving from the grown rectangle's corner to its own. Note that from is
     * imageRect itself, so it is changed in place.
     */
    private void animateImageFromRect(final View zoomView, final Rect from) {

        final Rect to = new Rect();
        final Point startOffset = new Point();
        viewPager.getGlobalVisibleRect(to, startOffset);
        // Subtracting the global offset turns the visible rectangle into the pager's own
        // coordinates.
        to.offset(-startOffset.x, -startOffset.y);

        float ai = (float) to.width() / to.height();
        float si = (float) from.width() / from.height();
        if (ai > si) {
            this.imageScale = (float) from.height() / to.height();
            float ws = (this.imageScale * to.width() - from.width()) / 2;
            // The compound assignment converts the float result back to int, so the edges are
            // truncated.
            from.left -= ws;
            from.right += ws;
        } else {
            this.imageScale = (float) from.width() / to.width();
            float hs = (this.imageScale * to.height() - from.height()) / 2;
            from.top -= hs;
            from.bottom += hs;
        }

        // With the pivot at the top-left corner, translation places that corner exactly at
        // from.left/from.top while the view is scaled.
        zoomView.setPivotX(0);
        zoomView.setPivotY(0);
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(zoomView, "translationX", new float[]{from.left, to.left}))
                .with(ObjectAnimator.ofFloat(zoomView, "translationY", new float[]{from.top, to.top}))
                .with(ObjectAnimator.ofFloat(zoomView, "scaleX", new float[]{this.imageScale, 1}))
                .with(ObjectAnimator.ofFloat(zoomView, "scaleY", new float[]{this.imageScale, 1}));
        set.setDuration(200L);
        set.setInterpolator(new DecelerateInterpolator());
        set.start();
    }

    private void readIntentExtras() {

        // Every later step reads imageMessage.
        imageMessage = (IMMessage) getIntent().getSerializableExtra("INTENT_EXTRA_IMAGE");
        if (imageMessage == null) {
            finish();
        }
        // The order flag defaults to true when the extra is missing, as with launchWithFile.
        reverseOrder = getIntent().getBooleanExtra("params_isreverse", true);
        if (getIntent().hasExtra("params_rect")) {
            int[] square = getIntent().getIntArrayExtra("params_rect");
            // Index order left, top, right, bottom matches the array built in launchWithRect.
            this.imageRect.set(square[0], square[1], square[2], square[3]);
            this.hasRect = true;
        } else {
            this.hasRect = false;
        }
        singleImage = getIntent().getBooleanExtra("explorer_single_image", false);
        // A file message is honoured only in single-image mode.
        if (singleImage && getIntent().hasExtra("INTENT_EXTRA_FILE_MSG")) {
            fileMessage = (IMMessage) getIntent().getSerializableExtra("INTENT_EXTRA_FILE_MSG");
        }
    }

    private void bindViews() {
        viewPager = (ViewPager) findViewById(R.id.view_pager_image);
        loadingLayout = findViewById(R.id.loading_layout);
        moreActionMenu = findViewById(R.id.more_action_menu);
        moreActionMenu.setOnClickListener(this);
        showOriginPanel = findViewById(R.id.show_origin_panel);
        scanOriginButton = (TextView) showOriginPanel.findViewById(R.id.scan_origin_btn);
        scanOriginButton.setOnClickListener(this);
        watchBackground = findViewById(R.id.watch_picture_bg_layout);
        downloadOriginPanel = findViewById(R.id.download_origin_panel);
        downloadOriginProgress = (TextView) findViewById(R.id.download_origin_progress);
        downloadOriginProgress.setOnClickListener(this);
        downloadOriginCancel = findViewById(R.id.download_origin_cancel);
        downloadOriginCancel.setOnClickListener(this);
        // Both listeners are removed again in onDestroy.
        MessageFileDownloader.getInstance().addListener(downloadListener);
        MessageFileDownloader.getInstance().addProgressListener(progressListener);

        VersionUtils.applyTo(moreActionMenu);
    }

    /**
     * Also the fallback when the session query fails. The list holds one item, so currentIndex
     * resolves to 0.
     */
    private void loadSingleImage() {
        messages.add(imageMessage);
        locateCurrentMessage();
        setupPager();
    }

    private void queryImageMessages() {
        // An empty message of the same session with time 0 serves as the query anchor, and the
        // Integer.MAX_VALUE limit asks for every image message in the session.
        IMMessage anchor = MessageBuilder.createEmptyMessage(imageMessage.getSessionId(), imageMessage.getSessionType(), 0);
        NIMClient.getService(MsgService.class).queryMessageListByType(MsgTypeEnum.image, anchor, Integer.MAX_VALUE)
                .setCallback(new RequestCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        // The callback is untyped, so the result is cast to the message list here.
                        handleMessages((List<IMMessage>) o);
                    }

                    // On failure the pager is set up with the launching image alone.
                    @Override
                    public void onFailed(int code) {
                        loadSingleImage();
                    }

                    @Override
                    public void onException(Throwable e) {
                        loadSingleImage();
                    }
                });
    }

    /**
     * Appends to messages without clearing it. Messages whose file download has not timed out are
     * kept. Timed-out image messages are kept only when the original file exists at its save path.
     * Timed-out messages without an image attachment are kept.
     */
    private void collectMessages(List<IMMessage> images) {

        for (IMMessage message : images) {
            if (!FileUtil.isFileDownloadTimeout(message)) {
                messages.add(message);
            } else if (message.getAttachment() instanceof ImageAttachment) {
                ImageAttachment imageAttachment = (ImageAttachment) message.getAttachment();
                boolean originExists = FileUtils.isFileExists(imageAttachment.getPathForSave());
                if (originExists) {
                    messages.add(message);
                }
            } else {
                messages.add(message);
            }
        }
    }

    private void handleMessages(List<IMMessage> images) {

        collectMessages(images);
        // Reversal must happen before locateCurrentMessage so currentIndex refers to the final
        // order.
        if (this.reverseOrder) {
            Collections.reverse(messages);
        }
        locateCurrentMessage();
        setupPager();
    }

    /**
     * Matches by UUID and takes the first hit. If the launching message was dropped, for example
     * as expired with no local original, currentIndex keeps its earlier value.
     */
    private void locateCurrentMessage() {
        for (int i = 0; i < messages.size(); i++) {
            IMMessage message = messages.get(i);
            if (TextUtils.equals(imageMessage.getUuid(), message.getUuid())) {
                currentIndex = i;
                break;
            }
        }
    }

    /**
     * Same UUID match as locateCurrentMessage. Returns -1 when absent, which the observers treat
     * as "ignore".
     */
    private int indexOfMessage(IMMessage message) {
        for (int i = 0; i < messages.size(); i++) {
            IMMessage message1 = messages.get(i);
            if (TextUtils.equals(message.getUuid(), message1.getUuid())) {
                return i;
            }
        }
        return -1;
    }

    private void setupPager() {
        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The listener is added after this jump, so the initial positioning does not reach
        // onPageSelected; the posted call below loads the first page instead.
        viewPager.setCurrentItem(currentIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int index) {
                // imageMessage must be updated before loading, because loadImageAt and
                // updateOriginPanel read it.
                imageMessage = messages.get(index);
                loadImageAt(index);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Fragments are instantiated during layout, so posting lets getFragmentAt find the
        // fragment at currentIndex.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                loadImageAt(currentIndex);
            }
        });
    }

    /**
     * Ignores out-of-range indices. The fragment may not be instantiated yet, in which case only
     * the origin panel is refreshed.
     */
    private void loadImageAt(int index) {
        if (CollectionUtils.isValidIndex(messages, index)) {
            Logger.log("image_scanner", "start load image");
            ImageFragment imageFragment = pagerAdapter.getFragmentAt(index);
            if (imageFragment != null) {
                imageFragment.loadImage();
            }
            updateOriginPanel();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.more_action_menu:
                showMoreMenu();
                break;
            case R.id.scan_origin_btn:
                downloadOrigin();
                break;
            // Tapping the progress text and tapping the cancel control both stop the download.
            case R.id.download_origin_progress:
            case R.id.download_origin_cancel:
                cancelOriginDownload();
                break;
        }
    }

    /**
     * Decides what the origin-image panel shows for imageMessage. It is hidden for non-image or
     * outgoing messages, when the original is already downloaded, or when no original size is
     * known. Otherwise the panel shows either the running-download progress or the view-original
     * button, labelled with the formatted size.
     */
    private void updateOriginPanel() {
        if (imageMessage == null || !(imageMessage.getAttachment() instanceof ImageAttachment)) {
            return;
        }
        if (imageMessage.getDirect() == MsgDirectionEnum.In) {
            if (BitmapRotator.isOriginDownloaded(imageMessage)) {
                // already download origin
                showOriginPanel.setVisibility(View.GONE);
            } else {
                showOriginPanel.setVisibility(View.VISIBLE);
                long originSize = BitmapRotator.getOriginSize(imageMessage);
                if (originSize > 0) {
                    // has origin image resource
                    if (MessageFileDownloader.getInstance().isDownloading(imageMessage)) {
                        downloadOriginPanel.setVisibility(View.VISIBLE);
                        scanOriginButton.setVisibility(View.GONE);
                    } else {
                        downloadOriginPanel.setVisibility(View.GONE);
                        scanOriginButton.setVisibility(View.VISIBLE);
                    }
                    scanOriginButton.setText(getString(R.string.scan_origin_picture_text, FileUtil.formatFileSize(originSize)));
                } else {
                    showOriginPanel.setVisibility(View.GONE);
                }
            }
        } else {
            showOriginPanel.setVisibility(View.GONE);
        }
    }

    public ImageFragment createImageFragment(IMMessage message, int i) {
        ImageFragment fragment = new ImageFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("params_msg", message);
        bundle.putInt("params_index", i);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Keeps live fragments in fragmentCache keyed by position. Entries are added in
     * instantiateItem and removed in destroyItem, so getFragmentAt returns null for pages that are
     * not currently attached.
     */
    private final class ImagePagerAdapter extends FragmentStatePagerAdapter {

        private SparseArray<ImageFragment> fragmentCache = new SparseArray<ImageFragment>();

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public ImageFragment getFragmentAt(int index) {
            return fragmentCache.get(index);
        }

        @Override
        public Fragment getItem(int index) {
            // Each fragment receives its message and position through arguments built by
            // createImageFragment.
            return createImageFragment(messages.get(index), index);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass can return a restored fragment rather than a new one from getItem;
            // caching here covers both cases.
            ImageFragment fragment = (ImageFragment) super.instantiateItem(container, position);
            fragmentCache.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragmentCache.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return messages.size();
        }
    }

    /**
     * Reacts only when the revoked message is the one currently shown. It shows a tip and finishes
     * the viewer when the tip's button is tapped.
     */
    Observer<RevokeMsgNotification> revokeObserver = new Observer<RevokeMsgNotification>() {
        @Override
        public void onEvent(RevokeMsgNotification message) {
            if (message == null || message.getMessage() == null || imageMessage == null) {
                return;
            }
            if (message.getMessage().isTheSame(imageMessage)) {
                ConfirmDialog.showTip(ExplorerIMImageActivity.this, R.string.revoke, R.string.revoke_msg_tips,
                        R.string.i_know, false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ExplorerIMImageActivity.this.finish();
                            }
                        });
            }
        }
    };

    /**
     * One method serves both registration and unregistration, driven by the flag.
     */
    private void setMessageObservers(boolean register) {
        MsgServiceObserve msgProvider = NIMClient.getService(MsgServiceObserve.class);
        msgProvider.observeMsgStatus(messageStatusObserver, register);
        msgProvider.observeRevokeMessage(revokeObserver, register);
    }

    /**
     * Reloads the visible fragment when the current message's attachment status changes. It
     * returns early for other messages, after destruction, before the pager is set up, when the
     * message is not in the list, or when the fragment is missing or not ready.
     */
    private Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {

        @Override
        public void onEvent(IMMessage message) {
            if (!message.isTheSame(imageMessage)) {
                return;
            }
            if (isDestroyedCompatible()) {
                return;
            }
            if (pagerAdapter == null) {
                return;
            }

            final int index = indexOfMessage(message);
            if (index == -1) {
                return;
            }

            ImageFragment fragment = pagerAdapter.getFragmentAt(index);
            if (fragment == null || !fragment.isReady()) {
                return;
            }
            // The new status is copied onto the fragment's message so loadImage sees it.
            fragment.getMessage().setAttachStatus(message.getAttachStatus());
            fragment.loadImage();
        }
    };

    /**
     * Handles only events for the current message. On success, the fragment shows the message
     * again and the origin panel is refreshed, which hides it once the original is downloaded. On
     * failure, a retry toast is shown.
     */
    private MessageFileDownloader.DownloadListener2 downloadListener = new MessageFileDownloader.DownloadListener2() {

        @Override
        public void onDownloadSuccess(String methodName, IMMessage message) {
            if (!imageMessage.isTheSame(message)) {
                return;
            }

            int index = indexOfMessage(imageMessage);
            if (index != -1) {
                ImageFragment fragment = pagerAdapter.getFragmentAt(index);
                if (fragment != null) {
                    fragment.showMessage(imageMessage);
                }
            }

            // update origin panel
            updateOriginPanel();
        }

        @Override
        public void onDownloadFailed(String methodName, IMMessage message, Exception e) {
            if (!imageMessage.isTheSame(message)) {
                return;
            }
            ToastUtils.showToast(ExplorerIMImageActivity.this, AppState.getStringRes(R.string.download_failed_and_try_again));
        }
    };

    /**
     * Only starts the shared download; progress and completion arrive through progressListener and
     * downloadListener.
     */
    private void downloadOrigin() {
        if (imageMessage == null) {
            return;
        }

        MessageFileDownloader.getInstance().download(imageMessage);
    }

    private MessageFileDownloader.ProgressListener progressListener = new MessageFileDownloader.ProgressListener() {
        @Override
        public void onProgress(String id, IMMessage message, long current, long total) {
            if (!imageMessage.isTheSame(message)) {
                return;
            }
            // Float division keeps fractions, for example current 512 and total 2048 give 0.25 ×
            // 100 = 25; integer division would give 0.
            int progress = (int) ((float) current / total * 100);
            updateDownloadProgress(progress);
        }
    };

    private void updateDownloadProgress(int progress) {
        // The first progress event swaps the view-original button for the progress panel.
        if (downloadOriginPanel.getVisibility() == View.GONE) {
            scanOriginButton.setVisibility(View.GONE);
            downloadOriginPanel.setVisibility(View.VISIBLE);
        }
        downloadOriginProgress.setText(progress + "%");
    }

    private void cancelOriginDownload() {
        if (imageMessage == null) {
            return;
        }
        // The download is cancelled by the original image's URL, then the button is restored.
        MessageFileDownloader.getInstance().cancel(BitmapRotator.getOriginUrl(imageMessage));
        downloadOriginPanel.setVisibility(View.GONE);
        scanOriginButton.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the action sheet. A share item is always added. A QR-code item is added from an
     * asynchronous decode of the current image's path. A save item is added when the account
     * preference allows it.
     */
    public void showMoreMenu() {

        final ActionSheetDialog actionSheet = new ActionSheetDialog(this);
        actionSheet.setCancelable(true);
        actionSheet.setCanceledOnTouchOutside(true);
        actionSheet.addItem(R.string.menu_share_to_contact, new ActionSheetDialog.ActionItemListener() {
            @Override
            public void onClick() {
                if (imageMessage != null) {
                    // The file message is checked when present, since onActivityResult forwards
                    // that one instead.
                    boolean isExpire = FileUtil.isFileDownloadTimeout(fileMessage != null ? fileMessage : imageMessage);
                    if (isExpire) {
                        ConfirmDialog.showFileExpired(ExplorerIMImageActivity.this, 0, null);
                    } else {
                        // Request code 1000 is matched in onActivityResult to forward to the
                        // chosen targets.
                        SelectorFactory.launch(ExplorerIMImageActivity.this, SelectorFactory.createShareSelector(imageMessage), 1000);
                    }
                }
            }
        });
        final String path = BitmapRotator.getImagePath(imageMessage);
        qrCodeManager.decode(path, new QrCodeDecoder.DecodeCallback() {
            @Override
            public void onDecoded(boolean decoded, final String content) {
                if (!TextUtils.isEmpty(content)) {
                    // When the decode reports success, the item is appended. When it reports
                    // failure with content and the sheet is already showing, the item is inserted
                    // after the share entry and the sheet is refreshed.
                    if (decoded) {
                        actionSheet.addItem(R.string.identify_qr_code, new ActionSheetDialog.ActionItemListener() {
                            @Override
                            public void onClick() {
                                QrCodeDecoder.handleScanResult(getContext(), content, false);
                            }
                        });
                    } else if (actionSheet.isShowing()) {
                        String scan = getString(R.string.identify_qr_code);
                        String otherItem = getString(R.string.menu_share_to_contact);
                        actionSheet.addItemAfterAnother(scan, otherItem, new ActionSheetDialog.ActionItemListener() {
                            @Override
                            public void onClick() {
                                QrCodeDecoder.handleScanResult(getContext(), content, false);
                            }
                        });
                        actionSheet.update();
                    }
                }
            }
        });

        // The save item appears only when this preference returns true.
        if(AccountPrefs.isCloseClientFileShare()){
            actionSheet.addItem(AppState.getStringRes(R.string.save_to_device), new ActionSheetDialog.ActionItemListener() {
                @Override
                public void onClick() {
                    if (imageMessage != null) {
                        saveImageToDevice();
                    }
                }
            });
        }

        actionSheet.show();
    }

    /**
     * When write permission is denied, this call only requests it with code 1012 and does not
     * save.
     */
    public void saveImageToDevice() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1012);
        } else {
            FileUtil.saveFileMessage(imageMessage, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards only for an OK result of request 1000, using fileMessage in single-image mode
        // when it is present.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000) {
                if (data != null) {
                    if (singleImage && fileMessage != null) {
                        ForwardMessageHelper.forwardToTargets(this, data, fileMessage, null);
                    } else {
                        ForwardMessageHelper.forwardToTargets(this, data, imageMessage, null);
                    }
                }
            }
        }
        // Every result, whatever its code, is also passed to the barcode handler.
        BarcodeRemoteHandler.handleActivityResult(getContext(), requestCode, resultCode, data);
    }

    /**
     * Looks up bounds for the current message in MessageFragment.recentMessages. Without bounds,
     * an adapter, an attached fragment, a display rectangle or a shown round mask, it just
     * finishes. Otherwise it returns RESULT_OK with the message and the image's current display
     * rectangle as left, top, width and height floats.
     */
    public void exitWithTransition() {

        if (imageMessage == null) {
            return;
        }
        Rect rect = null;
        for (int j = 0; j < MessageFragment.recentMessages.size(); j++) {
            if (imageMessage.isTheSame(MessageFragment.recentMessages.get(j).message)) {
                rect = MessageFragment.recentMessages.get(j).bounds;
                break;
            }
        }
        if (rect == null || imageMessage == null || pagerAdapter == null) {
            // Turning this off keeps onPause from cancelling the transition on the plain-finish
            // path.
            overridePendingAnim = false;
            finish();
            return;
        }

        int index = viewPager.getCurrentItem();
        ImageFragment fragment = pagerAdapter.getFragmentAt(index);
        if (fragment == null) {
            overridePendingAnim = false;
            finish();
            return;
        }

        RectF rectResult = fragment.getImageView().getDisplayRect();
        if(rectResult==null || !fragment.getImageView().getShowRoundMask()){
            overridePendingAnim = false;
            finish();
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("message", imageMessage);

        intent.putExtra("rect_left", rectResult.left);
        intent.putExtra("rect_top", rectResult.top);
        intent.putExtra("rect_width", rectResult.width());
        intent.putExtra("rect_height", rectResult.height());


        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}

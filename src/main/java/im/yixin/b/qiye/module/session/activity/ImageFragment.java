/*
 * Shows one image message inside ExplorerIMImageActivity, using a subsampling view for ordinary
 * images and a GIF view when the extension is gif. onCreate reads the message from the arguments.
 * onCreateView wires taps to exit the activity and long presses to its more menu, then marks the
 * fragment ready; onDestroyView recycles both views and clears ready. loadImage displays a local
 * file if one exists, or starts an SDK download, stores its future in the activity and shows the
 * loading views. showMessage later displays the updated message, but only while the fragment is
 * ready.
 */
package im.yixin.b.qiye.module.session.activity;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.largeimage.ImageSource;
import im.yixin.b.qiye.common.ui.views.largeimage.ImageViewState;
import im.yixin.b.qiye.common.ui.views.largeimage.SubsamplingScaleImageView;
import im.yixin.qiye.common.bitmap.BitmapBounds;
import im.yixin.qiye.common.bitmap.BitmapRotator;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.b.qiye.module.session.model.ExplorerImageBean;
import im.yixin.qiye.R;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;
import pl.droidsonroids.gif.GifImageView;

/**
 * 支持伸缩、分格显示的Fragment
 */
public class ImageFragment extends TFragment {

    /**
     * Cast in onCreate, so a host other than ExplorerIMImageActivity throws ClassCastException.
     */
    private ExplorerIMImageActivity activity;

    private SubsamplingScaleImageView imageView;
    private GifImageView gifImageView;
    private View loadingView;
    private IMMessage message;

    /**
     * Set when the view is created; loadImage logs the time from then until display.
     */
    private long loadStartTime;

    /**
     * True only between onCreateView and onDestroyView. showMessage checks it; loadImage does not,
     * so loadImage must only be called after the view exists, because it touches loadingView.
     */
    private boolean ready = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (ExplorerIMImageActivity) getActivity();
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        // With no arguments the message stays null.
        message = (IMMessage) bundle.getSerializable("params_msg");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.image_layout_multi_touch, null);
        loadingView = rootView.findViewById(R.id.image_loading_view);
        imageView = rootView.findViewById(R.id.watch_image_view);
        imageView.setOnTapListener(new SubsamplingScaleImageView.OnTapListener() {
            @Override
            public void onTap() { // 单击
                activity.exitWithTransition();
            }
        });

        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.exitWithTransition();
            }
        });

        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                activity.showMoreMenu();
                return true;
            }
        });

        gifImageView = rootView.findViewById(R.id.watch_gif_image_view);
        gifImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                activity.showMoreMenu();
                return true;
            }
        });

        gifImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.exitWithTransition();
            }
        });
        loadStartTime = System.currentTimeMillis();
        ready = true;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Both views release their bitmaps before ready is cleared, so a late showMessage is
        // ignored.
        imageView.recycle();

        if (gifImageView != null && gifImageView.getDrawable() instanceof GifDrawable) {
            GifDrawable drawable = (GifDrawable) gifImageView.getDrawable();
            drawable.recycle();
        }
        ready = false;
        super.onDestroyView();
    }

    /**
     * Displays the message only once a local path exists; otherwise it leaves the loading views as
     * they are.
     */
    public void showMessage(IMMessage message) {
        if(!isReady()) {
            return;
        }
        this.message = message;
        String path = BitmapRotator.getImagePath(this.message);
        if (!TextUtils.isEmpty(path) && imageView != null) {
            displayImage(path, this.message);
            activity.loadingLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void loadImage() {
        // While the SDK is still downloading, this only shows the loading views and waits for
        // showMessage with the finished message.
        if (message.getAttachStatus() == AttachStatusEnum.transferring) { // if the image is downloading
            activity.loadingLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            return;
        }

        String path = BitmapRotator.getImagePath(message);
        // For a single image, the attachment's own path overrides the path from BitmapRotator.
        if(activity.singleImage) {
            path = ((FileAttachment) (message.getAttachment())).getPath();
        }
        if (!TextUtils.isEmpty(path) && imageView != null) {
            displayImage(path, message);
            activity.loadingLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            Logger.info("image_scanner", String.format("image[%s] load spend time:%d ms", path, System.currentTimeMillis() - loadStartTime));
        } else {
            // Prepares the local save path, then asks the SDK for the original file (false means
            // not the thumbnail). The future goes to the activity, which owns it.
            BitmapRotator.prepareLocalPath(message);

            activity.pendingFuture = NIMClient.getService(MsgService.class).downloadAttachment(message, false);
            activity.loadingLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * GIFs are detected by extension. If decoding fails, the error is logged and the GIF view
     * stays visible but empty.
     */
    private void displayImage(String path, IMMessage message) {
        if (message.getAttachment() != null && message.getAttachment() instanceof FileAttachment
                && FileUtil.isGifFile(((FileAttachment)message.getAttachment()).getExtension())) {  //   加载gif图片
                imageView.setVisibility(View.GONE);
                gifImageView.setVisibility(View.VISIBLE);
                GifDrawableBuilder builder = new GifDrawableBuilder();
                try {
                    gifImageView.setImageDrawable(builder.from(path).build());
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.error("explore_image", String.format("display gif error[%s]", e.getMessage()));
                }
            } else {
                imageView.setOrientation(1);

                // The sample size feeds both scales. For example, a size of 2 gives a minimum
                // scale of 4 and an initial state of scale 2 at point (0,0); onReady then resets
                // the view.
                int whRatio = BitmapBounds.calculateSampleSize(path, DensityUtils.MAX_WIDTH, DensityUtils.MAX_HEIGHT);
                imageView.setMinScale(2 + whRatio);
                imageView.setImage(ImageSource.fromPath(path), new ImageViewState(whRatio, new PointF(0, 0), 0));
                imageView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                    @Override
                    public void onReady() {
                        imageView.resetView();
                    }

                    @Override
                    public void onDisplayed() {
                        // Only when the activity has a source rect is the visible rect sent back
                        // as an ExplorerImageBean through notifyUI, tied to the activity's
                        // imageMessage.
                        if (activity.hasRect) {
                            ExplorerImageBean explorerImageBean = new ExplorerImageBean();
                            RectF displayRect = imageView.getVisibleRect();
                            explorerImageBean.setMsg(activity.imageMessage);
                            explorerImageBean.setLeft((int) displayRect.left);
                            explorerImageBean.setTop((int) displayRect.top);
                            explorerImageBean.setWidth((int) displayRect.width());
                            explorerImageBean.setHeight((int) displayRect.height());

                            activity.notifyUI(3000, 3016, explorerImageBean);
                        }
                    }
                });
            }
    }

    public IMMessage getMessage() {
        return message;
    }

    public SubsamplingScaleImageView getImageView() {
        return imageView;
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }

}

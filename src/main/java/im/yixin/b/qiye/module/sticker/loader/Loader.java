/*
 * Displays a sticker in an ImageView, choosing the route from the suffix and from whether the
 * category is a system one. TIFF gets a fixed placeholder. A GIF in a StickerImageView is decoded
 * into a GifDrawable: from assets for system categories, otherwise from the local file path once
 * ImageLoaderHelper has run its download. Every other image goes through ImageLoaderHelper, either
 * as an assets URI or by URL. loadInSession repeats load but adds a failure image and a listener
 * that resizes the view on failure, and ImageLoadingImpl drives the optional progress bar and the
 * view's tag.
 */
package im.yixin.b.qiye.module.sticker.loader;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.app.qiye.model.state.ImageLoaderHelper;
import im.yixin.b.qiye.module.sticker.helper.StickerHelper;
import im.yixin.b.qiye.module.sticker.model.StickerManager;
import im.yixin.b.qiye.module.sticker.view.StickerImageView;
import im.yixin.qiye.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;

/**
 * 表情加载器
 */

public class Loader {
    private static final String TAG = "Loader";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile Loader instance;

    public static Loader getInstance() {
        if (instance == null) {
            synchronized (Loader.class) {
                if (instance == null) {
                    instance = new Loader();
                }
            }
        }
        return instance;
    }

    private Loader() {

    }

    public void load(ImageView imageView, String category, String name) {
        load(imageView, null, category, name, null, null);
    }

    /**
     * autoAnim comes from the suffix: "GIF" or "gif" gives true, while null or "" gives false.
     * With null or "" the later call falls back to "jpg".
     */
    public void load(ImageView imageView, ProgressBar progressBar, String category, String imageId, String url, String suffix) {
        load(imageView, progressBar, category, imageId, url, suffix, suffix == null ? false : suffix.equalsIgnoreCase("gif"));
    }

    public void load(ImageView imageView, ProgressBar progressBar, String category, String imageId, String url, String suffix, boolean autoAnim) {
        // Passes writeToDisk true and resetViewBeforeLoading false.
        load(imageView, true, false, progressBar, category, imageId, url, suffix, autoAnim);
    }

    public void load(ImageView imageView, boolean writeToDisk, boolean resetViewBeforeLoading, ProgressBar progressBar,
                     String category, String imageId, String url, String suffix, boolean autoAnim
    ) {
        // A missing suffix is treated as a static image, so it never takes the GIF branch.
        if (TextUtils.isEmpty(suffix)) {
            suffix = "jpg";
        }
        if (suffix.equalsIgnoreCase("tiff")) {
            imageView.setImageResource(R.drawable.unsupport_sticker);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            return;
        }
        // Both branches use filePath: internal entries read it from assets, and remote GIFs decode
        // from it after download.
        String filePath = StickerManager.getInstance().getPath(category, imageId);
        boolean isInternal = StickerHelper.isSystem(category);
        // gif动画
        if (imageView instanceof StickerImageView && suffix.equalsIgnoreCase("gif")) {
            // load internal gif
            if (isInternal) {
                GifDrawableBuilder gif = new GifDrawableBuilder().from(imageView.getContext().getAssets(), filePath);
                showGif((StickerImageView) imageView, gif, autoAnim);
            } else {
                // Hands the local save path to the downloader under a fixed key; the displayer
                // below reads the GIF back from this same path.
                Map<String, Object> extras = new HashMap<>(1);
                extras.put("extra_sticker_save_path", filePath);

                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .resetViewBeforeLoading(resetViewBeforeLoading)
                        .displayer(new BitmapDisplayer() {
                            @Override
                            public void display(Bitmap loadedBitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                                // The decoded bitmap is ignored and the GIF is rebuilt from
                                // filePath, so the file must exist at that path when display runs.
                                GifDrawableBuilder gif = new GifDrawableBuilder().from(filePath);
                                showGif((StickerImageView) imageAware.getWrappedView(), gif, autoAnim);
                            }
                        })
                        .extraForDownloader(extras)
                        .build();
                ImageLoaderHelper.display(url, imageView, writeToDisk, options, getImageLoadingListener(progressBar));
            }
        }
        // 其他
        else {
            if (isInternal) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // System stickers are bundled, so the progress bar is hidden up front and no
                // listener is attached.
                ImageLoaderHelper.display(ImageDownloader.Scheme.ASSETS.wrap(filePath), imageView);
            } else {
                // Unlike the GIF branch, this remote path passes no save-path extra to the
                // downloader.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .resetViewBeforeLoading(resetViewBeforeLoading)
                        .cacheInMemory(true)
                        .build();
                ImageLoaderHelper.display(url, imageView, writeToDisk, options, getImageLoadingListener(progressBar));
            }
        }
    }

    /**
     * Follows the same routing as load, but remote loads show a failure drawable and use the
     * listener that resets the view size on failure. The non-GIF remote branch also passes the
     * save-path extra.
     */
    public void loadInSession(ImageView imageView, boolean writeToDisk, boolean resetViewBeforeLoading, ProgressBar progressBar,
                              String category, String imageId, String url, String suffix, boolean autoAnim
    ) {
        if (TextUtils.isEmpty(suffix)) {
            suffix = "jpg";
        }
        if (suffix.equalsIgnoreCase("tiff")) {
            imageView.setImageResource(R.drawable.unsupport_sticker);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            return;
        }
        String filePath = StickerManager.getInstance().getPath(category, imageId);
        boolean isInternal = StickerHelper.isSystem(category);
        // gif动画
        if (imageView instanceof StickerImageView && suffix.equalsIgnoreCase("gif")) {
            // load internal gif
            if (isInternal) {
                GifDrawableBuilder gif = new GifDrawableBuilder().from(imageView.getContext().getAssets(), filePath);
                showGif((StickerImageView) imageView, gif, autoAnim);
            } else {
                Map<String, Object> extras = new HashMap<>(1);
                extras.put("extra_sticker_save_path", filePath);

                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnFail(R.drawable.load_sticker_failed)
                        .resetViewBeforeLoading(resetViewBeforeLoading)
                        .displayer(new BitmapDisplayer() {
                            @Override
                            public void display(Bitmap loadedBitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                                GifDrawableBuilder gif = new GifDrawableBuilder().from(filePath);
                                showGif((StickerImageView) imageAware.getWrappedView(), gif, autoAnim);
                            }
                        })
                        .extraForDownloader(extras)
                        .build();
                // The true flag makes a failed load resize the view to a square, to fit the
                // failure drawable.
                ImageLoaderHelper.display(url, imageView, writeToDisk, options, getImageLoadingListener(progressBar, true));
            }
        }
        // 其他
        else {
            if (isInternal) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                ImageLoaderHelper.display(ImageDownloader.Scheme.ASSETS.wrap(filePath), imageView);
            } else {
                Map<String, Object> extras = new HashMap<>(1);
                extras.put("extra_sticker_save_path", filePath);

                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .resetViewBeforeLoading(resetViewBeforeLoading)
                        .showImageOnFail(R.drawable.load_sticker_failed)
                        .cacheInMemory(true)
                        .extraForDownloader(extras)
                        .build();
                ImageLoaderHelper.display(url, imageView, writeToDisk, options, getImageLoadingListener(progressBar, true));
            }
        }
    }

    private ImageLoadingListener getImageLoadingListener(ProgressBar progressBar) {
        return new ImageLoadingImpl(progressBar, false);
    }

    /**
     * isScaleWithPicOrEmo becomes the listener's flag for the resize-on-failure behaviour.
     */
    private ImageLoadingListener getImageLoadingListener(ProgressBar progressBar, boolean isScaleWithPicOrEmo) {
        return new ImageLoadingImpl(progressBar, isScaleWithPicOrEmo);
    }

    /**
     * With autoAnim false, only frame 0 is shown as a static bitmap. If build throws an
     * IOException, the view keeps what it already showed.
     */
    private void showGif(StickerImageView view, GifDrawableBuilder gifBuilder, boolean autoAnim) {
        if(gifBuilder == null) {
            return;
        }
        GifDrawable drawable = null;
        try {
            drawable = gifBuilder.build();
            if (autoAnim) {
                view.setImageDrawable(drawable);
            } else {
                // 不自动播放时只显示第一帧
                view.setImageBitmap(drawable != null ? drawable.seekToFrameAndGet(0) : null);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress bar when loading starts and hides it on any end state. It tags the view
     * false at start and true only on success, so a failed or cancelled load leaves the tag false.
     */
    static class ImageLoadingImpl implements ImageLoadingListener {
        /**
         * Held weakly so the listener does not keep the progress bar alive. It stays null when no
         * bar was given, which is why every callback checks it first.
         */
        private WeakReference<ProgressBar> pbRef;
        // 如果是表情图片，图片加载失败会显示一张默认图片，此默认长宽需要重新适配
        private boolean showImgOnFialed;

        public ImageLoadingImpl(ProgressBar progressBar, boolean isScaleWithPicOrEmo) {
            showImgOnFialed = isScaleWithPicOrEmo;
            if (progressBar != null) {
                pbRef = new WeakReference<>(progressBar);
            }
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if (pbRef != null && pbRef.get() != null) {
                pbRef.get().setVisibility(View.VISIBLE);
            }
            view.setTag(false);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (pbRef != null && pbRef.get() != null) {
                pbRef.get().setVisibility(View.GONE);
            }
            if (showImgOnFialed) {
                ViewGroup.LayoutParams vlp = view.getLayoutParams();
                // Example: if dpToPx gives 300 and the params are 300x240, the height differs, so
                // both become 300 and the layout is set again. If they already match, no relayout
                // happens.
                int dp = DensityUtils.dpToPx(100.0F);
                // 表情显示默认图片，长宽需调整
                if (dp != vlp.width || dp != vlp.height) {
                    vlp.width = dp;
                    vlp.height = dp;
                    view.setLayoutParams(vlp);
                }
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            if (pbRef != null && pbRef.get() != null) {
                pbRef.get().setVisibility(View.GONE);
            }
            view.setTag(true);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            // The tag is left as set at start, which is false.
            if (pbRef != null && pbRef.get() != null) {
                pbRef.get().setVisibility(View.GONE);
            }
        }

    }
}

/*
 * Wraps Universal Image Loader as static helpers for showing, caching and fetching images. init
 * stores a context and configures the loader once with an LRU memory cache, an LRU disk cache on
 * external or internal storage, and a custom downloader. Every display entry point funnels into
 * displayAware or displayGifImage, and both re-check init. getBitmap looks in the memory cache,
 * then the disk cache, and otherwise starts a background load and returns null, so a later call
 * can hit the cache. clearCache empties the loader's memory cache and Glide's disk cache.
 */
package im.yixin.app.qiye.model.state;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import im.yixin.b.qiye.common.util.hash.HashUtils;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.qiye.common.download.ContextImageDownloader;
import im.yixin.qiye.common.storage.StorageDirs;
import im.yixin.qiye.common.util.Logger;

import pl.droidsonroids.gif.GifDrawableBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageLoaderHelper {

    private static final String tag = ImageLoaderHelper.class.getSimpleName();
    /**
     * Lower-cased downloader scheme names, built on first use by isSupportedUri.
     */
    private static List<String> schemeNames;
    private static Context context;
    /**
     * Built during class initialisation, so it exists before any display call and does not depend
     * on init.
     */
    private static DisplayImageOptions defaultOptions = createDefaultOptions();

    /**
     * Safe to call repeatedly: the loader is configured only on the first success. Returns false
     * when the disk cache cannot be created, and the context is still stored in that case.
     */
    public static boolean init(Context context) {
        ImageLoaderHelper.context = context;
        try {
            if (!ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().init(createConfig(context));
            }
            return true;
        } catch (IOException e) {
            Logger.info("image_loader", "image loader init failed:" + e.getMessage());
        }
        return false;
    }

    public static void clearCache() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
        // Glide's clearDiskCache must run on a background thread, so a call from the main thread
        // clears only the memory cache.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Glide.get(context).clearDiskCache();
        }
    }

    private static ImageLoaderConfiguration createConfig(Context context) throws IOException {
        // One sixth of the maximum heap; for example, a 192 MB heap gives a 32 MB memory cache.
        int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 6);
        // Keeps one decoded size per image in memory. A disk cache size of 0 leaves the disk cache
        // unbounded.
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(memoryCacheSize))
                .diskCache(new LruDiskCache(new File(getDiskCachePath(context)), new Md5FileNameGenerator
                        (), 0))

                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new ContextImageDownloader(context, 5000, 30000));

        return builder.build();
    }

    /**
     * Chooses the cache directory: StorageDirs' image folder when external storage is mounted, the
     * app's external "image" folder if that folder cannot be created, and the internal files
     * directory when external storage is unavailable.
     */
    private static String getDiskCachePath(Context context) {
        String imageCachePath = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            imageCachePath = StorageDirs.getImageDir();
            try {
                File imageCacheFile = new File(imageCachePath);
                if (!imageCacheFile.exists()) {
                    imageCacheFile.mkdirs();
                }
            } catch (Exception e) {
                // A failure while checking or creating the folder falls back to the external files
                // directory below.
                imageCachePath = null;
            }

            if (imageCachePath == null) {
                imageCachePath = context.getExternalFilesDir("image").getAbsolutePath();
            }
        } else {
            imageCachePath = context.getFilesDir().getAbsolutePath();
        }
        Logger.info("image_loader", "image loader cache path is " + (imageCachePath == null ? "null" :
                imageCachePath));
        return imageCachePath;
    }

    public static void display(String uri, ImageView view) {
        display(uri, view, false);
    }

    public static void display(String uri, ImageView view, boolean holderFail) {
        // true selects the memory-and-disk caching defaults, while false passes null so the
        // loader's own simple defaults apply.
        DisplayImageOptions options = holderFail ? defaultOptions : null;
        display(uri, view, options);
    }

    public static void display(String uri, ImageView view, DisplayImageOptions options) {
        display(uri, view, options, null);
    }

    public static void display(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener
            listener) {
        // Uses the view's scale type when sizing the decoded image.
        display(uri, imageView, true, options, listener);
    }

    public static void display(String uri, ImageView imageView, boolean isViewScaleType, DisplayImageOptions
            options, ImageLoadingListener listener) {
        displayAware(uri, new ImageViewAware(imageView, isViewScaleType), options, listener);
    }

    /**
     * Does nothing if no context was ever stored or initialisation fails, so images silently stay
     * unloaded.
     */
    public static void displayAware(String uri, ImageAware imageAware, DisplayImageOptions options, ImageLoadingListener listener) {
        if (context != null && init(context)) {
            ImageLoader.getInstance().displayImage(uri, imageAware, options, listener);
        }
    }

    public static void displayGif(String uri, ImageView view) {
        displayWithFailIcon(uri, view, 0);
    }

    public static void displayWithFailIcon(String uri, ImageView view, int failIcon) {
        displayGifImage(uri, view, failIcon, 0);
    }

    /**
     * Loads the image through the loader only to have it downloaded into the disk cache. The
     * custom displayer then ignores the decoded bitmap and builds an animated GIF drawable from
     * the cached file. A failImage or loadingImage of 0 means no placeholder.
     */
    public static void displayGifImage(final String uri, ImageView view, int failImage, int loadingImage) {
        if (context == null || !init(context)) {
            return;
        }
        // Disk caching is required here: without it the displayer finds no source file and shows
        // nothing.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheOnDisk(true).displayer(new
                BitmapDisplayer() {
                    @Override
                    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                        Drawable drawable = null;
                        File sourceFile = ImageLoader.getInstance().getDiskCache().get(uri);
                        if (sourceFile != null) {
                            try {
                                drawable = new GifDrawableBuilder().from(sourceFile).build();
                                imageAware.setImageDrawable(drawable);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

        if (failImage != 0) {
            builder.showImageOnFail(failImage);
        }
        if (loadingImage != 0) {
            builder.showImageOnLoading(loadingImage);
        }
        // false ignores the view's scale type when sizing.
        ImageLoader.getInstance().displayImage(uri, new ImageViewAware(view, false), builder.build(), null);
    }

    public static boolean isSupportedUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        if (schemeNames == null) {
            schemeNames = new ArrayList<String>();
            for (ImageDownloader.Scheme scheme : ImageDownloader.Scheme.values()) {
                schemeNames.add(scheme.name().toLowerCase());
            }
        }
        for (String schemeName : schemeNames) {
            if (uri.toLowerCase().startsWith(schemeName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches at avatar size with the default caching options and no listener, so the result only
     * fills the caches for the next getBitmap.
     */
    private static void loadImageAsync(final String uri) {
        Logger.debug("load_image", "start load image " + uri);
        ImageLoader.getInstance().loadImage(uri, new ImageSize(HeadImageView.AVATAR_SIZE, HeadImageView.AVATAR_SIZE), defaultOptions,
                null);
    }

    /**
     * RGB_565 uses 2 bytes per pixel instead of 4, which halves the memory per bitmap but drops
     * alpha.
     */
    private static final DisplayImageOptions createDefaultOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return options;
    }

    public static Bitmap getBitmap(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        return getCachedBitmap(uri);
    }

    /**
     * 获取缓存图片, 如果返回空, 则启动异步加载
     */
    private static Bitmap getCachedBitmap(String uri) {
        // step 0, check uri scheme
        if (!isSupportedUri(uri)) {
            return null;
        }
        // step 1, from ImageLoader Memory cache
        String memoryCacheKey = HeadImageView.getMemoryCacheKey(uri);
        // The key comes from HeadImageView, so hits depend on the avatar view having cached under
        // the same key; the first matching bitmap is used.
        List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(memoryCacheKey, ImageLoader.getInstance
                ().getMemoryCache());
        if (bitmaps.size() > 0) {
            Logger.debug("load_image", "get image from memory cache ");
            return bitmaps.get(0);
        }

        // step 2, from disk cache
        File diskFile = DiskCacheUtils.findInCache(uri, ImageLoader.getInstance().getDiskCache());
        if (diskFile != null) {
            Logger.debug("load_image", "get image from disk cache");
            // Decodes the cached file synchronously at avatar size on the calling thread.
            return ImageLoader.getInstance()
                    .loadImageSync("file://" + diskFile.getPath(), new ImageSize(HeadImageView.AVATAR_SIZE,
                            HeadImageView.AVATAR_SIZE));
        }

        // step 3, load asynchronously
        loadImageAsync(uri);

        // Null here means the load has only been queued, so a repeat call after it finishes can
        // return the bitmap.
        return null;
    }

    public static File getDiskCacheFile(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }

        // Builds the path from HashUtils.hash of the uri inside the disk cache folder; the file
        // may not exist yet.
        return new File(ImageLoader.getInstance().getDiskCache().getDirectory(), HashUtils.hash(uri));
    }

    public static final File getCachedFile(String uri) {
        // Asks the loader's disk cache for the file of this uri, with a null uri giving null.
        return uri == null ? null : ImageLoader.getInstance().getDiskCache().get(uri);
    }
}

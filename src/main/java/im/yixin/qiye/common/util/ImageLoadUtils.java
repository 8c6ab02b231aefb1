/*
 * Loads one frame of a video URL into an ImageView with Glide, using the loading drawable both as
 * the placeholder and as the error image.
 */
package im.yixin.qiye.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.bumptech.glide.request.RequestOptions;

import im.yixin.qiye.R;

import java.security.MessageDigest;

/**
 * 图片加载工具类
 */
public final class ImageLoadUtils {

    /**
     * 加载视频的某一帧
     * @param context
     * @param url
     * @param imageView
     * @param frameTimeMicros
     */
    public static void loadVideoFrame(Context context, String url, ImageView imageView, long frameTimeMicros) {
        RequestOptions options = RequestOptions.frameOf(frameTimeMicros)
                .placeholder(R.drawable.im_picture_image_loading)
                .error(R.drawable.im_picture_image_loading);
        // OPTION_CLOSEST asks the retriever for the frame nearest the requested time, not only a
        // sync frame.
        options.set(VideoBitmapDecoder.FRAME_OPTION, MediaMetadataRetriever.OPTION_CLOSEST);
        // The transform returns the bitmap unchanged; its only effect is the text it adds to the
        // disk cache key, built from the package name.
        options.transform(new BitmapTransformation() {
            @Override
            public void updateDiskCacheKey(MessageDigest messageDigest) {
                try {
                    // If encoding fails, this only prints the stack trace and leaves that text out
                    // of the digest.
                    messageDigest.update((context.getPackageName() + "RotateTransform").getBytes("utf-8"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            protected Bitmap transform(BitmapPool bitmapPool, Bitmap inBitmap, int i, int i1) {
                return inBitmap;
            }
        });
        Glide.with(context).load(url)
                .apply(options)
                .into(imageView);
    }
}

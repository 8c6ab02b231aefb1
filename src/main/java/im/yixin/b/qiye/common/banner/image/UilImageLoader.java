/*
 * Implements the banner image callback by treating the path as a URL string and passing it to
 * ImageLoaderHelper. Every request uses the same display options: the work_banner drawable while
 * loading and on failure, exact scaling, memory and disk caching, and RGB_565 bitmaps.
 */
package im.yixin.b.qiye.common.banner.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import im.yixin.app.qiye.model.state.ImageLoaderHelper;
import im.yixin.qiye.R;

public class UilImageLoader implements ImageLoader2 {


    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // The path must be a String; any other type throws ClassCastException here.
        String imageURL = (String) path;
        ImageLoaderHelper.display(imageURL, imageView, createImageOptions());
    }

    /**
     * A new options object is built on each call, although the settings never change.
     */
    private static final DisplayImageOptions createImageOptions() {
        return new DisplayImageOptions.Builder().showImageOnFail(R.drawable.work_banner)
                .showImageOnLoading(R.drawable.work_banner)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }


}

/*
 * Binds a favorited image. After the shared header, the attachment's URL is loaded into the image
 * view. A GIF-specific loader is used when the extension marks the file as a GIF, and the generic
 * image loader is used otherwise.
 */
package im.yixin.b.qiye.module.favor.viewholder;

import android.widget.ImageView;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import im.yixin.qiye.common.file.FileUtil;
import im.yixin.app.qiye.model.state.ImageLoaderHelper;
import im.yixin.qiye.R;

/**
 * (收藏夹)收藏 - 图片viewholder
 */
public class ImageViewHolder extends BaseViewHolder {

    private ImageView image;

    @Override
    protected void inflate() {
        super.inflate();
        image = findView(R.id.image);
    }

    @Override
    protected void refresh(Object item) {
        super.refresh(item);
        FileAttachment fileAttachment = getAttach(item);
        // GIF detection goes by the attachment's extension only, not by the image data at the URL.
        if (FileUtil.isGifFile(fileAttachment.getExtension())) {
            ImageLoaderHelper.displayGifImage(fileAttachment.getUrl(), image,
                    R.drawable.pic_load_default, R.color.color_e5e5e5);  // 加载GIF图片
        } else {
            // Non-GIF images are cached in memory and on disk. The color_e5e5e5 placeholder shows
            // while loading, and pic_load_default replaces both an empty URL and a failed load.
            DisplayImageOptions display = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnLoading(R.color.color_e5e5e5)
                    .showImageForEmptyUri(R.drawable.pic_load_default)
                    .showImageOnFail(R.drawable.pic_load_default)
                    .build();
            ImageLoaderHelper.display(fileAttachment.getUrl(), image, display);
        }
    }

    @Override
    protected int getResId() {
        return R.layout.item_image_favor;
    }
}

/*
 * Binds a favorited link share. After the shared header, it shows the share's title and a subtitle
 * through TextViewUtils.setTextOrHide, and it loads the share's image into the icon view.
 */
package im.yixin.b.qiye.module.favor.viewholder;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.room.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import im.yixin.qiye.common.util.TextViewUtils;
import im.yixin.app.qiye.model.state.ImageLoaderHelper;
import im.yixin.b.qiye.module.teamsns.model.UrlShare;

/**
 * (收藏夹)收藏 - 链接viewholder
 */
public class LinkViewHolder extends BaseViewHolder {

    // 图标
    private ImageView icon;

    // 标题
    private TextView title;

    // 副标题
    private TextView subtitle;

    @Override
    protected void inflate() {
        super.inflate();
        icon = findView(R.id.icon);
        title = findView(R.id.title);
        subtitle = findView(im.yixin.qiye.R.id.subtitle);
    }

    @Override
    protected void refresh(Object item) {
        super.refresh(item);
        UrlShare urlShare = getAttach(item);
        TextViewUtils.setTextOrHide(title, urlShare.getTitle());

        // The description is preferred as the subtitle. When the description is null or empty the
        // URL is shown instead, and if both are empty the empty value is still passed to
        // setTextOrHide.
        String desc = urlShare.getDesc();
        if (TextUtils.isEmpty(desc)) {
            desc = urlShare.getUrl();
        }
        TextViewUtils.setTextOrHide(subtitle, desc);
        // The image is decoded as RGB_565 and cached in memory and on disk. worksns_link_default
        // stands in for an empty image URL or a failed load, and color_e5e5e5 shows while loading.
        ImageLoaderHelper.display(
                urlShare.getImg(),
                icon,
                new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                        .showImageOnFail(im.yixin.qiye.R.drawable.worksns_link_default)
                        .showImageForEmptyUri(im.yixin.qiye.R.drawable.worksns_link_default)
                        .showImageOnLoading(im.yixin.qiye.R.color.color_e5e5e5)
                        .build());
    }

    @Override
    protected int getResId() {
        return im.yixin.qiye.R.layout.item_link_favor;
    }
}

/*
 * Renders a multi-article news message. The first entry is shown as a large image with a title,
 * and each further entry is inflated as a small row into multiTitleContainer. Each clickable view
 * stores its article's mobile URL as its view tag. The shared onClick reads that tag back and
 * opens the URL in CommonWebView. The two static image option sets differ only in the drawable
 * shown when loading fails.
 */
package im.yixin.b.qiye.module.session.message;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import im.yixin.app.qiye.model.state.ImageLoaderHelper;
import im.yixin.b.qiye.module.session.attachment.MultiNewsAttachment;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.network.http.res.ItemInfo;
import im.yixin.qiye.R;
import im.yixin.qiye.module.me.ProfileUtils;

import java.util.List;

public class BizNewsMultiItem extends MessageItemBase implements View.OnClickListener {

    private TextView titleText;
    private ImageView imageView;
    private LinearLayout multiTitleContainer;

    /**
     * Shared by all instances and used for the large lead image. RGB_565 and power-of-two sampling
     * keep bitmap memory low, and resetViewBeforeLoading clears a recycled ImageView before the
     * new image arrives.
     */
    private static DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).
            cacheOnDisk(true).considerExifParams(true).showImageOnFail(R.drawable.biz_new_pic_fail).
            imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).resetViewBeforeLoading(true).
            bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * Same settings as imageOptions except for the smaller failure drawable, used for the
     * per-entry icons.
     */
    private static DisplayImageOptions smallImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).
            cacheOnDisk(true).considerExifParams(true).showImageOnFail(R.drawable.biz_news_pic_fail_samll).
            imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).resetViewBeforeLoading(true).
            bitmapConfig(Bitmap.Config.RGB_565).build();

    @Override
    protected int getBodyLayoutRes() {
        return R.layout.message_item_biz_news_multi;
    }

    @Override
    protected boolean isHeaderHidden() {
        return true;
    }

    @Override
    protected void initBodyViews() {
        titleText = (TextView) findView(R.id.title);
        imageView = (ImageView) findView(R.id.imageview);
        multiTitleContainer = (LinearLayout) findView(R.id.multi_title_content);
    }

    /**
     * Indexes entry 0 without a size check, so the attachment is expected to carry at least one
     * entry. With three entries, entry 0 fills the header, and entries 1 and 2 become two inflated
     * rows.
     */
    @Override
    protected void bindBody() {
        MultiNewsAttachment attachment = (MultiNewsAttachment) message.getAttachment();
        List<ItemInfo> multiInfos = attachment.getMultiInfos().getInfos();
        ProfileUtils.limitLines(titleText, 2);
        titleText.setText(multiInfos.get(0).getTitle());
        ImageLoaderHelper.display(multiInfos.get(0).getImg(), imageView, imageOptions);
        imageView.setOnClickListener(this);
        imageView.setTag(multiInfos.get(0).getMobileUrl());
        // Clears the rows added by a previous bind so that a recycled holder does not accumulate
        // rows from other messages.
        multiTitleContainer.removeAllViews();
        // The loop bound alone already skips single-entry messages. The guard only makes that case
        // explicit.
        if(multiInfos.size() > 1) {
            for(int i = 1; i < multiInfos.size(); i ++) {
                View view = View.inflate(context, R.layout.message_item_biz_news_multi_item, null);
                TextView title = (TextView) view.findViewById(R.id.text);
                ImageView icon = (ImageView) view.findViewById(R.id.icon);
                ProfileUtils.limitLines(title, 2);
                title.setText(multiInfos.get(i).getTitle());
                ImageLoaderHelper.display(multiInfos.get(i).getImg(), icon, smallImageOptions);
                view.setOnClickListener(this);
                view.setTag(multiInfos.get(i).getMobileUrl());
                multiTitleContainer.addView(view);
            }
        }
    }

    @Override
    protected boolean isLongClickBlocked() {
        return true;
    }

    /**
     * Each clickable view sets its own tag to a URL string during bindBody, so the cast matches
     * every view this listener is attached to.
     */
    @Override
    public void onClick(View v) {
        String mobileUrl = (String) v.getTag();
        CommonWebView.start(context, mobileUrl);
    }
}

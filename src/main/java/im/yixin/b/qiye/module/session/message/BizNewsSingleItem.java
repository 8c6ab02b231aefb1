/*
 * Renders a single-article news card with a title, a description and an image. The whole content
 * container is one click target that opens the article's mobile URL in CommonWebView. The URL
 * travels through the container's view tag to the shared onClick. The header is hidden and long
 * clicks are blocked.
 */
package im.yixin.b.qiye.module.session.message;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import im.yixin.app.qiye.model.state.ImageLoaderHelper;
import im.yixin.b.qiye.module.session.attachment.SingleNewsAttachment;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.network.http.res.BizNewsSingleInfo;
import im.yixin.qiye.R;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.module.me.ProfileUtils;

public class BizNewsSingleItem extends MessageItemBase implements View.OnClickListener {
	
	private TextView titleText;
	private ImageView imageView;
	private TextView descText;
    /**
     * Same settings as the large-image options in the multi-article item: memory and disk caching,
     * a failure drawable, and RGB_565 decoding to halve bitmap memory.
     */
    private static DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).
            cacheOnDisk(true).considerExifParams(true).showImageOnFail(R.drawable.biz_new_pic_fail).
            imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).resetViewBeforeLoading(true).
            bitmapConfig(Bitmap.Config.RGB_565).build();

    @Override
    protected int getBodyLayoutRes() {
        return R.layout.message_item_biz_news_single;
    }

    @Override
	protected boolean isHeaderHidden() {
		return true;
	}
	
    @Override
	protected boolean isLongClickBlocked() {
		return true;
	}

	@Override
	protected void initBodyViews() {
		titleText = (TextView) findView(R.id.title);
		imageView = (ImageView) findView(R.id.imageview);
		descText = (TextView) findView(R.id.desc);
	}

	@Override
	protected void bindBody() {

        // Fixes the card width to the screen width minus 36dp. For example, at 1080px wide and
        // density 3 this gives 1080 - 108 = 972px. The height still wraps the content.
        setSize(DensityUtils.getScreenSize(context)[0] - DensityUtils.dpToPx(36), ViewGroup.LayoutParams.WRAP_CONTENT, contentContainer);
        SingleNewsAttachment attachment = (SingleNewsAttachment) message.getAttachment();

        BizNewsSingleInfo singleInfo = attachment.getSingleInfo();

        titleText.setText(singleInfo.getTitle());
        ProfileUtils.limitLines(titleText, 2);
        descText.setText(singleInfo.getDesc());

        // Replaces the base class's content click listener, which calls onContentClick, so a tap
        // opens the article instead. In batch-selection mode this bindBody runs after
        // setupSelection, so it also replaces the selection toggle on the container.
        contentContainer.setOnClickListener(this);
        contentContainer.setTag(singleInfo.getMobileUrl());

        ImageLoaderHelper.display(singleInfo.getImg(), imageView, imageOptions);
    }

    @Override
    public void onClick(View v) {
        String mobileUrl = (String) v.getTag();
        CommonWebView.start(context, mobileUrl);
    }
}

/*
 * Shows a shared link as a card with title, description and image, and opens the link's URL in
 * CommonWebView when the content is tapped. bindBody stores the UrlShare from the attachment in
 * the link field, which onContentClick later reads, so a tap before any bind does nothing.
 */
package im.yixin.b.qiye.module.session.message;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import im.yixin.app.qiye.model.state.ImageLoaderHelper;
import im.yixin.b.qiye.module.session.attachment.UrlShareAttachment;
import im.yixin.b.qiye.module.teamsns.model.UrlShare;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.qiye.R;

public class LinkMessageHolder extends MessageItemBase {
    protected UrlShare link;
    protected TextView linkTitle;
    protected TextView linkDesc;
    protected ImageView linkImage;

    /**
     * Shared by all link holders: images are cached in memory and on disk, downsampled by powers
     * of two and decoded as RGB_565, two bytes per pixel instead of four. A loading placeholder
     * shows while fetching, and the default link image replaces failed or empty URIs.
     */
    private static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true)
            .showImageOnLoading(R.drawable.im_picture_image_loading)
            .showImageOnFail(R.drawable.im_link_default)
            .showImageForEmptyUri(R.drawable.im_link_default)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .resetViewBeforeLoading(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();


    @Override
    protected void initBodyViews() {
        linkTitle = (TextView) findChildView(R.id.link_title);
        linkDesc = (TextView) findChildView(R.id.link_desc);
        linkImage = (ImageView) findChildView(R.id.link_image);
    }

    @Override
    protected void bindBody() {
        // Precondition: the message's attachment is a UrlShareAttachment whose link is present.
        UrlShareAttachment attachment = (UrlShareAttachment) message.getAttachment();
        link = attachment.getLink();
        linkTitle.setText(link.getTitle());
        linkDesc.setText(link.getDesc());
        ImageLoaderHelper.display(link.getImg(), linkImage, displayOptions);
    }

    @Override
    protected void onContentClick() {
        // Nothing opens when no link has been bound or its URL is null or empty.
        if (link == null || TextUtils.isEmpty(link.getUrl())) {
            return;
        }
        CommonWebView.start(context, link.getUrl());
    }

    @Override
    protected int getBodyLayoutRes() {
        return R.layout.message_item_link;
    }

    @Override
    protected int getRightBackgroundRes() {
        return im.yixin.qiye.R.drawable.file_transport_right;
    }
}

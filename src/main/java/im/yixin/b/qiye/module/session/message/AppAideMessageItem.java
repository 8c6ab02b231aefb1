/*
 * Renders an app assistant card in a chat: a title bubble, an optional image that opens a
 * full-screen preview on tap, and optional text with emoticons and links. bindBody reads the
 * AppAideInfo from the message attachment into a field. bindImage, bindContent and the preview
 * click all read that field, so bindBody must run before them. The side margins and the title
 * bubble drawable flip with message direction.
 */
package im.yixin.b.qiye.module.session.message;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import im.yixin.b.qiye.common.media.picker.activity.PreviewUrlOrFileActivity;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.common.util.LinkSpanUtils;
import im.yixin.app.qiye.model.state.ImageLoaderHelper;
import im.yixin.b.qiye.module.session.attachment.AppAideResponse;
import im.yixin.b.qiye.module.sticker.helper.MoonUtil;
import im.yixin.b.qiye.network.http.res.AppAideInfo;
import im.yixin.qiye.R;

import java.util.ArrayList;

public class AppAideMessageItem extends MessageItemBase {

    /**
     * Shared by every item: images are cached in memory and on disk, decoded as RGB_565 and
     * downscaled by powers of two, with a loading placeholder and a failure drawable.
     */
    private static DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).showImageOnFail(R.drawable.app_aide_pic_failed).showImageOnLoading(R.drawable.im_picture_image_loading).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    private TextView titleText;
    private ImageView imageView;
    private TextView contentText;
    private LinearLayout detailsLayout;

    private AppAideInfo appAideInfo;

    @Override
    protected void initBodyViews() {
        titleText = (TextView) findChildView(R.id.title);
        imageView = (ImageView) findChildView(R.id.image);
        contentText = (TextView) findChildView(R.id.content);
        detailsLayout = (LinearLayout) findChildView(R.id.details);
    }

    @Override
    protected void bindBody() {
        // The attachment is cast to AppAideResponse unchecked. When the info is null, the views
        // are cleared.
        appAideInfo = ((AppAideResponse) message.getAttachment()).getAppAide();
        if (appAideInfo == null) {
            titleText.setText(null);
            imageView.setImageResource(0);
            imageView.setVisibility(View.GONE);
            contentText.setVisibility(View.GONE);
            return;
        }
        titleText.setText(appAideInfo.getHeadTitle());
        bindImage();
        bindContent();

        // The container's own background is cleared because the title carries the bubble drawable
        // instead.
        contentContainer.setBackgroundColor(Color.TRANSPARENT);
        titleText.setBackgroundResource(isIncoming() ? R.drawable.left_app_aide_bubble : R.drawable.right_app_aide_bubble);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) detailsLayout.getLayoutParams();
        // The 6.5 dp margin goes on the left for incoming cards and on the right for outgoing
        // ones; the other side is set to zero, so a reused view does not keep the margin from its
        // previous binding.
        layoutParams.leftMargin = isIncoming() ? DensityUtils.dip2px(context, 6.5f) : 0;
        layoutParams.rightMargin = !isIncoming() ? DensityUtils.dip2px(context, 6.5f) : 0;
        detailsLayout.setLayoutParams(layoutParams);
    }

    private void bindImage() {
        // Clearing the image first keeps a reused view from showing a previous card's picture
        // while the new one loads.
        imageView.setImageResource(0);
        if (TextUtils.isEmpty(appAideInfo.getImg())) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        ImageLoaderHelper.display(appAideInfo.getImg(), imageView, imageOptions);
        removeContentPadding();
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previewImage();
            }
        });
    }

    private void bindContent() {
        if (TextUtils.isEmpty(appAideInfo.getContent())) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            // Emoticon codes are turned into spans first, and linkify then adds link spans to that
            // same spannable, so the text shows both.
            SpannableString spannableString = MoonUtil.identifyFaceExpression(context, contentText, appAideInfo.getContent(), 1);
            // 解析超链接
            spannableString = LinkSpanUtils.linkify(context, spannableString);
            contentText.setText(spannableString);
        }
    }

    protected void previewImage() {
        // The click handler reads the field at tap time, so it previews the image of the card
        // bound most recently to this item.
        if (appAideInfo == null) {
            return;
        }
        // The preview receives a one-element list and starts at index 0.
        ArrayList<String> list = new ArrayList<>(1);
        list.add(appAideInfo.getImg());
        PreviewUrlOrFileActivity.startPreviewSimple(context, list, 0);
    }

    @Override
    protected int getBodyLayoutRes() {
        return R.layout.message_item_third_app;
    }

    @Override
    protected boolean isLongClickBlocked() {
        return false;
    }
}

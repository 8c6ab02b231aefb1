/*
 * Renders a custom sticker message. bindBody pins the sticker container to one side of the row,
 * then loadEmoji sizes the sticker view from the attachment's EmojiInfo and hands download and
 * display to the shared Loader. computeSize chooses a fixed 110 dp or 70 dp square or a computed
 * size, and keeps the pair in thumbSize. A tap opens the sticker preview only when the sticker
 * view's tag is Boolean.TRUE.
 */
package im.yixin.b.qiye.module.session.message;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;

import im.yixin.b.qiye.module.session.attachment.EmojiAttachment;
import im.yixin.b.qiye.module.sticker.activity.PreviewStickerActivity;
import im.yixin.b.qiye.module.sticker.helper.StickerHelper;
import im.yixin.b.qiye.module.sticker.loader.Loader;
import im.yixin.b.qiye.module.sticker.view.StickerImageView;
import im.yixin.b.qiye.network.http.res.EmojiInfo;
import im.yixin.qiye.common.bitmap.BitmapRotator;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.R;

/**
 * 消息Item ViewHolder，自定义表情
 */
public final class EmojiViewHolder extends MessageItemBase {
    // 图片：最大高度110，最大宽度110
    private int maxWidth = DensityUtils.dpToPx(110.0F);
    private int maxHeight = DensityUtils.dpToPx(110.0F);
    /**
     * Square used for stickers whose suffix StickerHelper does not support. The 110 dp pair above
     * caps computed sizes and is also used when width or height is unknown.
     */
    private int minWidth = DensityUtils.dpToPx(70.0F);
    private int minHeight = DensityUtils.dpToPx(70.0F);
    /**
     * Last result of computeSize as {width, height}; it is reassigned on every bind that has emoji
     * info.
     */
    private int[] thumbSize;

    // 缩略图
    protected View thumbContainer;

    // 缩略图控件
    protected StickerImageView stickerView;

    // 进度条
    protected ProgressBar loadProgressBar;

    @Override
    protected int getBodyLayoutRes() {
        // 自定义表情样式布局
        return R.layout.nim_message_item_emoji;
    }

    @Override
    protected void initBodyViews() {
        // 初始化控件
        stickerView = (StickerImageView) findChildView(R.id.sticker);
        loadProgressBar = (ProgressBar) findChildView(R.id.progress);
        thumbContainer = findChildView(R.id.thumb_container);
    }

    @Override
    protected void bindBody() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) thumbContainer.getLayoutParams();
        // Incoming stickers sit at the left edge and outgoing ones at the right, both centred
        // vertically. The params are written back so the change takes effect.
        if (message.getDirect() == MsgDirectionEnum.In) {
            layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        } else {
            layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        }
        thumbContainer.setLayoutParams(layoutParams);

        loadEmoji((EmojiAttachment) message.getAttachment());
    }

    @Override
    protected void onContentClick() {
        if (stickerView.getTag() != null) {
            // A null tag, or any value other than Boolean.TRUE, ignores the tap.
            if (Boolean.TRUE.equals(stickerView.getTag())) {
                PreviewStickerActivity.start(context, message);
            }
        }
    }

    private void loadEmoji(EmojiAttachment emojiAttachment) {
        // The bubble background is cleared even without emoji info. In that case the size and load
        // steps are skipped and nothing here resets the sticker view.
        contentContainer.setBackgroundResource(android.R.color.transparent);

        if (emojiAttachment != null && emojiAttachment.getEmojiInfoData() != null) {
            EmojiInfo emojiInfo = emojiAttachment.getEmojiInfoData();

            thumbSize = computeSize(emojiInfo);
            setSize(thumbSize[0], thumbSize[1], stickerView);
            removeContentPadding();

            Logger.debug("MsgViewHolderEmoji", "loadThumbnailImage() called " + emojiInfo.toString());

            Loader.getInstance().load(stickerView, false, true, loadProgressBar,
                emojiInfo.getCategory(), emojiInfo.getName(), emojiInfo.getUrl(), emojiInfo.getSuffix(), true);
        }
    }

    /**
     * 方法简述：根据表情信息返回图片显示大小
     * @param info 表情信息
     * @return 图片显示大小
     */
    private int[] computeSize(EmojiInfo info) {
        // A null info, w = 0 or h = 0 gives the 110 × 110 dp square. Non-zero sizes with an
        // unsupported suffix give 70 × 70 dp. Otherwise the real size is scaled against the 110 dp
        // bounds.
        if (info == null || info.getW() == 0 || info.getH() == 0) {
            // 无宽高信息时使用最大尺寸
            return new int[] {maxWidth, maxHeight};
        } else if (!StickerHelper.isStickerSupport(info.getSuffix())) {
            // 不支持的格式使用最小尺寸
            return new int[] {minWidth, minHeight};
        }
        // 根据实际宽高、最大宽高计算图片大小
        return BitmapRotator.calculateSize(info.getW(), info.getH(), maxWidth, maxHeight);
    }
}

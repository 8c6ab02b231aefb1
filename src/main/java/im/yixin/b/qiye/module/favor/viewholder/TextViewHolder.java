/*
 * Binds a favorited text message. After the shared header, emoticon spans are added to the message
 * text by MoonUtil. The result then goes through LinkSpanUtils.linkify before it is set on the
 * content view.
 */
package im.yixin.b.qiye.module.favor.viewholder;

import android.text.SpannableString;
import android.widget.TextView;

import im.yixin.aacex.R;
import im.yixin.qiye.common.util.LinkSpanUtils;
import im.yixin.b.qiye.module.favor.model.TextAttach;
import im.yixin.b.qiye.module.sticker.helper.MoonUtil;

/**
 * (收藏夹)收藏 - 文字viewholder
 */
public class TextViewHolder extends BaseViewHolder {

    private TextView tvContent;

    @Override
    protected void inflate() {
        super.inflate();
        tvContent = findView(R.id.content);
    }

    @Override
    protected void refresh(Object item) {
        super.refresh(item);
        TextAttach textAttach = getAttach(item);
        // 表情
        SpannableString content = MoonUtil.identifyFaceExpression(context, tvContent, textAttach.getMsg(), 0);
        // Linkify runs on the spannable that already carries the emoticon spans, so the text that
        // is set holds both kinds of span.
        SpannableString link = LinkSpanUtils.linkify(context, content);
        tvContent.setText(link);
    }

    @Override
    protected int getResId() {
        return im.yixin.qiye.R.layout.item_text_favor;
    }
}

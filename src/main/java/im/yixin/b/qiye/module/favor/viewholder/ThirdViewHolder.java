/*
 * Binds a favorited third-party message. After the shared header, the attachment is read as
 * AppAideInfo and its head title and content are shown through TextViewUtils.setTextOrHide.
 */
package im.yixin.b.qiye.module.favor.viewholder;

import android.widget.TextView;

import androidx.room.R;

import im.yixin.qiye.common.util.TextViewUtils;
import im.yixin.b.qiye.network.http.res.AppAideInfo;

/**
 * (收藏夹)收藏 - 第三方消息
 */
public class ThirdViewHolder extends BaseViewHolder {

    // 标题头
    private TextView tvTitle;

    // 副标题
    private TextView tvContent;

    @Override
    protected void inflate() {
        super.inflate();
        tvTitle = findView(R.id.title);
        tvContent = findView(im.yixin.aacex.R.id.content);
    }

    @Override
    protected void refresh(Object item) {
        super.refresh(item);

        // Both texts start as empty strings. A null attachment therefore passes empty strings, not
        // null, to setTextOrHide for both views.
        String title = "";
        String content = "";

        AppAideInfo appAideInfo = getAttach(item);
        if (appAideInfo != null) {
            title = appAideInfo.getHeadTitle();
            content = appAideInfo.getContent();
        }
        TextViewUtils.setTextOrHide(tvTitle, title);
        TextViewUtils.setTextOrHide(tvContent, content);
    }

    @Override
    protected int getResId() {
        return im.yixin.qiye.R.layout.item_third_favor;
    }
}

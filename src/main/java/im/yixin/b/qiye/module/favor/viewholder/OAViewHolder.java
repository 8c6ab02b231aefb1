/*
 * Binds a favorited OA assistant message. After the shared header, the attachment is read as
 * AppAideInfo and its head title and title are shown in two text views.
 */
package im.yixin.b.qiye.module.favor.viewholder;

import android.widget.TextView;

import im.yixin.b.qiye.network.http.res.AppAideInfo;
import im.yixin.qiye.R;

/**
 * (收藏夹)收藏 - OA小助手消息
 */
public class OAViewHolder extends BaseViewHolder {

    // 标题头
    private TextView tvHead;

    // 标题
    private TextView tvTitle;

    @Override
    protected void inflate() {
        super.inflate();
        tvHead = findView(R.id.name);
        tvTitle = findView(androidx.room.R.id.title);
    }

    @Override
    protected void refresh(Object item) {
        super.refresh(item);

        AppAideInfo appAideInfo = getAttach(item);
        // A null attachment clears both views, so a recycled row never shows the previous item's
        // texts.
        if (appAideInfo != null) {
            tvHead.setText(appAideInfo.getHeadTitle());
            tvTitle.setText(appAideInfo.getTitle());
        } else {
            tvHead.setText("");
            tvTitle.setText("");
        }
    }

    @Override
    protected int getResId() {
        return R.layout.item_oa_favor;
    }
}

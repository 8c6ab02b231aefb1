/*
 * Binds a favorited question message. After the shared header, it shows the attachment's title
 * and, when the form list has entries, shows its last entry in the time view.
 */
package im.yixin.b.qiye.module.favor.viewholder;

import android.view.View;
import android.widget.TextView;

import im.yixin.b.qiye.module.session.attachment.QuestionAttachment;
import im.yixin.qiye.R;

import java.util.List;

/**
 * (收藏夹)收藏 - 问答消息
 */
public class QuestionMsgViewHolder extends BaseViewHolder {

    private TextView mHeadTitleText;
    private TextView mTimeText;

    @Override
    protected void inflate() {
        super.inflate();
        mHeadTitleText = findView(R.id.head_title);
        mTimeText = findView(R.id.time_text);
    }

    @Override
    protected void refresh(Object item) {
        super.refresh(item);

        // Failures are printed and the fields are cleared, so none keeps the previous item's value.
        try {
            QuestionAttachment data = getAttach(item);
            mHeadTitleText.setText(data.getTitle());

            // time
            List<String> strings = data.getForm();
            // The last form entry is the one shown, so a list of three strings displays index 2. A
            // null or empty list hides the time view rather than leaving older text visible.
            if (strings != null && strings.size() > 0) {
                mTimeText.setVisibility(View.VISIBLE);
                mTimeText.setText(strings.get(strings.size() - 1));
            } else {
                mTimeText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            mHeadTitleText.setText("");
            mTimeText.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    @Override
    protected int getResId() {
        return R.layout.item_favor_question_msg;
    }
}

package im.yixin.b.qiye.module.favor.viewholder;

import android.widget.TextView;

import im.yixin.b.qiye.module.session.attachment.AppAideTipAttachment;
import im.yixin.qiye.R;

/**
 * (收藏夹)收藏 - 专属考勤小助手消息
 */

public class AttendanceMsgViewHolder extends BaseViewHolder {
    private TextView mTitleText;

    @Override
    protected void inflate() {
        super.inflate();
        mTitleText = findView(R.id.head_title);
    }

    @Override
    protected void refresh(Object item) {
        super.refresh(item);
        // Any failure reading the attachment is printed and the title is cleared, so no text from the
        // previously bound item remains.
        try {
            AppAideTipAttachment data = getAttach(item);
            mTitleText.setText(data.getTitle());
        } catch (Exception e) {
            mTitleText.setText("");
            e.printStackTrace();
        }
    }

    @Override
    protected int getResId() {
        return R.layout.item_favor_attendance_msg;
    }
}

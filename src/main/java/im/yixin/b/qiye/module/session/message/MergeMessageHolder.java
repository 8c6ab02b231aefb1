/*
 * Displays a merged-messages record as a title plus a thumbnail of the merged content, and opens
 * MergeMsgDetailActivity for the whole message on tap. The data comes from the message's
 * MergeMsgsAttachment at bind time.
 */
package im.yixin.b.qiye.module.session.message;

import android.widget.TextView;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.session.activity.MergeMsgDetailActivity;
import im.yixin.b.qiye.module.session.attachment.MergeMsgsAttachment;
import im.yixin.b.qiye.network.http.res.MergeMsgsInfo;
import im.yixin.qiye.R;

/**
 * 合并消息 ViewHolder
 */
public final class MergeMessageHolder extends MessageItemBase {
    private MergeMsgsInfo mergeMsgsInfo;

    private TextView mergeTitle, mergeContent;

    @Override
    protected void initBodyViews() {
        mergeTitle = (TextView) findChildView(R.id.merge_title);
        mergeContent = (TextView) findChildView(R.id.merge_content);
    }

    @Override
    protected void bindBody() {
        // Precondition: the attachment is a MergeMsgsAttachment whose merge data is present.
        this.mergeMsgsInfo = ((MergeMsgsAttachment) this.message.getAttachment()).getMergeMsgsData();
        // The title is the merge info's title followed by the message_history_of string.
        this.mergeTitle.setText(mergeMsgsInfo.getTitle() + AppState.getStringRes(R.string.message_history_of));
        // trim strips leading and trailing whitespace from the generated thumbnail text.
        this.mergeContent.setText(mergeMsgsInfo.genMsgsThumb().trim());
    }


    @Override
    protected void onContentClick() {
        if (message != null) {
            // The detail screen receives the whole message rather than the parsed merge info.
            MergeMsgDetailActivity.start(context, message);
        }
    }

    @Override
    protected int getBodyLayoutRes() {
        return R.layout.nim_message_item_merge;
    }

    @Override
    protected int getRightBackgroundRes() {
        return im.yixin.qiye.R.drawable.file_transport_right;
    }
}

/*
 * Binds a favorited merged-message bundle. After the shared header, it previews the first messages
 * of the bundle as rows inflated from favor_item_merge into a container. Each row shows the
 * message's na value followed by a colon, then a text description from MergeMsgHelper with
 * emoticons processed by MoonUtil.
 */
package im.yixin.b.qiye.module.favor.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.module.session.helper.MergeMsgHelper;
import im.yixin.b.qiye.module.sticker.helper.MoonUtil;
import im.yixin.b.qiye.network.http.res.MergeMsg;
import im.yixin.b.qiye.network.http.res.MergeMsgsInfo;
import im.yixin.qiye.R;

import java.util.List;

/**
 * (收藏夹)收藏 - 合并消息
 */
public class MergeMsgViewHolder extends BaseViewHolder {

    private LinearLayout mContentContainer;

    @Override
    protected void inflate() {
        super.inflate();
        mContentContainer = findView(R.id.content_container);
    }

    @Override
    protected void refresh(Object item) {
        super.refresh(item);
        // Rows from the previously bound item are removed first, so recycling never stacks
        // previews. The container stays empty when the data list is null or empty.
        mContentContainer.removeAllViews();

        MergeMsgsInfo mergeMsgsInfo = getAttach(item);
        if (mergeMsgsInfo.getData() == null || mergeMsgsInfo.getData().isEmpty()) {
            return;
        }

        List<MergeMsg> msgList = mergeMsgsInfo.getData();
        // The preview is capped at two rows. A list of 5 messages adds rows for indexes 0 and 1,
        // and a list of 1 adds only index 0.
        int count = msgList.size() > 2 ? 2 : msgList.size();

        for (int i = 0; i < count; i++) {
            // Inflating with the container as parent but attachToRoot false gives the row
            // LinearLayout.LayoutParams, which the margin cast below depends on. The row is
            // attached later by addView.
            View itemView = LayoutInflater.from(context).inflate(R.layout.favor_item_merge, mContentContainer, false);
            fillData(itemView, msgList.get(i));

            // 第一项不设置topMargin
            if (i != 0) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                // Rows after the first get a top margin of 14dp, converted to pixels by
                // DensityUtils.
                lp.topMargin = DensityUtils.dip2px(14.0F);
                itemView.setLayoutParams(lp);
            }

            mContentContainer.addView(itemView);
        }
    }

    private void fillData(View view, MergeMsg mergeMsg) {
        TextView keyTextView = view.findViewById(R.id.key);
        keyTextView.setText(mergeMsg.getNa() + ":");

        // 内容
        TextView valueTextView = view.findViewById(R.id.value);
        String describe = MergeMsgHelper.describeMergeMsg(mergeMsg);
        // An empty or null description leaves the value view empty instead of being passed to
        // MoonUtil.
        if (!TextUtils.isEmpty(describe)) {
            MoonUtil.identifyFaceExpression(context, valueTextView, describe, 0);
        } else {
            valueTextView.setText("");
        }
    }

    @Override
    protected int getResId() {
        return R.layout.item_merge_msg;
    }
}

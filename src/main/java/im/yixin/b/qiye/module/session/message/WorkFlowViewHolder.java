/*
 * Renders a workflow card with no portraits and no horizontal margin: a fixed icon, the model's
 * title, and up to three key/value rows. An empty detail list gets a gray bracketed content
 * placeholder instead. Tapping the icon opens a profile card, passing "10"; tapping the card runs
 * the base click handling and then opens the model's link in CommonWebView. Bind and click each
 * re-read the WorkFlowModel from the attachment, so nothing is kept between them.
 */
package im.yixin.b.qiye.module.session.message;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.card.ProfileCardActivity;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.b.qiye.module.session.attachment.WorkFlowAttachment;
import im.yixin.b.qiye.module.session.model.FlowDetailItem;
import im.yixin.b.qiye.module.session.model.WorkFlowModel;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.qiye.R;

import java.util.List;

public class WorkFlowViewHolder extends MessageItemBase {

    private ImageView iconView;
    private TextView titleView;
    private LinearLayout detailLayout;

    @Override
    protected int getHorizontalMargin() {
        return 0;
    }

    @Override
    protected void initBodyViews() {
        iconView = (ImageView) findChildView(R.id.icon);
        titleView = (TextView) findChildView(R.id.title);
        detailLayout = (LinearLayout) findChildView(R.id.detail);
    }

    @Override
    protected void bindBody() {
        // Assumes a WorkFlowAttachment with a non-null model.
        final WorkFlowModel data = ((WorkFlowAttachment) message.getAttachment()).getData();
        iconView.setImageResource(SpecialContactEnum.WORK_FLOW.getIcon());
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileCardActivity.start(context, "10");
            }
        });
        titleView.setText(data.getTitle());
        // Cleared on each bind so rows never accumulate. A null list leaves the area empty, while
        // an empty list gets the placeholder.
        detailLayout.removeAllViews();
        List<FlowDetailItem> list = data.getDetail();
        if (list != null) {
            if (list.isEmpty()) {
                TextView detailContent = new TextView(context);
                detailContent.setSingleLine();
                detailContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                detailContent.setTextColor(ContextCompat.getColor(context, R.color.gray9));
                detailContent.setEllipsize(TextUtils.TruncateAt.END);
                detailContent.setText("[" + AppState.getStringRes(R.string.content) + "]");
                // -1 is MATCH_PARENT for the height; the 1dp top margin matches the spacing of the
                // item rows.
                LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, -1);
                contentParams.topMargin = DensityUtils.dpToPx(1.0F);
                detailLayout.addView(detailContent, contentParams);
            } else {
                List<FlowDetailItem> shortList;
                // subList is a view of the first three items; for example, five items show only
                // items 0 to 2.
                if (list.size() > 3) {
                    shortList = list.subList(0, 3);
                } else {
                    shortList = list;
                }
                for (FlowDetailItem item : shortList) {
                    // Inflated against the container without attaching, so the layout params are
                    // LinearLayout params that can be cast and given the 1dp top margin.
                    View detailView = LayoutInflater.from(context).inflate(R.layout.item_work_flow, detailLayout, false);
                    TextView left = (TextView) detailView.findViewById(R.id.tv_left);
                    TextView right = (TextView) detailView.findViewById(R.id.tv_right);
                    left.setText(item.getKey());
                    right.setText(item.getValue());
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) detailView.getLayoutParams();
                    params.topMargin = DensityUtils.dpToPx(1.0F);
                    detailLayout.addView(detailView, params);
                }
            }
        }
    }

    @Override
    protected void onContentClick() {
        super.onContentClick();
        final WorkFlowModel data = ((WorkFlowAttachment) message.getAttachment()).getData();
        CommonWebView.start(context, data.getLink());
    }

    @Override
    protected int getBodyLayoutRes() {
        return R.layout.message_item_work_flow;
    }

    @Override
    protected boolean isHeaderHidden() {
        return true;
    }
}

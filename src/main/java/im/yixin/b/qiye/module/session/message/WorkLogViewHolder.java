/*
 * Renders a work-log card: title, remark and form lines from the WorkLogModel in the attachment,
 * plus a detail panel shown only when there is a mobile URL. The model is kept in workLog so a tap
 * can open that URL in CommonWebView with the log's app id; without a URL the tap does nothing.
 * Outgoing items use the file-transport drawable as background.
 */
package im.yixin.b.qiye.module.session.message;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.b.qiye.module.session.attachment.WorkLogAttachment;
import im.yixin.b.qiye.module.session.model.WorkLogModel;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.qiye.R;

import java.util.List;

public class WorkLogViewHolder extends MessageItemBase {

    private TextView titleView;
    private TextView remarkView;
    private LinearLayout formsContainer;
    private RelativeLayout detailPanel;

    private WorkLogModel workLog;

    @Override
    protected void initBodyViews() {
        titleView = (TextView) findChildView(R.id.title);
        remarkView = (TextView) findChildView(R.id.remark);
        formsContainer = (LinearLayout) findChildView(R.id.forms_container);
        detailPanel = (RelativeLayout) findChildView(R.id.detail_panel);
    }

    @Override
    protected void bindBody() {
        workLog = ((WorkLogAttachment) message.getAttachment()).getData();
        // With no model, the views keep their previous content and workLog stays null, so taps are
        // ignored.
        if (workLog == null) return;

        titleView.setText(workLog.getTitle());
        renderForms(formsContainer);
        remarkView.setText(workLog.getRemark());
        detailPanel.setVisibility(TextUtils.isEmpty(workLog.getMobileUrl()) ? View.GONE : View.VISIBLE);
    }

    private void renderForms(LinearLayout formsContainer) {
        if (workLog == null || formsContainer == null) {
            return;
        }

        formsContainer.removeAllViews();

        List<String> forms = workLog.getForm();
        if (forms == null || workLog.getForm().size() == 0) {
            formsContainer.setVisibility(View.GONE);
            return;
        }

        formsContainer.setVisibility(View.VISIBLE);
        List<String> list = workLog.getForm();
        boolean empty = list.size() == 0;
        formsContainer.setVisibility(empty ? View.GONE : View.VISIBLE);
        // This one LayoutParams instance is passed for every row.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, DensityUtils.dpToPx(4.0F), 0, 0);
        for (String formTitle : list) {
            TextView textView = new TextView(context);
            textView.setSingleLine();
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            textView.setTextColor(Color.parseColor("#666666"));
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setText(formTitle);

            formsContainer.addView(textView, layoutParams);
        }
    }


    @Override
    protected void onContentClick() {
        // Same condition that shows the detail panel, so only cards displaying it respond to taps.
        if (workLog != null && !TextUtils.isEmpty(workLog.getMobileUrl())) {
            CommonWebView.startApp(context, workLog.getMobileUrl(), true, workLog.getAppId());
        }
    }

    @Override
    protected int getRightBackgroundRes() {
        return R.drawable.file_transport_right;
    }

    @Override
    protected int getBodyLayoutRes() {
        return R.layout.message_item_work_log;
    }
}

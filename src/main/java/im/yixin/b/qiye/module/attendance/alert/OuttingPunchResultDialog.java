/*
 * Specialises the punch result dialog for outing punches with its own layout and an hour-minute
 * time format. The base onCreate inflates the layout, binds the shared views and then calls
 * onViewsReady. There this class binds the outing views and hides the base success tips and
 * exception panel. It then fills address, remark, first image thumbnail, report recipients and a
 * clickable tips line from the punch detail. Tapping the thumbnail previews the image through the
 * activity, and tapping the highlighted tips text runs the base exception handling.
 */
package im.yixin.b.qiye.module.attendance.alert;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.app.qiye.module.login.widget.ClickableSpanListener;
import im.yixin.qiye.module.attendance.AttendanceActivity;
import im.yixin.b.qiye.module.attendance.model.OuttingPunchDetail;
import im.yixin.b.qiye.module.attendance.model.OuttingPunchParamsUser;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.network.http.res.DoPunchResult;
import im.yixin.qiye.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class OuttingPunchResultDialog extends PunchResultDialog {

    protected TextView locationText;

    protected TextView tipsText;

    protected TextView remarkText;

    protected View imagePanel;

    protected ImageView imageThumb;

    protected TextView reportsText;

    // fields
    private OuttingPunchDetail detail;

    /**
     * The detail is taken from the result only when a result is given; otherwise it stays null and
     * onViewsReady stops after hiding the base views.
     */
    public OuttingPunchResultDialog(AttendanceActivity activity, DoPunchResult result, boolean autoDismiss) {
        super(activity, result, autoDismiss);
        if (result != null) {
            detail = result.getOuttingPunchDetail();
        }
    }

    @Override
    public void onViewsReady() {
        locationText = (TextView) findViewById(R.id.outting_location_text);
        tipsText = (TextView) findViewById(R.id.outting_punch_tips_text);
        remarkText = (TextView) findViewById(R.id.outting_remark_text);
        imagePanel = findViewById(R.id.outting_punch_image_panel);
        imageThumb = (ImageView) findViewById(R.id.outting_punch_image_thumb);
        reportsText = (TextView) findViewById(R.id.outting_reports_text);

        // Both base views are hidden for every outing result, overriding whatever the base binding
        // chose from the attendance status.
        resultTips.setVisibility(View.GONE);
        exceptionPanel.setVisibility(View.GONE);

        if (detail == null) {
            return;
        }

        locationText.setText(detail.getAddress());

        if (TextUtils.isEmpty(detail.getRemark())) {
            remarkText.setVisibility(View.GONE);
        } else {
            remarkText.setVisibility(View.VISIBLE);
            // The remark is shown after a fixed string resource used as a prefix.
            remarkText.setText(AppState.getStringRes(R.string.auto_gen_stringid126) + detail.getRemark() );
        }

        List<String> images = detail.getImages();
        // Only the first image is shown and further images are ignored; a null or empty list hides
        // the whole image panel.
        if (images != null && images.size() != 0) {
            String image = images.get(0);
            Glide.with(getContext()).load(image).into(imageThumb);
            imagePanel.setVisibility(View.VISIBLE);
            imageThumb.setOnClickListener(v -> onImageClick(image, v));
        } else {
            imagePanel.setVisibility(View.GONE);
        }

        bindReportUsers();
        bindTips();
    }

    private void onImageClick(String image, View v) {
        activity.previewUrl(image);
    }

    /**
     * Builds a comma-separated list of reporter names looked up in the contact cache by id. After
     * the third name, if more remain, a formatted suffix carrying the remaining count is appended
     * and the loop stops. With five users, names 0, 1 and 2 each get a trailing comma, then at i =
     * 2 the count 5 - 2 - 1 = 2 is formatted into the suffix. With exactly three users the last
     * name gets no comma and no suffix.
     */
    private void bindReportUsers() {
        List<OuttingPunchParamsUser> users = detail.getReportUsers();
        if (users == null || users.size() == 0) {
            reportsText.setVisibility(View.GONE);
        } else {
            reportsText.setVisibility(View.VISIBLE);
            StringBuffer sb = new StringBuffer();
            int size = users.size();
            for (int i = 0; i < size; i++) {
                OuttingPunchParamsUser user = users.get(i);
                String guid = String.valueOf(user.getId());
                sb.append(ContactsDataCache.getInstance().getContactName(guid));
                if (i != size - 1) {
                    sb.append(",");
                }
                if (i >= 2 && size -i -1 > 0 ) {
                    sb.append(AppState.getFormattedString(R.string.auto_gen_stringid917, size-i-1));
                    break;
                }
            }

            reportsText.setText(sb.toString());
        }

    }

    /**
     * Makes the tips string clickable and coloured from the first occurrence of a fixed substring
     * to the end of the string. If the substring is absent, the tips view keeps whatever text the
     * layout gives it.
     */
    private void bindTips() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String originString = getContext().getString(R.string.outting_punch_result_tips);
        int highlight = originString.indexOf(AppState.getStringRes(R.string.auto_gen_stringid127));
        int end = originString.length();
        if (highlight >= 0) {
            SpannableString clickableString = new SpannableString(originString);
            clickableString.setSpan(new ClickableSpanListener() {
                @Override
                public void onClick(View widget) {
                    handleException();
                    return;
                }
            }, highlight, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            clickableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.punch_normal)),
                    highlight, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.append(clickableString);
            // Without LinkMovementMethod the clickable span would not receive taps.
            tipsText.setMovementMethod(LinkMovementMethod.getInstance());
            tipsText.setText(builder);
        }
    }

    @Override
    public SimpleDateFormat timeFormat() {
        return new SimpleDateFormat("HH:mm");
    }

    @Override
    public int layoutId() {
        return R.layout.dialog_outting_punch_result;
    }

}

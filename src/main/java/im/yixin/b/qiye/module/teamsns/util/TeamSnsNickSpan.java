/*
 * Styles a user's name inside text as a clickable span and decides where a tap leads. The name is
 * drawn in a fixed color at 14 dp, with no underline or bold. From the timeline or topic list
 * screens, or from another user's feed list, a tap opens that person's feed list. From the same
 * user's list, or from any other screen, it opens the profile card. The context must be the
 * hosting activity, both for these checks and for starting the next screen.
 */
package im.yixin.b.qiye.module.teamsns.util;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.card.ProfileCardActivity;
import im.yixin.b.qiye.module.teamsns.activity.TeamSnsPersonListActivity;
import im.yixin.b.qiye.module.teamsns.activity.TeamSnsTimelineActivity;
import im.yixin.b.qiye.module.teamsns.activity.TeamsnsTopicListActivity;
import im.yixin.qiye.R;

/**
 * 处理昵称的文字样式
 */
public class TeamSnsNickSpan extends ClickableSpan {

    protected String name = "";

    protected String uid;

    protected long contactId;

    protected Context context;

    public TeamSnsNickSpan(String uid, long contactId, Context context) {
        this.contactId = contactId;
        this.uid = uid;
        this.context = context;
    }

    public TeamSnsNickSpan(String uid, long contactId, Context context, String name) {
        this(uid, contactId, context);
        this.name = name;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(AppState.getContext().getResources().getColor(R.color.byx_teamsns_detail_likelist));
        ds.setUnderlineText(false);
        ds.setFakeBoldText(false);
        // dpToPx turns 14 dp into pixels for the screen density, since TextPaint.setTextSize takes
        // pixels.
        ds.setTextSize(DensityUtils.dpToPx(14.0F));
    }

    @Override
    public void onClick(View view) {
        if ((context instanceof TeamSnsTimelineActivity) || (context instanceof TeamsnsTopicListActivity)) {
            // convertUserId yields 0 when uid is not a number.
            TeamSnsPersonListActivity.start(this.context, TeamsnsUtil.convertUserId(uid));
        } else if (isHomePageNameClick(context, uid)) {
            TeamSnsPersonListActivity.start(this.context, TeamsnsUtil.convertUserId(uid));
        } else {
            showUCardActivity(context, uid);
        }
    }

    /**
     * True only on a person list that shows a different user; on the same user's list a tap opens
     * the profile card instead of the same list again.
     */
    private boolean isHomePageNameClick(Context context, String uid) {
        if (context instanceof TeamSnsPersonListActivity) {
            if (TeamsnsUtil.equals(((TeamSnsPersonListActivity) context).mUid, uid)) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private void showUCardActivity(Context context, String uid) {
        ProfileCardActivity.start(context, uid);
    }
}

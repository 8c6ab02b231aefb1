package im.yixin.b.qiye.module.teamsns.util;

import android.content.Context;
import android.view.View;

import im.yixin.b.qiye.module.teamsns.activity.TeamSnsDetailPreHandlerActivity;

/**
 * 点赞人昵称 when the like list is cut short: a tap opens the feed's detail page, where all the
 * likers are shown.
 */
public class TeamSnsNickSpanForDetail extends TeamSnsNickSpan {

    private final Long feedId;

    public TeamSnsNickSpanForDetail(Long feedId, String uid, long contactId, Context context) {
        super(uid, contactId, context);
        this.feedId = feedId;
    }

    @Override
    public void onClick(View view) {
        if (feedId != null) {
            TeamSnsDetailPreHandlerActivity.launch(context, feedId);
        } else {
            super.onClick(view);
        }
    }
}

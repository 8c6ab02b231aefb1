/*
 * Plus-menu action that starts a phone conference for a team chat. With no phone number on the
 * current account it shows an unusable notice. With country code "86" it opens the conference
 * screen for this team, once CallStartChecker allows it. Any other country code shows an unbound
 * notice. The click event is sent in every case.
 */
package im.yixin.b.qiye.module.session.plusmenu;

import im.yixin.b.qiye.common.tracking.Analytics;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.module.audiovideo.CallStartChecker;
import im.yixin.b.qiye.module.session.module.SessionModuleContext;
import im.yixin.b.qiye.module.telemeeting.TelNowDialogHelp;
import im.yixin.b.qiye.module.telemeeting.TelNowsInGroupActivity;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.qiye.R;

/**
 * 电话会议
 */
public class PhoneMeetingItem extends SessionAction {

    public PhoneMeetingItem(SessionModuleContext container) {
        super(R.drawable.message_action_call_selector, R.string.input_phone_meeting);
        setContainer(container);
    }

    @Override
    public void onClick() {
        super.onClick();
        if (StringUtils.isEmpty(AppState.getPhone())) {
            TelNowDialogHelp.showUnusable(getActivity());
        } else if ("86".equals(AppState.getCountryCode())) {
            // Only this branch consults CallStartChecker; the two notice branches show their
            // notice whatever it would report.
            if (CallStartChecker.checkCanStart(false)) {
                TelNowsInGroupActivity.start(getActivity(), getAccount(), TeamCache.getInstance().getTeamDisplayName(getAccount()));
            }
        } else {
            TelNowDialogHelp.showUnBind(getActivity());
        }
        Analytics.sendEvent("Plus menu-telephone conference", null);
    }

}

/*
 * Extends the message fragment for a group chat: it allows sending only for a cached group, shows
 * or marks the group's latest notice, and reacts to broadcast remotes. The team field is shared
 * state. Sends, setTeam and updateTeam overwrite it, and the remote handler swaps it for a
 * matching copy from a broadcast list before refreshing the notice. A notice is shown only when
 * its parsed id differs from the one stored for the group.
 */
package im.yixin.b.qiye.module.session.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.b.qiye.model.dao.table.TeamNoticeTableHelper;
import im.yixin.b.qiye.module.session.module.tip.TeamNoticePanel;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.team.contact.Announcement;
import im.yixin.b.qiye.module.team.display.TeamApi;
import im.yixin.b.qiye.module.team.display.TeamNotice;
import im.yixin.qiye.R;

import java.util.List;

/**
 * 群聊天界面
 */

public class TeamMessageFragment extends MessageFragment {
	/**
	 * Last known group for this chat. It is null until a send attempt, setTeam or updateTeam
	 * assigns it, and notice refreshes from remotes are skipped while it is null.
	 */
	private Team team;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public boolean canSendMessage(IMMessage message) {
		// Reloads the group from the cache on each send attempt, keyed by the inherited account,
		// and stores it. Sending is refused with a toast when the group is missing or isMyTeam is
		// false.
		Team team = TeamCache.getInstance().getTeam(account);
		this.team = team;
		if (team != null && team.isMyTeam()) {
			return true;
		}
		ToastUtils.showToast(getActivity(), R.string.team_send_message_not_allow);
		return false;
	}

	public void setTeam(Team team) {
		this.team = team;
	}

	public void refreshNotice(Team team) {
		if (team == null) {
			return;
		}
		// Stored id of the last handled notice for this group, read first so the comparison below
		// can tell whether the parsed notice is new.
		String lastId = TeamNoticeTableHelper.findNoticeLastTime(team.getId());
		Announcement an = TeamNotice.parseLatestNotice(team.getId(),team.getAnnouncement());
		if(an == null){
			return ;
		}
		// A notice whose trimmed content is empty is marked read through the panel instead of
		// being shown.
		if(an != null &&  TextUtils.isEmpty( StringUtils.trim(an.getContent()))){
			//内容为空
			TeamNoticePanel panel = messageListPanel.getTeamNoticePanel();
			if (panel != null) {
				panel.markRead(an.getId());
			}
			return ;
		}
		// Equal ids mean the notice was already handled, so the panel is shown only for a
		// different id.
		if (!TextUtils.equals(an.getId(), lastId)) {
			//id不相等，说明需要刷新公告
			TeamNoticePanel panel = messageListPanel.getTeamNoticePanel();
			if (panel != null){
				panel.show(an,team);
			}
		}
	}



	@Override
	public void onReceiveRemote(Remote remote) {
		super.onReceiveRemote(remote);
		// For a list payload, the entry whose id matches the current group replaces the field. If
		// none matches, the old object is kept and still refreshed. The return skips the remaining
		// action checks.
		if (remote.getWhat() == 10000
				&& remote.getAction() == 10011 && remote.getPayload() instanceof List) {
			if (team == null) {
				return;
			}
			@SuppressWarnings("unchecked")
			List<Team> teams = (List<Team>) remote.getPayload();
			for (Team t : teams) {
				if (TextUtils.equals(team.getId(), t.getId())) {
					team = t;
					break;
				}
			}
			refreshNotice(team);
			return;
		}
		if (remote.getWhat() == 10000
				&& remote.getAction() == 10003) {
			if(messageListPanel.getTeamNoticePanel() != null){
                messageListPanel.getTeamNoticePanel().refresh();
            }
		}
		// These two checks test only the action, not the what value.
		if (remote.getAction() == 2081) {
			messageListPanel.notifyListChanged();
		}
		if (remote.getAction() == 3041) {
			messageListPanel.refreshVisibleItems();
		}
	}

	public void observeMessages(boolean needToObserve){
		if (inputPanel != null) {
			// Passes the flag straight to the input panel, so true forbids input.
			inputPanel.setForbidden(needToObserve);
		}
	}

	public void updateTeam(Team team) {
		// Runs the group through TeamApi.resolve before storing it, without refreshing the notice.
		setTeam(TeamApi.resolve(team));
	}


}

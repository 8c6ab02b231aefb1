/*
 * Builds the text shown as a team's title, using the team's own name when it has one and otherwise
 * up to four member names from TeamCache. bindTeamTitle then sets a title and subtitle TextView
 * from such strings. When the needed team or member data is not cached yet, it starts a TeamCache
 * member request and returns a placeholder for now: an empty string or the team id.
 */
package im.yixin.b.qiye.module.team.display;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.team.cache.TeamCache;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 显示名取值
 */
public class TeamNameFormatter {

    public static String getTeamNameById(String teamId) {
        Team team = TeamCache.getInstance().getTeam(teamId);
        if (team == null) {
            // A missing team gives an empty string, and a member list request is started for the
            // id.
            TeamCache.getInstance().requestMemberList(teamId);
            return "";
        }

        return getTeamNameOrMembers(team);
    }

    public static String getTeamNameOrMembers(Team team) {
        if (!TextUtils.isEmpty(team.getName())) {
            // 自定义的显示
            return team.getName();
        } else {
            // 按照从小到大排列：张三、xxx、eee，取群人数小于4的前四个显示
            List<TeamMember> members = TeamCache.getInstance().getMembersInTeam(team.getId());
            // If fewer members are cached than the team reports, a request is started and the team
            // id is shown meanwhile; e.g. 2 cached of 3 returns the id.
            if (members.size() < team.getMemberCount()) {
                TeamCache.getInstance().requestMemberList(team.getId());
                return team.getId();
            }
            // Members are ordered by account parsed as a long, so "9" sorts before "10"; the sort
            // works on the new list that getMembersInTeam builds.
            Collections.sort(members, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    TeamMember tm1 = (TeamMember)o1;
                    TeamMember tm2 = (TeamMember)o2;
                    int res = Long.valueOf(tm1.getAccount()).compareTo(Long.valueOf(tm2.getAccount()));

                    return res;
                }
            });
            StringBuilder sb = new StringBuilder();
            // Takes at most the first four, each as its team nickname or, when that is empty, the
            // contact name, joined by "、" with none after the last; e.g. three members give
            // "a、b、c".
            for (int i = 0; i < Math.min(members.size(), 4); i++) {
                String nick = members.get(i).getTeamNick();
                if (TextUtils.isEmpty(nick)) {
                    nick = ContactsDataCache.getInstance().getContactName(members.get(i).getAccount());
                }
                sb.append(nick);
                if (i != Math.min(members.size(), 4) - 1) {
                    sb.append("、");
                }
            }

            return sb.toString();
        }
    }

    /**
     * 设置群名
     **/
    public static void bindTeamTitle(TextView title, TextView subTitle, String titleStr, String teamName, String tid, boolean isSort) {
        if (title == null) {
            return;
        }

        // With isSort, the title is teamName when it is non-empty, else titleStr. The subtitle
        // shows tid in parentheses when tid is non-empty and is cleared otherwise.
        if (isSort) {
            if (!TextUtils.isEmpty(tid) && TextUtils.isEmpty(teamName)) {
                title.setText(titleStr);
                if (subTitle != null) {
                    subTitle.setText("(" + tid + ")");
                }
            } else if (!TextUtils.isEmpty(tid) && !TextUtils.isEmpty(teamName))  {
                title.setText(teamName);
                if (subTitle != null) {
                    subTitle.setText("(" + tid + ")");
                }
            } else if (TextUtils.isEmpty(tid) && TextUtils.isEmpty(teamName)) {
                title.setText(titleStr);
                if (subTitle != null) {
                    subTitle.setText("");
                }
            } else if (TextUtils.isEmpty(tid) && !TextUtils.isEmpty(teamName))  {
                title.setText(teamName);
                if (subTitle != null) {
                    subTitle.setText("");
                }
            }
        } else {
            // Without isSort, a non-empty teamName becomes the title and titleStr moves to the
            // now-visible subtitle in parentheses; otherwise titleStr is the title and the
            // subtitle is cleared, with its visibility unchanged.
            if (!TextUtils.isEmpty(teamName)) {
                title.setText(teamName);

                if (subTitle != null) {
                    subTitle.setText("(" + titleStr + ")");
                    subTitle.setVisibility(View.VISIBLE);
                }
            } else {
                title.setText(titleStr);
                if (subTitle != null) {
                    subTitle.setText("");
                }
            }
        }
    }
}

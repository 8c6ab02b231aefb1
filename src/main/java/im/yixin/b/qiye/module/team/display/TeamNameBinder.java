/*
 * Derives a team's kind from the "flag" field of its server-side extension JSON. getTeamType maps
 * "company" to 3 and "department" to 2, and uses 1 for everything else. bindTeamType shows a
 * matching label for those two flags and hides the view otherwise. Both methods treat a null team,
 * an empty extension or any parse exception as the plain case: 1, or a hidden label.
 */
package im.yixin.b.qiye.module.team.display;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.qiye.R;

public final class TeamNameBinder {

    public static int getTeamType(Team team) {
        if (team == null){
            return 1;
        }
        int type = 1;
        try {
            // For example, {"flag":"department"} yields 2. An extension without "flag", or with
            // another value, keeps the default 1.
            if (!TextUtils.isEmpty(team.getExtServer())) {
                JSONObject ext = JSONObject.parseObject(team.getExtServer());
                String flag = ext.getString("flag");
                if ("company".equals(flag)) {
                    type = 3;
                } else if ("department".equals(flag))
                    type = 2;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    /**
     * Mirrors getTeamType: "company" shows the company label, "department" shows the group label,
     * and every other case, including errors, sets the view to GONE. A null TextView is ignored.
     */
    public static void bindTeamType(Team team, TextView type) {
        if (type == null)
            return;

        if (team == null) {
            type.setVisibility(View.GONE);
            return;
        }

        try {
            if (!TextUtils.isEmpty(team.getExtServer())) {
                JSONObject ext = JSONObject.parseObject(team.getExtServer());
                String flag = ext.getString("flag");
                if ("company".equals(flag)) {
                    type.setVisibility(View.VISIBLE);
                    type.setText(R.string.team_type_company);
                } else if ("department".equals(flag)) {
                    type.setVisibility(View.VISIBLE);
                    type.setText(R.string.team_type_group);
                } else {
                    type.setVisibility(View.GONE);
                }
            } else {
                type.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            type.setVisibility(View.GONE);
        }
    }
}

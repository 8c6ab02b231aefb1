/*
 * List row for team members. getResId names the layout, inflate finds the avatar and name views,
 * and refresh binds one member to them.
 */
package im.yixin.b.qiye.module.team.member;

import android.widget.TextView;

import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.qiye.R;

/**
 * 群成员列表行 (admin list): 头像与群内显示名
 */
public class MemberItemViewHolder extends BaseViewHolder {

    private HeadImageView headImage;

    private TextView nameView;

    @Override
    protected int getResId() {
        return R.layout.team_member_list_item;
    }

    @Override
    protected void inflate() {
        headImage = findView(R.id.iv_head);
        nameView = findView(R.id.tv_name);
    }

    @Override
    protected void refresh(Object item) {
        // The item must be a TeamMember; any other type fails the cast.
        TeamMember member = (TeamMember) item;
        headImage.loadAvatar(member.getAccount());
        // The shown name comes from TeamCache for this team and account, not from the member
        // object itself.
        nameView.setText(TeamCache.getInstance().getShowName(member.getTid(), member.getAccount()));
    }
}

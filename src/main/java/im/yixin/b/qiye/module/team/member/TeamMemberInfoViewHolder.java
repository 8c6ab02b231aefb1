/*
 * Binds one cell of the team member grid, which holds one of three item kinds: an add button, a
 * show-all button, or a member. Each refresh sets the label, the head image and a click handler
 * for that kind. Add and show-all clicks go to the listener and callback held by
 * TeamMemberAdapter, while member clicks go to the listener set on this holder.
 */
package im.yixin.b.qiye.module.team.member;

import android.view.View;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.team.adapter.TeamMemberAdapter;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.qiye.R;

/**
 * 团队成员
 */
public class TeamMemberInfoViewHolder extends BaseViewHolder {
    private HeadImageView headImage;
    private TextView nameView;
    private TeamMemberAdapter.Item member;
    protected MemberClickListener listener;

    public interface MemberClickListener {
        void onMemberClick(String uid);
    }

    @Override
    protected BaseListAdapter getAdapter() {
        return getMemberAdapter();
    }

    public void setListener(MemberClickListener listener) {
        this.listener = listener;
    }

    /**
     * The cast means the adapter attached to this holder must be a TeamMemberAdapter.
     */
    protected TeamMemberAdapter getMemberAdapter() {
        return (TeamMemberAdapter) super.getAdapter();
    }


    @Override
    protected void inflate() {
        headImage = (HeadImageView) view.findViewById(R.id.iv_head);
        nameView = (TextView) view.findViewById(R.id.tv_name);
    }

    @Override
    protected void refresh(Object item) {
        member = (TeamMemberAdapter.Item) item;
        // The holder is reused across items, so the head view is reset before any kind-specific
        // image is applied.
        headImage.reset();
        if (member.getType() == TeamMemberAdapter.ItemType.ADD) {

            nameView.setText(AppState.getStringRes(R.string.create_normal_team));
            headImage.setBackgroundResource(R.drawable.member_add);
            headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    getMemberAdapter().getListener().onAddMember();
                }
            });
        } else if (member.getType() == TeamMemberAdapter.ItemType.ALL) {
            nameView.setText("");
            headImage.setBackgroundResource(R.drawable.member_all);
            headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMemberAdapter().getCallback().onShowAllMembers();
                }
            });
        } else {
            // For a member, the subtitle serves as the account: it picks the avatar, is passed to
            // TeamCache with the title to pick the shown name, and is the uid reported on click.
            nameView.setText(TeamCache.getInstance().getShowName(member.getTitle(),member.getSubtitle()));
            headImage.setAccount(member.getSubtitle());
            headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, member clicks do nothing.
                    if(listener != null){
                        listener.onMemberClick(member.getSubtitle());
                    }
                }
            });

        }

    }

    @Override
    protected int getResId() {
        return R.layout.member_info_item;
    }
}

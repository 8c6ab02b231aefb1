/*
 * Shared base for the favorites list rows. inflate looks up the avatar, sender name and date views
 * and sets the row's background selector, and refresh fills those views from the bound FavorModel.
 * Subclasses call super.inflate() and super.refresh() first, then read their own content through
 * getAttach. getAttach casts the result of FavorHelper.getAttach to whatever type the caller
 * assigns it to. The bound item must be a FavorModel, because getFavor casts it directly.
 */
package im.yixin.b.qiye.module.favor.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.b.qiye.module.favor.helper.FavorHelper;
import im.yixin.b.qiye.module.favor.model.FavorModel;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.qiye.R;

/**
 * (收藏夹)收藏 - 界面显示基类
 */
public abstract class BaseViewHolder extends im.yixin.b.qiye.common.ui.adapter.BaseViewHolder {

    private static final String TAG = "BaseViewHolder";

    // 头像
    protected HeadImageView avatar;

    // 名称
    protected TextView tvUserName;

    // 日期
    protected TextView tvDate;

    @Override
    protected void inflate() {
        avatar = findView(R.id.avatar);
        tvUserName = findView(R.id.user_name);
        tvDate = findView(R.id.date);
        view.setBackgroundResource(R.drawable.selector_favor_item);
    }

    @Override
    protected void refresh(Object object) {
        FavorModel item = getFavor(object);
        // The creation time is formatted as a day label by DateUtils, and the date view is made
        // visible again on every bind.
        String date = DateUtils.formatDayLabel(item.getCreateTime());
        tvDate.setText(date);
        tvDate.setVisibility(View.VISIBLE);

        String title;
        // Special accounts take their name and icon from SpecialContactEnum instead of loading a
        // user avatar. The current drawable is cleared before the icon resource is set.
        if (SpecialContactEnum.isSpecialAccount(item.getFromUid())) {
            title = SpecialContactEnum.getSpecialContactByUid(item.getFromUid()).getName();
            avatar.setImageDrawable(null);
            avatar.setImageResource(SpecialContactEnum.getSpecialContactByUid(item.getFromUid()).getIcon());
        } else {
            int size = context.getResources().getDimensionPixelSize(R.dimen.avatar_size_in_favor);
            avatar.loadBuddyAvatar(item.getFromUid(), size);

            // When the favorite came from a group, the group name is shown only if TeamCache has
            // the group, it is one of the user's own groups and its name is non-empty. Otherwise
            // the sender's contact name is used, the same as for a favorite with no group id.
            if (!TextUtils.isEmpty(item.getFromGid())) {
                Team team = TeamCache.getInstance().getTeam(item.getFromGid());
                if (team != null && team.isMyTeam() && !TextUtils.isEmpty(team.getName())) {
                    title = team.getName();
                } else {
                    title = ContactsDataCache.getInstance().getContactName(item.getFromUid());
                }
            } else {
                title = ContactsDataCache.getInstance().getContactName(item.getFromUid());
            }
        }
        tvUserName.setText(title);
    }

    protected FavorModel getFavor(Object item) {
        return (FavorModel) item;
    }

    /**
     * 获取收藏消息中的附件
     */
    protected <T> T getAttach(Object item) {
        // The cast is unchecked, so a mismatched attachment type throws ClassCastException at the
        // caller's assignment, not here.
        return (T) FavorHelper.getAttach(getFavor(item));
    }
}

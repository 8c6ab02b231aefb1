/*
 * Abstract base for the rows of the contact selector list. inflate builds the row from one layout
 * and stores its child views in protected fields. refresh, and bind behind it, then update the
 * divider, the checkbox, the subclass content and the team-type label in that order, so bind must
 * only run after inflate. Subclasses supply bindContent and may override updateCheckbox or
 * isCheckable; updateCheckbox rewrites selectMode on each bind.
 */
package im.yixin.b.qiye.module.selector.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.b.qiye.common.ui.views.watermark.Watermark;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.LabelItem;
import im.yixin.b.qiye.module.contact.item.SeperateItem;
import im.yixin.b.qiye.module.contact.viewholder.BaseContactViewHolder;
import im.yixin.qiye.module.recent.RecentContactWrapper;
import im.yixin.b.qiye.module.selector.adapter.ContactSelectorAdapter;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.team.contact.TeamContact;
import im.yixin.b.qiye.module.team.display.TeamNameBinder;
import im.yixin.qiye.R;

public abstract class SelectContactViewHolder extends BaseContactViewHolder {

    protected HeadImageView headImage;
    protected TextView nameText;
    protected TextView secondTitleText;
    protected TextView nicknameSecondText;  //后面的昵称
    protected ImageView selectImage;
    protected ImageView iconSub;
    protected View bottomLine;
    private View bottomLineFull;
    protected View subDepartmentView;
    protected TextView rightText;
    protected TextView teamTypeText;

    /**
     * The row background captured in inflate, put back by three of updateCheckbox's multi-select
     * branches.
     */
    protected Drawable defaultBackground;
    protected boolean selectMode;

    @Override
    public void refresh(ContactDataAdapter adapter, int position, BaseContactItem item) {
        // The item must be a ContactItem and the adapter a ContactSelectorAdapter, since this cast
        // and updateCheckbox's cast both require it.
        bind(adapter, position, (ContactItem) item);
    }

    public void bind(ContactDataAdapter adapter, int position, ContactItem item) {
        updateBottomLine(adapter, position);
        updateCheckbox(adapter, position, item);
        bindContent(adapter, position, item);
        //当前是群类型的话 显示团队类型
        updateTeamText(item);
    }

    protected void updateTeamText(ContactItem item){

        // Team rows get a type label either from the TeamContact's team or, for a recent team
        // session, from TeamCache by the contact id; every other row hides the label.
        if(item.getContact()!= null && item.getContact() instanceof TeamContact){
            TeamContact contact=(TeamContact)item.getContact();

            TeamNameBinder.bindTeamType(contact.getTeam(), teamTypeText);
        }else if(item.getContact() != null && item.getContact() instanceof RecentContactWrapper && ((RecentContactWrapper)item.getContact()).getRecentContact().getSessionType()== SessionTypeEnum.Team){
            RecentContactWrapper wrapper=(RecentContactWrapper)item.getContact();
            TeamNameBinder.bindTeamType(TeamCache.getInstance().getTeam(wrapper.getContactId()), teamTypeText);


        }else{
           if(teamTypeText!= null){
               teamTypeText.setVisibility(View.GONE);
           }
        }
    }

    protected void updateCheckbox(ContactDataAdapter adapter, int position, ContactItem item) {
        ContactSelectorAdapter selectorAdapter = (ContactSelectorAdapter) adapter;
        selectMode = selectorAdapter.isMultiSelect();

        if (selectMode) {
            boolean isSelected = false;
            if (adapter instanceof ContactSelectorAdapter) {
                isSelected = selectorAdapter.isItemSelected(position);
            }

            selectImage.setVisibility(View.VISIBLE);

            // Checked in priority order. Selected-and-disabled shows the grey checked box and
            // leaves the background unchanged; not-selected-disabled shows the disabled box; then
            // selected shows green; otherwise unchecked.
            if (selectorAdapter.isSelectedDisabled(item)) {
                selectImage.setBackgroundResource(R.drawable.nim_contact_checkbox_checked_grey2);

            } else if (selectorAdapter.isNotSelectedDisabled(item)) {
                getView().setBackgroundDrawable(defaultBackground);
                selectImage.setBackgroundResource(R.drawable.nim_contact_checkbox_checked_disable);

            } else if (isSelected) {
                getView().setBackgroundDrawable(defaultBackground);
                selectImage.setBackgroundResource(R.drawable.nim_contact_checkbox_checked_green2);

            } else {
                getView().setBackgroundDrawable(defaultBackground);
                selectImage.setBackgroundResource(R.drawable.nim_contact_checkbox_unchecked2);
            }
        } else {
            // In single-select mode no checkbox is shown.
            selectImage.setVisibility(View.GONE);
        }
    }

    private void updateBottomLine(ContactDataAdapter adapter, int position) {
        // The last row shows the full-width line; for example, with 5 items, position 4 is last. A
        // row followed by a LabelItem or SeperateItem drops its short line.
        if (adapter.getCount() == position + 1) {
            bottomLineFull.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.GONE);
        } else {
            bottomLineFull.setVisibility(View.GONE);
            if (adapter.getCount() > position + 1){
                if (adapter.getItem(position +1) instanceof LabelItem || adapter.getItem(position +1) instanceof SeperateItem){
                    bottomLine.setVisibility(View.GONE);
                }else {
                    bottomLine.setVisibility(View.VISIBLE);
                }
            }else {
                // Reached only when position + 1 exceeds the count; the short line is then shown.
                bottomLine.setVisibility(View.VISIBLE);
            }

        }
    }

    protected boolean isSearching(ContactDataAdapter adapter) {
        // Searching means a query is present and its keyword is non-empty; a null query or an
        // empty keyword counts as list mode.
        return adapter.getQuery() != null && !TextUtils.isEmpty(adapter.getQuery().keyword);
    }

    protected abstract void bindContent(ContactDataAdapter adapter, int position, ContactItem item);

    /**
     * Subclasses can return false to keep the plain list background even when the watermark flag
     * is set.
     */
    protected boolean isCheckable() {
        return true;
    }

    @Override
    public View inflate(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.contacts_select_item, null);
        // The watermark selector is used only when the watermark flag is set and the row is
        // checkable; the resulting background is kept as defaultBackground.
        view.setBackgroundResource(Watermark.hasWatermarkFlag(false) && isCheckable() ? R.drawable.contact_list_item_selecter : R.drawable.list_item_selecter);
        defaultBackground = view.getBackground();
        headImage = (HeadImageView) view.findViewById(R.id.img_head);
        nameText = (TextView) view.findViewById(R.id.tv_nickname);
        selectImage = (ImageView) view.findViewById(R.id.imgSelect);
        iconSub = (ImageView) view.findViewById(R.id.icon_sub);
        bottomLineFull = view.findViewById(R.id.bottomLine_full);
        bottomLine = view.findViewById(R.id.bottomLine);
        subDepartmentView = view.findViewById(R.id.sub_department);
        rightText = (TextView) view.findViewById(R.id.right);
        secondTitleText = (TextView) view.findViewById(R.id.tv_second_title);
        nicknameSecondText = (TextView) view.findViewById(R.id.tv_nickname_second);
        teamTypeText=(TextView)view.findViewById(R.id.team_type_text);
        return view;
    }
}

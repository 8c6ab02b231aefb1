/*
 * Defines the fixed action rows shown at the top of contact-picking lists. Each row is a shared
 * constant told apart only by object identity. The provide methods build a fresh list of these
 * constants for each screen. FuncViewHolder inflates the row layout, then in refresh picks the
 * label and icon by comparing the item against each constant, and sets the dividers from the row's
 * position in the adapter.
 */
package im.yixin.b.qiye.module.contact;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.LabelItem;
import im.yixin.b.qiye.module.contact.viewholder.BaseContactViewHolder;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries no data of its own; the twelve constants below are the only instances, and code tells
 * them apart with ==.
 */
public final class FuncItem extends BaseContactItem {

    // 功能项常量
    public final static FuncItem FUNC_TEAMS = new FuncItem();
    public final static FuncItem FUNC_NEW_CHAT = new FuncItem();
    public final static FuncItem FUNC_SELECT_TEAM = new FuncItem();
    public final static FuncItem FUNC_TEAM_LIST = new FuncItem();
    public final static FuncItem FUNC_BIZ = new FuncItem();
    public final static FuncItem FUNC_APP_AIDE = new FuncItem();
    public final static FuncItem FUNC_ADD_RECEIVER = new FuncItem();
    public final static FuncItem FUNC_NOTICE_TEAM = new FuncItem();
    public final static FuncItem FUNC_AT = new FuncItem();
    public final static FuncItem FUNC_FILE_AIDE = new FuncItem();
    public final static FuncItem FUNC_PHONE_CONTACT = new FuncItem();
    public final static FuncItem FUNC_CONTACTS = new FuncItem();

    /**
     * Each provider returns a new mutable list, so a caller may append to it without affecting
     * other screens; the items themselves are the shared constants.
     */
    public static List<BaseContactItem> provideContactFunc() {
        List<BaseContactItem> items = new ArrayList<BaseContactItem>();
        items.add(FUNC_CONTACTS);
        items.add(FUNC_TEAMS);
        return items;
    }

    /**
     * Order here is the display order: new chat, choose team, file aide.
     */
    public static List<BaseContactItem> provideNewChatFunc() {
        List<BaseContactItem> items = new ArrayList<BaseContactItem>();
        items.add(FUNC_NEW_CHAT);
        items.add(FUNC_SELECT_TEAM);
        items.add(FUNC_FILE_AIDE);
        return items;
    }

    public static List<BaseContactItem> provideSelectTeamFunc() {
        List<BaseContactItem> items = new ArrayList<BaseContactItem>();
        items.add(FUNC_SELECT_TEAM);
        return items;
    }

    public static List<BaseContactItem> provideNoticeTeamFunc() {
        List<BaseContactItem> items = new ArrayList<BaseContactItem>();
        items.add(FUNC_NOTICE_TEAM);
        return items;
    }

    /**
     * 新建讨论组邀请成员
     *
     * @return
     */
    public static List<BaseContactItem> provideTeamListTeamFunc() {
        List<BaseContactItem> items = new ArrayList<BaseContactItem>();
        items.add(FUNC_TEAM_LIST);
        return items;
    }

    public static List<BaseContactItem> provideATFunc() {
        List<BaseContactItem> items = new ArrayList<BaseContactItem>();
        items.add(FUNC_AT);
        return items;
    }

    /**
     * 提供通讯录联系人列表
     *
     * @return
     */
    public static List<BaseContactItem> provideSelectorContactsFunc() {
        List<BaseContactItem> items = new ArrayList<BaseContactItem>();
        items.add(FUNC_CONTACTS);
        return items;
    }

    /**
     * 手机联系人，发起电话会议时显示的列表
     */
    public static List<BaseContactItem> providerPhoneMeetingFunc() {
        // Phone contacts come before the team picker in the phone-meeting list.
        List<BaseContactItem> items = new ArrayList<BaseContactItem>();
        items.add(FUNC_PHONE_CONTACT);
        items.add(FUNC_SELECT_TEAM);
        return items;
    }

    /**
     * 创建任务时点击指派人的item
     */
    public static List<BaseContactItem> providerTaskFunc() {
        List<BaseContactItem> items = new ArrayList<BaseContactItem>();
        items.add(FUNC_SELECT_TEAM);
        return items;
    }

    @Override
    public String belongsGroup() {
        return null;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    /**
     * 功能项ViewHolder
     */
    public static final class FuncViewHolder extends BaseContactViewHolder<FuncItem> {
        /**
         * All view fields are assigned in inflate, so refresh must not run before inflate.
         */
        private ImageView image;

        private TextView funcName;

        protected View imageNew;

        protected View fullDivider;

        protected View marginDivider;

        @Override
        public View inflate(LayoutInflater inflater) {
            // Inflated with a null parent, so the layout's root layout parameters are not applied
            // against a container here.
            View view = inflater.inflate(R.layout.func_contacts_item, null);
            view.setBackgroundResource(R.drawable.list_item_selecter);
            image = (ImageView) view.findViewById(R.id.img_head);
            funcName = (TextView) view.findViewById(R.id.tv_func_name);
            imageNew = view.findViewById(R.id.imageNew);
            fullDivider = view.findViewById(R.id.full_divider);
            marginDivider = view.findViewById(R.id.margin_divider);
            return view;
        }

        @Override
        public void refresh(final ContactDataAdapter contactDataAdapter, final int position, FuncItem item) {
            // Hidden first so the "new" marker shows only on the business row, and only while
            // AccountPrefs reports the business contacts have not been entered, whatever an
            // earlier refresh of this holder set.
            imageNew.setVisibility(View.GONE);
            // Compared by identity; an item matching none of the constants keeps whatever text and
            // icon the views already had.
            if (item == FUNC_TEAMS) {
                funcName.setText(R.string.func_team);
                image.setBackgroundResource(R.drawable.contact_func_team_icon);
            } else if (item == FUNC_NEW_CHAT) {
                funcName.setText(R.string.func_new_chat);
                image.setBackgroundResource(R.drawable.icon_new_group);
            } else if (item == FUNC_SELECT_TEAM) {
                funcName.setText(R.string.func_select_team);
                image.setBackgroundResource(R.drawable.contact_func_team_icon);
            } else if (item == FUNC_TEAM_LIST) {
                funcName.setText(R.string.func_new_team);
                image.setBackgroundResource(R.drawable.icon_new_group);
            } else if (item == FUNC_BIZ) {
                funcName.setText(R.string.func_biz);
                image.setBackgroundResource(R.drawable.icon_biz);
                if (!AccountPrefs.hasEnterBizContact()) {
                    imageNew.setVisibility(View.VISIBLE);
                }
            } else if (item == FUNC_APP_AIDE) {
                funcName.setText(R.string.app_aide);
                image.setBackgroundResource(R.drawable.app_aide_avator);
            } else if (item == FUNC_ADD_RECEIVER) {
                funcName.setText(R.string.func_add_receiver);
                image.setBackgroundResource(R.drawable.icon_add_contact);
            } else if (item == FUNC_NOTICE_TEAM) {
                // Shares the choose-team label with FUNC_SELECT_TEAM but uses the new-group icon.
                funcName.setText(R.string.func_select_team);
                image.setBackgroundResource(R.drawable.icon_new_group);
            } else if (item == FUNC_AT) {
                funcName.setText(R.string.func_at);
                image.setBackgroundResource(R.drawable.at_all);
            } else if (item == FUNC_FILE_AIDE) {
                funcName.setText(R.string.func_file_add);
                image.setBackgroundResource(R.drawable.file_assist_head);
            } else if (item == FUNC_PHONE_CONTACT) {
                funcName.setText(R.string.func_phone_contact);
                image.setBackgroundResource(R.drawable.ic_select_phone);
            } else if (item == FUNC_CONTACTS) {
                funcName.setText(R.string.func_contacts);
                image.setBackgroundResource(R.drawable.ic_department);
            }
            // Last row gets the full-width divider; for example, with 3 items, position 2 shows it
            // and hides the margin divider.
            if (contactDataAdapter.getCount() == position + 1) {// 组装最后一个full_divider
                fullDivider.setVisibility(View.VISIBLE);
                marginDivider.setVisibility(View.GONE);
            } else {
                fullDivider.setVisibility(View.GONE);
                // The inset divider is hidden when the next row is a LabelItem; for example, at
                // position 0 with a label at position 1 neither divider shows.
                if (contactDataAdapter.getCount() > position + 1 && contactDataAdapter.getItem(position + 1) instanceof LabelItem) {
                    marginDivider.setVisibility(View.GONE);// 下一个是标签。
                } else {
                    marginDivider.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}

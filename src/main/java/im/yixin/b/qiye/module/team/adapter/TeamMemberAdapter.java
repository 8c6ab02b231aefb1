/*
 * List adapter for team member rows. It extends BaseListAdapter by pushing an optional
 * member-click listener into each row's holder, and it stores a show-all callback and an
 * add-member listener for holders or callers to fetch. Item describes one entry by ItemType
 * (NORMAL, ADD or ALL) plus display texts.
 */
package im.yixin.b.qiye.module.team.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.module.team.member.TeamMemberInfoViewHolder;
import im.yixin.b.qiye.module.team.member.TeamMemberInfoViewHolder.MemberClickListener;

import java.util.List;

public class TeamMemberAdapter extends BaseListAdapter{
    private Context context;
    private Callback2 callback;
    private ActionListener listener;
    /**
     * When set, it is given to every row holder in getView.
     */
    private MemberClickListener selected;

    public static enum ItemType {NORMAL, ADD, ALL}

    public ActionListener getListener() {
        return listener;
    }

    public interface Callback2 {
        void onShowAllMembers();
    }

    public interface ActionListener {
        void onAddMember();
    }

    public Callback2 getCallback() {
        return callback;
    }

    public TeamMemberAdapter(Context context, List<?> datas, ViewHolderProvider viewHolderProvider,
                             Callback2 callback, ActionListener listener) {
        super(context, datas, viewHolderProvider);
        this.context = context;
        this.callback = callback;
        this.listener = listener;
    }

    public void setSelected(MemberClickListener listener) {
        this.selected = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class creates or reuses the row. When selected is set, the view's tag is cast
        // to TeamMemberInfoViewHolder, so the provider must supply only that holder type while a
        // listener is set.
        View view = super.getView(position, convertView, parent);
        if (selected != null) {
            TeamMemberInfoViewHolder holder = (TeamMemberInfoViewHolder) view.getTag();
            holder.setListener(selected);
        }
        return view;
    }

    /**
     * Plain value holder for one grid or list entry; the type tells whether it is a member, an add
     * button or a show-all entry.
     */
    public static class Item {
        private ItemType type;
        private String title;
        private String subtitle;
        private String detail;

        public Item(ItemType type, String title, String subtitle, String detail) {
            this.type = type;
            this.title = title;
            this.subtitle = subtitle;
            this.detail = detail;
        }

        public ItemType getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }
    }
}

/*
 * Renders each PopupMenuItem of the popup menus as a row with an optional icon, its title and a
 * selection mark. Row views are reused through a ViewHolder kept in the view's tag. The items list
 * is held by reference, so changes to it appear after notifyDataSetChanged.
 */
package im.yixin.b.qiye.common.ui.views.popupmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.qiye.R;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

    public static int defaultLayout;
    public static int baseIndex = 1;

    private LayoutInflater inflater;
    private List<PopupMenuItem> items;
    private int selectedIndex = 0; // 默认选中第一项

    public MenuAdapter(Context context, List<PopupMenuItem> items, int selectedIndex) {
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they do not stay attached to items when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated only when the list offers no recycled view; recycled rows already
        // carry their holder in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.popup_menu_list_item, null);
            ImageView icon = (ImageView) convertView.findViewById(R.id.popup_menu_icon);
            ImageView selected = (ImageView) convertView.findViewById(R.id.selected);
            TextView title = (TextView) convertView.findViewById(R.id.popup_menu_title);

            holder = new ViewHolder();
            holder.icon = icon;
            holder.title = title;
            holder.selectedMark = selected;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PopupMenuItem item = items.get(position);
        // An icon of 0 means no icon. Every branch sets visibility because a recycled row keeps
        // its previous state, and GONE makes the empty icon take no space.
        if (item.icon != 0) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(item.icon);
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        holder.title.setText(item.title);
        // INVISIBLE keeps the mark's space reserved, so titles line up whether or not their row is
        // selected.
        holder.selectedMark.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    /**
     * Caches the row's three child views so reuse skips findViewById.
     */
    private final class ViewHolder {

        public ImageView icon;
        public TextView title;
        public ImageView selectedMark;

    }
}

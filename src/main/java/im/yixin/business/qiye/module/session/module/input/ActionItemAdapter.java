/*
 * Adapts a list of session actions into grid cells, each showing the action's icon, its title and
 * an optional indicator dot. Each bound cell view is handed back to its action, so the action
 * holds the view it was last drawn into.
 */
package im.yixin.business.qiye.module.session.module.input;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.b.qiye.module.session.plusmenu.SessionAction;
import im.yixin.qiye.R;

import java.util.List;

public class ActionItemAdapter extends BaseAdapter {

    private Context context;
    private List<SessionAction> items;

    public ActionItemAdapter(Context context, List<SessionAction> items) {
        super();
        this.context = context;
        this.items = items;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, and only when there is no recycled view; a recycled view
            // is rebound below with the new position's data.
            convertView = LayoutInflater.from(context).inflate(R.layout.nim_actions_item_layout, null);
        }

        SessionAction action = items.get(position);
        ImageView img = (ImageView) convertView.findViewById(R.id.imageView);
        img.setImageResource(action.getIconResId());
        // One resolved title string serves as both the visible label and the icon's accessibility
        // description, so the two always match.
        String v = context.getString(action.getTitleId());
        img.setContentDescription(v);
        ((TextView) convertView.findViewById(R.id.textView)).setText(v);
        convertView.findViewById(R.id.action_indicator)
                .setVisibility(action.isShowIndicator() ? View.VISIBLE : View.GONE);

        // With view recycling, one view can later be bound to a different action, so an action's
        // stored view is only the one from its most recent bind.
        action.setActionView(convertView);
        return convertView;
    }

}

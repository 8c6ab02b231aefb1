/*
 * Header row for a section of the country picker. It shows the header text that CountryCodes
 * stores in localName.
 */
package im.yixin.b.qiye.module.login;

import android.widget.ListView;
import android.widget.TextView;

import im.yixin.qiye.R;

public class SplitViewHolder extends ListItemHolder {

    public TextView nameView;

    @Override
    public void initViews() {
        // The view id is looked up in the country_split_item layout that getLayoutId supplies.
        nameView = (TextView) itemView.findViewById(R.id.lblNickname);
    }

    @Override
    public void bind(ListItem item) {
        // Bound only for view type 1 rows, which must be CountryCode items.
        CountryCodes.CountryCode data = (CountryCodes.CountryCode) item;
        nameView.setText(data.localName);

        if (parent instanceof ListView && ((ListView) parent).getHeaderViewsCount() > 0) {
            if (prevType == null) {
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.country_split_item;
    }

}

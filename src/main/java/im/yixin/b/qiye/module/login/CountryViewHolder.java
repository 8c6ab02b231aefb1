/*
 * Row holder for one country in the country picker. It shows the localized name and the dial code
 * of a CountryCodes.CountryCode.
 */
package im.yixin.b.qiye.module.login;

import android.widget.TextView;

import im.yixin.qiye.R;

public class CountryViewHolder extends ListItemHolder {

    public TextView nameView;
    public TextView codeView;

    @Override
    public void initViews() {
        nameView = (TextView) itemView.findViewById(R.id.country_name);
        codeView = (TextView) itemView.findViewById(R.id.country_code);
    }

    @Override
    public void bind(ListItem item) {
        // The adapter maps view type 0 to this holder, so the item bound here must be a
        // CountryCode.
        CountryCodes.CountryCode data = (CountryCodes.CountryCode) item;
        nameView.setText(data.localName);
        codeView.setText(data.dialCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.countrys_item;
    }

}

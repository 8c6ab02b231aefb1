package im.yixin.b.qiye.common.ui.views.dialog;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.qiye.R;

/**
 * A row of a list dialog: the item is a Pair of the text and, optionally, its colour ("#rrggbb").
 */
public class ItemViewHolder extends BaseViewHolder {
    private TextView textView;

    @Override
    protected int getResId() {
        return R.layout.easy_dialog_list_item;
    }

    @Override
    protected void inflate() {
        textView = findView(R.id.easy_dialog_list_item_text);
    }

    @Override
    protected void refresh(Object item) {
        Pair<?, ?> pair = (Pair<?, ?>) item;
        textView.setText(pair.first == null ? "" : pair.first.toString());
        if (pair.second instanceof String && !TextUtils.isEmpty((String) pair.second)) {
            try {
                textView.setTextColor(Color.parseColor((String) pair.second));
            } catch (IllegalArgumentException e) {
                // not a colour: the row keeps the layout's colour
            }
        }
    }
}

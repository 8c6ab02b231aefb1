/*
 * Draws a group label as a TextView built in code rather than from a layout file.
 */
package im.yixin.b.qiye.module.contact.viewholder;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.LabelItem;

/**
 * 分组标签
 */
public class LabelViewHolder extends BaseContactViewHolder<LabelItem> {

    private TextView name;

    @Override
    public View inflate(LayoutInflater inflater) {
        // Converts dp to pixels by multiplying by the screen density; the int casts below truncate
        // the results.
        float density = context.getResources().getDisplayMetrics().density;
        name = new TextView(context);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        name.setTextColor(0xff888888);
        name.setBackgroundColor(0xfff2f2f2);
        name.setGravity(Gravity.CENTER_VERTICAL);
        // 15 dp side padding, which is 30 px at density 2.0.
        int padding = (int) (15 * density);
        name.setPadding(padding, 0, padding, 0);
        // Fixed 28 dp height, which is 56 px at density 2.0. AbsListView params are used because
        // the view is a list row.
        name.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (28 * density)));
        return name;
    }

    @Override
    public void refresh(ContactDataAdapter adapter, int position, LabelItem item) {
        // Only the text changes per item; size, colours and height stay as set in inflate.
        name.setText(item.getText());
    }
}

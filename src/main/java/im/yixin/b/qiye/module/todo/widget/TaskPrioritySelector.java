/*
 * Builds a horizontal row with one text item per PriorityType and keeps the chosen prio in
 * mSelection. A click on an item, or a call to setSelection, stores the prio and repaints every
 * item from it, so the highlight always follows mSelection.
 */
package im.yixin.b.qiye.module.todo.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.b.qiye.module.todo.PriorityType;

/**
 * A row of the task priorities (none, low, middle, high): one of them is selected at a time. The
 * selection is the priority's prio value.
 */
public class TaskPrioritySelector extends LinearLayout {

    private int mSelection = PriorityType.NoPriority.prio;

    public TaskPrioritySelector(Context context) {
        this(context, null);
    }

    public TaskPrioritySelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (final PriorityType type : PriorityType.values()) {
            TextView item = new TextView(context);
            item.setText(type.title);
            item.setGravity(Gravity.CENTER);
            // The tag carries the item's prio, which updateItems compares with mSelection to
            // decide which item is highlighted.
            item.setTag(type.prio);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelection(type.prio);
                }
            });
            // A width of 0 with weight 1 gives each item an equal share of the row's width.
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Paints the starting selection, NoPriority, once all the items exist.
        updateItems();
    }

    public void setSelection(int prio) {
        // The prio goes through PriorityType.get, and the prio of the type it returns is what gets
        // stored, not the value as given.
        mSelection = PriorityType.get(prio).prio;
        updateItems();
    }

    public int getSelection() {
        return mSelection;
    }

    private void updateItems() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView item = (TextView) getChildAt(i);
            boolean selected = ((Integer) item.getTag()) == mSelection;
            item.setSelected(selected);
            item.setTextColor(selected ? Color.WHITE : Color.parseColor("#666666"));
            item.setBackgroundColor(selected ? Color.parseColor("#337EFF") : Color.TRANSPARENT);
        }
    }
}

/*
 * Builds a grid from nested LinearLayouts: this vertical layout holds one horizontal LinearLayout
 * per row, and each row holds getMaxNumItemsOfRow cells made by createItemView. Changing the item
 * count calls layoutItems, where subclasses set rows and columns, then configItems, which adds or
 * removes rows and shows, hides and wires each cell. Cells whose index is past the item count or
 * whose position is past the column count stay in the row but invisible. Clicks and long clicks
 * go, with the item index, to a single OnItemClickListener.
 */
package im.yixin.b.qiye.module.teamsns.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import im.yixin.qiye.common.util2.DensityUtils;

public abstract class AbsGridLayout extends LinearLayout {
    /**
     * 默认图标
     * 固定宽度
     */
    protected final static int iconWH = DensityUtils.dip2px(50f);
    /**
     * Both setNumItems overloads clamp the count to at least 0; rows and columns change only
     * through the protected setters.
     */
    private int numItems;
    private int numColumns;
    private int numRows;
    private OnItemClickListener onItemClickListener;
    protected int spacing;

    public AbsGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AbsGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AbsGridLayout(Context context) {
        super(context);
        init();
    }

    /**
     * 获取物品数量
     */
    public int getNumItems() {
        return numItems;
    }

    /**
     * 设置物品数量
     */
    public void setNumItems(int numItems) {
        if (numItems < 0) {
            numItems = 0;
        }
        // An unchanged count skips the rebuild; the two-argument overload can force it.
        if (numItems == this.numItems) {
            return;
        }

        this.numItems = numItems;

        // configItems reads getNumRows and getNumColumns, so layoutItems runs first to let the
        // subclass update them.
        layoutItems();
        configItems();
    }

    public int getNumColumns() {
        return numColumns;
    }

    protected void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
    }

    public int getNumRows() {
        return numRows;
    }

    protected void setNumRows(int numRows) {
        this.numRows = numRows;
    }

    /**
     * Row-major indexing: with 3 columns, item 7 is in row 2, column 1. Zero columns maps every
     * item to 0.
     */
    public int getItemColumn(int itemIndex) {
        if (numColumns == 0) {
            return 0;
        }
        return itemIndex % numColumns;
    }

    public int getItemRow(int itemIndex) {
        if (numColumns == 0) {
            return 0;
        }
        return itemIndex / numColumns;
    }

    public void setSpacing(int value) {
        this.spacing = value;
    }

    /**
     * 设置物品数量
     */
    public void setNumItems(int numItems, boolean forceRefresh) {
        if (numItems < 0) {
            numItems = 0;
        }
        if (!forceRefresh && numItems == this.numItems) {
            return;
        }

        this.numItems = numItems;
        layoutItems();
        configItems();
    }

    public View getItemView(int itemIndex) {
        final int itemRow = getItemRow(itemIndex);
        // getChildAt gives null for a row past the existing ones, and that null is returned as is.
        final ViewGroup thisRow = (ViewGroup) getChildAt(itemRow);
        if (thisRow == null) {
            return null;
        }
        return thisRow.getChildAt(getItemColumn(itemIndex));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    private final void init() {
        setOrientation(VERTICAL);
    }

    private final void configItems() {
        // 保证LinearLayout数量
        int numRowsLinearLayout = getChildCount();
        // Existing row views are kept and only the difference is added or removed, so kept cells
        // are cleared by onItemViewReset rather than rebuilt.
        final int deltaRows = getNumRows() - numRowsLinearLayout;
        if (deltaRows > 0) {
            numRowsLinearLayout = deltaRows;
            while (numRowsLinearLayout-- > 0) {
                LinearLayout rowLinearLayout = new LinearLayout(getContext());
                rowLinearLayout.setOrientation(HORIZONTAL);
                addView(rowLinearLayout, new LayoutParams(
                        LayoutParams.MATCH_PARENT, 0, 1));
                for (int i = 0; i < getMaxNumItemsOfRow(); i++) {
                    final View itemView = createItemView();
                    LayoutParams params = getLayoutParams(i);
                    rowLinearLayout.addView(itemView, params);
                }
            }
        } else if (deltaRows < 0) {
            // Surplus rows are removed from the top; the rest are renumbered from 0.
            removeViews(0, -deltaRows);
        }

        // 配置每项
        final int numColumns = getNumColumns();
        final int numItems = getNumItems();

        for (int itemRow = 0, numLinearLayout = getChildCount(); itemRow < numLinearLayout; itemRow++) {
            final LinearLayout rowLinearLayout = (LinearLayout) getChildAt(itemRow);
            // A weight sum equal to the column count makes each weight-1 cell one column wide even
            // when a row holds extra cells.
            rowLinearLayout.setWeightSum(numColumns);
            for (int itemColumn = 0, numItemViews = rowLinearLayout.getChildCount(); itemColumn < numItemViews; itemColumn++) {
                final View itemView = rowLinearLayout.getChildAt(itemColumn);
                final int itemIndex = itemRow * numColumns + itemColumn;
                // Example: 5 items, 3 columns, 4 cells per row. Row 0 shows indices 0 to 2 and
                // hides its fourth cell because that column is 3. Row 1 shows 3 and 4 and hides
                // index 5.
                configItem(itemView, itemColumn < numColumns && itemIndex < numItems, itemIndex);
            }
        }
    }

    protected LayoutParams getLayoutParams(int itemColumn) {
        LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // Spacing is halved: with spacing 10, the first column gets margins left 0, top 5, right
        // 5, bottom 5, and other columns get 5 on every side.
        params.setMargins(itemColumn != 0 ? spacing/2 : 0, spacing/2, spacing/2, spacing/2);
        return params;
    }

    protected abstract View createItemView();

    protected abstract void onItemViewReset(View itemView);

    private final void configItem(View itemView, boolean visible, final int itemIndex) {
        onItemViewReset(itemView);
        // INVISIBLE rather than GONE keeps the cell's weight, so visible cells keep their width.
        itemView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        // Listeners are set only when an OnItemClickListener exists; hidden cells get null
        // listeners, so they stop reacting to clicks.
        if (handleItemClick()) {
            itemView.setOnClickListener(visible ? new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onItemClick(v, itemIndex);
                }
            } : null);
            itemView.setOnLongClickListener(visible ? new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    onItemLongClick(v, itemIndex);
                    return true;
                }
            } : null);
        }
    }

    private final boolean handleItemClick() {
        return onItemClickListener != null;
    }

    private final void onItemClick(View v, int itemIndex) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(v, itemIndex);
        }
    }

    private final void onItemLongClick(View v, int itemIndex) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemLongClick(v, itemIndex);
        }
    }

    /**
     * @return maximum numbers of item in the row of grid
     */
    protected abstract int getMaxNumItemsOfRow();

    protected abstract void layoutItems();

    public static interface OnItemClickListener {

        public void onItemClick(View view, int itemIndex);

        public void onItemLongClick(View view, int itemIndex);

    }
}

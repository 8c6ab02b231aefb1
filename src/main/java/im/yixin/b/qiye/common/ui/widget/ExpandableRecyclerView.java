/*
 * RecyclerView that measures at its full content height instead of the height its parent offers.
 * It then writes that height into its own layout params. The list lays out all its rows at once
 * rather than scrolling within a bounded box.
 */
package im.yixin.b.qiye.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class ExpandableRecyclerView extends RecyclerView {
    public ExpandableRecyclerView(Context context) {
        super(context);
    }

    public ExpandableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // 按内容完整高度测量，并把测得高度固定为布局高度
        heightSpec = View.MeasureSpec.makeMeasureSpec(16777215, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, heightSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        // getLayoutParams must not be null here, so the view needs layout params before it is
        // measured; the new height is stored without requesting another layout.
        params.height = getMeasuredHeight();
    }
}

/*
 * GridLayoutManager that reports it cannot scroll vertically, so the RecyclerView never scrolls
 * its own rows. The file also holds an item decoration that adds a fixed gap below every item.
 */
package im.yixin.b.qiye.module.work.logic;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class BanScrollGridLayoutManager extends GridLayoutManager {
    public BanScrollGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    public static class AppManagerItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public AppManagerItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the bottom offset is set, using the space value given to the constructor; the
            // other sides are left unchanged.
            outRect.bottom = space;
        }
    }
}

/*
 * Splits session actions into pages of up to eight, each page being a four-column grid backed by
 * ActionItemAdapter. A click on a cell is mapped back to the action's index in the full list and
 * that action's onClick runs. Each new page also posts a task that sets the ViewPager's height
 * from a dimension resource.
 */
package im.yixin.business.qiye.module.session.module.input;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import im.yixin.b.qiye.module.session.plusmenu.SessionAction;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class ActionsPagerAdapter extends PagerAdapter {

    private final int PAGE_SIZE = 8;

    private final Context context;

    private final List<SessionAction> items;

    private final int pageCount;

    private final ViewPager viewPager;

    public ActionsPagerAdapter(ViewPager pager, List<SessionAction> items) {
        this.context = pager.getContext();
        // The list is copied, so later changes to the caller's list don't shift page contents or
        // click indices.
        this.items = new ArrayList<>(items);
        this.viewPager = pager;
        // Ceiling division: 9 actions give (9+7)/8 = 2 pages, 8 give 1 and 0 give 0.
        pageCount = (items.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    @Override
    public Object instantiateItem(ViewGroup vp, int position) {
        int fromIndex = position * PAGE_SIZE;
        int limitCount = (position+1) * PAGE_SIZE;
        // Clamps the last page: for page 1 of 9 items, from is 8 and the limit of 16 is cut to 9,
        // so the page holds one action.
        int toIndex = limitCount > items.size() ? items.size() : limitCount;
        List<SessionAction> pageItems = items.subList(fromIndex, toIndex);

        GridView gridView = new GridView(context);
        gridView.setAdapter(new ActionItemAdapter(context, pageItems));
        gridView.setNumColumns(4);
        // Posted to the container's queue, so the height is applied later on the UI thread; it
        // runs once for every page instantiated.
        vp.post(new Runnable() {
            @Override
            public void run() {
                //按资源中的尺寸设置ViewPager高度
                ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
                final int height = context.getResources().getDimensionPixelOffset(R.dimen.message_bottom_function_viewpager_height);
                layoutParams.height = height;
                viewPager.setLayoutParams(layoutParams);
            }
        });

        gridView.setSelector(R.color.transparent);
        gridView.setHorizontalSpacing(0);
        gridView.setVerticalSpacing(0);
        gridView.setGravity(Gravity.CENTER);
        // The page index stored here is read back in the click listener, because the grid's own
        // position only counts cells within its page.
        gridView.setTag(position);

        // 注册点击处理
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int pageIndex = (int) parent.getTag();
                // Page 1, cell 2 maps to 1*8+2 = 10 in the full list.
                int ind = pageIndex * PAGE_SIZE + position;
                SessionAction sa = items.get(ind);
                sa.onClick();
            }
        });

        vp.addView(gridView);
        return gridView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager treat every page as gone whenever notifyDataSetChanged
        // runs, so all pages are built again.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the GridView itself, so the page object and its view are the
        // same instance.
        return view == o;
    }
}

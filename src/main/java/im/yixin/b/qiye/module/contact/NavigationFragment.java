/*
 * Shows a horizontally scrolling breadcrumb of departments, from the top superior on the left down
 * to the current department on the right, each a clickable TextView in one LinearLayout. init
 * reads the starting department id from the arguments, fetches its superior chain from
 * DepartmentDataCache and appends one item per department through addItem. A click or the back key
 * removes every item after the chosen one and reports the new department to the listeners. After
 * each add or removal, a delayed runnable decides whether the row overflows, shows or hides the
 * side hints and scrolls to the right end, and scroll events keep the hints in sync.
 */
package im.yixin.b.qiye.module.contact;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.scrollview.ScrollListenHorizontalScrollView;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.qiye.R;

import java.util.List;

/**
 * 通讯录顶部导航视图
 *
 * 设计简述：
 * 顶部由滚动scrollview容器实现,内部是一行排布的没有间隔的多个TextView小条目，
 * 每个条目与前面一个条目之间有一个箭头，箭头作为左侧图标绘制在后一个条目上。
 */
public class NavigationFragment extends TFragment implements View.OnClickListener, ScrollListenHorizontalScrollView.OnScrollListener {

    /**
     * Stores the department id under DEPART_ID, the same key init reads back.
     */
    public static NavigationFragment newNavigationFragment(String departId) {
        NavigationFragment fragment = new NavigationFragment();
        Bundle bundle = new Bundle();
        bundle.putString(DEPART_ID, departId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Id of the last breadcrumb item; replaced on each click, and in init when the argument is
     * "0".
     */
    private String currentDepId;
    private static final String DEPART_ID = null;

    private View mRootView;
    private LinearLayout mNavigationLayout;
    private ScrollListenHorizontalScrollView mScrollView;

    // 左右两侧的可滚动提示。
    private View mLeftSpot, mRightSpot;

    /**
     * Both listeners are optional; each call site skips a null listener.
     */
    private OnPopScrollPositionListener onPopScrollPositionListener;
    private OnItemClickListener onItemClickListener;

    public interface OnPopScrollPositionListener {
        /**
         * lastScrollIndex 被点击条目的索引
         * currentCount 移除之前的元素个数。
         */
        void onPopScrollPosition(int lastScrollIndex, int currentCount);
    }

    public void setOnPopScrollPositionListener(OnPopScrollPositionListener listener) {
        this.onPopScrollPositionListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(String depId, String title);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * The last child is the current department, so one item gives index 0.
     */
    public int getCurrentIndex() {
        return mNavigationLayout.getChildCount() - 1;
    }

    /**
     * The id comes from the tag that addItem sets on each item.
     */
    public String getCurrentDepId() {
        TextView textView = (TextView) mNavigationLayout.getChildAt(getCurrentIndex());
        Object tag = textView.getTag();
        return (String) tag;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.navigation_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {
        mRootView = findView(R.id.root);
        mNavigationLayout = (LinearLayout) findView(R.id.navigation_container);
        mScrollView = (ScrollListenHorizontalScrollView) findView(R.id.scroll_view);
        mLeftSpot = findView(R.id.spot_left);
        mRightSpot = findView(R.id.spot_right);
        mScrollView.setOnScrollListener(this);
        currentDepId = getArguments().getString(DEPART_ID);

        // 部门Id为"0"时，取其上级部门作为当前部门。
        if ("0".equals(currentDepId)) {
            // With no superior found, init stops before adding any item, leaving the breadcrumb
            // empty and currentDepId still "0".
            Department rootDepart = DepartmentDataCache.getInstance().getSuperDepartment(currentDepId);
            if (rootDepart == null) {
                return;
            }
            currentDepId = rootDepart.getDeptId();
            // The listener hears of the substitution only if it was set before onActivityCreated
            // ran init.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(currentDepId, rootDepart.getName());
            }
        }

        List<Department> departments = DepartmentDataCache.getInstance().getSuperDepartments(currentDepId);
        // 注意后进 先出。
        for (int i = departments.size() - 1; i >= 0; i--) {
            // Because the loop runs backwards and addItem appends, the last list element becomes
            // the leftmost item and element 0 becomes the current one.
            addItem(departments.get(i).getDeptId(), departments.get(i).getName());
        }
    }

    /**
     * Simulates a click on the second-to-last item, which drops the last one through onClick;
     * returns false before init has run or with at most one item, so the caller can handle back
     * itself.
     */
    public boolean onBackKeyDown() {
        if (mNavigationLayout == null || mNavigationLayout.getChildCount() <= 1) {
            return false;
        }
        mNavigationLayout.getChildAt(mNavigationLayout.getChildCount() - 2).performClick();
        return true;
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Re-runs init only while currentDepId is still "0", which after init means the superior
        // lookup returned null or itself had the id "0".
        if (remote.getAction() == 2118 && "0".equals(currentDepId)) {
            init();
        }
    }

    public void addItem(String depId, String title) {
        // The count before adding, which becomes the new item's index.
        int lastIndex = mNavigationLayout.getChildCount();

        TextView tv = new TextView(getContext());
        tv.setText(title);
        tv.setTextColor(getResources()
                .getColor(R.color.color_black_ff999999));
        tv.setTextSize(14);
        tv.setSingleLine(true);
        tv.setGravity(Gravity.CENTER_VERTICAL);

        // 只有一个的时候没有向右指引的箭头。
        if (lastIndex >= 1) {
            // Every item after the first gets the arrow on its left, and its predecessor gets a
            // 10dp right margin and green text; onClick undoes both on whichever item ends up
            // last.
            Drawable drawable = getResources().getDrawable(R.drawable.list_next);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv.setCompoundDrawables(drawable, null, null, null);
            tv.setCompoundDrawablePadding(DensityUtils.dpToPx(10));

            // 在前一个元素上添加右边距。
            TextView backwardElement = (TextView) mNavigationLayout.getChildAt(lastIndex - 1);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) backwardElement.getLayoutParams();
            layoutParams.rightMargin = DensityUtils.dpToPx(10);
            backwardElement.setLayoutParams(layoutParams);
            backwardElement.setTextColor(getResources().getColor(R.color.txt_green));
        }

        tv.setTag(depId);
        tv.setOnClickListener(this);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mNavigationLayout.addView(tv, layoutParams);
        // Delayed by 50ms so the layout can measure the new child before updateSpotShow compares
        // widths.
        mNavigationLayout.postDelayed(updateSpotRunnable, 50);
    }

    @Override
    public void onClick(View v) {
        //只有一个
        if (mNavigationLayout.getChildCount() <= 1) {
            return;
        }

        int clickIndex = mNavigationLayout.indexOfChild(v);
        // Only a click on an earlier item notifies the pop listener. Example: 4 items, click index
        // 1 gives (1, 4), then removeViews(2, 2) drops indexes 2 and 3. Clicking the last item
        // removes nothing but still calls onItemClick.
        if (onPopScrollPositionListener != null && (clickIndex != mNavigationLayout.getChildCount() - 1)) {
            onPopScrollPositionListener.onPopScrollPosition(clickIndex, mNavigationLayout.getChildCount());
        }

        mNavigationLayout.removeViews(clickIndex + 1, mNavigationLayout.getChildCount() - 1 - clickIndex);
        currentDepId = (String) v.getTag();
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(currentDepId, ((TextView) v).getText().toString());
        }

        // 恢复最后一个条目的颜色并去除右边距。
        TextView textView = (TextView) mNavigationLayout.getChildAt(mNavigationLayout.getChildCount() - 1);
        textView.setTextColor(getResources().getColor(R.color.color_black_ff999999));
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        layoutParams.rightMargin = 0;
        textView.setLayoutParams(layoutParams);
        mNavigationLayout.postDelayed(updateSpotRunnable, 50);
    }

    // 根据可滚动的长度，和滑动长度的位置改变箭头显示和隐藏。
    private void updateSpotVisibility() {
        // The left hint hides at scroll offset 0; a GONE hint, meaning the row fits, is left alone
        // so scrolling cannot show it.
        int isLeftReached = mScrollView.getScrollX() == 0 ? View.INVISIBLE : View.VISIBLE;
        if (mLeftSpot.getVisibility() != View.GONE) {
            mLeftSpot.setVisibility(isLeftReached);
        }
        // The right hint hides when the visible width plus offset equals the content width, e.g.
        // 400 + 200 == 600.
        int isRightReached = (mScrollView.getWidth() + mScrollView.getScrollX()) ==
                mScrollView.getChildAt(0).getMeasuredWidth() ? View.INVISIBLE : View.VISIBLE;
        if (mRightSpot.getVisibility() != View.GONE) {
            mRightSpot.setVisibility(isRightReached);
        }
    }

    /**
     * Cached scroll view width; stays 0, and is read again on the next run, while the view has not
     * been laid out.
     */
    private int scrollWidth;

    private Runnable updateSpotRunnable = new Runnable() {
        @Override
        public void run() {
            updateSpotShow();
        }
    };

    private void updateSpotShow() {
        scrollWidth = (scrollWidth == 0 ? mScrollView.getWidth() : scrollWidth);
        // Both hints appear only when the row is wider than the scroll view.
        if (mNavigationLayout.getMeasuredWidth() > scrollWidth) {
            mLeftSpot.setVisibility(View.VISIBLE);
            mRightSpot.setVisibility(View.VISIBLE);
            mRootView.invalidate();
        } else {
            mLeftSpot.setVisibility(View.GONE);
            mRightSpot.setVisibility(View.GONE);
            mRootView.invalidate();
        }
        // 增加或者删减后滚动到最右端。
        mNavigationLayout.post(mScrollToBottom);
    }

    private Runnable mScrollToBottom = new Runnable() {
        @Override
        public void run() {
            // Scrolls so the right end is visible, e.g. content 600 in a 400 view scrolls to 200;
            // when the row fits, nothing scrolls and the hints are not rechecked here.
            int deltaWidth = mNavigationLayout.getMeasuredWidth()
                    - mScrollView.getWidth();
            if (deltaWidth > 0) {
                mScrollView.scrollTo(deltaWidth, 0);
                updateSpotVisibility();
            }
        }
    };

    @Override
    public void onScrollChanged(int l, int t) {
        updateSpotVisibility();
    }
}

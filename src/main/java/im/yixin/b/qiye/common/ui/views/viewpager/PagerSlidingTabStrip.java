/*
 * Builds one equal-width TextView tab per adapter page inside a horizontal LinearLayout and paints
 * an indicator bar under the current tab. Until setViewPager is called, notifyDataSetChanged
 * leaves the strip empty; once it is called, a page listener is registered and the tabs are built.
 * The page listener and onDraw share currentPosition and currentOffset, so the bar follows a
 * scroll and the tab colours move when a page is selected. Each tab tap switches the pager without
 * animation and goes to either the click or the double-tap listener, never both.
 */
package im.yixin.b.qiye.common.ui.views.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import im.yixin.qiye.R;
import im.yixin.qiye.common.util2.DensityUtils;

/**
 * The row of tab titles above a ViewPager (titles from the adapter's page titles), with a line
 * under the current tab. Tapping a tab shows its page; taps and double taps are also reported.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    public interface OnTabDoubleTapListener {
        void onTabDoubleTap(int position);
    }

    /**
     * Two taps on the same tab less than this many milliseconds apart count as a double tap: taps
     * at 0 ms and 250 ms qualify, taps at 0 ms and 300 ms do not.
     */
    private static final long DOUBLE_TAP_MS = 300;

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private ViewPager pager;
    /**
     * These hold the page on the left of the current scroll and the fraction (0 to 1) of the way
     * to the next page. The page listener writes them; onDraw and updateTabStyles read them.
     */
    private int currentPosition;
    private float currentOffset;
    private OnTabClickListener tabClickListener;
    private OnTabDoubleTapListener tabDoubleTapListener;
    private long lastTapTime;
    /**
     * -1 means no tap yet, so the first tap never matches a tab position and is never a double
     * tap.
     */
    private int lastTapPosition = -1;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With fill viewport on, the container stretches to the strip's width, and the zero-width,
        // weight-1 tabs share that width equally.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // ViewGroups skip onDraw by default; clearing that flag lets the indicator be painted.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(ContextCompat.getColor(context, R.color.tab_strip_indicator));
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    public void setOnTabDoubleTapListener(OnTabDoubleTapListener listener) {
        this.tabDoubleTapListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the left page of the visible pair; together with positionOffset it
                // places the bar between two tabs.
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                currentOffset = 0;
                // Selection ends the scroll, so the offset is zeroed and the text colours move to
                // the new tab.
                updateTabStyles();
                invalidate();
            }
        });
        // Tabs are built right away from whatever adapter the pager has now.
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        // Old tabs are removed first, so a missing adapter leaves no tabs and onDraw returns
        // early.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each click handler captures its own tab index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setFocusable(true);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabTapped(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        // Syncs with the pager so the right tab is coloured after a rebuild.
        currentPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    private void onTabTapped(int position) {
        long now = System.currentTimeMillis();
        // lastTapTime is updated even after a double tap, so a third tap 250 ms later on the same
        // tab also counts as a double tap.
        boolean doubleTap = position == lastTapPosition && now - lastTapTime < DOUBLE_TAP_MS;
        lastTapTime = now;
        lastTapPosition = position;
        if (pager != null) {
            // Passing false jumps straight to the page without the smooth scroll.
            pager.setCurrentItem(position, false);
        }
        if (doubleTap && tabDoubleTapListener != null) {
            tabDoubleTapListener.onTabDoubleTap(position);
        } else if (tabClickListener != null) {
            tabClickListener.onTabClick(position);
        }
    }

    private void updateTabStyles() {
        int selected = ContextCompat.getColor(getContext(), R.color.tab_strip_text_selected);
        int normal = ContextCompat.getColor(getContext(), R.color.tab_strip_text);
        // Colours are resolved once per call, and only TextView children are restyled.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View child = tabsContainer.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == currentPosition ? selected : normal);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabsContainer.getChildCount() == 0) {
            return;
        }
        // Math.min keeps the index inside the tabs when the current position is past the last tab.
        View tab = tabsContainer.getChildAt(Math.min(currentPosition, tabsContainer.getChildCount() - 1));
        float left = tab.getLeft();
        float right = tab.getRight();
        // Between pages the bar's edges blend linearly toward the next tab. With tab 0 spanning 0
        // to 100, tab 1 spanning 100 to 200 and an offset of 0.25, the bar spans 25 to 125. The
        // last tab has no next tab, so it gets no blend.
        if (currentOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left = currentOffset * next.getLeft() + (1f - currentOffset) * left;
            right = currentOffset * next.getRight() + (1f - currentOffset) * right;
        }
        int height = getHeight();
        // The bar fills a band DensityUtils.dpToPx(2) high at the bottom of the strip.
        canvas.drawRect(left, height - DensityUtils.dpToPx(2), right, height, indicatorPaint);
    }
}

/*
 * Adds a stretchable cover header with its own refresh indicator to a pull-to-refresh list, and
 * strips the text labels from the base class's loading layouts. setPullToZoomHeaderView supplies
 * the cover, a refresh layout and a callback. A one-shot layout listener then waits until the
 * cover has a real height, records it and installs a touch listener. While the view's scroll
 * offset is zero, a downward drag stretches the cover and slides and fades in the refresh layout.
 * On release the cover animates back, and if the drag passed the action bar height the callback
 * fires 500 ms later; otherwise resetRefreshView hides the indicator. Base-class refresh state
 * changes are passed on to an optional SnsListViewStatusChangeListener.
 */
package im.yixin.b.qiye.module.teamsns.widget.listview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import im.yixin.b.qiye.common.ui.views.TrigleLoadingView;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.R;

public class SnsListview extends PullToRefreshListView {
    /**
     * Bounds that getCoverHeight uses to clamp the cover's resting height; they are converted from
     * dp to pixels once, when the class loads.
     */
    private static int HEAD_MIN_HEIGHT = DensityUtils.dip2px(220);
    private static int HEAD_MAX_HEIGHT = DensityUtils.dip2px(340);

    /**
     * Optional; when it is null the four state overrides below only run the base-class behaviour.
     */
    private SnsListViewStatusChangeListener listener;

    private View cover;
    /**
     * Resting height that the cover animates back to after a drag, always clamped by
     * getCoverHeight, so it can differ from the cover's measured height.
     */
    private int coverHeight;
    private View refreshLayout;
    /**
     * Unclamped measured height of the cover from its first layout; resetView uses it as the base
     * height.
     */
    private int mCoverOriginHeight;
    private View mTipsView;
    private ImageView bkImageView;
    private PullToZoomRefreshListener pullToZoomRefreshListener;
    /**
     * Stays -1 until the cover first lays out with a positive height.
     */
    private int lastCoverHeight = -1;
    private TrigleLoadingView loadingView;

    public SnsListview(Context context) {
        super(context);
        init();
    }

    public SnsListview(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public SnsListview(Context context, Mode mode) {
        super(context, mode);
        init();
    }

    public SnsListview(Context context, Mode mode, AnimationStyle animStyle) {
        super(context, mode, animStyle);
        init();
    }

    public interface PullToZoomRefreshListener {
        void onRefresh();
    }

    public View getRefreshLayout() {
        return refreshLayout;
    }

    /**
     * Must run before resetRefreshView, which dereferences refreshLayout and loadingView without
     * checks. refreshLayout must contain a TrigleLoadingView with id sns_refreshing_indicator, and
     * it starts hidden until a drag shows it.
     */
    public void setPullToZoomHeaderView(final View cover, final View refreshLayout, final PullToZoomRefreshListener listener) {
        this.refreshLayout = refreshLayout;
        this.cover = cover;
        this.pullToZoomRefreshListener = listener;

        loadingView = (TrigleLoadingView) this.refreshLayout.findViewById(R.id.sns_refreshing_indicator);
        this.refreshLayout.setVisibility(GONE);

        setListLayout();
    }

    /**
     * Heights are 0 before the first layout pass, so the listener ignores layouts until the cover
     * reports a positive height. It then removes itself so the setup runs only once per call. Each
     * call registers a new listener, and a later setOnTouchListener replaces the touch listener
     * installed earlier.
     */
    public void setListLayout() {
        final int actionBarHeight = DensityUtils.getActionBarSize(getContext());
        cover.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (cover.getHeight() > 0) {
                    cover.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    lastCoverHeight = cover.getHeight();
                    // If the cover measures less than HEAD_MIN_HEIGHT, coverHeight is raised to
                    // that minimum, so the first drag frame sets the cover to the clamped height
                    // rather than its measured one.
                    coverHeight = getCoverHeight(cover.getHeight());
                    mCoverOriginHeight = cover.getHeight();

                    final SnsListview scrollView = SnsListview.this;
                    scrollView.setOnTouchListener(new OnTouchListener() {

                        // Per-gesture state: mFirstPosition is the y where stretching is measured
                        // from, mScaling turns true once the cover has been resized in this
                        // gesture, and needRefresh records whether the latest move passed the
                        // threshold.
                        private float mFirstPosition = 0;
                        private boolean mScaling = false;
                        private boolean needRefresh = false;
                        private int initLoadingPos = actionBarHeight;


                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                case MotionEvent.ACTION_MOVE: {
                                    // Before scaling starts, each DOWN or MOVE at zero scroll
                                    // offset re-anchors mFirstPosition. That makes distance 0, so
                                    // the code below sets mScaling and later moves measure from
                                    // this point. At a non-zero offset the event is returned
                                    // unconsumed so the list handles it.
                                    if (!mScaling) {
                                        if (scrollView.getScrollY() == 0) {
                                            mFirstPosition = event.getY();
                                        } else {
                                            view.performClick();
                                            return false;
                                        }
                                    }

                                    int distance = (int) (event.getY() - mFirstPosition);
                                    // An upward drag hides the indicator immediately. The cover
                                    // keeps its last stretched height, because the negative e
                                    // below returns before any resize.
                                    if (distance <= 0) {
                                        resetRefreshView(false);
                                        needRefresh = false;
                                    } else if (distance < actionBarHeight) {
                                        refreshLayout.setVisibility(View.VISIBLE);
                                        refreshLayout.setY(distance);
                                        float rate = distance / (float) actionBarHeight;
                                        loadingView.setPull(rate);
                                        refreshLayout.setAlpha(rate);
                                        needRefresh = false;
                                    } else {
                                        refreshLayout.setVisibility(View.VISIBLE);
                                        refreshLayout.setY(actionBarHeight);
                                        float rate = distance / (float) actionBarHeight;
                                        loadingView.setPull(rate);
                                        needRefresh = true;
                                    }

                                    // the cover grows slower than the finger moves
                                    int e = (int) ((event.getY() - mFirstPosition) * 0.6);
                                    if (e < 0) {
                                        return true;
                                    }
                                    mScaling = true;
                                    ViewGroup.LayoutParams params = cover.getLayoutParams();
                                    // Computed from coverHeight rather than the current height, so
                                    // repeated MOVE events don't compound the stretch.
                                    params.height = coverHeight + e;
                                    cover.setLayoutParams(params);
                                }
                                return true;
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL: {
                                    // A short drag leaves the layout partly transparent, so alpha
                                    // is restored before it is either reused or hidden.
                                    refreshLayout.setAlpha(1);

                                    if (mScaling) {
                                        loadingView.animateToRest(true);

                                        mScaling = false;
                                        final ViewGroup.LayoutParams params = cover.getLayoutParams();
                                        // Animates over 400 ms from the stretched height back to
                                        // coverHeight, writing into the same LayoutParams instance
                                        // on each frame.
                                        ValueAnimator valueAnimator = ValueAnimator.ofInt(params.height, coverHeight);
                                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(ValueAnimator animation) {
                                                int value = (Integer) animation.getAnimatedValue();
                                                params.height = value;
                                                cover.setLayoutParams(params);
                                            }
                                        });
                                        valueAnimator.setDuration(400);
                                        valueAnimator.start();
                                    }

                                    // On this path the refresh layout stays visible and no reset
                                    // runs here; resetRefreshView hides it later. needRefresh is
                                    // cleared so a repeated UP or CANCEL can't schedule a second
                                    // callback.
                                    if (needRefresh && pullToZoomRefreshListener != null) {
                                        needRefresh = false;
                                        getHandler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                pullToZoomRefreshListener.onRefresh();
                                            }
                                        }, 500);
                                    } else {
                                        resetRefreshView(false);
                                    }

                                    view.performClick();
                                }
                                // UP and CANCEL are returned unconsumed so the list still sees the
                                // end of the gesture.
                                return false;
                            }

                            view.performClick();
                            return false;
                        }
                    });
                }
            }
        });
    }

    /**
     * The null checks allow a call before setPullToZoomHeaderView; the base-class setRefreshing
     * runs in either case.
     */
    public void autoRefreshView() {
        if (refreshLayout != null && loadingView != null) {
            refreshLayout.setVisibility(View.VISIBLE);
        }
        setRefreshing();
    }

    /**
     * Moves the layout back to the action bar offset first. With playAnim it does not hide yet:
     * the fade-out waits until the loading view reports the end of its rotation. Without playAnim
     * it hides at once.
     */
    public void resetRefreshView(boolean playAnim) {
        refreshLayout.setY(DensityUtils.getActionBarSize(getContext()));
        if (playAnim) {
            loadingView.setOnRotateEndListener(new TrigleLoadingView.OnRotateEndListener() {
                @Override
                public void onRotateEnd() {
                    doResetRefreshView(true);
                }
            });
        } else {
            doResetRefreshView(false);
        }
    }

    /**
     * With animate, a 200 ms fade from opaque to transparent runs first and closeLoadingView runs
     * when it ends; without it, the layout closes immediately.
     */
    private void doResetRefreshView(boolean animate) {
        if (animate) {
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setDuration(200);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    closeLoadingView();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            refreshLayout.startAnimation(animation);
        } else {
            closeLoadingView();
        }
    }

    /**
     * Clearing the rotate-end listener stops a later rotation end from starting another fade and
     * close.
     */
    private void closeLoadingView() {
        refreshLayout.setVisibility(View.GONE);
        loadingView.stopRotation();
        loadingView.setOnRotateEndListener(null);
    }

    public void setStatusChangeListener(SnsListViewStatusChangeListener l) {
        listener = l;
    }

    /**
     * Both loading-layout factories go through createLoadingLayoutInternal; only the listView flag
     * differs, and it decides whether the custom header background is added.
     */
    @Override
    protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
        return createLoadingLayoutInternal(context, mode, attrs, false);
    }

    @Override
    protected LoadingLayout createLvLoadingLayout(Context context, Mode mode, TypedArray attrs) {
        return createLoadingLayoutInternal(context, mode, attrs, true);
    }

    /**
     * Returns false for the header position and true for all others, so the base class keeps its
     * loading view only outside the header.
     */
    @Override
    protected boolean isLoadingViewEnabled(boolean headerView) {
        return !headerView;
    }

    /**
     * Reports a size of 0 unless only the header size is asked for, in which case the base-class
     * value is returned.
     */
    @Override
    protected int getHeaderSize(boolean onlyHeader) {
        return onlyHeader ? super.getHeaderSize(true) : 0;
    }

    /**
     * This override and the three after it call the base class first and then report
     * getCurrentMode to the status listener, so the listener sees state the base class has already
     * applied.
     */
    @Override
    protected void onPullToRefresh(int currentMode, int spinnerVisibility) {
        super.onPullToRefresh(currentMode, spinnerVisibility);

        if (listener != null) {
            listener.onPullToRefresh(getCurrentMode(), currentMode, spinnerVisibility);
        }
    }

    @Override
    protected void onReleaseToRefresh() {
        super.onReleaseToRefresh();

        if (listener != null) {
            listener.onReleaseToRefresh(getCurrentMode());
        }
    }

    @Override
    protected void onRefreshing(boolean doScroll) {
        super.onRefreshing(doScroll);

        if (listener != null) {
            listener.onRefreshing(getCurrentMode());
        }
    }

    @Override
    protected void onReset() {
        super.onReset();

        if (listener != null) {
            listener.onReset(getCurrentMode());
        }
    }

    private void init() {

    }

    /**
     * The pull and release labels are cleared for every mode, and the refreshing label is cleared
     * except for PULL_FROM_END. Only the start-mode non-list layout gets plugin_sns_ptr_header,
     * inserted at index 0 as the first child, with its image kept in bkImageView.
     */
    private LoadingLayout createLoadingLayoutInternal(Context context, Mode mode, TypedArray attrs, boolean listView) {
        LoadingLayout loadingLayout = super.createLoadingLayout(context, mode, attrs);

        loadingLayout.setPullLabel(null);
        loadingLayout.setReleaseLabel(null);
        if (mode != Mode.PULL_FROM_END) {
            loadingLayout.setRefreshingLabel(null);
        }

        if (mode == Mode.PULL_FROM_START && !listView) {
            View v = LayoutInflater.from(context).inflate(R.layout.plugin_sns_ptr_header, null);
            bkImageView = (ImageView) v.findViewById(R.id.plugin_sns_ptr_header_bk);
            loadingLayout.addView(v, 0);
        }

        return loadingLayout;
    }

    public View getCover() {
        return cover;
    }

    public void setCover(View cover) {
        this.cover = cover;
    }

    public void setmTipsView(View mTipsView) {
        this.mTipsView = mTipsView;
    }

    /**
     * tips隐藏时刷新高度
     */

    public void resetView() {
        // With the tips view visible, the cover height becomes the original height plus the tips'
        // measured height, otherwise just the original height. This does nothing when no tips view
        // is set, and coverHeight is not changed.
        if (mTipsView != null) {
            if (mTipsView.getVisibility() == View.VISIBLE) {
                putCoverViewHeight(mCoverOriginHeight + mTipsView.getMeasuredHeight());
            } else {
                putCoverViewHeight(mCoverOriginHeight);
            }
        }
    }

    /**
     * Sets the layout height directly without updating coverHeight, so the next drag release still
     * animates to the old resting height. Does nothing while no cover is set.
     */
    protected void putCoverViewHeight(int height) {
        if (cover == null) {
            return;
        }

        ViewGroup.LayoutParams params = cover.getLayoutParams();
        params.height = height;
        cover.setLayoutParams(params);
    }

    /**
     * Adds to the height only when the current layout height is positive, so MATCH_PARENT,
     * WRAP_CONTENT and 0 are left as they are. coverHeight is then re-clamped; for example 600 px
     * plus 50 gives 650, and coverHeight becomes that value capped at HEAD_MAX_HEIGHT.
     */
    public void addCoverViewHeight(int increment) {
        if (cover == null) {
            return;
        }

        ViewGroup.LayoutParams params = cover.getLayoutParams();
        if (params.height > 0) {
            params.height += increment;
            coverHeight = getCoverHeight(params.height);
        }

        cover.setLayoutParams(params);
    }

    /**
     * Clamps to [HEAD_MIN_HEIGHT, HEAD_MAX_HEIGHT]: in dp terms 100 becomes 220, 400 becomes 340,
     * and 300 stays 300.
     */
    private int getCoverHeight(int height) {
        int minHeight = Math.max(HEAD_MIN_HEIGHT, height);
        return Math.min(HEAD_MAX_HEIGHT, minHeight);
    }
}

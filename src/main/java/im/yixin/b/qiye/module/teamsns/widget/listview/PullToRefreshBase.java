/*
 * Turns vertical drags on a wrapped scrollable view into a refresh. The touch methods decide the
 * pull direction, scroll this layout by half the finger travel and move setState through reset,
 * pull-to-refresh, release-to-refresh and refreshing. Each state calls an overridable hook that
 * updates the LoadingLayout of the current direction. A subclass supplies the view and the two
 * readiness checks, and onRefreshComplete returns everything to reset.
 */
package im.yixin.b.qiye.module.teamsns.widget.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A vertical layout that wraps a scrollable view (T) and lets the user pull it from its start
 * and/or end to refresh. Header and footer LoadingLayouts show the pull, release and refreshing
 * states; the OnRefreshListener is told when a refresh starts, and onRefreshComplete ends it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * 可下拉的方向
     */
    public enum Mode {
        DISABLED(0),
        PULL_FROM_START(1),
        PULL_FROM_END(2),
        BOTH(3);

        private final int intValue;

        Mode(int intValue) {
            this.intValue = intValue;
        }

        public int getIntValue() {
            return intValue;
        }

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /**
     * Look of the loading layouts. Only one style is drawn.
     */
    public enum AnimationStyle {
        ROTATE,
        FLIP
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int STATE_RESET = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    /**
     * The pull distance is the finger distance divided by this.
     */
    private static final float FRICTION = 2.0f;

    /**
     * mode says which directions are allowed. currentMode is the one direction of the current or
     * last pull, so it is only ever PULL_FROM_START or PULL_FROM_END.
     */
    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentMode = Mode.PULL_FROM_START;
    private final AnimationStyle animationStyle;
    private int state = STATE_RESET;

    private T refreshableView;
    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;

    private OnRefreshListener<T> onRefreshListener;

    /**
     * A finger must move this many pixels before a drag counts as a pull, so small moves still
     * scroll the wrapped view.
     */
    private final int touchSlop;
    /**
     * initialY is set only on down, so the pull distance is measured from the touch-down point.
     */
    private float initialY;
    private float lastY;
    private boolean beingDragged;

    public PullToRefreshBase(Context context) {
        this(context, null, Mode.PULL_FROM_START, AnimationStyle.ROTATE);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        this(context, attrs, Mode.PULL_FROM_START, AnimationStyle.ROTATE);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        this(context, null, mode, AnimationStyle.ROTATE);
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
        this(context, null, mode, animStyle);
    }

    private PullToRefreshBase(Context context, AttributeSet attrs, Mode mode, AnimationStyle animStyle) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        this.mode = mode;
        // BOTH and DISABLED start as a pull from the start, keeping currentMode a single
        // direction.
        this.currentMode = mode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
        this.animationStyle = animStyle;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // createRefreshableView runs inside this constructor, before the subclass constructor
        // body, so an override cannot rely on the subclass's own fields being set yet.
        refreshableView = createRefreshableView(context, attrs);
        // Height 0 with weight 1 makes the wrapped view fill whatever space the header and footer
        // leave.
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        headerLayout = createLoadingLayout(context, Mode.PULL_FROM_START, null);
        footerLayout = createLoadingLayout(context, Mode.PULL_FROM_END, null);
        // Header and footer are both created whatever the mode, so setMode can add or remove them
        // later without building new ones.
        updateLoadingLayouts();
    }

    /**
     * @return 被包裹的可滚动视图
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * @return 可滚动视图已在顶部
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * @return 可滚动视图已在底部
     */
    protected abstract boolean isReadyForPullEnd();

    protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
        return new LoadingLayout(context, mode, animationStyle);
    }

    /**
     * Whether the base draws the header (true) or the footer (false) loading layout.
     */
    protected boolean isLoadingViewEnabled(boolean headerView) {
        return true;
    }

    /**
     * @return the height pulled before a release refreshes
     */
    protected int getHeaderSize(boolean onlyHeader) {
        return headerLayout.getContentSize();
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        // BOTH and DISABLED keep the previous single direction in currentMode.
        this.mode = mode;
        if (mode != Mode.BOTH && mode != Mode.DISABLED) {
            currentMode = mode;
        }
        updateLoadingLayouts();
    }

    public final Mode getCurrentMode() {
        return currentMode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    public final boolean isBeingDraged() {
        return beingDragged;
    }

    /**
     * 开始刷新 (as if the user had pulled from the current end)
     */
    public final void setRefreshing() {
        // A call while already refreshing does nothing, so the listener is not told twice.
        if (!isRefreshing()) {
            setState(STATE_REFRESHING, true);
        }
    }

    public final void onRefreshComplete() {
        if (state != STATE_RESET) {
            setState(STATE_RESET, false);
        }
    }

    private void updateLoadingLayouts() {
        // Both views are removed first and then re-added according to mode, so repeated calls
        // never add a view twice. The header goes to index 0 above the wrapped view and the footer
        // goes last.
        if (headerLayout.getParent() == this) {
            removeView(headerLayout);
        }
        if (footerLayout.getParent() == this) {
            removeView(footerLayout);
        }
        if (mode.permitsPullFromStart() && isLoadingViewEnabled(true)) {
            addView(headerLayout, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (mode.permitsPullFromEnd() && isLoadingViewEnabled(false)) {
            addView(footerLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        headerLayout.setVisibility(GONE);
        footerLayout.setVisibility(GONE);
    }

    private LoadingLayout currentLoadingLayout() {
        return currentMode == Mode.PULL_FROM_END ? footerLayout : headerLayout;
    }

    /**
     * The state is stored before the hook runs, so isRefreshing is already true inside
     * onRefreshing and the listener.
     */
    private void setState(int newState, boolean doScroll) {
        state = newState;
        switch (newState) {
            case STATE_RESET:
                onReset();
                break;
            case STATE_PULL_TO_REFRESH:
                onPullToRefresh(currentMode.getIntValue(), VISIBLE);
                break;
            case STATE_RELEASE_TO_REFRESH:
                onReleaseToRefresh();
                break;
            case STATE_REFRESHING:
                onRefreshing(doScroll);
                // The listener runs after the loading layout shows its refreshing look, on every
                // entry into refreshing, whether by a release or by setRefreshing.
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh(this);
                }
                break;
        }
    }

    protected void onPullToRefresh(int currentMode, int spinnerVisibility) {
        LoadingLayout layout = currentLoadingLayout();
        layout.setVisibility(spinnerVisibility);
        layout.pullToRefresh();
    }

    protected void onReleaseToRefresh() {
        currentLoadingLayout().releaseToRefresh();
    }

    protected void onRefreshing(boolean doScroll) {
        LoadingLayout layout = currentLoadingLayout();
        // The current layout is not a child when mode has no view for that direction. Its labels
        // are still updated, but it is not made visible.
        if (layout.getParent() == this) {
            layout.setVisibility(VISIBLE);
        }
        layout.refreshing();
        setPullOffset(0);
    }

    protected void onReset() {
        beingDragged = false;
        headerLayout.reset();
        footerLayout.reset();
        headerLayout.setVisibility(GONE);
        footerLayout.setVisibility(GONE);
        setPullOffset(0);
    }

    /**
     * Moves the content by the pulled distance: positive pulls down from the start, negative up
     * from the end.
     */
    private void setPullOffset(int offset) {
        // scrollTo moves this layout's content, so an offset of 50 scrolls to -50 and shifts
        // everything 50 px down, opening space at the top.
        scrollTo(0, -offset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While a refresh runs or pulling is off, no pull starts and touches go to the wrapped
        // view.
        if (mode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The direction is decided once the finger passes touchSlop. Moving down when
                // ready at the start, or up when ready at the end, starts a pull; otherwise the
                // wrapped view keeps the gesture.
                float dy = event.getY() - initialY;
                if (Math.abs(dy) > touchSlop) {
                    if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
                        currentMode = Mode.PULL_FROM_START;
                        beingDragged = true;
                    } else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        currentMode = Mode.PULL_FROM_END;
                        beingDragged = true;
                    }
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        // Returning true takes the rest of the gesture from the wrapped view, so the following
        // moves arrive in onTouchEvent.
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                return mode.permitsPullFromStart() && isReadyForPullStart()
                        || mode.permitsPullFromEnd() && isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    return false;
                }
                lastY = event.getY();
                // FRICTION halves the finger travel, and the sign clamp stops a pull from
                // reversing past rest. For example, a finger 150 px down from the start gives 75.
                // With a 112 px header (56 dp at density 2) that is pull-to-refresh, and 224 px of
                // travel reaches release-to-refresh.
                int distance = Math.round((lastY - initialY) / FRICTION);
                if (currentMode == Mode.PULL_FROM_START) {
                    distance = Math.max(0, distance);
                } else {
                    distance = Math.min(0, distance);
                }
                setPullOffset(distance);
                int size = getHeaderSize(true);
                // Each state is entered once per crossing, so hooks do not rerun on every move.
                // Moving back below the size returns to pull-to-refresh.
                if (distance != 0 && state != STATE_PULL_TO_REFRESH && Math.abs(distance) < size) {
                    setState(STATE_PULL_TO_REFRESH, false);
                } else if (state != STATE_RELEASE_TO_REFRESH && Math.abs(distance) >= size) {
                    setState(STATE_RELEASE_TO_REFRESH, false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!beingDragged) {
                    return false;
                }
                beingDragged = false;
                // Only a release past the size starts a refresh; any other release resets and
                // scrolls back.
                if (state == STATE_RELEASE_TO_REFRESH) {
                    setState(STATE_REFRESHING, true);
                } else {
                    setState(STATE_RESET, false);
                }
                return true;
        }
        return false;
    }
}

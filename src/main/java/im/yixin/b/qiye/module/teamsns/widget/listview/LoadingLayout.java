/*
 * Builds a fixed-height row holding a small spinner and a text label. pullToRefresh,
 * releaseToRefresh, refreshing and reset each set the spinner's visibility and show one of three
 * stored labels. The setters only store a label, so a change appears at the next of those calls.
 * The constructor picks the default pull text by mode and ends in reset.
 */
package im.yixin.b.qiye.module.teamsns.widget.listview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.yixin.qiye.R;

/**
 * 下拉/上拉刷新的提示视图：进度圈与文字 (pull, release and refreshing labels; a null label shows no text)
 */
public class LoadingLayout extends FrameLayout {

    private final ProgressBar progressBar;
    private final TextView labelView;
    /**
     * Height of the inner row, 56 dp. PullToRefreshBase uses it as the pull distance needed before
     * a release refreshes.
     */
    private final int contentSize;

    private CharSequence pullLabel;
    private CharSequence releaseLabel;
    private CharSequence refreshingLabel;

    public LoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.AnimationStyle style) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        contentSize = (int) (56 * density);

        LinearLayout inner = new LinearLayout(context);
        inner.setOrientation(LinearLayout.HORIZONTAL);
        inner.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        int spinner = (int) (20 * density);
        inner.addView(progressBar, new LinearLayout.LayoutParams(spinner, spinner));
        labelView = new TextView(context);
        labelView.setTextColor(0xff888888);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = (int) (8 * density);
        inner.addView(labelView, lp);
        // The inner row gets the fixed height contentSize, so this layout wraps to exactly that
        // height.
        addView(inner, new LayoutParams(LayoutParams.MATCH_PARENT, contentSize, Gravity.CENTER));

        // A PULL_FROM_END layout gets the pull-up text, and any other mode gets the pull-down
        // text.
        pullLabel = context.getString(mode == PullToRefreshBase.Mode.PULL_FROM_END
                ? R.string.ptr_pull_up_label : R.string.ptr_pull_down_label);
        releaseLabel = context.getString(R.string.ptr_release_label);
        refreshingLabel = context.getString(R.string.ptr_refreshing_label);
        reset();
    }

    public final int getContentSize() {
        return contentSize;
    }

    public void setPullLabel(CharSequence label) {
        pullLabel = label;
    }

    public void setReleaseLabel(CharSequence label) {
        releaseLabel = label;
    }

    public void setRefreshingLabel(CharSequence label) {
        refreshingLabel = label;
    }

    private void showLabel(CharSequence label) {
        labelView.setText(label);
        // GONE rather than INVISIBLE removes the label and its left margin, so the spinner sits
        // centred alone when a label is null.
        labelView.setVisibility(label == null ? View.GONE : View.VISIBLE);
    }

    public final void pullToRefresh() {
        // INVISIBLE keeps the spinner's space, so the label does not shift when refreshing shows
        // the spinner.
        progressBar.setVisibility(View.INVISIBLE);
        showLabel(pullLabel);
    }

    public final void releaseToRefresh() {
        progressBar.setVisibility(View.INVISIBLE);
        showLabel(releaseLabel);
    }

    public final void refreshing() {
        progressBar.setVisibility(View.VISIBLE);
        showLabel(refreshingLabel);
    }

    public final void reset() {
        progressBar.setVisibility(View.INVISIBLE);
        showLabel(pullLabel);
    }
}

/*
 * Base for the cloud disk's transfer progress dialogs. Callers and subclasses may set the title,
 * detail, range, progress and cancel listener at any time, and each setter stores the value and
 * calls updateViews. The views exist only after onCreate, so updateViews does nothing before then,
 * and onCreate applies all stored state once the layout is inflated. The cancel button's own click
 * handler forwards to whichever listener is current, so a listener set later still takes effect.
 */
package im.yixin.b.qiye.module.clouddisk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.yixin.qiye.R;

/**
 * The dialog the cloud disk shows while a file moves: a title, a bar with the percent done, a
 * line of detail (how much, or which file of how many) and, when given a listener, a cancel
 * button.
 */
class TransferProgressDialog extends Dialog {

    private TextView mTitleView;
    private ProgressBar mProgressBar;
    private TextView mPercentView;
    private TextView mDetailView;
    private Button mCancelButton;

    private CharSequence mTitle;
    private CharSequence mDetail;
    /**
     * Defaults to 100, so progress reads directly as a percent unless another range is set.
     */
    private int mMax = 100;
    private int mProgress;
    private boolean mIndeterminate;
    private View.OnClickListener mCancelListener;

    TransferProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * The layout is inflated here rather than in the constructor, which is why every setter has to
     * tolerate views that do not exist yet.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cloud_transfer_progress);
        mTitleView = findViewById(R.id.cloud_progress_title);
        mProgressBar = findViewById(R.id.cloud_progress_bar);
        mPercentView = findViewById(R.id.cloud_progress_percent);
        mDetailView = findViewById(R.id.cloud_progress_detail);
        mCancelButton = findViewById(R.id.cloud_progress_cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancelListener != null) {
                    mCancelListener.onClick(v);
                }
            }
        });
        updateViews();
    }

    void setTitleText(CharSequence title) {
        mTitle = title;
        updateViews();
    }

    void setDetailText(CharSequence detail) {
        mDetail = detail;
        updateViews();
    }

    void setCancelListener(View.OnClickListener listener) {
        mCancelListener = listener;
        updateViews();
    }

    public void setIndeterminate(boolean indeterminate) {
        mIndeterminate = indeterminate;
        updateViews();
    }

    public void setMax(int max) {
        mMax = max;
        updateViews();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        updateViews();
    }

    public void resetProgress() {
        setProgress(0);
    }

    private void updateViews() {
        // The bar is looked up in onCreate, so a null bar means the layout is not inflated yet;
        // the stored fields are applied later, when onCreate calls this method.
        if (mProgressBar == null) {
            return;
        }
        mTitleView.setText(mTitle);
        mTitleView.setVisibility(mTitle == null ? View.GONE : View.VISIBLE);
        mProgressBar.setIndeterminate(mIndeterminate);
        mProgressBar.setMax(mMax);
        mProgressBar.setProgress(mProgress);
        // Integer percent of the range, rounded down: progress 37 of max 80 gives 3700 / 80 = 46.
        // A max of 0 or less shows 0 instead of dividing by zero.
        int percent = mMax > 0 ? mProgress * 100 / mMax : 0;
        mPercentView.setText(getContext().getString(R.string.cloud_progress_percent, percent));
        mDetailView.setText(mDetail);
        mDetailView.setVisibility(mDetail == null ? View.GONE : View.VISIBLE);
        // Clearing the listener to null hides the button again.
        mCancelButton.setVisibility(mCancelListener == null ? View.GONE : View.VISIBLE);
    }
}

/*
 * Drives a tappable status bar with a spinner and a label through four states: not yet loaded,
 * loading, failed, and succeeded with caller text. Each show method records the state, makes the
 * bar visible and sets the spinner, label and enabled flag together. The bar is enabled only in
 * the initial and failed states, so a tap there switches to loading and calls the subclass's
 * startLoad. While loading or after success, the disabled bar ignores taps. The load code must end
 * the loading state with showFailView or showSuccessText.
 */
package im.yixin.b.qiye.module.teamsns.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

/**
 * 加载条:初始化，网络加载，加载失败，加载成功视图
 */
public abstract class LoadingBarHelper {
    public View barView;
    public ProgressBar progressBar;
    public TextView textView;

    public enum Mode {
        INIT,
        LOADING,
        FAIL,
        SUCC
    }

    public Mode state;    // 当前状态

    /**
     * Default labels, read from string resources when the helper is built; setTextString replaces
     * them, and new text takes effect at the next show call.
     */
    public String strInit = AppState.getStringRes(R.string.message_clip_url_detect_tip_span_load);
    public String strLoading = AppState.getStringRes(R.string.teamsns_loading_now);
    public String strFail = AppState.getStringRes(R.string.auto_gen_stringid332);

    public LoadingBarHelper(Activity activity) {
        // Looks the bar up in the activity's content, so the activity layout must already be set.
        barView = activity.findViewById(R.id.loading_bar);
        progressBar = (ProgressBar) activity.findViewById(R.id.loading_indicator);
        textView = (TextView) activity.findViewById(R.id.loading_label);
        barView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingView();
                startLoad();
            }
        });

    }

    public LoadingBarHelper(Context context, int layoutId) {
        // The inflated layout is not attached to any parent here; barView ends up as the
        // loading_bar view found inside it.
        barView = LayoutInflater.from(context).inflate(layoutId, null);
        barView = barView.findViewById(R.id.loading_bar);
        progressBar = (ProgressBar) barView.findViewById(R.id.loading_indicator);
        textView = (TextView) barView.findViewById(R.id.loading_label);
        barView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingView();
                startLoad();
            }
        });

    }



    /**
     * 具体加载实现
     */
    protected abstract void startLoad();

    /**
     * 开启初始视图、loading视图或者失败视图
     *
     * @param mode
     */
    public void startWithMode(Mode mode) {
        // SUCC causes no change here; success goes through showSuccessText, which supplies its
        // text.
        if (mode == Mode.INIT) {
            showInitView();
        } else if (mode == Mode.LOADING) {
            showLoadingView();
        } else if (mode == Mode.FAIL) {
            showFailView();
        }
    }

    public boolean isFailState() {
        return state == Mode.FAIL;
    }

    public void setTextString(String strInit, String strLoading, String strFail) {
        this.strInit = strInit;
        this.strLoading = strLoading;
        this.strFail = strFail;
    }

    /**
     * true shows the bar and false hides it; the recorded state stays as it was.
     */
    public void show(boolean del) {
        barView.setVisibility(del ? View.VISIBLE : View.GONE);
    }

    /**
     * 第一次待加载（未开始加载）
     */
    public void showInitView() {
        state = Mode.INIT;
        barView.setVisibility(View.VISIBLE);
        barView.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        textView.setText(strInit);
    }

    /**
     * 网络加载过程中
     */
    public void showLoadingView() {
        state = Mode.LOADING;
        barView.setVisibility(View.VISIBLE);
        // Disabled so taps cannot start another load while one is running.
        barView.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);
        textView.setText(strLoading);
    }

    /**
     * 加载失败
     */
    public void showFailView() {
        state = Mode.FAIL;
        barView.setVisibility(View.VISIBLE);
        barView.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        textView.setText(strFail);
    }

    public void showSuccessText(String text) {
        state = Mode.SUCC;
        barView.setVisibility(View.VISIBLE);
        barView.setEnabled(false);
        progressBar.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
    }

    /**
     * isLoadMore is ignored; this behaves exactly like the one-argument form.
     */
    public void showSuccessText(String text,boolean isLoadMore) {
        showSuccessText(text);
    }
}

/*
 * Base class for every login page. It binds the activity's shared login views into a PageViews
 * holder and wires keyboard hiding, the next button, and text and focus events. It also offers
 * setters that subclasses call from their constructors to fill titles, hints and limits. Events
 * reach the host through an ActionListener, with the page type attached to the next button as a
 * tag. A loading flag disables the next button and the input, and handleBack combines it with an
 * optional interceptor to decide whether back may proceed.
 */
package im.yixin.qiye.module.login.view;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.widget.materialedittext.MaterialEditText;
import im.yixin.qiye.R;

/**
 * 登录模块视图
 */
public class LoginPage implements View.OnClickListener {
    // activity
    public TActionBarActivity activity;
    // UI views
    public PageViews views;
    /**
     * Receives editor actions and next clicks; while it is null, both are ignored.
     */
    private ActionListener actionListener;
    // interceptor
    private boolean interceptEnabled = true;
    /**
     * Notified when handleBack consumes back to cancel loading; may be null.
     */
    private BackInterceptCallback callback;
    /**
     * Kept in step with the progress bar by setLoading; showLoading and hideLoading read it to
     * skip repeated calls.
     */
    private boolean loading = false;
    /**
     * One of the LoginPageFactory constants; it is put on the next button as a tag on each click,
     * so the listener can tell which page sent it.
     */
    private int pageType;

    LoginPage(TActionBarActivity activity, int type) {
        this.activity = activity;
        this.views = new PageViews();
        this.pageType = type;
        // Views are bound before the input listeners, since bindInputListeners reads
        // views.accountEdit.
        bindViews();
        bindInputListeners();
    }

    /*////////////////////////////////////////////// 控件绑定 ///////////////////////////////////////////////**/

    public void bindViews() {
        // Every view is fetched from the activity, so pages created for the same activity share
        // and overwrite the same widgets.
        TActionBarActivity act = this.activity;

        ((RelativeLayout) act.findViewById(R.id.login_layout_next)).setOnClickListener(this);
        ((RelativeLayout) act.findViewById(R.id.layout_login_main)).setOnClickListener(this);
        ((LinearLayout) act.findViewById(R.id.login_layout_2)).setOnClickListener(this);

        // 主滚动UI
        ScrollView mainScrollView = (ScrollView) act.findViewById(R.id.sv_login_main);
        // Taps on the background containers all route to onClick, which only hides the keyboard.
        mainScrollView.setOnClickListener(this);
        mainScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                // Returning false leaves the touch unconsumed, so the scroll view still scrolls.
                return false;
            }
        });

        // find text views
        views.titleView = (TextView) act.findViewById(R.id.login_txt_title);
        views.hint1View = (TextView) act.findViewById(R.id.login_txt_hint1);
        views.hint2View = (TextView) act.findViewById(R.id.login_txt_hint2);
        views.bottomLeftView = (TextView) act.findViewById(R.id.login_txt_bottom_left);
        views.protocolView = (TextView) act.findViewById(R.id.login_txt_protocol);
        views.networkDisconnectView = (TextView) act.findViewById(R.id.login_txt_network_disconnect);
        // Both the network and error views start hidden; setNetworkDisconnectVisible and
        // setErrorText show them.
        views.networkDisconnectView.setVisibility(View.GONE);
        views.errorHintView = (TextView) act.findViewById(R.id.login_txt_error_hint);
        views.errorHintView.setVisibility(View.GONE);
        // find input views
        views.accountEdit = (MaterialEditText) act.findViewById(R.id.login_ed_account);
        // This is only the default hint; subclasses replace it through setTexts.
        views.accountEdit.setHint(R.string.login_txt_ck_ed_hint);
        views.accountEdit.setClearButtonEnabled(false);

        // add actions
        views.accountEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionListener != null) {
                    actionListener.onEditorAction(v, actionId, event);
                }
                // Returning false reports the action as not consumed, so the widget's default
                // handling still runs.
                return false;
            }
        });
        views.progressBar = (ProgressBar) act.findViewById(R.id.login_pbar);
        // next button
        views.nextView = (TextView) act.findViewById(R.id.login_btn_next);
        // 默认不能登录，等待输入后可登录
        views.nextView.setEnabled(false);
        // Next starts disabled; onAccountTextChanged and onAccountFocusChanged enable it once the
        // box has text.
        views.nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                      // The tag is written right before the view is handed to the listener.
                      v.setTag(pageType);
                      actionListener.onNextClick(v);
                }
            }
        });
    }

    /**
     * Used by showLoading and hideLoading to switch the input's active look off and back on.
     */
    public void setInputActive(boolean active) {
        if (active) {
            views.accountEdit.activate();
        } else {
            views.accountEdit.deactivate();
        }
    }



    /*////////////////////////////////////////////// 输入事件绑定 ///////////////////////////////////////////////**/

    public void bindInputListeners() {

        bindTextWatcher(); // 设置文字监听

        // 账号输入框焦点变化
        views.accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onAccountFocusChanged(v, hasFocus);
            }
        });
        // 账号输入点击事件
        views.accountEdit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // A tap makes the box focusable in touch mode again, since hideKeyboard and
                // showErrorMessage leave it unfocusable.
                views.accountEdit.setFocusableInTouchMode(true);
            }
        });
    }

    public void setHintVisibility(int hint1Visibility, int hint2Visibility, int leftVisibility, int protocolVisibility) {
        views.hint1View.setVisibility(hint1Visibility);
        views.hint2View.setVisibility(hint2Visibility);
        views.bottomLeftView.setVisibility(leftVisibility);
        views.protocolView.setVisibility(View.GONE);
    }

    public void setTitleBar(boolean bshow, String text) {
        if (bshow) {
            activity.setTitle(text);
        } else {
            // With bshow false the up arrow is also turned off; the title is set in both cases.
            activity.setDisplayHomeAsUpEnabled(false);
            activity.setTitle(text);
        }
    }

    public void setPasswordInputType() {
        views.accountEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public void setNextButtonText(int resId) {
        views.nextView.setText(resId);
    }

    public void setNetworkDisconnectVisible(boolean visible) {
        views.networkDisconnectView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Texts in order: title, first hint, second hint, bottom-left text and the input's hint; an
     * empty string blanks a view.
     */
    public void setTexts(String title, String hint1, String hint2, String left, String hint) {
        views.titleView.setText(title);
        views.hint1View.setText(hint1);
        views.hint2View.setText(hint2);
        views.bottomLeftView.setText(left);
        views.accountEdit.setHint(hint);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setInputMaxLength(int length) {
        // Replaces all filters with a single length cap, so an earlier cap such as 128 is dropped
        // when a page sets 6.
        InputFilter[] p = {new InputFilter.LengthFilter(length)};
        views.accountEdit.setFilters(p);
    }

    @Override
    public void onClick(View v) {
        hideKeyboard();
    }

    public void bindTextWatcher() {
        views.accountEdit.setTextWatcherListener(new MaterialEditText.TextWatcherListener() {
            @Override
            public void cleanContent() {
                onCleared();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                onBeforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onAccountTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                onAfterTextChanged(s);
            }
        });
    }

    public void onAfterTextChanged(Editable s) {
    }

    public void onCleared() {
    }

    public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Runs on every edit. Any error is removed, and next is enabled exactly when the box is
     * non-empty: typing one digit enables it, and deleting that digit disables it again.
     */
    public void onAccountTextChanged(CharSequence s, int start, int before, int count) {
        clearError();
        views.nextView.setEnabled(!TextUtils.isEmpty(s));
    }

    public void setKeyboardVisible(boolean toBeVisible) {
        activity.showKeyboard(toBeVisible);
    }

    public void onAccountFocusChanged(View v, boolean hasFocus) {
        // The box is activated whether focus is gained or lost; the remaining steps run only when
        // focus is gained and the text is not null.
        views.accountEdit.activate();
        if (!hasFocus) return;
        if (views.accountEdit.getText() == null) return;
        String account = views.accountEdit.getText().toString();
        views.nextView.setEnabled(!TextUtils.isEmpty(account));
        setKeyboardVisible(hasFocus);
        clearError();
    }

    private void clearError() {
        // Null goes through setErrorText's empty check and hides the error view.
        setErrorText(null);
    }

    /*////////////////////////////////////////////// UI 状态 ///////////////////////////////////////////////**/

    public void hideKeyboard() {
        // The box is made focusable only for the hide call, then unfocusable, so it cannot take
        // focus back until it is tapped.
        views.accountEdit.setFocusable(true);
        activity.showKeyboard(false);
        views.accountEdit.setFocusable(false);
    }

    public void showKeyboard() {
        views.accountEdit.setFocusable(true);
        // Unlike hideKeyboard, this leaves the box focusable.
        activity.showKeyboard(true);
    }

    /**
     * Does nothing by default; pages with their own input cap override it to restore that cap.
     */
    public void onReset() {
    }

    public void showErrorRes(int resId) {
        showErrorMessage(activity.getString(resId));
    }

    public void showErrorMessage(String text) {
        // Shows the error and blocks a retry: next is disabled and the box loses focusability
        // until the user taps or edits it.
        setKeyboardVisible(false);
        setErrorText(text);
        views.nextView.setEnabled(false);
        views.accountEdit.setFocusable(false);
    }

    public void setErrorText(String text) {
        // Null or empty text hides the view; any other text shows it.
        if (TextUtils.isEmpty(text)) {
            views.errorHintView.setVisibility(View.GONE);
        } else {
            views.errorHintView.setVisibility(View.VISIBLE);
            views.errorHintView.setText(text);
        }
    }

    /*////////////////////////////////////////////// page 内部拦截器 ///////////////////////////////////////////////**/

    public void setInterceptor(boolean interceptEnabled, BackInterceptCallback callback) {
        // Stores the settings that handleBack reads; the callback may be null.
        this.callback = callback;
        this.interceptEnabled = interceptEnabled;
    }

    public void showLoading() {
        if (loading) return; // already loading
        setLoading(true);
        setInputActive(false);
    }

    public void hideLoading() {
        if (!loading) return; // already no loading
        setLoading(false);
        setInputActive(true);
    }

    /**
     * Sets the state directly with no guard; showLoading and hideLoading add the input activation
     * on top of it.
     */
    public void setLoading(boolean isLoading) {
        views.progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        views.nextView.setEnabled(!isLoading);
        views.accountEdit.setEnabled(!isLoading);
        loading = isLoading;
    }

    public boolean isLoading() {
        return loading;
    }

    /*////////////////////////////////////////////// 拦截事件 ///////////////////////////////////////////////**/

    public boolean handleBack() {
        // Back during loading with interception on cancels the loading, notifies the callback and
        // returns false. Otherwise the result is false only when loading with interception off
        // (loading=true, interceptEnabled=false gives false); when not loading it is true.
        if (loading && interceptEnabled) {
            hideLoading();
            if (callback != null) {
                callback.onBackIntercepted();
            }
            return false;
        }

        return !loading || interceptEnabled;
    }

    public boolean isNotLoading() {
        return !isLoading();
    }

    /**
     * Notified when handleBack consumes a back press to stop loading.
     */
    public interface BackInterceptCallback {
        void onBackIntercepted();
    }

    /**
     * Host-side handlers for the input's editor actions and the next button.
     */
    public interface ActionListener {
        void onEditorAction(TextView v, int actionId, KeyEvent event);

        void onNextClick(View v);
    }

    /*////////////////////////////////////////////// models ///////////////////////////////////////////////**/

    public static class PageViews {
        /**
         * Filled by bindViews; every page on the same activity points at the same widgets.
         */
        public ProgressBar progressBar;
        public TextView titleView;
        public TextView hint1View;
        public TextView hint2View;
        public TextView bottomLeftView;
        public TextView protocolView;
        public TextView networkDisconnectView;
        public TextView errorHintView;
        public MaterialEditText accountEdit;
        public TextView nextView;
    }
}

/*
 * Code input with a get-code button and a countdown driven by a main-looper handler that
 * reschedules itself once a second. A caller starts the countdown by sending a message through
 * getHandler() with arg1 set to the number of seconds. While it runs, the get-code button and the
 * external countdownView are disabled. When it reaches zero, both are re-enabled, and
 * countdownView is made visible if hintWhenFinished is set. setCodeTarget has to be called before
 * any tick is handled, because the handler uses countdownView and the label type it sets. Pending
 * ticks are dropped on detach.
 */
package im.yixin.qiye.module.login.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.b.qiye.common.tracking.Analytics;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

public class MySmsCodeInput extends FrameLayout {

    private EditText codeEdit;
    private TextView hintView;

    private ImageView clearButton;
    private TextView getCodeView, countdownView;
    private View lineView;

    private int focusedLineColor = R.color.fn_green;
    private int unfocusedLineColor = R.color.color_dddddd;

    private OnClickListener getCodeClickListener;

    private boolean hintWhenFinished = true;
    private boolean isTextSmsType = false;

    /**
     * arg1 holds the remaining seconds. With what 0 the label shows the number, and any other what
     * shows only the label. For example, arg1 3 with what 0 shows label3, label2 and label1 one
     * second apart, then the plain label with the buttons enabled and no further message.
     */
    private final Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            boolean timing = false;
            String text;
            int arg = msg.arg1;
            if (arg > 0) {
                timing = true;
                if (msg.what == 0) {
                    // The chosen label has "%d" appended, and String.format fills it with the
                    // remaining seconds.
                    text = String.format((isTextSmsType ?
                            AppState.getStringRes(R.string.auto_gen_stringid750) :
                            AppState.getStringRes(R.string.auto_gen_stringid751)) + "%d", arg);
                } else {
                    text = isTextSmsType ? AppState.getStringRes(R.string.auto_gen_stringid750) : AppState.getStringRes(R.string.auto_gen_stringid751);
                }
            } else {
                text = isTextSmsType ? AppState.getStringRes(R.string.auto_gen_stringid750) : AppState.getStringRes(R.string.auto_gen_stringid751);
                // hintWhenFinished only controls revealing countdownView at the end; enabling
                // happens regardless.
                if (hintWhenFinished) {
                    countdownView.setVisibility(View.VISIBLE);
                }
            }
            // Both the external view and the get-code button stay disabled while timing and come
            // back when arg1 reaches zero.
            countdownView.setEnabled(!timing);
            getCodeView.setText(text);
            getCodeView.setEnabled(!timing);

            if (arg > 0) {
                // The next tick copies what so the display mode stays the same for the whole
                // countdown.
                Message msg2 = timerHandler.obtainMessage();
                msg2.what = msg.what;
                msg2.arg1 = arg - 1;
                // The chain stops because no message is sent once arg1 is zero.
                sendMessageDelayed(msg2, 1000l);
            }
        }
    };

    // 设置倒计时结束后是否显示提示
    public void setHintWhenFinished(boolean hintWhenFinished) {
        this.hintWhenFinished = hintWhenFinished;
    }


    public MySmsCodeInput(Context context) {
        this(context, null);
    }

    public MySmsCodeInput(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MySmsCodeInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View.inflate(context, R.layout.my_input_sms_code, this);

        clearButton = (ImageView) findViewById(R.id.misc_btn_clear_code);
        codeEdit = (EditText) findViewById(R.id.misc_input_code);
        getCodeView = (TextView) findViewById(R.id.misc_get_code);
        hintView = (TextView) findViewById(R.id.misc_hint_code);

        lineView = findViewById(R.id.misc_line_code);
        // Clearing fires the text watcher below, which hides the button again.
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                codeEdit.setText("");
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hintView.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike MyInput, there is no switch here to suppress the clear button.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        codeEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    lineView.setBackgroundResource(focusedLineColor);
                    if (codeEdit.getText().length() > 0) {
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        clearButton.setVisibility(View.GONE);
                    }
                } else {
                    lineView.setBackgroundResource(unfocusedLineColor);
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        getCodeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hintView.setVisibility(View.GONE);
                // The hint is hidden first, then the caller's listener runs; the analytics event
                // is sent only for the non-text-SMS type.
                if (getCodeClickListener != null) {
                    getCodeClickListener.onClick(v);
                }
                if (!isTextSmsType) {
                    Analytics.sendEvent(isTextSmsType ? "" : "Verification code-click", null);
                }
            }
        });

        // 默认值
        codeEdit.setText("");
        // The code field is fixed to six characters for the whole life of the view.
        InputFilter[] filters = {new InputFilter.LengthFilter(6)};
        codeEdit.setFilters(filters);
        hintView.setVisibility(GONE);
    }

    /**
     * 设置输入框提示、倒计时结束后显示的视图及验证码类型
     */
    public void setCodeTarget(String number, TextView getCodeBtn, boolean isTextSms) {
        // The first argument becomes the edit hint, the label matches the code type, and the given
        // view becomes the one the countdown re-enables at its end.
        codeEdit.setHint(number);
        getCodeView.setText(AppState.getStringRes(isTextSms ? R.string.auto_gen_stringid750 : R.string.auto_gen_stringid751));
        countdownView = getCodeBtn;
        this.isTextSmsType = isTextSms;
    }

    public void setErrorHint(String error) {
        if (!TextUtils.isEmpty(error)) {
            hintView.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.GONE);
        }
        hintView.setText(error);
    }

    public void addWatcher(TextWatcher addWatcher) {
        codeEdit.addTextChangedListener(addWatcher);
    }

    public void setGetCodeClickListener(OnClickListener getCodeClickListener) {
        this.getCodeClickListener = getCodeClickListener;
    }

    /**
     * Only the enabled state changes; the next countdown tick overwrites it.
     */
    public void setGetCodeEnabled(boolean enabled) {
        this.getCodeView.setEnabled(enabled);
    }

    /**
     * Returns the timer handler instead of the view's own handler, so callers that obtain it and
     * send a message with arg1 set, such as 60, start the countdown.
     */
    @Override
    public Handler getHandler() {
        return timerHandler;
    }

    public String getCode() {
        return codeEdit.getText().toString();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes every pending tick so that no countdown step runs after detach; a countdown in
        // progress does not resume if the view is reattached.
        timerHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    public void focusCodeInput() {
        codeEdit.requestFocus();
    }
}

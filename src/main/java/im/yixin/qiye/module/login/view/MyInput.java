/*
 * Composite text field inflated from my_input, made of an edit text, a clear button, an error hint
 * line and an underline. Its own watcher and focus listener keep this state in sync with the text.
 * The clear button shows only for non-empty text and only while clearing is allowed, and it hides
 * when focus leaves. The underline colour follows focus, and any edit hides the error hint.
 * Callers add watchers through addWatcher and receive focus events through setFocusListener. These
 * hooks run after the internal handling, because the internal watcher is registered first in init
 * and the internal focus listener forwards at its end.
 */
package im.yixin.qiye.module.login.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.qiye.R;

/**
 * Input for Mail, Text, Password, ...
 */

public class MyInput extends FrameLayout {

    private ImageView clearButton;
    private EditText editText;
    private TextView hintView;
    private View lineView;

    /**
     * Cleared by setInputEnabled(false), which stops both the watcher and the focus listener from
     * showing the clear button.
     */
    private boolean clearEnabled = true;
    private int focusedLineColor = R.color.fn_green;
    private int unfocusedLineColor = R.color.color_dddddd;

    /**
     * The edit text's only focus-listener slot is taken by init, so outside code must register
     * here to hear focus changes.
     */
    private OnFocusChangeListener focusListener;


    public MyInput(Context context) {
        this(context, null);
    }

    public MyInput(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Indexes 0, 3 and 4 of the MyInput styleable supply init's hint, underline visibility and
        // single-line flag; both booleans default to true.
        TypedArray type = context.obtainStyledAttributes(attrs, R.styleable.MyInput);
        init(context,
                type.getString(0),
                type.getBoolean(3, true),
                type.getBoolean(4, true));
        // Recycled right after reading, since the values have already been copied into init's
        // arguments.
        type.recycle();
    }

    public void setFocusListener(OnFocusChangeListener focusListener) {
        this.focusListener = focusListener;
    }

    /**
     * @param hint    Hint when is not focused.
     * @param visible Work with the focus-line can be visible or gone.
     * @param one     Edit-text is single line or not.
     */
    private void init(final Context context, String hint, boolean visible, boolean one) {
        View.inflate(context, R.layout.my_input, this);

        clearButton = (ImageView) findViewById(R.id.mi_btn_clear);
        editText = (EditText) findViewById(R.id.mi_input);
        hintView = (TextView) findViewById(R.id.mi_hint);

        lineView = findViewById(R.id.mi_line);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the text watcher, which then hides the button because the length
                // is zero.
                editText.setText("");
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hides the error on any change, including programmatic setText calls.
                hintView.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This rule holds even without focus, so text set by code while the field is
                // unfocused still shows the button.
                if (s.length() > 0 && clearEnabled) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    lineView.setBackgroundResource(focusedLineColor);
                    if (editText.getText().length() > 0 && clearEnabled) {
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        clearButton.setVisibility(View.GONE);
                    }
                } else {
                    // On focus loss the button is always hidden, whatever the text.
                    lineView.setBackgroundResource(unfocusedLineColor);
                    clearButton.setVisibility(View.GONE);
                }
                // Forwarded after the underline and button are updated, so the listener sees the
                // final visual state.
                if (focusListener != null) {
                    focusListener.onFocusChange(v, hasFocus);
                }
            }
        });
        editText.setSingleLine(one);

        // 默认值
        editText.setText("");
        editText.setHint(hint);
        // Starts with button and error hidden because the field is empty.
        clearButton.setVisibility(GONE);
        hintView.setVisibility(GONE);
        // Only visibility is set here; the colour is first applied by the focus listener.
        lineView.setVisibility(visible ? VISIBLE : GONE);
    }


    public void setTextAndHint(String text, String hint) {
        // Null becomes empty so that setSelection receives length 0; otherwise the cursor goes to
        // the end of the new text.
        if (text == null) {
            text = "";
        }
        editText.setText(text);
        editText.setSelection(text.length());
        editText.setHint(hint);
    }

    /**
     * true shows plain characters, false masks them as dots.
     */
    public void setPasswordVisible(boolean visible) {
        if (visible) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    public void setInputEnabled(boolean enable) {
        // Disabling also makes the field unfocusable and hides the clear button at once.
        clearEnabled = enable;
        editText.setEnabled(enable);
        if (enable) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
        } else {
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            clearButton.setVisibility(View.GONE);
        }
    }

    public void setInputType(int type) {
        // TYPE_CLASS_TEXT is always ORed in, so passing TYPE_TEXT_VARIATION_PASSWORD yields a text
        // password field.
        editText.setInputType(type | InputType.TYPE_CLASS_TEXT);
    }

    /**
     * Null or empty hides the hint line; the text is set in both cases.
     */
    public void setErrorHint(String error) {
        if (!TextUtils.isEmpty(error)) {
            hintView.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.GONE);
        }
        hintView.setText(error);
    }

    public void addWatcher(TextWatcher add) {
        editText.addTextChangedListener(add);
    }

    public String getText() {
        return editText.getText().toString();
    }

    /**
     * Replaces every existing filter with one length limit.
     */
    public void setMaxLength(int maxLength) {
        InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
        editText.setFilters(filters);
    }

    /**
     * A change of focus goes through the internal focus listener, which updates the underline and
     * clear button and then notifies any external listener.
     */
    public void setFocus(boolean focus) {
        if (focus) {
            editText.requestFocus();
        } else {
            editText.clearFocus();
        }
    }
}

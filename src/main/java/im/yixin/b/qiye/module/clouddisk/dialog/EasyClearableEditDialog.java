/*
 * Builds a dialog for entering one line of text. The constructor inflates the layout and wires
 * every control at once, so each setter works even before the dialog is shown. The clear button
 * empties the box, and a text watcher shows that button only while the box holds text. Cancel
 * dismisses by default, while the caller supplies the OK behaviour and reads the result with
 * getEditMessage.
 */
package im.yixin.b.qiye.module.clouddisk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import im.yixin.qiye.R;

/**
 * A dialog asking for one line of text (a folder or file name): a title, the edit box with a
 * button that clears it, and OK / cancel buttons whose listeners the caller sets.
 */
public class EasyClearableEditDialog extends Dialog {

    private final EditText mEditText;
    private final View mClearButton;
    private final TextView mTitleView;
    private final Button mPositiveButton;
    private final Button mNegativeButton;

    public EasyClearableEditDialog(Context context) {
        super(context);
        // The title feature has to be requested before setContentView, because window features
        // cannot be requested once content is set; the layout's own title view is used instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_easy_clearable_edit);
        mTitleView = findViewById(R.id.easy_edit_title);
        mEditText = findViewById(R.id.easy_edit_text);
        mClearButton = findViewById(R.id.easy_edit_clear);
        mPositiveButton = findViewById(R.id.easy_edit_ok);
        mNegativeButton = findViewById(R.id.easy_edit_cancel);
        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the box fires afterTextChanged, which then hides this button.
                mEditText.setText("");
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including those made by setEditText and the clear
                // button, so the clear button follows the text: "a" shows it and "" hides it.
                mClearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        mNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setEditTextSingleLine() {
        mEditText.setSingleLine(true);
    }

    /** Fills the box and puts the cursor after the text. */
    public void setEditText(String text) {
        mEditText.setText(text);
        // Putting the selection at the text's length places the cursor at the end; for example,
        // "report" puts it at 6.
        mEditText.setSelection(mEditText.getText().length());
    }

    public String getEditMessage() {
        return mEditText.getText().toString();
    }

    public EditText getEditView() {
        return mEditText;
    }

    /**
     * The OK button has no listener until this is called, so until then clicking it does nothing,
     * including not closing the dialog.
     */
    public void addPositiveButtonListener(View.OnClickListener listener) {
        mPositiveButton.setOnClickListener(listener);
    }

    /**
     * This replaces the default listener that dismisses the dialog, so a caller that still wants
     * the dialog closed must dismiss it itself.
     */
    public void addNegativeButtonListener(View.OnClickListener listener) {
        mNegativeButton.setOnClickListener(listener);
    }
}

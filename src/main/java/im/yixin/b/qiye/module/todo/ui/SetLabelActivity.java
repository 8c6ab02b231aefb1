/*
 * Lets the user type a label name of up to 20 characters, either creating a new label or renaming
 * one passed in the "label" extra, and returns the server's label to the caller. onCreate wires a
 * watcher that keeps the OK button and the "n/20" counter in step with the text. The OK click
 * sends the label through LabelsRemote.addLabels and keeps the returned transaction.
 * onReceiveRemote matches the reply against that transaction, then either finishes with RESULT_OK
 * and the response data or shows the server hint and stays open.
 */
package im.yixin.b.qiye.module.todo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.widget.NoEmojiClearableEditText;
import im.yixin.qiye.common.util2.ActionBarHelper;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.todo.data.Label;
import im.yixin.b.qiye.module.todo.data.source.LabelsRemote;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.qiye.R;

/**
 * 添加/编辑标签
 */
public class SetLabelActivity extends TActionBarActivity {

    /**
     * Shared by the input length filter and the counter text, so typing stops at 20 characters and
     * the counter never reads above 20.
     */
    public static final int MAX_INPUT_LENGTH = 20;

    private TextView mOkButton;
    private NoEmojiClearableEditText mInputView;
    private Label mLabel;
    private TextView mHintView;
    /**
     * Transaction of the latest save; onReceiveRemote ignores replies for any other transaction.
     */
    private FNHttpsTrans mFNHttpsTrans;

    /**
     * A null label opens the screen in create mode; the caller gets the result under request code
     * 2.
     */
    public static void start(Activity activity, Label label) {
        Intent intent = new Intent(activity, SetLabelActivity.class);
        if (label != null) {
            intent.putExtra("label", label);
        }
        activity.startActivityForResult(intent, 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_set_label);
        // Added with empty text; both branches at the end of onCreate set its text once mLabel is
        // known.
        mOkButton = ActionBarHelper.addRightTextButton(this, "", null);
        mInputView = (NoEmojiClearableEditText) findView(R.id.input);
        mInputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_INPUT_LENGTH)});
        mHintView = (TextView) findView(R.id.hint);
        mHintView.setText("0/20");
        // Registered before the edit-mode setText below, so prefilling the name runs this watcher,
        // enabling OK and setting the counter to the name's length.
        mInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty or blank input disables OK. The counter length is taken before trimming,
                // so "  a " counts as 4.
                mOkButton.setEnabled(s.toString().trim().length() > 0);
                mHintView.setText(s.length() + "/" + MAX_INPUT_LENGTH);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before comparing, so with an existing name "work" the input "work  "
                // counts as unchanged and the screen closes without a request.
                String inputText = mInputView.getText().toString().trim();
                Label label;
                if (mLabel != null) {
                    if (TextUtils.equals(inputText, mLabel.getName())) {
                        finish();  // 标签名称无变化
                        return;
                    }
                    // Create and edit share the same addLabels call; an edit keeps the existing id
                    // and a new label is sent with id 0.
                    label = new Label(mLabel.getId(), inputText, 0L);
                } else {
                    label = new Label(0L, inputText, 0L);
                }

                LoadingDialog.show(v.getContext());
                mFNHttpsTrans = LabelsRemote.addLabels(label);
            }
        });

        // Read after the listeners are attached; the click handler reads mLabel only when clicked,
        // so it sees this value.
        mLabel = (Label) getIntent().getSerializableExtra("label");
        if (mLabel != null) {
            setTitle(AppState.getStringRes(R.string.auto_gen_stringid352));
            mOkButton.setText(AppState.getStringRes(R.string.settings_modifypw_actionbtn_ok));
            mInputView.setText(mLabel.getName());
            mInputView.setSelection(mLabel.getName().length());
        } else {
            setTitle(AppState.getStringRes(R.string.auto_gen_stringid353));
            mOkButton.setText(AppState.getStringRes(R.string.settings_modifypw_actionbtn_ok));
            // In create mode nothing has been typed yet, so OK starts disabled until the watcher
            // sees non-blank text.
            mOkButton.setEnabled(false);
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        switch (remote.getAction()) {
            case 2135: {
                HttpTrans trans = (HttpTrans) remote.getPayload();
                // Only the reply to this screen's own request is handled; other 2135 actions pass
                // through untouched.
                if (trans.same(mFNHttpsTrans)) {
                    LoadingDialog.dismiss();
                    if (trans.isSuccess()) {
                        // The toast string depends on whether the screen was creating or editing a
                        // label.
                        ToastUtils.showToast(SetLabelActivity.this, AppState.getStringRes(mLabel == null ? R.string.auto_gen_stringid354 : R.string.auto_gen_stringid355));
                        Intent data = new Intent();
                        data.putExtra("label", trans.getResData());
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    } else {
                        HttpResHintUtils.showHint(SetLabelActivity.this, (FNHttpsTrans) trans);
                    }
                }
            }
            break;
        }
    }
}

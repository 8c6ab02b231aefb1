package im.yixin.b.qiye.module.login.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * The name is required: the submit button is enabled only while the name field holds text.
 */
class NameTextWatcher implements TextWatcher {

    private final LoginProfileActivity activity;

    NameTextWatcher(LoginProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.submitButton.setEnabled(s != null && !TextUtils.isEmpty(s.toString().trim()));
    }
}

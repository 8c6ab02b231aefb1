package im.yixin.b.qiye.module.login.activity;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's action key on the last profile field submits the profile.
 */
class ProfileEditorActionListener implements TextView.OnEditorActionListener {

    private final LoginProfileActivity activity;

    ProfileEditorActionListener(LoginProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        LoginProfileActivity.submit(activity);
        return true;
    }
}

package im.yixin.b.qiye.module.login.activity;

import android.view.View;

/**
 * The submit button sends the profile.
 */
class SubmitClickListener implements View.OnClickListener {

    private final LoginProfileActivity activity;

    SubmitClickListener(LoginProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LoginProfileActivity.submit(activity);
    }
}

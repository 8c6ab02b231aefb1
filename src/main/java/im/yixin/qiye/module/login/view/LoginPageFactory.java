/*
 * Maps the page-type constants to LoginPage subclasses. create builds a new page for the given
 * activity on each call, and any value outside the seven constants gives a FirstStepPage.
 */
package im.yixin.qiye.module.login.view;

import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;

public class LoginPageFactory {
        /**
         * Values 0 to 6; each page passes its own constant to the LoginPage constructor, which
         * tags the next button with it.
         */
        static final int PAGE_FIRST_STEP = 0;
        static final int PAGE_API_REGISTER = 1;
        static final int PAGE_RESEND_CODE = 2;
        static final int PAGE_PASSWORD = 3;
        static final int PAGE_FIND_PASSWORD = 4;
        static final int PAGE_FORGOT_PASSWORD = 5;
        static final int PAGE_CODE_VERIFY = 6;

  public static LoginPage create(TActionBarActivity activity, int pageType) {
    switch (pageType) {
        case PAGE_FIRST_STEP:
            return new FirstStepPage(activity);
        case PAGE_PASSWORD:
            return new PasswordPage(activity);
        case PAGE_FIND_PASSWORD:
            return new FindPasswordPage(activity);
        case PAGE_FORGOT_PASSWORD:
            return new ForgotPasswordPage(activity);
        case PAGE_RESEND_CODE:
            return new ResendCodePage(activity);
        case PAGE_API_REGISTER:
            return new LoginPageView(activity);
        case PAGE_CODE_VERIFY:
        	return new CodeVerifyPage(activity);
    }

    // Unknown types, for example 7 or -1, fall back to the first-step page.
    return new FirstStepPage(activity);
  }
}

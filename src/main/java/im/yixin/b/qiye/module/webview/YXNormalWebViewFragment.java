package im.yixin.b.qiye.module.webview;

import android.os.Bundle;

/**
 * The web view fragment for ordinary pages and web apps: loads the option's url, with a ticket
 * first when the url is one of the company's web apps.
 */
public class YXNormalWebViewFragment extends YXWebViewFragment {
    public static final String TAG = "YXNormalWebViewFragment";

    public static YXNormalWebViewFragment getFragment(Option option) {
        YXNormalWebViewFragment fragment = new YXNormalWebViewFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_PARAM, option);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void init() {
        parseIntentParam();
        initView();
        loadData();
        if (mOption != null) {
            loadFirstUrl(mOption.url);
        }
    }
}

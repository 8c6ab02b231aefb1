/*
 * Base fragment for the conference detail screen. Each subclass shows one conference state and
 * supplies its layout. A subclass's newInstance packs the conference and an initial-loading flag
 * into arguments through getBundle, and onCreate unpacks them again. Once the activity is created,
 * the theme and start time are filled in, and subclasses then run their own view setup after
 * calling super. The host activity is kept to supply the font and the shared actions.
 */
package im.yixin.b.qiye.module.telemeeting.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.b.qiye.module.telemeeting.TelDetailActivity;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.qiye.R;

import java.util.Date;

public abstract class BaseStrategy extends TFragment implements Strategy {
    protected TelBookConferenceResInfo mConference;
    protected TelDetailActivity mTelDetailActivity;
    /**
     * When true, subclasses that use it show a spinner instead of their details until the first
     * changeUi call.
     */
    protected boolean isInit;

    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";

    /**
     * Every subclass factory uses this. It is the only way mConference gets set, and initConMsg
     * reads mConference without a null check.
     */
    protected static Bundle getBundle(TelBookConferenceResInfo telBookConferenceResInfo, boolean isInit) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_PARAM1, telBookConferenceResInfo);
        bundle.putBoolean(ARG_PARAM2, isInit);
        return bundle;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a TelDetailActivity, or this cast throws a ClassCastException.
        mTelDetailActivity = (TelDetailActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mConference = (TelBookConferenceResInfo) getArguments().getSerializable(ARG_PARAM1);
            isInit = getArguments().getBoolean(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView() is non-null for this method and for the subclass
        // initView methods that follow.
        initConMsg();
    }

    public abstract int getLayoutId();

    private void initConMsg() {
        // Some layouts may lack a theme view, so it is optional. The start-time view below is read
        // without a check and must exist.
        TextView textView = (TextView) getView().findViewById(R.id.detail_theme);
        if (textView != null) {
            textView.setText(mConference.getTheme());
        }

        // The start time is formatted with dateFormat6 and followed by the localized "start"
        // suffix.
        String start = getString(R.string.tel_start);
        ((TextView) getView().findViewById(R.id.detail_start_time)).setText(DateUtils.formatDate(new Date(mConference.getStartTime()), DateUtils.dateFormat6) + start);
    }
}

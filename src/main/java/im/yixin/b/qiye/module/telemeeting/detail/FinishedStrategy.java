/*
 * Detail page for a conference that has ended. After the shared theme and start time are drawn,
 * the activity font is applied to the finish text. The update, remote and reset callbacks are
 * empty, so the page does not refresh.
 */
package im.yixin.b.qiye.module.telemeeting.detail;

import android.os.Bundle;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.qiye.R;

public class FinishedStrategy extends BaseStrategy {
    public static FinishedStrategy newInstance(TelBookConferenceResInfo telBookConferenceResInfo, boolean isInit) {
        FinishedStrategy fragment = new FinishedStrategy();
        fragment.setArguments(getBundle(telBookConferenceResInfo,isInit));
        return fragment;
    }

    @Override
    public StateFlag getState() {
        return StateFlag.FINISH;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    /**
     * Runs after the base class fills the common fields, because super.onActivityCreated is called
     * first.
     */
    private void initView() {
        ((TextView) getView().findViewById(R.id.detail_finish)).setTypeface(mTelDetailActivity.getFont());
    }

    /**
     * Empty, so the finished page ignores incoming conference data.
     */
    @Override
    public void changeUi(TelBookConferenceResInfo telBookConferenceResInfo) {

    }

    @Override
    public void onReceiveRemote(Remote r) {

    }

    @Override
    public void reset(TelBookConferenceResInfo info) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.tel_detail_finished;
    }
}

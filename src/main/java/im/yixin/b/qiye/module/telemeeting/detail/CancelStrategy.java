/*
 * Detail page for a cancelled conference. Apart from the shared theme and start time, it only sets
 * the activity font on its two hint texts. The update, remote and reset callbacks do nothing, so
 * the page stays as it was first drawn.
 */
package im.yixin.b.qiye.module.telemeeting.detail;

import android.os.Bundle;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.qiye.R;

public class CancelStrategy extends BaseStrategy {
    /**
     * The conference must be serializable, because getBundle stores it with putSerializable.
     */
    public static CancelStrategy newInstance(TelBookConferenceResInfo telBookConferenceResInfo, boolean isInit) {
        CancelStrategy fragment = new CancelStrategy();
        fragment.setArguments(getBundle(telBookConferenceResInfo, isInit));
        return fragment;
    }

    @Override
    public StateFlag getState() {
        return StateFlag.CANCEL;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        ((TextView) getView().findViewById(R.id.detail_cancel_hint)).setTypeface(mTelDetailActivity.getFont());
        ((TextView) getView().findViewById(R.id.detail_book_hint)).setTypeface(mTelDetailActivity.getFont());
    }

    /**
     * Left empty, because a cancelled conference needs no refresh.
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
        return R.layout.tel_detail_canceled;
    }
}

/*
 * Detail page for a booked conference that has not started yet. Its state flag is START. The
 * cancel button opens a confirmation dialog, and confirming it sends a cancel request for this
 * conference id. The forward button hands off to the host activity. The update, remote and reset
 * callbacks are empty, so the page does not redraw itself after the request.
 */
package im.yixin.b.qiye.module.telemeeting.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.qiye.R;

public class DntStartStrategy extends BaseStrategy implements View.OnClickListener {
    /**
     * The spinner and the not-started text take turns being visible through the show and hide
     * helpers below.
     */
    private ProgressBar progressBar;
    private TextView notStart;

    public static DntStartStrategy newInstance(TelBookConferenceResInfo telBookConferenceResInfo, boolean isInit) {
        DntStartStrategy fragment = new DntStartStrategy();
        fragment.setArguments(getBundle(telBookConferenceResInfo, isInit));
        return fragment;
    }

    @Override
    public StateFlag getState() {
        return StateFlag.START;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        notStart = (TextView) getView().findViewById(R.id.detail_not_start);
        notStart.setTypeface(mTelDetailActivity.getFont());
        progressBar = (ProgressBar) getView().findViewById(R.id.detail_loading);

        // Only these two buttons get this fragment as their listener, and onClick dispatches on
        // the view id.
        getView().findViewById(R.id.detail_cancel).setOnClickListener(this);
        getView().findViewById(R.id.detail_forward).setOnClickListener(this);
    }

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
        return R.layout.tel_detail_notstarted;
    }

    private void showProgressUi() {
        notStart.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hintProgressUi() {
        progressBar.setVisibility(View.INVISIBLE);
        notStart.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_cancel:
                cancelConference();
                break;
            case R.id.detail_forward:
                // Forwarding is done by the activity rather than by this fragment.
                mTelDetailActivity.forwardOther();
                break;
            default:
                break;
        }
    }

    private void cancelConference() {
        // The dialog's title and message use the same string resource.
        String message = getString(R.string.tel_cancel_book);
        String btnOk = getString(R.string.tel_cancel_msg);
        String title = getString(R.string.tel_cancel_book);
        String btnNo = getString(R.string.tel_dot_cancel);
        ConfirmDialog confirmDialog = ConfirmDialog.create(getContext(), message, btnOk, title, btnNo, false, new ConfirmDialog.ConfirmListener() {
            @Override
            public void doOkAction() {
                // ignore rapidly repeated confirmations
                if (!DateUtils.isRapidRepeat()) {
                    // The request is sent and its return value is not used.
                    FNHttpClient.telCancelConference(mConference.getId());
                }
            }

            @Override
            public void doCancelAction() {

            }
        });
        confirmDialog.show();
    }
}

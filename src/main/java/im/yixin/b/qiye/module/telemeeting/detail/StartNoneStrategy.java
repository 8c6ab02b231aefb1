/*
 * Detail page for a conference that has started. Its state flag is START_NONE. When created with
 * isInit set, it shows a spinner, and the first changeUi call carrying the same conference id
 * swaps the spinner for the hint texts. Only the forward button gets a listener, because the join
 * entries are hidden. The remote and reset callbacks do nothing.
 */
package im.yixin.b.qiye.module.telemeeting.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.module.telemeeting.TelJoinWayActivity;
import im.yixin.b.qiye.module.telemeeting.TelTellOtherActivity;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.qiye.R;

public class StartNoneStrategy extends BaseStrategy implements View.OnClickListener {
    private ProgressBar progressBar;
    private TextView runHint;
    private TextView detailNoneHint;

    public static StartNoneStrategy newInstance(TelBookConferenceResInfo telBookConferenceResInfo, boolean isInit) {
        StartNoneStrategy fragment = new StartNoneStrategy();
        fragment.setArguments(getBundle(telBookConferenceResInfo, isInit));
        return fragment;
    }

    @Override
    public StateFlag getState() {
        return StateFlag.START_NONE;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    /**
     * The views are looked up after the base class has filled in the theme and start time.
     */
    private void initView() {
        detailNoneHint = (TextView) getView().findViewById(R.id.detail_none_hint);
        detailNoneHint.setTypeface(mTelDetailActivity.getFont());
        runHint = (TextView) getView().findViewById(R.id.detail_run_hint);
        progressBar = (ProgressBar) getView().findViewById(R.id.detail_loading);

        // isInit comes from the factory arguments. When it is true, the hints stay hidden until
        // changeUi confirms the data for this conference.
        if (isInit) {
            showProgressUi();
        } else {
            hintProgressUi();
        }


        getView().findViewById(R.id.detail_forward).setOnClickListener(this);

        // Both join entries are hidden, and no click listener is set on either of them.
        getView().findViewById(R.id.detail_join_way).setVisibility(View.GONE);
        getView().findViewById(R.id.detail_join).setVisibility(View.GONE);
    }

    private void showProgressUi() {
        detailNoneHint.setVisibility(View.INVISIBLE);
        runHint.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hintProgressUi() {
        progressBar.setVisibility(View.INVISIBLE);
        detailNoneHint.setVisibility(View.VISIBLE);
        runHint.setVisibility(View.VISIBLE);
    }

    @Override
    public void changeUi(TelBookConferenceResInfo telBookConferenceResInfo) {
        // While the fragment is hidden, updates are dropped, so the spinner stays until a visible
        // update arrives.
        if (isHidden()) {
            return;
        }
        // Only updates for this conference's id count. The stored mConference is never replaced
        // here.
        if (telBookConferenceResInfo.getId() != mConference.getId()) {
            return;
        }
        // Only the first matching update changes the views, and later ones do nothing.
        if (isInit) {
            hintProgressUi();
            isInit = false;
        }
    }

    @Override
    public void onReceiveRemote(Remote r) {

    }

    @Override
    public void reset(TelBookConferenceResInfo info) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.tel_detail_start_none;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_forward:
                TelTellOtherActivity.start(getActivity(), mConference);
                break;
            case R.id.detail_join:
                // The activity reference is set in onAttach. The null check guards calls made
                // before that.
                if (mTelDetailActivity != null) {
                    mTelDetailActivity.joinMeetting();
                }
                break;
            case R.id.detail_join_way:
                TelJoinWayActivity.start(getActivity(), mConference);
                break;
            default:
                break;
        }
    }
}

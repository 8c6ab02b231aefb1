/*
 * Detail page for a conference that is under way. It shows how many people are online and a
 * running call duration. A Handler runnable counts the duration up once per second from the last
 * value the server reported. Each changeUi call stores the new conference data, hides the initial
 * spinner the first time, and restarts the counter from the new duration. The join entries are
 * hidden, so only forwarding is wired to this fragment.
 */
package im.yixin.b.qiye.module.telemeeting.detail;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.b.qiye.module.telemeeting.TelJoinWayActivity;
import im.yixin.b.qiye.module.telemeeting.TelTellOtherActivity;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.qiye.R;

public class StartStrategy extends BaseStrategy implements View.OnClickListener {
    private ProgressBar mProgressBar;
    private TextView mDuration;
    private TextView mDurationHint;
    private TextView mCallerNum;
    private TextView mCallerNumHint;

    /**
     * Seconds counter shown by the timer. It is reset from the conference data on each
     * resetTimeAndNum call and then rises by one on each tick.
     */
    private int duration;

    /**
     * Created in onActivityCreated before initView, because resetTimeAndNum uses it right away.
     */
    private Handler mHandler;
    /**
     * The current tick chain. It is kept so that a restart can remove it first.
     */
    private Runnable mTimeRunnable;

    public static StartStrategy newInstance(TelBookConferenceResInfo telBookConferenceResInfo, boolean isInit) {
        StartStrategy fragment = new StartStrategy();
        fragment.setArguments(getBundle(telBookConferenceResInfo, isInit));
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHandler = new Handler();
        initView();
    }

    private void initView() {
        mDuration = (TextView) getView().findViewById(R.id.detail_duration);
        mDuration.setTypeface(mTelDetailActivity.getFont());
        mCallerNum = (TextView) getView().findViewById(R.id.detail_caller_num);
        mCallerNum.setTypeface(mTelDetailActivity.getFont());

        mDurationHint = (TextView) getView().findViewById(R.id.detail_duration_hint);
        mCallerNumHint = (TextView) getView().findViewById(R.id.detail_num_hint);
        mProgressBar = (ProgressBar) getView().findViewById(R.id.detail_loading);

        if (isInit) {
            showProgressUi();
        } else {
            hintProgressUi();
        }

        getView().findViewById(R.id.detail_forward).setOnClickListener(this);
        getView().findViewById(R.id.detail_join_way).setVisibility(View.GONE);
        getView().findViewById(R.id.detail_join).setVisibility(View.GONE);

        // Draws the online count and starts the timer as soon as the view exists.
        resetTimeAndNum();
    }

    private void showProgressUi() {
        mDuration.setVisibility(View.INVISIBLE);
        mCallerNum.setVisibility(View.INVISIBLE);
        mDurationHint.setVisibility(View.INVISIBLE);
        mCallerNumHint.setVisibility(View.INVISIBLE);
        mCallerNumHint.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void hintProgressUi() {
        mProgressBar.setVisibility(View.INVISIBLE);
        mDuration.setVisibility(View.VISIBLE);
        mCallerNum.setVisibility(View.VISIBLE);
        mDurationHint.setVisibility(View.VISIBLE);
        mCallerNumHint.setVisibility(View.VISIBLE);
    }

    @Override
    public void changeUi(TelBookConferenceResInfo data) {
        // Unlike StartNoneStrategy, this replaces the stored conference without checking the id or
        // whether the fragment is hidden.
        this.mConference = data;
        if (isInit) {
            hintProgressUi();
            isInit = false;
        }
        resetTimeAndNum();
    }

    private void resetTimeAndNum() {
        String num = getString(R.string.person);
        // The online count is refreshed even while hidden. Only the timer restart depends on
        // visibility.
        mCallerNum.setText(mConference.getOnlineNum() + num);
        if (isAdded() && !isHidden()) {
            // Counting continues from the server value. For example, if the server reports 125,
            // the tick shows 125 formatted, and a second later it shows 126.
            duration = mConference.getDuration();
            // Removing the old runnable keeps a single chain running. Without it, each changeUi
            // would add another chain, and the counter would advance once per chain each second.
            if (mTimeRunnable != null) {
                mHandler.removeCallbacks(mTimeRunnable);
            }

            // ticks the shown duration once per second while the fragment is visible
            mTimeRunnable = new Runnable() {
                @Override
                public void run() {
                    // A detached or hidden fragment ends the chain. Showing the fragment again
                    // does not restart the timer until resetTimeAndNum runs again.
                    if (!isAdded() || isHidden()) {
                        mHandler.removeCallbacks(this);
                        return;
                    }
                    String durationStr = DateUtils.formatDurationMinSec(duration);
                    mDuration.setText(durationStr);
                    duration++;
                    // The runnable reposts itself, which makes it tick once a second.
                    mHandler.postDelayed(this, 1000L);
                }
            };
            // The first tick runs at once, so the duration appears without waiting a second.
            mHandler.post(mTimeRunnable);
        }
    }

    @Override
    public StateFlag getState() {
        // Returns the same flag as DntStartStrategy.
        return StateFlag.START;
    }

    @Override
    public void onReceiveRemote(Remote r) {

    }

    @Override
    public void reset(TelBookConferenceResInfo info) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.tel_detail_underway;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_forward:
                TelTellOtherActivity.start(getActivity(), mConference);
                break;
            case R.id.detail_join:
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

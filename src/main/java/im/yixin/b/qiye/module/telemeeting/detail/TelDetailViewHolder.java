/*
 * Shows one phone conference's detail screen by putting a single strategy fragment for its current
 * state into the tel_detail_root container. init stores the conference, works out a StateFlag from
 * its show state and online count, and adds the matching fragment. For the not-started and started
 * states, init also asks the server for fresh detail and status. onReceiveRemote takes HTTP
 * results and push messages, drops those for other conference ids, and passes the rest to
 * onStateChanged. onStateChanged either updates the shown fragment in place or replaces it with
 * the fragment for the new state. mTelBookConferenceResInfo and mCurrentStategy are read by every
 * handler, so init must run before any remote arrives.
 */
package im.yixin.b.qiye.module.telemeeting.detail;

import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.b.qiye.module.telemeeting.TelDetailActivity;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.b.qiye.network.http.trans.TelCancelTrans;
import im.yixin.b.qiye.network.http.trans.TelGetDetailAndStatusTrans;
import im.yixin.b.qiye.nim.fnpush.msg.PushTelCallerChangeMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushTelEndNotifyMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushTelStartMsg;
import im.yixin.b.qiye.nim.trans.NimTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;

public class TelDetailViewHolder {
    private TelDetailActivity mActivity;
    private FrameLayout mRoot;
    private TelBookConferenceResInfo mTelBookConferenceResInfo;

    /**
     * The strategy now on screen. It is cast to Fragment when added or replaced, so every strategy
     * that getStrategyByShowState returns has to be a fragment.
     */
    private Strategy mCurrentStategy;

    public TelDetailViewHolder(TelDetailActivity activity) {
        mActivity = activity;
        // The same view id is the container that addFragment and replaceFragment use.
        mRoot = (FrameLayout) mActivity.findViewById(R.id.tel_detail_root);
    }

    public void init(TelBookConferenceResInfo telBookConferenceResInfo) {
        mTelBookConferenceResInfo = telBookConferenceResInfo;
        StateFlag stateFlag = getState();
        // isFirst is true only here; strategies built later by onStateChanged get false.
        mCurrentStategy = getStrategyByShowState(stateFlag, true);
        addFragment((Fragment) mCurrentStategy);
        // Only live states ask for fresh status; FINISH and CANCEL show their data as given and
        // send no request.
        boolean flag = stateFlag == StateFlag.START || stateFlag == StateFlag.DNOT_START || stateFlag == StateFlag.START_NONE;
        // The detail request goes out only when the network check passes; the string resource is
        // handed to that check.
        if (flag && NetworkUtils2.checkNetworkWithRes(mActivity, R.string.network_is_not_available2)) {
            FNHttpClient.telGetDetailAndStatus(mTelBookConferenceResInfo.getId());
        }
    }

    private void addFragment(Fragment fragment) {
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.tel_detail_root, fragment, fragment.getClass().getSimpleName());
        // Plain commit is used for the first fragment, while later swaps use
        // commitAllowingStateLoss in replaceFragment.
        transaction.commit();
    }

    public void onReceiveRemote(Remote result) {
        // What 2000 carries is an HTTP transaction as payload, and what 7000 carries is a NimTrans
        // wrapping a push message.
        if (result.getWhat() == 2000) {
            switch (result.getAction()) {
                case 2068:
                    // Action 2068 carries the detail-and-status transaction requested by init or
                    // by the 7010 push below.
                    TelGetDetailAndStatusTrans telGetDetailAndStatusTrans = (TelGetDetailAndStatusTrans) result.getPayload();
                    if (telGetDetailAndStatusTrans.isSuccess()) {
                        TelBookConferenceResInfo info = (TelBookConferenceResInfo) telGetDetailAndStatusTrans.getResData();
                        // A result for a different conference id is dropped without any UI change.
                        if (info.getId() == mTelBookConferenceResInfo.getId()) {
                            onStateChanged(info);
                            return;
                        }
                        return;
                    }
                    // When the status request fails, only the StartNone screen is redrawn, using
                    // the data already held; other states stay as they are.
                    if (mCurrentStategy instanceof StartNoneStrategy) {
                        mCurrentStategy.changeUi(mTelBookConferenceResInfo);
                    }
                    return;
                case 2069:
                    // Action 2069 carries a cancel transaction; on success its returned info goes
                    // through onStateChanged, which swaps the screen if the state has changed.
                    TelCancelTrans telCancelTrans = (TelCancelTrans) result.getPayload();
                    if (telCancelTrans.isSuccess()) {
                        TelBookConferenceResInfo info = (TelBookConferenceResInfo) telCancelTrans.getResData();
                        if (info.getId() == mTelBookConferenceResInfo.getId()) {
                            onStateChanged(info);
                        }
                    } else if (mActivity != null && !mActivity.isFinishing()) {
                        String resMsg = telCancelTrans.getResMsg();
                        if (!StringUtils.isEmpty(resMsg)) {
                            ToastUtils.showToast(mActivity, telCancelTrans.getResMsg());
                        } else {
                            HttpResHintUtils.showHint(mActivity, telCancelTrans);
                        }
                    }
                    return;
            }
        } else if (result.getWhat() == 7000) {
            NimTrans nimTrans = (NimTrans) result.getPayload();
            switch (result.getAction()) {
                // 电话会议结束通知
                case 7014:
                    PushTelEndNotifyMsg pushTelEndNotifyMsg = (PushTelEndNotifyMsg) nimTrans.getResData();
                    TelBookConferenceResInfo info = pushTelEndNotifyMsg.getData();
                    // Acts only when the pushed info maps to a state other than the one shown, so
                    // a repeated end push does not redraw the screen.
                    if (info.getId() == mTelBookConferenceResInfo.getId() && getState(info) != mCurrentStategy.getState()) {
                        onStateChanged(info);
                    }
                    break;
                // 电话会议主叫变化通知
                case 7015:
                    PushTelCallerChangeMsg pushTelCallerChangeMsg = (PushTelCallerChangeMsg) nimTrans.getResData();
                    // info is the variable declared in the 7014 case; all cases of this switch
                    // share one scope.
                    info = pushTelCallerChangeMsg.getData();
                    if (info.getId() == mTelBookConferenceResInfo.getId()) {
                        // Caller changes go through the freshness check in onJoinedNumberChanged,
                        // not straight to onStateChanged.
                        onJoinedNumberChanged(info);
                    }
                    break;
                // 电话会议开始通知
                case 7010:
                    PushTelStartMsg pushTelStartMsg = (PushTelStartMsg) nimTrans.getResData();
                    // 推送列表包含当前会议且会议未结束时，重新请求会议状态
                    if (isInWillStartTel(pushTelStartMsg.getData().getList())) {
                        // The state comes from the held data, not the push, so a conference
                        // already finished or cancelled here is not requested again.
                        StateFlag state = getState();
                        boolean flag = state == StateFlag.START || state == StateFlag.DNOT_START || state == StateFlag.START_NONE;
                        if (flag) {
                            FNHttpClient.telGetDetailAndStatus(mTelBookConferenceResInfo.getId());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Linear search by id; a null or empty push list gives false.
     */
    private boolean isInWillStartTel(ArrayList<TelBookConferenceResInfo> list) {
        if (list == null || list.size() == 0) {
            return false;
        }
        boolean in = false;
        for (TelBookConferenceResInfo info : list) {
            if (mTelBookConferenceResInfo.getId() == info.getId()) {
                in = true;
                break;
            }
        }
        return in;
    }

    /**
     * Applies a push only if it is newer: currentTime strictly greater and serialId not lower.
     * With held values 100/5, a push of 120/5 is applied, 120/4 is dropped and 100/6 is dropped.
     */
    private void onJoinedNumberChanged(TelBookConferenceResInfo info) {
        if (info.getCurrentTime() > mTelBookConferenceResInfo.getCurrentTime()
                && info.getSerialId() >= mTelBookConferenceResInfo.getSerialId()) {
            onStateChanged(info);
        }
    }

    /**
     * The state is computed from the incoming info before the field is replaced. The field must be
     * assigned before getStrategyByShowState, because that method builds the fragment from the
     * field rather than from a parameter.
     */
    private void onStateChanged(TelBookConferenceResInfo telBookConferenceResInfo) {
        StateFlag state = getState(telBookConferenceResInfo);
        mTelBookConferenceResInfo = telBookConferenceResInfo;
        if (state == mCurrentStategy.getState()) {
            mCurrentStategy.changeUi(telBookConferenceResInfo);
        } else {
            mCurrentStategy = getStrategyByShowState(state, false);
            replaceFragment((Fragment) mCurrentStategy);
            // Only the not-started fragment gets an explicit changeUi right after the swap; the
            // others rely on the info passed to newInstance.
            if (state == StateFlag.DNOT_START) {
                mCurrentStategy.changeUi(mTelBookConferenceResInfo);
            }
        }
    }

    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.tel_detail_root, fragment, fragment.getClass().getSimpleName());
        // commitAllowingStateLoss lets a swap triggered by a late HTTP or push result go through
        // after the activity has saved its state, instead of throwing.
        transaction.commitAllowingStateLoss();
    }

    public StateFlag getState() {
        return getState(mTelBookConferenceResInfo);
    }

    /**
     * Show state 1 maps to DNOT_START, 3 to FINISH and 4 to CANCEL. Show state 2 maps to START
     * when onlineNum is above 0, otherwise to START_NONE; for example, 2 with 0 online gives
     * START_NONE. Any other value falls back to DNOT_START.
     */
    public StateFlag getState(TelBookConferenceResInfo telBookConferenceResInfo) {
        StateFlag flag = StateFlag.DNOT_START;
        switch (telBookConferenceResInfo.getShowState()) {
            case 1:
                flag = StateFlag.DNOT_START;
                break;
            case 2:
                if (telBookConferenceResInfo.getOnlineNum() > 0) {
                    flag = StateFlag.START;
                } else {
                    flag = StateFlag.START_NONE;
                }
                break;
            case 3:
                flag = StateFlag.FINISH;
                break;
            case 4:
                flag = StateFlag.CANCEL;
                break;
        }
        return flag;
    }

    /**
     * Builds the fragment from the current mTelBookConferenceResInfo, not from an argument, so
     * callers set that field first.
     */
    private Strategy getStrategyByShowState(StateFlag stateFlag, boolean isFirst) {
        BaseStrategy fragment = null;
        switch (stateFlag) {
            case START_NONE:
                fragment = StartNoneStrategy.newInstance(mTelBookConferenceResInfo, isFirst);
                break;
            case START:
                fragment = StartStrategy.newInstance(mTelBookConferenceResInfo, isFirst);
                break;
            case FINISH:
                fragment = FinishedStrategy.newInstance(mTelBookConferenceResInfo, isFirst);
                break;
            case DNOT_START:
                fragment = DntStartStrategy.newInstance(mTelBookConferenceResInfo, isFirst);
                break;
            case CANCEL:
                fragment = CancelStrategy.newInstance(mTelBookConferenceResInfo, isFirst);
                break;
        }
        return fragment;
    }

    public FrameLayout getRoot() {
        return mRoot;
    }
}

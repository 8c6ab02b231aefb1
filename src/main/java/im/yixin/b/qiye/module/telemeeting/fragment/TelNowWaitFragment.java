/*
 * Waiting screen for a created instant meeting: getFragment returns a new instance on each call,
 * the view comes from tel_now_wait, and every Remote event is ignored here.
 */
package im.yixin.b.qiye.module.telemeeting.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.R;

/**
 * 即时会议已创建、等待系统来电：the host activity opens the meeting when the call starts (7026).
 */
public class TelNowWaitFragment extends TFragment {

    public static TelNowWaitFragment getFragment() {
        return new TelNowWaitFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.tel_now_wait, container, false);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }
}

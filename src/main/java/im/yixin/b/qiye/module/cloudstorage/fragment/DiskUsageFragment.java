/*
 * Shows a footer with the used and total space of one disk, plus a progress bar whose colour
 * depends on how full the disk is. A request goes out in onStart, when the shared
 * FileSharedViewModel reports a created file, and when remote action 2148 arrives. The reply comes
 * back as remote action 2154. It is accepted only if it matches the latest request, then stored
 * and drawn by updateDiskUsage. The corp-disk flag comes from the fragment arguments and is read
 * in onActivityCreated, before any request is made.
 */
package im.yixin.b.qiye.module.cloudstorage.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.cloudstorage.viewmodel.FileSharedViewModel;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.res.FetchDiskUsageResInfo;
import im.yixin.b.qiye.network.http.trans.FetchDiskUsageTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.qiye.R;

public class DiskUsageFragment extends TFragment {

    /**
     * Argument key written by newInstance and read back in onActivityCreated; both must use this
     * same constant.
     */
    private static final String KEY_COPR_DISK = "COPR_DISK";

    private RelativeLayout mRlDiskUsage;

    private TextView mTvDiskUsage;

    private ProgressBar mPbDiskUsage;

    /**
     * Handle of the most recent usage request; onReceiveRemote compares incoming replies against
     * it so replies to other requests are ignored.
     */
    private HttpTrans mHttpTrans;

    /**
     * Last successful usage reply; while it is null, updateDiskUsage hides the whole footer.
     */
    private FetchDiskUsageResInfo mFetchDiskUsageResInfo;

    private boolean mIsCorpDisk;

    private boolean mInit;

    /**
     * Set in onActivityCreated so that updateDiskUsage does nothing if called before the fragment
     * is set up.
     */
    private boolean mIsActivityCreated;

    public static DiskUsageFragment newInstance(boolean isCorpDisk) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_COPR_DISK, isCorpDisk);
        DiskUsageFragment fragment = new DiskUsageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_disk_usage, container, false);
        mRlDiskUsage = view.findViewById(R.id.rl_disk_usage);
        mTvDiskUsage = view.findViewById(R.id.tv_disk_usage);
        mPbDiskUsage = view.findViewById(R.id.pb_disk_usage);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read here rather than in onStart because onStart runs after onActivityCreated and needs
        // the flag for its first request.
        mIsCorpDisk = getArguments().getBoolean(KEY_COPR_DISK);
        mIsActivityCreated = true;
        FileSharedViewModel fileSharedViewModel = getSharedViewModel(FileSharedViewModel.class);
        // The observer is bound to this fragment's lifecycle; only a non-null true value triggers
        // a forced refresh, while null or false is ignored.
        fileSharedViewModel.observeFileCreated().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean != null && aBoolean) {
                    fetchDiskUsage(mIsCorpDisk, true);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        fetchDiskUsage(mIsCorpDisk, true);
    }

    private void fetchDiskUsage(boolean isCorp, boolean isForceRefresh) {
        // With no network no request is sent and mHttpTrans keeps its old handle, so a late reply
        // to the previous request can still be accepted.
        if (NetworkUtils2.isNetworkAvailable(getActivity())) {
            mHttpTrans = FNHttpClient.fetchDiskUsage(isCorp, isForceRefresh);
        }
    }

    public void updateDiskUsage() {
        if (!mIsActivityCreated) {
            return;
        }
        if (mFetchDiskUsageResInfo == null) {
            mRlDiskUsage.setVisibility(View.GONE);
        } else {
            mRlDiskUsage.setVisibility(View.VISIBLE);
            mTvDiskUsage.setText(AppState.getFormattedString(R.string.auto_gen_stringid518, FileUtil.formatFileSizePrecise(mFetchDiskUsageResInfo.getUseSize()),
                    FileUtil.formatFileSizePrecise(mFetchDiskUsageResInfo.getFullSize())));
            // Fraction of the disk in use, e.g. 3.5 GB used of 5 GB gives 0.7.
            double usage = (double) mFetchDiskUsageResInfo.getUseSize() / (double) mFetchDiskUsageResInfo.getFullSize();
            int resId;
            // Bounds are inclusive: up to 0.7 is low and above 0.7 up to 0.9 is mid, so 0.7 picks
            // low; anything above 0.9, e.g. 4.6/5 = 0.92, picks high.
            if (usage <= 0.7d) {
                resId = R.drawable.pb_low_disk_usage;
            } else if (usage <= 0.9d) {
                resId = R.drawable.pb_mid_disk_usage;
            } else {
                resId = R.drawable.pb_high_disk_usage;
            }
            mPbDiskUsage.setProgressDrawable(getResources().getDrawable(resId));
            // The fraction is scaled to the bar's maximum and truncated, e.g. 0.456 with max 100
            // gives 45.
            mPbDiskUsage.setProgress((int) (usage * mPbDiskUsage.getMax()));
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Action 2148 forces a new request for the same disk type.
        if (remote.getAction() == 2148) {
            fetchDiskUsage(mIsCorpDisk, true);
        } else if (remote.getAction() == 2154) {
            FetchDiskUsageTrans trans = (FetchDiskUsageTrans) remote.getPayload();
            // A reply is used only if it is the same transaction as the latest request and it
            // succeeded; otherwise the previously shown usage stays unchanged.
            if (trans.same(mHttpTrans) && trans.isSuccess()) {
                mFetchDiskUsageResInfo = (FetchDiskUsageResInfo) trans.getResData();
                updateDiskUsage();
            }
        }
    }
}

/*
 * Hosts the root file list for one disk type and, in view mode only, a disk-usage footer below it.
 * Both children are created and added in onActivityCreated. onStart runs after that, so it can
 * safely call the list's syncRemoteFile. The disk type and browser mode come from the arguments
 * read in onCreate.
 */
package im.yixin.b.qiye.module.cloudstorage.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.model.common.BrowserMode;
import im.yixin.b.qiye.module.cloudstorage.CloudStorageHelper;
import im.yixin.qiye.R;

public class MainDiskFragment extends TFragment {

    private static final String KEY_TYPE = "disktype";

    private static final String KEY_BROWSER = "browser_mode";

    private FileListFragment mFileListFragment;

    private int mDiskType;

    private BrowserMode browserMode;

    /**
     * The keys used here must match those read in onCreate; the browser mode is stored as a
     * Serializable.
     */
    public static MainDiskFragment newInstance(int diskType, BrowserMode mode) {
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, diskType);
        args.putSerializable(KEY_BROWSER, mode);
        MainDiskFragment fragment = new MainDiskFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDiskType = getArguments().getInt(KEY_TYPE);
        browserMode = (BrowserMode) getArguments().getSerializable(KEY_BROWSER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_main_disk, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Relies on initView having created mFileListFragment in onActivityCreated, which the
        // lifecycle runs before onStart.
        mFileListFragment.syncRemoteFile(0L);
    }

    private void initView() {
        // Passing RootFileListFragment makes the list use its whole-disk sync and its
        // permission-based refresh.
        mFileListFragment = FileListFragment.newInstance(RootFileListFragment.class, browserMode, mDiskType);
        mFileListFragment.setContainerId(R.id.fl_content);
        addFragment(mFileListFragment);

        // The usage footer is shown only in MODE_VIEW; its corp-disk flag is derived from this
        // fragment's disk type.
        if (browserMode == BrowserMode.MODE_VIEW) {
            TFragment diskUsageFragment = DiskUsageFragment.newInstance(CloudStorageHelper.isCorpDisk(mDiskType));
            diskUsageFragment.setContainerId(R.id.fl_footer);
            addFragment(diskUsageFragment);
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {

    }

    /**
     * Returns null until onActivityCreated has run initView.
     */
    public FileListFragment getFileListFragment() {
        return mFileListFragment;
    }
}

/*
 * Shows the two cloud disks as ViewPager pages and keeps the toggle buttons, current page, disk
 * type, shared view model and toolbar in step. Page swipes and toggle clicks both go through
 * switchDiskType, which resets the view model to the disk's top level (id 0), reloads that page's
 * list and recomputes the toolbar. updateActionBar picks buttons from disk type, login status,
 * file role and browser mode, and reruns on login status changes and remote action 2155. The
 * add-file menu sends uploads and new folders to whichever page is current.
 */
package im.yixin.b.qiye.module.cloudstorage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import im.yixin.b.qiye.application.FNActivity;
import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.b.qiye.model.common.BrowserMode;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.cloudstorage.AddFileMenuHelper;
import im.yixin.b.qiye.module.cloudstorage.FilePermissionManager;
import im.yixin.b.qiye.module.cloudstorage.fragment.FileListFragment;
import im.yixin.b.qiye.module.cloudstorage.fragment.FileSelectionActionFragment;
import im.yixin.b.qiye.module.cloudstorage.fragment.MainDiskFragment;
import im.yixin.b.qiye.module.cloudstorage.model.DiskFileUploadRecord;
import im.yixin.b.qiye.module.cloudstorage.model.FileItem;
import im.yixin.b.qiye.module.cloudstorage.viewmodel.FileSharedViewModel;
import im.yixin.b.qiye.network.http.res.CreateFileResInfo;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class MainStorageActivity extends FNActivity implements View.OnClickListener {
    private static final String TAG = "MainStorageActivity";

    private Toolbar mToolbar;
    private RelativeLayout mRlDiskType;
    private CheckedTextView mBtnPersonDisk;
    private CheckedTextView mBtnCorpDisk;
    private ViewPager mVpFiles;
    private ImageButton mBtnAddFile;
    private ImageButton mBtnSetAdmin;
    private TextView mBtnCancel;
    /**
     * The adapter and every lookup use mVpFiles.getCurrentItem() as the index into this list.
     */
    private List<MainDiskFragment> mFragmentList;

    private FileSharedViewModel fileSharedViewModel;

    private BrowserMode browserMode;
    /**
     * Only ever set to 0 in this class, so the add menu always targets the disk's top level.
     */
    private long mFileId;
    /**
     * -1 matches neither disk type, so the first switchDiskType call from initView is not skipped
     * by its equality check.
     */
    private int mDiskType = -1;

    private AddFileMenuHelper mAddFileMenuHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main_storage);

        // Read before initView, which needs it for the footer, the tab memory and the toolbar.
        browserMode = (BrowserMode) getIntent().getSerializableExtra("browser_mode");
        fileSharedViewModel = getViewModel(FileSharedViewModel.class);
        findViews();
        setViewListeners();
        initView();

        // Observed with this activity as lifecycle owner, so toolbar visibility follows login
        // status changes while the activity is active.
        AppState.getLoginStatusLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLogin) {
                updateActionBar();
            }
        });
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Only action 2155 is handled, by recomputing the toolbar; other actions are ignored.
        switch (remote.getAction()) {
            case 2155:
                updateActionBar();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mAddFileMenuHelper.onActivityResult(requestCode, resultCode, data);
    }

    private void initView() {
        setSupportActionBar(mToolbar);
        mFragmentList = new ArrayList<>(2);

        // page 0 shows the personal disk (type 1), page 1 the corporate disk (type 0)
        mFragmentList.add(MainDiskFragment.newInstance(1, browserMode));
        mFragmentList.add(MainDiskFragment.newInstance(0, browserMode));

        // getItem returns the two prebuilt instances from mFragmentList instead of creating new
        // ones.
        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mFragmentList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }
        };
        mVpFiles.setAdapter(fragmentPagerAdapter);
        mVpFiles.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe goes through the same path as a toggle click.
                switchDiskType(position == 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        if (browserMode.needShowFooter()) {
            FileSelectionActionFragment fragment = FileSelectionActionFragment.newInstance(browserMode);
            fragment.setContainerId(R.id.fragment_selection_container);
            addFragment(fragment);
        }

        // Both callbacks look up the current page when they fire, so an upload or folder finishing
        // after a swipe goes to the page then showing; if that page has no list fragment yet,
        // nothing is told.
        AddFileMenuHelper.OnAddFileListener onAddFileListener = new AddFileMenuHelper.OnAddFileListener() {
            @Override
            public void onUploadFile(@Nullable DiskFileUploadRecord uploadRecord) {
                FileListFragment fileListFragment = mFragmentList.get(mVpFiles.getCurrentItem()).getFileListFragment();
                if(fileListFragment != null){
                    fileListFragment.onUploadFile(uploadRecord);
                }
            }

            @Override
            public void onCreateFolder(@Nullable CreateFileResInfo createFileResInfo) {
                FileListFragment fileListFragment = mFragmentList.get(mVpFiles.getCurrentItem()).getFileListFragment();
                if(fileListFragment != null){
                    fileListFragment.onCreateFolder(createFileResInfo);
                }
            }
        };
        mAddFileMenuHelper = new AddFileMenuHelper(this, onAddFileListener);
        mFileId = 0;
        // With tab memory, a saved 0 reopens the corporate disk, because switchDiskType(true)
        // stores type 0, and any other value opens personal; without it the screen always starts
        // on personal.
        if (browserMode.needRememberTab()) {
            switchDiskType(AccountPrefs.getCloudDiskTab() == 0);
        } else {
            switchDiskType(false);
        }
    }

    private void setViewListeners() {
        mBtnPersonDisk.setOnClickListener(this);
        mBtnCorpDisk.setOnClickListener(this);
        mBtnAddFile.setOnClickListener(this);
        mBtnSetAdmin.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    private void findViews() {
        mToolbar = findViewById(R.id.toolbar);
        mRlDiskType = findViewById(R.id.rl_disk_type);
        mBtnPersonDisk = findViewById(R.id.btn_person_disk);
        mBtnCorpDisk = findViewById(R.id.btn_corp_disk);
        mVpFiles = findViewById(R.id.vp_files);
        // The btn_more view is the add-file button, which is why onClick's btn_more case opens the
        // add menu.
        mBtnAddFile = findViewById(R.id.btn_more);
        mBtnSetAdmin = findViewById(R.id.btn_admin);
        mBtnCancel = findViewById(R.id.btn_cancel);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_person_disk:
                switchDiskType(false);
                break;
            case R.id.btn_corp_disk:
                switchDiskType(true);
                break;
            case R.id.btn_more:
                // Does nothing while the current page has no list fragment; otherwise the menu
                // targets mFileId (0) on the current disk with that page's items.
                FileListFragment fileListFragment = mFragmentList.get(mVpFiles.getCurrentItem()).getFileListFragment();
                if (fileListFragment == null) {
                    break;
                }
                List<FileItem> fileItemList = fileListFragment.getFileList();
                mAddFileMenuHelper.showActionMenu(mBtnAddFile, mDiskType, mFileId, fileItemList);
                break;
            case R.id.btn_admin:
                SetAdminActivity.start(this);
                break;
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mAddFileMenuHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Maps the flag to a disk type (true gives 0, false gives 1) and returns at once when that
     * type is already current.
     */
    protected void switchDiskType(boolean corpDisk) {
        int newDiskType = corpDisk ? 0 : 1;
        if (mDiskType == newDiskType) {
            return;
        }
        // A missing network only shows a toast; the switch still goes ahead.
        if (!NetworkUtils2.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, R.string.network_fail);
        }
        mBtnPersonDisk.setChecked(!corpDisk);
        mBtnCorpDisk.setChecked(corpDisk);
        mVpFiles.setCurrentItem(corpDisk ? 1 : 0);
        mDiskType = corpDisk ? 0 : 1;
        if (browserMode.needRememberTab()) {
            AccountPrefs.setCloudDiskTab(mDiskType);
        }

        // The view model restarts at directory 0 with no path stack, and the page's list below
        // syncs directory 0 to match.
        fileSharedViewModel.setEssentialInfo(browserMode, mDiskType, 0, null);
        FileListFragment fileListFragment = mFragmentList.get(mVpFiles.getCurrentItem()).getFileListFragment();
        if(fileListFragment != null){
            fileListFragment.syncRemoteFile(0);
        }
        updateActionBar();
    }

    /**
     * On disk type 1 set-admin stays hidden and adding is allowed. On type 0, set-admin needs
     * login status 3, and adding needs login status 3 or a FilePermissionManager role of 0 or 1
     * for id 0; e.g. another status with role 2 hides both.
     */
    private void updateActionBar() {
        boolean showSetAdmin = false;
        boolean canAddFile = true;
        if (mDiskType == 0) {
            showSetAdmin = AppState.getLoginStatus() == 3;
            int role = FilePermissionManager.getInstance().getFileRole(0, true);
            canAddFile = AppState.getLoginStatus() == 3 ||
                    role == 0 || role == 1;
        }
        // Only view mode shows add, set-admin and the up arrow; the other modes show just cancel.
        if (browserMode == BrowserMode.MODE_VIEW) {
            mBtnCancel.setVisibility(View.GONE);
            mBtnSetAdmin.setVisibility(showSetAdmin ? View.VISIBLE : View.GONE);
            mBtnAddFile.setVisibility(canAddFile ? View.VISIBLE : View.GONE);
            setDisplayHomeAsUpEnabled(true);
        } else {
            mBtnCancel.setVisibility(View.VISIBLE);
            mBtnSetAdmin.setVisibility(View.GONE);
            mBtnAddFile.setVisibility(View.GONE);
            setDisplayHomeAsUpEnabled(false);
        }

        // canAddFile reaches the list even in non-view modes, where the add button itself is
        // hidden.
        FileListFragment fileListFragment = mFragmentList.get(mVpFiles.getCurrentItem()).getFileListFragment();
        if(fileListFragment != null){
            fileListFragment.enableAddFileHint(canAddFile);
        }
    }
}

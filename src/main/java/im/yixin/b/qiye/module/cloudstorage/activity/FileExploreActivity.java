/*
 * Browses one cloud-disk directory tree inside a single screen, keeping the route from the entry
 * directory to the current one in a stack of path records. Opening a folder in the list fragment
 * pushes a record, and back or a pick in the path popup pops records. Every change goes through
 * onPathStackChange, which updates the title, reloads the list fragment and tells the shared view
 * model the new directory; an empty stack closes the screen. The browser mode from the intent
 * decides which toolbar buttons show and whether a selection footer fragment is added, and
 * permission and activity results are forwarded to AddFileMenuHelper.
 */
package im.yixin.b.qiye.module.cloudstorage.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.b.qiye.application.FNActivity;
import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.model.common.BrowserMode;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.cloudstorage.AddFileMenuHelper;
import im.yixin.b.qiye.module.cloudstorage.CloudStorageHelper;
import im.yixin.b.qiye.module.cloudstorage.CloudStorageUtils;
import im.yixin.b.qiye.module.cloudstorage.fragment.FileListFragment;
import im.yixin.b.qiye.module.cloudstorage.fragment.FileSelectionActionFragment;
import im.yixin.b.qiye.module.cloudstorage.model.FileItem;
import im.yixin.b.qiye.module.cloudstorage.model.FileMetaData;
import im.yixin.b.qiye.module.cloudstorage.model.PathRecord;
import im.yixin.b.qiye.module.cloudstorage.viewmodel.FileSharedViewModel;
import im.yixin.b.qiye.module.cloudstorage.widget.FileActionMenu;
import im.yixin.b.qiye.module.cloudstorage.widget.FilePathContainer;
import im.yixin.b.qiye.network.http.res.CreateFileResInfo;
import im.yixin.b.qiye.network.http.trans.RenameFileTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

public class FileExploreActivity extends FNActivity implements View.OnClickListener {
    private static final String TAG = "FileExploreActivity";

    /**
     * Bottom is the entry directory and top is the one being shown; once it becomes empty,
     * onPathStackChange finishes the activity.
     */
    private Stack<PathRecord> mPathStack = new Stack<>();
    /**
     * Taken from the entry record and not changed while navigating inside this screen.
     */
    private int mDiskType;
    /**
     * Id of the directory on top of mPathStack, kept in step by onPathStackChange; onStart
     * refreshes it and the add menu targets it.
     */
    private long mCurDirId;
    private String mCurDirName;

    private BrowserMode browserMode;
    private FileSharedViewModel fileSharedViewModel;


    private ImageView mBtnBack;
    private TextView mTvDirName;
    private ImageButton mBtnAdd;
    private ImageButton mBtnMore;
    private TextView mBtnCancel;
    private FrameLayout mFlFileContainer;

    private FileListFragment mFileListFragment;
    /**
     * Created on the first tap on the title; onBackPressed closes it first while it is showing.
     */
    private FilePathContainer mFilePathListView;

    /**
     * Added only when the browser mode asks for a footer, otherwise left null.
     */
    private TFragment mFooterFragment;

    private AddFileMenuHelper mAddFileMenuHelper;

    public static void start(Context context, FileMetaData file, BrowserMode browserMode) {
        context.startActivity(getIntent(context, file, browserMode));
    }

    public static void startActivityForResult(Activity activity, FileMetaData file, BrowserMode browserMode, int requestCode) {
        activity.startActivityForResult(getIntent(activity, file, browserMode), requestCode);
    }

    /**
     * Static three-argument overload, separate from the inherited no-argument getIntent() used in
     * onCreate and initViews. MODE_VIEW opens FileExploreViewActivity and every other mode opens
     * FileExploreSelectionActivity; both read the file and browser_mode extras back.
     */
    private static Intent getIntent(Context context, FileMetaData file, BrowserMode browserMode) {
        Class<?> aClass = null;
        if (browserMode == BrowserMode.MODE_VIEW) {
            aClass = FileExploreViewActivity.class;
        } else {
            aClass = FileExploreSelectionActivity.class;
        }
        Intent intent = new Intent(context, aClass);
        intent.putExtra("file", file);
        intent.putExtra("browser_mode", browserMode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clouddisk_file_explore);
        // Read before initViews, which branches on it for buttons and the footer.
        browserMode = (BrowserMode) getIntent().getSerializableExtra("browser_mode");
        fileSharedViewModel = getViewModel(FileSharedViewModel.class);
        findViews();
        setViewListeners();
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads the current directory each time the screen becomes visible again, such as after
        // returning from another activity; the first call after onCreate loads the entry
        // directory.
        if(mFileListFragment != null){
            mFileListFragment.refreshFileList(mCurDirId);
        }
    }

    /**
     * Resolves the starting path first, because the list fragment is built from mDiskType and
     * mCurDirId, then adds the fragments and sets the toolbar state.
     */
    private void initViews() {
        FileMetaData fileMetaData;

        // A location_path list wins over the single file extra. Records are pushed in list order,
        // so the last one becomes current: for [A, B, C] the top is C, and back walks C, B, A.
        ArrayList<PathRecord> pathRecords = (ArrayList<PathRecord>) getIntent().getSerializableExtra("location_path");
        if (pathRecords != null && pathRecords.size() > 0) {
            for (PathRecord pathRecord : pathRecords) {
                // Each entry is rewrapped in a new PathRecord built from its metadata rather than
                // pushed as received.
                mPathStack.push(new PathRecord(pathRecord.getFileMetaData()));
            }
            PathRecord pathRecord = mPathStack.peek();
            fileMetaData = pathRecord.getFileMetaData();
            mCurDirName = pathRecord.getName();
            mCurDirId = pathRecord.getId();
            mDiskType = pathRecord.getDiskType();
        } else {
            fileMetaData = (FileMetaData) getIntent().getSerializableExtra("file");
            mCurDirName = fileMetaData.getName();
            mCurDirId = fileMetaData.getId();
            mDiskType = fileMetaData.getDiskType();
            mPathStack.push(new PathRecord(fileMetaData));
        }
        mTvDirName.setText(mCurDirName);

        mFileListFragment = FileListFragment.newInstance(FileListFragment.class, browserMode, mDiskType);
        mFileListFragment.setContainerId(R.id.fl_file_container);
        mFileListFragment.setFirstLevelDirectoryId(mCurDirId);
        // Opening a folder in the list pushes it and reloads; this is the only place the stack
        // grows.
        mFileListFragment.setOnEnterDirectoryListener(new FileListFragment.OnEnterDirectoryListener() {
            @Override
            public void onEnterDirectory(FileMetaData fileMetaData) {
                PathRecord pathRecord = new PathRecord(fileMetaData);
                mPathStack.push(pathRecord);
                onPathStackChange();
            }
        });
        addFragment(mFileListFragment);

        mAddFileMenuHelper = new AddFileMenuHelper(this, mFileListFragment);

        if (browserMode.needShowFooter()) {
            mFooterFragment = FileSelectionActionFragment.newInstance(browserMode);

            mFooterFragment.setContainerId(R.id.fl_footer);
            addFragment(mFooterFragment);
        }


        // Gives the view model the mode, disk, current directory and the path stack so other
        // fragments such as the footer read the same state.
        fileSharedViewModel.setEssentialInfo(browserMode, mDiskType, mCurDirId, mPathStack);

        // Add and more visibility is worked out once from the entry directory's rights;
        // onPathStackChange does not recompute it. Non-view modes show only cancel.
        if (browserMode == BrowserMode.MODE_VIEW) {
            mBtnCancel.setVisibility(View.GONE);
            if (CloudStorageUtils.canEditDirectory(fileMetaData.getId(), mDiskType)) {
                mBtnAdd.setVisibility(View.VISIBLE);
            } else {
                mBtnAdd.setVisibility(View.GONE);
            }

            if (CloudStorageUtils.canAdminDirectory(fileMetaData, mFileListFragment)) {
                mBtnMore.setVisibility(View.VISIBLE);
            } else {
                mBtnMore.setVisibility(View.GONE);
            }
        } else {
            mBtnCancel.setVisibility(View.VISIBLE);
            mBtnAdd.setVisibility(View.GONE);
            mBtnMore.setVisibility(View.GONE);
        }
    }

    private boolean isFirsetLevelDirevtory() {
        return mPathStack.size() == 1;
    }

    /**
     * Single handler for every stack change. Example: entry A, then into B gives [A, B], title B,
     * list synced for B's id, view model dir B; back gives [A], and back again empties the stack
     * and finishes.
     */
    private void onPathStackChange() {
        if (mPathStack.empty()) {
            finish();
        } else {
            PathRecord pathRecord = mPathStack.peek();
            mCurDirId = pathRecord.getId();
            mCurDirName = pathRecord.getName();
            mTvDirName.setText(mCurDirName);
            mFileListFragment.syncRemoteFile(mCurDirId);
            fileSharedViewModel.setDirId(mCurDirId);
        }
    }

    private void setViewListeners() {
        mBtnBack.setOnClickListener(this);
        mTvDirName.setOnClickListener(this);
        mBtnAdd.setOnClickListener(this);
        mBtnMore.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    private void findViews() {
        mBtnBack = findViewById(R.id.btn_back);
        mTvDirName = findViewById(R.id.tv_dirname);
        mBtnAdd = findViewById(R.id.btn_add);
        mBtnMore = findViewById(R.id.btn_more);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mFlFileContainer = findViewById(R.id.fl_file_container);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        if (remote == null) {
            return;
        }
        // Action 3043 closes the screen only when its payload is a Long equal to the current
        // directory id; action 2150 carries a rename result and refreshes when a directory on the
        // path was renamed.
        switch (remote.getAction()) {
            case 3043:
                if (remote.getPayload() instanceof Long &&
                        mCurDirId == (long) (Long) remote.getPayload()) {
                    finish();
                }
                break;
            case 2150:
                if (updateRenameFile(remote)) {
                    onPathStackChange();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 更新mPathStack数据
     */
    private boolean updateRenameFile(Remote remote) {
        if (remote == null) {
            return false;
        }

        // The payload is cast straight to RenameFileTrans; only a successful rename whose result
        // data is a CreateFileResInfo changes anything. The first path record with that id takes
        // the new name, and returning true makes onReceiveRemote rerun onPathStackChange so the
        // title and list refresh.
        RenameFileTrans trans = (RenameFileTrans) remote.getPayload();
        if (trans.isSuccess() && trans.getResData() instanceof CreateFileResInfo) {
            CreateFileResInfo createFileResInfo = (CreateFileResInfo) trans.getResData();
            for (PathRecord pathRecord : mPathStack) {
                if (pathRecord.getId() == createFileResInfo.getId()) {
                    pathRecord.setName(createFileResInfo.getName());
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // hide() returns true when the path popup was open, so one back press closes just the
        // popup; otherwise it leaves one directory level.
        if (mFilePathListView != null && mFilePathListView.hide()) {
            // 关闭目录路径选择窗口
        } else {
            onDirectoryBack();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.tv_dirname:
                showFilePath();
                break;
            case R.id.btn_cancel:
                // RESULT_CANCELED is 0, so this returns 100, a non-cancel code; a caller that only
                // filters out RESULT_CANCELED, as MainStorageSelectionActivity.onActivityResult
                // does, passes it on instead of treating it as a plain cancel.
                setResult(Activity.RESULT_CANCELED + 100);
                finish();
                break;
            case R.id.btn_add:
                List<FileItem> fileItemList = mFileListFragment.getFileList();
                // The shown items go with the disk and current directory so the add menu acts on
                // the directory being viewed.
                mAddFileMenuHelper.showActionMenu(mBtnAdd, mDiskType, mCurDirId, fileItemList);
                break;
            case R.id.btn_more:
                FileActionMenu fileActionMenu = new FileActionMenu(this);
                // The menu is built for the directory on top of the stack, the one on screen.
                FileMetaData fileMetaData = mPathStack.peek().getFileMetaData();

                fileActionMenu.show(fileMetaData, CloudStorageUtils.createFileMenu(this, fileMetaData, mFileListFragment));
                break;
        }
    }

    /**
     * Builds the ancestor list for the popup: the stack copy runs bottom to top, is reversed,
     * drops index 0 (the current directory) and gets a disk-level record with id 0 labelled by
     * disk type. For [A, B, C] the popup lists B, A, then the disk record.
     */
    private void showFilePath() {
        if (mFilePathListView == null) {
            mFilePathListView = new FilePathContainer();
        }
        List<PathRecord> pathList = new ArrayList<>(mPathStack);

        Collections.reverse(pathList);
        pathList.remove(0);
        pathList.add(new PathRecord(0L, AppState.getStringRes(CloudStorageHelper.isCorpDisk(mDiskType) ? R.string.enteripise_file : R.string.personal_file), mDiskType));
        // A pick that isRootFile accepts closes the screen; any other pick pops until
        // PathRecord.equals matches the top, e.g. choosing A from [A, B, C] pops C and B, then
        // reloads A.
        mFilePathListView.show(mTvDirName, pathList, (PathRecord pathRecord) -> {
            if (CloudStorageHelper.isRootFile(pathRecord.getId())) {
                finish();
            } else {
                PathRecord top = mPathStack.peek();
                while (top != null && !top.equals(pathRecord)) {
                    mPathStack.pop();
                    top = mPathStack.peek();
                }
                if (top != null) {
                    onPathStackChange();
                } else {
                    Logger.e(TAG, String.format("onPathSelect: %s not exist", pathRecord.getName()));
                    finish();
                }
            }
        });
    }

    /**
     * Pops one level; popping the last record empties the stack and onPathStackChange finishes.
     */
    private void onDirectoryBack() {
        if (!mPathStack.empty()) {
            mPathStack.pop();
            onPathStackChange();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passed on so permission prompts raised by the add-file helper complete there.
        mAddFileMenuHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of pickers the add-file helper launched come back here and are handed to it.
        mAddFileMenuHelper.onActivityResult(requestCode, resultCode, data);
    }
}

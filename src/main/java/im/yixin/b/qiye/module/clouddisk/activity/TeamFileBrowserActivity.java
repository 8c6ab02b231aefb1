/*
 * Shows one folder of a team's cloud disk and runs uploads, downloads, moves, deletes and renames
 * on its entries, either one at a time or in batch. Work starts through mHelper.performOperation
 * or through picker activities, whose results come back in onActivityResult by request code.
 * Outcomes arrive through callbacks from four task-manager singletons, which initDatas registers
 * and onDestroy unregisters. Batch mode is a flag that rebuilds the options menu and footer.
 * Selection lives in the list view's checked rows and is copied into mSelectedFileIds before a
 * move or delete. An upload batch tracks sizes and progress in maps keyed by temporary ids until
 * its summary shows.
 */
package im.yixin.b.qiye.module.clouddisk.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;

import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.popupmenu.PopupMenu;
import im.yixin.b.qiye.common.ui.views.popupmenu.PopupMenuItem;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.model.common.BrowserMode;
import im.yixin.b.qiye.module.clouddisk.DeleteTeamFileTaskManager;
import im.yixin.b.qiye.module.clouddisk.DownloadTeamFileTaskManager;
import im.yixin.b.qiye.module.clouddisk.MoveTeamFileTaskManager;
import im.yixin.b.qiye.module.clouddisk.TeamFileLocalCache;
import im.yixin.b.qiye.module.clouddisk.UploadTeamFileTaskManager;
import im.yixin.b.qiye.module.clouddisk.adpter.TeamFileBrowserAdapter;
import im.yixin.b.qiye.module.clouddisk.dialog.DownLoadProgressDialog;
import im.yixin.b.qiye.module.clouddisk.dialog.StaticProgressDialog;
import im.yixin.b.qiye.module.clouddisk.dialog.UploadProgressDialog;
import im.yixin.b.qiye.module.clouddisk.exceptions.ServerException;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.GetFileTask;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.GetFileReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.FileMetaResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.GetFileTrans;
import im.yixin.b.qiye.module.clouddisk.util.CloudDiskUtils;
import im.yixin.b.qiye.module.clouddisk.util.L;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileBrowserHelper.OPERATION_TYPE;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileBrowserHelper.OperationParam;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileUtil;
import im.yixin.b.qiye.module.clouddisk.viewholder.DirDetailViewHolder;
import im.yixin.b.qiye.module.clouddisk.viewholder.FileDetailViewHolder;
import im.yixin.qiye.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class TeamFileBrowserActivity extends BaseTeamFileBrowserActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ViewHolderProvider, PopupMenu.ItemClickListener,
        DeleteTeamFileTaskManager.DeleteTeamFileListener, DownloadTeamFileTaskManager.DownloadTeamFileListener,
        MoveTeamFileTaskManager.MoveTeamFileListener, UploadTeamFileTaskManager.UploadTeamFileListener,
        FileDetailViewHolder.FileDetailViewClickListener  {
    private static final String TAG = TeamFileBrowserActivity.class.getSimpleName();

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_team_file_browser;
    }

    /**
     * Tags of the three popup-menu entries built in initPopupMenu and dispatched in
     * onItemClick(PopupMenuItem).
     */
    private static final int MENU_UPLOAD_FILE = 1001;
    private static final int MENU_CREATE_FOLDER = 1002;
    private static final int MENU_BATCH_EDIT = 1003;

    /**
     * Message codes posted to mUIHandler when an upload batch ends and its outcome flags say a
     * file hit the quota limit or had a duplicated name.
     */
    private static final int SHOW_TOAST_QUOTA_SPACE_LIMIT = 10001;
    private static final int SHOW_TOAST_DUPLICATED_NAME = 10002;

    private ActionBar mActionBar;

    /**
     * Footer controls shown only while mBatchEditEnable is set; updateFooterMenuState enables both
     * buttons only while at least one row is checked.
     */
    private TextView mFooterMoveBtn;
    private TextView mFooterDeleteBtn;
    private View mFooterDivider;
    private View mFooterMenuArea;

    /**
     * onListViewEmpty shows this view in place of the empty view when data has been pulled but no
     * root meta exists for the team. Tapping it calls loadData(true).
     */
    private View mLoadingFailView;
    /**
     * Banner text driven by mUserStatusObserver; it is visible only while the online status
     * reports NET_BROKEN.
     */
    private TextView mStatusDescView;

    /**
     * Selects between view mode and multi-select mode. onCreateOptionsMenu, onResume, onItemClick
     * and onBackPressed all read it, and each change is followed by invalidateOptionsMenu so the
     * menus and footer are rebuilt.
     */
    private boolean mBatchEditEnable = false;

    /**
     * All three dialogs are built once in initViews. onDestroy dismisses the download and saving
     * dialogs.
     */
    private DownLoadProgressDialog mDownloadingPd = null;
    private UploadProgressDialog mUploadingPd = null;
    private StaticProgressDialog mSavingPd = null;

    /**
     * The download target is set by the Download entry of a row menu, and the destination path
     * comes back from DirPickerActivity under request 8003. Download callbacks act only when the
     * reported id equals this file's id, and clearOpDatas resets both fields once the save or
     * download ends.
     */
    private TeamFileMeta mFileToDownload = null;
    private String mDstFilePath = null;

    /**
     * Holds the current upload batch keyed by temporary file id. Failed or cancelled files are
     * removed, succeeded ones stay until clearUploadStates, and the cancel button cancels every
     * file still listed here.
     */
    private Map<Long,TeamFileMeta> mFilesToUpload = new HashMap<>();
    /**
     * Holds the bytes uploaded so far per file id; getUploadedSize sums these values to get the
     * numerator of the progress percentage.
     */
    private Map<Long,Long> mFilesUploadedProgress = new HashMap<>();
    /**
     * Tracks the batch count and byte total. mUploadTotalSize shrinks as files fail or are
     * cancelled, and reaching zero makes updateUploadingProgress show the summary.
     */
    private int mUploadTotalCount = 0;
    private long mUploadTotalSize = 0;
    private int mUploadSucceedCount = 0;
    /**
     * Outcome flags collected over the whole batch so that one summary and at most one toast of
     * each kind follow when it ends; showUploadDialog and clearUploadStates reset them.
     */
    private boolean mHasUploadedFileQuotaSpaceLimit = false;
    private boolean mHasUploadedFileCancelled = false;
    private boolean mHasUploadedFileDuplicatedName = false;

    private PopupMenu mPopupMenu;
    /**
     * Created only when showMultiEditActionBar builds the batch action bar, so it stays null until
     * batch mode has been shown once; callers check for null.
     */
    private TextView mSelectAllBtn;

    /**
     * Targets of a move or delete started from one row's menu. onMoved and onDeleted compare the
     * first returned id with them to decide whether to show a success toast.
     */
    private TeamFileMeta mFileToMove = null;
    private TeamFileMeta mFileToDelete = null;

    /**
     * Ids of the files picked for a move or delete. They are rebuilt from the checked rows just
     * before starting and passed to the dir picker as files_to_filter. clearSelectItems removes
     * ids as results arrive, and the adapter's isItemSelected callback also treats any id here as
     * selected.
     */
    protected HashSet<Long> mSelectedFileIds = new HashSet<>();

    /**
     * Remembers the single row whose inline more menu is expanded: its view, its file and whether
     * it is the last row. This lets hideMoreMenuView collapse it and restore the correct divider.
     */
    class MoreMenuItemState {
        View moreMenuShowingView = null;
        TeamFileMeta moreMenuShowingItemData = null;
        boolean isLastItem;
    }

    /**
     * Null while no row menu is open. hideMoreMenuView dereferences it, so every caller checks it
     * for null first.
     */
    private MoreMenuItemState mMoreMenuItemState = null;

    /**
     * startUploadFiles skips files larger than this. The product 200*1024*1024 is 209,715,200
     * bytes; it is computed in int arithmetic and fits below Integer.MAX_VALUE.
     */
    private static final long MAX_FILE_SIZE_FOR_MOBILE = 200*1024*1024;  //移动设备最大的文件上传的大小

    /**
     * Reacts only to status codes that still allow auto login: NET_BROKEN shows the banner and any
     * other such code hides it. Codes whose wontAutoLogin is true leave the banner unchanged. The
     * same instance is passed with false in onDestroy to stop observing.
     */
    private Observer<StatusCode> mUserStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            if (!code.wontAutoLogin()) {
                if (code == StatusCode.NET_BROKEN) {
                    mStatusDescView.setVisibility(View.VISIBLE);
                    mStatusDescView.setText(R.string.net_broken);
                } else {
                    mStatusDescView.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. Toasts
     * sent through it therefore run after the callback that ends the upload batch has returned and
     * its summary dialog is up.
     */
    private Handler mUIHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_TOAST_QUOTA_SPACE_LIMIT:
                    ToastUtils.showToast(TeamFileBrowserActivity.this, R.string.upload_failed_org_quota_space_limit);
                    break;
                case SHOW_TOAST_DUPLICATED_NAME:
                    ToastUtils.showToast(TeamFileBrowserActivity.this, R.string.file_can_not_pick);
                default:
                    break;
            }
        }
    };

    /**
     * Caches the support action bar, which updateListView, onCreateOptionsMenu, onResume and
     * showMultiEditActionBar use. It also builds the popup menu before the more button can open
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar = getSupportActionBar();
        initPopupMenu();
    }

    /**
     * Registers this activity as listener on the upload, move, delete and download managers and
     * starts observing online status. onDestroy undoes each registration with the same objects.
     */
    @Override
    protected void initDatas() {
        super.initDatas();
        UploadTeamFileTaskManager.getInstance().registerListener(this);
        MoveTeamFileTaskManager.getInstance().registerListener(this);
        DeleteTeamFileTaskManager.getInstance().registerListener(this);
        DownloadTeamFileTaskManager.getInstance().registerListener(this);
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(mUserStatusObserver, true);
    }

    /**
     * Looks up the footer, banner and failure views and builds the three progress dialogs.
     * Cancelling the download dialog cancels mFileToDownload if one is set. The upload dialog's
     * own cancel button dismisses it and cancels each file left in mFilesToUpload. The saving
     * dialog cannot be cancelled.
     */
    @Override
    protected void initViews() {
        super.initViews();
        mStatusDescView = (TextView) findViewById(R.id.status_desc_label);
        mFooterDivider = findViewById(R.id.footer_divier);
        mFooterMenuArea = findViewById(R.id.op_footer_bar);
        mFooterMoveBtn = (TextView) findViewById(R.id.footer_menu_move);
        mFooterMoveBtn.setOnClickListener(this);
        mFooterDeleteBtn = (TextView) findViewById(R.id.footer_menu_delete);
        mFooterDeleteBtn.setOnClickListener(this);
        mLoadingFailView = findViewById(R.id.loading_fail);
        mLoadingFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(true);
            }
        });

        mDownloadingPd = new DownLoadProgressDialog(this);
        mDownloadingPd.setIndeterminate(false);
        mDownloadingPd.setMax(100);
        mDownloadingPd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mFileToDownload != null) {
                    DownloadTeamFileTaskManager.getInstance().cancel(mFileToDownload);
                }
            }
        });

        mUploadingPd = new UploadProgressDialog(this);
        mUploadingPd.setIndeterminate(false);
        mUploadingPd.setMax(100);
        mUploadingPd.setCancelBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancellation runs only while the dialog is showing. Files that already succeeded
                // are still in the map and are passed to cancel too.
                if (mUploadingPd.isShowing()) {
                    mUploadingPd.dismiss();
                    if (mFilesToUpload.size() > 0) {
                        UploadTeamFileTaskManager taskManager = UploadTeamFileTaskManager.getInstance();
                        for (TeamFileMeta teamFileMeta: mFilesToUpload.values()) {
                            taskManager.cancel(teamFileMeta);
                        }
                    }
                }
            }
        });

        mSavingPd = new StaticProgressDialog(this);
        mSavingPd.setMessage(getString(R.string.is_saving));
        mSavingPd.setCancelable(false);
    }

    /**
     * After the base class refreshes the rows, titles the action bar with the current folder's
     * name. For the root, whose name is "/", the title is the team name, a space and the team-file
     * label. With no current folder the title stays as it was.
     */
    @Override
    protected void updateListView(List<TeamFileMeta> dirList) {
        super.updateListView(dirList);
        TeamFileMeta curDir = getCurrentDir();
        if (curDir != null) {
            if (!TextUtils.equals("/", curDir.getName())) {
                mActionBar.setTitle(curDir.getName());
            } else {
                String title = mTeam.getName();
                title = title + " " + getString(R.string.team_file);
                mActionBar.setTitle(title);
            }
        }
    }

    /**
     * Decides which of the list, the empty view and the failure view is visible. Before
     * mIsDataPulled is set, an empty list only hides the list and leaves both placeholders as they
     * were. After that, a missing root meta for the team means loading failed, so the failure view
     * replaces the empty view.
     */
    @Override
    protected void onListViewEmpty(boolean isEmpty) {
        if (isEmpty) {
            mListView.setVisibility(View.GONE);
            if (mIsDataPulled) {
                if (sCDiskDS.getRootTeamFileMetaByTeamId(mTeam.getId()) == null) {
                    mEmptyView.setVisibility(View.GONE);
                    mLoadingFailView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mLoadingFailView.setVisibility(View.GONE);
                }
            }
        } else {
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mLoadingFailView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new adapter over mDatas with this activity for its listener arguments. It installs
     * the callback the adapter uses to draw a row as selected.
     */
    private void initAdapter() {
        mAdapter = new TeamFileBrowserAdapter(this, mDatas, this, this);
        ((TeamFileBrowserAdapter) mAdapter).setViewStateCallBack(new TeamFileBrowserAdapter.ViewStateGetter() {
            @Override
            public boolean isItemSelected(int position) {
                // Returns false while mListView is null. Otherwise a row counts as selected when
                // the list has it checked or its file id is in mSelectedFileIds; position must lie
                // within mDatas.
                return mListView != null && (mListView.isItemChecked(position)
                        || mSelectedFileIds.contains(mDatas.get(position).getFileId()));
            }
        });
    }

    /**
     * Builds the popup menu in the order upload, create folder, batch edit, tagged with the MENU_
     * constants. onItemClick(PopupMenuItem) dispatches on those tags.
     */
    private void initPopupMenu() {
        List<PopupMenuItem> moreMenuItems = new ArrayList<>();
        moreMenuItems.add(new PopupMenuItem(MENU_UPLOAD_FILE, getString(R.string.upload_file)));
        moreMenuItems.add(new PopupMenuItem(MENU_CREATE_FOLDER, getString(R.string.create_folder)));
        moreMenuItems.add(new PopupMenuItem(MENU_BATCH_EDIT, getString(R.string.batch_edit)));
        mPopupMenu = new PopupMenu(this, moreMenuItems, this);
    }

    /**
     * Fetches one file's meta by id, group and version and writes the response into sCDiskDS with
     * insertOrUpdateTeamFileMeta. When offline it returns without a request; on failure it only
     * logs.
     */
    private void getFile(TeamFileMeta fileMeta) {
        if (!NetworkUtils2.isNetworkAvailable(AppState.getContext())) {
           return;
        }

        GetFileReqInfo reqInfo = new GetFileReqInfo();
        reqInfo.setFileId(fileMeta.getFileId());
        reqInfo.setGroupId(fileMeta.getGroupId());
        reqInfo.setVersion(fileMeta.getVersion());
        GetFileTrans trans = new GetFileTrans(reqInfo);
        GetFileTask task = new GetFileTask(trans, true) {
            @Override
            protected void onFailed(int code) {
                L.e(TeamFileBrowserActivity.this,
                        getString(R.string.get_file_failed));
            }

            @Override
            protected void onSucceed(FileMetaResInfo resInfo) {
                L.d(TeamFileBrowserActivity.this,
                        getString(R.string.get_file_succeed));
                L.d(this,
                        "file name:" + resInfo.getName() + " " + "file id:"
                                + resInfo.getFileId() + " " + "groupId:" + resInfo.getGroupId());
                TeamFileMeta fileMeta = TeamFileMeta.fromResInfo(resInfo);
                sCDiskDS.insertOrUpdateTeamFileMeta(fileMeta);
            }
        };
        task.execute();
    }

    /**
     * Shows the download dialog at zero progress with the file size as its total text. Nothing
     * shows when no download target is set.
     */
    private void showDownloadDialog() {
        if (mFileToDownload != null) {
            mDownloadingPd.setProgressTotalText(FileUtil.formatFileSize(mFileToDownload.getSize()));
            mDownloadingPd.resetProgress();
            mDownloadingPd.show();
        }
    }

    /**
     * Starts the visible part of a batch. The map size becomes mUploadTotalCount, the counters and
     * flags reset, and the dialog shows item 1 at zero progress. It must run after
     * startUploadFiles has filled mFilesToUpload; with an empty map it does nothing, and
     * mUploadTotalSize is left as startUploadFiles set it.
     */
    private void showUploadDialog() {
        int filesCount = mFilesToUpload.size();
        if (filesCount > 0) {
            mUploadTotalCount = filesCount;
            mUploadSucceedCount = 0;
            mHasUploadedFileQuotaSpaceLimit = false;
            mHasUploadedFileCancelled = false;
            mHasUploadedFileDuplicatedName = false;
            mUploadingPd.setUploadingItemIndex(1);
            mUploadingPd.setProgressTotalText(mUploadTotalCount);
            mUploadingPd.resetProgress();
            mUploadingPd.show();
        }
    }

    /**
     * Forgets the single-item targets. Later download callbacks stop matching, and onMoved and
     * onDeleted skip their single-item branches.
     */
    private void clearOpDatas() {
        mFileToDownload = null;
        mDstFilePath = null;
        mFileToMove = null;
        mFileToDelete = null;
    }

    /**
     * Builds one of two menus depending on mBatchEditEnable. Batch mode shows the footer, hides
     * the up arrow and installs the custom select-all bar. View mode hides the footer and shows
     * the more button. Every flag change is followed by invalidateOptionsMenu so this runs again.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        mActionBar.setDisplayHomeAsUpEnabled(!mBatchEditEnable);
        mActionBar.setDisplayShowCustomEnabled(mBatchEditEnable);
        if (mBatchEditEnable) {
            mFooterDivider.setVisibility(View.VISIBLE);
            mFooterMenuArea.setVisibility(View.VISIBLE);
            menuInflater.inflate(R.menu.menu_team_file_edit, menu);
            showMultiEditActionBar(menu, mActionBar);
        } else {
            mFooterDivider.setVisibility(View.GONE);
            mFooterMenuArea.setVisibility(View.GONE);
            menuInflater.inflate(R.menu.option_menu_team_file_browser, menu);
            showMoreOptionMenu(menu);
        }
        return true;
    }

    /**
     * In batch mode a file row's holder copies the list view's checked state for that position.
     * The select-all label and footer buttons are then refreshed; folder rows, which use
     * DirDetailViewHolder, skip this. Outside batch mode the open row menu is forgotten and the
     * base class handles the click.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 如果是多选模式，先更新状态
        if (mBatchEditEnable) {
            Object tag = view.getTag();
            if (tag instanceof FileDetailViewHolder) {
                FileDetailViewHolder holder = (FileDetailViewHolder) tag;
                if(mListView.isItemChecked(position)) {
                    holder.setChecked(true);
                } else {
                    holder.setChecked(false);
                }
                if(mSelectAllBtn != null) {
                    mSelectAllBtn.setText(isAllSelected()
                            ? R.string.cancel_select_all : R.string.select_all);
                }
                // 更新底部
                updateFooterMenuState();
            }
        } else {
            mMoreMenuItemState = null;
            super.onItemClick(parent, view, position, id);
        }
    }

    /**
     * Creates a fresh adapter on every call, stores it in mAdapter and returns it.
     */
    @Override
    protected BaseListAdapter getAdapter() {
        initAdapter();
        return mAdapter;
    }

    @Override
    void setBrowserMode() {
        mBrowserMode = BrowserMode.MODE_VIEW;
    }

    /**
     * In batch mode, Back leaves batch mode rather than the screen: it clears checks and ids,
     * turns off the rows' batch look, redraws them and rebuilds the menus. Otherwise the open row
     * menu is forgotten and the base class handles Back.
     */
    @Override
    public void onBackPressed() {
        if (mBatchEditEnable) {
            mBatchEditEnable = false;
            mListView.clearChoices();
            mSelectedFileIds.clear();
            ((TeamFileBrowserAdapter)mAdapter).setBatchOpEnable(false);
            mAdapter.notifyDataSetChanged();
            invalidateOptionsMenu();
        } else {
            mMoreMenuItemState = null;
            super.onBackPressed();
        }
    }

    /**
     * Dispatches picker results by request code. 8000 comes from FilesPickerActivity and starts an
     * upload. 8001 is the destination for a single move and 8002 the destination for a batch move.
     * 8003 is the download destination, and any 8009 result reloads the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8000 &&
                resultCode == FilesPickerActivity.RESULT_OK && data != null) {
            ArrayList<String> fileNames = data.getStringArrayListExtra("file_uris");
            startUploadFiles(fileNames);
        } else if (requestCode == 8001 &&
                resultCode == TeamFileDirPickerActivity.RESULT_OK && data != null) {
            // A single move needs both the returned destination and mFileToMove, which was set
            // before the picker was launched under 8001. If either is missing, no operation
            // starts.
            TeamFileMeta removed = (TeamFileMeta) data.getSerializableExtra("target_dir_meta");
            if (removed != null && mFileToMove != null) {
                LoadingDialog.show(TeamFileBrowserActivity.this, getString(R.string.is_moving), true);
                OperationParam param = new OperationParam<>(
                        OPERATION_TYPE.MOVE, mFileToMove, removed, null, this);
                mHelper.performOperation(param);
            }
        } else if (requestCode == 8003 &&
                resultCode == DirPickerActivity.RESULT_OK && data != null) {
            // mFileToDownload was set before DirPickerActivity was launched. A file already in the
            // local cache is copied straight to the destination. Otherwise it is downloaded first
            // and onDownloadTeamFileSucceed performs the same copy with mDstFilePath.
            mDstFilePath = data.getStringExtra("download_dst_file_path");
            boolean cached = TeamFileLocalCache.getTeamFileLocalCache().exist(mFileToDownload);
            if (cached && !TextUtils.isEmpty(mDstFilePath)) {
                saveFile(mFileToDownload.getAbsolutePath(), mDstFilePath);
                if (mMoreMenuItemState != null) {
                    hideMoreMenuView();
                }
            } else {
                showDownloadDialog();
                try {
                    DownloadTeamFileTaskManager.getInstance().download(mFileToDownload);
                } catch (ServerException e) {
                    e.printStackTrace();
                    mDownloadingPd.dismiss();
                    ToastUtils.showToast(this, R.string.parent_not_exist);
                }
            }
        } else if(requestCode == 8002 &&
                resultCode == TeamFileDirPickerActivity.RESULT_OK && data != null) {
            TeamFileMeta removed = (TeamFileMeta) data.getSerializableExtra("target_dir_meta");
            // The files to move are read from the list's checked rows at the moment the result
            // arrives, not from mSelectedFileIds.
            List<TeamFileMeta> files = getSelectItems();
            if (removed != null && files != null && files.size() > 0) {
                LoadingDialog.show(TeamFileBrowserActivity.this, getString(R.string.is_moving), true);
                OperationParam param = new OperationParam<>(
                        OPERATION_TYPE.MOVE_FILES, null, removed, files, this);
                mHelper.performOperation(param);
            }
        } else if(requestCode == 8009) {
            loadData(true);
        }
    }

    /**
     * Reapplies the up-arrow and custom-view flags for the current mode when the screen returns to
     * the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mActionBar.setDisplayHomeAsUpEnabled(!mBatchEditEnable);
        mActionBar.setDisplayShowCustomEnabled(mBatchEditEnable);
    }

    /**
     * Removes every listener and observer added in initDatas, then closes the download and saving
     * dialogs and the shared LoadingDialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UploadTeamFileTaskManager.getInstance().unRegisterListener(this);
        MoveTeamFileTaskManager.getInstance().unRegisterListener(this);
        DeleteTeamFileTaskManager.getInstance().unRegisterListener(this);
        DownloadTeamFileTaskManager.getInstance().unRegisterListener(this);
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(mUserStatusObserver, false);
        if (mDownloadingPd != null) {
            mDownloadingPd.dismiss();
        }
        if (mSavingPd != null) {
            mSavingPd.dismiss();
        }
        LoadingDialog.dismiss();
    }

    /**
     * Folders use DirDetailViewHolder and files use FileDetailViewHolder; getViewTypeCount must
     * match these two classes.
     */
    @Override
    public Class<? extends BaseViewHolder> viewHolderAtPosition(int position) {
        TeamFileMeta fileMeta = mDatas.get(position);
        if (fileMeta.isDir()) {
            return DirDetailViewHolder.class;
        } else {
            return FileDetailViewHolder.class;
        }
    }

    @Override
    public boolean enabled(int position) {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Handles the popup menu. Nothing runs for a null item or while offline. Upload needs storage
     * read permission; if the permission request is still pending, the picker opens later from
     * onRequestPermissionsResult under 8005. Batch edit is ignored on an empty folder, and
     * otherwise it enters batch mode with no rows checked and no ids kept.
     */
    @Override
    public void onItemClick(PopupMenuItem item) {
        if (item == null) {
            return;
        }

        if (!NetworkUtils2.isNetworkAvailable(AppState.getContext())) {
            ToastUtils.showToast(AppState.getContext(), R.string.net_broken);
            return;
        }

        switch (item.tag) {
            case MENU_UPLOAD_FILE:
                if(requestPermission(8005, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                  pickFilesToUpload();
                }
                break;
            case MENU_CREATE_FOLDER:
                createFolder();
                break;
            case MENU_BATCH_EDIT:
                if (mDatas.isEmpty()) {
                    return;
                }
                mBatchEditEnable = true;
                mSelectedFileIds.clear();
                cancelSelectAll();
                ((TeamFileBrowserAdapter)mAdapter).setBatchOpEnable(true);
                mAdapter.notifyDataSetChanged();
                invalidateOptionsMenu();
                break;
            default:
                break;
        }
    }

    /**
     * Routes the footer's Move and Delete buttons, which are the only views this listener is set
     * on.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.footer_menu_move:
                onMenuMoveClick();
                break;
            case R.id.footer_menu_delete:
                onMenuDeleteClick();
                break;
            default:
                break;
        }
    }

    /**
     * Lets the adapter ask which file's row menu is open; it returns null when none is open.
     */
    @Override
    public TeamFileMeta getMoreMenuItemData() {
        return mMoreMenuItemState != null ? mMoreMenuItemState.moreMenuShowingItemData : null;
    }

    /**
     * Keeps at most one row menu open. Showing a new one first collapses the previous row's views
     * and then records the new row. Hiding only clears the state and leaves the views to the
     * caller.
     */
    @Override
    public void onMoreMenuItemChange(View moreMenu, boolean isLastItem, boolean show,
                                     TeamFileMeta itemData) {
        if (show) {
            if (mMoreMenuItemState != null) {
                hideMoreMenuView();
            }
            mMoreMenuItemState = new MoreMenuItemState();
            mMoreMenuItemState.isLastItem = isLastItem;
            mMoreMenuItemState.moreMenuShowingView = moreMenu;
            mMoreMenuItemState.moreMenuShowingItemData = itemData;
        } else {
            mMoreMenuItemState = null;
        }
    }

    /**
     * Handles the row-menu actions and does nothing while offline. Download stores the target and
     * then needs storage permission, which continues under 8006. Delete and rename go straight to
     * mHelper. Move puts only this file's id into mSelectedFileIds so the dir picker can filter
     * it, and the result returns as 8001.
     */
    @Override
    public void onMenuInMoreClick(int itemId, TeamFileMeta itemData) {
        if (!NetworkUtils2.isNetworkAvailable(AppState.getContext())) {
            ToastUtils.showToast(AppState.getContext(), R.string.net_broken);
            return;
        }
        switch (itemId) {
            case 1: // 下载
                mFileToDownload = itemData;
                if(requestPermission(8006, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    pickFolderToDownloadTo();
                }

                break;
            case 2: // 删除
                mFileToDelete = itemData;
                OperationParam param = new OperationParam<>(
                        OPERATION_TYPE.DELETE, mFileToDelete, null, null, this);
                mHelper.performOperation(param);
                break;
            case 3: // 重命名
                OperationParam param1
                        = new OperationParam<>(
                                OPERATION_TYPE.RENAME, itemData, null, null, this);
                mHelper.performOperation(param1);
                break;
            case 4: // 移动到文件夹
                mFileToMove = itemData;

                mSelectedFileIds.clear();
                mSelectedFileIds.add(mFileToMove.getFileId());
                Intent data = new Intent(TeamFileBrowserActivity.this, TeamFileDirPickerActivity.class);
                data.putExtra("team", mTeam);
                data.putExtra("files_to_filter", mSelectedFileIds);
                startActivityForResult(data, 8001);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when the permission is already granted or the device runs below API M.
     * Otherwise it starts the system request and returns false, and the caller's action resumes in
     * onRequestPermissionsResult under the same request code.
     */
    public boolean requestPermission(int reqCode, String permission) {
        // 判断系统版本
        if (VersionUtils.isAtLeastApi(Build.VERSION_CODES.M)) {
            // 如果对应的权限尚未授权
            if (ActivityCompat.checkSelfPermission(this,
                    permission) == PackageManager.PERMISSION_DENIED) {
                // 动态请求权限
                ActivityCompat.requestPermissions(this,
                        new String[]{ permission},
                        reqCode);
                return false;
            }
            // 如果用户授权了这样的权限
            return true;
        } else {
            return true;
        }
    }

    /**
     * On a grant, reopens the picker that was waiting: the upload picker for 8005 or the
     * download-folder picker for 8006. On a denial where shouldShowRequestPermissionRationale
     * returns false, which happens once the user chose not to be asked again, a confirm dialog
     * with the permission title and message is shown instead. Other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 8005:
            case 8006:
                // 如果请求成功
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(requestCode == 8005) {
                        pickFilesToUpload();
                    } else if(requestCode == 8006) {
                        pickFolderToDownloadTo();
                    }
                } else if (VersionUtils.isAtLeastApi(Build.VERSION_CODES.M) && permissions.length > 0
                        && !shouldShowRequestPermissionRationale(permissions[0])) {
                    ConfirmDialog.show(TeamFileBrowserActivity.this,
                            R.string.permission_dialog_title,
                            R.string.open_ablum_permission,
                            R.string.login_kickout_ok,
                            true, null);
                }
                break;
            default:
        }
    }

    /**
     * Collapses the open row menu: it hides the menu area and resets the arrow icon. The last row
     * gets the full divider and any other row the margin divider. It requires mMoreMenuItemState
     * to be non-null and sets it to null at the end.
     */
    private void hideMoreMenuView() {
        View moreMenu = mMoreMenuItemState.moreMenuShowingView;
        ImageView moreBtn = (ImageView)moreMenu.findViewById(R.id.btn_more);
        LinearLayout fileMoreMenuArea = (LinearLayout)moreMenu.findViewById(R.id.more_menu_area);
        View marginDivider = moreMenu.findViewById(R.id.margin_divider);
        View fullDivider = moreMenu.findViewById(R.id.full_divider);
        fileMoreMenuArea.setVisibility(View.GONE);
        moreBtn.setImageResource(R.drawable.menu_more_expand_down);
        if (mMoreMenuItemState.isLastItem) {
            marginDivider.setVisibility(View.GONE);
            fullDivider.setVisibility(View.VISIBLE);
        } else {
            marginDivider.setVisibility(View.VISIBLE);
            fullDivider.setVisibility(View.GONE);
        }
        mMoreMenuItemState = null;
    }

    /**
     * Passes the names of all entries in the current folder as files_to_filter to the file picker,
     * whose result returns under 8000.
     */
    private void pickFilesToUpload() {
        ArrayList<String> existFileNames = new ArrayList<>();
        for (TeamFileMeta fileMeta : mDatas) {
            existFileNames.add(fileMeta.getName());
        }
        Intent dataIntent = new Intent(TeamFileBrowserActivity.this, FilesPickerActivity.class);
        dataIntent.putExtra("team", mTeam);
        dataIntent.putStringArrayListExtra("files_to_filter", existFileNames);
        startActivityForResult(dataIntent, 8000);
    }

    /**
     * Launches the destination picker only when a download target is set. The result returns under
     * 8003 and carries download_dst_file_path.
     */
    private void pickFolderToDownloadTo() {
        if (mFileToDownload != null) {
            Intent data = new Intent(TeamFileBrowserActivity.this, DirPickerActivity.class);
            data.putExtra("file_meta", mFileToDownload);
            startActivityForResult(data, 8003);
        }
    }

    /**
     * Prepares and starts an upload batch. In the background, each picked file within the size
     * limit gets a new meta for the current folder, is copied to that meta's path and is inserted
     * into sCDiskDS. On the main thread, the files that made it are entered into the batch maps
     * and sent as one UPLOAD_FILES operation, and the list reloads. With no current folder it only
     * shows a toast.
     */
    private void startUploadFiles(final ArrayList<String> files) {
        TeamFileMeta curDir = getCurrentDir();
        if (curDir == null) {
            ToastUtils.showToast(this, R.string.error_no_root_dir);
            return;
        }

        new AsyncTask<Void, Long, Boolean>() {
            // State of one run. lastTempId starts at 0, so the first id is simply -now and each
            // later id is at least one lower.
            boolean hasOverAllowedLimitFile = false;
            long lastTempId = 0;
            List<TeamFileMeta> filesToUpload = new ArrayList<TeamFileMeta>();

            @Override
            protected void onPreExecute() {
                LoadingDialog.show(TeamFileBrowserActivity.this, getString(R.string.is_loading), false);
            }

            @Override
            protected Boolean doInBackground(Void... args) {
                if (files != null && files.size() > 0) {
                    for (String fileName: files) {
                        // The size check happens before any copy. A file over the limit is skipped
                        // and only a single toast follows, however many files were too large.
                        long fileSize = TeamFileUtil.getFileSize(fileName);
                        if (fileSize > MAX_FILE_SIZE_FOR_MOBILE) {
                            hasOverAllowedLimitFile = true;
                            continue;
                        }

                        File file = new File(fileName);
                        String creator = AppState.getAccount();
                        long now = System.currentTimeMillis();
                        TeamFileMeta fileMeta = new TeamFileMeta();
                        fileMeta.setGroupId(mTeam.getId());
                        fileMeta.setParentId(curDir.getFileId());
                        // The file gets a temporary negative id from the clock until the server
                        // assigns one; a time of 1700 ms gives id -1700, or one below the previous
                        // file's id when both fall in the same millisecond. This id is the key in
                        // mFilesToUpload and mFilesUploadedProgress, and the upload callbacks look
                        // files up by it.
                        long tempId = Math.min(-now, lastTempId - 1);
                        lastTempId = tempId;
                        fileMeta.setFileId(tempId);
                        fileMeta.setName(TeamFileUtil.getValidFileName(file.getName()));
                        fileMeta.setSize(fileSize);
                        fileMeta.setVersion(0);
                        fileMeta.setCreator(creator);
                        fileMeta.setModifier(creator);
                        fileMeta.setLastUpdater(creator);
                        fileMeta.setCreateTime(now);
                        fileMeta.setModifyTime(now);
                        fileMeta.setLastUpdateTime(now);
                        fileMeta.setDir(false);
                        fileMeta.setDirty(true);
                        try {
                            // A file is queued only if both the copy and the database insert
                            // succeed. An IOException is logged and that file is dropped from the
                            // batch.
                            TeamFileUtil.copyFile(file.getAbsolutePath(), fileMeta.getAbsolutePath());
                            if (sCDiskDS.insertOrUpdateTeamFileMeta(fileMeta)) {
                                filesToUpload.add(fileMeta);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            L.e(this, e.toString());
                        }
                    }
                }

                if (hasOverAllowedLimitFile) {
                    ToastUtils.showToast(TeamFileBrowserActivity.this, String.format(
                            getString(R.string.error_file_too_large), FileUtil.formatFileSize(MAX_FILE_SIZE_FOR_MOBILE)));
                }

                if (filesToUpload.size() > 0) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean isFilesToBeUploaded) {
                // clearUploadStates runs first and drops any earlier batch's maps and counters.
                // The new files then enter with zero progress and their sizes summed; for example,
                // files of 3 MB and 1 MB give mUploadTotalSize 4 MB. The maps must be filled
                // before showUploadDialog, which reads their size. The loading dialog closes
                // whether or not anything was queued.
                if (isFilesToBeUploaded != null && isFilesToBeUploaded) {
                    clearUploadStates();
                    for (TeamFileMeta fileMeta : filesToUpload) {
                        mFilesToUpload.put(fileMeta.getFileId(), fileMeta);
                        mFilesUploadedProgress.put(fileMeta.getFileId(), 0l);
                        mUploadTotalSize += fileMeta.getSize();
                    }
                    OperationParam param = new OperationParam<>(
                            OPERATION_TYPE.UPLOAD_FILES, null, null, filesToUpload, TeamFileBrowserActivity.this);
                    mHelper.performOperation(param);
                    showUploadDialog();
                    loadData(false);
                }
                LoadingDialog.dismiss();
            }
        }.execute();
    }

    /**
     * Copies a cached file to the chosen destination on a background thread under a loading
     * dialog. Success shows the destination's parent folder and failure a generic toast. The
     * single-item targets are cleared in both cases.
     */
    private void saveFile(final String srcFile, final String dstFile) {
        LoadingDialog.show(this, getString(R.string.is_saving), true);
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    TeamFileUtil.copyFile(srcFile, dstFile);
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean succeed) {
                LoadingDialog.dismiss();
                if (succeed != null && succeed) {
                    File dstDir = new File(dstFile);
                    ToastUtils.showToast(TeamFileBrowserActivity.this,
                            getString(R.string.download_file_save_succeed)
                                    + dstDir.getParentFile().getAbsolutePath());
                } else {
                    ToastUtils.showToast(TeamFileBrowserActivity.this,
                            getString(R.string.download_file_save_failed));
                }
                clearOpDatas();
            }
        }.execute();
    }

    /**
     * Requires at least one checked row. It rebuilds mSelectedFileIds from the checked rows so the
     * dir picker can filter them out, and the destination returns under 8002.
     */
    private void onMenuMoveClick() {
        if (getSelectedItemCount() == 0) {
            ToastUtils.showToast(this, R.string.no_files_selected_tips);
            return;
        }
        List<TeamFileMeta> selected = getSelectItems();
        mSelectedFileIds.clear();
        for (TeamFileMeta meta: selected) {
            mSelectedFileIds.add(meta.getFileId());
        }
        Intent data = new Intent(TeamFileBrowserActivity.this, TeamFileDirPickerActivity.class);
        data.putExtra("team", mTeam);
        data.putExtra("files_to_filter", mSelectedFileIds);
        startActivityForResult(data, 8002);
    }

    /**
     * Rebuilds mSelectedFileIds from the checked rows before deleting. onDeleted compares the
     * number of deleted ids with this set's size.
     */
    private void onMenuDeleteClick() {
        if (getSelectedItemCount() == 0) {
            ToastUtils.showToast(this, R.string.no_files_selected_tips);
            return;
        }

        List<TeamFileMeta> selected = getSelectItems();
        mSelectedFileIds.clear();
        for (TeamFileMeta meta: selected) {
            mSelectedFileIds.add(meta.getFileId());
        }
        OperationParam param = new OperationParam<>(
                OPERATION_TYPE.DELETE_FILES, null, null, selected, this);
        mHelper.performOperation(param);
    }

    /**
     * Counts the list view's checked rows, not the entries of mSelectedFileIds.
     */
    private int getSelectedItemCount() {
        return mListView.getCheckedItemCount();
    }

    /**
     * Walks positions from 0 up to the row count minus footer views and maps each checked one to
     * mDatas by the same index. SparseBooleanArray.get returns false for absent keys, so rows
     * never touched count as unchecked. For example, 5 rows with 1 footer means positions 0 to 3
     * are examined.
     */
    private List<TeamFileMeta> getSelectItems() {
        int count = mListView.getCount() - mListView.getFooterViewsCount();
        List<TeamFileMeta> selected = new ArrayList<TeamFileMeta>();
        SparseBooleanArray positions = mListView.getCheckedItemPositions();
        // 注意key在遍历当选的文件中不是连续的
        for (int i = 0; i < count; i++) {
            if (positions.get(i)) {
                selected.add(mDatas.get(i));
            }
        }
        return selected;
    }

    /**
     * Unchecks every row whose id is in fileIds and removes those ids from mSelectedFileIds. A
     * null list leaves the selection as it is, and the menu is rebuilt in every case.
     */
    private void clearSelectItems(List<Long> fileIds) {
        int dirSize = mDatas.size();
        if (fileIds != null) {
            for (int i = 0; i < dirSize; i++) {
                if ( fileIds.contains(mDatas.get(i).getFileId())) {
                    mListView.setItemChecked(i, false);
                }
            }
        }

        if (fileIds != null) {
            for (long id: fileIds) {
                mSelectedFileIds.remove(id);
            }
        }
        invalidateOptionsMenu();
    }

    /**
     * Checks every row except footers. Callers refresh the label, footer and adapter afterwards.
     */
    private void selectAll() {
        int count = mListView.getCount() - mListView.getFooterViewsCount();
        for (int i = 0; i < count; i++) {
            mListView.setItemChecked(i, true);
        }
    }

    /**
     * Clears only the list's checks; callers that also need mSelectedFileIds emptied clear it
     * themselves.
     */
    private void cancelSelectAll() {
        mListView.clearChoices();
    }

    /**
     * Compares the checked count with the row count minus footers. An empty list with nothing
     * checked gives 0 == 0 and counts as all selected, which is why the select-all handler first
     * returns on empty data.
     */
    private boolean isAllSelected() {
        int count = mListView.getCount() - mListView.getFooterViewsCount();
        return mListView.getCheckedItemCount() == count;
    }

    /**
     * Builds the batch-mode action bar. The edit item becomes a Cancel text that leaves batch
     * mode, clears checks, disables the footer and rebuilds the menus. The custom view holds the
     * select-all toggle.
     */
    private void showMultiEditActionBar(Menu menu, ActionBar bar) {
        MenuItem editItem = menu.findItem(R.id.menu_edit);
        View editView = editItem.setActionView(R.layout.layout_menu_text_item).getActionView();
        TextView title = (TextView)editView.findViewById(androidx.room.R.id.title);
        title.setText(R.string.cancel);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBatchEditEnable = false;
                ((TeamFileBrowserAdapter)mAdapter).setBatchOpEnable(false);
                cancelSelectAll();
                updateFooterMenuState();
                mAdapter.notifyDataSetChanged();
                invalidateOptionsMenu();
            }
        });

        if (bar != null) {
            View batchEditView = getLayoutInflater().inflate(R.layout.actionbar_custom_view_multi_edit, null);
            mSelectAllBtn = (TextView)batchEditView.findViewById(R.id.select_all);
            mSelectAllBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mDatas.isEmpty()) {
                        return;
                    }
                    // Toggling is based on the current state: if all rows are checked it clears
                    // the checks and the ids, otherwise it checks every row. The label is then
                    // recomputed from the new state.
                    if(isAllSelected()) {
                        cancelSelectAll();
                        mSelectedFileIds.clear();
                    }else{
                        selectAll();
                    }
                    mSelectAllBtn.setText(isAllSelected()
                            ? R.string.cancel_select_all : R.string.select_all);
                    updateFooterMenuState();
                    mAdapter.notifyDataSetChanged();
                }
            });
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.LEFT;
            bar.setCustomView(batchEditView, lp);
            bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }
    }

    /**
     * Replaces the more item with a custom view. Tapping its image opens the popup below the view
     * found by id menu_more, unless the popup is already showing.
     */
    private void showMoreOptionMenu(Menu menu) {
        MenuItem menuShowMore = menu.findItem(R.id.menu_more);
        View viewMenuRoot = menuShowMore.setActionView(R.layout.layout_menu_team_file_browser).getActionView();

        ImageView btnShowMore = (ImageView) viewMenuRoot.findViewById(R.id.menu_more);
        btnShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupMenu != null && !mPopupMenu.isShowing()) {
                    View view = findView(R.id.menu_more);
                    if (view != null) {
                        mPopupMenu.showBelow(view);
                    }
                }
            }
        });
    }

    /**
     * Enables Move and Delete together when at least one row is checked and disables both
     * otherwise.
     */
    private void updateFooterMenuState() {
        boolean hasAnyItemSelected = getSelectedItemCount() != 0;
        if (!hasAnyItemSelected) {
            mFooterDeleteBtn.setEnabled(false);
            mFooterMoveBtn.setEnabled(false);
        } else {
            mFooterDeleteBtn.setEnabled(true);
            mFooterMoveBtn.setEnabled(true);
        }
    }

    /**
     * Sums the recorded progress of every id in the map. For example, 2 MB and 1 MB recorded give
     * 3 MB.
     */
    private long getUploadedSize() {
        long uploadedSize = 0;
        for (Long size: mFilesUploadedProgress.values()) {
            uploadedSize  += size;
        }
        return uploadedSize;
    }

    /**
     * Recomputes batch progress and does nothing when no batch is active. The percentage is
     * uploaded bytes times 100 divided by the total in long arithmetic; for example, 3 MB of 4 MB
     * gives 75.
     */
    private void updateUploadingProgress() {
        if (mUploadTotalCount == 0) {
            return;
        }

        // The total size reaches zero when every file in the batch has been cancelled or has
        // failed, since each one subtracts its own size, or when the batch ends with a failure.
        // The summary is shown here because no success callback will close the dialog.
        if (mUploadTotalSize == 0) {
            mUploadingPd.dismiss();
            // With no successes the message is plain failure. Otherwise it joins the success count
            // and the failure count, where failures are the total minus the successes; then a line
            // with the total count follows. For example, 3 files with 1 success give counts 1 and
            // 2 and a total of 3.
            String message = mUploadSucceedCount == 0 ? getString(R.string.upload_failed)
                    : String.format(getString(R.string.upload_succeed_count), String.valueOf(mUploadSucceedCount))
                    + String.format(getString(R.string.upload_failed_count),
                            String.valueOf(mUploadTotalCount - mUploadSucceedCount));
            message += "\n";
            message += String.format(getString(R.string.progress_total), String.valueOf(mUploadTotalCount));
            // If any file in the batch was cancelled, the summary dialog is skipped, but the quota
            // and duplicated-name toasts are still posted.
            if (!mHasUploadedFileCancelled) {
                ConfirmDialog.show(TeamFileBrowserActivity.this, null, message,
                        getString(R.string.ok), false, null);
            }
            if (mHasUploadedFileQuotaSpaceLimit) {
                mUIHandler.sendEmptyMessage(SHOW_TOAST_QUOTA_SPACE_LIMIT);
            }
            if (mHasUploadedFileDuplicatedName) {
                mUIHandler.sendEmptyMessage(SHOW_TOAST_DUPLICATED_NAME);
            }
            clearUploadStates();
            return;
        }
        int process = (int) (getUploadedSize() * 100 / mUploadTotalSize);
        if (process == 100) {
            // 上传完成前返回
            return;
        }
        mUploadingPd.setProgress(process);
    }

    /**
     * Resets every piece of batch state, including both maps. It leaves the upload dialog as it
     * is.
     */
    private void clearUploadStates() {
        mUploadTotalSize = 0;
        mUploadTotalCount = 0;
        mUploadSucceedCount = 0;
        mHasUploadedFileQuotaSpaceLimit = false;
        mHasUploadedFileCancelled = false;
        mHasUploadedFileDuplicatedName = false;
        mFilesToUpload.clear();
        mFilesUploadedProgress.clear();
    }

    /**
     * Stores the uploaded size for any reported id. The dialog is recomputed only when the id
     * belongs to the current batch.
     */
    @Override
    public void onUploadTeamFileProgressUpdate(long fileId, int version, long uploadedSize) {
        TeamFileMeta fileMeta = mFilesToUpload.get(fileId);
        mFilesUploadedProgress.put(fileId, uploadedSize);
        if (fileMeta != null) {
            updateUploadingProgress();
        }
    }

    /**
     * Removes a cancelled batch file, subtracts its size and marks the batch as cancelled.
     * mUploadTotalCount is unchanged, so the file counts among the failures. For example,
     * cancelling both files of a 3 MB and 1 MB batch brings the total to 0 and the summary runs
     * without a dialog. The file's local meta is deleted in any case, and the list reloads from
     * the network when it is available.
     */
    @Override
    public void onUploadTeamFileCancelled(long fileId, int version) {
        TeamFileMeta fileMeta = mFilesToUpload.get(fileId);
        if (fileMeta != null) {
            mHasUploadedFileCancelled = true;
            mUploadTotalSize -= fileMeta.getSize();
            mFilesToUpload.remove(fileId);
            mFilesUploadedProgress.remove(fileId);
            updateUploadingProgress();
        }

        fileMeta = sCDiskDS.getTeamFileMetaById(fileId, version);
        if (fileMeta != null) {
            sCDiskDS.deleteTeamFile(fileMeta);
        }
        boolean isNetAvailable = NetworkUtils2.isNetworkAvailable(this);
        loadData(isNetAvailable);
    }

    /**
     * Removes a failed batch file, subtracts its size and advances the dialog's item index. When
     * the index passes the total, the byte total is forced to 0 so updateUploadingProgress ends
     * the batch. For example, a failure on file 3 of 3 moves the index to 4.
     */
    @Override
    public void onUploadTeamFileFailed(long fileId, int version, Exception e) {
        L.e(this, "onUploadTeamFileFailed(), fileId:" + fileId);

        TeamFileMeta fileMeta = mFilesToUpload.get(fileId);
        if (fileMeta != null) {
            mUploadTotalSize -= fileMeta.getSize();
            mFilesToUpload.remove(fileId);
            mFilesUploadedProgress.remove(fileId);
            mUploadingPd.setUploadingItemIndex(mUploadingPd.getUploadingItemIndex() + 1);
            if (mUploadingPd.getUploadingItemIndex() > mUploadTotalCount) {
                mUploadTotalSize = 0;
            }
        }
        // Only ServerExceptions for batch files are examined. Error 20108 sets the duplicated-name
        // flag and 50011 the quota flag, while the other codes are only logged.
        if (e != null && e instanceof ServerException) {
            ServerException exception = (ServerException) e;
            if (exception.getError() == 20108 && fileMeta != null) {
                L.e(this, fileMeta.getName()
                        + getString(R.string.upload_failed_duplicate_name));
                mHasUploadedFileDuplicatedName = true;
            } else if (exception.getError() == 20101 &&
                    fileMeta != null) {
                L.e(this, getString(R.string.error_dir_not_exist)
                        + "," + fileMeta.getName() + " " + getString(R.string.upload_failed));
            } else if (exception.getError() == 30004 &&
                    fileMeta != null) {
                L.e(this, "get ticket error before uploading file.");
            } else if (exception.getError() == 50011 &&
                    fileMeta != null) {
                L.e(this, "org quota space beyond limit while uploading file.");
                mHasUploadedFileQuotaSpaceLimit = true;
            } else if (fileMeta != null){
                L.e(this, fileMeta.getName() + " " + getString(R.string.upload_failed));
            }
        }

        // The local meta for the failed id and version is deleted whether or not the file belonged
        // to the batch.
        fileMeta = sCDiskDS.getTeamFileMetaById(fileId, version);
        if (fileMeta != null) {
            L.e(this, fileMeta.getName() + " " + getString(R.string.upload_failed));
            sCDiskDS.deleteTeamFile(fileMeta);
        }

        updateUploadingProgress();
        if (e != null) {
            L.e(this, e.toString());
        }
        boolean isNetAvailable = NetworkUtils2.isNetworkAvailable(this);
        loadData(isNetAvailable);
    }

    /**
     * Counts a success only for ids in the current batch and reloads the list from the local
     * store.
     */
    @Override
    public void onUploadTeamFileSucceed(long fileId, int version) {
        L.d(this, "onUploadTeamFileSucceed(), fileId:" + fileId);
        if (mFilesToUpload != null && mFilesToUpload.containsKey(fileId)) {
            mUploadSucceedCount++;
        }

        TeamFileMeta fileMeta = new TeamFileMeta();
        fileMeta.setGroupId(mTeam.getId());
        fileMeta.setFileId(fileId);
        fileMeta.setVersion(version);

        loadData(false);

        fileMeta = sCDiskDS.getTeamFileMetaById(fileId, version);
        if (fileMeta != null) {
            L.d(this, fileMeta.getName() + " " + getString(R.string.update_success));
        }

        // The batch ends when the dialog is showing and the current item index equals the total.
        // The message is plain success when all files succeeded and plain failure when none did,
        // and otherwise gives both counts; for example, 2 of 3 gives success 2 and failure 1.
        // Before the last file, the index is advanced and the progress recomputed.
        if (mUploadingPd.isShowing() &&
                mUploadingPd.getUploadingItemIndex() == mUploadTotalCount) {
            mUploadingPd.dismiss();

            String message;
            if (mUploadSucceedCount == mUploadTotalCount) {
                message = getString(R.string.upload_succeed);
            } else if (mUploadSucceedCount == 0){
                message = getString(R.string.upload_failed);
            } else {
                message = String.format(
                        getString(R.string.upload_succeed_count),
                        String.valueOf(mUploadSucceedCount));
                message += String.format(getString(R.string.upload_failed_count),
                        String.valueOf((mUploadTotalCount - mUploadSucceedCount)));
            }
            message += "\n";
            message += String.format(getString(R.string.progress_total), String.valueOf(mUploadTotalCount));
            ConfirmDialog.show(TeamFileBrowserActivity.this, null, message,
                    getString(R.string.ok), false, null);
            if (mHasUploadedFileQuotaSpaceLimit) {
                mUIHandler.sendEmptyMessage(SHOW_TOAST_QUOTA_SPACE_LIMIT);
            }
            if (mHasUploadedFileDuplicatedName) {
                mUIHandler.sendEmptyMessage(SHOW_TOAST_DUPLICATED_NAME);
            }
            clearUploadStates();
        } else if (mUploadingPd.isShowing()) {
            mUploadingPd.setUploadingItemIndex(mUploadingPd.getUploadingItemIndex()+1);
            updateUploadingProgress();
        }
    }

    /**
     * Updates the bar only for the current target and only while its dialog is showing.
     */
    @Override
    public void onDownloadTeamFileProgressUpdate(long fileId, int version, int progress) {
        if (mFileToDownload != null && fileId == mFileToDownload.getFileId()) {
            if (mDownloadingPd != null && mDownloadingPd.isShowing()) {
                mDownloadingPd.setProgress(progress);
            }
        }
    }

    @Override
    public void onDownloadTeamFileCancelled(long fileId, int version) {

    }

    /**
     * Acts only for the current target while its dialog is showing. A ServerException with code
     * 20101 shows the already-deleted toast through CloudDiskUtils, other ServerExceptions show no
     * toast and any other exception shows the generic failure. The list then reloads and the
     * targets are cleared.
     */
    @Override
    public void onDownloadTeamFileFailed(long fileId, int version, Exception e) {
        if (mFileToDownload != null && fileId == mFileToDownload.getFileId()) {
            if (mDownloadingPd != null && mDownloadingPd.isShowing()) {
                mDownloadingPd.dismiss();
                if (e != null) {
                    if (e instanceof ServerException) {
                        if (((ServerException) e).getError() == 20101) {
                            CloudDiskUtils.showShortToastInThread(R.string.file_deleted_already);
                        }
                    } else {
                        ToastUtils.showToast(this, R.string.download_file_failed);
                    }
                }
                loadData(true);
                clearOpDatas();
            }
        }
    }

    /**
     * Once the download finishes, the cached copy is saved to mDstFilePath and the open row menu
     * collapses. saveFile clears the targets when its copy ends.
     */
    @Override
    public void onDownloadTeamFileSucceed(long fileId, int version) {
        if (mFileToDownload != null && fileId == mFileToDownload.getFileId()) {
            if (mDownloadingPd != null && mDownloadingPd.isShowing()) {
                mDownloadingPd.dismiss();
                boolean cached = TeamFileLocalCache.getTeamFileLocalCache().exist(mFileToDownload);
                if (cached && !TextUtils.isEmpty(mDstFilePath)) {
                    saveFile(mFileToDownload.getAbsolutePath(), mDstFilePath);
                    if (mMoreMenuItemState != null) {
                        hideMoreMenuView();
                    }
                }
            }
        }
    }

    /**
     * A single move shows success when the first moved id equals mFileToMove. A batch call
     * reporting failure still shows success when the moved count equals the size of
     * mSelectedFileIds. In every case the moved rows are unchecked, the footer is refreshed, the
     * list reloads and the targets are cleared.
     */
    @Override
    public void onMoved(boolean succeed, List<Long> movedFiles) {
        LoadingDialog.dismiss();
        if (succeed && movedFiles != null && movedFiles.size() > 0 && mFileToMove != null) {
            if (movedFiles.get(0) == mFileToMove.getFileId()) {
                L.d(this, getString(R.string.move_succeed));
                ToastUtils.showToast(TeamFileBrowserActivity.this,R.string.move_succeed);
            }

            if (mMoreMenuItemState != null) {
                hideMoreMenuView();
            }
        } else if (succeed && movedFiles != null && movedFiles.size() == 0 && mFileToMove != null) {
            L.d(this, getString(R.string.move_failed));
        }else if (!succeed && movedFiles != null && movedFiles.size() > 0 && mSelectedFileIds != null
                && movedFiles.size() == mSelectedFileIds.size()) {
            ToastUtils.showToast(TeamFileBrowserActivity.this,R.string.move_succeed);
        }

        clearSelectItems(movedFiles);
        updateFooterMenuState();
        loadData(true);
        clearOpDatas();
    }

    /**
     * Mirrors onMoved. A single delete shows success when the first deleted id equals
     * mFileToDelete, and a batch call reporting failure still shows success when the deleted count
     * equals the size of mSelectedFileIds. The deleted rows are then unchecked, the footer
     * refreshed, the list reloaded and the targets cleared.
     */
    @Override
    public void onDeleted(boolean succeed, List<Long> deletedFiles) {
        LoadingDialog.dismiss();
        if (succeed && deletedFiles != null && deletedFiles.size() > 0 && mFileToDelete != null) {
            if (deletedFiles.get(0) == mFileToDelete.getFileId()) {
                L.d(this, getString(R.string.delete_file_succeed));
                ToastUtils.showToast(TeamFileBrowserActivity.this,R.string.delete_file_succeed);
            }
            if (mMoreMenuItemState != null) {
                hideMoreMenuView();
            }
        } else if (succeed && deletedFiles != null && deletedFiles.size() == 0 && mFileToDelete != null) {
            L.d(this, getString(R.string.delete_file_failed));
        } else if (!succeed && deletedFiles != null && deletedFiles.size() > 0 && mSelectedFileIds != null
                && deletedFiles.size() == mSelectedFileIds.size()) {
            ToastUtils.showToast(TeamFileBrowserActivity.this,R.string.delete_file_succeed);
        }

        clearSelectItems(deletedFiles);
        updateFooterMenuState();
        loadData(true);
        clearOpDatas();

    }

    /**
     * After the base class handles the result, a successful rename collapses the row menu it was
     * started from.
     */
    @Override
    public void onOperationDone(boolean succeed, OperationParam param) {
        super.onOperationDone(succeed, param);
        if (param.opType == OPERATION_TYPE.RENAME && succeed && mMoreMenuItemState != null) {
            hideMoreMenuView();
        }
    }
}

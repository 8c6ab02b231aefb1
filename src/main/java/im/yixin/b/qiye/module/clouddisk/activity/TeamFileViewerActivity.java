/*
 * Shows one team cloud-disk file, downloads it to its local path and offers open, save-to-folder,
 * delete and move actions. Creation reads the TeamFileMeta extra, registers this activity with the
 * shared download, delete and move managers, and picks a start, progress or completed layout from
 * the download state and the local copy. Download progress, cancel, failure and success arrive
 * through listener callbacks filtered by file id and version. Storage permission requests and
 * child pickers resume their flows through request codes in onRequestPermissionsResult and
 * onActivityResult. onDestroy removes the listener registrations.
 */
package im.yixin.b.qiye.module.clouddisk.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.ui.views.dialog.ActionSheetDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.dialog.MenuWrapper;
import im.yixin.b.qiye.module.file.FileIconMapper;
import im.yixin.app.qiye.module.main.HideTarget;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.clouddisk.util.L;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.clouddisk.DeleteTeamFileTaskManager;
import im.yixin.b.qiye.module.clouddisk.DownloadTeamFileTaskManager;
import im.yixin.b.qiye.module.clouddisk.MoveTeamFileTaskManager;
import im.yixin.b.qiye.module.clouddisk.exceptions.ServerException;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.GetFileTask;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.GetFileReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.FileMetaResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.GetFileTrans;
import im.yixin.b.qiye.module.clouddisk.util.CloudDiskUtils;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileBrowserHelper;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileUtil;
import im.yixin.qiye.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class TeamFileViewerActivity extends TActionBarActivity implements View.OnClickListener, DeleteTeamFileTaskManager.DeleteTeamFileListener,
        DownloadTeamFileTaskManager.DownloadTeamFileListener, MoveTeamFileTaskManager.MoveTeamFileListener{

    /**
     * Request code for DirPickerActivity; its result gives the folder the file is copied to.
     */
    private static final int REQUEST_CODE_PICK_DIR = 8003;

    /**
     * Request code for TeamFileDirPickerActivity; its result gives the folder the file is moved
     * into.
     */
    private static final int REQUEST_CODE_MOVE = 8001;

    /**
     * Permission request code that resumes with doDownload once storage permission is granted.
     */
    private static final int REQ_PERMISSION_FOR_DOWNLOAD_FILE = 8007;

    /**
     * Permission request code that resumes with the folder picker once storage permission is
     * granted.
     */
    private static final int REQ_PERMISSION_FOR_MENU_DOWNLOAD = 8006;

    /**
     * Shared download manager singleton; it delivers progress and result callbacks to this
     * activity while it is registered.
     */
    private DownloadTeamFileTaskManager mDownloadManager = DownloadTeamFileTaskManager.getInstance();

    private View mInfoArea;

    private ImageView mFileIconView;

    private TextView mFileNameView;

    private TextView mFileSizeView;

    /**
     * Local path of the downloaded copy, taken from the meta once in initDatas; existence checks
     * on it decide whether a download is needed.
     */
    private String mPath;

    private TeamFileMeta mFileMeta;

    private View mProgressLayout;

    private TextView mProgressText;

    private ProgressBar mProgressBar;

    private View mCancelBtn;

    private Button mDownloadBtn;

    private View mCannotPreviewTipsArea;

    private TextView mCannotPreviewTips;

    private TextView mMenuDownload;

    private TextView mMenuOpen;

    private TextView mMenuMore;

    private TeamFileBrowserHelper mHelper;

    /**
     * Starts true and is cleared by the first cancel, failure or success callback for this file.
     * While true, a failure shows no server-error toast.
     */
    private boolean mIsFirstTimeDownload = true;

    private HideTarget mFileShareController;

    private PopupWindow mPopupWindow;

    /**
     * Folder-picker result; when set, a successful download is also copied here.
     */
    private String mDstFilePath;

    private String mFilePath;

    /**
     * Stops after initDatas when the intent carries no meta, because initDatas has already called
     * finish() and every later step reads mFileMeta. The automatic download check runs with
     * autoCheck true, so it never asks for confirmation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_team_file_viewer);

        initDatas();
        if (mFileMeta == null) {
            return;
        }

        initViews();

        downloadFileIfNeed(true);

        syncTeamFileListIfNeed();

    }

    /**
     * Listeners are registered only after the meta check passes. onDestroy unregisters from all
     * three managers either way.
     */
    private void initDatas() {
        mFileMeta = (TeamFileMeta) getIntent().getSerializableExtra("file_meta");
        if (mFileMeta == null) {
            finish();
            return;
        }
        getSupportActionBar().setTitle(mFileMeta.getName());
        mPath = mFileMeta.getAbsolutePath();
        mDownloadManager.registerListener(this);
        DeleteTeamFileTaskManager.getInstance().registerListener(this);
        MoveTeamFileTaskManager.getInstance().registerListener(this);
        mHelper = new TeamFileBrowserHelper(this);
    }

    /**
     * The start, progress or completed layout is chosen in that order: an active download for this
     * meta wins over an existing local file.
     */
    private void initViews() {
        mInfoArea = findViewById(R.id.info_area);
        mFileIconView = (ImageView) findViewById(R.id.file_icon);
        mFileIconView.setImageResource(FileIconMapper.getDetailIconForPath(TeamFileUtil.getSuffix(mFileMeta.getName())));
        mFileNameView = (TextView) findViewById(R.id.file_name);
        mFileNameView.setText(mFileMeta.getName());
        mFileSizeView = (TextView) findViewById(R.id.file_size);
        mFileSizeView.setText(FileUtil.formatFileSizePrecise(mFileMeta.getSize()));

        mProgressText = (TextView) findViewById(R.id.file_progress);
        mProgressLayout = findViewById(R.id.download_progress_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mProgressBar.setMax(100);
        mProgressBar.setProgress(0);

        mCancelBtn = findViewById(R.id.cancel_btn);
        mCancelBtn.setOnClickListener(this);
        mDownloadBtn = (Button) findViewById(R.id.download_btn);
        mDownloadBtn.setOnClickListener(this);

        mCannotPreviewTipsArea = findViewById(R.id.cannot_preview_tips_area);
        mCannotPreviewTips = (TextView) findViewById(R.id.cannot_preview_tips);
        initCannotPreviewTipsIcon();

        mMenuDownload = (TextView) findViewById(R.id.menu_download);
        mMenuDownload.setOnClickListener(this);
        mMenuOpen = (TextView) findViewById(R.id.menu_open);
        mMenuOpen.setOnClickListener(this);
        mMenuMore = (TextView) findViewById(R.id.menu_more);
        mMenuMore.setOnClickListener(this);

        if (mDownloadManager.isDownloading(mFileMeta)) {
            showProcessView();
        } else if (TeamFileUtil.exist(mPath)) {
            showCompletedView();
        } else {
            showStartView();
        }

        // The download button and the download and open menu entries are passed to HideTarget.of,
        // and hide() is called right after the state layout has been set.
        mFileShareController = HideTarget.of(mDownloadBtn, mMenuDownload, mMenuOpen);
        mFileShareController.hide();

    }

    /**
     * Builds the detail popup when the action-bar detail icon is tapped. The uploader line prefers
     * the team's display name for the creator and uses the raw creator value when that name is
     * empty.
     */
    private void showDetailPopupWindow(View anchor) {
        View root = getLayoutInflater().inflate(R.layout.popup_team_file_detail, null);
        TextView uploader = (TextView) root.findViewById(R.id.uploader);
        TextView creatTime = (TextView) root.findViewById(R.id.create_time);
        TextView modifyTime = (TextView) root.findViewById(R.id.modify_time);
        TextView location = (TextView) root.findViewById(R.id.location);
        String name = TeamCache.getInstance().getPreferredName(mFileMeta.getGroupId(), mFileMeta.getCreator());
        uploader.setText(getString(R.string.uploader) + (TextUtils.isEmpty(name)?mFileMeta.getCreator():name));
        creatTime.setText(getString(R.string.create_time) + DateUtils.formatDateTime(mFileMeta.getCreateTime()));
        modifyTime.setText(getString(R.string.modify_time) + DateUtils.formatDateTime(mFileMeta.getModifyTime()));
        location.setText(getString(R.string.location) + CloudDiskUtils.getFilePath(mFileMeta));
        mPopupWindow = new PopupWindow(MenuWrapper.wrap(this, root, false));
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Elevation is set only on API 21 and later.
        if (VersionUtils.isAtLeast(21)) {
            mPopupWindow.setElevation(5.0f);
        }
        // A background drawable is set together with focusable and outside-touchable, so a tap
        // outside closes the popup.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        // The x offset is minus the absolute value of the WRAP_CONTENT constant. The y offset
        // lifts the popup by half the anchor height so it overlaps the icon.
        mPopupWindow.showAsDropDown(anchor, -Math.abs(ViewGroup.LayoutParams.WRAP_CONTENT), -(anchor.getHeight() / 2));
    }

    /**
     * Puts the can't-open drawable in place of the "[icon]" placeholder in the tip text. The
     * drawable is sized to its intrinsic bounds and aligned to the text baseline.
     */
    private void initCannotPreviewTipsIcon() {
        String tips = getString(R.string.cannot_preview_file_bottom);
        SpannableString spannableString = new SpannableString(tips);
        int index = tips.indexOf("[icon]");
        Drawable drawable = getResources().getDrawable(R.drawable.icon_can_not_open);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        spannableString.setSpan(new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE), index, index + "[icon]".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mCannotPreviewTips.setText(spannableString);
    }

    /**
     * Returns at once if the local copy exists or if checkNetworkBroken returns false. Download
     * starts directly only when Wi-Fi is connected and AccountPrefs.isCloseClientFileShare() is
     * true. Otherwise a manual tap (autoCheck false) asks for confirmation first, and the
     * automatic check from onCreate does nothing.
     */
    private void downloadFileIfNeed(boolean autoCheck) {
        if (TeamFileUtil.exist(mPath)) {
            return ;
        }
        if (!NetworkUtils2.checkNetworkBroken(this)) {
            return ;
        }

        if (NetworkUtils2.isWifiConnected(this) && AccountPrefs.isCloseClientFileShare()) {
            startDownload();
        } else {
            if (!autoCheck) {
                ConfirmDialog dialog = ConfirmDialog.create(this, 0, R.string.non_wifi_download_hint
                        , R.string.confirm_download, R.string.cancel, true, new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void doOkAction() {
                                TeamFileViewerActivity.this.startDownload();
                            }

                            @Override
                            public void doCancelAction() {

                            }
                        });
                dialog.show();
            }
        }
    }

    /**
     * When the file's full path is not stored locally, the group's file list is pulled page by
     * page on a plain background thread. No result is sent back to this activity.
     */
    private void syncTeamFileListIfNeed() {
        if (!CloudDiskUtils.checkLocalHasFullPath(mFileMeta)) {
            L.d(this, "need to synce team file list for file's full path");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CloudDiskUtils.syncPullFileByPage(mFileMeta.getGroupId());
                }
            }).start();


        }
    }

    private void getFile(TeamFileMeta fileMeta) {
        if (!NetworkUtils2.isNetworkAvailable(AppState.getContext())) {
            return ;
        }
        GetFileReqInfo getFileReqInfo = new GetFileReqInfo();
        getFileReqInfo.setFileId(fileMeta.getFileId());
        getFileReqInfo.setGroupId(fileMeta.getGroupId());
        getFileReqInfo.setVersion(fileMeta.getVersion());
        GetFileTrans trans = new GetFileTrans(getFileReqInfo);
        GetFileTask task = new GetFileTask(trans, true) {
            @Override
            protected void onFailed(int error) {
                L.e(TeamFileViewerActivity.this, getString(R.string.get_file_failed));
            }

            @Override
            protected void onSucceed(FileMetaResInfo result) {
                L.d(TeamFileViewerActivity.this, getString(R.string.get_file_succeed));
                L.d(this, "file name:" + result.getName()
                        + " file id:" + result.getFileId()
                        + " groupId:" + result.getGroupId());
                BaseTeamFileBrowserActivity.sCDiskDS.insertOrUpdateTeamFileMeta(TeamFileMeta.fromResInfo(result));
            }
        };
        task.execute();
    }

    /**
     * If permission has to be requested, this returns early, and onRequestPermissionsResult calls
     * doDownload later under REQ_PERMISSION_FOR_DOWNLOAD_FILE.
     */
    private void startDownload() {
        if (!requestPermission(REQ_PERMISSION_FOR_DOWNLOAD_FILE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return;
        }
        doDownload();

    }

    /**
     * The progress layout is shown before download() is called. A ServerException thrown at
     * start-up puts the view back through cancelDownload, with no callback from the manager.
     */
    private void doDownload() {
        try {
            showProcessView();
            mDownloadManager.download(mFileMeta);
        } catch (ServerException e) {
            e.printStackTrace();
            cancelDownload();
        }
    }

    /**
     * Resets the progress text to zero of the total size, shows the start layout and relabels the
     * button as download-again. Cancel and failure callbacks use the same path.
     */
    private void cancelDownload() {
        onProgressChange(0, mFileMeta.getSize());
        showStartView();
        mDownloadBtn.setText(R.string.inline_email_download_again);
    }

    /**
     * Returns true below API 23 or when permission is already granted. Otherwise it starts the
     * system request and returns false, and the caller must stop and wait for
     * onRequestPermissionsResult with the same request code.
     */
    public boolean requestPermission(int requestCode, String permission) {
        boolean isGiven = true;
        if (VersionUtils.isAtLeast(23)) {
            if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
                //未获得权限
                ActivityCompat.requestPermissions(this, new String[]{
                        permission
                }, requestCode);
                isGiven = false;
            }
        }
        return isGiven;
    }

    /**
     * The copy runs in doInBackground off the main thread, and an IOException becomes false. The
     * toast in onPostExecute runs on the main thread and names the destination's parent folder on
     * success.
     */
    private void saveFile(final String srcFilePath, final String dstFilePath) {
        new AsyncTask<Void, Void, Boolean>(){
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    TeamFileUtil.copyFile(srcFilePath, dstFilePath);
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                if (aBoolean != null && aBoolean) {
                    File file = new File(dstFilePath);
                    ToastUtils.showToast(TeamFileViewerActivity.this, getString(R.string.download_file_save_succeed) + file.getParentFile().getAbsolutePath());
                } else {
                    ToastUtils.showToast(TeamFileViewerActivity.this, getString(R.string.download_file_save_failed));
                }
            }
        }.execute();

    }

    private void showStartView() {
        mDownloadBtn.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.GONE);
        mProgressText.setVisibility(View.GONE);
    }

    /**
     * Every call resets the bar and text to zero of the total, so a restarted download never shows
     * stale progress.
     */
    private void showProcessView() {
        mDownloadBtn.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
        mProgressText.setVisibility(View.VISIBLE);
        onProgressChange(0, mFileMeta.getSize());
    }

    /**
     * Only the completed state shows the can't-preview tip area; the other two states leave its
     * visibility as it is.
     */
    private void showCompletedView() {
        mDownloadBtn.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.GONE);
        mProgressText.setVisibility(View.GONE);
        mCannotPreviewTipsArea.setVisibility(View.VISIBLE);
    }

    /**
     * Progress is a percentage from 0 to 100, which matches setMax(100) in initViews. The
     * downloaded size comes from that percentage: progress 50 of a 2048-byte file gives (long)(0.5
     * * 2048) = 1024 bytes, shown against 2048.
     */
    private void onProgressChange(int progress, long size) {
        String downloadedSize = FileUtil.formatFileSizePrecise((long) (progress / 100.0 * size));
        String totalSize = FileUtil.formatFileSizePrecise(size);
        mProgressText.setText(getString(R.string.loading_file, downloadedSize, totalSize));
        mProgressBar.setProgress(progress);
    }

    /**
     * The meta goes to the picker as the "file_meta" extra; the chosen path comes back in
     * onActivityResult under REQUEST_CODE_PICK_DIR.
     */
    private void pickFolderToDownloadTo() {
        Intent intent = new Intent(this, DirPickerActivity.class);
        intent.putExtra("file_meta", mFileMeta);
        startActivityForResult(intent, REQUEST_CODE_PICK_DIR);
    }

    /**
     * Checks permission first, then refuses while this file is downloading, so a save-to-folder
     * flow does not start on top of a running download.
     */
    private void onMenuDownloadClick() {
        if (!requestPermission(REQ_PERMISSION_FOR_MENU_DOWNLOAD, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return;
        }
        if (mDownloadManager.isDownloading(mFileMeta)) {
            ToastUtils.showToast(this, R.string.file_is_downloading);
            return;
        }
        pickFolderToDownloadTo();
    }

    /**
     * Opens the local copy with a handler picked from the name's suffix; with no local copy it
     * shows a not-downloaded toast.
     */
    private void onMenuOpenClick() {
        if (TeamFileUtil.exist(mFileMeta.getAbsolutePath())) {
            FileUtil.openFile(this, mFileMeta.getAbsolutePath(), TeamFileUtil.getSuffix(mFileMeta.getName()), mFileMeta.getName());
        } else {
            ToastUtils.showToast(this, R.string.menu_open_not_download_tip);
        }
    }
    /**
     * The delete item passes a DELETE operation to the helper, and the result comes back through
     * onDeleted. The move item opens the folder picker for this file's team, and the move itself
     * starts in onActivityResult.
     */
    private void onMenuMoreClick() {
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this);
        actionSheetDialog.setCancelable(true);
        actionSheetDialog.setCanceledOnTouchOutside(true);
        actionSheetDialog.addItem(getString(R.string.menu_remove_file), new ActionSheetDialog.ActionItemListener() {
            @Override
            public void onClick() {
                TeamFileBrowserHelper.OperationParam param = new TeamFileBrowserHelper.OperationParam<>(TeamFileBrowserHelper.OPERATION_TYPE.DELETE,
                        mFileMeta,
                        null,
                        null,
                        null);
                mHelper.performOperation(param);
            }
        });
        actionSheetDialog.addItem(getString(R.string.menu_move_file), new ActionSheetDialog.ActionItemListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(TeamFileViewerActivity.this, TeamFileDirPickerActivity.class);
                intent.putExtra("team", TeamCache.getInstance().getTeam(mFileMeta.getGroupId()));
                startActivityForResult(intent, REQUEST_CODE_MOVE);
            }
        });
        actionSheetDialog.show();
    }

    /**
     * Handles only the two download request codes. A grant resumes the interrupted flow. After a
     * denial, the explanation dialog is shown only on API 23 and later and only when the system
     * says no rationale should be shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == REQ_PERMISSION_FOR_MENU_DOWNLOAD || requestCode == REQ_PERMISSION_FOR_DOWNLOAD_FILE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission Granted
                if (requestCode == REQ_PERMISSION_FOR_DOWNLOAD_FILE) {
                    doDownload();
                } else if (requestCode == REQ_PERMISSION_FOR_MENU_DOWNLOAD) {
                    pickFolderToDownloadTo();
                }
            } else {
                /**** Permission Denied *****/
                if (VersionUtils.isAtLeast(23) && permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0]))
                    ConfirmDialog.create(this, R.string.permission_dialog_title, R.string.open_ablum_permission, R.string.login_kickout_ok, true, null).show();
            }
        }
    }

    /**
     * On a folder pick, a missing local copy or an empty destination starts a download;
     * onDownloadTeamFileSucceed then does the copy if mDstFilePath is set. If the local copy
     * exists, it is copied right away. A move result shows a loading dialog, which onMoved
     * dismisses.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PICK_DIR && resultCode == RESULT_OK && data != null) {
            mDstFilePath = data.getStringExtra("download_dst_file_path");
            if (!TeamFileUtil.exist(mPath) || TextUtils.isEmpty(mDstFilePath)) {
                startDownload();
            } else {
                saveFile(mFileMeta.getAbsolutePath(), mDstFilePath);
            }
        } else if (requestCode == REQUEST_CODE_MOVE && resultCode == RESULT_OK && data != null) {
            TeamFileMeta targetDir = (TeamFileMeta) data.getSerializableExtra("target_dir_meta");
            if (targetDir != null && mFileMeta != null) {
                LoadingDialog.show(this, getString(R.string.is_moving), true);
                TeamFileBrowserHelper.OperationParam param = new TeamFileBrowserHelper.OperationParam<>(TeamFileBrowserHelper.OPERATION_TYPE.MOVE,
                        mFileMeta, targetDir,
                        null,
                        null);
                mHelper.performOperation(param);
            }
        }
    }

    /**
     * The detail item gets a custom action view, and the click listener sits on its icon so the
     * popup can anchor to that icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_team_file_detail, menu);

        final MenuItem menuItem = menu.findItem(R.id.menu_detail);
        menuItem.setActionView(R.layout.layout_menu_icon_item);
        final View detailIcon = menuItem.getActionView().findViewById(R.id.icon);
        detailIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailPopupWindow(detailIcon);
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDownloadManager.unRegisterListener(this);
        DeleteTeamFileTaskManager.getInstance().unRegisterListener(this);
        MoveTeamFileTaskManager.getInstance().unRegisterListener(this);
    }

    /**
     * Leaving the screen with the back button cancels this file's running download before
     * finishing.
     */
    @Override
    public void onBackPressed() {
        if (mDownloadManager.isDownloading(mFileMeta)) {
            mDownloadManager.cancel(mFileMeta);
        }
        super.onBackPressed();
    }

    /**
     * Only remote messages with what 20000 and action 20006 or 20007 are handled; they go to
     * CloudDiskUtils.handleTeamRemovedOrKickOff along with this file's team.
     */
    @Override
    public void onReceiveRemote(Remote msg) {
        if (msg == null)
            return;

        if (msg.getWhat() == 20000)
        {
            int action = msg.getAction();
            switch (action) {
                case 20006:
                case 20007:
                    CloudDiskUtils.handleTeamRemovedOrKickOff(this, msg, TeamCache.getInstance().getTeam(mFileMeta.getGroupId()));
                    break;
            }
        }

    }

    /**
     * The manager is shared, so updates are applied only when both id and version match this meta.
     */
    @Override
    public void onDownloadTeamFileProgressUpdate(final long id, int version, int progress) {
        if (mFileMeta != null && id == mFileMeta.getFileId() && version == mFileMeta.getVersion()) {
            onProgressChange(progress, mFileMeta.getSize());
        }
    }

    @Override
    public void onDownloadTeamFileCancelled(long id, int version) {
        if (mFileMeta != null && id == mFileMeta.getFileId() && version == mFileMeta.getVersion()) {
            Logger.info(this.getClass().getSimpleName(), "cancel downloading " + mFileMeta.getName());
            if (mIsFirstTimeDownload) {
                mIsFirstTimeDownload = false;
            }
            cancelDownload();
        }
    }

    /**
     * On the first failure the flag is just cleared, with no toast. On a later failure caused by a
     * ServerException, error 20101 shows the already-deleted toast. In every matching case the
     * view is reset through cancelDownload.
     */
    @Override
    public void onDownloadTeamFileFailed(long id, int version, Exception e) {
        if (mFileMeta != null && id == mFileMeta.getFileId() && version == mFileMeta.getVersion()) {
            if (mIsFirstTimeDownload || e == null || !(e instanceof ServerException)) {
                if (mIsFirstTimeDownload) {
                    mIsFirstTimeDownload = false;
                }
            } else {
                ServerException error = (ServerException) e;
                if (error.getError() == 20101) {
                    CloudDiskUtils.showShortToastInThread(R.string.file_deleted_already);
                }
            }
            cancelDownload();
        }
    }

    /**
     * After the completed layout is shown, the new local copy is also copied to mDstFilePath if a
     * save-to-folder flow set one.
     */
    @Override
    public void onDownloadTeamFileSucceed(long id, int version) {
        if (mFileMeta != null && id == mFileMeta.getFileId() && version == mFileMeta.getVersion()) {
            if (mIsFirstTimeDownload) {
                mIsFirstTimeDownload = false;
            }
            showCompletedView();
            if (TeamFileUtil.exist(mFileMeta.getAbsolutePath()) && !TextUtils.isEmpty(mDstFilePath)) {
                saveFile(mFileMeta.getAbsolutePath(), mDstFilePath);
            }
        }
    }

    /**
     * The cancel button asks the manager to cancel, and the view is reset by the cancel callback,
     * not here. The download button runs the check with autoCheck false, so the non-Wi-Fi
     * confirmation can appear.
     */
    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        switch (viewId) {
            case R.id.cancel_btn:
                mDownloadManager.cancel(mFileMeta);
                break;
            case R.id.download_btn:
                downloadFileIfNeed(false);
                break;
            case R.id.menu_download:
                onMenuDownloadClick();
                break;
            case R.id.menu_open:
                onMenuOpenClick();
                break;
            case R.id.menu_more:
                onMenuMoreClick();
                break;
        }
    }

    /**
     * Only the first id in the list is compared with this file. On a match the activity finishes,
     * because the file it shows no longer exists.
     */
    @Override
    public void onDeleted(boolean success, List<Long> fileIds) {
        LoadingDialog.dismiss();
        if (success && fileIds != null && fileIds.size() > 0 && mFileMeta != null) {
            if (fileIds.get(0) == mFileMeta.getFileId()) {
                L.d(this, getString(R.string.delete_file_succeed));
                ToastUtils.showToast(this, R.string.delete_file_succeed);
                finish();
            }
        } else if (success && fileIds != null && fileIds.size() == 0 && mFileMeta != null) {
            L.d(this, getString(R.string.delete_file_failed));
        }
    }

    /**
     * After a successful move of this file, the meta is reloaded from the local database so later
     * actions use its new location.
     */
    @Override
    public void onMoved(boolean success, List<Long> fileIds) {
        LoadingDialog.dismiss();
        if (success && fileIds != null && fileIds.size() > 0 && mFileMeta != null) {
            if (fileIds.get(0) == mFileMeta.getFileId()) {
                L.d(this, getString(R.string.move_succeed));
                ToastUtils.showToast(this, R.string.move_succeed);
                //跟新mFileMeta的信息
                mFileMeta = AppDatabaseHelper.getInstance().getCDiskDataSource().getTeamFileMetaById(mFileMeta.getFileId());
            }
        } else if (success && fileIds != null && fileIds.size() == 0 && mFileMeta != null) {
            L.d(this, getString(R.string.move_failed));
        }
    }

}

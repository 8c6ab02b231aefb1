/*
 * Shows one team cloud-disk image file: it downloads the file to its local path if it is missing,
 * then displays it in a zoomable view or a GIF view. The activity listens to the shared download,
 * delete and move task managers, filtering their callbacks by file id and version to update a
 * progress bar or close the screen. It also offers saving a copy to the work directory and the
 * media store, opening the file in another app, a details popup, and delete or move actions run
 * through TeamFileBrowserHelper. Download and save first ask for storage permission and resume in
 * onRequestPermissionsResult under the request codes 8007 and 8008.
 */
package im.yixin.b.qiye.module.clouddisk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ActionSheetDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.dialog.MenuWrapper;
import im.yixin.b.qiye.common.ui.views.imageview.MultiTouchZoomableImageView;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.storage.StorageManager;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.app.qiye.model.state.AppState;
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
import im.yixin.b.qiye.module.clouddisk.util.L;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileBrowserHelper;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileUtil;
import im.yixin.app.qiye.module.main.HideTarget;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.qiye.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class TeamImageFileViewerActivity extends TActionBarActivity implements
        View.OnClickListener, DeleteTeamFileTaskManager.DeleteTeamFileListener,
        DownloadTeamFileTaskManager.DownloadTeamFileListener, MoveTeamFileTaskManager.MoveTeamFileListener {

    /**
     * Shared singleton download manager; this activity registers as its listener in initDatas and
     * unregisters in onDestroy, so its callbacks arrive for every file and must be filtered by id
     * and version.
     */
    private DownloadTeamFileTaskManager mDownloadManager =  DownloadTeamFileTaskManager.getInstance();

    private ImageView mFileIconView;
    private TextView mFileNameView;
    private TextView mFileSizeView;
    private View     mProgressLayout;
    private TextView mProgressText;
    private View     mCancelBtn;
    private ProgressBar mProgressBar;
    private Button mDownloadBtn;
    private TextView mMenuSave;
    private TextView mMenuOpen;
    private TextView mMenuMore;
    private HideTarget mFileShareController;
    private MultiTouchZoomableImageView mImageView;
    private GifImageView mGifImageView;
    private TeamFileBrowserHelper mHelper;
    private String mFilePath;
    private TeamFileMeta mFileMeta;

    private View mNoImageArea;

    /**
     * Local absolute path of the file, taken once from the metadata; existence checks and image
     * loading read it.
     */
    private String mPath;
    /**
     * Cleared by the first success, cancel or failure callback for this file; until then a failure
     * callback shows no server-error toast.
     */
    private boolean mIsFirstTimeDownload = true;
    /**
     * Holds the most recently shown details popup.
     */
    private PopupWindow mPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_image_file_viewer);
        // initDatas may call finish() and leave mFileMeta null, so the return below keeps the view
        // setup and download from touching a missing file.
        initDatas();
        if (mFileMeta == null) {
            return;
        }
        initViews();
        // Passing true means no confirm dialog is shown here; if the file is not already local, a
        // download starts only when the immediate-download condition holds.
        downloadFileIfNeed(true);
        syncTeamFileListIfNeed();
    }

    private void initDatas() {
        Intent intent = getIntent();
        mFileMeta = (TeamFileMeta) intent.getSerializableExtra("file_meta");
        if (mFileMeta == null){
            finish();
            return;
        }
        // Uses the file name as the action bar title before any view is bound.
        getSupportActionBar().setTitle(mFileMeta.getName());
        mPath = mFileMeta.getAbsolutePath();
        // Registration happens only after the metadata check, so a screen that finishes early
        // never joins the managers.
        mDownloadManager.registerListener(this);
        DeleteTeamFileTaskManager.getInstance().registerListener(this);
        MoveTeamFileTaskManager.getInstance().registerListener(this);
        mHelper = new TeamFileBrowserHelper(this);
    }

    private void initViews() {
        mNoImageArea = findViewById(R.id.no_image_area);
        mFileIconView = (ImageView) findViewById(R.id.file_icon);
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
        mImageView = (MultiTouchZoomableImageView) findViewById(R.id.image_view);
        mGifImageView = (GifImageView) findViewById(R.id.gif_image_view);
        mMenuSave = (TextView) findViewById(R.id.menu_save);
        mMenuSave.setOnClickListener(this);
        mMenuOpen = (TextView) findViewById(R.id.menu_open);
        mMenuOpen.setOnClickListener(this);
        mMenuMore = (TextView) findViewById(R.id.menu_more);
        mMenuMore.setOnClickListener(this);

        // Picks one of three starting layouts: progress if a download for this file is already
        // running in the manager, finished if the file exists locally, otherwise the download
        // button.
        if (mDownloadManager.isDownloading(mFileMeta)) {
            showProcessView();
        } else if (TeamFileUtil.exist(mPath)) {
            showCompletedView();
        } else {
            showStartView();
        }
        // Wraps the save and open menu views in a HideTarget and calls hide() on it during setup.
        mFileShareController = HideTarget.of(null, mMenuSave, mMenuOpen);
        mFileShareController.hide();
    }

    private void showDetailPopupWindow(View anchor){
        View detail = getLayoutInflater().inflate(R.layout.popup_team_file_detail, null);
        TextView uploader = (TextView) detail.findViewById(R.id.uploader);
        TextView createTime = (TextView) detail.findViewById(R.id.create_time);
        TextView modifyTime = (TextView) detail.findViewById(R.id.modify_time);
        TextView location = (TextView)detail.findViewById(R.id.location);

        // Falls back to the raw creator value when the team cache has no preferred name for that
        // member.
        String uploaderName = TeamCache.getInstance().getPreferredName(mFileMeta.getGroupId(), mFileMeta.getCreator());
        uploader.setText(getString(R.string.uploader) +
                (TextUtils.isEmpty(uploaderName) ? mFileMeta.getCreator() : uploaderName));
        createTime.setText(getString(R.string.create_time) + DateUtils.formatDateTime(mFileMeta.getCreateTime()));
        modifyTime.setText(getString(R.string.modify_time) + DateUtils.formatDateTime(mFileMeta.getModifyTime()));
        location.setText(getString(R.string.location) + (CloudDiskUtils.getFilePath(mFileMeta)));

        mPopupWindow = new PopupWindow(MenuWrapper.wrap(this, detail, false));
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        if (VersionUtils.isAtLeastSdk(21)) {
            mPopupWindow.setElevation(5f);
        }
        // A background drawable is set along with focusable and outside-touchable so a tap outside
        // the popup dismisses it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        // Drops the popup 2 px left of the anchor and moves it up by half the anchor's height,
        // e.g. a 48 px icon gives a y offset of -24.
        mPopupWindow.showAsDropDown(anchor, -2, -(anchor.getHeight() / 2));
    }

    private void loadImage() {
        mNoImageArea.setVisibility(View.GONE);
        File file = new File(mPath);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The file is decoded here for both branches; the GIF branch below loads the file by URI
        // instead and does not use this bitmap.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);

        // GIF detection goes by the file name, and only one of the two image views is visible at a
        // time.
        if (TeamFileUtil.isGifFile(mFileMeta.getName())) {
            mImageView.setVisibility(View.GONE);
            mGifImageView.setVisibility(View.VISIBLE);
            mGifImageView.setImageURI(Uri.fromFile(file));
        }else {
            mImageView.setVisibility(View.VISIBLE);
            mGifImageView.setVisibility(View.GONE);
            // A failed decode yields null, in which case the zoomable view is left without a
            // bitmap.
            if (bitmap != null) {
                mImageView.setBitmap(bitmap);
            }
        }
    }

    private void downloadFileIfNeed(boolean isSilence) {
        // A file already present locally is shown at once with no network check.
        if (TeamFileUtil.exist(mPath)) {
            loadImage();
            return;
        }

        // When checkNetworkBroken returns false, nothing happens and no message is shown here.
        if (!NetworkUtils2.checkNetworkBroken(this)) {
            return;
        }

        // An immediate download needs both a Wi-Fi connection and
        // AccountPrefs.isCloseClientFileShare(); otherwise a user tap (isSilence false) gets a
        // confirm dialog and the silent start from onCreate does nothing.
        if (NetworkUtils2.isWifiConnected(this) && AccountPrefs.isCloseClientFileShare()) {
            // wifi环境下载
            startDownload();
        } else {
            if (!isSilence) {
                // 非wifi环境，弹框确认
                ConfirmDialog.createConfirm(this, 0, R.string.non_wifi_download_hint, R.string.confirm_download, R.string.cancel, true, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void doOkAction() {
                        // 用户确定下载
                        startDownload();
                    }

                    @Override
                    public void doCancelAction() {

                    }
                }).show();
            }
        }

    }

    private void syncTeamFileListIfNeed() {
        if(!CloudDiskUtils.checkLocalHasFullPath(mFileMeta)){
            // 本地不存在文件路径
            L.d(this, "need to synce team file list for file's full path");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CloudDiskUtils.syncPullFileByPage(mFileMeta.getGroupId());
                }
            }).start();
        }
    }

    /**
     * 获取选中的文件的信息
     *
     * @param teamFileMeta
     */
    private void getFile(final TeamFileMeta teamFileMeta) {
        // Returns quietly with no network; on success the fetched metadata is inserted or updated
        // in the shared data source, and failure is only logged.
        if (!NetworkUtils2.isNetworkAvailable(AppState.getContext())) {
            return;
        }

        GetFileReqInfo reqInfo = new GetFileReqInfo();
        reqInfo.setFileId(teamFileMeta.getFileId());
        reqInfo.setGroupId(teamFileMeta.getGroupId());
        reqInfo.setVersion(teamFileMeta.getVersion());
        GetFileTrans getFileTrans = new GetFileTrans(reqInfo);
        new GetFileTask(getFileTrans, true) {

            @Override
            protected void onFailed(int code) {
                L.e(TeamImageFileViewerActivity.this, getString(R.string.get_file_failed));
            }

            @Override
            protected void onSucceed(FileMetaResInfo resInfo) {
                L.d(TeamImageFileViewerActivity.this, getString(R.string.get_file_succeed));
                L.d(this, "file name:" + resInfo.getName() + " file id:" + resInfo.getFileId() + " groupId:" + resInfo.getGroupId());
                BaseTeamFileBrowserActivity.sCDiskDS.insertOrUpdateTeamFileMeta(TeamFileMeta.fromResInfo(resInfo));
            }
        }.execute();

    }


    private void startDownload() {
        // If the permission must be requested, the download resumes from
        // onRequestPermissionsResult with code 8007 instead of here.
        if (!requestPermission(8007, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return;
        }
        doDownload();
    }

    private void doDownload() {
        try {
            // The progress view is shown before the call so a ServerException thrown synchronously
            // can roll it back through cancelDownload.
            showProcessView();
            mDownloadManager.download(mFileMeta);
        } catch (ServerException e) {
            e.printStackTrace();
            cancelDownload();
        }
    }

    private void cancelDownload() {
        // Resets the bar and text to 0 of the total, then restores the button with the
        // download-again label.
        onProgressChange(0, mFileMeta.getSize());
        showStartView();
        mDownloadBtn.setText(R.string.inline_email_download_again);
    }

    public boolean requestPermission(int requestCode, String permission) {
        // Below API 23, or when the permission is not denied, returns true so the caller proceeds
        // at once; otherwise it starts the system request and returns false.
        if (VersionUtils.isAtLeastSdk(23) && ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            return false;
        }
        return true;
    }

    private void showStartView() {
        mDownloadBtn.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.GONE);
        mProgressText.setVisibility(View.GONE);
    }

    private void showProcessView() {
        mDownloadBtn.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
        mProgressText.setVisibility(View.VISIBLE);
        // Each entry into the progress state starts the bar and text at zero.
        onProgressChange(0, mFileMeta.getSize());
    }

    private void showCompletedView() {
        mDownloadBtn.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.GONE);
        mProgressText.setVisibility(View.GONE);
    }

    private void onProgressChange(int progress, long total) {
        // progress is a percentage, so the done size is scaled from the total, e.g. progress 40
        // with a total of 2,000,000 bytes shows 800,000 bytes formatted against 2,000,000.
        String doneSize = FileUtil.formatFileSizePrecise((long) (progress / 100.0 * total));
        String totalSize = FileUtil.formatFileSizePrecise(total);
        mProgressText.setText(getString(R.string.loading_file, doneSize, totalSize));
        mProgressBar.setProgress(progress);
    }

    private void doSave(){
        String fileName = mFileMeta.getName();
        // The copy goes to the work directory under the same file name, which is also the path
        // onMenuSaveClick checks for an existing copy.
        String copedFilePath = StorageManager.getWorkDir() + fileName;
        try {
            TeamFileUtil.copyFile(mFileMeta.getAbsolutePath(), copedFilePath);
            //更新图库
            ContentValues values = new ContentValues(2);
            // The media store entry records the MIME type image/jpeg and the copy's path.
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DATA, copedFilePath);
            getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            ToastUtils.showToast(this, R.string.picture_save_to);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showToast(this, R.string.picture_save_fail);
        }
    }

    private void onMenuSaveClick() {
        if (TeamFileUtil.exist(mFileMeta.getAbsolutePath())) {
            String fileName = mFileMeta.getName();
            String copedFilePath = StorageManager.getWorkDir() + fileName;
            File saveFile = new File(copedFilePath);
            // An existing copy with the same name counts as already saved: the success toast is
            // shown and nothing is copied again.
            if (saveFile.exists()) {
                ToastUtils.showToast(this, R.string.picture_save_to);
                return;
            }

            // When a request is needed, saving continues later in onRequestPermissionsResult under
            // code 8008.
            if (!requestPermission(8008, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                return;
            }

            doSave();
        } else {
            // 图片没有下载, 尽量避免出现这种情况
            ToastUtils.showToast(this, R.string.menu_open_not_download_tip);
        }
    }

    private void onMenuOpenClick() {
        if (TeamFileUtil.exist(mFileMeta.getAbsolutePath())) {
            // The file type passed to the opener comes from the name's suffix.
            FileUtil.openFile(this, mFileMeta.getAbsolutePath(), TeamFileUtil.getSuffix(mFileMeta.getName()), mFileMeta.getName());
        } else {
            // 图片没有下载, 尽量避免出现这种情况
            ToastUtils.showToast(this, R.string.menu_open_not_download_tip);
        }
    }

    private void onMenuMoreClick() {
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this);
        actionSheetDialog.setCancelable(true);
        actionSheetDialog.setCanceledOnTouchOutside(true);
        actionSheetDialog.addItem(getString(R.string.menu_remove_file), new ActionSheetDialog.ActionItemListener() {
            @Override
            public void onClick() {
                // Delete goes through the helper; the result arrives in onDeleted, which closes
                // this screen if the deleted id matches.
                TeamFileBrowserHelper.OperationParam operationParam =
                        new TeamFileBrowserHelper.OperationParam(
                                TeamFileBrowserHelper.OPERATION_TYPE.DELETE, mFileMeta, null, null, null);
                mHelper.performOperation(operationParam);
            }
        });
        actionSheetDialog.addItem(getString(R.string.menu_move_file), new ActionSheetDialog.ActionItemListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(TeamImageFileViewerActivity.this, TeamFileDirPickerActivity.class);
                intent.putExtra("team", TeamCache.getInstance().getTeam(mFileMeta.getGroupId()));
                // Request code 8001 is matched in onActivityResult, which reads the chosen
                // directory and starts the move.
                startActivityForResult(intent, 8001);
            }
        });

        actionSheetDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Both permission codes share the grant check; when the grant is denied and the system
        // will no longer show its rationale, a dialog points the user to the permission setting
        // instead.
        boolean granted = false;
        if ((requestCode == 8007
                || requestCode == 8008)) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            }

            if (!granted && VersionUtils.isAtLeastSdk(23) && permissions.length > 0) {
                boolean isPermissionShowRationale = shouldShowRequestPermissionRationale(permissions[0]);
                if (!isPermissionShowRationale) {
                    // 引导用户
                    ConfirmDialog.showConfirm(this, R.string.permission_dialog_title, R.string.open_ablum_permission, R.string.login_kickout_ok, true, null);
                }
            }

            // On a grant, the code tells which paused action to resume: 8007 continues the
            // download and 8008 continues the save.
            if (granted){
                if (requestCode == 8007){
                    // 下载文件开始
                    doDownload();
                }else if (requestCode == 8008){
                    // 保存图片开始
                    doSave();
                }

            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8001) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The loading dialog shown here is dismissed in onMoved when the move manager
                // reports back.
                TeamFileMeta targetDest = (TeamFileMeta) data.getSerializableExtra("target_dir_meta");
                if (targetDest != null && this.mFileMeta != null) {
                    LoadingDialog.show(this, this.getString(R.string.is_moving), true);
                    TeamFileBrowserHelper.OperationParam operationParam =
                            new TeamFileBrowserHelper.OperationParam(TeamFileBrowserHelper.OPERATION_TYPE.MOVE, this.mFileMeta, targetDest, null, null);
                    mHelper.performOperation(operationParam);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_team_file_detail, menu);

        MenuItem item = menu.findItem(R.id.menu_detail);
        // A custom action view replaces the menu item so its icon can serve as the anchor for the
        // details popup.
        item.setActionView(R.layout.layout_menu_icon_item);
        final View detailIcon = item.getActionView().findViewById(R.id.icon);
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
        // Unregisters from the three singleton managers so they stop calling back into this
        // destroyed activity.
        mDownloadManager.unRegisterListener(this);
        DeleteTeamFileTaskManager.getInstance().unRegisterListener(this);
        MoveTeamFileTaskManager.getInstance().unRegisterListener(this);
    }

    @Override
    public void onBackPressed() {
        // Leaving the screen cancels an in-flight download of this file; the manager then reports
        // the cancellation through onDownloadTeamFileCancelled.
        if (mDownloadManager.isDownloading(mFileMeta)) {
            mDownloadManager.cancel(mFileMeta);
        }
        super.onBackPressed();
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        if (remote == null) {
            return;
        }

        // Only actions 20006 and 20007 under what 20000 are handled, passing this file's team to
        // CloudDiskUtils.handleTeamRemovedOrKickOff; other remotes are ignored.
        if (remote.getWhat() == 20000) {
            switch (remote.getAction()) {
                case 20006:
                case 20007:
                    CloudDiskUtils.handleTeamRemovedOrKickOff(this, remote, TeamCache.getInstance().getTeam(mFileMeta.getGroupId()));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDownloadTeamFileProgressUpdate(long fileId, int version, int progress) {
        // The manager is shared, so only events whose file id and version both match this file
        // change the view.
        if (mFileMeta!=null && (fileId == mFileMeta.getFileId()  && version == mFileMeta.getVersion()) ) {
            onProgressChange(progress, mFileMeta.getSize());
            mProgressBar.setProgress(progress);
        }
    }

    @Override
    public void onDownloadTeamFileCancelled(long fileId, int version) {
        if (mFileMeta!=null && (fileId == mFileMeta.getFileId()  && version == mFileMeta.getVersion()) ) {
            Logger.debug(getClass().getSimpleName(), "cancel downloading " + mFileMeta.getName());
            // Cancellation also counts as the end of the first attempt, then the start view
            // returns.
            if (mIsFirstTimeDownload) {
                mIsFirstTimeDownload = false;
            }
            cancelDownload();
        }
    }

    @Override
    public void onDownloadTeamFileFailed(long fileId, int version, Exception e) {
        if (mFileMeta!=null && (fileId == mFileMeta.getFileId()  && version == mFileMeta.getVersion()) ) {
            // Only after the first attempt has ended does a ServerException with error 20101 show
            // the file_deleted_already toast; the first failure just clears the flag, and the view
            // is reset to the start state either way.
            if (!mIsFirstTimeDownload && e != null && e instanceof ServerException) {
                ServerException serverException = (ServerException) e;
                int errorType = serverException.getError();
                if (errorType == 20101) {
                    CloudDiskUtils.showShortToastInThread(R.string.file_deleted_already);
                }
            } else if (mIsFirstTimeDownload) {
                mIsFirstTimeDownload = false;
            }

            cancelDownload();
        }
    }

    @Override
    public void onDownloadTeamFileSucceed(long fileId, int version) {
        if (mFileMeta!=null && (fileId == mFileMeta.getFileId()  && version == mFileMeta.getVersion()) ) {
            if (mIsFirstTimeDownload) {
                mIsFirstTimeDownload = false;
            }

            // Displays the finished file; the progress layout stays as it was because loadImage
            // only changes the image views.
            loadImage();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.download_btn:
                downloadFileIfNeed(false);
                break;
            case R.id.cancel_btn:
                // Cancelling goes through the manager, which reports back through
                // onDownloadTeamFileCancelled, where the view is reset.
                mDownloadManager.cancel(mFileMeta);
                break;
            case R.id.menu_save: {
                onMenuSaveClick();
                break;
            }
            case R.id.menu_open:
                onMenuOpenClick();
                break;
            case R.id.menu_more:
                onMenuMoreClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDeleted(boolean success, List<Long> fileIds) {
        // Dismissed first because the loading dialog may be showing for a delete started through
        // the helper.
        LoadingDialog.dismiss();
        if (success && fileIds != null && fileIds.size() > 0 && mFileMeta != null) {
            // Only the first id in the list is compared with this file's id before the screen
            // closes.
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
     * Refreshes mFileMeta from the database after a matching move, so later details and operations
     * use the file's stored metadata.
     */
    @Override
    public void onMoved(boolean success, List<Long> fileIds) {
        LoadingDialog.dismiss();
        if (success && fileIds != null && fileIds.size() > 0 && mFileMeta != null) {
            if (fileIds.get(0) == mFileMeta.getFileId()) {
                L.d(this, getString(R.string.move_succeed));
                ToastUtils.showToast(this, R.string.move_succeed);
                mFileMeta = AppDatabaseHelper.getInstance().getCDiskDataSource().getTeamFileMetaById(mFileMeta.getFileId());
            }

        } else if (success && fileIds != null && fileIds.size() == 0 && mFileMeta != null) {
            L.d(this, getString(R.string.move_failed));
        }

    }
}

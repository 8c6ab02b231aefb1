/*
 * Shows a web preview of one team cloud-disk file passed in the launching intent, and offers
 * download-to-folder, open-with, delete and move actions on it. On create it reads the file
 * metadata and registers itself with the download, delete and move task managers, which onDestroy
 * unregisters. It then fetches a ticket on a worker thread and loads a preview URL built from that
 * ticket into a JavaScript-enabled WebView. A download goes through a permission check, then a
 * folder-picker result that stores the target path in mDstFilePath, then the download manager,
 * whose success callback copies the cached file to that path. Delete and move are handed to
 * TeamFileBrowserHelper, and their results come back through listener callbacks that match on the
 * current file's id.
 */
package im.yixin.b.qiye.module.clouddisk.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ActionSheetDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.dialog.MenuWrapper;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.clouddisk.DeleteTeamFileTaskManager;
import im.yixin.b.qiye.module.clouddisk.DownloadTeamFileTaskManager;
import im.yixin.b.qiye.module.clouddisk.MoveTeamFileTaskManager;
import im.yixin.b.qiye.module.clouddisk.dialog.DownLoadProgressDialog;
import im.yixin.b.qiye.module.clouddisk.exceptions.ServerException;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.GetFileTask;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.GetTicketTask;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.GetFileReqInfo;
import im.yixin.b.qiye.network.http.req.GetTicketReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.FileMetaResInfo;
import im.yixin.b.qiye.network.http.res.GetTicketResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.GetFileTrans;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.GetDiskTicketTrans;
import im.yixin.b.qiye.network.http.trans.GetTicketTrans;
import im.yixin.b.qiye.module.clouddisk.util.CloudDiskUtils;
import im.yixin.b.qiye.module.clouddisk.util.L;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileBrowserHelper;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileUtil;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.qiye.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 预览或查看管理某个团队文件
 */
public class TeamOfficeFileViewerActivity extends TActionBarActivity implements View.OnClickListener,
        DeleteTeamFileTaskManager.DeleteTeamFileListener,
        DownloadTeamFileTaskManager.DownloadTeamFileListener,
        MoveTeamFileTaskManager.MoveTeamFileListener {
    private WebView mPreviewWebview;
    /**
     * Metadata of the file on show, read from the intent. It is replaced with the database copy
     * after a successful move, and the listener callbacks check it for null before comparing ids.
     */
    private TeamFileMeta mFileMeta;
    /**
     * Local cache path of the file, taken once in initDatas. It is used to test whether a
     * downloaded copy already exists.
     */
    private String mPath;
    /**
     * Shared download manager singleton. This activity registers as its listener in initDatas and
     * unregisters in onDestroy, so callbacks can arrive for other files and must be filtered by id
     * and version.
     */
    private DownloadTeamFileTaskManager mDownloadManager = DownloadTeamFileTaskManager.getInstance();
    /**
     * Progress dialog shown while the download manager fetches this file. It is dismissed by the
     * success, failure and cancel callbacks.
     */
    private DownLoadProgressDialog mDownloadingPd;
    private String mFilePath;
    /**
     * Set only from the folder picker's result. When it is non-empty, a finished download is
     * copied here.
     */
    private String mDstFilePath;  //在许多情况下都要用上的保存文件目标路径成员变量
    private TextView mMenuDownload;
    private TextView mMenuOpen;
    private TextView mMenuMore;
    /**
     * Carries out delete and move requests; their outcome returns through onDeleted and onMoved.
     */
    private TeamFileBrowserHelper mHelper;
    /**
     * Kept so the detail popup built in showDetailPopupWindow stays referenced while it is shown.
     */
    private PopupWindow mPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_office_file_viewer);
        // Must run first, because loadPreviewPage and syncTeamFileListIfNeed both read mFileMeta,
        // which is set here.
        initDatas();
        initViews();
        loadPreviewPage();
        syncTeamFileListIfNeed();
    }

    private void initDatas() {
        // Same extra key that pickFolderToDownloadTo uses when it passes the meta on to the
        // picker.
        mFileMeta = (TeamFileMeta) getIntent().getSerializableExtra("file_meta");
        // Without metadata there is nothing to preview, so the activity closes itself.
        if (mFileMeta == null) {
            finish();
            return;
        }
        getSupportActionBar().setTitle(mFileMeta.getName());
        mPath = mFileMeta.getAbsolutePath();

        // All three registrations are paired with unRegisterListener calls in onDestroy.
        mDownloadManager.registerListener(this);
        DeleteTeamFileTaskManager.getInstance().registerListener(this);
        MoveTeamFileTaskManager.getInstance().registerListener(this);
        mHelper = new TeamFileBrowserHelper(this);
    }

    private void initViews() {
        initWebView();
        mMenuDownload = (TextView) findViewById(R.id.menu_download);
        mMenuDownload.setOnClickListener(this);
        mMenuOpen = (TextView) findViewById(R.id.menu_open);
        mMenuOpen.setOnClickListener(this);
        mMenuMore = (TextView) findViewById(R.id.menu_more);
        mMenuMore.setOnClickListener(this);

        mDownloadingPd = new DownLoadProgressDialog(this);
        // Percent scale: the progress value from the download callback is passed straight through,
        // so 37 shows as 37 of 100.
        mDownloadingPd.setMax(100);
        mDownloadingPd.setProgress(0);
        // Not cancellable, so the dialog stays up until one of the download callbacks dismisses
        // it.
        mDownloadingPd.setCancelable(false);
    }

    /**
     * 展示文件详情PopupWindow
     */
    private void showDetailPopupWindow(View view) {
        View root = getLayoutInflater().inflate(R.layout.popup_team_file_detail, null);
        TextView uploader = (TextView) root.findViewById(R.id.uploader);
        TextView createTime = (TextView) root.findViewById(R.id.create_time);
        TextView modifyTime = (TextView) root.findViewById(R.id.modify_time);
        TextView location = (TextView) root.findViewById(R.id.location);

        // Falls back to the raw creator value when the team cache has no preferred name, so the
        // uploader line is never left blank.
        String creatorName = TeamCache.getInstance().getPreferredName(mFileMeta.getGroupId(), mFileMeta.getCreator());
        uploader.setText(getString(R.string.uploader) + (TextUtils.isEmpty(creatorName) ? mFileMeta.getCreator() : creatorName));
        createTime.setText(getString(R.string.create_time) + DateUtils.formatDateTime(mFileMeta.getCreateTime()));
        modifyTime.setText(getString(R.string.modify_time) + DateUtils.formatDateTime(mFileMeta.getModifyTime()));
        location.setText(getString(R.string.location) + CloudDiskUtils.getFilePath(mFileMeta));

        mPopupWindow = new PopupWindow(MenuWrapper.wrap(this, root, false));
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        if (VersionUtils.isAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            mPopupWindow.setElevation(5.0f);
        }
        // A non-null background together with focusable and outside-touchable lets a tap outside
        // the popup, or the back key, close it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        // The popup hangs from the anchor and is raised by half its height, e.g. a 48 px icon
        // lifts it by 24 px so it overlaps the action bar.
        mPopupWindow.showAsDropDown(view, ViewGroup.LayoutParams.WRAP_CONTENT, -(view.getHeight() / 2));
    }

    private void initWebView() {
        mPreviewWebview = (WebView) findViewById(R.id.preview_webview);

        WebSettings webSettings = mPreviewWebview.getSettings();
        // JavaScript is required for the preview page to call back through the PreView bridge.
        webSettings.setJavaScriptEnabled(true);  //js语言可用
        webSettings.setDefaultTextEncodingName("utf-8");   //设置文本编码

        webSettings.setSupportZoom(true);//支持缩放
        webSettings.setBuiltInZoomControls(true);//支持双击缩放手势
        webSettings.setDisplayZoomControls(false);//不显示缩放控件
        // Starts at 100 percent scale; pinch zoom stays available through the built-in controls,
        // which are hidden.
        mPreviewWebview.setInitialScale(100);

        // 设置JS与Android交互的桥梁
        mPreviewWebview.addJavascriptInterface(new LoadProgressJSInterface(), "PreView");

        mPreviewWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps the default handling, so link navigation stays inside this WebView's
                // default behaviour.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error aborts the load instead of proceeding, so a page with a
                // bad certificate is never shown.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // One of the two places that dismiss the dialog shown before loadUrl; the other is
                // the JS loadComplete callback.
                LoadingDialog.dismissLoading();
            }
        });
        // Appends a fixed suffix to the default user agent, so the server receives the WebView's
        // own agent plus that tag.
        mPreviewWebview.getSettings().setUserAgentString(mPreviewWebview.getSettings().getUserAgentString() +
                "/YnoteAndroid/Android");
    }


    /**
     * 加载网络预览url
     */
    private void loadPreviewPage() {
        // syncExecute blocks on the network, so the ticket request and URL building run on a
        // separate thread, not the UI thread.
        new Thread() {
            @Override
            public void run() {
                boolean success = false;
                GetTicketReqInfo reqInfo = new GetTicketReqInfo();
                reqInfo.setTid(mFileMeta.getGroupId());
                // The ticket is requested per team, using the file's group id, and is then placed
                // in the preview URL as x_ticket.
                GetTicketTrans getTicketTrans = new GetDiskTicketTrans(reqInfo);
                GetTicketTask getTicketTask = new GetTicketTask(getTicketTrans, false);
                GetTicketResInfo getTicketResInfo = getTicketTask.syncExecute();
                // The URL is built only when the task reports success and returns a body;
                // otherwise success stays false.
                if (getTicketTask.isSucceed() && getTicketResInfo != null) {
                    String userId = AppState.getAccount();
                    String ticket = getTicketResInfo.getTicket();
                    String baseUrl = CloudDiskUtils.getDriveBaseUrl();

                    final String url;
                    // Text files are read raw with method=read plus keyfrom=web, while every other
                    // type goes through the preview convert method. In both, the group id fills
                    // both groupId and x_groupId. For example, group 12 and file 345 at version 2
                    // give groupId=12&fileId=345&version=2&...&x_groupId=12.
                    if (TeamFileUtil.isTxtFile(mFileMeta.getName())) {
                        //文本文件
                        url = String.format(baseUrl + "api/group/file?method=read&groupId=%s&fileId=%s&version=%s&keyfrom=web&x_groupId=%s&x_userId=%s&x_ticket=%s",
                                mFileMeta.getGroupId(), mFileMeta.getFileId(), mFileMeta.getVersion(), mFileMeta.getGroupId(), userId, ticket);
                    } else {
                        //其它office之类
                        url = String.format(baseUrl + "api/group/preview?method=convert&groupId=%s&fileId=%s&version=%s&x_groupId=%s&x_userId=%s&x_ticket=%s",
                                mFileMeta.getGroupId(), mFileMeta.getFileId(), mFileMeta.getVersion(), mFileMeta.getGroupId(), userId, ticket);
                    }
                    success = true;
                    // WebView calls and dialogs must happen on the UI thread, so loading is posted
                    // to the WebView's handler from this worker thread.
                    mPreviewWebview.post(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.showLoading(TeamOfficeFileViewerActivity.this,
                                    getString(R.string.is_loading), true);
                            mPreviewWebview.loadUrl(url);
                            // 只记录不含ticket的部分
                            L.d(this, " preview url:" + url.substring(0, url.indexOf('?')));
                        }
                    });
                }

                // On this path no loading dialog was shown, so nothing is left to dismiss.
                if (!success) {
                    L.e(TeamOfficeFileViewerActivity.this, "get ticket before previewing faild.");
                }
            }
        }.start();
    }

    /**
     * Does nothing when a cached copy already exists. On Wi-Fi it downloads at once; on other
     * networks it asks for confirmation only when mustDownload is false. With mustDownload true
     * off Wi-Fi, no download is started.
     */
    private void downloadFileIfNeed(boolean mustDownload) {
        if (TeamFileUtil.exist(mPath)) {
            return;
        }
        // The download continues only when checkNetworkBroken returns true; on false the method
        // stops here.
        if (!NetworkUtils2.checkNetworkBroken(this)) {
            return;
        }
        if (NetworkUtils2.isWifiConnected(this)) {
            startDownload();
        } else {
            if (!mustDownload) {
                ConfirmDialog.create(this, 0,
                        R.string.non_wifi_download_hint, R.string.confirm_download, R.string.cancel, true,
                        new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void doOkAction() {
                                startDownload();
                            }

                            @Override
                            public void doCancelAction() {
                            }
                        }).show();
            }
        }
    }

    /*
    * 供网页js调用：预览页加载完成后关闭加载框
    * */
    public class LoadProgressJSInterface {
        /**
         * Called from the page's script, so it runs on a WebView background thread rather than the
         * UI thread.
         */
        @JavascriptInterface
        public void loadComplete(String groupId, String fileId) {
            // The ids arrive as strings, so the meta's numeric ids are converted before comparing.
            // A report for any other file is ignored.
            if (groupId.equals(String.valueOf(mFileMeta.getGroupId())) && fileId.equals(String.valueOf(mFileMeta.getFileId()))) {
                // Hops back to the UI thread with a 50 ms delay before closing the loading dialog.
                mPreviewWebview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismissLoading();
                    }
                }, 50);
            }
        }

    }


    /*
    *如果没有数据，则同步一波文件数据
    * */
    private void syncTeamFileListIfNeed() {
        // Pulls the team's file list page by page on a background thread, but only when the local
        // data lacks this file's full path.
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

    /**
     * Fetches fresh metadata for the given file when a network is available, and on success writes
     * it into the shared data source held by BaseTeamFileBrowserActivity. Failure is not shown to
     * the user.
     */
    private void getFile(TeamFileMeta teamFileMeta) {
        if (NetworkUtils2.isNetworkAvailable(AppState.getContext())) {
            GetFileReqInfo req = new GetFileReqInfo();
            req.setFileId(teamFileMeta.getFileId());
            req.setGroupId(teamFileMeta.getGroupId());
            req.setVersion(teamFileMeta.getVersion());
            GetFileTrans trans = new GetFileTrans(req);
            new GetFileTask(trans, true) {
                @Override
                protected void onFailed(int errorCode) {
                    L.e(TeamOfficeFileViewerActivity.this, getString(R.string.get_file_failed));
                }

                @Override
                protected void onSucceed(FileMetaResInfo resInfo) {
                    L.d(TeamOfficeFileViewerActivity.this, getString(R.string.get_file_succeed));
                    L.d(this, "file name:" + resInfo.getName() + " file id:" + resInfo.getFileId() + " groupId:" + resInfo.getGroupId());
                    BaseTeamFileBrowserActivity.sCDiskDS.insertOrUpdateTeamFileMeta(TeamFileMeta.fromResInfo(resInfo));
                }
            }.execute();
        }
    }

    /*
    *开启下载文件任务
    * */
    private void startDownload() {
        // When storage permission is not yet granted, the request is started with code 8007, and
        // onRequestPermissionsResult calls doDownload once it is granted.
        if (!requestPermission(8007, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return;
        }
        doDownload();
    }

    private void doDownload() {
        try {
            // The dialog is shown before the download starts so that progress callbacks update a
            // visible dialog. A ServerException thrown on start undoes this and shows a toast.
            mDownloadingPd.show();
            mDownloadManager.download(mFileMeta);
        } catch (ServerException e) {
            e.printStackTrace();
            mDownloadingPd.dismiss();
            ToastUtils.showToast(this, R.string.parent_not_exist);
        }
    }

    /**
     * Returns true when the permission is already held or the platform is below M. Returns false
     * when a runtime request was just started, in which case the caller must wait for
     * onRequestPermissionsResult.
     */
    public boolean requestPermission(int requestCode, String permission) {
        boolean requested = true;
        if (VersionUtils.isAtLeast(Build.VERSION_CODES.M)) {
            if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
                requested = false;
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
        }
        return requested;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only the two request codes issued by this activity are handled: 8007 resumes doDownload
        // and 8006 resumes the folder picker.
        if (requestCode == 8007
                || requestCode == 8006) {
            boolean success = false;
            // Only the first result is checked, because each request asks for a single permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == 8007) {
                    doDownload();
                } else if (requestCode == 8006) {
                    pickFolderToDownloadTo();
                }
                success = true;
            }
            if (!success) {
                // When the denial came with no rationale to show (the user chose not to be asked
                // again), an alert is shown, since the system will not prompt any more.
                if (VersionUtils.isAtLeast(Build.VERSION_CODES.M) && permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                    ConfirmDialog.createAlert(this, R.string.permission_dialog_title, R.string.open_ablum_permission, R.string.login_kickout_ok, true, null).show();
                }
            }
        }
    }


    //将文件复制保存下来到指定的目标路径
    private void saveFile(final String srcFilePath, final String dstFilePath) {
        // The copy runs in doInBackground, off the UI thread. onPostExecute then reports the
        // result on the UI thread, and any IOException becomes a false result.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    TeamFileUtil.copyFile(srcFilePath, dstFilePath);
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success != null && success) {
                    File dstFile = new File(dstFilePath);
                    // The toast names the containing folder, e.g. a destination of
                    // /sdcard/Download/a.docx shows /sdcard/Download.
                    ToastUtils.showToast(TeamOfficeFileViewerActivity.this,
                            getString(R.string.download_file_save_succeed) + dstFile.getParentFile().getAbsolutePath());
                } else {
                    ToastUtils.showToast(TeamOfficeFileViewerActivity.this, getString(R.string.download_file_save_failed));
                }
            }
        }.execute();
    }

    private void pickFolderToDownloadTo() {
        Intent intent = new Intent(this, DirPickerActivity.class);
        intent.putExtra("file_meta", mFileMeta);
        // Result code 8003 is handled in onActivityResult, which stores the chosen path and then
        // copies or downloads.
        startActivityForResult(intent, 8003);
    }

    private void onMenuDownloadClick() {
        // On denial the request uses code 8006, and a later grant goes straight to the folder
        // picker, skipping the in-progress check below.
        if (!requestPermission(8006, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return;
        }
        // Blocks a second download of the same file while one is already running.
        if (mDownloadManager.isDownloading(mFileMeta)) {
            ToastUtils.showToast(this, R.string.file_is_downloading);
            return;
        }
        // 进入下载目标文件夹选择activity
        pickFolderToDownloadTo();

    }

    private void onMenuOpenClick() {
        // Opening works only on the local cached copy; before any download, only a hint is shown.
        if (TeamFileUtil.exist(mFileMeta.getAbsolutePath())) {
            FileUtil.openFile(this, mFileMeta.getAbsolutePath(),
                    TeamFileUtil.getSuffix(mFileMeta.getName()), mFileMeta.getName());
        } else {
            ToastUtils.showToast(this, R.string.menu_open_not_download_tip);
        }
    }

    private void onMenuMoreClick() {
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(TeamOfficeFileViewerActivity.this);
        actionSheetDialog.setCancelable(true);
        actionSheetDialog.setCanceledOnTouchOutside(true);

        actionSheetDialog.addItem(getString(R.string.menu_remove_file), new ActionSheetDialog.ActionItemListener() {
            @Override
            public void onClick() {
                // Delete is passed to the helper with only the file set; its result arrives in
                // onDeleted.
                TeamFileBrowserHelper.OperationParam operationParam = new TeamFileBrowserHelper.OperationParam(
                        TeamFileBrowserHelper.OPERATION_TYPE.DELETE, mFileMeta, null, null, null);
                mHelper.performOperation(operationParam);
            }
        });

        actionSheetDialog.addItem(getString(R.string.menu_move_file), new ActionSheetDialog.ActionItemListener() {
            @Override
            public void onClick() {
                // The picker receives the file's team from TeamCache and returns the chosen folder
                // under result code 8001.
                Intent intent = new Intent(TeamOfficeFileViewerActivity.this, TeamFileDirPickerActivity.class);
                intent.putExtra("team", TeamCache.getInstance().getTeam(mFileMeta.getGroupId()));
                startActivityForResult(intent, 8001);
            }
        });
        actionSheetDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the file is already cached it is copied straight to the chosen path. Otherwise a
        // download starts, and onDownloadTeamFileSucceed performs the copy using the stored
        // mDstFilePath.
        if (requestCode == 8003 && resultCode == RESULT_OK && data != null) {
            mDstFilePath = data.getStringExtra("download_dst_file_path");
            if (TeamFileUtil.exist(mPath) && !TextUtils.isEmpty(mDstFilePath)) {
                saveFile(mFileMeta.getAbsolutePath(), mDstFilePath);
            } else {
                startDownload();
            }
        } else if (requestCode == 8001 && resultCode == RESULT_OK && data != null) {
            TeamFileMeta targetDirFileMeta = (TeamFileMeta) data.getSerializableExtra("target_dir_meta");
            if (targetDirFileMeta != null && mFileMeta != null) {
                // This loading dialog is dismissed in onMoved.
                LoadingDialog.showLoading(this, getString(R.string.is_moving), true);
                TeamFileBrowserHelper.OperationParam operationParam
                        = new TeamFileBrowserHelper.OperationParam(TeamFileBrowserHelper.OPERATION_TYPE.MOVE, mFileMeta, targetDirFileMeta, null, null);
                mHelper.performOperation(operationParam);
            }
        }
    }

    /*设置actionbar菜单项*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_team_file_detail, menu);

        MenuItem detailMenuItem = menu.findItem(R.id.menu_detail);
        // A custom action view is used, so the tap is handled by this listener instead of
        // onOptionsItemSelected, and the popup can be anchored to the icon view.
        detailMenuItem.setActionView(R.layout.layout_menu_icon_item);
        final View detailIcon = detailMenuItem.getActionView().findViewById(R.id.icon);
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
        // Undoes the registrations from initDatas, so the singleton managers stop calling back
        // into a destroyed activity.
        mDownloadManager.unRegisterListener(this);
        DeleteTeamFileTaskManager.getInstance().unRegisterListener(this);
        MoveTeamFileTaskManager.getInstance().unRegisterListener(this);
    }

    @Override
    public void onBackPressed() {
        //按返回键就取消下载
        if (mDownloadManager.isDownloading(mFileMeta)) {
            mDownloadManager.cancel(mFileMeta);
        }
        super.onBackPressed();
    }

    @Override
    public void onReceiveRemote(Remote r) {
        if (r == null) {
            return;
        }
        // For message 20000 with action 20006 or 20007, CloudDiskUtils receives the message
        // together with this file's team from TeamCache.
        if (r.getWhat() == 20000) {
            int ackAction = r.getAction();
            if (ackAction == 20006 || ackAction == 20007) {
                CloudDiskUtils.handleTeamRemovedOrKickOff(this, r, TeamCache.getInstance().getTeam(mFileMeta.getGroupId()));
            }
        } else if (r.getWhat() == 10000) {
            r.getAction();
        }
    }

    /*团队文件下载相关回调*/
    @Override
    public void onDownloadTeamFileProgressUpdate(long fileId, int fileVersion, int progress) {
        // Callbacks are shared by all downloads, so only events whose id and version both match
        // this file are handled.
        if (mFileMeta != null && fileId == mFileMeta.getFileId() && fileVersion == mFileMeta.getVersion()) {
            mDownloadingPd.setProgress(progress);
        }
    }

    @Override
    public void onDownloadTeamFileCancelled(long fileId, int fileVersion) {
        if (mFileMeta != null && fileId == mFileMeta.getFileId() && fileVersion == mFileMeta.getVersion()) {
            // A cancelled download is reported to the user with the same failure toast as a failed
            // one.
            Logger.i(getClass().getSimpleName(), "cancel downloading " + mFileMeta.getName());
            mDownloadingPd.dismiss();
            ToastUtils.showToast(this, R.string.download_file_failed);
        }
    }

    @Override
    public void onDownloadTeamFileFailed(long fileId, int fileVersion, Exception e) {
        if (mFileMeta != null && fileId == mFileMeta.getFileId() && fileVersion == mFileMeta.getVersion()) {
            mDownloadingPd.dismiss();
            // A null exception shows nothing. A ServerException shows a toast only for code 20101.
            // Any other exception shows the generic failure toast.
            if (e != null) {
                if (e instanceof ServerException) {
                    int errorCode = ((ServerException) e).getError();
                    if (errorCode == 20101) {
                        CloudDiskUtils.showShortToastInThread(R.string.file_deleted_already);
                    }
                } else {
                    ToastUtils.showToast(this, R.string.download_file_failed);
                }
            }
        }
    }

    @Override
    public void onDownloadTeamFileSucceed(long fileId, int fileVersion) {
        if (mFileMeta != null && fileId == mFileMeta.getFileId() && fileVersion == mFileMeta.getVersion()) {
            mDownloadingPd.dismiss();
            // The copy runs only when the user picked a destination folder and the cached file is
            // present.
            if (TeamFileUtil.exist(mFileMeta.getAbsolutePath()) && !TextUtils.isEmpty(mDstFilePath)) {
                saveFile(mFileMeta.getAbsolutePath(), mDstFilePath);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                mDownloadManager.cancel(mFileMeta);
                break;
            case R.id.download_btn:
                // Calls with mustDownload false, so on a non-Wi-Fi network the user is asked to
                // confirm first.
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

    @Override
    public void onDeleted(boolean success, List<Long> fileIds) {
        // Dismissed before any id check, so every delete result closes an open loading dialog.
        LoadingDialog.dismissLoading();
        if (success && fileIds != null && fileIds.size() > 0 && mFileMeta != null) {
            // Only the first returned id is compared; when it matches this file, the activity
            // closes, since its file is gone.
            if (fileIds.get(0) == mFileMeta.getFileId()) {
                L.d(this, getString(R.string.delete_file_succeed));
                ToastUtils.showToast(this, R.string.delete_file_succeed);
                finish();
            }
        } else if (success && fileIds != null && fileIds.size() == 0 && mFileMeta != null) {
            L.d(this, getString(R.string.delete_file_failed));
        }
    }

    @Override
    public void onMoved(boolean success, List<Long> fileIds) {
        // Dismisses the dialog opened in onActivityResult for code 8001, whatever the outcome.
        LoadingDialog.dismissLoading();
        if (success && fileIds != null && fileIds.size() > 0 && mFileMeta != null) {
            if (fileIds.get(0) == mFileMeta.getFileId()) {
                L.d(this, getString(R.string.move_succeed));
                ToastUtils.showToast(this, R.string.move_succeed);
                //利用fileId, 获取最新的teamfileMeta，比如文件路径变了
                mFileMeta = AppDatabaseHelper.getInstance().getCDiskDataSource().getTeamFileMetaById(mFileMeta.getFileId());
            }
        } else if (success && fileIds != null && fileIds.size() == 0 && mFileMeta != null) {
            L.d(this, getString(R.string.move_failed));
        }
    }
}

/*
 * Shows one cloud-disk directory as a list that mixes in-progress upload records with files and
 * folders, and handles open, preview, download, delete, rename, share, move and upload actions for
 * its rows. refreshFileList reads the directory from the local database on a background executor
 * and fills in missing file URLs. It then, on the UI handler, puts upload records in front and
 * swaps everything into the adapter's own list. The first refresh that finds a network calls
 * syncRemoteFile; that request's result, matched through mHttpTrans in onReceiveRemote, asks for a
 * sync of the directory, and a successful sync result for the same directory and disk type reloads
 * the list. An UploadManager listener registered in onActivityCreated and removed in onDestroyView
 * keeps upload rows current, and callers must supply arguments as newInstance does and set the
 * first-level directory id before the activity is created.
 */
package im.yixin.b.qiye.module.cloudstorage.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import im.yixin.b.qiye.application.ActionResult;
import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.media.picker.activity.PreviewUrlOrFileActivity;
import im.yixin.b.qiye.common.task.executor.TaskExecutor;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.b.qiye.model.common.BrowserMode;
import im.yixin.b.qiye.model.dao.table.DiskStorageTableHelper;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.cloudstorage.AddFileMenuHelper;
import im.yixin.b.qiye.module.cloudstorage.CloudContext;
import im.yixin.b.qiye.module.cloudstorage.CloudStorageHelper;
import im.yixin.b.qiye.module.cloudstorage.CloudStorageUtils;
import im.yixin.b.qiye.module.cloudstorage.UploadManager;
import im.yixin.b.qiye.module.cloudstorage.activity.FileExploreActivity;
import im.yixin.b.qiye.module.cloudstorage.activity.FileExploreViewActivity;
import im.yixin.b.qiye.module.cloudstorage.activity.MainStorageSelectionActivity;
import im.yixin.b.qiye.module.cloudstorage.activity.UpdateFileNameActivity;
import im.yixin.b.qiye.module.cloudstorage.adapter.DiskFileAdapter;
import im.yixin.b.qiye.module.cloudstorage.model.DiskFileUploadRecord;
import im.yixin.b.qiye.module.cloudstorage.model.FileItem;
import im.yixin.b.qiye.module.cloudstorage.model.FileMetaData;
import im.yixin.b.qiye.module.cloudstorage.model.FileUrlData;
import im.yixin.b.qiye.module.cloudstorage.viewholder.DirectoryViewHolder;
import im.yixin.b.qiye.module.cloudstorage.viewholder.FileUploadViewHolder;
import im.yixin.b.qiye.module.cloudstorage.viewholder.FileViewHolder;
import im.yixin.b.qiye.module.cloudstorage.viewmodel.FileListViewModel;
import im.yixin.b.qiye.module.cloudstorage.viewmodel.FileSharedViewModel;
import im.yixin.b.qiye.module.session.activity.FilePreview2Activity;
import im.yixin.b.qiye.module.teamsns.model.ResImage;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.req.MoveFileReqInfo;
import im.yixin.b.qiye.network.http.req.SyncDiskFileReqInfo;
import im.yixin.b.qiye.network.http.res.CreateFileResInfo;
import im.yixin.b.qiye.network.http.res.FetchFileUrlResInfo;
import im.yixin.b.qiye.network.http.res.SyncDiskFileResInfo;
import im.yixin.b.qiye.network.http.trans.FetchFileUrlTrans;
import im.yixin.b.qiye.network.http.trans.MoveFileTrans;
import im.yixin.b.qiye.network.http.trans.SyncDiskFileTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class FileListFragment extends TFragment implements ViewHolderProvider, AddFileMenuHelper.OnAddFileListener, DiskFileAdapter.FileActionDelegate {

    /**
     * 当前目录id
     */
    protected long mDirectoryId;

    /**
     * 浏览模式
     */
    private BrowserMode browserMode;

    /**
     * Set as the ListView's empty view in initView, so it is shown whenever the adapter holds no
     * rows.
     */
    private LinearLayout mLlEmpty;

    /**
     * Hint inside the empty view; initView sets its text from the browser mode and edit rights,
     * and enableAddFileHint toggles its visibility.
     */
    private TextView mTvEmptyHint;

    private ListView mLvData;

    /**
     * Created in initView. Every handler here edits its item list in place and then calls
     * notifyDataSetChanged, so the adapter keeps the same list object for its whole life.
     */
    private DiskFileAdapter mAdapter;

    /**
     * Created with no looper argument, so it posts to the thread that constructed the fragment;
     * RefreshFileListTask uses it to touch the adapter there rather than on the executor thread.
     */
    private Handler mUiHandler = new Handler();

    /**
     * Called by enterDirectory for folders that are not directly under the root; may stay null, in
     * which case only the shared view model learns of the new folder.
     */
    private OnEnterDirectoryListener mOnEnterDirectoryListener;

    /**
     * Created and registered in setViewListener and unregistered in onDestroyView; the null check
     * there covers a view destroyed before setViewListener ran.
     */
    private UploadManager.OnStatusChangeListener mStatusChangeListener;

    //网盘类型
    private int mDiskType;

    /**
     * Last URL request sent by syncRemoteFile; onReceiveRemote handles a FetchFileUrlTrans only
     * when it is the same as this one, so results of other requests are ignored.
     */
    private HttpTrans mHttpTrans;

    /**
     * Shared CloudContext instance; onMoveFile stores the file to move in it before starting the
     * selection screen.
     */
    private CloudContext cloudContext;
    /**
     * Set at the end of onActivityCreated; refreshFileList does nothing until it is true, because
     * the views and adapter do not exist before that.
     */
    private boolean mIsActivityCreated;
    //一级目录的id
    private long firstLevelDirId;

    /**
     * Limits a refresh to starting one remote sync: set when RefreshFileListTask calls
     * syncRemoteFile, and cleared right before the fragment backs out after its own directory is
     * moved or deleted.
     */
    private boolean mIsFileSyncCalled;

    /**
     * Fragment-scoped view model that runs the download, delete and share actions and receives
     * every activity result.
     */
    private FileListViewModel fileListViewModel;

    /**
     * View model obtained through getSharedViewModel; this fragment pushes the entered folder id
     * and upload-success notices into it.
     */
    private FileSharedViewModel fileSharedViewModel;


    /**
     * Must be called before onActivityCreated, since initView reads this id for the edit-rights
     * check and hands it to the adapter; getFirstLevelDirId returns it to the adapter's delegate
     * calls.
     */
    public void setFirstLevelDirectoryId(long firstLevelDirId) {
        this.firstLevelDirId = firstLevelDirId;
    }

    public int getDiskType() {
        return mDiskType;
    }


    /**
     * Builds a fragment of the given subclass by reflection, so the class needs an accessible
     * no-argument constructor; on failure the exception is printed and null is returned. The disk
     * type is stored boxed as a Serializable, which onCreate reads back with getInt.
     */
    public static <T extends FileListFragment> FileListFragment newInstance(
            Class<T> c, BrowserMode browserMode, int diskType) {
        FileListFragment fragment = null;
        try {
            fragment = c.newInstance();
            Bundle b = new Bundle();
            b.putSerializable("browser_mode", browserMode);
            b.putSerializable("disktype", diskType);
            fragment.setArguments(b);
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments set as newInstance does, since getArguments() is used without a
        // check; a missing disk type key gives 1.
        browserMode = (BrowserMode) getArguments().getSerializable("browser_mode");
        mDiskType = getArguments().getInt("disktype", 1);
        cloudContext = CloudContext.getInstance();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_clouddisk_filelist, container, false);

    }


    @Override
    public void onDestroyView() {
//确定在视图销毁的时候，解绑监听
        if (mStatusChangeListener != null) {
            UploadManager.getInstance().unregister(mStatusChangeListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: findViews sets mLvData, which setViewListener and initView both use, and
        // the upload listener registered in setViewListener reads mAdapter, which initView creates
        // next in the same call.
        findViews();
        setViewListener();
        initView();
        mIsActivityCreated = true;
        //ViewModel
        fileListViewModel = getViewModel(FileListViewModel.class);
        // The upload-success listener and enterDirectory both write to fileSharedViewModel, so it
        // is obtained here before any row tap or upload event can be handled.
        fileSharedViewModel = getSharedViewModel(FileSharedViewModel.class);
    }


    @Override
    public void onReceiveRemote(Remote r) {
        // Handles three results by action code. The first branch reloads from the database only
        // for a successful SyncDiskFileTrans whose request targeted this directory's id as text
        // and this disk type; with mDirectoryId 15, the target ids must be exactly "15".
        if (r.getAction() == 2153) {
            SyncDiskFileTrans trans = (SyncDiskFileTrans) r.getPayload();
            //判断是否同一个目录和同一种网盘
            if (trans.isSuccess() &&
                    TextUtils.equals(((SyncDiskFileReqInfo) trans.getReqData()).getTargetFileIds(), String.valueOf(mDirectoryId)) &&
                    ((SyncDiskFileReqInfo) trans.getReqData()).getBizType() == getDiskType()) {
                refreshFileList(mDirectoryId);
            }
        } else if (r.getAction() == 2151) {
            FetchFileUrlTrans trans = (FetchFileUrlTrans) r.getPayload();
            // Only the request stored by syncRemoteFile counts. Success asks for a sync of the
            // current directory, passing whether the disk type is 0; failure shows a message
            // chosen by result code and then leaves the screen through onBackPressed.
            if (trans.same(mHttpTrans)) {
                if (trans.isSuccess()) {
                    FNHttpClient.syncFile(getDiskType() == 0, String.valueOf(mDirectoryId), false);
                } else {
                    if (trans.getResCode() == 460) {
                        ToastUtils.showToast(getString(R.string.cloud_disk_file_or_folder_is_deleted));
                    } else if (trans.getResCode() == 461) {
                        ToastUtils.showToast(getString(R.string.cloud_disk_permission_forbidden));
                    } else if (trans.getResCode() == -106) {
                        ToastUtils.showToast(getActivity(), R.string.download_fail);
                    } else {
                        ToastUtils.showToast(AppState.getStringRes(R.string.auto_gen_stringid305));
                    }

                    getActivity().onBackPressed();
                }
            }
        } else if (r.getAction() == 2149) {
            // If the moved item is the directory on screen, the sync flag is reset and the
            // fragment backs out; if it is something inside it, the directory is synced again.
            // Failed moves and requests that are not MoveFileReqInfo are ignored.
            MoveFileTrans trans = (MoveFileTrans) r.getPayload();
            if (trans.isSuccess()) {
                if (trans.getReqData() instanceof MoveFileReqInfo) {
                    if (((MoveFileReqInfo) trans.getReqData()).getFileId() == mDirectoryId) {
                        mIsFileSyncCalled = false;
                        getActivity().onBackPressed();
                    } else {
                        syncRemoteFile();
                    }
                }
            }
        }
    }

    /**
     * Does nothing before findViews has run; otherwise shows the hint or removes it from the
     * layout.
     */
    public void enableAddFileHint(boolean enabled) {
        if (mTvEmptyHint != null) {
            mTvEmptyHint.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    private void setViewListener() {
        // Taps on anything but a FileMetaData, such as an upload row, are ignored. Folders are
        // entered; files are handed back when the mode starts for a result, or else previewed with
        // openIfExist false, which checks the server before opening.
        mLvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!(parent.getItemAtPosition(position) instanceof FileMetaData)) {
                    return;
                }
                final FileMetaData selected = (FileMetaData) parent.getItemAtPosition(position);
                if (selected.isDirectory()) {
                    enterDirectory(selected);
                } else {
                    if (browserMode.isStartForResult()) {
                        // Picking a file needs a network; without one the tap only shows a toast
                        // and the activity stays open.
                        if (!NetworkUtils2.isNetworkAvailable(getContext())) {
                            ToastUtils.showToast(getContext(), R.string.network_fail);
                            return;
                        }
                        Intent data = new Intent();
                        data.putExtra("selected", selected);
                        getActivity().setResult(Activity.RESULT_OK, data);
                        getActivity().finish();
                    } else {
                        previewFile(selected, false);
                    }
                }

            }
        });
        // Both callbacks edit the adapter's list in place and ignore events for other directories;
        // onUploadSucc also ignores other disk types, which onStatusChange does not check.
        mStatusChangeListener = new UploadManager.OnStatusChangeListener() {
            @Override
            public void onStatusChange(DiskFileUploadRecord task) {
                if (task.getDirectoryId() != mDirectoryId) {
                    return;
                }
                // Looks for the upload row matching this task. If that row's status equals the
                // task's, the row is removed and the task re-inserted through insertUploadRecord;
                // if it differs, the task replaces the row at the same index. With no matching row
                // nothing changes.
                List<FileItem> list = mAdapter.getItems();
                int index = -1;
                boolean samePos = false;
                for (int i = 0; i < list.size(); i++) {
                    if (!list.get(i).isUpload()) {
                        continue;
                    }
                    if (CloudStorageHelper.isSame((DiskFileUploadRecord) list.get(i), task)) {
                        index = i;
                        samePos = ((DiskFileUploadRecord) list.get(i)).getStatus() == task.getStatus();
                        break;
                    }
                }
                if (index != -1) {
                    if (samePos) {
                        list.remove(index);
                        insertUploadRecord(task, list);
                    } else {
                        list.set(index, task);
                    }
                    mAdapter.notifyDataSetChanged();

                    Logger.debug("UploadManager", "onStatusChange: " + task.getFileName());
                }
            }

            @Override
            public void onUploadSucc(final DiskFileUploadRecord task, final FileMetaData fileMetaData) {
                if (fileMetaData.getDiskType() != mDiskType) {
                    return;
                }
                if (fileMetaData.getParentId() != mDirectoryId) {
                    return;
                }
                List<FileItem> list = mAdapter.getItems();
                // One pass drops the matching upload row and, when the task is not a new file,
                // every listed FileMetaData with the same name; those are also deleted from the
                // local table that refreshes read.
                Iterator<FileItem> iterator = list.iterator();
                while (iterator.hasNext()) {
                    FileItem item = iterator.next();
                    // 删掉对应的上传记录，加上上传成功的文件
                    if (item.isUpload() && item instanceof DiskFileUploadRecord) {
                        if (CloudStorageHelper.isSame((DiskFileUploadRecord) item, task)) {
                            iterator.remove();
                        }
                    }
                    if (!task.isNewFile() && //覆盖同名文件
                            item instanceof FileMetaData &&
                            TextUtils.equals(fileMetaData.getFileName(), item.getFileName())) {
                        iterator.remove();
                        DiskStorageTableHelper.deleteFile(((FileMetaData) item).getId());
                    }
                }
                // Finds the first entry that is neither an upload nor a folder, so the new file
                // goes after uploads and folders and before older files. For example [folder D,
                // file F] gives index 1 and [D, new, F]; with no plain file it is appended.
                // Non-upload rows are cast to FileMetaData.
                int index = list.size();
                for (int i = 0; i < list.size(); i++) {
                    FileItem item = list.get(i);
                    if (!item.isUpload() && !((FileMetaData) item).isDirectory()) {
                        index = i;
                        break;
                    }
                }
                // The URL request returns its result directly, so it runs on its own thread; it
                // sets the URLs on this same object after it is already in the list.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        fetchFileUrl(fileMetaData);
                    }
                }).start();
                //服务器返回文件夹或者文件
                list.add(index, fileMetaData);
                mAdapter.notifyDataSetChanged();

                Logger.debug("UploadManager", "onUploadSucc: " + task.getFileName());

                //通知有新文件上传成功
                fileSharedViewModel.notifyFileCreated();

            }
        };
        // Undone in onDestroyView.
        UploadManager.getInstance().register(mStatusChangeListener);
    }

    /**
     * 预览文件
     * @param fileMetaData
     */
    private void previewFile(final FileMetaData fileMetaData, final boolean openIfExist) {

        // For images, every image row becomes a ResImage so the viewer can page through them, and
        // previewIndex is the selected file's position among images only. For [folder, a.jpg,
        // b.txt, c.png] with c.png selected, the viewer gets [a.jpg, c.png] and index 1.
        if (FileUtil.isImageExtension(fileMetaData.getSuffix())) {
            int previewIndex = 0;
            //收集图片
            final ArrayList<ResImage> previewImages = new ArrayList<>();
            List<FileItem> list = mAdapter.getItems();
            for (FileItem item : list) {
                if (item instanceof FileMetaData) {
                    FileMetaData fileMetaData1 = (FileMetaData) item;
                    if (FileUtil.isImageExtension(fileMetaData1.getSuffix())) {
                        ResImage previewImage = new ResImage();
                        previewImage.setUrl(fileMetaData1.getDownloadUrl());
                        previewImage.setName(fileMetaData1.getFileName());
                        previewImage.setSize(fileMetaData1.getSize());
                        previewImages.add(previewImage);
                        // 当前为图片，判断一下生成预览index
                        if (fileMetaData1.equals(fileMetaData)) {
                            previewIndex = previewImages.size() - 1;
                        }
                    }
                }
            }
            final int previewIndexFinal = previewIndex;
            // The viewer opens only after checkCloudFileForEnter does not find the file deleted on
            // the server.
            checkCloudFileForEnter(fileMetaData, openIfExist, new Runnable() {
                @Override
                public void run() {
                    PreviewUrlOrFileActivity.startPreviewWithOptions(getContext(), previewImages, previewIndexFinal, PreviewUrlOrFileActivity.PreviewOptions.build());

                }
            });

        } else {
            //没有预览地址，立刻获取一下预览地址
            if (TextUtils.isEmpty(fileMetaData.getPreviewUrl())) {
                //网络获取预览地址
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on a worker thread; the file's URLs are filled in before switching
                        // to the UI thread, and nothing happens if the fragment has lost its
                        // activity by then.
                        fetchFileUrl(fileMetaData);
                        final Activity activity = FileListFragment.this.getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // With openIfExist the local path is opened directly, without the
                                // server check; otherwise the preview activity starts after the
                                // check.
                                if (openIfExist) {
                                    FileUtil.openFile(FileListFragment.this.getActivity(), fileMetaData.getLocalPath(), fileMetaData.getSuffix(), fileMetaData.getName());
                                } else {
                                    checkCloudFileForEnter(fileMetaData, openIfExist, new Runnable() {
                                        @Override
                                        public void run() {
                                            FilePreview2Activity.startWithMetaData(getContext(), fileMetaData, openIfExist);
                                        }
                                    });
                                }

                            }
                        });
                    }
                }).start();
            } else if (openIfExist) {
                // With a preview URL already known, the same two outcomes happen without the
                // fetch.
                FileUtil.openFile(getActivity(), fileMetaData.getLocalPath(), fileMetaData.getSuffix(), fileMetaData.getName());
            } else {
                checkCloudFileForEnter(fileMetaData, openIfExist, new Runnable() {
                    @Override
                    public void run() {
                        FilePreview2Activity.startWithMetaData(getContext(), fileMetaData, openIfExist);
                    }
                });
            }
        }


    }

    /**
     * Asks the server about this one file on a worker thread with a blocking sync. The file counts
     * as deleted when the reply lists no files or its first file has state 2; then its local row
     * is removed, a dialog is shown and the directory is synced again. In every other case,
     * including a failed request, positiveRunnable runs on the UI thread.
     */
    public void checkCloudFileForEnter(final FileMetaData fileMetaData, final boolean openIfExist, final Runnable positiveRunnable) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean fileDel = false;
                HttpTrans trans = FNHttpClient.syncFileBlock(fileMetaData.isCorpDiskFile(), String.valueOf(fileMetaData.getId()));
                if (trans.isSuccess()) {
                    if (trans.getResData() instanceof SyncDiskFileResInfo) {
                        SyncDiskFileResInfo syncDiskFileResInfo = (SyncDiskFileResInfo) trans.getResData();
                        if (syncDiskFileResInfo.getFiles() == null || syncDiskFileResInfo.getFiles().size() <= 0) {
                            //文件被删除
                            fileDel = true;
                            // Errors from the local delete are swallowed so the dialog and the
                            // resync still happen.
                            try {
                                DiskStorageTableHelper.deleteFile(fileMetaData.getId());
                            } catch (Exception ex) {

                            }
                        } else if (syncDiskFileResInfo.getFiles() != null && syncDiskFileResInfo.getFiles().size() > 0) {
                            if (syncDiskFileResInfo.getFiles().get(0).getState() == 2) {
                                fileDel = true;
                                try {
                                    DiskStorageTableHelper.deleteFile(fileMetaData.getId());
                                } catch (Exception ex) {

                                }

                            }
                        }
                    }

                }
                final boolean isFileDel = fileDel;

                // If the fragment is detached by the time the reply arrives, neither the dialog
                // nor positiveRunnable runs.
                final Activity activity = FileListFragment.this.getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFileDel) {
                            ConfirmDialog.createDialog(getContext(), getContext().getString(R.string.cloud_disk_file_or_folder_is_deleted), getContext().getString(R.string.iknow)).show();
                            //刷新当前页面
                            syncRemoteFile();
                        } else {
                            if (positiveRunnable != null) {
                                positiveRunnable.run();
                            }
                        }

                    }
                });
            }
        }).start();

    }

    /**
     * 进入目录
     *
     * @param directory
     */
    private void enterDirectory(FileMetaData directory) {
        // Folders directly under the root open in a new activity, started for a result when
        // picking; deeper folders stay in this screen by passing the folder to the listener and
        // its id to the shared view model.
        if (CloudStorageHelper.isRootFile(directory.getParentId())) {
            if (browserMode.isStartForResult()) {
                FileExploreViewActivity.startActivityForResult(getActivity(), directory, browserMode, MainStorageSelectionActivity.sRequestCode);
            } else {
                FileExploreActivity.start(getActivity(), directory, browserMode);
            }
        } else {
            if (mOnEnterDirectoryListener != null) {
                mOnEnterDirectoryListener.onEnterDirectory(directory);
            }
            fileSharedViewModel.setDirId(directory.getId());
        }
    }

    private void findViews() {
        // Needs the view returned by onCreateView, so it can only run from onActivityCreated
        // onward.
        mLvData = (ListView) getView().findViewById(R.id.lv_data);
        mLlEmpty = (LinearLayout) getView().findViewById(R.id.ll_empty);
        mTvEmptyHint = (TextView) getView().findViewById(R.id.tv_empty_hint);
    }

    private void initView() {
        // The hint has text only in view mode when the first-level directory can be edited; the
        // span colors one character of that string.
        mLvData.setEmptyView(mLlEmpty);
        if (browserMode == BrowserMode.MODE_VIEW) {
            if (CloudStorageUtils.canEditDirectory(firstLevelDirId, mDiskType)) {
                SpannableString spannableString = new SpannableString(AppState.getStringRes(R.string.auto_gen_stringid182));
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.fn_green)), 6, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                mTvEmptyHint.setText(spannableString);
            } else {
                mTvEmptyHint.setText("");
            }
        } else {
            mTvEmptyHint.setText("");
        }
        // The adapter starts with an empty list that later code fills in place; this fragment
        // serves as both its view-holder provider and its action delegate.
        mAdapter = new DiskFileAdapter(getActivity(), new ArrayList<FileItem>(), this, this);
        mAdapter.setRootDirId(firstLevelDirId);
        mLvData.setAdapter(mAdapter);
    }

    /**
     * Returns the adapter's live list, not a copy, or null before initView has run.
     */
    public List<FileItem> getFileList() {
        if (mAdapter == null) return null;
        return mAdapter.getItems();
    }


    /**
     * Ignored until onActivityCreated finishes. Otherwise the id becomes current at once and the
     * load runs on the background executor; RefreshFileListTask drops its result if another
     * directory became current first.
     */
    public void refreshFileList(long directoryId) {
        if (!mIsActivityCreated) {
            return;
        }
        mDirectoryId = directoryId;
        //子线程获取数据
        TaskExecutor.getInstance().getBackgroundExecutor().execute(new RefreshFileListTask(mDirectoryId));
    }

    /**
     * Changes the current directory without reloading from the database; the list only refreshes
     * when a matching result reaches onReceiveRemote.
     */
    public void syncRemoteFile(long dirId) {
        this.mDirectoryId = dirId;
        syncRemoteFile();
    }

    /**
     * 同步服务器数据
     */
    protected void syncRemoteFile() {
        //同步目标id
        String ids = String.valueOf(mDirectoryId);
        // Stored so onReceiveRemote can recognize this request's result; the false argument
        // differs from the true used in fetchFileUrl(List), which reads its reply right away.
        mHttpTrans = FNHttpClient.fetchFileUrl(ids, false);
    }

    /**
     * Runs on the background executor. Reads this directory's rows for the disk type, passes them
     * through the browser mode's filter, fills in missing URLs, then sorts them. A null query
     * result adds nothing.
     */
    private void getSyncedFiles(List<FileItem> items) {
        List<FileMetaData> list = DiskStorageTableHelper.queryFileInDirectory(mDirectoryId, getDiskType());
        if (list == null) {
            return;
        }
        List<FileMetaData> filteredList = list;
        // The filter's return value is not used, so only changes it makes to the passed list take
        // effect.
        browserMode.getFileFilter().filter(filteredList);
        fetchFileUrl(filteredList);
        Collections.sort(filteredList, new Comparator<FileMetaData>() {
            public int compare(FileMetaData item1, FileMetaData item2) {
                // Folders come first only when the types differ; otherwise, or when neither is a
                // folder, the newer createTime wins. A folder made at 5 sorts before a file made
                // at 9, and files made at 9 and 5 sort 9 first.
                if (item1.getType() - item2.getType() != 0) {
                    if (item1.isDirectory()) {
                        return -1;
                    }
                    if (item2.isDirectory()) {
                        return 1;
                    }
                }
                if (item1.getCreateTime() > item2.getCreateTime()) {
                    return -1;
                } else if (item1.getCreateTime() < item2.getCreateTime()) {
                    return 1;
                }
                return 0;
            }
        });
        items.addAll(filteredList);
    }

    private void getUploadFiles(List<FileItem> items) {
        // Current upload tasks for this disk type and directory; a null result leaves items
        // untouched.
        List<DiskFileUploadRecord> uploadFiles = UploadManager.getInstance().getTasks(mDiskType, mDirectoryId);
        if (uploadFiles != null) {
            // A record with status 3 always sorts before one without. Otherwise higher status comes
            // first, then newer timetag, then file name.
            Collections.sort(uploadFiles, new Comparator<DiskFileUploadRecord>() {
                @Override
                public int compare(DiskFileUploadRecord lhs, DiskFileUploadRecord rhs) {
                    int comp = 0;
                    if (lhs.getStatus() == 3 && rhs.getStatus() != 3) {
                        return -1;
                    }
                    if (rhs.getStatus() == 3 && lhs.getStatus() != 3) {
                        return 1;
                    }

                    // Positive when rhs has the higher status, so statuses 1 and 2 put the 2
                    // first; equal statuses fall to timetag, larger first, and then to file name,
                    // with a null left-hand name sorted first.
                    comp = rhs.getStatus() - lhs.getStatus();
                    if (comp == 0) {
                        long timeComp = rhs.getTimetag() - lhs.getTimetag();
                        if (timeComp == 0) {
                            if (lhs.getFileName() == null) {
                                return -1;
                            }
                            return lhs.getFileName().compareTo(rhs.getFileName());
                        } else if (timeComp > 0) {
                            return -1;
                        } else {
                            return 1;
                        }
                    } else {
                        return comp;
                    }
                }
            });
            items.addAll(uploadFiles);
        }

    }


    /**
     * 获取文件的下载地址或预览地址
     *
     * @param fileMetaData
     */
    private void fetchFileUrl(FileMetaData fileMetaData) {
        // Wraps one file so the list version's single request and database update handle it.
        List<FileMetaData> list = new ArrayList<>(1);
        list.add(fileMetaData);
        fetchFileUrl(list);
    }

    /**
     * 获取文件的下载地址或预览地址
     *
     * @param list
     */
    private void fetchFileUrl(List<FileMetaData> list) {
        // 本地有没有预览地址
        List<Long> undone = null;
        // Collects ids of files, not folders, that have no preview URL yet; folder 7, file 8 with
        // a URL and files 9 and 12 without give the request "9,12". No ids means no request.
        if (list != null) {
            undone = new ArrayList<>();
            for (FileMetaData metaData : list) {
                if (!metaData.isDirectory() && TextUtils.isEmpty(metaData.getPreviewUrl())) {
                    undone.add(metaData.getId());
                }
            }
        }
        // 生成地址列表后要向服务器拉取下载地址
        if (undone != null && undone.size() > 0) {
            String ids = TextUtils.join(",", undone);
            // Every caller here runs this off the UI thread, since the reply is read right away.
            // Returned URLs are matched back by id, set on the same objects the list holds and
            // written to the local table; on failure nothing changes.
            HttpTrans trans = FNHttpClient.fetchFileUrl(ids, true);
            if (trans.isSuccess()) {
                FetchFileUrlResInfo resInfo = (FetchFileUrlResInfo) trans.getResData();
                List<FileUrlData> urlList = resInfo.getUrls();
                if (urlList != null) {
                    for (FileUrlData file : urlList) {
                        for (FileMetaData metaData : list) {
                            if (file.getId() == metaData.getId()) {
                                metaData.setDownloadUrl(file.getDownloadUrl());
                                metaData.setPreviewUrl(file.getPreviewUrl());
                                // 更新DB中的下载地址
                                DiskStorageTableHelper.updateFileUrl(metaData);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public Class<? extends BaseViewHolder> viewHolderAtPosition(int position) {
        // Upload rows use the upload holder; every other row is cast to FileMetaData and gets the
        // folder or file holder, which is why getViewTypeCount returns 3.
        if (mAdapter.getItem(position).isUpload()) {
            return FileUploadViewHolder.class;
        }
        return ((FileMetaData) mAdapter.getItem(position)).isDirectory() ? DirectoryViewHolder.class : FileViewHolder.class;
    }

    @Override
    public boolean enabled(int position) {
        // Every row is enabled; the item click listener decides what a tap does.
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }


    @Override
    public void onPreviewFile(final FileMetaData fileMetaData) {
        // Row preview action: openIfExist true, which for non-images opens the local copy without
        // the server check.
        previewFile(fileMetaData, true);
    }

    @Override
    public void onDownloadFile(final FileMetaData fileMetaData) {
        //.apk 类型的文件提示安全性
        if (fileMetaData.getFileName().endsWith(".apk")) {
            // The check is on the file name's exact lowercase suffix; such files need a
            // confirmation before the download starts.
            ConfirmDialog.createDialog(getContext(), "", AppState.getStringRes(R.string.auto_gen_stringid183), getString(R.string.ok), getString(R.string.cancel), false, new ConfirmDialog.ConfirmListener() {
                @Override
                public void doOkAction() {
                    doDownloadFile(fileMetaData);
                }

                @Override
                public void doCancelAction() {

                }
            }).show();
        } else {
            doDownloadFile(fileMetaData);
        }

    }

    private void doDownloadFile(final FileMetaData fileMetaData) {
        // Observed with this fragment as lifecycle owner; only a true value opens the downloaded
        // file through previewFile with openIfExist set.
        fileListViewModel.downloadFile(getContext(), fileMetaData).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean != null && aBoolean) {
                    previewFile(fileMetaData, true);
                }
            }
        });
    }

    @Override
    public BrowserMode getBrowserMode() {
        return browserMode;
    }

    @Override
    public long getFirstLevelDirId() {
        return firstLevelDirId;
    }

    @Override
    public void onDeleteFile(final FileMetaData fileMetaData) {
        // Asks first; on cancel nothing is deleted.
        ConfirmDialog.createDialog(getContext(), String.format(getString(R.string.delete_file_confirm_format), fileMetaData.getFileName()),
                getString(R.string.delete_file_tip), getString(R.string.delete), getString(R.string.cancel), false, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void doOkAction() {
                        doDeleteFile(fileMetaData);
                    }

                    @Override
                    public void doCancelAction() {

                    }
                }).show();
    }

    private void doDeleteFile(final FileMetaData fileMetaData) {
        // Results whose data is not this file's id as text are ignored; id 42 needs "42". On
        // success the row is removed and, if the deleted item is the directory on screen, the sync
        // flag is reset and the fragment backs out; on failure the server message is shown, or a
        // default one if it is empty.
        fileListViewModel.deleteFile(fileMetaData).observe(this, new Observer<ActionResult<String>>() {
            @Override
            public void onChanged(ActionResult<String> result) {
                if (result == null) {
                    return;
                }
                if (result.getData() == null) {
                    return;
                }
                if (!TextUtils.equals(String.valueOf(fileMetaData.getId()), result.getData())) {
                    return;
                }
                if (result.isSuccess()) {
                    if (fileMetaData.isDirectory()) {
                        ToastUtils.showToast(getContext().getString(R.string.dir_deleted_already));
                    } else {
                        ToastUtils.showToast(getContext().getString(R.string.file_deleted_already));
                    }
                    // The loop stops right after removing, so the iterator is never advanced over
                    // the changed list. The row is found by id: a refresh since the menu opened
                    // put new objects in the list.
                    for (FileItem fileItem : mAdapter.getItems()) {
                        if (fileItem instanceof FileMetaData && ((FileMetaData) fileItem).getId() == fileMetaData.getId()) {
                            mAdapter.getItems().remove(fileItem);
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    //如果删除自身则返回上层
                    if (mDirectoryId == fileMetaData.getId()) {
                        mIsFileSyncCalled = false;
                        getActivity().onBackPressed();
                    }
                } else {
                    if (TextUtils.isEmpty(result.getMessage())) {
                        ToastUtils.showToast(getString(R.string.delete_file_failed));
                    } else {
                        ToastUtils.showToast(result.getMessage());
                    }
                }

            }
        });
    }

    /**
     * Request code passed with this fragment to the rename screen; results arriving in
     * onActivityResult go on to the view model.
     */
    public static final int RENAME_REQ_CODE = 1;

    @Override
    public void onRenameFile(final FileMetaData fileMetaData) {
        UpdateFileNameActivity.renameFile(this, fileMetaData, RENAME_REQ_CODE);
    }

    @Override
    public void onShareFile(final FileMetaData fileMetaData) {
        fileListViewModel.shareFile(this, fileMetaData);
    }

    @Override
    public void onMoveFile(final FileMetaData fileMetaData) {
        //把要移动的目录或文件缓存起来
        cloudContext.setActionFile(fileMetaData);
        // The selection screen is started from the activity with request code 1025.
        MainStorageSelectionActivity.startMoveForResult(getActivity(), 1025);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, goes to the view model together with the
        // context.
        fileListViewModel.onActivityResult(getContext(), requestCode, resultCode, data);
    }


    @Override
    public void onUploadFile(DiskFileUploadRecord record) {
        // With no adapter yet the record is dropped; otherwise it is inserted in status order and
        // shown.
        if (mAdapter == null) return;
        insertUploadRecord(record, mAdapter.getItems());
        mAdapter.notifyDataSetChanged();
    }

    //上传中的记录，排序
    private void insertUploadRecord(DiskFileUploadRecord record, List<FileItem> list) {
        // Inserts before the first row that is not an upload, or is an upload with a lower status,
        // so equal statuses keep arrival order and files stay below uploads. For [up status 2, up
        // status 1, file A], a new status 1 record gets index 2, just before file A; with no such
        // row it is appended. Upload rows that are not DiskFileUploadRecord are skipped.
        int index = list.size();
        for (int i = 0; i < list.size(); i++) {
            boolean checkInsert = list.get(i).isUpload();
            if (checkInsert) {
                if (!(list.get(i) instanceof DiskFileUploadRecord)) {
                    continue;
                }
                boolean insertPosIndex = record.getStatus() > ((DiskFileUploadRecord) list.get(i)).getStatus();
                if (!insertPosIndex) {
                    continue;
                }
            }
            index = i;
            break;
        }
        list.add(index, record);
    }

    @Override
    public void onCreateFolder(final CreateFileResInfo fileInfo) {
        // A newly created folder is entered at once through the same path as tapping a folder,
        // with the result info used as the folder's metadata.
        enterDirectory(fileInfo);
    }

    /**
     * 刷新文件列表 异步
     */
    private class RefreshFileListTask implements Runnable {

        /**
         * Directory this load was started for, compared with mDirectoryId before the result is
         * applied.
         */
        long directoryId;

        public RefreshFileListTask(long directoryId) {
            this.directoryId = directoryId;
        }

        @Override
        public void run() {

            // The database read and URL fetch happen on the executor thread; the adapter is
            // touched only inside the posted runnable.
            final List<FileItem> fileItems = new ArrayList<>();
            getSyncedFiles(fileItems);
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // If refreshFileList(10) and then refreshFileList(20) run before this load
                    // finishes, the load for 10 sees 20 here and is dropped.
                    if (directoryId != mDirectoryId) {
                        return;
                    }
                    List<FileItem> uploadItems = new ArrayList<>();
                    if (browserMode.showUploadFile()) {
                        //上传中文件
                        FileListFragment.this.getUploadFiles(uploadItems);
                    }
                    //把上传文件放到最前面
                    fileItems.addAll(0, uploadItems);
                    // The adapter's own list is cleared and refilled rather than replaced, keeping
                    // the object the other handlers edit.
                    List<FileItem> items = mAdapter.getItems();
                    items.clear();
                    items.addAll(fileItems);
                    mAdapter.notifyDataSetChanged();
                    // Only the first refresh that finds a network starts a remote sync; later
                    // refreshes do not until the flag is cleared again.
                    if (!mIsFileSyncCalled) {
                        if (NetworkUtils2.isNetworkAvailable(FileListFragment.this.getContext())) {
                            mIsFileSyncCalled = true;
                            syncRemoteFile();
                        }
                    }
                }
            });
        }
    }


    /**
     * Replaces any earlier listener; null turns the callback off.
     */
    public void setOnEnterDirectoryListener(OnEnterDirectoryListener onEnterDirectoryListener) {
        this.mOnEnterDirectoryListener = onEnterDirectoryListener;
    }

    /**
     * Receives folders entered from this screen that are not directly under the root.
     */
    public interface OnEnterDirectoryListener {
        void onEnterDirectory(FileMetaData directory);
    }
}

/*
 * Turns an operation request on team cloud-disk files into dialogs, network tasks and local
 * database updates, all tied to one hosting activity. performOperation reads the request's type
 * and hands it to a private handler. Create-folder and rename show an edit dialog, send a metadata
 * request, store the server's reply through CDiskDataSource and report back through the request's
 * callback. Delete asks for confirmation first, then passes the list to the delete task manager;
 * move and upload pass their lists straight to their managers, and these paths call no callback
 * here. Dialogs, strings, toasts and the input method are all reached through the one activity
 * field.
 */
package im.yixin.b.qiye.module.clouddisk.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.dialog.CommonDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.clouddisk.DeleteTeamFileTaskManager;
import im.yixin.b.qiye.module.clouddisk.MoveTeamFileTaskManager;
import im.yixin.b.qiye.module.clouddisk.UploadTeamFileTaskManager;
import im.yixin.b.qiye.module.clouddisk.dialog.EasyClearableEditDialog;
import im.yixin.b.qiye.module.clouddisk.exceptions.ServerException;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.model.dao.DB.CDiskDataSource;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.CreateFileMetaTask;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.UpdateFileMetaTask;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.CreateFileMetaReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.UpdateFileMetaReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.FileMetaResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.CreateFileMetaTrans;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.UpdateFileMetaTrans;
import im.yixin.qiye.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Each call to performOperation works on its own OperationParam, and each handler reads only the
 * fields of that param its type needs.
 */
public class TeamFileBrowserHelper {

    /**
     * MOVE, DELETE and RENAME act on param.oper alone, while MOVE_FILES, DELETE_FILES and
     * UPLOAD_FILES act on param.opList.
     */
    public enum OPERATION_TYPE {
        UPLOAD_FILES,  // 上传文件
        CREATE_FOLDER,  // 新建文件夹
        MOVE_FILES,  // 移动文件
        DELETE_FILES,  // 删除多个文件
        RENAME,  // 重命名
        DOWNLOAD,  // 下载文件
        DELETE,  // 删除单个文件
        MOVE  // 移动文件
    }

    /**
     * Receives the same param instance that was passed in, so the listener can read oper, opList
     * and error from it.
     */
    public interface OperationCallback {
        void onOperationDone(boolean succeed, OperationParam param);
    }

    /**
     * The handlers use this as a raw type; the move and delete handlers assign opList to a List of
     * TeamFileMeta, so its elements must be TeamFileMeta there.
     */
    public static class OperationParam<MULTI_T> {

        public OPERATION_TYPE   opType;   // 操作类型
        public TeamFileMeta     oper;     // 操作对象
        public TeamFileMeta     targeter; // 如果是移动，则代表目标文件夹
        public List<MULTI_T>    opList;   // 操作列表对象
        public OperationCallback callback; // 回调
        /**
         * Stays null unless a create or rename request fails; onFailed sets it before invoking the
         * callback so the listener can inspect it.
         */
        public Exception        error = null;

        public OperationParam(OPERATION_TYPE opType, TeamFileMeta oper, TeamFileMeta targeter, List<MULTI_T> opList, OperationCallback callback) {
            this.opType = opType;
            this.oper = oper;
            this.targeter = targeter;
            this.opList = opList;
            this.callback = callback;
        }
    }

    private static final long MAX_FILE_SIZE_FOR_MOBILE = 200 * 1024 * 1024;

    /**
     * Every dialog, string lookup, toast and input method lookup goes through this activity, so it
     * must still be alive while a dialog or task is pending.
     */
    TActionBarActivity mContext;

    public TeamFileBrowserHelper(TActionBarActivity context) {
        mContext = context;
    }

    /**
     * A null opType makes the enum switch throw a NullPointerException. CREATE_FOLDER starts with
     * a null name, so its dialog is filled with the default folder label.
     */
    public void performOperation(OperationParam param) {
        switch (param.opType) {
            case MOVE:
                moveFile(param);
                break;
            case DELETE:
                deleteFile(param);
                break;

            case RENAME:
                renameFile(param);
                break;

            case CREATE_FOLDER:
                createFolder(param, null);
                break;

            case DELETE_FILES:
                deleteFiles(param);
                break;

            case DOWNLOAD:
                downloadFile(param);
                break;
            case MOVE_FILES:
                moveFiles(param);
                break;

            case UPLOAD_FILES:
                uploadFiles(param);
                break;
        }
    }

    /**
     * Any exception from the manager is logged and dropped, with no toast and no callback.
     */
    private void uploadFiles(final OperationParam param) {
        List files = param.opList;
        try {
            UploadTeamFileTaskManager.getInstance().upload(files);
        } catch (Exception e) {
            e.printStackTrace();
            L.e(this, e.toString());
        }
    }

    /**
     * A non-empty name fills the edit box, which is how the duplicate-name retry brings back what
     * was typed. param.oper acts as a template that supplies the parent id, group id and dir flag
     * for the request.
     */
    private void createFolder(final OperationParam param, String name) {
        final EasyClearableEditDialog dialog = new EasyClearableEditDialog(mContext);
        // Not cancelable, so only the two buttons close it, and each one hides the keyboard before
        // dismissing.
        dialog.setCancelable(false);
        dialog.setTitle(mContext.getString(R.string.create_folder));
        dialog.setEditTextSingleLine();
        dialog.setEditText(TextUtils.isEmpty(name) ? mContext.getString(R.string.create_folder) : name);
        dialog.addPositiveButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, so "  docs " is sent as "docs". An all-blank or invalid name
                // returns before dismiss, which leaves the dialog open for another try.
                final String input = dialog.getEditMessage().trim();
                if (TextUtils.isEmpty(input) || StringUtils.isInvalidName(input)) {
                    ToastUtils.showToast(mContext, R.string.invalid_file_name);
                    // 文件名不能为空且要合法
                    return;
                }
                hideSoftInput(dialog.getEditView());
                dialog.dismiss();

                LoadingDialog.show(mContext, mContext.getString(R.string.folder_creating), true);

                final TeamFileMeta oper = param.oper;
                // The name is set on oper before the request, so oper keeps the new name even when
                // the request fails.
                oper.setName(input);
                CreateFileMetaReqInfo reqinfo = new CreateFileMetaReqInfo();
                reqinfo.setParentId(oper.getParentId());
                reqinfo.setGroupId(oper.getGroupId());
                reqinfo.setDir(oper.isDir());
                reqinfo.setName(input);

                CreateFileMetaTrans trans = new CreateFileMetaTrans(reqinfo);
                CreateFileMetaTask task = new CreateFileMetaTask(trans, true) {
                    @Override
                    protected void onSucceed(FileMetaResInfo info) {

                        LoadingDialog.dismiss();

                        // The stored record is built from the server reply, not from oper. The
                        // callback fires only when the database write succeeds; a failed write
                        // shows a toast and calls nothing.
                        TeamFileMeta meta = TeamFileMeta.fromResInfo(info);
                        CDiskDataSource dataSource = AppDatabaseHelper.getInstance().getCDiskDataSource();
                        boolean result = dataSource.insertOrUpdateTeamFileMeta(meta);
                        if (result) {
                            ToastUtils.showToast(mContext, R.string.create_folder_succeed);
                            if (param.callback != null) {
                                param.callback.onOperationDone(true, param);
                            }
                        } else {
                            ToastUtils.showToast(mContext, R.string.create_folder_failed);
                        }
                    }

                    @Override
                    protected void onFailed(int resultCode) {

                        LoadingDialog.dismiss();
                        // The callback runs before any message or retry dialog is shown.
                        param.error = getException();
                        if (param.callback != null) {
                            param.callback.onOperationDone(false, param);
                        }

                        if (param.error != null && param.error instanceof ServerException) {
                            ServerException e = (ServerException) param.error;
                            // 重名
                            if (e.getError() == 20108) {
                                // An empty name from the error becomes null, so the retry dialog
                                // falls back to the default label through the isEmpty check in the
                                // dialog setup.
                                final String oldInputName = TextUtils.isEmpty(e.getName()) ? null : e.getName();
                                ConfirmDialog.show(mContext, null, mContext.getString(R.string.op_failed_dir_duplicate_name), mContext.getString(R.string.ok), false, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Reopens the whole flow with the same param, so the retry
                                        // reuses the same parent folder and group.
                                        createFolder(param, oldInputName);
                                    }
                                });
                                // Returning here keeps the generic failure toast from showing on
                                // top of the retry dialog.
                                return;
                            }
                        }

                        ToastUtils.showToast(mContext, R.string.create_folder_failed);
                    }
                };
                task.execute();
            }
        });
        dialog.addNegativeButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(dialog.getEditView());
                dialog.dismiss();
            }
        });
        dialog.show();
        // Shown after the dialog so the keyboard opens with the edit box on screen.
        showSoftInput(dialog.getEditView());
    }

    /**
     * For a file, the user edits only the base name and the original suffix is put back on
     * confirm. Folders are edited whole.
     */
    private void renameFile(final OperationParam param) {

        final CDiskDataSource dataSource = AppDatabaseHelper.getInstance().getCDiskDataSource();
        final TeamFileMeta meta = param.oper;
        final String filename = TeamFileUtil.getValidFileName(meta.getName());

        final String suffix = TeamFileUtil.getOriginalSuffix(filename);
        // Used only when a suffix exists. For "report.pdf", index is 6 and the box shows "report".
        int index = filename.lastIndexOf(".");

        final EasyClearableEditDialog dialog = new EasyClearableEditDialog(mContext);
        dialog.setCancelable(false);
        dialog.setTitle(mContext.getString(R.string.rename_file));
        dialog.setEditTextSingleLine();
        if (meta.isDir()) {
            dialog.setEditText(meta.getName());
        } else {
            if (!TextUtils.isEmpty(suffix)) {
                dialog.setEditText(filename.substring(0, index));
            } else {
                dialog.setEditText(filename);
            }
        }
        dialog.addPositiveButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = dialog.getEditMessage();

                // For a file with base "summary" and suffix "pdf" this gives "summary.pdf". An
                // empty suffix adds nothing, and folders take the input unchanged. Unlike
                // create-folder, the input is not trimmed here.
                input += (meta.isDir() ? "" : (TextUtils.isEmpty(suffix) ? "" : ".") + suffix);

                if (TextUtils.isEmpty(input) || StringUtils.isInvalidName(input)) {
                    ToastUtils.showToast(mContext, R.string.invalid_file_name);
                    return;
                }

                // Compared against the stored name, so confirming the unchanged text stops here
                // without any request.
                if (TextUtils.equals(input, meta.getName())) {
                    ToastUtils.showToast(mContext, R.string.same_as_original_file_name);
                    return;
                }

                hideSoftInput(dialog.getEditView());
                dialog.dismiss();
                LoadingDialog.show(mContext, mContext.getString(R.string.is_renaming), true);

                // A negative file id takes the local-only branch: no server call, the file is
                // copied to its new path and the database record is updated.
                if (meta.getFileId() < 0) {

                    String srcPath = meta.getAbsolutePath();
                    String oldName = meta.getName();
                    boolean result = true;
                    try {
                        // The name must change before getAbsolutePath so the destination path
                        // reflects the new name. If the copy throws, the old name is restored.
                        meta.setName(meta.isDir() ? input : TeamFileUtil.getValidFileName(input));
                        TeamFileUtil.copyFile(srcPath, meta.getAbsolutePath());
                    } catch (IOException e) {
                        result = false;
                        meta.setName(oldName);
                        e.printStackTrace();
                        L.e(this, e.toString());
                        ToastUtils.showToast(mContext, R.string.rename_failed);
                    }
                    // The loading dialog is dismissed on both outcomes; the callback runs only
                    // when the copy succeeded, and it carries the result of the database write.
                    LoadingDialog.dismiss();

                    if (result) {
                        result = dataSource.insertOrUpdateTeamFileMeta(meta);
                        if (param.callback != null) {
                            param.callback.onOperationDone(result, param);
                        }
                    }
                } else {
                    // 更新新文件名
                    final String oldName = meta.getName();
                    final String srcPath = meta.getAbsolutePath();

                    // The name is set briefly to compute the destination path, then restored
                    // below, so meta is unchanged until the server confirms.
                    meta.setName(input);
                    final String destPath = meta.getAbsolutePath();
                    meta.setName(oldName);

                    UpdateFileMetaReqInfo reqinfo = new UpdateFileMetaReqInfo();
                    reqinfo.setGroupId(meta.getGroupId());
                    reqinfo.setFileId(meta.getFileId());
                    reqinfo.setParentId(meta.getParentId());
                    // File names go through getValidFileName before being sent; folder names are
                    // sent as typed.
                    reqinfo.setName(meta.isDir() ? input : TeamFileUtil.getValidFileName(input));
                    reqinfo.setOverwrite(false);
                    reqinfo.setTransmitId(meta.getTransmitId());
                    reqinfo.setLocalVersion(meta.getVersion());

                    UpdateFileMetaTrans trans = new UpdateFileMetaTrans(reqinfo);
                    UpdateFileMetaTask task = new UpdateFileMetaTask(trans, true) {
                        @Override
                        protected void onSucceed(FileMetaResInfo info) {
                            LoadingDialog.dismiss();
                            // This local meta shadows the outer one, so the database stores the
                            // server's version of the record.
                            TeamFileMeta meta = TeamFileMeta.fromResInfo(info);

                            try {
                                // A failed copy is only logged; the database update and callback
                                // still go ahead.
                                TeamFileUtil.copyFile(srcPath, destPath);
                            } catch (IOException e) {
                                e.printStackTrace();
                                L.e(this, e.toString());
                            }
                            boolean result = dataSource.insertOrUpdateTeamFileMeta(meta);
                            if (param.callback != null) {
                                param.callback.onOperationDone(result, param);
                            }
                            // The callback runs whatever the write result, but the success toast
                            // needs a successful write.
                            if (result) {
                                ToastUtils.showToast(mContext, R.string.rename_succeed);
                            }
                        }

                        @Override
                        protected void onFailed(int resultCode) {
                            LoadingDialog.dismiss();
                            // The base class handling runs first, then the error is recorded and
                            // the listener told.
                            super.onFailed(resultCode);

                            param.error = getException();
                            if (param.callback != null) {
                                param.callback.onOperationDone(false, param);
                            }
                            Exception exception = getException();
                            if (exception != null && exception instanceof ServerException) {
                                int errorCode = ((ServerException) exception).getError();
                                // 20101 and 20108 each pick a folder or file message. Any other
                                // server code shows nothing, while a non-server error shows the
                                // generic rename failure.
                                if (errorCode == 20101) {
                                    int msg_id = param.oper.isDir() ? R.string.dir_deleted_already : R.string.file_deleted_already;
                                    ToastUtils.showToast(mContext, msg_id);
                                } else if (errorCode == 20108) {
                                    int msg_id = param.oper.isDir() ? R.string.rename_failed_dir_duplicate_name : R.string.rename_failed_file_duplicate_name;
                                    ToastUtils.showToast(mContext, msg_id);
                                }
                            } else {
                                ToastUtils.showToast(mContext, R.string.rename_failed);
                            }
                        }
                    };
                    task.execute();
                }
            }
        });
        dialog.addNegativeButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(dialog.getEditView());
                dialog.dismiss();
            }
        });
        dialog.show();
        showSoftInput(dialog.getEditView());
    }

    /**
     * Wrapping the single oper in a list sends it through the same manager call as a multi-file
     * move. A null targeter throws inside the try, so it ends in the move-failed toast.
     */
    private void moveFile(final OperationParam param) {

        List<TeamFileMeta> files = new ArrayList<>();
        files.add(param.oper);
        try {
            MoveTeamFileTaskManager.getInstance().move(files, param.targeter.getFileId());
        } catch (Exception e) {
            e.printStackTrace();
            L.e(this, e.toString());
            ToastUtils.showToast(mContext, R.string.move_failed);
        }
    }

    /**
     * Same call as moveFile, but a failure here is only logged, with no toast.
     */
    private void moveFiles(OperationParam param) {
        List<TeamFileMeta> files = param.opList;
        try {
            MoveTeamFileTaskManager.getInstance().move(files, param.targeter.getFileId());
        } catch (Exception e) {
            e.printStackTrace();
            L.e(this, e.toString());
        }
    }

    /**
     * The title and message depend on whether oper is a folder. The loading dialog is dismissed
     * here only when the manager throws; on success it is left showing.
     */
    private void deleteFile(final OperationParam param) {
        final CommonDialog dialog = new CommonDialog(mContext);
        dialog.setTitle(mContext.getString(param.oper.isDir() ? R.string.confirm_delete_dir_title : R.string.confirm_delete_file_title));
        dialog.setMessage(mContext.getString(param.oper.isDir() ? R.string.confirm_delete_dir_msg :  R.string.confirm_delete_msg));
        dialog.addPositiveButton(mContext.getString(R.string.menu_remove_file), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                LoadingDialog.show(mContext, mContext.getString(R.string.is_deleting), true);

                List<TeamFileMeta> files = new ArrayList<>();
                files.add(param.oper);
                try {
                    DeleteTeamFileTaskManager.getInstance().delete(files);
                } catch (Exception e) {
                    LoadingDialog.dismiss();
                    e.printStackTrace();
                    L.e(this, e.toString());
                    ToastUtils.showToast(mContext, R.string.delete_file_failed);
                }
            }
        });
        dialog.addNegativeButton(mContext.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The title turns plural only above one entry: three files get the plural title, while one
     * entry, or an empty list, gets the single-file title.
     */
    private void deleteFiles(final OperationParam param) {
        final CommonDialog dialog = new CommonDialog(mContext);
        dialog.setTitle(mContext.getString(param.opList.size() > 1 ? R.string.confirm_delete_files_title : R.string.confirm_delete_file_title));
        dialog.setMessage(mContext.getString(R.string.confirm_delete_msg));
        dialog.addPositiveButton(mContext.getString(R.string.menu_remove_file), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                LoadingDialog.show(mContext, mContext.getString(R.string.is_deleting), true);

                List<TeamFileMeta> files = param.opList;
                try {
                    DeleteTeamFileTaskManager.getInstance().delete(files);
                } catch (Exception e) {
                    LoadingDialog.dismiss();
                    e.printStackTrace();
                    L.e(this, e.toString());
                    ToastUtils.showToast(mContext, R.string.delete_file_failed);
                }
            }
        });
        dialog.addNegativeButton(mContext.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void downloadFile(OperationParam param) {
    }

    /**
     * Toggles a forced show for the whole window rather than focusing the passed view.
     */
    private void showSoftInput(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Needs the edit view's window token, so every caller runs it before dismissing the dialog,
     * while the view is still attached.
     */
    private void hideSoftInput(View view) {
        // 隐藏软键盘
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}

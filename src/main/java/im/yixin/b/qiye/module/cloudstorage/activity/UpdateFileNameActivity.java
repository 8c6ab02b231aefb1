/*
 * Single screen that either creates a cloud-disk folder or renames an existing file or folder,
 * depending on whether an old name was passed in. Callers use createFolder or renameFile, which
 * pack intent extras that initViews unpacks into fields; for files the extension is split off so
 * only the base name is edited. Pressing the action-bar button runs a network check, a character
 * check, a background lookup for a same-named sibling in the local table, and then the HTTP
 * request, whose transaction is kept in mHttpTrans. The reply arrives later in onReceiveRemote,
 * which ignores every transaction but that one and sets the activity result before finishing.
 */
package im.yixin.b.qiye.module.cloudstorage.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.task.executor.TaskExecutor;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util.UuidUtils;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.util2.ActionBarHelper;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.b.qiye.model.dao.table.DiskStorageTableHelper;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.cloudstorage.CloudStorageHelper;
import im.yixin.b.qiye.module.cloudstorage.model.FileMetaData;
import im.yixin.b.qiye.module.file.FileIconMapper;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.res.CreateFileResInfo;
import im.yixin.b.qiye.network.http.res.CreateFolderResInfo;
import im.yixin.b.qiye.network.http.trans.CreateFolderTrans;
import im.yixin.b.qiye.network.http.trans.RenameFileTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.qiye.R;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Acts as its own TextWatcher for the name box and its own click listener for the action-bar OK
 * button.
 */
public class UpdateFileNameActivity extends TActionBarActivity implements TextWatcher, View.OnClickListener {

    private static final String TAG = "UpdateFileNameActivity";

    /**
     * Intent extra keys written by start and read back by initViews; both sides must use the same
     * key.
     */
    private static final String KEY_PARENTID = "parentid";
    private static final String KEY_FILEID = "id";
    private static final String KEY_DISKTYPE = "disktype";
    private static final String KEY_ISDIRECTORY = "isdirectory";
    private static final String KEY_OLDNAME = "oldname";
    private static final String KEY_SUFFIX = "suffix";
    private static final String KEY_TYPE = "type";

    /** 返回结果key */
    public static final String KEY_FILE = "file";

    private EditText mInputView;
    private TextView mOkBtn;
    /**
     * Transaction of the request in flight; onReceiveRemote matches replies against it with
     * same().
     */
    private HttpTrans mHttpTrans;
    /**
     * Created with the activity, so it posts to the main thread; background database results are
     * handed back through it.
     */
    private Handler mHandler = new Handler();
    private String mSuffix;
    /**
     * Extension split off the old file name, appended again as "." + extension on submit; empty
     * for directories.
     */
    private String mExtension;

    //旧名字
    private String mOldName;
    //父ID
    private long mParentId;
    //当前记录ID
    private long mFileId;
    //是否目录
    private boolean mIsDirectory;
    //网盘类型
    private int mDiskType;
    //创建模式（新建文件夹）
    private boolean mCreateMode;

    /**
     * Passed on to the duplicate-name query together with parent id and disk type.
     */
    private int mType;

    /**
     * Passes a null old name, which is what makes initViews enter create mode and updateFileName
     * call createFolder.
     */
    public static final void createFolder(Object context, long parentid, int diskType, int requestCode) {
        start(context, parentid, -1L, diskType, true, null, null, 0, requestCode);
    }

    /**
     * meta must be non-null; its name, suffix and type fill the extras used for editing and the
     * duplicate check.
     */
    public static final void renameFile(Object context, FileMetaData meta ,int requestCode) {
        start(context, meta.getParentId(), meta.getId(), meta.getDiskType(), meta.isDirectory(),
                meta.getFileName(), meta.getSuffix(), meta.getType(), requestCode);
    }

    /**
     * Only Activity and Fragment callers get startActivityForResult; the Context test comes first,
     * so an Activity is resolved there, and the launch branch below still checks Activity before
     * falling back.
     */
    private static void start(Object context, long parentid, long fileid, int disktype,
                              boolean isdirectory, String oldname, String suffix, int type, int requestCode) {
        Context startContext = null;
        if (context instanceof Context) {
            startContext = (Context) context;
        } else if (context instanceof Fragment) {
            startContext = ((Fragment) context).getContext();
        } else if (context instanceof Activity) {
            startContext = (Activity) context;
        } else {
            // Any other caller type only logs, and nothing is launched.
            Logger.e(TAG, "start caller invalid: "+context);
            return;
        }
        Intent intent = new Intent(startContext, UpdateFileNameActivity.class);
        intent.putExtra(KEY_PARENTID, parentid);
        intent.putExtra(KEY_FILEID, fileid);
        intent.putExtra(KEY_DISKTYPE, disktype);
        intent.putExtra(KEY_ISDIRECTORY, isdirectory);
        intent.putExtra(KEY_OLDNAME, oldname);
        intent.putExtra(KEY_SUFFIX, suffix);
        intent.putExtra(KEY_TYPE, type);

        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else if (context instanceof Fragment) {
            ((Fragment) context).startActivityForResult(intent, requestCode);
        } else {
            // A plain Context gets no result back, so requestCode is unused on this path.
            startContext.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clouddisk_update_filename);

        // Listeners are registered before initViews, so the setText there already runs
        // afterTextChanged and the OK button starts disabled, because the text is empty or equal
        // to the old name.
        findViews();
        setViewListener();
        initViews();
    }

    private void setViewListener() {
        mInputView.addTextChangedListener(this);
        mOkBtn.setOnClickListener(this);
    }

    private void findViews() {
        mInputView = findView(R.id.et_name);

        mOkBtn = (TextView) ActionBarHelper.inflateActionBarButton(this, R.layout.action_right_text_button);
        // A color state list lets the text color change with the enabled state toggled in
        // afterTextChanged.
        mOkBtn.setTextColor(getResources().getColorStateList(R.color.selector_clouddisk_update_filename));
    }

    private void initViews() {
        mOldName = getIntent().getStringExtra(KEY_OLDNAME);
        mParentId = getIntent().getLongExtra(KEY_PARENTID, 0);
        mFileId = getIntent().getLongExtra(KEY_FILEID, 0);
        mDiskType = getIntent().getIntExtra(KEY_DISKTYPE, 0);
        // A missing flag defaults to directory, so the extension split below is skipped.
        mIsDirectory = getIntent().getBooleanExtra(KEY_ISDIRECTORY, true);
        mSuffix = getIntent().getStringExtra(KEY_SUFFIX);
        mType = getIntent().getIntExtra(KEY_TYPE, 0);

        if (mIsDirectory) {
            mExtension = "";
            mOldName = mOldName;
        } else {
            mExtension = FileUtil.getFileExtension(mOldName);
            mOldName = FileUtil.getFileNameWithoutExtension(mOldName);
        }
        mInputView.setText(mOldName);
        // 默认光标设置到末尾
        mInputView.setSelection(mOldName == null ? 0 : mOldName.length());

        // Only affects the title and button text; updateFileName checks mOldName itself.
        mCreateMode = TextUtils.isEmpty(mOldName);

        String title;
        int drawable;
        if (mIsDirectory) {
            mInputView.setHint(R.string.folder_name);
            // Disk type 1 gets one folder icon; every other value gets the corp variant.
            drawable = mDiskType == 1 ? R.drawable.icon_clouddisk_createdirectory :
                    R.drawable.icon_clouddisk_createdirectory_corp;
            title = mCreateMode ? AppState.getStringRes(R.string.create_folder) : AppState.getStringRes(R.string.rename_file);
        } else {
            title = AppState.getStringRes(R.string.rename_file);
            drawable = FileIconMapper.getSessionIconForPath(mSuffix);
        }
        setTitle(title);

        Drawable d = ContextCompat.getDrawable(this, drawable);
        // setCompoundDrawables draws nothing without bounds, so an 18x20 dp box is set first.
        d.setBounds(0, 0, DensityUtils.dpToPx(18.0F), DensityUtils.dpToPx(20.0F));
        mInputView.setCompoundDrawables(d, null, null, null);
        mOkBtn.setText(mCreateMode ? R.string.finish : R.string.save);
    }

    /**
     * Shown for reply codes 460 and 461. After the user confirms, the file id from
     * findUsableFileInTree is looked up off the main thread; only if it is a root file is
     * MainStorageViewActivity started, on the main thread.
     */
    private void onRequestError(String msg) {
        ConfirmDialog.create(getContext(), "", msg, AppState.getStringRes(R.string.iknow), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        final long localFileId = DiskStorageTableHelper.findUsableFileInTree(mFileId);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 在根目录层
                                if (CloudStorageHelper.isRootFile(localFileId)) {
                                    MainStorageViewActivity.start(getContext());
                                }
                            }
                        });

                    }
                });
            }
        }).show();
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Action 2150 carries a RenameFileTrans and 2152 a CreateFolderTrans, as the casts
        // require.
        if (remote.getAction() == 2150) {
            RenameFileTrans trans = (RenameFileTrans) remote.getPayload();
            // Replies for other requests fall through without touching the progress dialog.
            if (trans.same(mHttpTrans)) {
                dismissProgressDialog();
                if (trans.isSuccess()) {
                    // A rename returns RESULT_OK with no data; only folder creation attaches the
                    // file under KEY_FILE.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    int code = trans.getResCode();
                    if (code == 460 || code == 461) {
                        onRequestError(trans.getResMsg());
                    } else {
                        HttpResHintUtils.showHint(getContext(), trans);
                    }
                }
            }
        } else if (remote.getAction() == 2152) {
            CreateFolderTrans trans = (CreateFolderTrans) remote.getPayload();
            if (trans.same(mHttpTrans)) {
                dismissProgressDialog();
                if (trans.isSuccess()) {
                    CreateFolderResInfo resInfo = (CreateFolderResInfo)trans.getResData();
                    List<CreateFileResInfo> list = resInfo.getFiles();
                    // A successful reply with a null or empty list only dismisses the dialog: no
                    // toast, no result, and the screen stays open.
                    if (list != null && list.size() > 0) {
                        ToastUtils.showToast(this, R.string.cloud_disk_create_dir_success);
                        // The result is set before finish so the caller receives it.
                        dispachResult(list.get(0));
                        //同步两类网盘的文件树
                        CloudStorageHelper.syncRemoteFile(0);
                        CloudStorageHelper.syncRemoteFile(1);
                        finish();
                    }
                } else {
                    HttpResHintUtils.showHint(getContext(), trans);
                }
            }
        }

    }

    private void dispachResult(CreateFileResInfo fileinfo) {
        Intent intent = new Intent();
        // Only the first created entry is returned.
        intent.putExtra(KEY_FILE, fileinfo);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onClick(View v) {
        // 检查网络
        if (!NetworkUtils2.checkNetwork(this, getString(R.string.net_broken2))) {
            return;
        }
        // Trimmed, so "  a  " is validated and submitted as "a", and a box holding only spaces
        // counts as empty.
        String currentFileName = mInputView.getText().toString().trim();
        // Returns true only when the name passed; the duplicate check then leads to the request.
        if (checkIllegalChars(currentFileName)) {
            checkDuplicateName(currentFileName);
        }
    }

    private void checkDuplicateName(String currentFileName) {
        // Rebuilds the full name, e.g. input "draft" with extension "pdf" becomes "draft.pdf".
        final String name = TextUtils.isEmpty(mExtension) ? currentFileName : (currentFileName + "." + mExtension);
        showProgressDialog();

        TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The local table lookup runs on the executor, keyed by parent, full name, disk
                // type and type.
                final FileMetaData meta = DiskStorageTableHelper.queryFileByName(mParentId, name, mDiskType, mType);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On a match the dialog is closed and nothing is sent; otherwise it stays
                        // up until onReceiveRemote dismisses it.
                        if (meta != null) {
                            dismissProgressDialog();
                            ConfirmDialog.create(getContext(), AppState.getStringRes(R.string.multi_file_name_tips),AppState.getStringRes(R.string.iknow)).show();

                        } else {
                            updateFileName(name);
                        }
                    }
                });
            }
        });
    }

    /**
     * A directory with an empty old name is created under mParentId with a fresh random UUID,
     * passing whether mDiskType is 0. Every other case renames mFileId.
     */
    private void updateFileName(String name) {
        showProgressDialog();
        if (mIsDirectory) {
            if (TextUtils.isEmpty(mOldName)) {
                mHttpTrans = FNHttpClient.createFolder(mParentId, mDiskType == 0,
                        true, UuidUtils.randomUuid(), name);
            } else {
                mHttpTrans = FNHttpClient.renameFile(mFileId, name);
            }
        } else {
            mHttpTrans = FNHttpClient.renameFile(mFileId, name);
        }
    }

    void showProgressDialog() {
        // The check keeps the second call from updateFileName, made while the dialog from
        // checkDuplicateName is still up, from showing another dialog.
        if (!LoadingDialog.isShowing()) {
            LoadingDialog.show(getContext());
        }
    }

    void dismissProgressDialog() {
        LoadingDialog.dismiss();
    }

    /**
     * Rejects an empty name, or any name containing one of \ * ? : / " > < |. For example, "a/b"
     * matches on '/' and returns false after a dialog.
     */
    private boolean checkIllegalChars(final String name) {
        boolean hasError = TextUtils.isEmpty(name);
        if (hasError) {
            ConfirmDialog.create(getContext(),
                    AppState.getStringRes(R.string.file_name_cannot_empty),
                    AppState.getStringRes(R.string.iknow)).show();

        } else {
            hasError = Pattern.compile("([\\\\\\*\\?:/\"\\>\\<\\|])").matcher(name).find();
            if (hasError) {
                ConfirmDialog.create(getContext(),
                        AppState.getStringRes(R.string.file_name_contain_illgrate_char),
                        AppState.getStringRes(R.string.iknow)).show();
            }
        }

        return !hasError;
    }

    /**
     * Empty; only afterTextChanged is used.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        // Enabled only when the text is non-empty and differs from the old base name. For example,
        // renaming "report.pdf" shows "report" with the button disabled, and typing "report2"
        // enables it.
        mOkBtn.setEnabled(!TextUtils.isEmpty(s) && !TextUtils.equals(s, mOldName));
    }
}

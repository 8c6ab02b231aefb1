/*
 * Shows one attachment, either a mail attachment or a chat file, and lets the user download, open,
 * forward or remove it. The intent extras read in onParseIntent decide the first screen in
 * initDisplay: an invalid-file notice, progress for a task already running, a finished file, or a
 * download button. Downloads go through a shared AttachmentTask from TaskRegistry, whose events
 * come back through onEvent to switch among three view states: start, progress and completed.
 * Forwarding starts a contact selector and finishes in onActivityResult, which builds and forwards
 * a file message for the local copy.
 */
package im.yixin.b.qiye.module.work.email.attachment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.download.AttachmentTask;
import im.yixin.qiye.common.download.TaskListener;
import im.yixin.qiye.common.download.TaskRegistry;
import im.yixin.qiye.common.download.TaskState;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.b.qiye.module.favor.helper.FavorHelper;
import im.yixin.b.qiye.module.favor.model.FavorModel;
import im.yixin.b.qiye.module.file.FileIconMapper;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.qiye.module.session.helper.ForwardMessageHelper;
import im.yixin.qiye.module.session.helper.IMMessageHelper;
import im.yixin.b.qiye.module.webview.TransferProxy;
import im.yixin.b.qiye.module.work.email.EmailHelper;
import im.yixin.qiye.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 邮件或文件消息的附件下载界面
 */
public class AttachmentActivity extends TActionBarActivity implements View.OnClickListener, TaskListener {

    /**
     * Request code that links selectContact to the result check in onActivityResult.
     */
    private static final int REQ_CODE_TRANSMIT = 100;
    public static final String EXTRA_SUPPORT_REMOVE = "extra_support_remove";
    public static final String EXTRA_DISABLE_FORWARD = "extra_disable_forward";

    public static final String EXTRA_ATTACHMENT = "extra_attachment";

    /**
     * Attachment read from the intent, used by every display, download and forward step;
     * initDisplay shows nothing when it is null.
     */
    private EmailAttachment mAttachment;

    private ImageView mFileIconView;
    private TextView mFileNameView;
    private TextView mFileSizeView;

    private Button mDownloadBtn;

    private View mProgressLayout;
    private ProgressBar mProgressBar;
    private View mCancelBtn;
    private TextView mProgressText;

    private MenuItem mShareMenu;
    private MenuItem mOpenMenu;

    /**
     * Opens the screen with forwarding allowed, removal hidden, the file treated as valid and no
     * picture-preview styling.
     */
    public static void start(Context context, EmailAttachment attachment) {
        start(context, attachment, false, false,false, false);
    }

    /**
     * When disableForward is set, the share menu item stays hidden even after the file exists;
     * supportRemove alone controls the remove item.
     */
    private boolean disableForward;
    private boolean supportRemove;
    private boolean isFileInvalid = false;
    /**
     * A value above zero makes a forwarded message carry the creation time and expiry as remote
     * extension fields; otherwise a plain file message is sent.
     */
    private long fileCreateTime = 0;
    private static final String EXTRA_FILE_CREATE_TIME = "file_create_time";
    private int fileExpire = -1;
    private static final String EXTRA_FILE_EXPIRE = "file_expire";
    private static final String EXTRA_IS_FILE_INVALID = "is_file_invalid";
    private static final String EXTRA_IS_PICTURE_PREVIEW = "is_picture_preview";

    /**
     * Stores -1 for creation time and expiry, so forwarding from this entry point builds the plain
     * file message.
     */
    public static void start(Context context, EmailAttachment attachment, boolean disableForward, boolean supportRemove, boolean isFileInvalid, boolean isPicturePreview) {
        Intent intent = new Intent();
        intent.setClass(context, AttachmentActivity.class);
        intent.putExtra(EXTRA_ATTACHMENT, attachment);
        intent.putExtra(EXTRA_DISABLE_FORWARD, disableForward);
        intent.putExtra(EXTRA_SUPPORT_REMOVE, supportRemove);
        intent.putExtra(EXTRA_IS_FILE_INVALID, isFileInvalid);
        intent.putExtra(EXTRA_IS_PICTURE_PREVIEW, isPicturePreview);
        intent.putExtra(EXTRA_FILE_CREATE_TIME, -1);
        intent.putExtra(EXTRA_FILE_EXPIRE, -1);
        context.startActivity(intent);
    }

    /**
     * Leaves out the forward and remove flags, so onParseIntent reads both as false: share stays
     * available and remove stays hidden.
     */
    public static void start(Context context, EmailAttachment attachment, boolean isFileInvalid, boolean isPicturePreview, long fileCreateTime, int fileExpire) {
        Intent intent = new Intent();
        intent.setClass(context, AttachmentActivity.class);
        intent.putExtra(EXTRA_ATTACHMENT, attachment);
        intent.putExtra(EXTRA_IS_FILE_INVALID, isFileInvalid);
        intent.putExtra(EXTRA_IS_PICTURE_PREVIEW, isPicturePreview);
        intent.putExtra(EXTRA_FILE_CREATE_TIME, fileCreateTime);
        intent.putExtra(EXTRA_FILE_EXPIRE, fileExpire);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_attachment_preview);
        this.installToolbar();
        // Must run before initView, because initDisplay reads mAttachment and isFileInvalid;
        // purging finished tasks first means obtainTask below sees only live tasks.
        this.onParseIntent();
        TaskRegistry.purgeFinished();
        this.initView();
    }

    private void initView() {
        mFileIconView = (ImageView) findViewById(R.id.file_icon);
        mFileNameView = (TextView) findViewById(R.id.file_name);
        mFileSizeView = (TextView) findViewById(R.id.file_size);

        mDownloadBtn = (Button) findViewById(R.id.download_btn);
        mDownloadBtn.setOnClickListener(this);

        mProgressLayout = findViewById(R.id.download_progress_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mCancelBtn = findViewById(R.id.cancel_btn);
        mProgressText = (TextView) findViewById(R.id.file_progress);
        mCancelBtn.setOnClickListener(this);

        initDisplay();
    }


    /**
     * Picks the first screen. An invalid file that is not on disk gets a disabled notice and no
     * task lookup. Otherwise a running task is reattached to this screen, an existing file shows
     * the completed view, and anything else shows the download button.
     */
    private void initDisplay() {
        if (mAttachment == null) {
            return;
        }

        mDownloadBtn.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.GONE);
        mProgressText.setVisibility(View.GONE);

        String fileName = mAttachment.getDisplayName();

        int fileIco = FileIconMapper.getDetailIcon(mAttachment.getExtension());

        mFileIconView.setImageResource(fileIco);
        mFileNameView.setText(fileName);
        mFileSizeView.setText(getString(R.string.attach_file_size, FileUtil.formatFileSizePrecise(mAttachment.getSize())));
        boolean isPicturePreview = getIntent().getBooleanExtra(EXTRA_IS_PICTURE_PREVIEW, false);
        // A file marked invalid still opens normally if a local copy exists; only a missing copy
        // shows the notice.
        if (isFileInvalid && !isAttachFileExist()) {
            mDownloadBtn.setEnabled(false);
            mDownloadBtn.setText(getString(isPicturePreview ? R.string.picture_invalid_tip : R.string.file_invalid));
            mDownloadBtn.setBackground(null);
            mDownloadBtn.setTextColor(getResources().getColor(R.color.color_aaaaaa_content_text));
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mDownloadBtn.getLayoutParams();
            layoutParams.setMargins(0, DensityUtils.dpToPx(isPicturePreview ? 20 : 40), 0, 0);
            mDownloadBtn.setLayoutParams(layoutParams);
            // For pictures the notice replaces the file icon with a larger expired-image icon and
            // hides the name and size.
            if (isPicturePreview) {
                mFileIconView.setImageResource(R.drawable.icon_image_overdue_preview);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFileIconView.getLayoutParams();
                lp.setMargins(0, DensityUtils.dpToPx(120), 0, 0);
                lp.height = DensityUtils.dpToPx(64);
                lp.width = DensityUtils.dpToPx(80);
                mFileIconView.setLayoutParams(lp);
                mFileNameView.setVisibility(View.GONE);
                mFileSizeView.setVisibility(View.GONE);
            }
            return;
        }

        AttachmentTask task = TaskRegistry.obtainTask(mAttachment);
        // A download started from an earlier screen keeps running in the registry. Setting the
        // listener lets this screen receive its progress, and refresh re-sends the current state.
        if (task.getState() == TaskState.TASK_RUNNING) {
            showProcessView();
            task.refresh();
            task.setListener(this);
        } else if (isAttachFileExist()) {
            showCompletedView();
        } else {
            showStartView();
        }
    }

    /**
     * 判断附件文件是否以存在
     */
    private boolean isAttachFileExist() {
        if (mAttachment == null) {
            return false;
        }

        // Mail attachments, those with a non-empty mid, are checked through EmailHelper by mid and
        // path; all others count as present when their path exists on disk.
        return isEmailAttachFile()
                ? EmailHelper.isAttachFileHasDownloaded(mAttachment.getMid(), mAttachment.getPath())
                : FileUtil.isFileExists(mAttachment.getPath());
    }

    private boolean isEmailAttachFile() {
        return mAttachment != null && !TextUtils.isEmpty(mAttachment.getMid());
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Any remote event with action 3021 closes this screen.
        if (remote.getAction() == 3021) {
            finish();
        }
    }

    private void onAttachmentProgressChange(double percent, long downloadSize, long totalSize) {
        String currSize = FileUtil.formatFileSizePrecise(downloadSize);
        String totalSizeText = FileUtil.formatFileSizePrecise(totalSize);

        mProgressText.setText(getString(R.string.loading_file, currSize, totalSizeText));
        // The percent is truncated to an int, so 25.9 shows as 25 on the bar.
        mProgressBar.setProgress((int) percent);
    }


    protected void onParseIntent() {
        mAttachment = (EmailAttachment) getIntent().getSerializableExtra(EXTRA_ATTACHMENT);
        this.disableForward = getIntent().getBooleanExtra(AttachmentActivity.EXTRA_DISABLE_FORWARD, false);
        this.supportRemove = getIntent().getBooleanExtra(AttachmentActivity.EXTRA_SUPPORT_REMOVE, false);
        isFileInvalid = getIntent().getBooleanExtra(EXTRA_IS_FILE_INVALID, false);
        fileCreateTime = getIntent().getLongExtra(EXTRA_FILE_CREATE_TIME, 0);
        fileExpire = getIntent().getIntExtra(EXTRA_FILE_EXPIRE, -1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_file_preview, menu);
        mShareMenu = menu.findItem(R.id.action_send);
        mOpenMenu = menu.findItem(R.id.action_open);
        MenuItem removeMenu = menu.findItem(R.id.action_remove);
        // These items exist only after this call, so the setMenuVisible calls made earlier from
        // initDisplay do nothing to them; this line applies the file state once the menu is ready.
        removeMenu.setVisible(supportRemove);
        setMenuVisible(isAttachFileExist());
        return true;
    }

    private void setMenuVisible(boolean visible) {
        if (mOpenMenu != null) {
            mOpenMenu.setVisible(visible);
        }

        if (mShareMenu != null) {
            // The non-short-circuit & gives the same result as && here: share shows only when the
            // file exists and forwarding is not disabled.
            mShareMenu.setVisible(visible & !disableForward);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_send:
                // An invalid file cannot be forwarded: a confirm dialog is shown, the selection is
                // consumed and no selector opens.
                if (isFileInvalid) {
                    ConfirmDialog.showConfirm(this, 0, null);
                    return true;
                } else {
                    selectContact();
                }
                break;
            case R.id.action_open:
                FileUtil.openFile(this, mAttachment.getPath(), mAttachment.getExtension(), mAttachment.getDisplayName());
                break;
            case R.id.action_remove:
                // Removal applies only to attachments whose extra is a FavorModel; otherwise the
                // item does nothing.
                if(mAttachment.getExtra() instanceof FavorModel){
                    FavorModel favorModel = (FavorModel) mAttachment.getExtra();
                    FavorHelper.hintForDeleteFavor(this, favorModel.getMsgUUID());
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs only for a confirmed selection from selectContact; data carries the chosen targets,
        // and a local file that has vanished aborts silently.
        if (requestCode == REQ_CODE_TRANSMIT && resultCode == RESULT_OK) {
            String path = mAttachment.getPath();
            File file = new File(path);
            if (!file.exists()) {
                return;
            }
            IMMessage msg = null;
            if (fileCreateTime > 0) {
                msg = IMMessageHelper.createNamedFileMessage(null, null, file, mAttachment.getDisplayName());
                Map<String, Object> remoteExtension = new HashMap<>();
                // The keys "ct" and "et" carry the creation time and expiry that the caller passed
                // in.
                remoteExtension.put("ct", fileCreateTime);
                remoteExtension.put("et", fileExpire);
                msg.setRemoteExtension(remoteExtension);
            } else {
                msg = IMMessageHelper.createFileMessage(null, null, file, mAttachment.getDisplayName());
            }

            // Targets are read from the selector result data; the proxy is an empty anonymous
            // subclass.
            ForwardMessageHelper.forwardToTargets(this, data, msg, new TransferProxy() {
            });
        }
    }


    /**
     * 检查权限并请求
     *
     * @param reqCode 请求码
     * @param perm    权限
     * @return 是否已有权限
     */
    public boolean requestPermission(int reqCode, String perm) {
        // Below Android M permissions are granted at install, so this returns true without
        // checking. On a denial it returns false and the answer arrives later in
        // onRequestPermissionsResult.
        if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.M)) {
            int permSta = ActivityCompat.checkSelfPermission(this, perm);
            if (permSta == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, new String[]{perm}, reqCode);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 1012 is the request code used by doDownload. Once granted, doDownload is run again from
        // the start, so the network check repeats and the permission check now passes.
        if (requestCode == 1012) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doDownload();
            } else {
                // When the system will not show a rationale, for example after the user chose not
                // to be asked again, a dialog is shown instead, since another request would get no
                // prompt.
                if (VersionUtils.isSdkAtLeast(android.os.Build.VERSION_CODES.M)
                        && !shouldShowRequestPermissionRationale(permissions[0])) {
                    ConfirmDialog.showConfirm(this, R.string.permission_dialog_title, R.string.open_ablum_permission, R.string.login_kickout_ok, true, null);
                }
            }
        }
    }

    /**
     * Checks run in this order: network, storage permission, size limit, then Wi-Fi. Each one can
     * stop the download; a mobile connection needs the user to confirm first.
     */
    private void doDownload() {
        // Returns early whenever checkNetworkBroken reports false.
        if (!NetworkUtils2.checkNetworkBroken(this)) return;
        if (!requestPermission(1012, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return;
        }
        // 是否超出100M限制
        if (isFileTooLarge()) {
            ConfirmDialog.showConfirm(this, R.string.attach_is_too_large, R.string.download_on_the_computer, R.string.i_know, true, null);
            return;
        }

        if (NetworkUtils2.isWifiConnected(this)) {
            startDownload();
        } else {
            ConfirmDialog.ConfirmListener cl = new ConfirmDialog.ConfirmListener() {

                @Override
                public void doOkAction() {
                    startDownload();
                }

                @Override
                public void doCancelAction() {
                }
            };
            ConfirmDialog.showConfirm(this, 0, R.string.non_wifi_download_hint, R.string.confirm_download
                    , R.string.cancel, true, cl).show();
        }
    }

    private boolean isFileTooLarge() {
        // Integer division by 1 MiB drops the remainder. A size of 100 MiB plus 1,048,575 bytes
        // gives 100 and passes, while 101 MiB gives 101 and is rejected.
        return mAttachment.getSize() / (1024 * 1024) > 100;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_btn:
                doDownload();
                break;
            case R.id.cancel_btn:
                disableDownload();
                break;
            default:
                break;
        }
    }

    /**
     * Shared by the cancel button and download failure: it stops the task, removes any partial
     * local file, resets the bar to 0 of the full size and relabels the button as a retry.
     */
    private void disableDownload() {
        TaskRegistry.cancelTask(mAttachment);
        deleteAttach();
        onAttachmentProgressChange(0, 0, mAttachment.getSize());
        showStartView();
        mDownloadBtn.setText(R.string.inline_email_download_again);
    }

    private void deleteAttach() {
        // Only files outside mail attachments are deleted here; a mail attachment's local file is
        // left in place. Delete errors are printed and ignored.
        if (!isEmailAttachFile()) {
            try {
                File file = new File(mAttachment.getPath());
                if (file.exists()) {
                    file.delete();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void startDownload() {
        // The listener is set before start so that the TASK_START event and early progress reach
        // this screen; the same registry task is reused if one already exists.
        final AttachmentTask task = TaskRegistry.obtainTask(mAttachment);
        task.setListener(this);
        task.setState(TaskState.TASK_START);
        task.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEvent(TaskState type, Object... values) {
        // Events arriving while the screen is finishing are dropped, so views are not updated
        // during teardown.
        if (isFinishing()) {
            return;
        }
        switch (type) {
            case TASK_START:
                showProcessView();
                break;
            case TASK_RUNNING:
                // The values are unboxed from Long objects: the first is bytes downloaded, the
                // second is total bytes.
                long downloadSize = (long) values[0];
                long totalSize = (long) values[1];
                // A zero total would divide by zero, so it is shown as 100 percent.
                if (totalSize == 0) {
                    onAttachmentProgressChange(100, downloadSize, totalSize);
                } else {
                    // Scaling by 100 before dividing keeps the precision of integer arithmetic:
                    // 512,000 of 2,048,000 bytes gives 51,200,000 / 2,048,000 = 25.
                    onAttachmentProgressChange(100L * downloadSize / totalSize, downloadSize, totalSize);
                }
                break;
            case TASK_COMPLETE:
                setMenuVisible(true);
                mDownloadBtn.setVisibility(View.GONE);
                mProgressLayout.setVisibility(View.GONE);
                mProgressText.setVisibility(View.GONE);
                // A finished download opens the file right away, as well as revealing the open and
                // share items.
                FileUtil.openFile(AttachmentActivity.this, mAttachment.getPath(), mAttachment.getExtension(), mAttachment.getDisplayName());
                break;
            case TASK_FAILED:
                ToastUtils.showToast(AttachmentActivity.this, R.string.download_failed_and_try_again);
                disableDownload();
                break;
            default:
                break;
        }
    }

    private void showCompletedView() {
        mDownloadBtn.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.GONE);
        mProgressText.setVisibility(View.GONE);
        setMenuVisible(true);
    }

    private void showStartView() {
        mDownloadBtn.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.GONE);
        mProgressText.setVisibility(View.GONE);
        setMenuVisible(false);
    }

    /**
     * Starts the bar at 0 of the attachment's size until the first TASK_RUNNING event brings real
     * figures; the menu items keep their current visibility.
     */
    private void showProcessView() {
        mDownloadBtn.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
        mProgressText.setVisibility(View.VISIBLE);
        onAttachmentProgressChange(0, 0, mAttachment.getSize());
    }


    /**
     * 选择发送给文件发的人
     */
    private void selectContact() {
        // 启动联系人选择器
        SelectorFactory.launch(this, SelectorFactory.createShareSelector(""), REQ_CODE_TRANSMIT);
    }


    /**
     * Builds a file message for the given session and sends it at once through sendMessage2 with
     * false as its second argument; no forwarding step is involved.
     */
    public void sendFileMsg(String sessionId, SessionTypeEnum sessionType, String name, File file) {
        IMMessage message = IMMessageHelper.createFileMessage(sessionId, sessionType, file, name);
        IMMessageHelper.sendMessage2(message, false);
    }
}

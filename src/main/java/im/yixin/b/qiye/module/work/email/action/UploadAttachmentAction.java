package im.yixin.b.qiye.module.work.email.action;

import android.Manifest;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.qiye.common.download.AttachmentTask;
import im.yixin.qiye.common.download.TaskListener;
import im.yixin.qiye.common.download.TaskRegistry;
import im.yixin.qiye.common.download.TaskState;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.webview.action.JsAction;
import im.yixin.b.qiye.module.webview.action.JsActionManager;
import im.yixin.b.qiye.module.work.email.EmailProvider;
import im.yixin.b.qiye.module.work.email.attachment.EmailAttachment;
import im.yixin.qiye.R;

import java.io.File;

/**
 * Uploads a local file to a URL given by JS and returns the server's reply. excute checks
 * READ_EXTERNAL_STORAGE. If it is already granted, the upload starts at once. If not, the action
 * is saved until onRequestPermissionsResult arrives with code 1012. doUpload wraps the file in an
 * EmailAttachment and starts an AttachmentTask from TaskRegistry. Its listener turns completion
 * into SUCCESS with the parsed reply, and a null reply or failure into FAILURE.
 */
public class UploadAttachmentAction extends JsAction {

    public UploadAttachmentAction(JSMessage jsMsg, YXWebViewFragment fragment) {
        super(jsMsg, fragment);
    }

    @Override
    public void excute() {
        requestUpload();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1012 is handled, and it must match the code used in requestUpload.
        if (requestCode == 1012) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doUpload();
            } else {
                // On denial JS gets DEVICE_PERMISSION. On API 23 and up, a false
                // shouldShowRequestPermissionRationale means the system will no longer ask, so a
                // ConfirmDialog is created with the permission message.
                callJs(getBaseJSON(JsonParseUtil.JsResponseType.DEVICE_PERMISSION));
                if (VersionUtils.isAtLeastApi(23) && !mActivity.shouldShowRequestPermissionRationale(permissions[0])) {
                    ConfirmDialog.create(mActivity, R.string.permission_dialog_title, R.string.open_ablum_permission, R.string.login_kickout_ok, true, null);
                }
            }
        }
    }

    private void requestUpload() {
        // requsetCode and the permission request both use 1012, the same value that
        // onRequestPermissionsResult checks.
        requsetCode = 1012;

        // When requestPermission returns true the upload runs now. Otherwise the action is saved
        // with saveActionForPromiss so the permission callback can reach it.
        if (requestPermission(1012, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            doUpload();
        } else {
            JsActionManager.getInstance(mFragment).saveActionForPromiss(this);
        }
    }

    private void doUpload() {
        JSONObject param = JSON.parseObject(jsMessage.params);
        if (param != null) {
            final String url = param.getString("url");
            final JSONObject headers = param.getJSONObject("headers");
            // The "id" param holds the local file path, and it must be non-null because new
            // File(null) throws NullPointerException.
            final String path = param.getString("id");

            File file = new File(path);
            // A path with no file on disk is reported as PARAMERROR, and no task is created.
            if (!file.exists()) {
                callJs(getBaseJSON(JsonParseUtil.JsResponseType.PARAMERROR));
                return;
            }

            // headers is passed on as a JSON string, or null when JS sent no headers object.
            final EmailAttachment attachment = createAttachment(path, url, headers == null ? null : headers.toJSONString());

            final AttachmentTask downloadTask = TaskRegistry.createTask(attachment);
            downloadTask.setListener(new TaskListener() {

                @Override
                public void onEvent(TaskState event, Object... args) {
                    switch (event) {
                        case TASK_COMPLETE: {
                            // The task is removed from TaskRegistry on both completion and
                            // failure. Other TaskState events are ignored and leave it registered.
                            TaskRegistry.removeTask(attachment);
                            JSONObject resultJson = null;
                            // args[0] is the server reply as a string. A non-null reply is parsed
                            // as JSON and sent under "data", and a null reply gives FAILURE.
                            String result = (String) args[0];
                            if (result != null) {
                                JSONObject data = JSON.parseObject(result);
                                resultJson = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
                                resultJson.put("data", data);
                                callJs(resultJson);
                            } else {
                                resultJson = getBaseJSON(JsonParseUtil.JsResponseType.FAILURE);
                                callJs(resultJson);
                            }
                        }
                        break;

                        case TASK_FAILED: {
                            TaskRegistry.removeTask(attachment);
                            JSONObject resultJson = null;
                            resultJson = getBaseJSON(JsonParseUtil.JsResponseType.FAILURE);
                            callJs(resultJson);
                        }
                        break;
                    }
                }
            });
            downloadTask.start();
        } else {
            callJs(getBaseJSON(JsonParseUtil.JsResponseType.PARAMERROR));
        }
    }

    private EmailAttachment createAttachment(String path, String url, String headers) {
        final File file = new File(path);

        EmailAttachment attachment = new EmailAttachment();
        attachment.setPath(path);
        attachment.setUrl(url);
        // The size is the file length when the attachment is built.
        attachment.setSize(file.length());
        attachment.setHeaders(headers);
        String type = FileUtil.getMimeTypeFromFile(path);
        // When FileUtil returns an empty MIME type, "image/jpeg" is used.
        attachment.setContentType(StringUtils.isEmpty(type) ? "image/jpeg" : type);
        // EmailProvider.getEmaiAuthCookie() must return an object here, since getCookie() is
        // called on it for the request cookie.
        attachment.setCookie(EmailProvider.getEmaiAuthCookie().getCookie());
        attachment.setDisplayName(FileUtil.getFileName(path));

        return attachment;
    }
}

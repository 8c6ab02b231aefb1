/*
 * Uploads a list of local files as mail attachments for one compose session and reports one
 * overall success or failure. execute reads the cached mail login from EmailProvider, pulls the
 * session value and the upload host out of its cookie, and builds one upload URL and header set.
 * It then starts one TaskRegistry task per file. Each task's listener counts completions in
 * finishNum and fires success once every file has finished, while the first failure fires
 * onUploadFailed and drops the callback so nothing more is reported.
 */
package im.yixin.b.qiye.module.work.email;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import im.yixin.qiye.common.download.AttachmentTask;
import im.yixin.qiye.common.download.TaskListener;
import im.yixin.qiye.common.download.TaskRegistry;
import im.yixin.qiye.common.download.TaskState;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.work.email.attachment.EmailAttachment;
import im.yixin.b.qiye.network.http.res.InlineEmailAuthResInfo;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

public class EmailAttachUploadTask {
    public interface OnUploadCallback {
        void onUploadSucceed();
        void onUploadFailed();
    }

    private List<String> files;
    private String composeId;
    private OnUploadCallback callback;
    /**
     * Shared by all task listeners started from this instance and never reset, so it counts
     * completions across every file this object has started.
     */
    int finishNum = 0;

    public EmailAttachUploadTask(List<String> files, String composeId, OnUploadCallback callback) {
        this.files = files;
        this.composeId = composeId;
        this.callback = callback;
    }

    /**
     * Later task events then find no callback and report nothing; the listeners call this after
     * reporting the first failure.
     */
    public void removeCallBack() {
        callback = null;
    }

    public void execute() {
        // A null or empty list counts as an immediate success without touching the network.
        if (files == null || files.size() <= 0) {
            if (callback != null) {
                callback.onUploadSucceed();
            }
            return;
        }

        InlineEmailAuthResInfo info = EmailProvider.getEmaiAuthCookie();
        if (info == null) {
            if (callback != null) {
                callback.onUploadFailed();
            }
            return;
        }

        // Read the Coremail session and the upload host from the cookie
        String[] cookies = info.getCookie().split(";");
        String mailCmc = null;
        String host = null;
        String mailUpx = null;
        for (String c : cookies) {
            if (c.trim().startsWith("Coremail")) {
                // Keeps the text after the first '=', so " Coremail=abc%def%hz" gives
                // "abc%def%hz".
                mailCmc = c.split("=")[1];
            } else if (c.trim().startsWith("mail_upx")) {
                // The mail_upx value is cut at the first '|', so "mail_upx=up.host|1" yields
                // "up.host"; it is used as both the URL host and the Host header.
                mailUpx = c.split("=")[1].split("\\|")[0];
            }
        }
        if (!TextUtils.isEmpty(mailCmc)) {
            String[] c = mailCmc.split("%");
            // The host parameter is the last '%'-separated piece of the session value, so
            // "abc%def%hz" gives "hz".
            host = c[c.length - 1];
        } else if (mailCmc == null) {
            // Without a Coremail session nothing is uploaded and failure is reported.
            if (callback != null) {
                callback.onUploadFailed();
            }
            return;
        }

        // sid comes from the cached auth info, uid is the current account's mail address from the
        // contacts cache, and cid ties the upload to composeId.
        String uploadUrl = "https://" + mailUpx + "/upxmail/upload?sid=" + info.getSid() + "&uid=" + ContactsDataCache.getInstance().getEmailByUserId(AppState.getAccount()) + "&cid=" + composeId + "&host=" + host + "&ver=js6&agent=native";

        JSONObject headerOb = new JSONObject();
        headerOb.put("Host", mailUpx);
        // The session value is URL-encoded into a header, and the JSON string of both headers is
        // attached to every file's task.
        headerOb.put("Mail-Upload-cmc", URLEncoder.encode(mailCmc));

        for (String f : files) {
            final EmailAttachment emailAttachment = createAttachment(f, uploadUrl, headerOb.toJSONString());
            AttachmentTask task = TaskRegistry.createTask(emailAttachment);
            task.setListener(new TaskListener() {
                @Override
                public void onEvent(TaskState state, Object... params) {
                    switch (state) {
                        case TASK_COMPLETE:
                            TaskRegistry.removeTask(emailAttachment);
                            finishNum++;
                            // A completion whose first parameter is null still increments
                            // finishNum but reports failure. Success needs every file counted:
                            // with three files, only the third non-null completion calls
                            // onUploadSucceed.
                            if (((String) params[0]) != null) {
                                if (finishNum == files.size() && callback != null) {
                                    callback.onUploadSucceed();
                                }
                            } else {
                                if (callback != null) {
                                    callback.onUploadFailed();
                                    removeCallBack();
                                }
                            }
                            break;
                        // Failed tasks are unregistered but not counted, so success can no longer
                        // be reached in that run.
                        case TASK_FAILED:
                            TaskRegistry.removeTask(emailAttachment);
                            if (callback != null) {
                                callback.onUploadFailed();
                                removeCallBack();
                            }
                            break;
                        default:
                            break;
                    }
                }
            });

            task.start();
        }
    }

    private EmailAttachment createAttachment(String path, String url, String headers) {
        File file = new File(path);
        EmailAttachment attachment = new EmailAttachment();
        attachment.setPath(path);
        attachment.setUrl(url);
        attachment.setSize(file.length());
        attachment.setHeaders(headers);
        String contentType = FileUtil.getMimeTypeFromFile(path);
        // Files whose MIME type cannot be resolved are sent as image/jpeg. The size comes from
        // File.length, which is 0 for a missing file.
        attachment.setContentType(StringUtils.isEmpty(contentType) ? "image/jpeg" : contentType);
        // Reads the cookie again from EmailProvider for each attachment instead of taking it as an
        // argument.
        attachment.setCookie(EmailProvider.getEmaiAuthCookie().getCookie());
        attachment.setDisplayName(FileUtil.getFileName(path));
        return attachment;
    }

}

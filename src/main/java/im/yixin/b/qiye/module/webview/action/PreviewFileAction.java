/*
 * Previews a file whose URL is supplied by the page. Only the URL is validated, and SUCCESS is
 * sent before any screen opens. Image types go to the simple image previewer. Anything else opens
 * the attachment screen with a local path built from a hash of the URL.
 */
package im.yixin.b.qiye.module.webview.action;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.media.picker.activity.PreviewUrlOrFileActivity;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.storage.StorageDirs;
import im.yixin.b.qiye.common.util.hash.HashUtils;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.work.email.attachment.AttachmentActivity;
import im.yixin.b.qiye.module.work.email.attachment.EmailAttachment;

import java.io.File;
import java.util.ArrayList;

/**
 * 预览文件
 */
public class PreviewFileAction extends JsAction {

    public PreviewFileAction(JSMessage msg, YXWebViewFragment fragment) {
        super(msg, fragment);
    }

    @Override
    public void excute() {
        String url = JsonParseUtil.getStringFromJsonByKey(jsMessage.params, "url");
        String fileName = JsonParseUtil.getStringFromJsonByKey(jsMessage.params, "fileName");
        long fileSize = JsonParseUtil.getLongFromJsonByKey(jsMessage.params, "fileSize");
        String fileType = JsonParseUtil.getStringFromJsonByKey(jsMessage.params, "fileType");
        // Only url is checked; fileName, fileSize and fileType may be missing.
        if (!isDataValid(url)) {
            callJs(getBaseJSON(JsonParseUtil.JsResponseType.PARAMERROR));
            return;
        }
        // The success reply goes out before the activity check, so the page is told success even
        // when no screen opens because the activity is gone or finishing.
        JSONObject jsonObject = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
        callJs(jsonObject);
        if (null == mActivity || mActivity.isFinishing()) {
            return;
        }
        // fileType is expected without a leading dot: "png" is tested as ".png".
        if (FileUtil.isImageFile("." + fileType)) {
            ArrayList<String> list = new ArrayList<>(1);
            list.add(url);
            PreviewUrlOrFileActivity.startPreviewSimple(mActivity, list, 0);
        } else {
            EmailAttachment emailAttachment = new EmailAttachment();
            emailAttachment.setUrl(url);
            emailAttachment.setSize(fileSize);
            emailAttachment.setDisplayName(fileName);
            String md5Str = HashUtils.hash(url);
            // The path is the notice directory plus the URL hash, plus "." and the last path
            // segment of fileType when one is given. For example, fileType "a/pdf" gives the
            // extension "pdf". The same URL therefore always maps to the same local file name.
            String path = null != fileType ? StorageDirs.getImportantNoticeDir() + File.separator + md5Str + "." + new File(fileType).getName() : StorageDirs.getImportantNoticeDir() + File.separator + md5Str;
            emailAttachment.setPath(path);
            emailAttachment.setExtension(fileType);
            AttachmentActivity.start(mActivity, emailAttachment);
        }
    }

    /**
     * A URL counts as valid as long as it is non-empty.
     */
    private boolean isDataValid(String url) {
        return !TextUtils.isEmpty(url);
    }
}

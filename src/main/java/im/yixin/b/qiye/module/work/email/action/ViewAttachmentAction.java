/*
 * Handles a web page's request to open a mail attachment. It parses the JSON parameters and
 * replies success to the page. It then opens the attachment in one of two ways, chosen by the
 * file-name extension. Images go to a URL previewer that sends the mail auth cookie as a request
 * header. Other files become an EmailAttachment with a local path and are handed to
 * AttachmentActivity. Parameters that parse to null get a PARAMERROR reply instead.
 */
package im.yixin.b.qiye.module.work.email.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.util.hash.HashUtils;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.storage.StorageDirs;
import im.yixin.b.qiye.common.media.picker.activity.PreviewUrlOrFileActivity;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.webview.action.JsAction;
import im.yixin.b.qiye.module.work.email.EmailProvider;
import im.yixin.b.qiye.module.work.email.attachment.AttachmentActivity;
import im.yixin.b.qiye.module.work.email.attachment.EmailAttachment;

import java.io.File;
import java.util.ArrayList;

public class ViewAttachmentAction extends JsAction {

    public ViewAttachmentAction(JSMessage jsMessage, YXWebViewFragment yxWebViewFragment) {
        super(jsMessage, yxWebViewFragment);
    }

    @Override
    public void excute() {
        JSONObject params = JSON.parseObject(jsMessage.params);
        if (params != null) {
            String url = params.getString("url");
            long size = 0;
            if (params.containsKey("size")) {
                // When the key is absent, size stays 0 and is passed on as is.
                size = params.getLong("size");
            }
            String fileName = params.getString("fileName");
            params.getString("contentType");
            String mid = params.getString("mid");
            // String concatenation turns a null mid or part into the text "null". For example, mid
            // "m1" and part "2" give "m12" before hashing, so the same message part always hashes
            // to the same name.
            String fileSignImStr = mid + params.getString("part");
            String fileSignIm = HashUtils.hash(fileSignImStr);
            String extension = FileUtil.getFileExtension(fileName);
            // The success reply goes out before the activity check, so the page sees success even
            // when the activity is finishing and nothing opens.
            callJs(getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS));
            if (mActivity != null && !mActivity.isFinishing()) {
                // The match is case-insensitive, so "PNG" or "Jpeg" also take the preview path;
                // every other extension, including null, takes the attachment path.
                if ("jpg".equalsIgnoreCase(extension) || "jpeg".equalsIgnoreCase(extension) || "png".equalsIgnoreCase(extension) || "gif".equalsIgnoreCase(extension)) {
                    ArrayList<String> url2 = new ArrayList<>();
                    url2.add(url);
                    JSONObject object = new JSONObject();
                    object.put("Cookie", EmailProvider.getEmaiAuthCookie().getCookie());
                    // The header argument is a JSON object string such as {"Cookie": "..."}. Index
                    // 0 selects the only URL in the list.
                    PreviewUrlOrFileActivity.startPreviewWithHeader(mActivity, url2, 0, object.toJSONString());
                } else {
                    EmailAttachment attachment = new EmailAttachment();
                    attachment.setMid(mid);
                    attachment.setUrl(url);
                    attachment.setSize(size);
                    attachment.setDisplayName(fileName);
                    attachment.setExtension(extension);
                    // The result is <attachment dir>/<hash>.<ext>, or <attachment dir>/<hash> when
                    // there is no extension. For example, hash "abc" with "pdf" gives
                    // <dir>/abc.pdf, so the same mid and part always map to the same local file.
                    attachment.setPath((extension != null) ? (StorageDirs.getMailAttachmentDir() + File.separator + fileSignIm + "." + extension) : (StorageDirs.getMailAttachmentDir() + File.separator + fileSignIm));
                    attachment.setCookie(EmailProvider.getEmaiAuthCookie().getCookie());
                    AttachmentActivity.start(mActivity, attachment);
                }
            }
        } else {
            callJs(getBaseJSON(JsonParseUtil.JsResponseType.PARAMERROR));
        }
    }
}

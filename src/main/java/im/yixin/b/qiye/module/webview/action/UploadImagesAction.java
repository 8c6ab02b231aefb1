/*
 * Uploads local image files named by a web page and reports their URLs back through callJs. excute
 * asks for storage read permission and uploads at once when it is held; otherwise the action is
 * saved until onRequestPermissionsResult chooses between uploading and an error reply. doUpload
 * reads the "ids" array from the message parameters, records its length in size and starts one
 * upload per path; each path, whether skipped, failed or uploaded, adds one entry to
 * uploadResults, and the success reply goes out once the count reaches size.
 */
package im.yixin.b.qiye.module.webview.action;

import android.Manifest;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.nos.NosService;

import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.cloudstorage.UploadManager;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.qiye.R;

import java.io.File;
import java.io.IOException;

public class UploadImagesAction extends JsAction {

    /**
     * Number of paths in the current request; isAllUploadFinish compares the result count against
     * it.
     */
    private int size;
    private JSONArray uploadResults;

    public UploadImagesAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        requsetCode = 8;
        boolean requestPermission = requestPermission(requsetCode, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (requestPermission) {
            doUpload();
        } else {
            JsActionManager.getInstance(mFragment).saveActionForPromiss(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            doUpload();
        } else {
            // The page gets the permission error whether or not the settings dialog below appears.
            sendErrorResult();
            //对于拒绝权限情况的处理，进行提示，如果不再次提示，则提示打开权限
            if (VersionUtils.isAndroidVersionAtLeast(23) && permissions.length > 0 && !mActivity.shouldShowRequestPermissionRationale(permissions[0])) {
                ConfirmDialog.show(mActivity, R.string.permission_dialog_title, R.string.open_ablum_permission, R.string.login_kickout_ok, true, null);
            }
        }
    }

    /**
     * 前端请求错误返回
     */
    private void sendErrorResult() {
        JSONObject result = getBaseJSON(JsonParseUtil.JsResponseType.DEVICE_PERMISSION);
        callJs(result);
    }


    /**
     * 添加上传结果
     */
    private void putResult(String id, String url) {
        JSONObject object = new JSONObject();
        object.put("id", id);
        object.put("url", url);
        if (!TextUtils.isEmpty(id)) {
            File file = new File(id);
            // fileSize is only added for an existing file outside the app's data directory, which
            // are the same files uploadImage actually sends.
            if (!isInAppDataDir(file) && file.exists()) {
                object.put("fileSize", file.length());
            }
        }
        uploadResults.add(object);
    }

    private void doUpload() {
        String params = jsMessage.params;
        // A fresh array on each call, so entries from an earlier request are not counted toward
        // this one.
        uploadResults = new JSONArray();
        if (null != params) {
            JSONObject json = JsonParseUtil.parseJsonObject(params);
            JSONArray ids = json == null ? null : json.getJSONArray("ids");
            size = ids == null ? 0 : ids.size();
            // An empty or missing ids array, or params that parse to null, gets a single FAILURE
            // reply; a null params string gets no reply at all.
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    String id = ids.getString(i);
                    uploadImage(id);
                }
            } else {
                JSONObject result = getBaseJSON(JsonParseUtil.JsResponseType.FAILURE);
                result.put("data", AppState.getStringRes(R.string.auto_gen_stringid389));
                callJs(result);
            }
        }
    }

    /**
     * 上传单个文件
     */
    public void uploadImage(final String path) {
        if (TextUtils.isEmpty(path)) {
            afterUploadSuccess(path, null);
            return;
        }

        final File file = new File(path);
        // Paths inside the app's data directory and missing files are not uploaded but still
        // record a result with a null url, so the finish count can still reach size.
        if (isInAppDataDir(file) || !file.exists()) {
            afterUploadSuccess(path, null);
            return;
        }
        String mimeType = FileUtil.getMimeTypeFromFile(file.getAbsolutePath());
        if (StringUtils.isEmpty(mimeType)) {
            mimeType = "image/jpeg";
        }
        AbortableFuture<String> upload = NIMClient.getService(NosService.class).upload(file, mimeType);
        upload.setCallback(new RequestCallbackWrapper<String>() {
            @Override
            public void onResult(int code, String url, Throwable throwable) {
                // Only code 200 with a non-empty url counts as uploaded; any other outcome is
                // recorded with a null url.
                if (code == 200 && !TextUtils.isEmpty(url)) {
                    afterUploadSuccess(path, url);
                    UploadManager.traceUploadNos(file, url);
                } else {
                    afterUploadSuccess(path, null);
                }
            }
        });
    }

    /**
     * 单个文件上传结束，保存结果（失败时 nosUrl 为 null）
     */
    private void afterUploadSuccess(String path, String nosUrl) {
        putResult(path, nosUrl);
        // Entries accumulate in the order these calls happen, which need not match the ids order;
        // the final reply is dropped if the activity has finished by then.
        if (isAllUploadFinish() && mActivity != null && !mActivity.isFinishing()) {
            JSONObject result = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
            result.put("data", uploadResults);
            callJs(result);
        }
    }

    /**
     * 判断文件是否位于应用私有数据目录
     */
    private static boolean isInAppDataDir(File file) {
        try {
            // Both paths are canonicalized so ".." parts and symbolic links are resolved first.
            // For a data dir of /data/data/a, the path /data/data/a/f.jpg matches, while
            // /data/data/ab/f.jpg does not, because the separator is appended before startsWith.
            String dataDir = new File(AppState.getContext().getApplicationInfo().dataDir).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as inside, so uploadImage skips it and
            // putResult adds no size.
            return true;
        }
    }

    /**
     * 判断图片是否全部都上传完
     */
    private boolean isAllUploadFinish() {
        return uploadResults != null && uploadResults.size() == size;
    }
}

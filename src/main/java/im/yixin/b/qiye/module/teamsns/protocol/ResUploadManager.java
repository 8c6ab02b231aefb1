/*
 * Uploads a feed image through NosService and reports the result through ImageUploadComplete. On
 * success the returned URL is stored on the ResImage itself, which is how TeamsnsProtocol.postFeed
 * tells uploaded images from pending ones; a failure for a draft also clears that draft's sending
 * mark in FeedDraftCache.
 */
package im.yixin.b.qiye.module.teamsns.protocol;

import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.nos.NosService;

import im.yixin.b.qiye.module.cloudstorage.UploadManager;
import im.yixin.b.qiye.module.teamsns.cache.FeedDraftCache;
import im.yixin.b.qiye.module.teamsns.model.ResImage;

import java.io.File;
import java.util.HashMap;

public class ResUploadManager {
    private static ResUploadManager instance;
    /**
     * Keyed by ResImage identity, since ResImage does not override equals or hashCode; an image
     * found here makes uploadImage return false.
     */
    private HashMap<ResImage, String> mUploadMap = new HashMap<>();

    private ResUploadManager() {

    }

    /**
     * 上传图片到Nos
     *
     * @param info              上传的图片
     * @param imageUploadStatus 上传结果回调
     */
    public boolean uploadImage(final ResImage info, final ImageUploadComplete imageUploadStatus, final int draftId) {
        if (info != null && !mUploadMap.containsKey(info)) {
            if (TextUtils.isEmpty(info.getPath())) {
                return false;
            }
            final File imageFile = new File(info.getPath());
            NosService nos = NIMClient.getService(NosService.class);
            // The upload is sent as image/jpeg whatever mime the ResImage holds.
            final String mimeType = "image/jpeg";
            nos.upload(imageFile, mimeType).setCallback(new RequestCallbackWrapper<String>() {

                @Override
                public void onResult(int code, String url, Throwable t) {
                    // url is set only for code 200 with a non-empty url, while the map entry is
                    // dropped on every result.
                    if (code == 200 && !TextUtils.isEmpty(url)) {
                        info.setUrl(url);
                        UploadManager.traceUploadNos(imageFile, url);
                    }
                    mUploadMap.remove(info);
                    // With a null callback the else branch runs even for code 200, so only the
                    // draft cleanup happens.
                    if (imageUploadStatus != null && code == 200) {
                        imageUploadStatus.onImageUploadComplete(info);
                    } else {
                        if (draftId > 0) {
                            FeedDraftCache.getInstance().removeDraftIsSending(draftId);
                        }
                        if (imageUploadStatus != null) {
                            imageUploadStatus.onUploadError(code, t);
                        }
                    }
                }
            });
            return true;
        }
        return false;
    }

    public static synchronized ResUploadManager getInstance() {
        if (instance == null) {
            instance = new ResUploadManager();
        }
        return instance;
    }

    public interface ImageUploadComplete {
        void onImageUploadComplete(ResImage info);

        void onUploadError(int code, Throwable t);
    }

}

/*
 * Extends Universal Image Loader's BaseImageDownloader and treats the load's extra object as a
 * String map of request headers. Two keys, matched case-insensitively, give a local save path
 * instead of a header. createConnection leaves those keys out of the HTTP request. getStream uses
 * them to serve an existing file directly, or to save the network stream to that path and reopen
 * it from disk.
 */
package im.yixin.qiye.common.download;

import android.content.Context;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import im.yixin.qiye.common.file.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

public class ContextImageDownloader extends BaseImageDownloader {
    public ContextImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection conn = super.createConnection(url, extra);
        // This is an unchecked cast, so extra must be a Map<String, String> or null; any other
        // type throws ClassCastException.
        Map<String, String> extraHeader = (Map<String, String>) extra;
        if (extraHeader != null) {
            for (Map.Entry<String, String> e : extraHeader.entrySet()) {
                // Save-path keys are skipped here and are not sent as request headers.
                if (isStickerSavePath(e.getKey()) || isCustomSavePath(e.getKey())) {
                    continue;
                }
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
        }
        return conn;
    }

    @Override
    public InputStream getStream(String imageUri, Object extra) throws IOException {
        InputStream stream = null;
        String savePath = null;
        Map<String, String> extraHeader = (Map<String, String>) extra;
        if (extraHeader != null) {
            for (Map.Entry<String, String> e : extraHeader.entrySet()) {
                // Only the first save-path key found is used. The loop stops there even when the
                // file does not exist yet.
                if (isStickerSavePath(e.getKey()) || isCustomSavePath(e.getKey())) {
                    savePath = e.getValue();
                    File file = new File(savePath);
                    if (file.exists()) {
                        return new FileInputStream(file);
                    }
                    break;
                }
            }
        }
        // The same extra is passed on, so createConnection filters the save-path keys out of the
        // headers.
        stream = super.getStream(imageUri, extra);
        // With no save path, or an empty one, the network stream is returned as is. If writeStream
        // returns -1, the stream from super is returned instead of the file.
        if (!TextUtils.isEmpty(savePath)) {
            if (FileUtils.writeStream(stream, savePath) != -1) {
                stream = new FileInputStream(savePath);
            }
        }
        return stream;
    }

    private boolean isStickerSavePath(String key) {
        return "extra_sticker_save_path".equalsIgnoreCase(key);
    }

    private boolean isCustomSavePath(String key) {
        return "custom_save_path".equalsIgnoreCase(key);
    }

}

/*
 * Keeps a static, process-wide map from image id to a stored path. getCachedPath returns that path
 * only when it is non-empty and the file named by its text after the first seven characters
 * exists; otherwise it returns the caller's originPath.
 */
package im.yixin.app.qiye.common.media.picker.cache;

import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

/**
 * 按 id 缓存选图路径
 */
public class PickedPathCache {

    private static HashMap<Integer, String> paths = new HashMap<>();

    public static String getCachedPath(int imageId, String originPath) {
        if (paths != null && paths.containsKey(imageId)) {
            try {
                String path = paths.get(imageId);
                if (TextUtils.isEmpty(path)) {
                    return originPath;
                }

                // 存在判断（去掉 7 个字符的前缀）
                String real = path.substring(7);
                if (new File(real).exists()) {
                    return path;
                }
            } catch (Exception e) {
            }
        }
        return originPath;
    }

    public static void putPath(Integer imageId, String path) {
        paths.put(imageId, path);
    }

    public static void clearPaths() {
        paths.clear();
    }

}

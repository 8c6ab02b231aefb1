/*
 * Maps file extensions to drawable resource ids for two icon sizes: a session map and a detail
 * map, both filled once in the static block. The getters lowercase their key, look it up in the
 * matching map, and fall back to that set's unknown-file icon when nothing matches. The name-based
 * getters first take the extension through FileUtil.getFileExtension. The path-based getters use
 * the whole argument as the key.
 */
package im.yixin.b.qiye.module.file;

import im.yixin.qiye.common.file.FileUtil;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.qiye.R;

import java.util.HashMap;
import java.util.Map;

public class FileIconMapper {
    /**
     * Holds the session-size icons. It is written only during class initialisation, so lookups
     * afterwards only read it.
     */
    private static final Map<String, Integer> sessionIcons = new HashMap<>();

    /**
     * Holds the detail-size icons. It has the same extension keys as the session map, except
     * pages, key and numbers, which map only to session icons.
     */
    private static final Map<String, Integer> detailIcons;

    static {
        sessionIcons.put("xls", R.drawable.file_ic_session_excel);
        sessionIcons.put("ppt", R.drawable.file_ic_session_ppt);
        sessionIcons.put("doc", R.drawable.file_ic_session_word);
        sessionIcons.put("xlsx", R.drawable.file_ic_session_excel);
        sessionIcons.put("pptx", R.drawable.file_ic_session_ppt);
        sessionIcons.put("docx", R.drawable.file_ic_session_word);
        sessionIcons.put("pdf", R.drawable.file_ic_session_pdf);
        sessionIcons.put("html", R.drawable.file_ic_session_html);
        sessionIcons.put("htm", R.drawable.file_ic_session_htm);
        sessionIcons.put("txt", R.drawable.file_ic_session_txt);
        sessionIcons.put("rar", R.drawable.file_ic_session_rar);
        sessionIcons.put("zip", R.drawable.file_ic_session_zip);
        sessionIcons.put("7z", R.drawable.file_ic_session_7z);
        sessionIcons.put("mp4", R.drawable.file_ic_session_mp4);
        sessionIcons.put("mp3", R.drawable.file_ic_session_mp3);

        sessionIcons.put("csv", R.drawable.file_ic_session_csv);
        sessionIcons.put("mht", R.drawable.file_ic_session_mht);

        // These loops run after the explicit entries, so any extension that FileUtil also lists as
        // image, audio or video ends up with the generic icon; the last put for a key wins.
        putImageTypes(sessionIcons, R.drawable.file_ic_session_image);
        putAudioTypes(sessionIcons, R.drawable.file_ic_session_audio);
        putVideoTypes(sessionIcons, R.drawable.file_ic_session_video);

        // These three keys exist only in the session map, so getDetailIcon returns the unknown
        // detail icon for them.
        sessionIcons.put("pages", R.drawable.file_ic_session_pages);
        sessionIcons.put("key", R.drawable.file_ic_session_key);
        sessionIcons.put("numbers", R.drawable.file_ic_session_numbers);

        detailIcons = new HashMap<>();

        detailIcons.put("xls", R.drawable.file_ic_detail_excel);
        detailIcons.put("ppt", R.drawable.file_ic_detail_ppt);
        detailIcons.put("doc", R.drawable.file_ic_detail_word);
        detailIcons.put("xlsx", R.drawable.file_ic_detail_excel);
        detailIcons.put("pptx", R.drawable.file_ic_detail_ppt);
        detailIcons.put("docx", R.drawable.file_ic_detail_word);
        detailIcons.put("pdf", R.drawable.file_ic_detail_pdf);
        detailIcons.put("html", R.drawable.file_ic_detail_html);
        detailIcons.put("htm", R.drawable.file_ic_detail_htm);
        detailIcons.put("txt", R.drawable.file_ic_detail_txt);
        detailIcons.put("rar", R.drawable.file_ic_detail_rar);
        detailIcons.put("zip", R.drawable.file_ic_detail_zip);
        detailIcons.put("7z", R.drawable.file_ic_detail_7z);
        detailIcons.put("mp4", R.drawable.file_ic_detail_mp4);
        detailIcons.put("mp3", R.drawable.file_ic_detail_mp3);

        detailIcons.put("csv", R.drawable.file_ic_detail_csv);
        detailIcons.put("mht", R.drawable.file_ic_detail_mht);

        putImageTypes(detailIcons, R.drawable.file_ic_detail_image);
        putAudioTypes(detailIcons, R.drawable.file_ic_detail_audio);
        putVideoTypes(detailIcons, R.drawable.file_ic_detail_video);
    }

    /**
     * Gives every extension in FileUtil.IMAGE_EXTENSIONS the same resource id in the given map;
     * the audio and video helpers below do the same with their own lists.
     */
    private static void putImageTypes(Map<String, Integer> map, int resId) {
        for (String extension : FileUtil.IMAGE_EXTENSIONS) {
            map.put(extension, resId);
        }
    }

    private static void putAudioTypes(Map<String, Integer> map, int resId) {
        for (String extension : FileUtil.AUDIO_EXTENSIONS) {
            map.put(extension, resId);
        }
    }

    private static void putVideoTypes(Map<String, Integer> map, int resId) {
        for (String extension : FileUtil.VIDEO_EXTENSIONS) {
            map.put(extension, resId);
        }
    }

    /**
     * Lowercases the extension that FileUtil.getFileExtension returns and uses it as the key, so
     * case does not matter: if "Report.XLSX" yields "XLSX", the key is "xlsx" and the excel
     * session icon is returned.
     */
    public static int getSessionIcon(String name) {
        String suffix = FileUtil.getFileExtension(name).toLowerCase();
        Integer res = sessionIcons.get(suffix);
        if (res == null) {
            return R.drawable.file_ic_session_unknow;
        }
        return res;
    }

    /**
     * The argument itself is the map key, with no extension taken from it. "PDF" gives the pdf
     * icon, while "/sdcard/a.pdf" gives the unknown icon.
     */
    public static int getSessionIconForPath(String path) {
        // An empty or null argument returns the unknown icon before the lowercasing is reached.
        if (StringUtils.isEmpty(path)) {
            return R.drawable.file_ic_session_unknow;
        }
        Integer res = sessionIcons.get(path.toLowerCase());
        if (res == null) {
            return R.drawable.file_ic_session_unknow;
        }
        return res;
    }

    /**
     * Works like getSessionIcon but reads the detail map and falls back to the unknown detail
     * icon.
     */
    public static int getDetailIcon(String name) {
        String suffix = FileUtil.getFileExtension(name).toLowerCase();
        Integer res = detailIcons.get(suffix);
        if (res == null) {
            return R.drawable.file_ic_detail_unknow;
        }
        return res;
    }

    /**
     * Works like getSessionIconForPath: the whole lowercased argument is the key into the detail
     * map.
     */
    public static int getDetailIconForPath(String path) {
        if (StringUtils.isEmpty(path)) {
            return R.drawable.file_ic_detail_unknow;
        }
        Integer res = detailIcons.get(path.toLowerCase());
        if (res == null) {
            return R.drawable.file_ic_detail_unknow;
        }
        return res;
    }
}

package im.yixin.b.qiye.common.util.text;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Text helpers shared by the app.
 */
public class StringUtils {
    private static final Pattern INVALID_NAME = Pattern.compile("[\\\\/:*?\"<>|]");

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** Null, empty or only white space. */
    public static boolean isBlank(CharSequence s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Trimmed text; "" for null. */
    public static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    public static boolean contains(String s, String part) {
        return s != null && part != null && s.contains(part);
    }

    /** Number of characters (code points); 0 for null. */
    public static int getLength(String s) {
        return s == null ? 0 : s.codePointCount(0, s.length());
    }

    /**
     * Text without control and zero-width characters (line breaks and tabs stay), trimmed; ""
     * for null.
     */
    public static String normalize(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\n' || c == '\t' || !(Character.isISOControl(c) || c == '\u200b' || c == '\u200c'
                    || c == '\u200d' || c == '\ufeff')) {
                sb.append(c);
            }
        }
        return sb.toString().trim();
    }

    /** Text as shown in a list or quote: see normalize. */
    public static String formatDisplayText(String s) {
        return normalize(s);
    }

    /** Text kept in a merged message: see normalize. */
    public static String formatContent(String s) {
        return normalize(s);
    }

    /** A progress 0..1 as a whole percentage, e.g. "45%". */
    public static String formatProgress(float progress) {
        int percent = (int) (Math.max(0f, Math.min(1f, progress)) * 100);
        return percent + "%";
    }

    /** A progress 0..1 as a whole percentage number, e.g. "45". */
    public static String formatCount(float progress) {
        return String.valueOf((int) (Math.max(0f, Math.min(1f, progress)) * 100));
    }

    /** The extension after the last dot of a file name, "" when there is none. */
    public static String getFileExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        return dot > slash && dot < fileName.length() - 1 ? fileName.substring(dot + 1) : "";
    }

    /** A file name may not hold \ / : * ? " < > |. */
    public static boolean isInvalidName(String name) {
        return name == null || INVALID_NAME.matcher(name).find();
    }

    /** A random id (a UUID without dashes). */
    public static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A name no other file will have: the time and a random part. */
    public static String uniqueName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + "_"
                + generateId().substring(0, 8);
    }

    public static String generateName() {
        return uniqueName();
    }

    public static String createFileName() {
        return uniqueName();
    }
}

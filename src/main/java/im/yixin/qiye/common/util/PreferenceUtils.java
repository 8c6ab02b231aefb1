/*
 * Stores and reads single typed values in a named private SharedPreferences file, one key per
 * call. Each put method opens an editor through getEditor, writes the key, and commits
 * synchronously. It returns the commit result, or false if the editor is unavailable or the write
 * throws. Each get method reads the whole file through getValue and returns the stored value only
 * when it has exactly the requested boxed type; otherwise it returns the caller's default. Reads
 * and writes must use the same file name, since each name is a separate file.
 */
package im.yixin.qiye.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Map;

public class PreferenceUtils {
    /**
     * put boolean to preference
     *
     * @return true: save success, false:save fail.
     */
    public static boolean putBoolean(Context context, String fileName, String key, Boolean value) {
        Editor editor = getEditor(context, fileName);

        if (editor == null) {
            if (editor != null) {
                editor.clear();
            }
            return false;
        }

        try {
            editor = editor.putBoolean(key, value);
            if (editor != null) {
                // commit writes to disk on the calling thread and reports success, so these
                // methods block until the write finishes; that is what lets them return a boolean.
                return editor.commit();
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (editor != null) {
                editor.clear();
            }
        }

        return false;
    }

    /**
     * put string to preference
     */
    public static boolean putString(Context context, String fileName, String key, String value) {
        Editor editor = getEditor(context, fileName);

        if (editor == null) {
            if (editor != null) {
                editor.clear();
            }
            return false;
        }

        try {
            editor = editor.putString(key, value);
            if (editor != null) {
                return editor.commit();
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (editor != null) {
                editor.clear();
            }
        }

        return false;
    }

    /**
     * put int to preference
     */
    public static boolean putInt(Context context, String fileName, String key, int value) {
        Editor editor = getEditor(context, fileName);

        if (editor == null) {
            if (editor != null) {
                editor.clear();
            }
            return false;
        }

        try {
            editor = editor.putInt(key, value);
            if (editor != null) {
                return editor.commit();
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (editor != null) {
                editor.clear();
            }
        }

        return false;
    }

    /**
     * put long to preference
     */
    public static boolean putLong(Context context, String fileName, String key, long value) {
        Editor editor = getEditor(context, fileName);

        if (editor == null) {
            if (editor != null) {
                editor.clear();
            }
            return false;
        }

        try {
            editor = editor.putLong(key, value);
            if (editor != null) {
                return editor.commit();
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (editor != null) {
                editor.clear();
            }
        }

        return false;
    }

    /**
     * put float to preference
     */
    public static boolean putFloat(Context context, String fileName, String key, float value) {
        Editor editor = getEditor(context, fileName);

        if (editor == null) {
            if (editor != null) {
                editor.clear();
            }
            return false;
        }

        try {
            editor = editor.putFloat(key, value);
            if (editor != null) {
                return editor.commit();
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (editor != null) {
                editor.clear();
            }
        }

        return false;
    }

    /**
     * get boolean value from preference
     */
    public static boolean getBoolean(Context context, String fileName, String key,
            boolean defValue) {
        Object v = getValue(context, fileName, key);

        // A value stored under another type falls back to the default: after putInt for key "n"
        // with 5, getLong for "n" returns defValue, because an Integer is not a Long.
        if (v == null || !(v instanceof Boolean)) {
            return defValue;
        }

        // The value is rebuilt from its text form; a stored true prints as "true" and parses back
        // to true.
        return Boolean.valueOf(v.toString().trim());
    }

    /**
     * get String value from preference
     */
    public static String getString(Context context, String fileName, String key, String defValue) {
        Object v = getValue(context, fileName, key);

        if (v == null || !(v instanceof String)) {
            return defValue;
        }

        return v.toString();
    }

    /**
     * get int value from preference
     */
    public static int getInt(Context context, String fileName, String key, int defValue) {
        Object v = getValue(context, fileName, key);

        if (v == null || !(v instanceof Integer)) {
            return defValue;
        }

        // Same round trip through text: a stored 42 becomes "42" and then 42 again.
        return Integer.valueOf(v.toString().trim());
    }

    /**
     * get long value from preference
     */
    public static long getLong(Context context, String fileName, String key, long defValue) {
        Object v = getValue(context, fileName, key);

        if (v == null || !(v instanceof Long)) {
            return defValue;
        }

        return Long.valueOf(v.toString().trim());
    }

    /**
     * get float value from preference
     */
    public static float getFloat(Context context, String fileName, String key, float defValue) {
        Object v = getValue(context, fileName, key);

        if (v == null || !(v instanceof Float)) {
            return defValue;
        }

        return Float.valueOf(v.toString().trim());
    }

    /**
     * get preference value
     */
    public static Object getValue(Context context, String fileName, String key) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        Map<String, ?> map = null;
        if (sp != null) {
            // getAll loads the entire map of the file just to look up one key, so each read costs
            // the whole file.
            map = sp.getAll();
            // An empty file returns null directly, which every getter turns into its default.
            if (!map.isEmpty()) {
                return map.get(key);
            }
        }
        return null;
    }

    /**
     * get preference editor.
     */
    public static Editor getEditor(Context context, String fileName) {
        // MODE_PRIVATE makes the file readable only by this app; the returned editor buffers
        // changes until commit or apply is called on it.
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

        if (sp == null) {
            return null;
        }

        Editor editor = sp.edit();

        return editor;
    }
}

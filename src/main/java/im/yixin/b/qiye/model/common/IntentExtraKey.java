/*
 * Lists the string keys under which activities put and read intent extras, so both sides use the
 * same names.
 */
package im.yixin.b.qiye.model.common;

/**
 * activity intent 传递参数的key
 */
public interface IntentExtraKey {
    String KEY_DIRNAME = "dirname";
    String KEY_DIRECTORYID = "directoryid";
    String KEY_FILE = "file";
    String KEY_DISKTYPE = "disktype";
    String KEY_BROWSER_MODE = "browser_mode";
    String KEY_SELECTED = "selected";
    String KEY_LOCATION_PATH = "location_path";
}

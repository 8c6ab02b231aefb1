package im.yixin.b.qiye.model.dao.preferences;

/**
 * The value type a preference is stored with.
 */
public enum FNPreferenceType {
    INT,
    FLOAT,
    LONG,
    BOOLEAN,
    STRING
}

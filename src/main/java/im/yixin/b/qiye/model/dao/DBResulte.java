package im.yixin.b.qiye.model.dao;

/**
 * What one DBOperation gave back: a row id, a changed-row count or a cursor.
 */
public class DBResulte {

    private Object value;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}

/*
 * A contact card row that also carries a department id; it passes a null value to ViewEntry, so
 * only the title and id are set.
 */
package im.yixin.b.qiye.module.contact.card;

/**
 * 名片中的部门行 (view type 6)
 */
public class DepartmentViewEntry extends ViewEntry {

    private final String depId;

    public DepartmentViewEntry(String depId, String title, int viewTpe, int sort) {
        super(title, null, viewTpe, sort);
        this.depId = depId;
    }

    public String getDepId() {
        return depId;
    }
}

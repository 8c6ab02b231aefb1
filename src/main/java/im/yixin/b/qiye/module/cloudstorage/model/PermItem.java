/*
 * Read-only view of a permission entry: name, department, role, validity and file id.
 */
package im.yixin.b.qiye.module.cloudstorage.model;

public interface PermItem {
    long getId();

    String getName();

    String getDepartName();

    String getDepartId();

    boolean isContact();

    boolean isInvalid();

    int getRole();

    String getGuid();

    long getFileId();
}

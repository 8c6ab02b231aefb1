/*
 * Read-only view of an administrator entry rendered by AdminViewHolder.
 */
package im.yixin.b.qiye.module.cloudstorage.model;

public interface AdminItem {
    String getName();

    String getDepartName();

    boolean isAccountInvalid();

    String getGuid();

    long getPermId();
}

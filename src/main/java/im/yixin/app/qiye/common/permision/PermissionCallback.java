/*
 * A callback pair through which a permission check reports whether the user granted or refused it.
 */
package im.yixin.app.qiye.common.permision;

public interface PermissionCallback {

    /**
     * 用户允许了APP所需的权限
     */
    void onPermissionAllowed();

    /**
     * 用户未允许权限
     */
    void onPermissionDenied();
}

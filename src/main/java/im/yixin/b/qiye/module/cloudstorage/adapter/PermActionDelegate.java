/*
 * Callbacks to remove, retype or transfer a permission entry, plus a Holder interface for objects
 * that supply one.
 */
package im.yixin.b.qiye.module.cloudstorage.adapter;

import im.yixin.b.qiye.module.cloudstorage.model.PermItem;

public interface PermActionDelegate {

    void remove(PermItem permItem);
    void update(PermItem permItem, int type);
    void transfer(PermItem newPermItem);



    interface Holder {

        PermActionDelegate getDelegate();
    }
}

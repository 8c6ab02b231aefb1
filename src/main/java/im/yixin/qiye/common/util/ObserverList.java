/*
 * Holds a list of observers behind a lock. Register skips null and equal duplicates, unregister
 * removes by equals, and getObservers hands out a snapshot copy for iteration.
 */
package im.yixin.qiye.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * ObserverList manages an list of objects intended for events notification from original object.
 */
public abstract class ObserverList<T> {
    protected final ArrayList<T> mObservers = new ArrayList<T>();

    /**
     * 注册观察者
     * @param observer
     */
    public void registerObserver(T observer) {
        if (observer == null) return;
        synchronized (mObservers) {
            if (mObservers.contains(observer)) return;
            mObservers.add(observer);
        }
    }

    public void unregisterObserver(T observer) {
        if (observer == null) return;
        synchronized (mObservers) {
            int foundAt = mObservers.indexOf(observer);
            if (foundAt == -1) return;
            mObservers.remove(foundAt);
        }
    }

    public void unregisterAll() {
        synchronized (mObservers) {
            mObservers.clear();
        }
    }

    protected List<T> getObservers() {
        return getObservers(true);
    }

    // 获取注册的监听者
    protected List<T> getObservers(boolean needCopy) {
        if (needCopy) {
            synchronized (mObservers) {
                // Copied under the lock, so a caller can loop over the snapshot while others
                // register or unregister.
                return new ArrayList<T>(mObservers);
            }
        } else {
            // The live list is returned without locking, and later changes by other threads show
            // up in it.
            return mObservers;
        }
    }
}

package im.yixin.b.qiye.module.upgrade.listener;

/**
 * Receives a value read from stored JSON, or null when nothing was stored.
 */
public interface OnParsedJsonListener<T> {
    void finish(T result);
}

package im.yixin.b.qiye.common.ui.adapter;

/**
 * A row holder told that its row stopped changing (the list came to rest).
 */
public interface OnImmutableListener {
    void onImmutable();
}

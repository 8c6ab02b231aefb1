package im.yixin.b.qiye.common.ui.adapter;

import android.view.View;

/**
 * An adapter that wants the row views a list moves to its scrap heap, to let their holders free
 * what they hold.
 */
public interface ReclaimableAdapter {
    void reclaimView(View view);
}

package im.yixin.b.qiye.module.audiovideo.audio;

import android.view.View;

/**
 * Told when a ToggleButton2 is switched by the user or set disabled.
 */
public interface ToggleListener {

    void onStateOn(View view);

    void onStateOff(View view);

    void onStateDisabled(View view);
}

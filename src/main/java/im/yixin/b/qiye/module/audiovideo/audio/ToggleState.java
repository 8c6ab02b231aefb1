package im.yixin.b.qiye.module.audiovideo.audio;

/**
 * State of a call screen toggle button.
 */
public enum ToggleState {
    ON, OFF, DISABLE
}

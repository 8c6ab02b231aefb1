package im.yixin.b.qiye.module.audiovideo.audio;

import android.view.View;

/**
 * Makes a view an on/off button: a click flips ON and OFF and tells the listener; DISABLE turns
 * the view off for clicks. The view shows ON as selected.
 */
public class ToggleButton2 implements View.OnClickListener {

    private final View view;
    private final ToggleListener listener;
    private ToggleState state;

    public ToggleButton2(View view, ToggleState state, ToggleListener listener) {
        this.view = view;
        this.listener = listener;
        view.setOnClickListener(this);
        apply(state);
    }

    /**
     * Sets the state without telling the listener, except for DISABLE.
     */
    public void setState(ToggleState state) {
        apply(state);
        if (state == ToggleState.DISABLE && listener != null) {
            listener.onStateDisabled(view);
        }
    }

    public ToggleState getState() {
        return state;
    }

    private void apply(ToggleState state) {
        this.state = state;
        view.setEnabled(state != ToggleState.DISABLE);
        view.setSelected(state == ToggleState.ON);
    }

    @Override
    public void onClick(View v) {
        if (state == ToggleState.DISABLE) {
            return;
        }
        if (state == ToggleState.ON) {
            apply(ToggleState.OFF);
            if (listener != null) {
                listener.onStateOff(view);
            }
        } else {
            apply(ToggleState.ON);
            if (listener != null) {
                listener.onStateOn(view);
            }
        }
    }
}

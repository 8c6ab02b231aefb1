package im.yixin.b.qiye.common.ui.views.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar that stops only on its four phases; the listener is told the phase chosen when the
 * user lets go.
 */
public class PhasedSeekBar extends AppCompatSeekBar {

    public interface OnCheckedListener {
        void onChecked(int position);
    }

    private static final int DEFAULT_PHASES = 4;

    private OnCheckedListener onCheckedListener;

    public PhasedSeekBar(Context context) {
        this(context, null);
    }

    public PhasedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(DEFAULT_PHASES - 1);
        super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // the phase is reported once the user lets go
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // nothing is chosen until the user lets go
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (onCheckedListener != null) {
                    onCheckedListener.onChecked(getProgress());
                }
            }
        });
    }

    public void setSelectedIndex(int index) {
        setProgress(Math.max(0, Math.min(getMax(), index)));
    }

    public void setOnCheckedListener(OnCheckedListener listener) {
        this.onCheckedListener = listener;
    }
}

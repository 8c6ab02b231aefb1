/*
 * Builds a message box in code on first creation: a title and a message, each left out when hidden
 * or empty, then a right-aligned row of text buttons. The setters and addButton only store values
 * in fields and parallel lists, which onCreate reads once, so everything must be set before the
 * box is first shown. A button does only what its listener does, so a listener that should close
 * the box has to call dismiss itself.
 */
package im.yixin.b.qiye.common.ui.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import im.yixin.qiye.R;
import im.yixin.qiye.common.util2.DensityUtils;

/**
 * A message box: a title, a message and a row of buttons added one by one, each with its text
 * colour and listener (the listener decides whether the box closes).
 */
public class AlertMessageDialog extends Dialog {
    /** The colour of a plain button (0: the theme's). */
    public static final int DEFAULT_COLOR = 0;

    private final Context context;
    private CharSequence title;
    private boolean titleVisible = true;
    private CharSequence message;
    private boolean messageVisible = true;
    /**
     * Parallel lists: button i has buttonTexts[i], buttonColors[i] and buttonListeners[i], and
     * addButton always adds to all three together.
     */
    private final List<CharSequence> buttonTexts = new ArrayList<>();
    private final List<Integer> buttonColors = new ArrayList<>();
    private final List<View.OnClickListener> buttonListeners = new ArrayList<>();

    /**
     * @param style the look of the box; 0 is the only one
     */
    public AlertMessageDialog(Context context, byte style) {
        super(context, R.style.dialog_default_style);
        this.context = context;
        // Has to precede setContentView; drops the window's title bar so only the title view built
        // in onCreate shows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Only stored; onCreate runs once on first show, so a later call doesn't change a box
        // already built.
        this.title = title;
    }

    public void setTitleVisible(boolean visible) {
        this.titleVisible = visible;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setMessageVisible(boolean visible) {
        this.messageVisible = visible;
    }

    /** Adds a button; color 0 keeps the default colour. */
    public void addButton(CharSequence text, int color, View.OnClickListener listener) {
        buttonTexts.add(text);
        buttonColors.add(color);
        buttonListeners.add(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 16dp is the padding unit: it goes all round the message, round the title except below
        // it, and half of it above and below each button.
        int padding = DensityUtils.dpToPx(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundResource(R.drawable.popup_menu_panel_bg);
        if (titleVisible && !TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            titleView.setPadding(padding, padding, padding, 0);
            root.addView(titleView);
        }
        // The title has no bottom padding, so it sits directly on the message's top padding.
        if (messageVisible && !TextUtils.isEmpty(message)) {
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            messageView.setPadding(padding, padding, padding, padding);
            root.addView(messageView);
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        for (int i = 0; i < buttonTexts.size(); i++) {
            TextView button = new TextView(context);
            button.setText(buttonTexts.get(i));
            button.setGravity(Gravity.CENTER);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            button.setPadding(padding, padding / 2, padding, padding / 2);
            int color = buttonColors.get(i);
            // Colour 0 keeps the theme's text colour, so fully transparent black (value 0) can't
            // be chosen as a button colour.
            if (color != DEFAULT_COLOR) {
                button.setTextColor(color);
            }
            // The listener is set as given; a null listener leaves the button doing nothing on
            // tap.
            button.setOnClickListener(buttonListeners.get(i));
            buttons.addView(button);
        }
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The width comes from DensityUtils.getDialogWidth and the height wraps the content.
        setContentView(root, new ViewGroup.LayoutParams(DensityUtils.getDialogWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}

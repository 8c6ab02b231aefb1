/*
 * Toast whose content is an inflated m_toast layout, with the message placed in its m_message text
 * view.
 */
package im.yixin.b.qiye.common.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import im.yixin.qiye.R;

/**
 * Toast重新定义
 */
public class CustomToast extends Toast {

    public CustomToast(Context context) {
        super(context);
    }

    public static CustomToast makeText(Context context, CharSequence text, int duration) {

        CustomToast toast = new CustomToast(context);

        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the toast window hosts the view once setView is called.
        View v = inflate.inflate(R.layout.m_toast, null);

        TextView tv = (TextView) v.findViewById(R.id.m_message);
        tv.setText(text);

        toast.setView(v);
        toast.setDuration(duration);
        // The toast is only built here; the caller must call show, and duration should be
        // Toast.LENGTH_SHORT or LENGTH_LONG.
        return toast;
    }

}

/*
 * A dialog with no title that shows one message. Its text view is created in onCreate, so
 * setMessage stores the text and onCreate applies it; after that, calls update the view directly.
 */
package im.yixin.b.qiye.module.clouddisk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import im.yixin.qiye.R;

/**
 * A spinner with a message, for work whose progress is not known (saving a file).
 */
public class StaticProgressDialog extends Dialog {

    private TextView mMessageView;
    private CharSequence mMessage;

    public StaticProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cloud_static_progress);
        mMessageView = findViewById(R.id.cloud_static_progress_message);
        mMessageView.setText(mMessage);
    }

    public void setMessage(CharSequence message) {
        mMessage = message;
        // The view is null until onCreate has run, that is, before the dialog is first shown, and
        // the stored message covers that gap.
        if (mMessageView != null) {
            mMessageView.setText(message);
        }
    }
}

/*
 * Shows the success or failure of a course sign-in, passed in as the RESULT extra, and reports
 * back to the caller through an activity result. Back always sets a result with close=true. The
 * action button sets it only on success, and on failure it just finishes.
 * BarcodeRemoteHandler.handleActivityResult reads that flag to decide whether the scanner closes
 * too.
 */
package im.yixin.b.qiye.module.barcode.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

public class ElearningSignResultActivity extends TActionBarActivity {
    private ImageView statusImage;
    private TextView statusText;
    private TextView actionButton;
    private boolean isSuccess;

    /**
     * Must be started for a result so the request code, 112 when called from BarcodeRemoteHandler,
     * reaches the caller's onActivityResult.
     */
    public static void start(Activity context, boolean isSuccess, int requestCode) {
        Intent intent = new Intent(context, ElearningSignResultActivity.class);
        intent.putExtra("RESULT", isSuccess);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        // Back reports close=true whether or not the sign-in succeeded, so the scanner closes as
        // well.
        Intent intent = new Intent();
        intent.putExtra("close", true);
        setResult(Activity.RESULT_OK, intent);

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elearning_result);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.title_closed_normal);

        // Views are bound first because both the listener and bindResult use these fields;
        // isSuccess is read only when the button is clicked, after bindResult has set it.
        bindViews();
        setupClickListener();
        bindResult();
    }

    private void setupClickListener() {
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On failure no result is set, so the caller sees no close flag and the scanner
                // stays open for another try.
                if (isSuccess) {
                    Intent intent = new Intent();
                    intent.putExtra("close", true);
                    setResult(Activity.RESULT_OK, intent);
                }

                finish();
            }
        });
    }

    private void bindResult() {
        // A missing extra is shown as a failure.
        isSuccess = getIntent().getBooleanExtra("RESULT", false);
        if (isSuccess) {
            statusImage.setImageResource(R.drawable.ic_sign_successful);
            statusText.setText(AppState.getStringRes(R.string.auto_gen_stringid511));
            actionButton.setText(AppState.getStringRes(R.string.iknow));
        } else {
            statusImage.setImageResource(R.drawable.ic_sign_failure);
            statusText.setText(AppState.getStringRes(R.string.auto_gen_stringid512));
            actionButton.setText(AppState.getStringRes(R.string.auto_gen_stringid513));
        }
    }

    private void bindViews() {
        statusImage = (ImageView) findViewById(R.id.ic_status);
        statusText = (TextView) findViewById(R.id.tv_status);
        actionButton = (TextView) findViewById(R.id.tv_action);
    }

    @Override
    public void onReceiveRemote(Remote r) {
    }
}

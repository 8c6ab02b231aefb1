/*
 * Shows a privacy settings screen with two panels. One opens SystemPermissionManagerActivity to
 * review granted system permissions, and the other opens MyCardInfoExportActivity to request a
 * personal-information export. Views are wired in onCreate after the layout is set; remote events
 * and pointer-capture changes are ignored.
 */
package im.yixin.b.qiye.module.policy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.R;

public class PolicyPermissionActivity extends TActionBarActivity {

    public static void start(Activity activity) {
        // A null activity is ignored, so nothing is started.
        if (activity == null) return;
        Intent intent = new Intent(activity, PolicyPermissionActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onReceiveRemote(Remote remote) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy_permission);
        setupViews();
    }

    private void setupViews() {
        setupToolbar();

        // The panels are looked up in the layout set in onCreate, so setupViews must run after
        // setContentView. Each tap launches the matching screen with this activity as the context.
        findViewById(R.id.system_permission_panel).setOnClickListener(view -> onSystemPermissionClicked(view));
        findViewById(R.id.export_myinfo_panel).setOnClickListener(view -> onExportClicked(view));
    }

    private void onSystemPermissionClicked(View view) {
        SystemPermissionManagerActivity.start(this);
    }

    private void onExportClicked(View view) {
        MyCardInfoExportActivity.start(this);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.left_arrow);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}

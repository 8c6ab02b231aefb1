/*
 * Shows a single MyCardInfoExportFragment under a toolbar with a back arrow and the
 * personal-profile title, for requesting an export of the user's own information. start opens it,
 * and remote events are ignored.
 */
package im.yixin.b.qiye.module.policy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.module.policy.frag.MyCardInfoExportFragment;
import im.yixin.qiye.R;

/**
 * 申请导出个人信息
 */
public class MyCardInfoExportActivity extends TActionBarActivity{
    public static void start(Context context) {
        Intent intent = new Intent(context, MyCardInfoExportActivity.class);
        context.startActivity(intent);
    }


    @Override
    public void onReceiveRemote(Remote remote) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mycardinfo_export);

        setupToolbar();

        MyCardInfoExportFragment fragment = new MyCardInfoExportFragment();
        // The container id is set before addFragment so the fragment targets fragment_container.
        // That view lives in the layout inflated above, so setContentView has to come first.
        fragment.setContainerId(R.id.fragment_container);
        addFragment(fragment);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.left_arrow);
        setTitle(R.string.person_profile);
    }

}

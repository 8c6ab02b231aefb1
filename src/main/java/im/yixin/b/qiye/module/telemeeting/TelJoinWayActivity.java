/*
 * Shows how to join a booked telephone conference by displaying its conference number and host
 * password, taken from the serialized extra that start puts in. A single button closes the screen.
 */
package im.yixin.b.qiye.module.telemeeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.qiye.R;

public class TelJoinWayActivity extends TActionBarActivity{
    private static final String ARG_PARAM1 = "param1";

    private TelBookConferenceResInfo conference;

    public static void start(Context context, TelBookConferenceResInfo conference) {
        Intent intent = new Intent(context, TelJoinWayActivity.class);
        intent.putExtra(ARG_PARAM1, conference);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tel_join_way);

        // init reads from this field right away, so the activity must be launched through start or
        // with the same extra.
        conference = (TelBookConferenceResInfo) getIntent().getSerializableExtra(ARG_PARAM1);
        init();
    }

    private void init() {
        initActionBar();
        ((TextView)findViewById(R.id.tel_con_num)).setText(conference.getConfid());
        ((TextView)findViewById(R.id.tel_con_pwd)).setText(conference.getEmceepwd());
        findViewById(R.id.detail_ikonw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes this screen; nothing is saved or sent.
                finish();
            }
        });
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tel_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.arrow);
        }

        // From API 19 the status bar is made translucent, so the toolbar layout can extend beneath
        // it.
        if(VersionUtils.isAtLeast(19)){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

    }

    /**
     * No remote events affect this screen, so they are ignored.
     */
    @Override
    public void onReceiveRemote(Remote remote) {

    }
}

/*
 * Screen that only shows the activity_function_lost layout; onReceiveRemote has an empty body, so
 * remote events reaching it are ignored.
 */
package im.yixin.b.qiye.module.main.activity;

import android.os.Bundle;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.R;

/**
 * 功能缺失
 */
public class FunctionLostActivity extends TActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_lost);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Do nothing
    }
}

/*
 * Shows a fixed permission description screen, a layout whose single image gets its drawable when
 * the activity is created.
 */
package im.yixin.b.qiye.module.cloudstorage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.R;

public class PermDescActivity extends TActionBarActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, PermDescActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_clouddisk_perm_desc);

        ImageView imageView = (ImageView) findViewById(R.id.iv_perm_desc);
        // The image comes from resources at creation time, so changing the picture only needs a
        // new cdisk_perm_desc drawable.
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.cdisk_perm_desc));
    }

    /**
     * Remote events are ignored here because the override is empty.
     */
    @Override
    public void onReceiveRemote(Remote r) {

    }
}

package im.yixin.b.qiye.module.me.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.module.me.fragment.MyInfoEditFragment;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;

/**
 * Edits one profile field (or a contact's remark name); the page body is MyInfoEditFragment,
 * which reads the field id, the current value and the contact from this screen's intent.
 */
public class MyInfoEditActivity extends TActionBarActivity {

    public static void start(Context context, String fieldId, String data) {
        start(context, fieldId, data, null);
    }

    public static void start(Context context, String fieldId, String data, String sessionId) {
        Intent intent = new Intent(context, MyInfoEditActivity.class);
        intent.putExtra("EXTRA_ID", fieldId);
        intent.putExtra("EXTRA_DATE", data);
        if (sessionId != null) {
            intent.putExtra("session_id", sessionId);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info_edit);

        setDisplayHomeAsUpEnabled(true);

        MyInfoEditFragment fragment = new MyInfoEditFragment();
        fragment.setContainerId(R.id.fragment_container);
        addFragment(fragment);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }
}

/*
 * Opens the task messages list and shows it through one fragment: start puts the unread flag in
 * the intent, and onCreate turns that flag into the message type the fragment is built with, so
 * the flag alone decides what the screen lists.
 */
package im.yixin.b.qiye.module.todo.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;

/**
 * The task messages list: unread ones (message type 1) or the others (type 2).
 */
public class UnreadMessagesActivity extends TActionBarActivity {

    private static final String EXTRA_UNREAD = "unread";

    public static void start(Context context, boolean unread) {
        Intent intent = new Intent(context, UnreadMessagesActivity.class);
        intent.putExtra(EXTRA_UNREAD, unread);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not itself an activity, such as a service or the application.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_unread_messages);
        // A missing flag counts as unread, so the fragment gets type 1.
        int type = getIntent().getBooleanExtra(EXTRA_UNREAD, true) ? 1 : 2;
        UnreadMessagesFragment fragment = UnreadMessagesFragment.newInstance(type);
        fragment.setContainerId(R.id.unread_messages_container);
        addFragment(fragment);
    }

    /** Nothing this screen shows changes with the app's events. */
    @Override
    public void onReceiveRemote(Remote remote) {
    }
}

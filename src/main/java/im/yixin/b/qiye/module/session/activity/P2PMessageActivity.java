/*
 * Opens a one-to-one chat. The start method packs the peer account, session options, the withTask
 * choice and an optional anchor message into the intent and picks the launch flags. The screen
 * titles itself from the account field it inherits and hosts a MessageFragment. The fragment
 * receives the same extras plus the P2P session type.
 */
package im.yixin.b.qiye.module.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.app.qiye.session.SessionNames;
import im.yixin.b.qiye.module.session.fragment.MessageFragment;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.module.session.Customization;

/**
 * One-to-one chat screen.
 */
public class P2PMessageActivity extends BaseMessageActivity {

    /**
     * Extras of a launch: the peer account and the session options. withTask keeps the screen
     * that opened the chat (e.g. a search) below it; otherwise an open chat screen is reused.
     */
    public static Bundle buildLaunchExtras(String account, Customization customization, boolean withTask) {
        Bundle extras = new Bundle();
        extras.putString("account", account);
        extras.putSerializable("customization", customization);
        extras.putBoolean("withTask", withTask);
        return extras;
    }

    public static void start(Context context, String account, Customization customization, boolean withTask, IMMessage anchor) {
        Intent intent = new Intent();
        intent.putExtras(buildLaunchExtras(account, customization, withTask));
        if (anchor != null) {
            // Added only when given; the fragment arguments are the intent extras, so it reaches
            // the fragment too.
            intent.putExtra("msg_entity", anchor);
        }
        intent.setClass(context, P2PMessageActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an open chat screen and removes what is above it;
        // the new intent then arrives through onNewIntent.
        if (!withTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        if (!(context instanceof Activity)) {
            // A context that is not an Activity, such as the application, needs NEW_TASK, or
            // startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(SessionNames.getSessionDisplayName(account, SessionTypeEnum.P2P));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused screen may now show another peer, so the title is computed again after super
        // has handled the intent.
        setTitle(SessionNames.getSessionDisplayName(account, SessionTypeEnum.P2P));
    }

    @Override
    protected MessageFragment createFragment() {
        Bundle arguments = getIntent().getExtras();
        // A launch without extras still gets a bundle, so the fragment at least knows the session
        // type.
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putSerializable("type", SessionTypeEnum.P2P);
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(arguments);
        fragment.setContainerId(R.id.message_fragment_container);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.nim_message_activity;
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }
}

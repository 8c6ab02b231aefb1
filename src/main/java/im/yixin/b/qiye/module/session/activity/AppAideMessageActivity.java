/*
 * Opens the feature-assistant chat screen. start puts the session id and customization into an
 * intent and launches this activity. createFragment turns those extras into the arguments of an
 * AppAideFragment with session type P2P. onCreate sets the title and keeps a reference to the mask
 * view.
 */
package im.yixin.b.qiye.module.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.module.session.Customization;
import im.yixin.b.qiye.module.session.fragment.AppAideFragment;
import im.yixin.b.qiye.module.session.fragment.MessageFragment;
import im.yixin.qiye.R;

/**
 * 功能助手聊天界面
 */

public class AppAideMessageActivity extends BaseMessageActivity {

    public static void start(Context context, String sessionId, Customization customization) {
        Intent intent = new Intent();
        intent.putExtra("account", sessionId);
        intent.putExtra("customization", customization);
        intent.setClass(context, AppAideMessageActivity.class);
        // SINGLE_TOP reuses an instance already at the top of the task instead of stacking a
        // second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public View maskView;

    @Override
    protected final int getLayoutId() {
        return R.layout.nim_message_activity;
    }

    @Override
    protected final MessageFragment createFragment() {
        // Uses the extras put in by start. The session type is added to the same bundle before it
        // becomes the fragment's arguments.
        Bundle arguments = getIntent().getExtras();
        arguments.putSerializable("type", SessionTypeEnum.P2P);
        AppAideFragment fragment = new AppAideFragment();
        fragment.setArguments(arguments);
        fragment.setContainerId(R.id.message_fragment_container);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_aide);
        // Looked up after super.onCreate and kept in a public field.
        maskView = findViewById(R.id.mask);
    }

    @Override
    public void onReceiveRemote(Remote remote) {

    }
}

/*
 * Opens the business-message chat screen. start puts the session id and customization into an
 * intent and launches this activity. createFragment hands those extras, plus P2P session type, to
 * a BizNewsFragment placed in the message container. onCreate only sets the title.
 */
package im.yixin.b.qiye.module.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.module.session.Customization;
import im.yixin.b.qiye.module.session.fragment.BizNewsFragment;
import im.yixin.b.qiye.module.session.fragment.MessageFragment;
import im.yixin.qiye.R;

/**
 * 业务消息
 */

public class BizNewsMessageActivity extends BaseMessageActivity {

	public static void start(Context context, String sessionId, Customization customization) {
		Intent intent = new Intent();
		intent.putExtra("account", sessionId);
		intent.putExtra("customization", customization);
		intent.setClass(context, BizNewsMessageActivity.class);
		// SINGLE_TOP reuses an instance already at the top instead of opening a duplicate.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.nim_message_activity;
	}

	@Override
	protected final MessageFragment createFragment() {
	    // The extras from start become the fragment's arguments, with the P2P type added to the
	    // same bundle.
	    Bundle extras=getIntent().getExtras();
		extras.putSerializable("type", SessionTypeEnum.P2P);
		BizNewsFragment fragment = new BizNewsFragment();
		fragment.setArguments(extras);
		fragment.setContainerId(R.id.message_fragment_container);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.app_biz_news);
	}

	@Override
	public void onReceiveRemote(Remote remote) {

	}
}

/*
 * Chat screen for special-contact accounts. createFragment puts P2P as the session type into the
 * intent extras and picks AppAideFragment for the app-aide account or DisallowInputFragment for
 * any other, placing it in message_fragment_container. onCreate sets the title from the
 * special-contact entry looked up by account.
 */
package im.yixin.b.qiye.module.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.qiye.module.session.Customization;
import im.yixin.b.qiye.module.session.fragment.AppAideFragment;
import im.yixin.b.qiye.module.session.fragment.DisallowInputFragment;
import im.yixin.b.qiye.module.session.fragment.MessageFragment;
import im.yixin.qiye.module.session.helper.AppAideHelper;
import im.yixin.qiye.R;

/**
 * 点对点聊天界面
 */
public class SpecailContactMessageActivity extends BaseMessageActivity {

    @Override
    protected MessageFragment createFragment() {
        // start always puts the account extra, so getExtras returns a bundle when the activity is
        // opened that way.
        Bundle extras = getIntent().getExtras();
        extras.putSerializable("type", SessionTypeEnum.P2P);
        MessageFragment fragment;
        if (AppAideHelper.isAppAide(account)) {
            fragment = new AppAideFragment();
        } else {
            fragment = new DisallowInputFragment();
        }
        fragment.setArguments(extras);
        fragment.setContainerId(R.id.message_fragment_container);
        return fragment;
    }

  

    /**
     * 启动聊天
     *
     * @param context
     * @param id               对方帐号
     * @param customization    定制化消息
     * @param anchorMsg        跳转到该消息
     */
    public static void start(Context context, String id, Customization customization, IMMessage anchorMsg) {
        Intent intent = new Intent();
        // The keys account, customization and msg_entity are the ones the fragment receives as its
        // arguments through createFragment.
        intent.putExtra("account", id);
        intent.putExtra("customization", customization);
        if (anchorMsg != null) {
            intent.putExtra("msg_entity", anchorMsg);
        }
        intent.setClass(context, SpecailContactMessageActivity.class);
        // With SINGLE_TOP, starting this screen while it is already on top reuses that instance
        // instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

	@Override
	public void onReceiveRemote(Remote remote) {
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title is the special contact's name looked up by account, not a profile
		// nickname.
		setTitle(SpecialContactEnum.getSpecialContactByUid(account).getName());
	}
	@Override
	protected int getLayoutId() {
		return R.layout.nim_message_activity;
	}
}

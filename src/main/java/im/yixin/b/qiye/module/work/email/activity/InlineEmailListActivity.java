/*
 * Shows the inline email list in a ListView backed by a ContactDataAdapter whose data provider
 * returns EmailProvider.provider() on every load. onCreate re-authenticates the email session when
 * EmailProvider reports it invalid, then builds the adapter before initViews attaches it to the
 * list, since the list needs a non-null adapter. onResume marks the P2P session of
 * EmailHelper.getUID() as the chatting account and reloads, and onPause resets it. Taps open an
 * email and mark it read, long presses offer deletion, and the action bar menu opens the compose
 * or settings screen.
 */
package im.yixin.b.qiye.module.work.email.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import im.yixin.b.qiye.common.tracking.Events;
import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.search.SearchQuery;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ActionSheetDialog;
import im.yixin.b.qiye.model.dao.table.EmailTableHelper;
import im.yixin.b.qiye.module.contact.ContactGroupStrategy;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.provider.IDataProvider;
import im.yixin.b.qiye.module.work.email.EmailHelper;
import im.yixin.b.qiye.module.work.email.EmailItem;
import im.yixin.b.qiye.module.work.email.EmailProvider;
import im.yixin.b.qiye.module.work.email.holder.InlineEmailViewHolder;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.common.util2.ActionBarHelper;
import im.yixin.qiye.R;

import java.util.List;

/**
 * 内联邮件列表界面
 */
public class InlineEmailListActivity extends TActionBarActivity implements View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{

	/**
	 * Rows are ContactItem objects whose contact is an EmailItem; both item handlers cast on that
	 * assumption.
	 */
	private ContactDataAdapter mAdapter;
	private ListView listView;

	public static void start(Context context){
		context.startActivity(new Intent(context,InlineEmailListActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inline_email_list);
		refreshCookie();
		initAdapter();
		initViews();
		trackEvent(Events.EventType.IntoEnterMailMobile,null);
		initRightMenu();
		NIMClient.getService(MsgService.class).clearUnreadCount(EmailHelper.getUID(), SessionTypeEnum.P2P);
	}

	private void initRightMenu() {
		View menu = ActionBarHelper.inflateView(this, R.layout.inline_email_list_menu);
		menu.findViewById(R.id.menu_write).setOnClickListener(this);
		menu.findViewById(R.id.menu_setting).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//设置会话窗口，去除新消息
		NIMClient.getService(MsgService.class).setChattingAccount(EmailHelper.getUID(),SessionTypeEnum.P2P);
		// Reloading on every resume picks up emails that were read, deleted or cleared on other
		// screens.
		refresh();
	}

	@Override
	protected void onPause() {
		//还原会话窗口
		NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE,SessionTypeEnum.None);
		super.onPause();
	}

	private void refresh() {
		mAdapter.load(true);
	}

	/**
	 * 刷新CooKie
	 */
	private void refreshCookie() {
		// Authentication is only redone when isInvalidTime returns true; the credential sent is
		// the email address cached for the logged-in account.
		if (EmailProvider.isInvalidTime()){
			String uId = AppState.getAccount();
			String credential = ContactsDataCache.getInstance().getEmailByUserId(uId);
			FNHttpClient.authInlineEmail(this, credential);
		}
	}

	/**
	 * 初始化适配器
	 */
	private void initAdapter() {
		mAdapter = new ContactDataAdapter(this, new ContactGroupStrategy(), new IDataProvider() {
			@Override
			public List<BaseContactItem> provide(SearchQuery searchQuery, int loadType) {
				// The search query and load type are ignored, so every load returns the full email
				// list.
				return EmailProvider.provider();
			}

			@Override
			public int getDataTypeCount() {
				// A single data type matches the single view holder registered at type 0 below.
				return 1;
			}
		});
		mAdapter.addViewHolder(0, InlineEmailViewHolder.class);
	}

	@Override
	public void onBackPressed(){
		//返回前去除桌面icon上得红点
		NIMClient.getService(MsgService.class).clearUnreadCount(EmailHelper.getUID(), SessionTypeEnum.P2P);
		super.onBackPressed();
	}

	private void initViews() {
		listView = (ListView) findView(R.id.listview);
		// The empty view is shown whenever the provider returns no items.
		listView.setEmptyView(findView(R.id.empty_view));
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	@Override
	public void onReceiveRemote(Remote remote) {
		final int process = remote.getAction();
		// Only these two actions trigger a reload; the settings screen's clear-history action
		// sends 3012, so the list empties after a clear.
		if (process == 3011 || process == 3012){
			refresh();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Casts assume each row is a ContactItem wrapping an EmailItem; any other row type would
		// throw ClassCastException.
		ContactItem contactItem = (ContactItem) mAdapter.getItem(position);
		EmailItem emailItem = (EmailItem) contactItem.getContact();
		EmailWebViewActivity.viewEmail(this,emailItem.getEmail());
		// The email is marked read after its viewer is launched, and the reload lets the row show
		// the new read state.
		EmailTableHelper.updateReadState(emailItem.getEmail().getMid());
		refresh();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		ContactItem contactItem = (ContactItem) mAdapter.getItem(position);
		EmailItem emailItem = (EmailItem) contactItem.getContact();
		// The mid fills the parameter named email, which keys the table row and attachment lookup,
		// while msgId identifies the message to delete.
		showDeleteDialog(emailItem.getEmail().getMid(),emailItem.getEmail().getMsgId());
		// Returning true consumes the long press, so Android does not also deliver onItemClick and
		// open the email.
		return true;
	}

	/**
	 * 删除邮件的对话框
	 */
	private void showDeleteDialog(final String email,final String msgId) {
		final ActionSheetDialog dialog = new ActionSheetDialog(this);
		dialog.addItem(R.string.inline_email_delete, new ActionSheetDialog.ActionItemListener() {
			@Override
			public void onClick() {
				// The attachment URL must be read before the row is deleted, because the lookup
				// uses that same row.
				String attachUrl = EmailTableHelper.getAttachUrl(email);
				EmailTableHelper.delete(email);
				EmailHelper.deleteMsg(msgId);
				EmailHelper.cleanAttachments(attachUrl);
				mAdapter.load(true);
			}
		});
		dialog.addItem(R.string.cancel,new ActionSheetDialog.ActionItemListener() {
			// Cancel takes no action.
			@Override
			public void onClick() {

			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// Only the two menu views registered in initRightMenu reach this switch.
		switch (v.getId()){
			case R.id.menu_setting:
				InlineEmailSettingActivity.start(this);
				break;

			case R.id.menu_write:
				trackEvent(Events.EventType.IntoWriteMail,null);
				SendInlineEmailActivity.start(this);
				break;

			default:
				break;

		}
	}
}

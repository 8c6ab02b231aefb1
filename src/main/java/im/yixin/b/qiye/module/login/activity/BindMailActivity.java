/*
 * Runs a two-step email binding screen by swapping fragments in one container: first an
 * email-entry fragment prefilled with the current account's stored email, then a code-entry
 * fragment for the address the user chose. The bindMode flag records which step is showing. It is
 * saved across recreation and decides whether Back returns to email entry or leaves the screen.
 * setRightButton and setRightEnabled let callers set the label, click handler and enabled state of
 * the right-hand action-bar text button created in onCreate.
 */
package im.yixin.b.qiye.module.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.common.util2.ActionBarHelper;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.login.fragment.InputCodeForBindFragment;
import im.yixin.b.qiye.module.login.fragment.InputMailForBindFragment;
import im.yixin.qiye.R;

public class BindMailActivity extends TActionBarActivity {
	
	private TextView rightTextView;
	private String email;
	/**
	 * True while the email-entry step is showing and false during the code step; showMailInput and
	 * showCodeInput set it, and onBackPressed reads it.
	 */
	private boolean bindMode = false;
	
	@Override
	public void onReceiveRemote(Remote result) {
	}
	
	public static void start(Context context){
		context.startActivity(new Intent(context, BindMailActivity.class));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_mail);
		setTitle(AppState.getStringRes(R.string.email_bind));
		rightTextView = (TextView) ActionBarHelper.addRightView(this, R.layout.action_right_text_button);
		
		// On recreation only bindMode is restored; email stays null and no fragment is switched in
		// here.
		if(savedInstanceState != null){
			bindMode = savedInstanceState.getBoolean("key_mode");
			
		}else{
			// On first launch the current account's stored email is read so the email step opens
			// prefilled.
			email = ContactsDataCache.getInstance().getContactFromDB(AppState.getAccount()).getEmail();
			showMailInput();
		}
	}

	public void showMailInput(){
		bindMode = true;
		InputMailForBindFragment fragment = InputMailForBindFragment.newInstance(email);
		fragment.setContainerId(R.id.container);
		switchContent(fragment);
	}
	
	public void showCodeInput(String m){
		bindMode = false;
		InputCodeForBindFragment fragment = InputCodeForBindFragment.newInstance(m);
		fragment.setContainerId(R.id.container);
		switchContent(fragment);
		// Remembering the entered address means a later Back to the email step prefills it with
		// what the user just typed rather than the stored email.
		email = m;
	}

	@Override
	public void onBackPressed() {
		// During the code step, Back returns to email entry instead of finishing the activity.
		if(!bindMode){
			showMailInput();
		}else{
			super.onBackPressed();
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("key_mode", bindMode);
		super.onSaveInstanceState(outState);
	}
	
	public void setRightButton(String string, View.OnClickListener listener) {
		rightTextView.setText(string);
		rightTextView.setOnClickListener(listener);
	}
	
	public void setRightEnabled(boolean enable){
		rightTextView.setEnabled(enable);
	}
}

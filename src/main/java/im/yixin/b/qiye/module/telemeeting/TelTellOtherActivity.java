/*
 * Lets the organiser share an invitation for a booked conference. onCreate reads the booking
 * result from a serializable extra. init then fills a string resource with the current user's
 * name, the formatted start time, the theme, getConfid and getEmceepwd. That one text is shared
 * three ways: forwarded as a chat message to contacts picked in a selector, put into an SMS draft,
 * or copied to the clipboard. Forwarding takes two steps: share2Contact launches the selector, and
 * onActivityResult sends the message once the selector returns OK.
 */
package im.yixin.b.qiye.module.telemeeting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.qiye.module.session.helper.ForwardMessageHelper;
import im.yixin.b.qiye.module.webview.TransferProxy;
import im.yixin.b.qiye.module.webview.WebViewHelper;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.qiye.R;

import java.util.Date;

/**
 * 告知其他人页面
 */

public class TelTellOtherActivity extends TActionBarActivity implements View.OnClickListener {

    private TextView mContent;
    private View mRoot;
    private View mShortMessage;
    private View mContact;
    private View mCopy;
    /**
     * Read in onCreate and used only to build the invitation text in init.
     */
    private TelBookConferenceResInfo conference;
    private static final String ARG_PARAM1 = "param1";
    /**
     * Request code tying the share selector launch to its result.
     */
    private static final int REQ_CODE_TRANSMIT = 10001;

    public static void start(Context context, TelBookConferenceResInfo param) {
        Intent intent = new Intent(context, TelTellOtherActivity.class);
        intent.putExtra(ARG_PARAM1, param);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tel_message_other);
        conference = (TelBookConferenceResInfo) getIntent().getSerializableExtra(ARG_PARAM1);
        init();
    }

    private void init() {
        initActionBar();
        mRoot = findViewById(R.id.tel_orther_root);
        mContact = findViewById(R.id.tel_orther_contact);
        mContact.setOnClickListener(this);

        mShortMessage = findViewById(R.id.tel_orther_shortmsg);
        mShortMessage.setOnClickListener(this);

        mCopy = findViewById(R.id.tel_orther_copy);
        mCopy.setOnClickListener(this);

        mContent = (TextView) findViewById(R.id.tel_orther_content);
        // The start time is held as epoch milliseconds and formatted for display.
        String date = DateUtils.formatDate(new Date(conference.getStartTime()), DateUtils.dateFormat7);
        String contextMessage = getResources().getString(R.string.tel_other_msg,
                ContactsDataCache.getInstance().getContactName(AppState.getAccount()),
                date, conference.getTheme(), conference.getConfid(), conference.getEmceepwd());
        mContent.setText(contextMessage);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tel_toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = this.getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.title_closed_normal);
        }

        // Makes the status bar translucent, only on KITKAT and later.
        if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tel_orther_contact: {
                share2Contact();
                break;
            }
            case R.id.tel_orther_shortmsg: {
                sendMessage();
                break;
            }
            case R.id.tel_orther_copy: {
                copy();
                break;
            }
            default:
                break;
        }
    }

    private void share2Contact() {
        // Opens the share target selector; the message is built and forwarded only after the
        // result comes back.
        SelectorFactory.launch(this, SelectorFactory.createShareSelector((Object) ""), REQ_CODE_TRANSMIT);
    }

    private void copy() {
        // Copies whatever the text view currently shows, which is the text built in init.
        WebViewHelper.clipboardCopyText(this, mContent.getText().toString());
        ToastUtils.showToast(this, R.string.copy_done);
    }

    /**
     * The smsto URI has no recipient, so the SMS app opens a draft with only the invitation body
     * filled in.
     */
    private void sendMessage() {
        String toPhone = "";
        String contextMessage = mContent.getText().toString();
        Uri uri = Uri.parse("smsto:" + toPhone);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", contextMessage);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores a cancelled selector. On OK, the chosen targets are taken from the returned data
        // by the forwarding helper.
        if (requestCode == REQ_CODE_TRANSMIT && resultCode == RESULT_OK) {
            // The text message is created without a session or type; the forwarding helper sends
            // it to each target with the tip text.
            IMMessage message = MessageBuilder.createTextMessage(null, null, mContent.getText().toString());
            String tip = getString(R.string.tel_transmit);
            ForwardMessageHelper.forwardToTargetsWithTip(this, data, message, new TransferProxy() {}, tip);
        }
    }
}

/*
 * A test screen that runs a mail flow by hand through button handlers and remote callbacks.
 * click_check starts inline email authentication for the signed-in account's address. When
 * onReceiveRemote gets a successful InlineEmailAuthTrans, it asks for a compose id, and a
 * GetComposeIdTrans reply is logged. click_send wraps the typed text in an XML compose request and
 * posts it on a new thread, taking the URL and cookie from the static ComposeConfig values.
 * Replies that validate a user are only logged.
 */
package im.yixin.b.qiye.module.test;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.squareup.okhttp.Headers;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.exception.HttpException;
import im.yixin.b.qiye.common.util.net.http.MailSender;
import im.yixin.qiye.common.util.Logger;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.model.account.AccountHelper;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.NetEaseEmailClient;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.res.email.GetComposeIdResInfo;
import im.yixin.b.qiye.network.http.trans.InlineEmailAuthTrans;
import im.yixin.b.qiye.network.http.trans.ValidUserTrans;
import im.yixin.b.qiye.network.http.trans.email.GetComposeIdTrans;
import im.yixin.qiye.R;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class TestActivity extends TActionBarActivity{
	private EditText inputEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// inputEdit supplies the text that click_send embeds, and it only exists after
		// setContentView has inflated the layout.
		inputEdit = (EditText) findViewById(R.id.tst_edt_content);
		setDisplayHomeAsUpEnabled(false);
		setTitle("");
	}

	@Override
	public void onReceiveRemote(Remote remote) {
		// Dispatch tests what first, then action: action 91001 is matched only when what is not
		// 2000, so a 91001 reply that arrives under what 2000 is not handled.
		if(remote.getWhat()==2000){
			// 验证用户
			if (remote.getAction() == 2002) {
				ValidUserTrans trans = (ValidUserTrans) remote.getPayload();
				Logger.log("remote msg =="+trans.getResMsg());
				Logger.log("remote code =="+trans.getResCode());
				// Logs the hint that FNHttpResCodeUtil derives from action, code and message, next
				// to the raw code and message logged above.
				Logger.log("remote msg =="+FNHttpResCodeUtil.getHint(trans.getAction(), trans.getResCode(), trans.getResMsg()));
			}
			else if(remote.getAction() == 2066){
				InlineEmailAuthTrans trans = (InlineEmailAuthTrans) remote.getPayload();
				if(trans.isSuccess()){
					trans.getResData();
					// A successful auth goes straight on to the compose-id request, whose
					// GetComposeIdTrans payload the 91001 branch below handles.
					NetEaseEmailClient.getComposeId();
				}
			}
		}else if(remote.getAction() == 91001){
			GetComposeIdTrans trans = (GetComposeIdTrans) remote.getPayload();
			// resInfo is cast before the success check but only read on success; a failed reply
			// logs its code and message instead.
			GetComposeIdResInfo resInfo = (GetComposeIdResInfo) trans.getResData();
			if(trans.isSuccess()){
				Logger.log("发送邮件初始化成功composid=="+resInfo.getComposeId());
			}else{
				Logger.log(""+trans.getResCode()+";msg =="+trans.getResMsg());
			}
		}
	}

	public void click_login(View v) {
	}

	public void click_send(View v) {
		final String content = inputEdit.getText().toString();
		// Null or empty text only shows a toast, and no request is built.
		if(TextUtils.isEmpty(content)){
			Toast.makeText(TestActivity.this, "content is empty!!!", Toast.LENGTH_LONG).show();
		}else {
			// The post runs on its own thread because Android rejects network calls on the main
			// thread; the result never reaches the UI, and exceptions are only printed.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// ComposeConfig must be filled first: with baseUrl and sessionParam null this
					// becomes "nullnull&func=mbox:compose", so new URL throws
					// MalformedURLException, which is caught below.
					String baseUrl = ComposeConfig.baseUrl + ComposeConfig.sessionParam + "&func=mbox:compose";
					// 转义XML特殊字符
					String escapedContent = content.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
					// The typed text goes into the id string, while recipients, subject and
					// content are fixed; '&' is escaped before '<' and '>' so the entities added
					// later are not escaped twice, e.g. "a<b&c" becomes "a&lt;b&amp;c".
					String ttt = "<?xml version=\"1.0\"?><object><string name=\"id\">" + escapedContent + "</string>"
							+ "<object name=\"attrs\"><string name=\"account\">user01@mail.example</string><boolean name=\"showOneRcpt\">false</boolean>"
							+ "<array name=\"to\"><string>user02@mail.example</string></array>"
							+ "<array name=\"cc\"></array><array name=\"bcc\"></array>"
							+ "<string name=\"subject\">就是测试您好呀</string>"
							+ "<string name=\"content\">测试一二三</string>"
							+ "<boolean name=\"isHtml\">false</boolean>"
							+ "<boolean name=\"saveSentCopy\">true</boolean>"
							+ "<boolean name=\"requestReadReceipt\">false</boolean><string name=\"charset\">gbk</string></object>"
							+ "<boolean name=\"returnInfo\">true</boolean><string name=\"action\">deliver</string></object>";
					try {
						String xml = "";
						// The whole XML document is URL-encoded as UTF-8 and sent as the raw body,
						// with no form field name.
						xml += URLEncoder.encode(ttt, "utf-8");
						URL url = new URL(baseUrl);
						String sss = xml;
						String cookieStr = ComposeConfig.cookie;
						Headers.Builder headers = new Headers.Builder();
						// The cookie string is sent as a header exactly as stored in
						// ComposeConfig.
						headers.add("cookie", cookieStr);
						headers.add("Accept", "text/javascript");
						headers.add("Content-Type", "application/x-www-form-urlencoded; charset=gbk");
						MailSender.post(url, sss,"",headers.build());
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (HttpException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	public void click_check(View v){
		// Starts the step whose InlineEmailAuthTrans result the 2066 branch in onReceiveRemote
		// continues.
		FNHttpClient.authInlineEmail(TestActivity.this, AccountHelper.getEmail());
	}
	int sendCount = 0;

	/**
	 * Static values shared by every instance; this class only reads them, so they must be set
	 * before click_send runs.
	 */
	public final static class ComposeConfig {
		public static String sessionParam, cookie, baseUrl;

	}
}

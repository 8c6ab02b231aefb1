/*
 * Static launch helpers for the web view activity, plus its fragment setup. Each helper builds a
 * YXWebViewFragment.Option (URL normalised by checkUrl, a type code and flags) and passes it to a
 * startByOption overload, which stores it in the intent under EXTRA_PARAM, clears cookies first if
 * asked and starts CommonWebView normally, in a new task or for a result. When the activity is
 * created, setFragment builds the normal fragment from the parsed option and may show a contact
 * tip dialog. The helpers that check the url return without starting anything when it is empty;
 * startSign has no such check.
 */
package im.yixin.b.qiye.module.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.helper.contact.ContactDialogHelper;
import im.yixin.b.qiye.common.env.ServerConfig;
import im.yixin.b.qiye.common.ui.views.dialog.CommonDialog;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.webview.YXWebViewFragment.Option;
import im.yixin.qiye.R;

public class CommonWebView extends BaseTitleWebView {
	public static final String EXTRA_PARAM = "EXTRA_PARAM";

	public static void start(Context activity, final String url) {
		if (TextUtils.isEmpty(url))
			return;
		String dealUrl = checkUrl(url);
		Option option = new Option();
		option.url = dealUrl;
		option.type = 0;
		// The cast selects the Activity overload and throws ClassCastException for a context that
		// is not an Activity.
		startByOption((Activity) activity, option);
	}

	public static void startSign(Context activity, final String url) {
		// The courseScheduleCode query parameter of the given url is placed into a check-in
		// redirect on the configured base url, launched with type 4.
		Uri uri0 = Uri.parse(url);
		String code = uri0.getQueryParameter("courseScheduleCode");
		String url0 = ServerConfig.getBaseUrl() + "/getWebAuth.do?appName=neteasehr-ylearning&companyId=1&redirectUrl=" + ServerConfig.getBaseUrl() + "/ylearning/checkIn.do?courseScheduleCode=" + code;
		Option option = new Option();
		option.url = url0;
		option.type = 4;
		startByOption((Activity) activity, option);
	}

	public static void startForResult(Activity activity, final String url, int type, JSONObject jsonObject, int requestCode) {
		if (TextUtils.isEmpty(url))
			return;
		String dealUrl = checkUrl(url);
		// needNewWhenLink makes the Activity overload use startActivityForResult with reqCode.
		Option option = getBaseOption(dealUrl, type, false, "", false);
		option.needNewWhenLink = true;
		option.extraJsonParam = jsonObject;
		option.reqCode = requestCode;

		startByOption(activity, option);
	}

	public static void startApp(Context activity, final String url) {
		if (TextUtils.isEmpty(url))
			return;
		String dealUrl = checkUrl(url);
		Option option = getBaseOption(dealUrl, 4, false, "", true);
		startByOption(activity, option);
	}

	public static void startAppNowTask(Context context, final String url) {
		if (TextUtils.isEmpty(url))
			return;
		String dealUrl = checkUrl(url);
		Option option = getBaseOption(dealUrl, 4, false, "", true);
		// The Context overload is the one called here, and it adds FLAG_ACTIVITY_NEW_TASK, which a
		// start from a context outside an activity requires.
		option.newTask = true;
		startByOption(context, option);
	}

	public static void startApp(Context activity, final String url,boolean track, String appid) {
		if (TextUtils.isEmpty(url))
			return;
		String dealUrl = checkUrl(url);
		Option option = getBaseOption(dealUrl, 4, track, appid, true);
		startByOption(activity, option);
	}

	/**
	 * Returns the option wrapped in a bundle under EXTRA_PARAM instead of starting anything, or
	 * null for an empty url.
	 */
	public static Bundle getBundle(final String url, int type,boolean track, String appid) {
		if (TextUtils.isEmpty(url))
			return null;
		String dealUrl = checkUrl(url);
		Option option = getBaseOption(dealUrl, type, track, appid, true);

		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_PARAM, option);
		return bundle;
	}

	public static String checkUrl(final String url) {
		String dealUrl = url;
		String str = "http";
		int len = str.length();
		boolean http = len <= url.length() && str.equalsIgnoreCase(url.substring(0, len));
		if (!http) {
			dealUrl = "http://" + url;
		}
		return dealUrl;
	}

	public static Option getBaseOption(String dealUrl, int type,boolean track, String appid, boolean clearCookie) {


		Option option = new Option();
		option.url = dealUrl;
		option.type = type;
		option.track = track;
		option.appid = appid;
		option.clearCookie = clearCookie;

		return option;
	}

	public static void startExcept(Context activity, final String url) {
		if (TextUtils.isEmpty(url))
			return;
		String dealUrl = checkUrl(url);
		Option option = new Option();
		option.url = dealUrl;
		option.type = 3;
		startByOption((Activity) activity, option);
	}

	public static void startJudgeFirst(Context context, final String url, String searchKey) {
		if (TextUtils.isEmpty(url))
			return;

		String dealUrl = checkUrl(url);
		Option option = getBaseOption(dealUrl, 2, false,"", false);
		if(searchKey!=null){
			option.searchKey =searchKey;
		}
		option.showContactDialog = true;
		startByOption(context, option);
	}

	/**
	 * Overloads are chosen by the caller's static type; this Context one honours newTask but
	 * ignores needNewWhenLink and reqCode.
	 */
	public static void startByOption(final Context activity, Option option) {
		if (option == null)
			return;
		Intent intent = new Intent(activity, CommonWebView.class);
		intent.putExtra(EXTRA_PARAM, option);
		if(option.newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

        // Cookies are cleared before the activity starts, so the page loads without the earlier
        // cookies.
        if (option.clearCookie)
            WebViewConfig.clearCookie(activity);
		activity.startActivity(intent);
    }


    public static void startByOption(final Activity activity, Option option) {
        if (option == null)
            return;
        Intent intent = new Intent(activity, CommonWebView.class);
        intent.putExtra(EXTRA_PARAM, option);

        if (option.clearCookie)
            WebViewConfig.clearCookie(activity);

        if (option.needNewWhenLink) {
            activity.startActivityForResult(intent, option.reqCode);
        } else {
            activity.startActivity(intent);
        }

    }


    @Override
    protected void setFragment() {
        // Runs from BaseTitleWebView.onCreate after parseIntentParam, so mOption is already read;
        // it must be non-null since showContactDialog is read from it.
        yxWebViewFragment = YXNormalWebViewFragment.getFragment(mOption);
		addFragment(yxWebViewFragment);
		if (mOption.showContactDialog) {
			final String clickStr = getResources().getString(R.string.setting_clean_ok);
			// The tip is shown only while HAS_ENTER_BIZ_CONTACT is unset;
			// ContactDialogHelper.onShowContactDialog is called just before the dialog appears.
			if (FNPreferences.HAS_ENTER_BIZ_CONTACT.getBoolean(false)) {
				return;
			}
			if (!FNPreferences.HAS_ENTER_BIZ_CONTACT.getBoolean(false)) {
				String content = getResources().getString(R.string.op_contact_first);
				ContactDialogHelper.onShowContactDialog();
				CommonDialog.showTipDialog(CommonWebView.this,
						getString(R.string.op_contact_title), content, clickStr, true, null);
			}
		}

	}

}

/*
 * Picks the message to show for a failed request. A non-empty server message always wins.
 * Otherwise the result code's hint is used, and code 406 gets text chosen by the request's action
 * number. The two-argument-default variants and getError return a caller-supplied fallback when no
 * text results.
 */
package im.yixin.b.qiye.network.http.code;

import android.text.TextUtils;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

public class FNHttpResCodeUtil {

	/** 获取错误提示 */
	public static String getHint(int action, int resCode, String resMsg) {
		// The server's own message takes priority over any local mapping.
		if (!TextUtils.isEmpty(resMsg)) {
			return resMsg;
		}
		String hint;
		// Action 2016 is the only one resolved through FNUpgradeResCode; every other action uses
		// FNHttpResCode.
		if (action == 2016) {
			hint = new FNUpgradeResCode(resCode).hint();
		} else {
			hint = new FNHttpResCode(resCode).hint();
		}
		// Only 406 is re-mapped per action here. For any other action, 406 keeps FNHttpResCode's
		// text, unlike hint_406, which returns null for unlisted actions. Action 2070 is not
		// handled on this path.
		if (action == 2004) {
			if (resCode == FNHttpResCode.FN_ERROR_406) {
				hint = AppState.getStringRes(R.string.too_error_times);
			}
		} else if (action == 2005) {
			if (resCode == FNHttpResCode.FN_ERROR_406) {
				hint = AppState.getStringRes(R.string.auto_gen_stringid394);
			}
		} else if (action == 2002) {
			if (resCode == FNHttpResCode.FN_ERROR_406) {
				hint = AppState.getStringRes(R.string.auto_gen_stringid394);
			}
		} else if (action == 2012) {
			if (resCode == FNHttpResCode.FN_ERROR_406) {
				hint = AppState.getStringRes(R.string.too_error_times);
			}
		} else if (action == 2024) {
			if (resCode == FNHttpResCode.FN_ERROR_406) {
				hint = AppState.getStringRes(R.string.too_error_times);
			}
		}
		return hint;
	}

	public static String getHint(int action, int resCode, String resMsg, String defaultHint) {
		// Example: action 9999 with code 406 and an empty message makes hint_406 return null, so
		// defaultHint is returned.
		String hint = getHttpResCode(action, resCode, resMsg, new FNHttpResCode(resCode));
		return TextUtils.isEmpty(hint) ? defaultHint : hint;
	}

	public static String getTSHint(int action, int resCode, String resMsg, String defaultHint) {
		// This is the same flow as getHint but uses the FNTSHttpResCode table, so 1404 and 1500
		// get different text.
		String hint = getHttpResCode(action, resCode, resMsg, new FNTSHttpResCode(resCode));
		return TextUtils.isEmpty(hint) ? defaultHint : hint;
	}

	private static String getHttpResCode(int action, int resCode, String resMsg, FNHttpResCode fnHttpResCode) {
		if (!TextUtils.isEmpty(resMsg)) {
			return resMsg;
		}
		String hint;
		if (fnHttpResCode != null) {
			hint = fnHttpResCode.hint();
		} else {
			hint = new FNHttpResCode(resCode).hint();
		}
		// The 406 replacement is unconditional, so an action that hint_406 does not list turns the
		// result into null.
		if (resCode == FNHttpResCode.FN_ERROR_406) {
			hint = hint_406(action); // 406的提示按action区分
		}
		return hint;
	}

	/**
	 * This table is the one shared by getHttpResCode and getError. Actions 2005 and 2002 share one
	 * text, 2004, 2012 and 2024 share another, and 2070 has its own.
	 */
	private static String hint_406(int action) {
		if (action == 2005 || action == 2002) {
			return AppState.getStringRes(R.string.auto_gen_stringid394);
		} else if (action == 2004 || action == 2012
				|| action == 2024) {
			return AppState.getStringRes(R.string.too_error_times);
		} else if (action == 2070) {
			return AppState.getStringRes(R.string.auto_gen_stringid395);
		}
		return null;
	}

	/**
	 * 错误提示,无提示时返回unknown
	 * 
	 * @param action
	 * @param resCode
	 * @param resMsg
	 * @param unknown
	 */
	public static String getError(int action, int resCode, String resMsg, String unknown) {
		if (!TextUtils.isEmpty(resMsg)) {
			return resMsg;
		}
		String hint;
		hint = new FNHttpResCode(resCode).hint();
		// Example: getError(2070, 406, "", "x") returns auto_gen_stringid395, while getError(1,
		// 406, null, "x") returns "x".
		if (resCode == FNHttpResCode.FN_ERROR_406) {
			hint = hint_406(action);
		}

		if (TextUtils.isEmpty(hint)) {
			return unknown;
		} else {
			return hint;
		}
	}

}

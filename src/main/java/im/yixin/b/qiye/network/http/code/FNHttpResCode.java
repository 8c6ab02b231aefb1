/*
 * Adds server result codes to the local set and overrides hint so each known code maps to its own
 * string resource. Codes without a case fall back to AppHttpResCode.hint. For example, -104 yields
 * request_error there, while 304, 413, 450 and 500 have no case in either class and so yield "".
 * FNTSHttpResCode overrides this table again for a subset of codes. FNHttpResCodeUtil builds
 * instances of this class and may replace the 406 text depending on the action.
 */
package im.yixin.b.qiye.network.http.code;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

public class FNHttpResCode extends AppHttpResCode {

	/**
	 * These constants give the numeric values the server returns, and they sit beside the
	 * inherited negative local codes in the same int space.
	 */
	public static final int FN_ERROR_300 = 300;
	public static final int FN_ERROR_301 = 301;
	public static final int FN_ERROR_302 = 302;
	public static final int FN_ERROR_304 = 304;
	public static final int FN_ERROR_400 = 400;
	public static final int FN_ERROR_401 = 401;
	public static final int FN_ERROR_402 = 402;
	public static final int FN_ERROR_403 = 403;
	public static final int FN_ERROR_404 = 404;
	public static final int FN_ERROR_405 = 405;
	public static final int FN_ERROR_406 = 406;
	public static final int FN_ERROR_420 = 420;
	public static final int FN_ERROR_421 = 421;
	public static final int FN_ERROR_450 = 450;
	public static final int FN_ERROR_470 = 470;
	public static final int FN_ERROR_471 = 471;
	public static final int FN_ERROR_500 = 500;
	public static final int FN_ERROR_510 = 510;
	public static final int FN_ERROR_1403 = 1403;
	public static final int FN_ERROR_1404 = 1404;
	public static final int FN_ERROR_1500 = 1500;
	public static final int FN_ERROR_1501 = 1501;
	public static final int FN_ERROR_1502 = 1502;
	public static final int FN_ERROR_1503 = 1503;
	public static final int FN_ERROR_1414 = 1414;
	public static final int FN_ERROR_413 = 413;

	public FNHttpResCode(int err) {
		super(err);
	}

	/**
	 * 错误码处理
	 *
	 * @return 提示信息
	 */
	@Override
	public String hint() {
		int errCode = getCode();
		switch (errCode) {
			case FN_ERROR_300:
				return AppState.getStringRes(R.string.auto_gen_stringid885);
			case FN_ERROR_301:
				return AppState.getStringRes(R.string.auto_gen_stringid886);
			case FN_ERROR_302:
				return AppState.getStringRes(R.string.auto_gen_stringid887);
			case FN_ERROR_400:
				return AppState.getStringRes(R.string.auto_gen_stringid888);
			case FN_ERROR_401:
				return AppState.getStringRes(R.string.auto_gen_stringid889);
			case FN_ERROR_402:
				return AppState.getStringRes(R.string.auto_gen_stringid890);
			case FN_ERROR_403:
				return AppState.getStringRes(R.string.auto_gen_stringid891);
			case FN_ERROR_404:
				return AppState.getStringRes(R.string.auto_gen_stringid892);
			case FN_ERROR_405:
				return AppState.getStringRes(R.string.auto_gen_stringid223);
			case FN_ERROR_406:
				// Per-action 406 text is applied later by FNHttpResCodeUtil, so this message
				// appears only when that utility keeps the code's own hint.
				return AppState.getStringRes(R.string.auto_gen_stringid394);
			case FN_ERROR_420:
				return AppState.getStringRes(R.string.login_txt_deleted_msg);
			case FN_ERROR_421:
				return AppState.getStringRes(R.string.login_error_user_existed);
			case FN_ERROR_470:
				return AppState.getStringRes(R.string.auto_gen_stringid902);
			case FN_ERROR_471:
				return AppState.getStringRes(R.string.auto_gen_stringid903);
			case FN_ERROR_1404:
				return AppState.getStringRes(R.string.auto_gen_stringid897);
			case FN_ERROR_1403:
				return AppState.getStringRes(R.string.auto_gen_stringid896);
			// 1414 deliberately reuses the resource returned for 300.
			case FN_ERROR_1414:
				return AppState.getStringRes(R.string.auto_gen_stringid885);
			case FN_ERROR_1500:
				return AppState.getStringRes(R.string.auto_gen_stringid898);
			case FN_ERROR_1501:
				return AppState.getStringRes(R.string.auto_gen_stringid899);
			case FN_ERROR_1502:
				return AppState.getStringRes(R.string.auto_gen_stringid900);
			case FN_ERROR_1503:
				return AppState.getStringRes(R.string.auto_gen_stringid901);
			// Local codes matched here override the parent's text. HTTP_NET_FAIL and
			// NETWORK_DISCONNECT now share one resource, whereas AppHttpResCode gives them
			// different ones.
			case HTTP_NET_FAIL: // -101
				return AppState.getStringRes(R.string.auto_gen_stringid812);
			case SYSTEM_TIMEOUT: // -107
				return AppState.getStringRes(R.string.auto_gen_stringid893);
			case NETWORK_DISCONNECT: // -106
				return AppState.getStringRes(R.string.auto_gen_stringid812);
			// ERROR_AUTH gets its own resource here instead of the parent's request_error.
			case ERROR_AUTH:
				return AppState.getStringRes(R.string.auto_gen_stringid894);
		    case FN_ERROR_510: // 510
                return AppState.getStringRes(R.string.auto_gen_stringid895);
		}
		// UNKNOWN_URL, HTTP_DATA_FORMAT_FAIL, ERROR_ADDRESS and -1 reach the parent and come back
		// as request_error; any unlisted code comes back as "".
		return super.hint();
	}
}

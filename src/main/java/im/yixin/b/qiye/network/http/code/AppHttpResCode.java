/*
 * Defines the app's own HTTP result codes and turns them into user-facing text. Client-side
 * failures use negative values and success is 200. hint gives net_broken3 for NETWORK_DISCONNECT
 * and the shared request_error text for the other listed failures and for -1. Every other code
 * gets an empty string, including SUCCESS, CANCEL_NET_REQ and ERROR_KEY.
 */
package im.yixin.b.qiye.network.http.code;

import im.yixin.b.qiye.common.code.ResCode;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

public class AppHttpResCode extends ResCode {

	public static final int SUCCESS = 200;
	public static final int UNKNOWN_URL = -100;
	public static final int HTTP_NET_FAIL = -101;
	public static final int HTTP_DATA_FORMAT_FAIL = -102;
	public static final int CANCEL_NET_REQ = -103;
	public static final int ERROR_ADDRESS = -104;
	public static final int ERROR_KEY = -105;
	public static final int NETWORK_DISCONNECT = -106;
	public static final int SYSTEM_TIMEOUT = -107;
	public static final int ERROR_AUTH = -108;

	public AppHttpResCode(int err) {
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
			case UNKNOWN_URL:
				return AppState.getStringRes(R.string.request_error);
			case HTTP_NET_FAIL:
				return AppState.getStringRes(R.string.request_error);
			case HTTP_DATA_FORMAT_FAIL:
				return AppState.getStringRes(R.string.request_error);
			case ERROR_ADDRESS:
				return AppState.getStringRes(R.string.request_error);
			// -1 is also the provisional code that NetEaseHttpResCode's string constructor passes
			// up before converting.
			case -1:
				return AppState.getStringRes(R.string.request_error);
			case NETWORK_DISCONNECT:
				return AppState.getStringRes(R.string.net_broken3);
			case SYSTEM_TIMEOUT:
				return AppState.getStringRes(R.string.request_error);
			case ERROR_AUTH:
				return AppState.getStringRes(R.string.request_error);
		}
		// An empty string, not null, lets callers use TextUtils.isEmpty to detect that no message
		// exists.
		return "";
	}

	/**
	 * Returns true for exactly the eight codes that hint maps to a message. CANCEL_NET_REQ,
	 * ERROR_KEY, SUCCESS and all server codes return false.
	 */
	public static boolean isLocalDefaultError(int errorCode) {
		switch (errorCode) {
			case HTTP_NET_FAIL:
			case NETWORK_DISCONNECT:
			case HTTP_DATA_FORMAT_FAIL:
			case UNKNOWN_URL:
			case ERROR_ADDRESS:
			case -1:
			case SYSTEM_TIMEOUT:
			case ERROR_AUTH:
				return true;
			default:
				return false;
		}
	}
}

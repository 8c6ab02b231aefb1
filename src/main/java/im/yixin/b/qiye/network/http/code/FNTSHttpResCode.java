/*
 * Alternate code table used by FNHttpResCodeUtil.getTSHint. It re-maps eight codes and defers
 * everything else to FNHttpResCode. Six of the eight keep the same resource as the parent. Only
 * 1404 (stringid905 instead of 897) and 1500 (stringid904 instead of 898) actually change.
 */
package im.yixin.b.qiye.network.http.code;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

public class FNTSHttpResCode extends FNHttpResCode {

	private static final int ERROR_1414 = 1414;
	private static final int ERROR_510 = 510;
	private static final int ERROR_1403 = 1403;
	private static final int ERROR_1404 = 1404;
	private static final int ERROR_1500 = 1500;
	private static final int ERROR_1501 = 1501;
	private static final int ERROR_1502 = 1502;
	private static final int ERROR_1503 = 1503;

	public FNTSHttpResCode(int err) {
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
			case ERROR_1414:
				return AppState.getStringRes(R.string.auto_gen_stringid885);
			case ERROR_510:
				return AppState.getStringRes(R.string.auto_gen_stringid895);
			case ERROR_1404:
				return AppState.getStringRes(R.string.auto_gen_stringid905);
			case ERROR_1403:
				return AppState.getStringRes(R.string.auto_gen_stringid896);
			case ERROR_1500:
				return AppState.getStringRes(R.string.auto_gen_stringid904);
			case ERROR_1501:
				return AppState.getStringRes(R.string.auto_gen_stringid899);
			case ERROR_1502:
				return AppState.getStringRes(R.string.auto_gen_stringid900);
			case ERROR_1503:
				return AppState.getStringRes(R.string.auto_gen_stringid901);
		}
		return super.hint();
	}
}

package im.yixin.b.qiye.network.http.code;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

/**
 * Hints for the upgrade check (action 2016). 304 means the server holds no newer version; every
 * other code reads as for the rest of the API.
 */
public class FNUpgradeResCode extends FNHttpResCode {

	public FNUpgradeResCode(int err) {
		super(err);
	}

	@Override
	public String hint() {
		if (getCode() == FN_ERROR_304) {
			return AppState.getStringRes(R.string.setting_upgrade_last_version);
		}
		return super.hint();
	}
}

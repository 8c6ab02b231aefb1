package im.yixin.b.qiye.common.config.tel;

import android.content.Context;

import im.yixin.app.qiye.model.state.AppState;

/**
 * The telephone meeting service, read from the "app_config" settings.
 */
public class TelConfig {

    /** The number dialled to join a telephone meeting ("" when none is set). */
    public static String getConferenceNumber() {
        Context context = AppState.getContext();
        return context == null ? "" : context.getSharedPreferences("app_config", Context.MODE_PRIVATE)
                .getString("tel_conference_number", "");
    }
}

/*
 * Holds a display string from resources and accepts post text only when it is non-null and at most
 * 700 characters after trimming.
 */
package im.yixin.b.qiye.module.teamsns.util;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

public class WorksnsUtil {
    public static final String MYSELF = AppState.getStringRes(R.string.auto_gen_stringid920);

    public static boolean checkPostTextLengthValide(String title) {
        if(title == null) return false;
        return title.trim().length() <= 700;
    }
}

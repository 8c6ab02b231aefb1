/*
 * Supplies the special one-to-one session title from a string resource and tests a session type
 * against the fixed value "10"; a null type gives false.
 */
package im.yixin.qiye.module.session.helper;

import android.text.TextUtils;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

/**
 * 特殊单聊帮助类
 */
public class SpecialSessionUtil {

    public static final String SPECIAL_TITLE = AppState.getStringRes(R.string.auto_gen_stringid786);

    /**
     * 是否是特殊会话type
     */
    public static final boolean isSpecialType(String type) {
        return TextUtils.equals(type, "10");
    }

}

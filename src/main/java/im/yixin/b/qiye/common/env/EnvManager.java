/*
 * Tracks which server environment the app uses and keeps the choice under "__sp_env" in a
 * preferences file named after the package. It also derives a TEST or REL flag for each service
 * from that choice. loadEnv reads the stored tag back and saveEnv stores a new option. Both end
 * with updateEnvs, so the per-service fields always match currentOption. An option counts as
 * release only when its tag starts with "r", and UNSET is read as release too.
 */
package im.yixin.b.qiye.common.env;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

public class EnvManager {

    static Env apiEnv = Env.TEST;
    static Env contactEnv = Env.TEST;
    static Env oauthEnv = Env.TEST;
    static Env kolibriEnv = Env.TEST;
    static Env appEnv = Env.TEST;

    public static EnvOption currentOption = EnvOption.UNSET;

    static {
        // This runs at class load, while currentOption is still UNSET, so every service env
        // starts as REL. Later loadEnv and saveEnv calls recompute these fields.
        updateEnvs();
    }

    /**
     * All five service flags move together: a tag starting with "r" (REL or PRE) sets them all to
     * REL, and any test tag sets them all to TEST.
     */
    private static void updateEnvs() {
        boolean isrel = isRelease();
        apiEnv = isrel ? Env.REL : Env.TEST;
        contactEnv = isrel ? Env.REL : Env.TEST;
        oauthEnv = isrel ? Env.REL : Env.TEST;
        kolibriEnv = isrel ? Env.REL : Env.TEST;
        appEnv = isrel ? Env.REL : Env.TEST;
    }

    public static void loadEnv(Context context) {
        if (context == null) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String env = sp.getString("__sp_env", null);
        // A missing or empty stored value means no environment was chosen.
        if (TextUtils.isEmpty(env)) {
            currentOption = EnvOption.UNSET;
        } else {
            EnvOption[] options = EnvOption.values();
            for (EnvOption option : options) {
                if (TextUtils.equals(option.envStr, env)) {
                    currentOption = option;
                    updateEnvs();
                    return;
                }
            }
            // A stored tag that matches no option's envStr also resets to UNSET, and the release
            // flags follow.
            currentOption = EnvOption.UNSET;
        }
        updateEnvs();
    }

    public static void saveEnv(EnvOption option, Context application) {
        if (application == null) {
            return;
        }
        // The in-memory state changes before the write, so the new flags apply even if commit
        // returns false; commit writes synchronously.
        currentOption = option;
        updateEnvs();
        SharedPreferences sp = application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE);
        sp.edit().putString("__sp_env", option.envStr).commit();
    }

    public static boolean isRelease() {
        // For example, PRE's tag "r_pre" starts with "r", so it counts as release, while TEST_A's
        // "t_a" does not.
        return getEnvString().startsWith("r");
    }

    // an unset option falls back to the release environment
    public static String getEnvString() {
        return currentOption == EnvOption.UNSET ? "r" : currentOption.envStr;
    }

    public enum EnvOption {
        /**
         * UNSET's envStr is empty, so saving it stores an empty string, which loadEnv reads back
         * as UNSET.
         */
        UNSET("", AppState.getStringRes(R.string.auto_gen_stringid101)),
        REL(ServerConfig.envTagRel, AppState.getStringRes(R.string.auto_gen_stringid102)),
        PRE(ServerConfig.envTagPre, AppState.getStringRes(R.string.auto_gen_stringid103)),
        TEST_A(ServerConfig.envTagTestA, AppState.getStringRes(R.string.auto_gen_stringid104)),
        TEST_B(ServerConfig.envTagTestB, AppState.getStringRes(R.string.auto_gen_stringid105)),
        TEST_C(ServerConfig.envTagTestC, AppState.getStringRes(R.string.auto_gen_stringid106)),
        TEST_BASE(ServerConfig.envTagTestBase, AppState.getStringRes(R.string.auto_gen_stringid107));

        public String envStr;
        public String envName;

        EnvOption(String envTag, String envName) {
            this.envStr = envTag;
            this.envName = envName;
        }
    }

}

package im.yixin.b.qiye.common.config.app;

import android.content.Context;

import im.yixin.app.qiye.model.state.AppState;

/**
 * Optional features, read from the "app_config" settings.
 */
public class FeatureConfig {

    /** Usage events are recorded by the analytics tracker. */
    public static boolean isSyncEnabled() {
        Context context = AppState.getContext();
        return context != null
                && context.getSharedPreferences("app_config", Context.MODE_PRIVATE).getBoolean("analytics_enabled", true);
    }
}

package im.yixin.qiye;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nimlib.sdk.SDKOptions;

import im.yixin.app.qiye.model.state.AppState;

import java.io.File;

/**
 * Local service (see LocalService) that fits the SDK options to this install before the SDK gets
 * them: with no storage root chosen, the SDK keeps its data in the app's own files.
 */
public class LocalServiceRegistry {

    public void customizeOptions(SDKOptions options) {
        if (options == null) {
            return;
        }
        Context context = AppState.getContext();
        if (TextUtils.isEmpty(options.sdkStorageRootPath) && context != null) {
            options.sdkStorageRootPath = new File(context.getFilesDir(), "nim").getAbsolutePath();
        }
    }
}

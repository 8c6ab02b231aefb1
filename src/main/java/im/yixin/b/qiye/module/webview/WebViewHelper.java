/*
 * Two stateless helpers that pass data to the system: openBrowser fires an ACTION_VIEW intent for
 * the url, and clipboardCopyText puts text on the clipboard as plain text.
 */
package im.yixin.b.qiye.module.webview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * What web screens hand to the system: a url to the browser, text to the clipboard.
 */
public class WebViewHelper {

    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // If no app can open the url, startActivity throws, and the error is only logged.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clipboardCopyText(Context context, CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service, the copy is skipped.
        if (clipboard == null) {
            return;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}

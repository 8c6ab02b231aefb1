/*
 * Holds the set-up that the app's web views share. setWebSettings turns on JavaScript, storage,
 * zoom and the wide viewport. setAcceptThirdPartyCookies lets one web view keep cookies from other
 * sites. clearCookie wipes the cookie store shared by every web view in the process.
 */
package im.yixin.b.qiye.module.webview;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import im.yixin.b.qiye.model.dao.preferences.FNPreferences;

/**
 * The settings every web view of the app shares, and its cookies.
 */
public class WebViewConfig {

    public static void setWebSettings(Context context, WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // The ENABLE_WEBVIEW_CACHE preference, which is true when never set, chooses normal
        // caching; false makes every load skip the cache.
        settings.setCacheMode(FNPreferences.ENABLE_WEBVIEW_CACHE.getBoolean(true)
                ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
    }

    public static void setAcceptThirdPartyCookies(WebView webView) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
    }

    /** Drops every cookie the web views hold (on logout, and before a web app opens). */
    public static void clearCookie(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        // With a null callback, the result of the removal is not reported; flush then writes the
        // cleared store to persistent storage.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }
}

package im.yixin.b.qiye.module.webview;

import com.alibaba.fastjson.JSONObject;

/**
 * The title bar of a web view screen as the page drives it through the js bridge: the title, its
 * colour, two page buttons and the more menu.
 */
public interface WebViewTitle {

    void afterLoaded();

    void setBackLocked(int jsId, boolean isLocked);

    void setOptionMenuVisible(boolean visible);

    void setTitleBgColor(String color);

    void setTitle(String title);

    void builtMoreMenu(boolean hide, int[] menus);

    void setFistVisible(boolean visible, JSONObject json);

    void setSecondVisible(boolean visible, JSONObject json);

    void resetTitleUi();
}

/*
 * Copies the imgUrls array into a string list, works out the start index from current, and opens
 * PreviewUrlOrFileActivity. The page then gets SUCCESS.
 */
package im.yixin.b.qiye.module.webview.action;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import im.yixin.b.qiye.common.media.picker.activity.PreviewUrlOrFileActivity;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import java.util.ArrayList;

/**
 * previewImage: shows the page's images (param imgUrls) full screen, starting at current.
 */
public class PreviewImageAction extends JsAction {

    public PreviewImageAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        JSONArray array = JsonParseUtil.getArrayFromJsonByKey(jsMessage.params, "imgUrls");
        // A missing or empty imgUrls gives PARAMERROR and nothing is opened.
        if (array == null || array.isEmpty()) {
            callJs(getBaseJSON(JsonParseUtil.JsResponseType.PARAMERROR));
            return;
        }
        ArrayList<String> urls = new ArrayList<>(array.size());
        for (int i = 0; i < array.size(); i++) {
            urls.add(array.getString(i));
        }
        String current = JsonParseUtil.getStringFromJsonByKey(jsMessage.params, "current");
        // No current starts at 0. A current that is not in the list makes indexOf return -1, which
        // is clamped to 0. With urls [a, b, c], current "c" gives 2 and current "x" gives 0.
        int index = current == null ? 0 : Math.max(0, urls.indexOf(current));
        // Checked only after parsing; with no live activity the page gets no reply at all.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        PreviewUrlOrFileActivity.startPreviewSimple(mActivity, urls, index);
        callJs(getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS));
    }
}

/*
 * Shows a native list dialog built from a page-supplied items array and returns the tapped item to
 * JavaScript. excute reads the title, an optional defaultValue and the items, then calls
 * showDialog. showDialog maps each item's name and value onto a SelectorItem and answers with the
 * original JSON object at the picked position.
 */
package im.yixin.b.qiye.module.webview.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.ui.views.dialog.ListDialog;
import im.yixin.b.qiye.common.ui.views.dialog.SelectorItem;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

import java.util.ArrayList;
import java.util.List;

public class SelectorDialogAction extends JsAction {

    /**
     * Also passed into showDialog as a parameter; the selection listener reads that parameter, not
     * this field.
     */
    private JSONArray items;

    public SelectorDialogAction(JSMessage jsMessage, YXWebViewFragment mWebFragment) {
        super(jsMessage, mWebFragment);
    }


    @Override
    public void excute() {
        JSONObject params = JSON.parseObject(jsMessage.params);

        String title = getString(params, "title").trim();
        Integer defaultValue = null;
        // A defaultValue that can't be read as an integer is logged and treated as absent.
        try {
            defaultValue = params.getInteger("defaultValue");
        } catch (Exception e) {
            e.printStackTrace();
        }
        items = params.getJSONArray("items");
        // Missing items or a finishing or absent activity end silently, with no response to the
        // page.
        if (items == null ||
                mActivity == null ||
                mActivity.isFinishing()) {
            return;
        }
        if (defaultValue != null) {
            showDialog(title, defaultValue, items);
        } else {
            // -1 is passed when the page gave no default.
            showDialog(title, -1, items);
        }
    }

    public void showDialog(String title, int defaultValue, final JSONArray items) {
        List<SelectorItem> selectorItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            SelectorItem item = new SelectorItem();
            JSONObject item_k = items.getJSONObject(i);
            item.setName(item_k.getString("name"));
            // Each item's value is shown as its hint under the name.
            item.setHint(item_k.getString("value"));
            selectorItems.add(item);
        }
        ListDialog listDialog = new ListDialog(mActivity, title, defaultValue, selectorItems);
        listDialog.setOnSelectedListener(new ListDialog.OnSelectedListener() {
            @Override
            public void onSelected(SelectorItem item, int pos) {
                // The whole original item object is returned, so any extra fields the page put on
                // it come back unchanged.
                JSONObject data = items.getJSONObject(pos);
                JSONObject responseData = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
                responseData.put("data", data);
                callJs(responseData);
            }
        });
        listDialog.show();
    }
}

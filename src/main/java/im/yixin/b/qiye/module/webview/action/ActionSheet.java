/*
 * Shows a list dialog that a page script asks for and reports the choice back. excute parses the
 * message params into a title, a button label and an items array. showDialog then builds the
 * dialog, whose callbacks send a success response through callJs. A tapped item returns that
 * item's JSON as data, and the bottom button returns null data, so the page gets a success either
 * way.
 */
package im.yixin.b.qiye.module.webview.action;

import android.content.Context;
import android.util.Pair;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.ui.views.dialog.EasyListDialog;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.qiye.R;

public class ActionSheet extends JsAction {

    public ActionSheet(JSMessage msg, YXWebViewFragment fragment) {
        super(msg, fragment);
    }

    @Override
    public void excute() {
        JSONObject obj = JSON.parseObject(jsMessage.params);
        if (obj == null) {
            return;
        }
        String title = getString(obj, "title").trim();
        String btnName = getString(obj, "btnName").trim();
        // An empty button name falls back to the localized cancel text.
        if (StringUtils.isEmpty(btnName)) {
            btnName = AppState.getStringRes(R.string.cancel);
        }
        final JSONArray items = obj.getJSONArray("items");
        // Nothing is shown when items is missing or the host activity is absent or finishing,
        // because a dialog needs a live window.
        if (items == null || mActivity == null || mActivity.isFinishing()) {
            return;
        }
        showDialog(mActivity, title, btnName, items);

    }

    public void showDialog(Context context, String dialogTitle, String buttonName, final JSONArray items) {
        EasyListDialog listDialog = new EasyListDialog(context);
        listDialog.setTitleText(dialogTitle);
        listDialog.setPositiveText(buttonName);
        //添加item
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            String colorString = item.getString("color");
            // A color such as "FF0000" becomes "#FF0000". A missing or empty color is passed on
            // unchanged.
            if (!StringUtils.isEmpty(colorString)) {
                colorString = "#" + colorString;
            }
            listDialog.addItem(item.getString("name"), colorString);
        }

        //添加点击回调
        listDialog.setItemClickCallback(new EasyListDialog.ItemClickCallback() {
            @Override
            public void onItemClick(View view, final int position, Pair<String, String> par) {
                JSONObject callBackJSON = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
                // position indexes the same items array that built the list, so data is the page's
                // original item object with all its fields, not just name and color.
                callBackJSON.put("data", items.getJSONObject(position));
                callJs(callBackJSON);
            }
        });


        listDialog.setButtonClickListener(new EasyListDialog.ButtonClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject callBackJSON = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
                // Closing with the button still counts as success; data is explicitly null so the
                // page can tell it apart from an item choice.
                callBackJSON.put("data", null);
                callJs(callBackJSON);
            }
        });

        listDialog.show();
    }
}

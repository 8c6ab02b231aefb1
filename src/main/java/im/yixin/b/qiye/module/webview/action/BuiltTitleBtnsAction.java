/*
 * Configures the one or two title-bar buttons a page asks for. The "btns" array in the message
 * params decides which of the fragment's two button slots are shown. Each shown button's JSON
 * config is tagged with this message's id before it is handed to the fragment.
 */
package im.yixin.b.qiye.module.webview.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

/**
 * 构建标题栏的按钮
 */

public class BuiltTitleBtnsAction extends JsAction {

    public BuiltTitleBtnsAction(JSMessage msg, YXWebViewFragment fragment) {
        super(msg, fragment);
    }

    @Override
    public void excute() {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

        JSONObject object = JSON.parseObject(jsMessage.params);
        JSONArray btnsArry = object.getJSONArray("btns");
        // A missing or empty array hides both slots.
        if (btnsArry == null || btnsArry.size() == 0) {
            mFragment.setFistVisible(false, null);
            mFragment.setSecondVisible(false, null);
            return;
        }
        int len = btnsArry.size();
        // Array order fills the slots in reverse. With one button, element 0 fills the second slot
        // and the first slot is hidden. With two, element 1 goes to the first slot and element 0
        // to the second. Longer arrays match no case and leave both slots as they were.
        switch (len) {
            case 1://只有一个按钮
                builtSecond(0, btnsArry);
                mFragment.setFistVisible(false, null);
                break;
            case 2:
                builtFirst(1, btnsArry);
                builtSecond(0, btnsArry);
                break;
        }
    }


    //构建第一个按钮
    private void builtFirst(int index, JSONArray arry) {
        JSONObject obj = arry.getJSONObject(index);
        // The id is written into the parsed array element itself, so the object passed to the
        // fragment carries it.
        obj.put("id", jsMessage.id);
        mFragment.setFistVisible(true, obj);
    }

    //构建第二个按钮
    private void builtSecond(int index, JSONArray arry) {
        JSONObject obj = arry.getJSONObject(index);
        obj.put("id", jsMessage.id);
        mFragment.setSecondVisible(true, obj);
    }
}

/*
 * Builds the fragment's more-menu from the button ids a page sends in its btns array, then always
 * reports success to the script.
 */
package im.yixin.b.qiye.module.webview.action;

import com.alibaba.fastjson.JSONArray;

import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

/**
 * 显示右上按钮组
 */
public class ShowMenus extends JsAction {
    public ShowMenus(JSMessage jsMessage,YXWebViewFragment fragment){super(jsMessage,fragment);}
    @Override
    public void excute() {
        int[] ids = null;
        JSONArray array = JsonParseUtil.getArrayFromJsonByKey(jsMessage.params,"btns");
        if(array != null){
            ids = new int[array.size()];
            for(int i= 0;i< array.size();i++) ids[i]=array.getIntValue(i);
        }
        // A non-empty list such as btns [1,3] gives builtMoreMenu(false, {1,3}); a missing array
        // (ids null) or an empty one passes true instead.
        if(ids != null && ids.length >0){
            mFragment.builtMoreMenu(false,ids);
        }else{
            mFragment.builtMoreMenu(true,ids);
        }
        callJs(getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS));
    }
}

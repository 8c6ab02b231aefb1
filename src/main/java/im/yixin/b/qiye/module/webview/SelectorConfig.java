package im.yixin.b.qiye.module.webview;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.webview.Validation.JssdkSecurity;

import java.util.ArrayList;

/**
 * What a page asks of a contact or department picker (the params of the select* bridge calls):
 * title, single or multi choice, the limit and its hint, whether to offer oneself, whether the
 * visibility rules apply, the result type, and the ids already chosen. Ids come as openids unless
 * disableEncrypt is set; they are kept here as uids.
 */
public class SelectorConfig {

    /** 1: the result may hold department ids too. */
    public int resType;

    private String title;
    private boolean multiSelect;
    private int maxPersion;
    private String exceedHint;
    private boolean showMe;
    private boolean disableEncrypt;
    private boolean ignorePermission;
    private final ArrayList<String> selectAccounts = new ArrayList<>();
    private final ArrayList<String> selectDeptIds = new ArrayList<>();

    public static SelectorConfig fromJson(String params) {
        SelectorConfig config = new SelectorConfig();
        JSONObject object = null;
        if (!TextUtils.isEmpty(params)) {
            try {
                object = JSON.parseObject(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (object == null) {
            return config;
        }
        config.title = object.getString("title");
        config.multiSelect = object.getIntValue("multiple") == 1;
        config.maxPersion = object.getIntValue("maximum");
        config.exceedHint = object.getString("exceedHint");
        config.showMe = object.getIntValue("selectMyself") == 1;
        config.disableEncrypt = object.getBooleanValue("disableEncrypt");
        config.ignorePermission = object.getBooleanValue("ignorePermission");
        config.resType = object.getIntValue("resType");
        config.readIds(object.getJSONArray("selectedIds"), config.selectAccounts);
        config.readIds(object.getJSONArray("selectedDeptIds"), config.selectDeptIds);
        return config;
    }

    private void readIds(JSONArray array, ArrayList<String> into) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.size(); i++) {
            String id = array.getString(i);
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            into.add(disableEncrypt ? id : JssdkSecurity.decryptOpenid(id));
        }
    }

    public String getTitle() {
        return title;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public int getMaxPersion() {
        return maxPersion;
    }

    public String getExceedHint() {
        return exceedHint;
    }

    public boolean isShowMe() {
        return showMe;
    }

    public boolean isDisableEncrypt() {
        return disableEncrypt;
    }

    public boolean isIgnorePermission() {
        return ignorePermission;
    }

    /** The chosen people's uids. */
    public ArrayList<String> getSelectAccounts() {
        return selectAccounts;
    }

    /** The chosen departments' ids. */
    public ArrayList<String> getSelectDeptIds() {
        return selectDeptIds;
    }

    /** Everything already chosen: the people, then the departments. */
    public ArrayList<String> getSelectedIds() {
        ArrayList<String> ids = new ArrayList<>(selectAccounts);
        ids.addAll(selectDeptIds);
        return ids;
    }
}

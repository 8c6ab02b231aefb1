/*
 * Shared result handling for contact selectors. handleDefaultResult reads the cached intent from
 * SelectorHelper and builds user entries (openid, name, optional email, headImg). In department
 * mode it adds department entries too, then sends SUCCESS through callJs. Subclasses set
 * mDisableEncrypt, mContainDepId and mHasEmail before launching. readContacts and
 * readDepartmentFromIntent keep what they build in mSelectedAccounts and mSelectedDeps.
 */
package im.yixin.b.qiye.module.webview.action;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.biz.qiye.module.selector.SelectorHelper;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.Validation.JssdkSecurity;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public abstract class SelectContactBaseAction extends JsAction {

    protected boolean mDisableEncrypt;

    protected boolean mContainDepId;

    protected JSONArray mSelectedAccounts;

    protected JSONArray mSelectedDeps;

    protected boolean mHasEmail;

    /**
     * Openids already emitted by the current readContacts call; cleared at its start.
     */
    protected Set<String> mSelctedSet = new HashSet<>();

    public SelectContactBaseAction(JSMessage msg, YXWebViewFragment fragment) {
        super(msg, fragment);
    }

    public static String getDefalutIcon(String icon) {
        if (TextUtils.isEmpty(icon)) {
            return null;
        }
        JSONObject jsonObject = JSONObject.parseObject(AccountPrefs.getDefaultIconUrl());
        if (jsonObject == null) {
            return icon;
        }
        if (jsonObject.containsKey(icon)) {
            return jsonObject.getString(icon);
        }
        return icon;
    }

    /**
     * A null target returns without touching mSelectedDeps. Entries of type 7 take the id and name
     * at the same index. If reading throws, the departments gathered so far are still stored and
     * put.
     */
    public void readDepartmentFromIntent(JSONObject data, Intent intent) {
        if (data == null) {
            return;
        }
        JSONArray depts = new JSONArray();
        try {
            ArrayList<Integer> types = intent.getIntegerArrayListExtra("RESULT_DATA_TYPE");
            ArrayList<String> resultNames = SelectorHelper.getResultDataNames();
            ArrayList<String> uids = SelectorHelper.getResultDataIds();
            int len = types.size();
            for (int i = 0; i < len; i++) {
                if (types.get(i) == 7) {
                    JSONObject obj = new JSONObject();
                    obj.put("openid", mDisableEncrypt ? uids.get(i) : JssdkSecurity.encryptUid(uids.get(i)));
                    obj.put("name", resultNames.get(i));
                    depts.add(obj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mSelectedDeps = depts;
        data.put("depts", depts);
    }

    /**
     * Duplicates are dropped by openid after optional encryption, keeping the first one. For
     * example, uids [a, b, a] yields two objects. names, emails and icons must line up with uids
     * index by index.
     */
    public JSONArray readContacts(ArrayList<String> uids, ArrayList<String> names, Intent intent) {
        mSelctedSet.clear();
        String seuid;
        JSONArray result = new JSONArray();
        ArrayList<String> emails = null;
        if (mHasEmail) {
            emails = intent.getStringArrayListExtra("emails");
        }
        ArrayList<String> icons = intent.getStringArrayListExtra("icons");

        // Null uids produce an empty array, which is still stored.
        if (uids != null) {
            for (int i = 0; i < uids.size(); i++) {
                JSONObject obj = new JSONObject();
                seuid = mDisableEncrypt ? uids.get(i) : JssdkSecurity.encryptUid(uids.get(i));
                if (!mSelctedSet.contains(seuid)) {
                    mSelctedSet.add(seuid);
                    obj.put("openid", seuid);
                    obj.put("name", names.get(i));
                    if (emails != null) {
                        obj.put("email", emails.get(i));
                    }
                    obj.put("headImg", getDefalutIcon(icons.get(i)));
                    result.add(obj);
                }
            }
        }
        mSelectedAccounts = result;
        return result;
    }

    public void handleDefaultResult() {
        JSONObject object = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
        // 接下来的代码就可以拿到选择的结果了
        Intent data = SelectorHelper.getCachedIntent();
        ArrayList<String> uids = data.getStringArrayListExtra("guids");
        ArrayList<String> names = SelectorHelper.getResultDataNames();
        // In department mode the names list covers every entry, while guids hold only contacts
        // because SelectContactAction's handler skips type 7. The names are therefore filtered to
        // stay aligned. For example, types [1, 7, 1] with names [A, D, B] gives [A, B].
        if (mContainDepId) {
            JSONObject deptUsers = new JSONObject();
            readDepartmentFromIntent(deptUsers, data);
            ArrayList<Integer> types = data.getIntegerArrayListExtra("RESULT_DATA_TYPE");
            if (types != null && names != null) {
                ArrayList<String> userNames = new ArrayList<>();
                // Stops at the shorter of the two lists.
                for (int i = 0; i < types.size() && i < names.size(); i++) {
                    if (types.get(i) != 7) {
                        userNames.add(names.get(i));
                    }
                }
                names = userNames;
            }
            JSONArray users = readContacts(uids, names, data);
            deptUsers.put("users", users);
            object.put("data", deptUsers);
        } else {
            // Outside department mode the names list is used unfiltered.
            JSONArray data_ = readContacts(uids, names, data);
            object.put("data", data_);
        }
        callJs(object);
    }
}

/*
 * Handles a page request to pick notice recipients. excute reads a SelectorConfig from the message
 * params and either previews the already-selected ids or launches a notice selector. It then
 * registers itself with JsActionManager so that onActivityResult is routed back to it. On result,
 * the selector's cached data becomes a JSON array of openid/name/headImg objects sent through
 * callJs, and a team pick is expanded into its members. mDisableEncrypt is set in excute and read
 * on result, so excute must run first. ContactTreeCache's visible-permission override is switched
 * on in excute and off again on result.
 */
package im.yixin.b.qiye.module.webview.action;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.biz.qiye.module.selector.SelectorHelper;
import im.yixin.biz.qiye.module.selector.SelectorOptions;
import im.yixin.b.qiye.module.selector.activity.SelectorPreViewActivity;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.SelectorConfig;
import im.yixin.b.qiye.module.webview.Validation.JssdkSecurity;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

import java.util.ArrayList;
import java.util.List;

public class NewSelectNoticeContactAction extends JsAction {

    /**
     * Copied from the config in excute and read in onActivityResult. While false, which is the
     * default, every openid sent back passes through JssdkSecurity.encryptUid.
     */
    private boolean mDisableEncrypt;

    public NewSelectNoticeContactAction(JSMessage msg, YXWebViewFragment fragment) {
        super(msg, fragment);
    }

    /**
     * Looks the icon up as a key in the JSON stored in AccountPrefs and returns the mapped value
     * if the key exists. An empty icon yields null, and a stored value that parses to null or has
     * no such key leaves the icon unchanged. For example, icon "a" with stored {"a":"b"} gives
     * "b", while icon "c" gives "c".
     */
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

    @Override
    public void excute() {
        SelectorConfig config = SelectorConfig.fromJson(jsMessage.params);
        mDisableEncrypt = config.isDisableEncrypt();

        // Stays on until the start of onActivityResult, so the selector opened below lists
        // contacts without the visibility restriction.
        ContactTreeCache.getInstance().ignoreVisiblePermission(true);

        // The same request code is used by both launch paths and comes back with the activity
        // result.
        requsetCode = 5;
        // When the page passed preselected ids, the user sees a preview of them instead of a fresh
        // selector. The else branch therefore always receives an empty selected list.
        if (config.getSelectedIds().size() > 0) {

            SelectorPreViewActivity.start(mActivity, config.getSelectedIds(), null, null, requsetCode);

        } else {
            SelectorOptions options = SelectorFactory.createNoticeSelector(config.isMultiSelect(), config.isShowMe(), config.getTitle(), config.getSelectedIds(), false);
            SelectorFactory.launch(mActivity, options, requsetCode);
        }

        // Registered after launching so that the fragment's action manager can hand the selector's
        // result back to this instance.
        JsActionManager.getInstance(mFragment).saveAction(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reset before the result code is checked, so a cancelled selection also restores the
        // normal visibility rule.
        ContactTreeCache.getInstance().ignoreVisiblePermission(false);
        if (resultCode == Activity.RESULT_OK) {
            // Results are read from SelectorHelper's static cache, not from the data intent passed
            // in.
            Intent intent = SelectorHelper.getCachedIntent();
            List<String> ids = SelectorHelper.getResultDataIds();
            List<Integer> types = SelectorHelper.getResultDataTypes();
            // An empty selection is reported as SUCCESS with an empty data array, not as a
            // failure.
            if (ids == null || ids.size() == 0) {
                JSONArray jsonArray = new JSONArray();
                JSONObject obj = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
                obj.put("data", jsonArray);
                callJs(obj);
                return;
            }

            // Only the first entry's type is checked. When it is 2, the first id is used as a team
            // id and that team's members become the whole answer.
            if (types.get(0) == 2) {
                String tid = ids.get(0);
                Team team = TeamCache.getInstance().getTeam(tid);
                List<TeamMember> teamMembers = TeamCache.getInstance().getMembersInTeam(tid);
                // If the cached member list is incomplete, a member list request is issued and the
                // page gets FAILURE. For example, a team reporting 10 members with 8 cached fails.
                if (team.getMemberCount() != teamMembers.size()) {
                    TeamCache.getInstance().requestMemberList(tid);
                    callJs(getBaseJSON(JsonParseUtil.JsResponseType.FAILURE));
                    return;
                }
                JSONArray jsonArray = new JSONArray();
                for (TeamMember tm : teamMembers) {
                    // The current account is left out, and members with no cached contact are
                    // dropped silently.
                    if (!tm.getAccount().equals(AppState.getAccount())) {
                        Contact contact = ContactsDataCache.getInstance().getContact(tm.getAccount());
                        if (contact != null) {
                            JSONObject obj = new JSONObject();
                            obj.put("openid", mDisableEncrypt ? contact.getGuid() : JssdkSecurity.encryptUid(contact.getGuid()));
                            obj.put("name", contact.getName());
                            obj.put("headImg", getDefalutIcon(contact.getIcon()));
                            jsonArray.add(obj);
                        }
                    }
                }
                JSONObject obj = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
                obj.put("data", jsonArray);
                callJs(obj);
            } else {
                // guids, names and icons are read by the same index i, so the three lists must be
                // aligned. The loop length comes from guids alone.
                ArrayList<String> guids = intent.getStringArrayListExtra("guids");
                ArrayList<String> names = SelectorHelper.getResultDataNames();
                ArrayList<String> icons = intent.getStringArrayListExtra("icons");
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < guids.size(); i++) {
                    JSONObject obj = new JSONObject();
                    obj.put("openid", mDisableEncrypt ? guids.get(i) : JssdkSecurity.encryptUid(guids.get(i)));
                    obj.put("name", names.get(i));
                    obj.put("headImg", getDefalutIcon(icons.get(i)));
                    jsonArray.add(obj);
                }
                JSONObject obj = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
                obj.put("data", jsonArray);
                callJs(obj);
            }
        }
    }
}

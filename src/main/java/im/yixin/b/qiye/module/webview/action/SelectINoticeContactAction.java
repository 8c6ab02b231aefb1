/*
 * Opens a notice-recipient selector for a web page and reports the chosen people to JavaScript,
 * using the state kept in SelectContactBaseAction (mDisableEncrypt, mContainDepId, mSelctedSet,
 * mSelectedAccounts, mSelectedDeps). excute lifts the contact tree's visibility restriction on
 * every call. It then either opens a preview of the preselected accounts and departments or
 * launches the selector directly, and registers the action for the result. onActivityResult
 * expands a selected team into its members from TeamCache and hands any other first result to
 * handleDefaultResult. The response is either a flat user array or an object with users and depts,
 * depending on mContainDepId.
 */
package im.yixin.b.qiye.module.webview.action;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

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
import im.yixin.qiye.R;

import java.util.List;

public class SelectINoticeContactAction extends SelectContactBaseAction {
    public SelectINoticeContactAction(JSMessage jsMessage, YXWebViewFragment mWebFragment) {
        super(jsMessage, mWebFragment);
    }


    @Override
    public void excute() {
        SelectorConfig selectorConfig = SelectorConfig.fromJson(jsMessage.params);
        mDisableEncrypt = selectorConfig.isDisableEncrypt();
        // A resType of 1 sets mContainDepId, which is passed into the selector options and later
        // picks the flat response shape.
        mContainDepId = selectorConfig.resType == 1;
        // Unlike the department action this is unconditional; onActivityResult turns it off again.
        ContactTreeCache.getInstance().ignoreVisiblePermission(true);
        String title = AppState.getStringRes(R.string.auto_gen_stringid243);
        SelectorOptions options = SelectorFactory.createNoticeSelector(true, false, title, selectorConfig.getSelectedIds(), mContainDepId);
        requsetCode = 5;

        // With preselected ids the preview screen opens first, seeded with accounts and department
        // ids as separate lists. With none, the selector launches directly with the same options.
        if (selectorConfig.getSelectedIds().size() > 0) {
            SelectorPreViewActivity.start(mActivity, selectorConfig.getSelectAccounts(), selectorConfig.getSelectDeptIds(), options, requsetCode);
        } else {
            SelectorFactory.launch(mActivity, options, requsetCode);
        }
        JsActionManager.getInstance(mFragment).saveAction(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ContactTreeCache.getInstance().ignoreVisiblePermission(false);
        if (resultCode == Activity.RESULT_OK) {
            List<String> toIdList = SelectorHelper.getResultDataIds();
            List<Integer> toTypeList = SelectorHelper.getResultDataTypes();

            // A missing or empty selection still counts as success and is answered with an empty
            // data array.
            if (toIdList == null || toIdList.size() == 0) {
                JSONArray arr = new JSONArray();
                JSONObject responseData = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
                responseData.put("data", arr);
                callJs(responseData);
                return;
            }
            // Only the first result's type is examined. Type 2 is treated as a team
            // (TransmitAction's isteam flag reads it the same way) and only that first id is
            // expanded; entries after it are not sent on this path.
            int type = toTypeList.get(0);
            if (type == 2) {
                String teamId = toIdList.get(0);
                Team team = TeamCache.getInstance().getTeam(teamId);
                List<TeamMember> members = TeamCache.getInstance().getMembersInTeam(teamId);
                // If the cached member count differs from the team's member count, the cache is
                // incomplete. A member refresh is requested and the page gets a failure rather
                // than a partial list, so it would have to ask again.
                if (team.getMemberCount() != members.size()) {
                    TeamCache.getInstance().requestMemberList(teamId);
                    callJs(getBaseJSON(JsonParseUtil.JsResponseType.FAILURE));
                    return;
                }
                JSONArray arr = new JSONArray();
                for (TeamMember member : members) {

                    // The current user is left out of the expanded list, and members with no
                    // cached contact are skipped.
                    if (!member.getAccount().equals(AppState.getAccount())) {
                        Contact contact = ContactsDataCache.getInstance().getContact(member.getAccount());
                        if (contact != null) {
                            JSONObject userJson = new JSONObject();
                            String guid = mDisableEncrypt ? contact.getGuid() : JssdkSecurity.encryptUid(contact.getGuid());
                            // mSelctedSet holds guids in the same form they are sent (encrypted or
                            // not), so a member already in it is not sent twice. Because it is a
                            // field, it also filters against whatever it held before this result.
                            if (mSelctedSet.contains(guid)) {
                                continue;
                            }
                            userJson.put("openid", guid);
                            mSelctedSet.add(guid);
                            userJson.put("name", contact.getName());
                            userJson.put("headImg", getDefalutIcon(contact.getIcon()));
                            arr.add(userJson);
                        }
                    }
                }
                JSONObject responseData = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);

                // Both branches add the new users to mSelectedAccounts, creating it if null. With
                // mContainDepId the data is the plain user array; otherwise it is an object
                // pairing those users with the separately kept mSelectedDeps.
                if (mContainDepId) {
                    if (mSelectedAccounts == null) {
                        mSelectedAccounts = new JSONArray();
                    }
                    mSelectedAccounts.addAll(arr);
                    responseData.put("data", mSelectedAccounts);
                } else {
                    if (mSelectedAccounts == null) {
                        mSelectedAccounts = new JSONArray();
                    }
                    mSelectedAccounts.addAll(arr);
                    JSONObject responseObj = new JSONObject();
                    responseObj.put("users", mSelectedAccounts);
                    responseObj.put("depts", mSelectedDeps);
                    responseData.put("data", responseObj);
                }


                callJs(responseData);

            } else {
                //不为群聊转化类型的
                handleDefaultResult();
            }
        }
    }


}

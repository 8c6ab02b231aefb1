/*
 * Routes results that arrive through a RemoteDispatcher into the app's caches, preferences,
 * database tables and follow-up requests. The private constructor installs a filter whose accept
 * method sorts each Remote by its what code: session actions go to UrgeManager, HTTPS transactions
 * to handleHttpsResult, server pushes to handlePushTrans and logout signals to handleLogout. Many
 * branches issue further FNHttpClient requests rather than changing state themselves. Incremental
 * syncs rest on timetags kept in AccountPrefs, which handlers read when sending a request and
 * write back when a response or push arrives. Callers reach the shared instance through
 * getInstance and submit work with enqueue.
 */
package im.yixin.qiye.common.content;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.cleanup.AppCleaner;
import im.yixin.b.qiye.common.config.limit.LimitConfig;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.task.executor.TaskExecutor;
import im.yixin.b.qiye.common.ui.views.watermark.Watermark;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.model.dao.table.ContactTableHelper;
import im.yixin.b.qiye.model.dao.table.DepartmentTableHelper;
import im.yixin.b.qiye.model.dao.table.NoticesTableHelper;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.cloudstorage.DiskStorageDataManager;
import im.yixin.b.qiye.module.contact.ContactStatusCache;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.RequestContactCache;
import im.yixin.b.qiye.module.contact.VisiblePermissionHelper;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.b.qiye.module.favor.helper.FavorHelper;
import im.yixin.b.qiye.module.login.session.LoginAccountSaver;
import im.yixin.b.qiye.module.login.session.LoginHelper;
import im.yixin.b.qiye.module.login.session.LoginSyncManager;
import im.yixin.qiye.module.me.ProfileUtils;
import im.yixin.business.qiye.module.member.MemberList;
import im.yixin.business.qiye.module.member.SeniorLimitCache;
import im.yixin.b.qiye.module.session.urge.UrgeManager;
import im.yixin.b.qiye.module.settings.logic.FeedbackUnreadManager;
import im.yixin.b.qiye.module.sticker.helper.StickerHelper;
import im.yixin.b.qiye.module.teamsns.cache.FeedDraftCache;
import im.yixin.b.qiye.module.teamsns.cache.TopicListCache;
import im.yixin.b.qiye.module.teamsns.protocol.TeamsnsMsgCountManager;
import im.yixin.b.qiye.module.teamsns.protocol.TeamsnsProtocol;
import im.yixin.b.qiye.module.telemeeting.TelConHelp;
import im.yixin.b.qiye.module.telemeeting.config.TelConfigManager;
import im.yixin.b.qiye.module.todo.data.source.AlarmManager;
import im.yixin.b.qiye.module.todo.data.source.LabelsManager;
import im.yixin.b.qiye.module.todo.data.source.LabelsRemote;
import im.yixin.b.qiye.module.todo.data.source.MessageManager;
import im.yixin.b.qiye.module.todo.data.source.TasksManager;
import im.yixin.b.qiye.module.todo.data.source.TasksRemote;
import im.yixin.b.qiye.module.webview.FNUrlUtil;
import im.yixin.b.qiye.module.work.AppHelper;
import im.yixin.b.qiye.module.work.email.EmailHelper;
import im.yixin.b.qiye.module.work.email.EmailProvider;
import im.yixin.b.qiye.module.work.importantnotice.Notice;
import im.yixin.b.qiye.module.work.importantnotice.NoticeCache;
import im.yixin.b.qiye.module.work.importantnotice.SyncIMPNotice;
import im.yixin.b.qiye.module.work.model.AppGroupList;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.req.GetBatchUserInfoReqInfo;
import im.yixin.b.qiye.network.http.req.TSPutFeedReqInfo;
import im.yixin.b.qiye.network.http.req.UpdateMobileReqInfo;
import im.yixin.b.qiye.network.http.req.UpdateUserInfoReqInfo;
import im.yixin.b.qiye.network.http.res.ContactResInfo;
import im.yixin.b.qiye.network.http.res.DesktopOnlineUserResInfo;
import im.yixin.b.qiye.network.http.res.FavorDeleteResInfo;
import im.yixin.b.qiye.network.http.res.FavorListResInfo;
import im.yixin.b.qiye.network.http.res.FetchFavorResInfo;
import im.yixin.b.qiye.network.http.res.GetBetchUserInfoListResInfo;
import im.yixin.b.qiye.network.http.res.GetBindEmailResInfo;
import im.yixin.b.qiye.network.http.res.GetChildByDepIdResInfo;
import im.yixin.b.qiye.network.http.res.GetCompanyConfigResInfo;
import im.yixin.b.qiye.network.http.res.GetDepartmentResInfo;
import im.yixin.b.qiye.network.http.res.GetFeedbackUnreadResInfo;
import im.yixin.b.qiye.network.http.res.GetFrequentUserListResInfo;
import im.yixin.b.qiye.network.http.res.GetImportantNoticeResInfo;
import im.yixin.b.qiye.network.http.res.GetRemarkResInfo;
import im.yixin.b.qiye.network.http.res.GetUserInfoListResInfo;
import im.yixin.b.qiye.network.http.res.GetUserInfoResInfo;
import im.yixin.b.qiye.network.http.res.GetUserStatusResInfo;
import im.yixin.b.qiye.network.http.res.GetVisiblePermissionResInfo;
import im.yixin.b.qiye.network.http.res.InlineEmailAuthResInfo;
import im.yixin.b.qiye.network.http.res.InlineGetBindInfoResInfo;
import im.yixin.b.qiye.network.http.res.SetRemarkResInfo;
import im.yixin.b.qiye.network.http.res.StickerDeleteResInfo;
import im.yixin.b.qiye.network.http.res.StickerItemResInfo;
import im.yixin.b.qiye.network.http.res.StickersResInfo;
import im.yixin.b.qiye.network.http.res.TSCountResInfo;
import im.yixin.b.qiye.network.http.res.TSGetTopicListResInfo;
import im.yixin.b.qiye.network.http.res.UsersStatus;
import im.yixin.b.qiye.network.http.trans.GetBatchUserInfoTrans;
import im.yixin.b.qiye.network.http.trans.GetUserInfoTrans;
import im.yixin.b.qiye.network.http.trans.GetVisiblePermissionTrans;
import im.yixin.b.qiye.network.http.trans.SetFrequentUserTrans;
import im.yixin.b.qiye.network.http.trans.UpdateMobileTrans;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.b.qiye.nim.fnpush.msg.FavorChangeMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushAppRedMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushContactListChange;
import im.yixin.b.qiye.nim.fnpush.msg.PushEmailBindStateMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushKickOutMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushSetNickNameMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushTelFailureMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushTelStartMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushUpdateFrequentContactMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushUserModifyMyInfoMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushUserModifyPWMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushUserStateChangeMsg;
import im.yixin.b.qiye.nim.fnpush.msg.RemoveMobileMsg;
import im.yixin.b.qiye.nim.fnpush.msg.TaskMsg;
import im.yixin.b.qiye.nim.fnpush.msg.TaskNotificationMsg;
import im.yixin.b.qiye.nim.trans.NimTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RemoteResultHandler {
    /**
     * Created by getInstance on its first call and returned to every later caller; nothing here
     * resets it.
     */
    private static RemoteResultHandler instance;
    /**
     * The dispatcher that enqueue and cancel forward to, built once in the constructor together
     * with the filter that examines each incoming Remote.
     */
    private RemoteDispatcher manager;

    /**
     * Builds the handler on the first call and returns the same one afterwards; since the
     * constructor is private, this is the only way to obtain it.
     */
    public static RemoteResultHandler getInstance() {
        if (instance == null) {
            instance = new RemoteResultHandler();
        }
        return instance;
    }

    private RemoteResultHandler() {
        // The anonymous filter is where results enter this class: accept receives each Remote, and
        // its boolean result goes back to the dispatcher. Unlisted what codes, the session branch,
        // and valid pushes after handling all reach the final return true.
        manager = new RemoteDispatcher(new RemoteDispatcher.RemoteFilter() {

            @Override
            public boolean accept(Remote remote) {
                // A null remote is refused before getWhat is called on it.
                if (remote == null) return false;

                switch (remote.getWhat()) {
                    case 3000:
                        dispatchSessionMsg(remote);
                        break;
                    case 2000:
                        // Code 2000 carries an FNHttpsTrans. The cast comes before validation, so
                        // isTransValid sees null only when the payload itself is null.
                        FNHttpsTrans httpTrans = (FNHttpsTrans) remote.getPayload();
                        if (!isTransValid(httpTrans)) {
                            return false;
                        }
                        // Any exception thrown while applying the result is swallowed here. The
                        // transaction gets result code -1 and a message from a string resource,
                        // and the filter then returns true. Because the throw leaves
                        // handleHttpsResult early, its closing LoginSyncManager call is skipped on
                        // this path.
                        try {
                            return handleHttpsResult((FNHttpsTrans) remote.getPayload());
                        } catch (Exception e) {
                            httpTrans.setResCode(-1);
                            httpTrans.setResMsg(AppState.getStringRes(R.string.auto_gen_stringid108));
                        }
                        break;
                    // Code 7000 carries a NimTrans push. A push with no payload, or one that
                    // arrives while no account is stored, is logged and refused instead of
                    // handled.
                    case 7000:
                        NimTrans nimTrans = (NimTrans) remote.getPayload();
                        if (!isNimTransValid(nimTrans)) {
                            Logger.log("failed # valid trans");
                            return false;
                        }
                        handlePushTrans(nimTrans);
                        break;
                    // Logout signals always make the filter return false, whether or not the
                    // cleanup ran.
                    case 92000:
                        return handleLogout(remote);
                }

                return true;
            }
        });
    }

    /**
     * Runs AppCleaner only for action 92001; any other action under what 92000 does nothing.
     * Either way the result is false, which accept passes on.
     */
    private boolean handleLogout(Remote remote) {
        if (remote.getAction() == 92001) {
            AppCleaner.clean();
        }
        return false;
    }

    /**
     * Only actions 3026 to 3030 are handled, and each one hands the whole Remote to UrgeManager;
     * every other session action is dropped.
     */
    private void dispatchSessionMsg(Remote remote) {
        switch (remote.getAction()) {
            case 3026:
            case 3027:
            case 3028:
            case 3029:
            case 3030:
                UrgeManager.getInstance().handleRemote(remote);
                break;
        }
    }

    /**
     * Reacts to server pushes by action code. Most branches do not apply the pushed data; they
     * start a fresh request so current state is pulled from the server. A few write the pushed
     * value straight into a table or preferences, and several end the session through
     * LoginHelper.logout with a reason code. Each cast of getResData assumes the push carries the
     * class that matches its action.
     */
    private void handlePushTrans(NimTrans trans) {
        switch (trans.getAction()) {
            case 7001:
                PushUserStateChangeMsg pushUserMsg = (PushUserStateChangeMsg) trans.getResData();
                // The checks run in order. Type 2 logs out no matter which uids are listed.
                // Otherwise, state 2 logs out only when the own account is among the uids. Any
                // other change refreshes the user list from the stored contact timetag.
                ArrayList<String> uids = pushUserMsg.getUids();
                if (pushUserMsg.getType() == 2) {
                    LoginHelper.logout(6);
                } else if (pushUserMsg.getState() == 2 && uids.contains(AppState.getAccount())) {
                    LoginHelper.logout(2);
                } else {
                    FNHttpClient.getUserList(AccountPrefs.getCompanyId(), AccountPrefs.getLastUpdateContactTimetag());
                }
                break;
            case 7002:
                PushUserModifyPWMsg pushModifyPWMsg = (PushUserModifyPWMsg) trans.getResData();
                // A change pushed with client 8 and flag 1 logs out with reason 5. A change from
                // any other client except 1 logs out with reason 0. A change from client 1 is
                // ignored.
                if (pushModifyPWMsg.getClient() == 8 && pushModifyPWMsg.getFlag() == 1) {
                    LoginHelper.logout(5);
                } else if (pushModifyPWMsg.getClient() != 1) {
                    LoginHelper.logout(0);
                }
                break;
            case 7003:
                PushUserModifyMyInfoMsg pushMyInfoMsg = (PushUserModifyMyInfoMsg) trans.getResData();
                // When the push names no user, the own account's info is reloaded instead.
                FNHttpClient.getUserInfo((TextUtils.isEmpty(pushMyInfoMsg.getUpdateUid()) ? AppState.getAccount() : pushMyInfoMsg.getUpdateUid()), null);
                break;
            case 7005:
                FNHttpClient.getAppList(AppState.getAccount());
                break;
            case 7006: {
                // Removal and insertion both update the table first and only then rebuild the
                // notice message, passing false after a delete and true after an insert or update.
                NoticesTableHelper.deleteById(((SyncIMPNotice) trans.getResData()).getId());
                NoticeCache.createMsgAndSendNotify(false);
                break;
            }
            case 7007:
                NoticesTableHelper.insertOrUpdate(((Notice) trans.getResData()));
                NoticeCache.createMsgAndSendNotify(true);
                break;
            case 7008: {
                PushAppRedMsg pushAppRedMsg = (PushAppRedMsg) trans.getResData();
                int type = pushAppRedMsg.getType();
                // Type 0 from another account bumps the local feed counter without a request, and
                // the own account's posts are ignored. Type 1 asks the server for the counts
                // instead. Any other type does nothing.
                if (type == 0
                        && !TextUtils.equals(NimKit.getAccount(), pushAppRedMsg.getFromAccount())) {
                    TeamsnsMsgCountManager.getInstance().addFeedUnreadCount();
                } else if (type == 1) {
                    TeamsnsProtocol.getInstance().getCount(0, false, true);
                }
            }
            break;
            case 7010:
                TelConHelp.sendNotification((PushTelStartMsg) trans.getResData());
                break;
            case 7011:
                TelConHelp.sendErrorNotification((PushTelFailureMsg) trans.getResData());
                break;
            case 7016:
                PushEmailBindStateMsg pushMsg1 = (PushEmailBindStateMsg) trans.getResData();
                // Flag 0 first clears the recent email contact. In every case the inline binding
                // info is then reloaded, using the own account's email as held in
                // ContactsDataCache.
                if (pushMsg1.getFlag() == 0) {
                    EmailHelper.delectRecentContact();
                }
                FNHttpClient.getInlineBindInfo(ContactsDataCache.getInstance().getEmailByUserId(AppState.getAccount()));
                break;
            case 7017:
                PushSetNickNameMsg ntf1 = (PushSetNickNameMsg) trans.getResData();
                // Stores the pushed remark and moves the remark timetag to the push's update time,
                // the same timetag that later remark list requests send.
                ContactTableHelper.updateRemarkName(ntf1.getGuid(), ntf1.getRemark());
                AccountPrefs.setUpdateRemarkListTimetag(ntf1.getUpdateTime());
                break;
            case 7018:
                PushKickOutMsg pushMsg2 = (PushKickOutMsg) trans.getResData();
                // Only types 1, 2 and 3 end the session, mapped to logout reasons 6, 7 and 8; any
                // other type is ignored.
                switch (pushMsg2.getType()) {
                    case 1:
                        LoginHelper.logout(6);
                        break;
                    case 2:
                        LoginHelper.logout(7);
                        break;
                    case 3:
                        LoginHelper.logout(8);
                        break;
                    default:
                        break;
                }
                break;
            case 7019:
                StickerHelper.getCollectStickersRequest();
                break;
            case 7020: {
                // Special contacts keep their often-used state in a JSON object in AccountPrefs
                // keyed by guid, which is parsed, updated and written back. Ordinary contacts are
                // updated in the contact table. Either way, the frequent list timetag moves to the
                // push's update time, the same split used for results 2074 and 2075.
                PushUpdateFrequentContactMsg pushMsg3 = (PushUpdateFrequentContactMsg) trans.getResData();
                if (SpecialContactEnum.isSpecialContact(pushMsg3.getGuid())) {
                    JSONObject j = JSONObject.parseObject(AccountPrefs.getSpecialOftenContact());
                    j.put(pushMsg3.getGuid(), pushMsg3.getState());
                    AccountPrefs.setSpecialOftenContact(j.toJSONString());
                } else {
                    ContactTableHelper.updateOftenContact(pushMsg3.getGuid(), pushMsg3.getState());
                }
                AccountPrefs.setUpdateFrequentListTimetag(pushMsg3.getUpdateTime());
            }
            break;
            case 7022:
                // The type check lets a push with a missing or unexpected payload pass without a
                // cast error.
                if (trans.getResData() instanceof UsersStatus)
                    ContactStatusCache.getInstance().handleUsersStatusPush((UsersStatus) trans.getResData());
                break;
            case 7023: {
                // A null message is skipped. FavorHelper.filterPush decides from the sending
                // client whether the favourites must be fetched again.
                FavorChangeMsg msg = (FavorChangeMsg) trans.getResData();
                if (msg != null && !FavorHelper.filterPush(msg.getClient())) {
                    FNHttpClient.fetchFavor();
                }
            }
            break;
            case 7029:
                FNHttpClient.getCompanyCongig(AppState.getPassword());
                break;
            case 7032: {
                PushContactListChange pushMsg4 = (PushContactListChange) trans.getResData();
                // Flag 1 resets the department timetag to 0 before the switch, so any department
                // request below is sent with 0 instead of the stored value. Type 0 refreshes
                // departments, users and the senior list; type 1 refreshes users only; type 2
                // refreshes departments and the senior list. Other types keep only the reset.
                if (pushMsg4.getFlag() == 1) {
                    AccountPrefs.setLastUpdateDepartmentTimetag(0);
                }
                switch (pushMsg4.getType()) {
                    case 0:
                        FNHttpClient.getDepaetmentList(AppState.getPassword(), AccountPrefs.getLastUpdateDepartmentTimetag());
                        FNHttpClient.getUserList(AccountPrefs.getCompanyId(), AccountPrefs.getLastUpdateContactTimetag());
                        FNHttpClient.fetchSeniorList();
                        break;
                    case 1:
                        FNHttpClient.getUserList(AccountPrefs.getCompanyId(), AccountPrefs.getLastUpdateContactTimetag());
                        break;
                    case 2:
                        FNHttpClient.getDepaetmentList(AppState.getPassword(), AccountPrefs.getLastUpdateDepartmentTimetag());
                        FNHttpClient.fetchSeniorList();
                        break;
                    default:
                        break;
                }
            }
            break;
            case 7033: {
                FNHttpClient.getVisiblePermission();
                break;
            }
            case 7034: {
                RemoveMobileMsg removeMobileMsg = (RemoveMobileMsg) trans.getResData();
                // Pushes from client 1 are ignored. Otherwise account type 2 ends the session, and
                // any other account type only reloads its own user info.
                if (removeMobileMsg.getClient() != 1) {
                    if (AccountPrefs.getAccountType() == 2) {
                        //手机号登陆且被解绑
                        LoginHelper.logout(11);
                    } else {
                        FNHttpClient.getUserInfo(AppState.getAccount(), null);
                    }
                }
            }
            break;
            case 7035: {
                TaskMsg pushMsg5 = (TaskMsg) trans.getResData();
                // The type picks what to reload. Type 4 loads tasks and unread task messages, 3
                // loads only unread messages, 2 loads labels and 1 loads tasks; other types reload
                // nothing. Apart from the type, any nonzero action also registers a message alarm.
                switch (pushMsg5.getType()) {
                    case 4:
                        TasksRemote.getTasks();
                        FNHttpClient.fetchUnreadTaskMessages();
                        break;
                    case 3:
                        FNHttpClient.fetchUnreadTaskMessages();
                        break;
                    case 2:
                        LabelsRemote.getLabels();
                        break;
                    case 1:
                        TasksRemote.getTasks();
                        break;
                }

                if (pushMsg5.getAction() != 0) {
                    AlarmManager.getInstance().addMsgAlarm(pushMsg5);
                }
            }
            break;
            // Every task notification push goes straight to AlarmManager; nothing else in the
            // message is checked here.
            case 7036: {
                // 任务提醒
                TaskNotificationMsg pushMsg6 = ((TaskNotificationMsg) trans.getResData());
                // 任务提醒处理
                AlarmManager.getInstance().addTaskAlarm(pushMsg6);
            }
            break;
            // A payload of any other type is skipped without error.
            case 7037:
                //web版在线状态变化
                if (trans.getResData() != null && trans.getResData() instanceof UsersStatus) {
                    ContactsDataCache.getInstance().handleDesktopPushUpdate((UsersStatus) trans.getResData());
                }
                break;
            case 7039: {
                FNHttpClient.fetchSeniorList();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Applies one finished HTTPS transaction by its action code. Successful results are written
     * into tables, caches and preferences, sometimes with follow-up requests, while failures are
     * sorted mostly by command and result code. Unless it returns early on a 403 or -108 failure,
     * or throws, it ends by reporting the command to LoginSyncManager. It returns handle, which
     * only the 2026 success and the 2081 failure set to false.
     */
    private boolean handleHttpsResult(FNHttpsTrans httpTrans) {

        boolean handle = true; // 是否继续处理
        if (httpTrans.isSuccess()) {
            switch (httpTrans.getAction()) {
                case 2010: {
                    GetUserInfoListResInfo resInfo = (GetUserInfoListResInfo) httpTrans.getResData();
                    // A response without icons keeps the stored default icon URL.
                    String defaultIconUrl = resInfo.getIcons();
                    if (defaultIconUrl != null) {
                        AccountPrefs.setDefaultIconUrl(defaultIconUrl);
                    }

                    if (VisiblePermissionHelper.checkRefreshPermission(resInfo.getCl())) {
                        FNHttpClient.getVisiblePermission(0);
                    }

                    // The flag is taken from the stored timetag before that is overwritten with
                    // the response's: a stored 0 marks the first sync and gives 1. With stored 0,
                    // updateUserContact gets true and the frequent list is requested from 0. With
                    // stored 1234, updateUserContact gets false and the frequent list continues
                    // from its own stored timetag. Reading after the write would hide the first
                    // sync.
                    long lastUpdateContactTimetag = 0;
                    if (AccountPrefs.getLastUpdateContactTimetag() == 0) {
                        lastUpdateContactTimetag = 1;
                    }
                    AccountPrefs.setLastUpdateContactTimetag(resInfo.getTimetag());
                    ContactTableHelper.updateUserContact(resInfo, lastUpdateContactTimetag != 0);

                    long updateFrequentListTimetag = AccountPrefs.getUpdateFrequentListTimetag();
                    // On the first contact sync the frequent list timetag is reset too, so the
                    // frequent list is fetched from the start along with the fresh contacts.
                    if (lastUpdateContactTimetag != 0) {
                        AccountPrefs.setUpdateFrequentListTimetag(0);
                        updateFrequentListTimetag = 0;
                    }
                    // The remark list always continues from its own stored timetag, even on the
                    // first contact sync.
                    FNHttpClient.getFrequentUserList(updateFrequentListTimetag);
                    FNHttpClient.getRemarkList(AccountPrefs.getUpdateRemarkListTimetag());
                    // Visibility rules are applied again to the new contacts only if they have
                    // already been loaded.
                    if (VisiblePermissionHelper.visibleInfo != null) {
                        VisiblePermissionHelper.updateVisiblePermission();
                    }
                }
                break;
                case 2009: {
                    // The converted contacts are stored in the table before the uid decides which
                    // cache receives them.
                    GetUserInfoResInfo resInfo = (GetUserInfoResInfo) ((GetUserInfoTrans) httpTrans).getResData();
                    List<Contact> contacts = GetUserInfoResInfo.convert2Contact(resInfo);
                    ContactTableHelper.insertOrUpdate(contacts);

                    // uid stays null when the response has no user. A null, empty or "0" uid all
                    // take the not-active branch.
                    String uid = null;
                    GetUserInfoResInfo.User user = resInfo.getUser();
                    if (user != null) {
                        uid = user.getUserId();
                    }
                    if (TextUtils.isEmpty(uid) || TextUtils.equals(uid, "0")) {
                        // 非当前公司用户，只需要缓存
                        ContactsDataCache.getInstance().addOrUpdateNotActiveContact(contacts, false);
                    } else {
                        ContactsDataCache.getInstance().addOrUpdateContact(contacts, false, false);
                        // Only a response about the logged-in account refreshes login status, user
                        // type, flags and binding state.
                        if (AppState.getAccount().equals(uid)) {
                            //修改状态切换
                            AppState.setLoginStatus(user.getUserType());
                            AccountPrefs.setUserType(user.getUserType());
                            GetUserInfoResInfo.ConInfo contactDetail = resInfo.getContactDetail();
                            AccountPrefs.setEmailBind(user.getBits());
                            // the user's flags (UserFlags) come as the bits of the own user info
                            AccountPrefs.setUserConfig(String.valueOf(user.getBits()));
                            // Account type 2 stores the app account as country code, a dash and
                            // the bound mobile; for example, code "86" and mobile "123" give
                            // "86-123". If the mobile is no longer bound, the session ends
                            // instead, yet the binding flags and the saved login account below are
                            // still written. Other account types store the email.
                            if (AccountPrefs.getAccountType() == 2) {
                                if (contactDetail.getIsMobileBind() == 0) {
                                    //手机号登陆且被解绑
                                    LoginHelper.logout(11);
                                } else {
                                    AccountPrefs.setAppAccount(contactDetail.getCountryCode() + "-" + contactDetail.getBindMobile());
                                }
                            } else {
                                AccountPrefs.setAppAccount(contactDetail.getEmail());
                            }
                            AccountPrefs.setMobileBind(contactDetail.getIsMobileBind());
                            AccountPrefs.setEmailBind(contactDetail.getIsEmailBind());
                            String bindMobile = contactDetail.getBindMobile();
                            LoginAccountSaver.saveLoginAccount(contactDetail.getCountryCode(), bindMobile);
                        }
                    }
                }
                break;
                case 2014: {
                    GetUserStatusResInfo res = (GetUserStatusResInfo) httpTrans.getResData();
                    FNPreferences.STATUS.put(res.getValue().getStatus());
                }
                break;
                case 2013:
                    ContactStatusCache.getInstance().updateContactStatus(httpTrans);
                    break;
                case 2025:   //获取应用列表
                    // The app group set is requested only after the app list has been saved.
                    AppHelper.saveAppList(httpTrans);
                    FNHttpClient.getUserAppGroupSet();
                    break;
                case 2177:   //获取应用分组
                    // A missing or differently typed payload is skipped instead of failing the
                    // cast.
                    if (httpTrans != null && httpTrans.getResData() instanceof AppGroupList) {
                        AppGroupList list = (AppGroupList) httpTrans.getResData();
                        if (list != null) {
                            AppHelper.updateAppGroupItem(list.getList());
                        }
                    }
                    break;
                case 2026:
                    FNUrlUtil.receiveWebAppList(httpTrans);
                    // After handing the web app list to FNUrlUtil, the method reports false
                    // instead of true.
                    handle = false;
                    break;
                case 2162:
                    //PC、web在线状态
                    if (httpTrans != null && httpTrans.getResData() instanceof DesktopOnlineUserResInfo) {
                        DesktopOnlineUserResInfo info = (DesktopOnlineUserResInfo) httpTrans.getResData();
                        ContactsDataCache.getInstance().updateDesktopUsersStatus(info.getResult());
                    }
                    break;
                case 2011: //修改个人信息
                    // Reads the request, not the response: the profile fields the user sent are
                    // applied locally once the server has accepted them.
                    ProfileUtils.updateContactInfo((UpdateUserInfoReqInfo) httpTrans.getReqData());
                    break;
                case 2048://获取重要通知列表
                    GetImportantNoticeResInfo resInfo = (GetImportantNoticeResInfo) httpTrans.getResData();
                    // The notice table is emptied before the new list is inserted, so notices
                    // absent from the response disappear. The rebuild is passed false, as after a
                    // pushed deletion.
                    NoticesTableHelper.deleteAll();
                    NoticesTableHelper.insertOrUpdate(resInfo.getList());
                    NoticeCache.createMsgAndSendNotify(false);
                    break;
                case 2120: {
                    //获取公司配置
                    GetCompanyConfigResInfo resInfo1 = (GetCompanyConfigResInfo) httpTrans.getResData();
                    AccountPrefs.setShowContactsNumber(resInfo1.getIsDisplayNum());
                    AccountPrefs.setCanSearch(resInfo1.getCanSearch());
                    AccountPrefs.setCardFields(JSONArray.toJSONString(resInfo1.getFields()));
                    AccountPrefs.setTaskReceiverLimit(resInfo1.getTaskReceiverLimit()); // 任务控制配置
                    AccountPrefs.setVideoMemberLimit(resInfo1.getVideoMemberLimit());
                    // A file-expire value of 0 leaves both codes at 0. Any other value n gives
                    // primaryCode n + 1 and secondaryCode n; for example, 7 gives 8 and 7.
                    int primaryCode = resInfo1.getFileExpire() == 0 ? 0 : resInfo1.getFileExpire() + 1;
                    LimitConfig.primaryCode = primaryCode;
                    LimitConfig.secondaryCode = resInfo1.getFileExpire();

                    NimKit.getSDKOptions();
                    //水印
                    int old = AccountPrefs.getAllowWaterMark();
                    // The previous watermark setting is read before this write so that Watermark
                    // can log the old and new values together.
                    AccountPrefs.setAllowWaterMark(resInfo1.getWaterMark());
                    Watermark.logWatermarkStyle(old, resInfo1.getWaterMark());
                    //相关操作客户端总开关配置
                    AccountPrefs.setCloseClientFileAssistantOpen(resInfo1.getIsCloseClientFile());
                    AccountPrefs.setCloseClientFileShare(resInfo1.getIsCloseClientFileShare());
                }
                break;
                case 2074: {
                    // A null or empty list leaves the frequent contacts and their timetag
                    // unchanged. Otherwise the items are sorted by their own ordering, and the
                    // last one's update time becomes the new timetag. The special-contact JSON is
                    // written back once, after the loop.
                    List<GetFrequentUserListResInfo.FrequenResItem> items = ((GetFrequentUserListResInfo) httpTrans.getResData()).getItems();
                    if (items != null && items.size() > 0) {
                        Collections.sort(items);
                        JSONObject j = JSONObject.parseObject(AccountPrefs.getSpecialOftenContact());
                        for (GetFrequentUserListResInfo.FrequenResItem item : items) {
                            // 是否为特殊常用联系人
                            if (SpecialContactEnum.isSpecialContact(item.getGuid())) {
                                j.put(item.getGuid(), item.getState());
                            } else {
                                ContactTableHelper.updateOftenContact(item.getGuid(), item.getState());
                            }
                        }
                        AccountPrefs.setUpdateFrequentListTimetag(items.get(items.size() - 1).getUpdateTime());
                        AccountPrefs.setSpecialOftenContact(j.toJSONString());
                    }
                }
                break;
                case 2121: {
                    // Same pattern as the frequent list: nothing happens on a null or empty list,
                    // and the last item after sorting sets the remark timetag for the next remark
                    // request.
                    List<GetRemarkResInfo.RemarkItem> items = ((GetRemarkResInfo) httpTrans.getResData()).getItems();
                    if (items != null && items.size() > 0) {
                        Collections.sort(items);
                        for (GetRemarkResInfo.RemarkItem item : items) {
                            ContactTableHelper.updateRemarkName(item.getGuid(), item.getRemark());
                        }
                        AccountPrefs.setUpdateRemarkListTimetag(items.get(items.size() - 1).getUpdateTime());
                    }
                }
                break;
                case 2073: {
                    // A single remark set by the user is stored, and its update time becomes the
                    // remark timetag, as for push 7017.
                    SetRemarkResInfo remarkResInfo = (SetRemarkResInfo) httpTrans.getResData();
                    ContactTableHelper.updateRemarkName(remarkResInfo.getGuid(), remarkResInfo.getRemark());
                    AccountPrefs.setUpdateRemarkListTimetag(remarkResInfo.getUpdateTime());
                }
                break;
                case 2052: { //获取绑定邮箱列表
                    GetBindEmailResInfo res = (GetBindEmailResInfo) httpTrans.getResData();
                    // The bound emails are kept as a JSON string, and the loaded flag records that
                    // this list has been fetched.
                    AccountPrefs.setBindMail(JSONObject.toJSONString(res.getEmails()));
                    FNPreferences.IS_LOAD_BIND_EMAIL.put(true);
                }
                break;
                case 2089: {
                    //取收藏列表
                    FetchFavorResInfo fetchFavorResInfo = (FetchFavorResInfo) httpTrans.getResData();
                    // The favourites timetag is saved before the favourites themselves are
                    // applied.
                    AccountPrefs.setFetchFavorAction(fetchFavorResInfo.getTimetag());
                    FavorHelper.updateFavor(fetchFavorResInfo.getFavors());
                    break;
                }
                case 2087: {
                    // 删除收藏成功
                    FavorDeleteResInfo favorDeleteResInfo = (FavorDeleteResInfo) httpTrans.getResData();
                    FavorHelper.deleteFavor(favorDeleteResInfo.getList());
                }
                break;
                // A successful list clears the exceeded state that the 438/413 failure below sets,
                // then applies any favourites it carries.
                case 2088: {
                    // 获取收藏列表
                    FavorHelper.favorExceed(false);
                    FavorListResInfo fetchFavorResInfo = (FavorListResInfo) httpTrans.getResData();
                    if (fetchFavorResInfo != null) {
                        FavorHelper.updateFavor(fetchFavorResInfo.getFavors());
                    }
                }
                break;
                case 2081: //批量取单个人信息
                    // Request and response come from the same transaction. The fetched contacts
                    // are cached, then the requested ids are removed from RequestContactCache so
                    // it can move to its next request. The failure branch removes them as well, so
                    // the cache moves on either way.
                    GetBatchUserInfoTrans userInfoTrans = (GetBatchUserInfoTrans) httpTrans;
                    GetBatchUserInfoReqInfo batchUserInfoReqInfo = (GetBatchUserInfoReqInfo) userInfoTrans.getReqData();
                    GetBetchUserInfoListResInfo betchUserInfoListResInfo = (GetBetchUserInfoListResInfo) userInfoTrans.getResData();
                    ContactsDataCache.getInstance().addOrUpdateContact(betchUserInfoListResInfo.getContacts(), true, false);

                    removeRequestContacts(batchUserInfoReqInfo.getUserIds());
                    break;
                case 2075: { //设置常用通讯录结果
                    // The timetag is written on every pass, so the last sorted item's update time
                    // is what remains. The special-contact JSON is written back once after the
                    // loop.
                    List<GetFrequentUserListResInfo.FrequenResItem> items = ((GetFrequentUserListResInfo) ((SetFrequentUserTrans) httpTrans).getResData()).getItems();
                    Collections.sort(items);
                    JSONObject j = JSONObject.parseObject(AccountPrefs.getSpecialOftenContact());
                    for (GetFrequentUserListResInfo.FrequenResItem item : items) {
                        // 是否为特殊常用联系人
                        if (SpecialContactEnum.isSpecialContact(item.getGuid())) {
                            j.put(item.getGuid(), item.getState());
                        } else {
                            ContactTableHelper.updateOftenContact(item.getGuid(), item.getState());
                        }
                        AccountPrefs.setUpdateFrequentListTimetag(item.getUpdateTime());
                    }
                    AccountPrefs.setSpecialOftenContact(j.toJSONString());
                }
                break;
                case 2071: {
                    //更新绑定手机号码成功之后
                    UpdateMobileReqInfo reqInfo = (UpdateMobileReqInfo) ((UpdateMobileTrans) httpTrans).getReqData();
                    // The saved login account comes from the request's country code and mobile;
                    // the response is not read.
                    LoginAccountSaver.saveLoginAccount(reqInfo.getCountryCode(), reqInfo.getMobile());
                }
                break;
                case 2118: {
                    //获取部门
                    GetDepartmentResInfo departmentResInfo = (GetDepartmentResInfo) httpTrans.getResData();
                    // The department timetag is saved before the departments are written.
                    AccountPrefs.setLastUpdateDepartmentTimetag(departmentResInfo.getTimetag());
                    DepartmentTableHelper.insertOrUpdate(departmentResInfo.getDeps());
                    if (VisiblePermissionHelper.visibleInfo != null)
                        DepartmentTableHelper.updateDepartmentVisible(VisiblePermissionHelper.visibleInfo.getV(), VisiblePermissionHelper.visibleInfo.getH());
                    // A null or empty department list skips both rebuilds. The department cache is
                    // rebuilt on the calling thread first. The contact tree is rebuilt afterwards
                    // on the background executor, so it may finish after this method has returned.
                    if (departmentResInfo.getDeps() != null && departmentResInfo.getDeps().size() > 0) {
                        //更新部门缓存
                        DepartmentDataCache.getInstance().buildCache();
                        TaskExecutor.getInstance().getBackgroundExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                //更新tree缓存
                                ContactTreeCache.getInstance().buildTree();
                            }
                        });
                    }
                    break;
                }
                case 2122: // 可见权限
                    VisiblePermissionHelper.saveRemoteVisibleInfo((GetVisiblePermissionResInfo) ((GetVisiblePermissionTrans) httpTrans).getResData());
                    break;
                case 2119: {
                    GetChildByDepIdResInfo byDepIdResInfo = (GetChildByDepIdResInfo) httpTrans.getResData();
                    // The response's icons replace the stored default only when the stored value
                    // is the literal "{}" and the response carries icons; any other stored value
                    // is kept.
                    String icon = byDepIdResInfo.getIcons();
                    //更新默认icon图
                    if ("{}".equals(AccountPrefs.getDefaultIconUrl()) && icon != null) {
                        AccountPrefs.setDefaultIconUrl(icon);
                    }
                    //获取部门
                    List<Department> departmentList = byDepIdResInfo.getDeps();
                    List<ContactResInfo> clList = byDepIdResInfo.getCl();
                    DepartmentTableHelper.insertOrUpdate(departmentList);
                    // The department's contacts are inserted with 0 as the second argument.
                    // Visibility is then applied again without the visibleInfo check that 2010 and
                    // 2118 make.
                    ContactTableHelper.insertOrUpdateContactInfos(clList, 0);
                    VisiblePermissionHelper.updateVisiblePermission();
                    break;
                }
                case 2090:
                    TelConfigManager.getInstance().receiveMyConfig(httpTrans);
                    break;

                case 2077:
                    StickerHelper.addCollectStickerItem((StickerItemResInfo) httpTrans.getResData());
                    break;

                case 2078:
                    StickerHelper.deleteCollectStickers(((StickerDeleteResInfo) httpTrans.getResData()).getList());
                    break;

                case 2080:
                    StickersResInfo collectList = (StickersResInfo) httpTrans.getResData();
                    StickerHelper.updateCollectStickers(collectList);
                    // The emoticon update time follows the collect list's timetag, after the
                    // stickers have been applied.
                    AccountPrefs.setLastEmoticonUpdateTime(collectList.getTimetag());
                    break;

                case 2079:
                    StickerHelper.moveCollectStickers((StickersResInfo) httpTrans.getResData());
                    break;

                case 2040: {
                    TSCountResInfo countResInfo = (TSCountResInfo) httpTrans.getResData();
                    TeamsnsMsgCountManager.getInstance().setFeedUnreadCount(countResInfo.getNewFeed());
                    TeamsnsMsgCountManager.getInstance().setMsgUnreadCount(countResInfo.getRelated());
                    // The last-message account is set only when both the message and its object
                    // are present; concatenating with "" turns the uid into a String.
                    if (countResInfo.getMyLastMsg() != null && countResInfo.getMyLastMsg().getObject() != null) {
                        TeamsnsMsgCountManager.getInstance().setLastMsgAccount(countResInfo.getMyLastMsg().getObject().getUid()
                                + "");
                    }
                }
                break;
                case 2046: {
                    TSGetTopicListResInfo res = (TSGetTopicListResInfo) httpTrans.getResData();
                    // A null response leaves the topic cache as it was.
                    if (res == null) break;
                    TopicListCache.getInstance().updateCache(res.getTopics());
                }
                break;
                case 2031: {// 提交动态，清除草稿
                    // The draft id comes from the request, so the draft that was posted is deleted
                    // once the server accepts it.
                    TSPutFeedReqInfo req = (TSPutFeedReqInfo) httpTrans.getReqData();
                    FeedDraftCache.getInstance().deleteDraft(req.getDraftId(), false);
                    break;
                }
                case 2131:
                case 2132:
                case 2133:
                case 2137:
                case 2138:
                case 2139:
                case 2178:
                    TasksManager.getInstance().onHttpsComplete(httpTrans);
                    break;
                case 2143:
                case 2144:
                    MessageManager.getInstance().onHttpsComplete(httpTrans);
                    break;
                case 2134:
                case 2135:
                case 2136:
                    LabelsManager.getInstance().onHttpsComplete(httpTrans);
                    break;
                case 2067: {
                    InlineGetBindInfoResInfo res = (InlineGetBindInfoResInfo) httpTrans.getResData();
                    FNPreferences.BIND_INLINE_MAIL.put(JSONObject.toJSONString(res.getAllBind()));
                    FNPreferences.IS_LOAD_BIND_INLINE_EMAIL.put(true);
                    break;
                }
                case 2066:
                    EmailProvider.saveEmaiAuthCookie((InlineEmailAuthResInfo) httpTrans.getResData());
                    break;
                case 2060: {
                    GetFeedbackUnreadResInfo info = (GetFeedbackUnreadResInfo) httpTrans.getResData();
                    FeedbackUnreadManager manager = FeedbackUnreadManager.getInstance();
                    // Unread is set only when the response value is exactly 1. The check time is
                    // this device's clock when the result arrives.
                    manager.setUnread(info.getUnread() == 1);
                    manager.setLastCheckTime(System.currentTimeMillis());
                    break;
                }
                // Cloud disk results go to DiskStorageDataManager with the whole transaction, one
                // method per action.
                case 2152:
                    DiskStorageDataManager.createFolder(httpTrans);
                    break;
                case 2150:
                    DiskStorageDataManager.rename(httpTrans);
                    break;
                case 2153:
                    DiskStorageDataManager.syncDiskFile(httpTrans);
                    break;
                case 2155:
                    DiskStorageDataManager.syncDiskPermission(httpTrans);
                    break;
                case 2179:
                    // Payloads other than a MemberList are skipped; the limits are applied with
                    // true.
                    if (httpTrans != null && httpTrans.getResData() instanceof MemberList) {
                        MemberList memberList = (MemberList) httpTrans.getResData();
                        SeniorLimitCache.getInstance().applyLimits(memberList, true);
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Failed transactions: apart from 2081, the choice rests on the command code and the
            // result code, not the action.
            switch (httpTrans.getAction()) {
                case 2081:
                    // The failed batch request's ids are still removed from RequestContactCache,
                    // as after a success, and handle becomes false.
                    removeRequestContacts(((GetBatchUserInfoReqInfo) httpTrans.getReqData()).getUserIds());
                    handle = false;
                    break;
                default:
                    // Command 410 only sets requestAppStatus to 1. For any other command of 400 or
                    // above, result code 403 or -108 logs out with reason 1 and returns false at
                    // once, which skips the LoginSyncManager call below.
                    if (httpTrans.getCmd() == 410) {
                        AppHelper.requestAppStatus = 1;
                    } else if (httpTrans.getCmd() >= 400) {
                        if (httpTrans.getResCode() == 403 || httpTrans.getResCode() == -108) {
                            LoginHelper.logout(1);
                            return false;
                        }

                    }
                    // Command 438 with result code 413 marks the favourites as exceeded and still
                    // applies any favourites the failure response carried.
                    if (httpTrans.getCmd() == 438 && httpTrans.getResCode() == 413) {
                        FavorHelper.favorExceed(true);
                        FavorListResInfo fetchFavorResInfo = (FavorListResInfo) httpTrans.getResData();
                        if (fetchFavorResInfo != null) {
                            FavorHelper.updateFavor(fetchFavorResInfo.getFavors());
                        }
                    }
                    break;
            }
        }

        // Reached by every success and by every failure that did not log out, so LoginSyncManager
        // hears of each such finished command.
        LoginSyncManager.getInstance().onCommandFinished(httpTrans.getCmd());

        return handle;
    }

    /**
     * Shared by the success and failure branches of 2081, so both release the requested ids the
     * same way.
     */
    private void removeRequestContacts(List<String> users) {
        RequestContactCache.getInstance().removeAndNextRequest(users);
    }

    /**
     * Refuses a null transaction, and any command of 400 or above while no account is stored. For
     * example, command 410 is dropped once the stored account is empty, while a command below 400
     * still passes.
     */
    public boolean isTransValid(HttpTrans trans) {
        if (trans == null) {
            return false;
        }
        if (TextUtils.isEmpty(AccountPrefs.getAccount()) && trans.getCmd() >= 400) {
            return false;
        }
        return true;
    }

    /**
     * Stricter than isTransValid: while no account is stored, every push is refused, whatever its
     * content.
     */
    public boolean isNimTransValid(Payload trans) {
        if (trans == null) {
            return false;
        }
        if (TextUtils.isEmpty(AccountPrefs.getAccount())) {
            return false;
        }
        return true;
    }

    /**
     * Submits a remote to the dispatcher built in the constructor through its dispatch method.
     */
    public void enqueue(Remote remote) {
        manager.dispatch(remote);
    }

    /**
     * Forwards to the dispatcher's post method instead of dispatch; this class adds no logic of
     * its own here.
     */
    public void cancel(Remote remote) {
        manager.post(remote);
    }

    /**
     * Exposes the dispatcher so callers can work with it directly.
     */
    public RemoteDispatcher getManager() {
        return manager;
    }
}

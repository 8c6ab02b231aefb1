/*
 * Static helpers for message favorites: adding and deleting them, syncing pending changes with the
 * server, decoding a favorite's stored content by its type code, and matching favorites against
 * search text. Adds and local deletes go to FavorManager as tasks on the shared TaskExecutor, so
 * callers on the UI thread are not blocked. syncRequest pushes unsynced adds, then unsynced
 * deletes, then optionally fetches everything, all inside one background task. getSearchKey relies
 * on getAttach to turn stored content into a typed object. AccountPrefs holds the shared flags:
 * first favor action, favor exceed, and invalid offline favor.
 */
package im.yixin.b.qiye.module.favor.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.search.SearchQuery;
import im.yixin.b.qiye.common.search.TextMatcher;
import im.yixin.b.qiye.common.task.executor.TaskExecutor;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.qiye.common.util.CollectionUtils;
import im.yixin.qiye.common.util.RemoteUtils;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.model.dao.table.FavorTableHelper;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.favor.model.FavorManager;
import im.yixin.b.qiye.module.favor.model.FavorModel;
import im.yixin.b.qiye.module.favor.model.TextAttach;
import im.yixin.b.qiye.module.session.attachment.VideoAttachment2;
import im.yixin.b.qiye.module.session.attachment.QuestionAttachment;
import im.yixin.b.qiye.module.session.attachment.AppAideTipAttachment;
import im.yixin.b.qiye.module.session.model.FileAttachmentBean;
import im.yixin.b.qiye.module.session.model.FolderModel;
import im.yixin.b.qiye.module.session.model.ImageAttachmentBean;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.teamsns.model.UrlShare;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.res.AppAideInfo;
import im.yixin.b.qiye.network.http.res.MergeMsgsInfo;
import im.yixin.qiye.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FavorHelper {

    private static final String TAG = "FavorHelper";

    /**
     * Reads the first-favor flag from AccountPrefs. addFavor checks it to decide whether to show
     * the one-time hint dialog.
     */
    public static boolean isFirstFavorAction() {
        return AccountPrefs.isSetFirstFavorAction();
    }

    /**
     * Stores false for the first-favor flag. addFavor calls this before it shows the hint dialog.
     */
    public static void setFirstFavorAction() {
        AccountPrefs.setFirstFavorAction(false);
    }

    /**
     * Wraps the single message in a one-element list, so both overloads share the same first-use
     * check and async path.
     */
    public static void addFavor(final Context context, IMMessage msg) {
        final List<IMMessage> messageList = new ArrayList<>(1);
        messageList.add(msg);
        addFavor(context, messageList);
    }

    /**
     * On first use the flag is cleared before the dialog appears, and the messages are queued only
     * from the dialog button's click handler. Otherwise they are queued at once.
     */
    public static void addFavor(final Context context, final List<IMMessage> messageList) {
        if (isFirstFavorAction()) {
            setFirstFavorAction();
            ConfirmDialog.showOneButtonDialog(context, R.string.how_query_favor, R.string.first_favor_hint, R.string.i_know, false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _addFavor(messageList);
                }
            });
        } else {
            _addFavor(messageList);
        }
    }

    /**
     * A null or empty id returns without showing a dialog. Confirming starts the async local
     * delete by message id, and cancelling does nothing.
     */
    public static final void hintForDeleteFavor(Context context, final String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }

        ConfirmDialog.createOkCancelDialog(context, "", context.getString(R.string.confirm_delete_favor), true, new ConfirmDialog.ConfirmListener() {
            @Override
            public void doOkAction() {
                deleteFavor(id);
            }

            @Override
            public void doCancelAction() {
            }
        }).show();
    }

    /**
     * Shows a LoadingDialog with the add-success drawable and the given hint text.
     */
    public static void processHint(Context context, String hint) {
        Drawable add_success = context.getResources().getDrawable(R.drawable.hint_add_success);
        LoadingDialog.show(context, add_success, hint, true);
    }

    /**
     * Runs addFavorFromLocal on the shared executor rather than on the caller's thread.
     */
    private static void _addFavor(final List<IMMessage> messageList) {
        doAsync(new Runnable() {
            @Override
            public void run() {
                FavorManager.getInstance().addFavorFromLocal(messageList);
            }
        });
    }

    /**
     * Deletes locally by message id on the shared executor.
     */
    public static void deleteFavor(final String msgid) {
        doAsync(new Runnable() {
            @Override
            public void run() {
                FavorManager.getInstance().deleteFavorFromLocal(msgid);
            }
        });
    }

    /**
     * Unlike the String overload, this calls FavorManager on the caller's thread, using favor ids
     * instead of a message id.
     */
    public static void deleteFavor(Long[] favorId) {
        FavorManager.getInstance().deleteFavorFromServer(favorId);
    }

    /**
     * Also runs synchronously on the caller's thread.
     */
    public static void updateFavor(final List<FavorModel> list) {
        FavorManager.getInstance().syncFavors(list);
    }

    /**
     * A non-empty list is sent to the server. An empty list only resets the exceed flag through
     * favorExceed(false), and only when that flag is set.
     */
    private static void synFavors(List<FavorModel> list) {
        if (!CollectionUtils.isEmpty(list)) {
            FNHttpClient.addFavor(list);
        } else {
            if (AccountPrefs.isFavorExceed()) {
                favorExceed(false);
            }
        }
    }

    /**
     * Runs three steps in order inside a single background task: upload unsynced adds, send
     * unsynced deletes by id, then fetch all favors if isGetAll is set. isInvalidOfflineFavor
     * turns on pruning of expired image and file favors before the upload.
     */
    public static void syncRequest(final boolean isGetAll, final boolean isInvalidOfflineFavor) {
        doAsync(new Runnable() {

            @Override
            public void run() {
                // upadt server
                List<FavorModel> list = FavorManager.getInstance().getUnSyncAddFavors(true);
                // A null add list skips only the upload; the delete and fetch steps below still
                // run.
                if (null != list) {
                    if (isInvalidOfflineFavor) {
                        List<String> deleteIds = new ArrayList<String>(1);

                        List<FavorModel> fileFavors = new ArrayList<FavorModel>(1);
                        List<FavorModel> other = new ArrayList<FavorModel>(1);
                        // image and file favors whose uploaded file has expired are dropped locally
                        for (FavorModel favorModel : list) {
                            // Types 3 and 4 are image and file, matching getAttach. Only these
                            // carry a file creation time and expiry to check.
                            if ((3 == favorModel.getType() || 4 == favorModel.getType())
                                    && FileUtil.isExpiredEt(favorModel.getFileCreateTime(), favorModel.getFileExpire())) {
                                deleteIds.add(favorModel.getMsgUUID());
                            }
                        }
                        // The invalid-offline flag is set only when the table delete reports
                        // success. When nothing has expired, an empty id array is passed.
                        if (FavorTableHelper.deleteFavor(deleteIds.toArray(new String[deleteIds.size()]))) {
                            AccountPrefs.setInvalidOfflineFavor(true);
                        }

                        // invalid is reset to false at the end of each pass, so one skipped favor
                        // does not mark the next one as invalid. Example: list [A (type 3,
                        // expired), B (type 1)] gives deleteIds [A's UUID], so A is skipped and B
                        // goes to other.
                        boolean invalid = false;
                        for (FavorModel model : list) {
                            for (String id : deleteIds) {
                                if (id.equals(model.getMsgUUID())) {
                                    invalid = true;
                                    break;
                                }
                            }
                            if (!invalid) {
                                // Image and file favors that survive pruning go to addFileFavor.
                                // All other types go to addFavor.
                                if (4 == model.getType() || 3 == model.getType()) {
                                    fileFavors.add(model);
                                } else {
                                    other.add(model);
                                }
                            }
                            invalid = false;
                        }

                        // File favors and other favors go out in separate requests. When both
                        // lists are non-empty, both requests are sent in this call.
                        if (!CollectionUtils.isEmpty(fileFavors)) {
                            FNHttpClient.addFileFavor(fileFavors);
                        }
                        if (!CollectionUtils.isEmpty(other)) {
                            FNHttpClient.addFavor(other);
                        }
                        // When every favor was pruned or none remained, the exceed flag is reset
                        // the same way synFavors does for an empty list.
                        if (CollectionUtils.isEmpty(fileFavors) && CollectionUtils.isEmpty(other)) {
                            if (AccountPrefs.isFavorExceed()) {
                                favorExceed(false);
                            }
                        }
                    } else {
                        synFavors(list);
                    }
                }

                // The list variable is reused for pending deletes. These are sent by numeric id
                // from getId, not by message UUID, and are copied into a long array for the
                // request.
                list = FavorManager.getInstance().getUnSyncDeleteFavors(true);
                if (null != list && !list.isEmpty()) {
                    long[] favorId = new long[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        favorId[i] = list.get(i).getId();
                    }
                    FNHttpClient.deleteFavor(favorId);
                }

                // pull server
                if (isGetAll) {
                    // The full server fetch happens only when isGetAll is true.
                    FNHttpClient.fetchFavor();
                }
            }
        });
    }

    /**
     * Every async helper here hands its Runnable to the same TaskExecutor executor.
     */
    private static void doAsync(Runnable runnable) {
        TaskExecutor.getInstance().getExecutor().execute(runnable);
    }

    /**
     * The cast is unchecked, so the real class of the result is chosen by the type code, not by T.
     * A T that does not match fails at the caller's assignment. Parse errors are logged and return
     * null, and unknown type codes also return null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T getAttach(FavorModel favor) {
        T attach = null;
        try {
            switch (favor.getType()) {
                case 1: // text
                    attach = (T) JSON.parseObject(favor.getContent(), TextAttach.class);
                    break;
                case 2: // voice
                    attach = (T) new AudioAttachment(favor.getContent());
                    break;
                case 3: // image
                    attach = (T) new ImageAttachmentBean(favor.getContent());
                    break;
                case 4: // file
                    // File content has its own catch that prints the stack trace and logs an
                    // error, then falls through with attach still null.
                    try {
                        attach = (T) JSON.parseObject(favor.getContent(), FileAttachmentBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.error(TAG, "getAttach: parse fileAttach error", e);
                    }
                    break;
                // Types 5 and 6 share the AppAideInfo model.
                case 5: // app aide
                case 6: // app aide tips
                    attach = (T) JSON.parseObject(favor.getContent(), AppAideInfo.class);
                    break;
                case 7: // url share
                    attach = (T) JSON.parseObject(favor.getContent(), UrlShare.class);
                    break;
                case 8: // merged messages
                    attach = (T) JSON.parseObject(favor.getContent(), MergeMsgsInfo.class);
                    break;
                case 9: // video
                    attach = (T) JSON.parseObject(favor.getContent(), VideoAttachment2.class);
                    break;
                case 10: // folder
                    attach = (T) JSON.parseObject(favor.getContent(), FolderModel.class);
                    break;
                case 11: // question
                    attach = (T) JSON.parseObject(favor.getContent(), QuestionAttachment.class);
                    break;
                case 12: // app aide tips v2
                    attach = (T) JSON.parseObject(favor.getContent(), AppAideTipAttachment.class);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.e("JSON", "getAttach() called " + e.getMessage());
        }
        return attach;
    }

    /**
     * Defaults to plain substring matching.
     */
    public static boolean hintUserName(String fromAccount, String searchRegex) {
        return hintUserName(fromAccount, searchRegex, false);
    }

    /**
     * Returns false when the contact is not cached. In the new mode, the real name is tried only
     * if the display name fails and differs from it. The old mode uses case-sensitive contains on
     * either name and treats null names as no match, so the name "Li Lei" with query "Lei" gives
     * true.
     */
    public static boolean hintUserName(String fromAccount, String searchRegex, boolean useNewRegex) {
        Contact contact = ContactsDataCache.getInstance().getContact(fromAccount);

        if (contact == null)
            return false;

        boolean ret;
        if (useNewRegex) {
            SearchQuery query = new SearchQuery(searchRegex, true);

            ret = TextMatcher.match(query.keyword, contact.getName(), query.fuzzy);

            if (!ret && !TextUtils.equals(contact.getName(), contact.getRealName()))
                ret = TextMatcher.match(query.keyword, contact.getRealName(), query.fuzzy);
        } else {
            ret = (contact.getName() != null && contact.getName().contains(searchRegex)
                    || contact.getRealName() != null && contact.getRealName()
                    .contains(searchRegex));
        }
        return ret;
    }

    /**
     * The account argument is passed through as the team id.
     */
    public static boolean hintTeamNickName(String account, String fromAccount, String searchRegex) {
        return hintTeamNickName(account, fromAccount, searchRegex, false);
    }

    /**
     * Returns true if the team display name or the sender's nickname in that team matches. The old
     * mode checks both for null before calling contains. The new mode passes them straight to
     * TextMatcher.
     */
    public static boolean hintTeamNickName(String teamId, String fromAccount, String searchRegex, boolean useNewRegex) {
        String teamDisplayName = TeamCache.getInstance().getTeamDisplayName(teamId);
        String teamNickName = TeamCache.getInstance().getTeamNick(teamId, fromAccount);
        boolean ret = false, tret = false;

        if (useNewRegex) {
            SearchQuery query = new SearchQuery(searchRegex, true);

            ret = TextMatcher.match(query.keyword, teamDisplayName, query.fuzzy);
            tret = TextMatcher.match(query.keyword, teamNickName, query.fuzzy);
        } else {
            ret = teamDisplayName != null && teamDisplayName.contains(searchRegex);
            tret = teamNickName != null && teamNickName.contains(searchRegex);
        }

        if (ret || tret) {
            return true;
        }

        return false;
    }

    public static String getSearchKey(FavorModel favor) {
        List<String> searchKey = new ArrayList<String>();
        switch (favor.getType()) {
            case 1:
                TextAttach text = getAttach(favor);
                if (!TextUtils.isEmpty(text.getMsg())) {
                    searchKey.add(text.getMsg());
                }
                break;
            case 2:
                // Voice favors carry no text, so the localized voice label is their only search
                // key.
                searchKey.add(AppState.getContext().getString(R.string.voice));
                break;
            case 4:
                FileAttachmentBean file = getAttach(favor);
                if (!TextUtils.isEmpty(file.getName()))
                    searchKey.add(file.getName());
                if (!TextUtils.isEmpty(file.getExt()))
                    searchKey.add(file.getExt());
                break;
            case 5:
            case 6:
                AppAideInfo info = (AppAideInfo) getAttach(favor);
                // The app aide label always comes first, followed by any non-empty head title,
                // title and content.
                searchKey.add(AppState.getContext().getString(R.string.app_aide));
                if (!TextUtils.isEmpty(info.getHeadTitle()))
                    searchKey.add(info.getHeadTitle());
                if (!TextUtils.isEmpty(info.getTitle()))
                    searchKey.add(info.getTitle());
                if (!TextUtils.isEmpty(info.getContent()))
                    searchKey.add(info.getContent());
                break;
            case 7:
                UrlShare url = (UrlShare) getAttach(favor);
                if (!TextUtils.isEmpty(url.getTitle()))
                    searchKey.add(url.getTitle());
                break;
            case 10:
                FolderModel folder = (FolderModel) getAttach(favor);
                if (!TextUtils.isEmpty(folder.getName()))
                    searchKey.add(folder.getName());
                break;
            case 11:
                QuestionAttachment question = (QuestionAttachment) getAttach(favor);
                if (!TextUtils.isEmpty(question.getHeadTitle()))
                    searchKey.add(question.getHeadTitle());
                if (!TextUtils.isEmpty(question.getTitle()))
                    searchKey.add(question.getTitle());
                if (!TextUtils.isEmpty(question.getContent()))
                    searchKey.add(question.getContent());
                break;
            case 12:
                AppAideTipAttachment tipAttachment = (AppAideTipAttachment) getAttach(favor);
                break;
            default:
                break;
        }

        return !searchKey.isEmpty() ? TextUtils.join("\u2507", searchKey) : "";
    }

    /**
     * Runs the fuzzy table search on the shared executor and delivers the resulting list through
     * RemoteUtils with the two fixed codes shown.
     */
    public static void searchAsync(final String query) {
        doAsync(new Runnable() {
            @Override
            public void run() {
                ArrayList<FavorModel> list = FavorTableHelper.fuzzySearch(query);
                RemoteUtils.sendRemoteWithData(3000, 3022, list);
            }
        });
    }

    /**
     * Synchronous variant of searchAsync, run on the caller's thread, that returns the list
     * directly.
     */
    public static ArrayList<FavorModel> search(String query) {
        return FavorTableHelper.fuzzySearch(query);
    }

    /**
     * Stores the exceed flag in AccountPrefs. The sync paths in this class only ever call it with
     * false.
     */
    public static final void favorExceed(boolean exceed) {
        AccountPrefs.setFavorExceed(exceed);
    }

    /**
     * Returns true only for the value 1.
     */
    public static boolean filterPush(int obj) {
        return obj == 1;
    }
}

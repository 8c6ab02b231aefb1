/*
 * Shows the user's saved favors in a list that pages in data from PagerLoadManager and renders
 * each row with a view holder picked by its type. The launch intent decides what a tap does: in
 * Message mode it forwards the favor into the chat session carried by the intent, and in
 * PersonnalCenter mode it opens a detail screen chosen by type and allows deletion by long press.
 * mFavorData is the one list shared with FavorAdapter, so every refresh, search result and
 * deletion changes that list in place and then notifies the adapter. Search mode is stored on the
 * adapter, and it decides both whether scrolling pages in more data and how onReceiveRemote
 * handles incoming actions. At startup, expired file or image favors from getUnSyncAddFavors, or a
 * preference flag, bring up a purge dialog before the favor-limit hint is checked.
 */
package im.yixin.b.qiye.module.favor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.task.executor.TaskExecutor;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.dialog.MenuDialog;
import im.yixin.qiye.common.util.CollectionUtils;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util.RemoteUtils;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.storage.StorageDirs;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.b.qiye.model.dao.table.FavorTableHelper;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.app.qiye.model.state.ImageLoaderHelper;
import im.yixin.qiye.module.attendance.AttendanceActivity;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.b.qiye.module.favor.FavorAdapter;
import im.yixin.b.qiye.module.favor.helper.FavorHelper;
import im.yixin.b.qiye.module.favor.model.FavorManager;
import im.yixin.b.qiye.module.favor.model.FavorModel;
import im.yixin.b.qiye.module.favor.model.PagerLoadManager;
import im.yixin.b.qiye.module.favor.model.TextAttach;
import im.yixin.b.qiye.module.favor.viewholder.AttendanceMsgViewHolder;
import im.yixin.b.qiye.module.favor.viewholder.AudioViewHolder;
import im.yixin.b.qiye.module.favor.viewholder.FileViewHolder;
import im.yixin.b.qiye.module.favor.viewholder.FolderMsgViewHolder;
import im.yixin.b.qiye.module.favor.viewholder.ImageViewHolder;
import im.yixin.b.qiye.module.favor.viewholder.LinkViewHolder;
import im.yixin.b.qiye.module.favor.viewholder.MergeMsgViewHolder;
import im.yixin.b.qiye.module.favor.viewholder.OAViewHolder;
import im.yixin.b.qiye.module.favor.viewholder.QuestionMsgViewHolder;
import im.yixin.b.qiye.module.favor.viewholder.TextViewHolder;
import im.yixin.b.qiye.module.favor.viewholder.ThirdViewHolder;
import im.yixin.b.qiye.module.favor.viewholder.VideoMsgViewHolder;
import im.yixin.b.qiye.module.session.activity.MergeMsgDetailActivity;
import im.yixin.b.qiye.module.session.activity.WatchVideoActivity;
import im.yixin.b.qiye.module.session.attachment.AppAideTipAttachment;
import im.yixin.b.qiye.module.session.attachment.MergeMsgsAttachment;
import im.yixin.b.qiye.module.session.attachment.QuestionAttachment;
import im.yixin.b.qiye.module.session.attachment.UrlShareAttachment;
import im.yixin.b.qiye.module.session.attachment.VideoAttachment2;
import im.yixin.qiye.module.session.helper.AppAideHelper;
import im.yixin.qiye.module.session.helper.AppStatusChecker;
import im.yixin.qiye.module.session.helper.ForwardMessageHelper;
import im.yixin.qiye.module.session.helper.IMMessageHelper;
import im.yixin.b.qiye.module.session.model.FileAttachmentBean;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.teamsns.model.UrlShare;
import im.yixin.b.qiye.module.webview.TransferProxy;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.module.work.email.attachment.AttachmentActivity;
import im.yixin.b.qiye.module.work.email.attachment.EmailAttachment;
import im.yixin.b.qiye.network.http.res.AppAideInfo;
import im.yixin.b.qiye.network.http.res.FavorDeleteResInfo;
import im.yixin.b.qiye.network.http.res.FetchFavorResInfo;
import im.yixin.b.qiye.network.http.res.MergeMsgsInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 收藏列表
 */
public class FavorListActivity extends TActionBarActivity implements SearchView.OnQueryTextListener, ViewHolderProvider {

    private static final String TAG = "FavorListActivity";

    /**
     * Holds a ParentPage. initViews reads it and onItemClick switches on it, so callers must
     * always supply it; switching on a null enum throws NullPointerException.
     */
    public static final String EXTRA_PARENT = "extra_parent";

    /**
     * Read back only by forward, which casts it to IMMessage and takes the target session id and
     * type from it, so Message launches must pass an IMMessage here.
     */
    public static final String EXTRA_DATA = "extra_data";

    /**
     * Action code this activity posts to itself from the purge task. onReceiveRemote tests it
     * before every other action, so no other action handled here may use the value 1.
     */
    private static final int AYS_FAVOR_EXCEED = 1;

    /**
     * Passed by reference to FavorAdapter at construction, so it is only ever cleared and
     * refilled, never replaced. It holds either the paged full list or the current search results.
     * List-view positions index into it after the header count is subtracted.
     */
    private List<FavorModel> mFavorData = new ArrayList<FavorModel>();

    private ListView lvFavor;

    private TextView emptyHint;

    private FavorAdapter mFavorAdapter;

    /**
     * Visible only while AccountPrefs.isFavorExceed() is true; favorExceedListener toggles it.
     */
    private View favorFailHint;

    /**
     * Message rows forward on tap and ignore long press; PersonnalCenter rows open details on tap
     * and offer delete on long press.
     */
    public enum ParentPage {
        Message,
        PersonnalCenter,
    }

    /**
     * The data extra is ignored in PersonnalCenter mode, because only forward reads it.
     */
    public static void start(Context context, ParentPage parentPage, Serializable data) {
        Intent intent = new Intent(context, FavorListActivity.class);
        intent.putExtra(EXTRA_PARENT, parentPage);
        intent.putExtra(EXTRA_DATA, data);
        context.startActivity(intent);
    }

    private ParentPage parentPage;

    /**
     * findViews must run before initViews, because initViews reads favorFailHint, lvFavor and
     * emptyHint.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favor_list);
        findViews();
        initViews();
    }

    private void findViews() {
        lvFavor = (ListView) findViewById(R.id.list_favor);
        emptyHint = (TextView) findViewById(R.id.hint_empty);
        favorFailHint = findViewById(R.id.favor_fail_hint);
    }

    /**
     * The order matters. checkFavors needs favorFailHint, resetFavorData(true) runs before the
     * adapter exists so its notify is skipped, and searchModeChange dereferences mFavorAdapter, so
     * it can only follow the adapter's creation.
     */
    private void initViews() {
        parentPage = (ParentPage) getIntent().getSerializableExtra(EXTRA_PARENT);
        checkFavors();

        lvFavor.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state change, even the start of a drag, hides the soft keyboard.
                showKeyboard(false);
                // Pages only when scrolling has stopped on the last row, the rows do not all fit
                // on screen, and no search is active. For example, with 20 favors and 8 child
                // views, resting on position 19 tries a load; with 5 favors and 5 children it does
                // not.
                if (scrollState == SCROLL_STATE_IDLE && lvFavor.getLastVisiblePosition() == mFavorData.size() - 1
                        && (lvFavor.getChildCount() < mFavorData.size()) && !mFavorAdapter.isSearchMode()) {
                    // When load() returns false, the list is refilled from the loader's current
                    // data without a reload. When it returns true and the last row sits flush with
                    // the list's bottom edge, a no-more-data toast shows.
                    if (!PagerLoadManager.getInstance().load()) {
                        resetFavorData(false);
                        onFavorChanged(false);
                    } else {
                        // The last child view is the bottom-most visible row, and its bottom
                        // equals the list height only when the list rests exactly at its end.
                        View downChildView = view.getChildAt(lvFavor.getChildCount() - 1);
                        int bottomMargin = downChildView.getBottom();
                        if (bottomMargin == view.getHeight()) {
                            ToastUtils.showToast(FavorListActivity.this, R.string.no_more_data);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        lvFavor.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows take up list positions but have no entry in mFavorData, so they are
                // subtracted before indexing.
                int hPosition = position - lvFavor.getHeaderViewsCount();
                FavorModel favorModel = mFavorData.get(hPosition);
                switch (parentPage) {
                    case Message:
                        forward(favorModel);
                        break;
                    case PersonnalCenter:
                        enterFavorDetail(favorModel);
                        break;
                }
            }
        });

        lvFavor.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press in Message mode, so no menu shows and no
                // click follows.
                if (ParentPage.Message == parentPage){
                    return true;
                }
                // The menu has a single delete entry, so the clicked index is ignored.
                List<String> contentTexts = new ArrayList<String>(1);
                contentTexts.add(getString(R.string.delete));
                MenuDialog menu = new MenuDialog(FavorListActivity.this, contentTexts, new MenuDialog.OnButtonClickListener() {

                    @Override
                    public void onButtonClick(int index, String text) {
                        // This passes only the message UUID to FavorHelper and changes no list
                        // state here; rows leave the list in the onReceiveRemote handlers.
                        int hPosition = position - lvFavor.getHeaderViewsCount();
                        FavorModel favorModel = mFavorData.get(hPosition);
                        FavorHelper.hintForDeleteFavor(FavorListActivity.this, favorModel.getMsgUUID());
                    }
                });
                menu.show();
                return true;
            }
        });
        // The first fill reloads the loader, so the list starts from fresh local data.
        resetFavorData(true);
        mFavorAdapter = new FavorAdapter(this, mFavorData, this);
        searchModeChange(false);
        lvFavor.setAdapter(mFavorAdapter);
        onFavorChanged(false);
    }

    /**
     * 转发消息
     */
    private void forward(final FavorModel favorModel) {
        // The target session comes only from the launch intent; favors carry no session of their
        // own.
        final IMMessage intentMsg = (IMMessage) getIntent().getSerializableExtra(EXTRA_DATA);
        IMMessage msg = null;
        switch (favorModel.getType()){
            case 1:
                TextAttach textAttach = (TextAttach) FavorHelper.getAttach(favorModel);
                msg = MessageBuilder.createTextMessage(intentMsg.getSessionId(), intentMsg.getSessionType(), textAttach.getMsg());
                break;
            case 2:
                ConfirmDialog.showAlert(this,0,R.string.audio_disable_forward,R.string.i_know,true,null);
                break;
            case 3:
                ImageAttachment imageAttachment = (ImageAttachment) FavorHelper.getAttach(favorModel);
                // The image is re-sent from the image loader's local cache. If it was never
                // downloaded, there is nothing to attach and the user is told so.
                File file = ImageLoaderHelper.getCachedFile(imageAttachment.getUrl());
                if (file == null) {
                    ConfirmDialog.showAlert(this,0,R.string.disable_forward_undownload,R.string.i_know,true,null);
                    return;
                }
                msg = IMMessageHelper.createMediaMessageWithSize(intentMsg.getSessionId(), intentMsg.getSessionType(), file, file.getName(), false);
                FileAttachment attachment = (FileAttachment) msg.getAttachment();
                //重新设置后缀
                attachment.setExtension(imageAttachment.getExtension());
                break;
            case 4:
                ConfirmDialog.showAlert(this, 0, R.string.file_disable_forward, R.string.i_know, true, null);
                break;
            case 5:
            case 6:
                ConfirmDialog.showAlert(this,0,R.string.oa_disable_forward,R.string.i_know,true,null);
                break;
            case 7:
                // Types 7, 8 and 9 store their attachment as JSON in the favor's content, which is
                // parsed into a fresh custom attachment for the new message.
                UrlShareAttachment urlShareAttachment = new UrlShareAttachment();
                urlShareAttachment.fromJson(JSON.parseObject(favorModel.getContent()));
                msg = MessageBuilder.createCustomMessage(intentMsg.getSessionId(),intentMsg.getSessionType(),urlShareAttachment);
                break;
            case 8:
                MergeMsgsAttachment mergeMsgsAttachment = new MergeMsgsAttachment();
                mergeMsgsAttachment.fromJson(JSON.parseObject(favorModel.getContent()));
                msg = MessageBuilder.createCustomMessage(intentMsg.getSessionId(),intentMsg.getSessionType(),mergeMsgsAttachment);
                break;
            case 9:
                VideoAttachment2 videoAttachment2 = new VideoAttachment2();
                videoAttachment2.fromJson(JSON.parseObject(favorModel.getContent()));
                msg = MessageBuilder.createCustomMessage(intentMsg.getSessionId(),intentMsg.getSessionType(),videoAttachment2);
                break;
            case 11 : //智能问答，不准转发
                ConfirmDialog.showNotice(this, getString(R.string.question_forward_error),getString(R.string.i_know));
                break;
            case 12 ://考勤，不准转发
                ConfirmDialog.showNotice(this,getString(R.string.attendance_forward_error),getString(R.string.i_know));
                break;
        }

        if (msg != null){
            final String sid = intentMsg.getSessionId();
            final SessionTypeEnum type = intentMsg.getSessionType();
            // Stays empty for session types other than P2P and Team, so the confirm dialog then
            // names no target.
            String displayName = "";
            if (type == SessionTypeEnum.P2P) {
                // Special accounts take their name from SpecialContactEnum rather than the
                // contacts cache.
                if (SpecialContactEnum.isSpecialAccount(sid)) {
                    SpecialContactEnum contact = SpecialContactEnum.getSpecialContactByUid(sid);
                    displayName = contact.getName();
                } else {

                    displayName = ContactsDataCache.getInstance().getContactName(sid);
                }

            } else if (type == SessionTypeEnum.Team) {
                displayName = TeamCache.getInstance().getTeamDisplayName(sid);
            }

            // The anonymous listener needs an effectively final reference, and msg itself is
            // reassigned in the switch.
            final IMMessage msg2 = msg;

            ConfirmDialog dialog = ConfirmDialog.createConfirmDialog(this, getString(R.string.confirm_send_to), displayName, getString(R.string.ok), getString(R.string.cancel), false, new ConfirmDialog.ConfirmListener() {

                @Override
                public void doOkAction() {
                    // The picker closes only when forwardIfAllowed reports success, so a refused
                    // forward leaves the user on the list.
                    if (ForwardMessageHelper.forwardIfAllowed(FavorListActivity.this, msg2, sid, type, new TransferProxy())) {
                        finish();
                    }
                }

                @Override
                public void doCancelAction() {
                }
            });
            dialog.show();
        }

    }

    /**
     * The confirm button shows a loading dialog, then does the purge on a background thread. The
     * preference flag is cleared first, so the next checkFavors reprompts only if
     * findInvalidFileFavors again finds expired entries.
     */
    private void showFileInvalidDialog() {
        ConfirmDialog.showInvalidFileDialog(this, 0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoadingDialog.showLoading(FavorListActivity.this);
                TaskExecutor.getInstance().getBackgroundExecutor().execute(new Runnable() {

                    @Override
                    public void run() {
                        AccountPrefs.setInvalidOfflineFavor(false);
                        // invalidFavors is null when only the preference flag brought up this
                        // dialog, because the short-circuit in checkFavors skips the scan.
                        if (!CollectionUtils.isEmpty(invalidFavors)) {
                            // Rows are matched by message UUID: favors not yet synced all share
                            // the empty id.
                            final String[] ids = new String[invalidFavors.size()];
                            // The ids array is a copy, so the UI runnable and the table delete do
                            // not read invalidFavors itself.
                            for (int i = 0, c = invalidFavors.size(); i < c; i++) {
                                ids[i] = invalidFavors.get(i).getMsgUUID();
                            }
                            // Matching rows are dropped from the adapter's list on the UI thread,
                            // through the iterator, because removing during a for-each would
                            // throw ConcurrentModificationException.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Iterator<FavorModel> iterator = mFavorData.iterator();
                                    while (iterator.hasNext()) {
                                        FavorModel next = iterator.next();
                                        for (String id : ids) {
                                            if (TextUtils.equals(id, next.getMsgUUID())) {
                                                iterator.remove();
                                                break;
                                            }
                                        }
                                    }
                                    mFavorAdapter.notifyDataSetChanged();
                                }
                            });
                            // This runs on the background thread while the UI runnable removes the
                            // same rows from mFavorData, so the two finish in no fixed order.
                            FavorTableHelper.deleteFavor(ids);
                        }
                        // AYS_FAVOR_EXCEED is posted whether or not anything was deleted. Its
                        // handler in onReceiveRemote dismisses the loading dialog, refreshes the
                        // adapter and rechecks the exceeded state.
                        RemoteUtils.sendRemote(AYS_FAVOR_EXCEED, 1);
                    }
                });
            }
        });
    }

    /**
     * Filled only by findInvalidFileFavors and created there on first use; it is read back when
     * the purge dialog is confirmed.
     */
    private List<FavorModel> invalidFavors;

    /**
     * 是否有失效的文件收藏
     */
    private boolean findInvalidFileFavors() {
        boolean hasInvalid = false;
        FavorManager favorManager = FavorManager.getInstance();
        List<FavorModel> unSyncAddedFavors = favorManager.getUnSyncAddFavors(true);
        for (FavorModel favorModel : unSyncAddedFavors) {
            if (4 == favorModel.getType() || 3 == favorModel.getType()) {
                if (FileUtil.isExpiredEt(favorModel.getFileCreateTime(), favorModel.getFileExpire())) {
                    if (invalidFavors == null) {
                        invalidFavors = new ArrayList<FavorModel>();
                    }
                    hasInvalid = true;
                    invalidFavors.add(favorModel);
                }
            }
        }
        return hasInvalid;
    }

    /**
     * 检查收藏列表,初始化的时候同步一下服务器
     */
    private void checkFavors() {
        // When the preference flag is set, the scan is skipped. Either way the method returns
        // before the limit check, which then runs only when the purge posts AYS_FAVOR_EXCEED.
        if (AccountPrefs.isInvalidOfflineFavor() || findInvalidFileFavors()) {
            showFileInvalidDialog();
            return;
        }
        favorExceedListener(true);
    }

    /**
     * 收藏列达到最大数
     */
    private void favorExceedListener(boolean allowSync) {
        // 收藏数超过最大值时显示提示
        if (!AccountPrefs.isFavorExceed()) {
            favorFailHint.setVisibility(View.GONE);
            return;
        }
        favorFailHint.setVisibility(View.VISIBLE);
        // The sync is requested only while over the limit and with a network available; otherwise
        // only the hint changes.
        if (allowSync && NetworkUtils2.isNetworkAvailable(this)) {
            FavorHelper.syncRequest(false, false);
        }
    }

    /**
     * 收藏详情
     */
    private void enterFavorDetail(FavorModel favorData) {
        switch (favorData.getType()) {
            case 7:
                linkActivity(favorData);
                break;
            case 8:
                mergeActivity(favorData);
                break;
            case 5:
                oaActivity(favorData);
                break;
            case 11:
                questionActivity(favorData);
                break;
            case 10:
                // 收藏夹
                break;
            case 4:
                fileActivity(favorData);
                break;
            case 9: //短视频
                videoActivity(favorData);
                break;
            case 12: //考勤
                attendanceActivity(favorData);
                break;
            default:
                FavorDetailActivity.start(this, favorData);
                break;
        }
    }

    //考勤
    private void attendanceActivity(FavorModel data) {
        // A cast failure or any other exception is caught and printed, so a malformed favor simply
        // opens nothing. appCheck is kept after its callbacks, so a later 2025 action re-runs
        // checkAppStatus on it.
        try {
            final AppAideTipAttachment attachment = (AppAideTipAttachment) FavorHelper.getAttach(data);
            if (appCheck == null) {
                appCheck = new AppStatusChecker();
            }
            appCheck.checkAndLoadApp(new AppStatusChecker.AppStatusListener() {
                @Override
                public AppAideHelper.AppStatus appStatus() {
                    return AppAideHelper.getAppStatusByAppId(attachment.getAppId());
                }

                @Override
                public void onAppExist() {
                    AttendanceActivity.start(FavorListActivity.this);
                }

                @Override
                public void onAppNotExist(AppAideHelper.AppStatus status) {
                    // Only the none and invisible statuses show a message; any other missing
                    // status stays silent.
                    if (status == AppAideHelper.AppStatus.none) {
                        //应用还没售出，显示对话框
                        ConfirmDialog.showMessageAlert(FavorListActivity.this, null, AppState.getStringRes(R.string.app_unsale),
                                AppState.getStringRes(R.string.ok), true, null);
                    } else if (status == AppAideHelper.AppStatus.invisible) {
                        ConfirmDialog.showMessageAlert(FavorListActivity.this, null, getString(R.string.open_in_pc),
                                AppState.getStringRes(R.string.ok), true, null);
                    }
                }
            }, this, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    //智能问答
    private void questionActivity(FavorModel data) {
        // Follows the same app-status flow as attendanceActivity, but opens the question's mobile
        // URL in a web view once the app exists.
        try {
            final QuestionAttachment questionAttach = (QuestionAttachment) FavorHelper.getAttach(data);
            if (appCheck == null) {
                appCheck = new AppStatusChecker();
            }
            appCheck.checkAndLoadApp(new AppStatusChecker.AppStatusListener() {
                @Override
                public AppAideHelper.AppStatus appStatus() {
                    return AppAideHelper.getAppStatusByAppId(questionAttach.getAppId());
                }

                @Override
                public void onAppExist() {
                    CommonWebView.startApp(FavorListActivity.this, questionAttach.getMobileUrl());
                }

                @Override
                public void onAppNotExist(AppAideHelper.AppStatus status) {
                    if (status == AppAideHelper.AppStatus.none) {
                        //应用还没售出，显示对话框
                        ConfirmDialog.showMessageAlert(FavorListActivity.this, null, AppState.getStringRes(R.string.app_unsale),
                                AppState.getStringRes(R.string.ok), true, null);
                    } else if (status == AppAideHelper.AppStatus.invisible) {
                        ConfirmDialog.showMessageAlert(FavorListActivity.this, null, getString(R.string.open_in_pc),
                                AppState.getStringRes(R.string.ok), true, null);
                    }
                }
            }, this, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the favored video in a local P2P message addressed to the user's own account, marked
     * as transferred, before handing it to WatchVideoActivity. Exceptions are caught and printed.
     */
    private void videoActivity(FavorModel data) {
        try {
            VideoAttachment2 videoAttachment = (VideoAttachment2) FavorHelper.getAttach(data);
            IMMessage message = MessageBuilder.createCustomMessage(NimKit.getAccount(), SessionTypeEnum.P2P, videoAttachment);
            message.setAttachStatus(AttachStatusEnum.transferred);
            WatchVideoActivity.start(this, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //聊天记录
    private void mergeActivity(FavorModel favorData) {
        // The favor's UUID is stored on the MergeMsgsInfo before it is handed to the detail
        // screen.
        MergeMsgsInfo mmi = (MergeMsgsInfo) FavorHelper.getAttach(favorData);
        mmi.setMsgIdForFavor(favorData.getMsgUUID());
        MergeMsgDetailActivity.start(this, mmi, true);
    }

    //文件
    private void fileActivity(FavorModel favorData) {
        // When the bean has no local path, one is derived from its url, name and extension. The
        // bean is then wrapped in an EmailAttachment that carries the favor as its extra.
        FileAttachmentBean bean = (FileAttachmentBean) FavorHelper.getAttach(favorData);
        if (TextUtils.isEmpty(bean.getPath())) {
            String buildFilePath = StorageDirs.buildFilePath(bean.getUrl(), bean.getName(), bean.getExt());
            bean.setPath(buildFilePath);
        }
        EmailAttachment attachment = new EmailAttachment();
        attachment.init(bean);
        attachment.setExtra(favorData);
        AttachmentActivity.start(this, attachment, true, true, false, false);
    }
    //链接
    private void linkActivity(FavorModel favorData) {
        // A missing attachment or an empty URL is ignored without feedback.
        UrlShare urlShare = (UrlShare) FavorHelper.getAttach(favorData);
        if (urlShare == null || TextUtils.isEmpty(urlShare.getUrl())){
            return;
        }
        CommonWebView.start(this, urlShare.getUrl());
    }

    //appAide
    private void oaActivity(FavorModel favorData) {

        // OA favors without a mobile URL fall back to the generic detail screen; the rest go
        // through the app-status check.
        AppAideInfo info = (AppAideInfo) FavorHelper.getAttach(favorData);
        if (info == null){
            return;
        }
        if (TextUtils.isEmpty(info.getMobileUrl())) {
            FavorDetailActivity.start(this, favorData);
            return;
        }
        appItemClick(info);
    }
    //应用状态检查
    protected AppStatusChecker appCheck;
    /**
     * 打开app
     *
     * @param info 待打开的app信息
     */
    private void appItemClick(final AppAideInfo info) {
        // Unlike the attendance and question paths, both callbacks here drop appCheck afterwards,
        // so a later 2025 action finds nothing to recheck.
        if (appCheck == null) {
            appCheck = new AppStatusChecker();
        }
        appCheck.checkAndLoadApp(new AppStatusChecker.AppStatusListener() {
            @Override
            public AppAideHelper.AppStatus appStatus() {
                return AppAideHelper.getAppStatusByAppId(info.getAppId());
            }

            @Override
            public void onAppExist() {
                CommonWebView.startApp(FavorListActivity.this, info.getMobileUrl(), true, info.getAppId());
                appCheck = null;
            }

            @Override
            public void onAppNotExist(AppAideHelper.AppStatus status) {
                if (status == AppAideHelper.AppStatus.none) {
                    //应用还没售出，显示对话框
                    ConfirmDialog.showMessageAlert(FavorListActivity.this, null, AppState.getStringRes(R.string.app_unsale2),
                            AppState.getStringRes(R.string.ok), true, null);
                } else if (status == AppAideHelper.AppStatus.invisible) {
                    ConfirmDialog.showMessageAlert(FavorListActivity.this, null, getString(R.string.open_in_pc),
                            AppState.getStringRes(R.string.ok), true, null);
                }
                appCheck = null;
            }
        }, this, 0);
    }

    /**
     * 直接去本地获取数据
     *
     * @param pullToRefresh 是否要下拉刷新-将收藏列表置空后全部加载已有数据
     */
    private void resetFavorData(boolean pullToRefresh) {
        // With pullToRefresh the loader reloads before its data is copied; without it, the
        // loader's current pages are copied as they are, as after a scroll-triggered load. A null
        // result leaves mFavorData untouched. The notify is guarded because this first runs before
        // the adapter exists.
        PagerLoadManager loader = PagerLoadManager.getInstance();
        if (pullToRefresh) {
            loader.reload();
        }
        List<FavorModel> data = loader.getData();
        if (data != null) {
            mFavorData.clear();
            mFavorData.addAll(data);
            if (mFavorAdapter != null) {
                mFavorAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 展示EmptyView
     *
     * @param isSearch 是否为搜索状态下的处理
     */
    private void onFavorChanged(boolean isSearch) {
        // An empty list hides the ListView and shows the hint, with the search-failed text in
        // search mode and the no-favors text otherwise.
        if (mFavorData.isEmpty()) {
            lvFavor.setVisibility(View.GONE);
            if (isSearch) {
                emptyHint.setText(R.string.search_favor_failed);
            } else {
                emptyHint.setText(R.string.hint_no_favor);
            }

            emptyHint.setVisibility(View.VISIBLE);
        } else {
            emptyHint.setVisibility(View.GONE);
            lvFavor.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Actions are checked in a fixed order. AYS_FAVOR_EXCEED and 2025 are handled in both
        // modes. In search mode only 3021 and 3022 are handled and any other action is dropped,
        // while in normal mode 3021, 2089, 2087 and 2088 are handled.
        if (AYS_FAVOR_EXCEED == remote.getAction()) {
            LoadingDialog.dismissLoading();
            if (mFavorAdapter != null) {
                mFavorAdapter.notifyDataSetChanged();
            }
            favorExceedListener(true);
        } else
        if (remote.getAction() == 2025) {
            LoadingDialog.dismissLoading();
            if (appCheck != null) {
                appCheck.checkAppStatus(0);
            }
        }
        else if (interceptBroadcast()) {
            // In search mode a deleted favor is removed only from the shown results, and only when
            // the payload is a FavorModel.
            if (remote.getAction() == 3021 && remote.getPayload() instanceof FavorModel) {
                FavorHelper.processHint(this, getString(R.string.already_delete));
                deleteFavorSearchMode((FavorModel) remote.getPayload());
            } else if (remote.getAction() == 3022) {
                @SuppressWarnings("unchecked")
                ArrayList<FavorModel> list = (ArrayList<FavorModel>) remote.getPayload();
                onSearchOver(list);
            }
        } else {
            switch (remote.getAction()) {
                case 3021:
                    FavorHelper.processHint(this, getString(R.string.already_delete));
                    // The payload is cast without a type check; deleteFavor returns early on null.
                    deleteFavor((FavorModel) remote.getPayload());
                    break;
                case 2089:
                    FNHttpsTrans httpsTrans = (FNHttpsTrans) remote.getPayload();
                    // The list is reloaded only on success with a non-empty favors list; a failed
                    // or empty fetch keeps the rows already shown.
                    if (httpsTrans.isSuccess()) {
                        FetchFavorResInfo resData = (FetchFavorResInfo) httpsTrans.getResData();
                        if (resData != null && resData.getFavors() != null && !resData.getFavors().isEmpty()) {
                            resetFavorData(true);
                            onFavorChanged(false);
                        }
                    }
                    break;
                case 2087:
                    FNHttpsTrans deleteTrans = (FNHttpsTrans) remote.getPayload();
                    if (deleteTrans.isSuccess()) {
                        FavorDeleteResInfo dReq = (FavorDeleteResInfo) deleteTrans.getResData();
                        if (dReq != null && dReq.getList() != null && dReq.getList().length > 0) {
                            // Each returned id fills its own slot with the row whose getId
                            // matches, and ids with no row leave their slot null and are skipped.
                            // For example, ids 5 and 9 with only row 9 present give [null, row9],
                            // so only row 9 is removed. Removal waits for the second loop because
                            // removing from mFavorData inside its for-each would throw
                            // ConcurrentModificationException.
                            FavorModel[] result = new FavorModel[dReq.getList().length];
                            for (int i = 0; i < dReq.getList().length; i++) {
                                for (FavorModel favorModel : mFavorData) {
                                    if (favorModel.getId() == dReq.getList()[i].longValue()) {
                                        result[i] = favorModel;
                                    }
                                }

                            }
                            for (FavorModel favorModel : result) {
                                if (favorModel != null) {
                                    mFavorData.remove(favorModel);
                                }
                            }
                            if (mFavorAdapter != null) {
                                mFavorAdapter.notifyDataSetChanged();
                            }
                            onFavorChanged(false);
                        }
                    }
                    break;
                case 2088:
                    // Refreshes the limit hint without syncing, then reloads the full list from
                    // local data.
                    favorExceedListener(false);
                    resetFavorData(true);
                    onFavorChanged(false);
                    break;
            }
        }
    }

    /**
     * 删除搜索结果里面的model
     */
    private void deleteFavorSearchMode(FavorModel favorModel) {
        // Removes the first result whose message UUID matches. It passes true so that an emptied
        // result list shows the search-failed text.
        if (favorModel == null) {
            return;
        }
        if (mFavorData != null) {
            int index = -1;
            for (int i = 0; i < mFavorData.size(); i++) {
                FavorModel model = mFavorData.get(i);
                if (TextUtils.equals(model.getMsgUUID(), favorModel.getMsgUUID())) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                mFavorData.remove(index);
            }
            if (mFavorAdapter != null) {
                mFavorAdapter.notifyDataSetChanged();
            }
            onFavorChanged(true);
        }
    }

    /**
     * Calls load(1) on the loader, removes the first entry with a matching UUID from the list the
     * loader returns, then copies that list into mFavorData. When getData returns null, nothing
     * changes.
     */
    private void deleteFavor(FavorModel favorModel) {
        if (favorModel == null) {
            return;
        }
        PagerLoadManager instance = PagerLoadManager.getInstance();
        instance.load(1);
        List<FavorModel> data = instance.getData();
        if (data != null) {
            int index = -1;
            for (int i = 0; i < data.size(); i++) {
                FavorModel model = data.get(i);
                if (TextUtils.equals(model.getMsgUUID(), favorModel.getMsgUUID())) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                data.remove(index);
            }
            mFavorData.clear();
            mFavorData.addAll(data);
            if (mFavorAdapter != null) {
                mFavorAdapter.notifyDataSetChanged();
            }
            onFavorChanged(false);
        }
    }


    @Override
    protected void onDestroy() {
        // The loader is reached through getInstance, so its pages outlive this activity unless
        // cleared here.
        super.onDestroy();
        PagerLoadManager.getInstance().clear();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the contacts search menu, restyling its text field and hint for favors.
        getMenuInflater().inflate(R.menu.contacts_search_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        SearchView.SearchAutoComplete et_search = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        et_search.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        et_search.setHintTextColor(Color.parseColor("#cccccc"));
        et_search.setHint(getString(R.string.search_all_favors));
        // Leaving search mode here only resets the adapter flag. Returning false lets SearchView
        // carry out its default close handling.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchModeChange(false);
                return false;
            }
        });
        searchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public int getViewTypeCount() {
        return 10;
    }

    @Override
    public Class<? extends BaseViewHolder> viewHolderAtPosition(int position) {
        Class<? extends BaseViewHolder> clazz = null;
        FavorModel item = mFavorData.get(position);

        switch (item.getType()) {
            case 1:
                clazz = TextViewHolder.class;
                break;
            case 2:
                clazz = AudioViewHolder.class;
                break;
            case 3:
                clazz = ImageViewHolder.class;
                break;
            case 4:
                clazz = FileViewHolder.class;
                break;
            case 5:
                clazz = OAViewHolder.class;
                break;
            case 6:
                clazz = ThirdViewHolder.class;
                break;
            case 7:
                clazz = LinkViewHolder.class;
                break;
            case 8:
                clazz = MergeMsgViewHolder.class;
                break;
            case 9:
                clazz = VideoMsgViewHolder.class;
                break;
            case 10:
                clazz = FolderMsgViewHolder.class;
                break;
            case 11:
                clazz = QuestionMsgViewHolder.class;
                break;
            case 12:
                clazz = AttendanceMsgViewHolder.class;
                break;
            default:
                //新增的类型
                clazz = TextViewHolder.class;
        }
        return clazz;
    }

    @Override
    public boolean enabled(int position) {
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (TextUtils.isEmpty(newText)) {
            searchModeChange(false);
            resetFavorData(true);
            onFavorChanged(false);
        } else {
            searchModeChange(true);
            ArrayList<FavorModel> searchOver = FavorHelper.search(newText);
            onSearchOver(searchOver);
            onFavorChanged(true);
        }
        return true;
    }

    /**
     * The adapter holds the only copy of the search flag, which the scroll listener and
     * interceptBroadcast read, so this requires the adapter to exist.
     */
    private void searchModeChange(boolean isSearch) {
        mFavorAdapter.setSearchMode(isSearch);
    }

    /**
     * True while searching, which sends onReceiveRemote down its search-result branch.
     */
    private boolean interceptBroadcast() {
        return mFavorAdapter.isSearchMode();
    }

    /**
     * A null list leaves mFavorData empty. The empty hint is not updated here, so callers that
     * need it call onFavorChanged afterwards.
     */
    private void onSearchOver(ArrayList<FavorModel> list) {
        mFavorData.clear();
        if (list != null) {
            mFavorData.addAll(list);
        }
        if (mFavorAdapter != null) {
            mFavorAdapter.notifyDataSetChanged();
        }
    }

}

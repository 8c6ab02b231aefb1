/*
 * Drives the multi-select mode of a chat message list. It puts the host controller into mode 3,
 * hides the input bar and slides in a bottom panel whose forward, favorite and delete buttons act
 * on the messages whose UUIDs are keys of selectedMessages. Selections become an ordered list by
 * walking host.messages, so the order follows the message list, not the order of picking.
 * Forwarding launches a selector with request code 1007 (each message sent on its own) or 1008
 * (one merged message), and onActivityResult must receive that result to finish sending and leave
 * batch mode. Deletion runs in a DeleteTask off the main thread, then prunes host.messages and
 * exits batch mode.
 */
package im.yixin.b.qiye.module.session.module.tip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.CollectionUtils;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.favor.helper.FavorHelper;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.biz.qiye.module.selector.SelectorOptions;
import im.yixin.b.qiye.module.session.activity.BaseMessageActivity;
import im.yixin.b.qiye.module.session.attachment.MergeMsgsAttachment;
import im.yixin.b.qiye.module.session.teamMsgReply.attachment.ReplyAttachment;
import im.yixin.business.qiye.module.session.module.input.MsgSendLayout;
import im.yixin.qiye.module.session.helper.ForwardMessageHelper;
import im.yixin.qiye.module.session.helper.MergeMsgHelper;
import im.yixin.qiye.module.session.helper.MessageHelper;
import im.yixin.b.qiye.network.http.res.MergeMsgsInfo;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.b.qiye.common.ui.views.dialog.ActionSheetDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.app.qiye.model.state.AppState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息批量选择控制容器
 */
public class BatchSelectPanel implements View.OnClickListener {

    // 外部依赖
    private SessionMessageController host;

    // 面板控件
    private ViewStub batchPanelStub;
    /**
     * Null until the ViewStub inflates; bindPanel sets it together with the three button fields,
     * and every use of the panel or buttons depends on that binding.
     */
    private View batchPanelView;
    private TextView forwardButton, favorButton, deleteButton;

    // 控件按钮可用时显示的图标
    private Drawable menuOpenIcon, favorIcon, deleteIcon;
    // 控件按钮禁用时显示的图标
    private Drawable menuOpenDisabledIcon, favorDisabledIcon, deleteDisabledIcon;

    // 选择消息
    public Map<String, IMMessage> selectedMessages = new ConcurrentHashMap<String, IMMessage>();
    /**
     * Holds the messages chosen for a pending forward between launching the selector and
     * onActivityResult; forwardMessage and forwardMerged may replace it with a fresh list from
     * getSelectedMessages.
     */
    private List<IMMessage> selectedList = new ArrayList<IMMessage>(4); // 批量模式中待转发的消息

    /**
     * Only the latest delete is tracked: confirming a new delete cancels the previous task before
     * starting another.
     */
    private DeleteTask deleteTask;

    /**
     * Looked up lazily from the hosting BaseMessageActivity's message fragment and cached once
     * found.
     */
    private MsgSendLayout inputPanel;

    /**
     * Requires host.rootView and host.sessionInfo.activity to be set already. The inflate listener
     * is registered here, before any inflation, so bindPanel runs the first time the stub is made
     * visible.
     */
    public BatchSelectPanel(SessionMessageController hostCtrl) {
        host = hostCtrl;
        initPanelStub();

        Context context = host.sessionInfo.activity;

        // 加载所有控件的图标
        Resources res = context.getResources();
        // Enabled and disabled icons are loaded once, so refreshButtons only swaps drawables and
        // never touches resources.
        menuOpenIcon = res.getDrawable(R.drawable.menu_open);
        favorIcon = res.getDrawable(R.drawable.add_favor_normal);
        deleteIcon = res.getDrawable(R.drawable.footer_menu_delete_normal);

        menuOpenDisabledIcon = res.getDrawable(R.drawable.menu_open_enable);
        favorDisabledIcon = res.getDrawable(R.drawable.add_favor_enable);
        deleteDisabledIcon = res.getDrawable(R.drawable.footer_menu_delete_disable);
    }

    protected void initPanelStub() {
        batchPanelStub = (ViewStub) host.rootView.findViewById(R.id.batch_select_panel);
        // A ViewStub inflates only once, and this listener is the only place the panel and button
        // fields get bound.
        batchPanelStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub vs, View view) {
                bindPanel(view);
            }
        });
    }

    private void bindPanel(View view) {
        if (view == null) {
            return;
        }

        batchPanelView = view;
        forwardButton = (TextView) view.findViewById(R.id.btn_forward);
        favorButton = (TextView) view.findViewById(R.id.btn_favor);
        deleteButton = (TextView) view.findViewById(R.id.btn_delete);

        forwardButton.setOnClickListener(this);
        favorButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * Mode 3 is the value enterBatchMode sets; exitBatchMode replaces it with 1.
     */
    public boolean isBatchMode() {
        return host.mode == 3;
    }

    public void enterBatchMode(final IMMessage message) {
        if (message != null) {
            // Keyed by UUID, so selecting the same message twice keeps one entry; a null message
            // enters batch mode with nothing selected.
            selectedMessages.put(message.getUuid(), message);
        }

        host.mode = 3;
        // The list is redrawn after the mode change so item views can pick up the new mode.
        host.notifyListChanged();

        setInputVisible(false);

        // On the first call this inflates the stub, and bindPanel runs synchronously through the
        // listener, so batchPanelView is normally set by the next line. On later calls the stub
        // forwards the visibility to the already inflated view, undoing the GONE set in
        // exitBatchMode.
        batchPanelStub.setVisibility(View.VISIBLE);
        if (batchPanelView == null) {
            return;
        }

        // Animation appear
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        // The animation starts one full panel height below its final spot (1.0 relative to self)
        // and moves to 0, so the panel slides up over 200 ms.
        ta.setDuration(200);
        batchPanelView.startAnimation(ta);
    }

    public void exitBatchMode() {
        // Cleared before the redraw so no item still shows as selected.
        selectedMessages.clear();

        host.mode = 1;
        host.notifyListChanged();

        // If the panel was never inflated, the method returns before setInputVisible(true), so the
        // input bar visibility is left as it is.
        if (batchPanelView == null) {
            return;
        }

        batchPanelView.setVisibility(View.GONE);

        setInputVisible(true);
    }

    private void setInputVisible(boolean visible) {
        // The lookup is only attempted while inputPanel is still unset and the activity is a
        // BaseMessageActivity; otherwise the input bar is left untouched.
        if (inputPanel == null && host.sessionInfo != null && host.sessionInfo.activity instanceof BaseMessageActivity) {
            BaseMessageActivity activity = (BaseMessageActivity) host.sessionInfo.activity;
            if (activity.getMessageFragment() != null) {
                inputPanel = activity.getMessageFragment().getInputPanel();
            }
        }

        if (inputPanel != null) {
            inputPanel.getBottomLayout().setVisibility(visible ? View.VISIBLE : View.GONE);
            if (!visible) {
                // Hiding the bar also asks the input panel to dismiss its open panels, delayed, so
                // they don't stay over the batch panel.
                inputPanel.dismissPanelsDelayed(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // refreshButtons disables all three buttons while the selection is empty.
        switch (v.getId()) {
            case R.id.btn_forward:
                // 单条/合并转发
                showForwardMenu();
                break;

            case R.id.btn_favor:
                // 添加到收藏
                addToFavor();
                break;

            case R.id.btn_delete:
                // 批量删除
                deleteSelected();
                break;
        }
    }

    protected void showForwardMenu() {
        Context context = host.sessionInfo.activity;

        ActionSheetDialog actionDialog = new ActionSheetDialog(context);
        actionDialog.setCancelable(true);
        actionDialog.setCanceledOnTouchOutside(true);

        // Passing null makes forwardMessage take the whole current selection.
        actionDialog.addItem(context.getString(R.string.forward_single), new ActionSheetDialog.ActionItemListener() {
            @Override
            public void onClick() {
                forwardMessage(null);
            }
        });

        actionDialog.addItem(context.getString(R.string.forward_merge), new ActionSheetDialog.ActionItemListener() {
            @Override
            public void onClick() {
                forwardMerged();
            }
        });

        actionDialog.show();
    }

    /**
     * With a non-null message only that message is forwarded; forwardMerged uses this when exactly
     * one is selected. Otherwise selectedList becomes a snapshot of the selection, which
     * onActivityResult consumes for request 1007.
     */
    protected void forwardMessage(IMMessage message) {
        selectedList.clear();
        if (message != null) {
            selectedList.add(message);
        } else {
            selectedList = getSelectedMessages();
        }

        final Activity context = host.sessionInfo.activity;
        // A single file whose download timed out blocks the whole forward.
        if (!canForwardAll()) {
            ConfirmDialog.create(context, 1, null);
            return;
        }

        int result = checkForwardable(selectedList);
        if (result == 1) {
            // Request code 1007 makes onActivityResult forward each message in selectedList
            // separately to every chosen target.
            SelectorOptions intent = SelectorFactory.createShareSelector((Object) selectedList);
            SelectorFactory.launch(context, intent, 1007);

        } else {
            String content = context.getString(R.string.choose_forward_failed_hint);
            ConfirmDialog.create(context, content, AppState.getStringRes(R.string.iknow)).show();
        }
    }

    /**
     * An empty list passes, since there is nothing to reject.
     */
    private boolean canForwardAll() {
        for (IMMessage next : selectedList) {
            if (FileUtil.isFileDownloadTimeout(next)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 检查消息是否支持发送给其他人
     */
    private static int checkForwardable(List<IMMessage> source) {
        // Null entries are skipped and the first failing message returns -1; only a list in which
        // every message passes both checks, including an empty list, returns 1.
        for (IMMessage msg : source) {
            if (msg == null) {
                continue;
            }

            if (!ForwardMessageHelper.isForwardable(msg)) {
                return -1;
            }

            if (FileUtil.isMergeMessageExpired(msg)) {
                return -1;
            }
        }

        return 1;
    }

    /**
     * 检测消息是否支持合并转发发送给其他人
     */
    private static int checkMergeForwardable(List<IMMessage> source) {
        // Checks run per message in order and the first failure decides the code: -5 if not
        // delivered, -1 for a timed-out file, an expired merge message or a message that can't be
        // merged, and -4 when that unmergeable message is itself a merged-messages card. For
        // example, if the first message is undelivered the result is -5, even when a later message
        // would give -4.
        for (IMMessage msg : source) {
            if (msg == null) {
                continue;
            }

            if (!MessageHelper.isDeliveredStatus(msg.getStatus())) { // 已投递才可以转发
                return -5;
            }

            if (FileUtil.isFileDownloadTimeout(msg)) {
                return -1;
            } else if (FileUtil.isMergeMessageExpired(msg)) {
                return -1;
            } else if (!MergeMsgHelper.isForwardable(msg)) {
                // Singles out a nested merged-messages card so forwardMerged can show its own hint
                // for it.
                if (msg.getMsgType() == MsgTypeEnum.custom && msg.getAttachment() instanceof MergeMsgsAttachment) {
                    return -4;
                }

                return -1;
            }
        }

        return 1;
    }

    protected void forwardMerged() {
        List<IMMessage> selected = getSelectedMessages();
        if (!CollectionUtils.isEmpty(selected)) {
            // A merge of a single message turns into a plain single forward with request code
            // 1007.
            if (selected.size() == 1) {
                forwardMessage(selected.get(0)); // 只选择了一条的合并转发改为单条转发
                return;
            }
        }

        selectedList.clear();
        // The old list is emptied first, then replaced by a fresh ordered snapshot that
        // sendMergeMessage later reads.
        selectedList = getSelectedMessages();

        // Each failure code maps to its own dialog; 1 launches the selector.
        final int returnCode = checkMergeForwardable(selectedList);
        Activity activity = host.sessionInfo.activity;
        if (returnCode == 1) {
            SelectorOptions intent = SelectorFactory.createShareSelector((Object) selectedList);
            // Request code 1008 makes onActivityResult call sendMergeMessage once per chosen
            // target.
            SelectorFactory.launch(activity, intent, 1008);

        } else if (returnCode == -5) {
            ConfirmDialog.create(activity, AppState.getStringRes(R.string.auto_gen_stringid307), AppState.getStringRes(R.string.iknow)).show();

        } else if (returnCode == -4) {
            ConfirmDialog.create(activity, AppState.getStringRes(R.string.auto_gen_stringid308), AppState.getStringRes(R.string.iknow)).show();

        } else if (returnCode == -1) {
            String content = activity.getString(R.string.choose_forward_failed_hint);
            ConfirmDialog.create(activity, content, AppState.getStringRes(R.string.iknow)).show();
        }
    }

    /**
     * Reads selectedList, so it must run before onActivityResult clears that list. Returns false
     * for a null target or session type, when no merge info can be built, or when the attachment
     * is too long. It returns true once a message is attempted, even if MessageBuilder returned
     * null.
     */
    private boolean sendMergeMessage(String to, SessionTypeEnum sessionType) {
        if (to == null || sessionType == null) {
            return false;
        }

        final MergeMsgsInfo mergeMsgsInfo = MergeMsgHelper.toMergeMsgsInfo(selectedList, buildMergeSessionName());
        if (mergeMsgsInfo == null) {
            return false;
        }

        final MergeMsgsAttachment attachment = new MergeMsgsAttachment(mergeMsgsInfo);
        // Anything over 5000, as measured by getAttachInfoLength, shows a dialog and sends
        // nothing. For example, 5001 shows the dialog and returns false, while 5000 is sent.
        if (attachment.getAttachInfoLength() > 5000L) {
            Activity activity = this.host.sessionInfo.activity;
            ConfirmDialog.create(activity, AppState.getStringRes(R.string.auto_gen_stringid309), AppState.getStringRes(R.string.iknow)).show();
        } else {
            IMMessage imMessage = MessageBuilder.createCustomMessage(to, sessionType, attachment);
            if (imMessage != null) {
                // Sent through the session callback; a toast follows each send, so three targets
                // give three toasts.
                host.sessionInfo.callback.sendMessage(imMessage);

                String has_send = host.sessionInfo.activity.getString(R.string.has_send);
                ToastUtils.showToast(host.sessionInfo.activity, has_send);
            }
            return true;
        }
        return false;
    }

    /**
     * Builds the merge title. A P2P chat with one's own account gives just that contact's name;
     * any other P2P chat gives own name + "和" + peer name; a team gives its display name; any
     * other session type gives an empty string.
     */
    private String buildMergeSessionName() {
        final StringBuilder builder = new StringBuilder();
        if (host.sessionInfo.sessionType == SessionTypeEnum.P2P) {
            if (TextUtils.equals(NimKit.getAccount(), host.sessionInfo.sessionId)) {
                builder.append("");
                builder.append(ContactsDataCache.getInstance().getContactRealName(host.sessionInfo.sessionId));
            } else {
                builder.append(ContactsDataCache.getInstance().getContactRealName(NimKit.getAccount()));
                builder.append("和");
                builder.append(ContactsDataCache.getInstance().getContactRealName(host.sessionInfo.sessionId));
            }
        } else if (host.sessionInfo.sessionType == SessionTypeEnum.Team) {
            builder.append("");
            builder.append(TeamCache.getInstance().getTeamDisplayName(host.sessionInfo.sessionId));
        }

        return builder.toString();
    }

    /**
     * Result 1 hands the list to FavorHelper. -1 shows the generic failure hint, and any other
     * code (only -2 is produced) shows the undelivered hint.
     */
    protected void addToFavor() {
        List<IMMessage> selected = getSelectedMessages();

        int result = checkFavorable(selected);
        Activity activity = host.sessionInfo.activity;
        if (result == 1) {
            FavorHelper.addFavor(activity, selected);
        } else {
            String title = result == -1 ? activity.getString(R.string.choose_favor_failed_hint) : AppState.getStringRes(R.string.auto_gen_stringid310);
            ConfirmDialog.create(activity, title, AppState.getStringRes(R.string.iknow)).show();
        }
    }

    /**
     * 检测消息是否支持添加到收藏
     */
    private static int checkFavorable(List<IMMessage> source) {
        // An empty list counts as favorable and is passed on to FavorHelper as is.
        if (CollectionUtils.isEmpty(source)) {
            return 1;
        }

        // The first failing message decides the result, and -2 arises only for a message that
        // passed every content check but isn't delivered yet.
        for (IMMessage msg : source) {
            if (msg == null) {
                continue;
            }

            if (FileUtil.isFileDownloadTimeout(msg)) {
                return -1;
            } else if (FileUtil.isMergeMessageExpired(msg)) {
                return -1;
            } else if (MessageHelper.isLocationAttachment(msg.getAttachment())) {
                return -1; // 位置不可添加到收藏
            } else if (!MessageHelper.isSendableMessage(msg)) {
                return -1; // 不支持的收藏类型
            } else if (!MessageHelper.isDeliveredStatus(msg.getStatus())) {
                return -2; // 未投递不可以收藏
            }
        }

        return 1;
    }

    /**
     * Builds a new list on each call by walking host.messages in order and keeping those whose
     * UUID is selected. Selected UUIDs no longer in host.messages are silently dropped, and an
     * empty selection returns an empty list.
     */
    protected synchronized List<IMMessage> getSelectedMessages() {
        List<IMMessage> selectedMsgList = new ArrayList<>();
        if (selectedMessages.isEmpty()) {
            return selectedMsgList;
        }

        List<IMMessage> sourceList = host.messages;
        int count = sourceList.size();
        for (int i = 0; i < count; i++) {
            IMMessage message = sourceList.get(i);
            if (selectedMessages.containsKey(message.getUuid())) {
                // Reply-attachment messages are replaced by new text messages carrying the same
                // session and content and marked success, so forwarding and favoriting act on
                // plain text. The original message in host.messages is left unchanged.
                boolean isCustomTeamNoReply = message.getMsgType() == MsgTypeEnum.custom
                        && message.getAttachment() instanceof ReplyAttachment;
                if (isCustomTeamNoReply) {
                    IMMessage textMsg = MessageBuilder.createTextMessage(message.getSessionId(), message.getSessionType(),
                            message.getContent());
                    textMsg.setStatus(MsgStatusEnum.success);
                    selectedMsgList.add(textMsg);
                } else {
                    selectedMsgList.add(message);
                }
            }
        }

        return selectedMsgList;
    }

    /**
     * Collects the selected messages from host.messages. If none are found, it leaves batch mode
     * instead of showing the confirm dialog.
     */
    protected void deleteSelected() {
        final List<IMMessage> list = new ArrayList<>();
        for (IMMessage message : host.messages) {
            if (selectedMessages.containsKey(message.getUuid())) {
                list.add(message);
            }
        }
        if (CollectionUtils.isEmpty(list)) {
            exitBatchMode();
            return;
        }

        ConfirmDialog.create(host.sessionInfo.activity, null,
                AppState.getStringRes(R.string.auto_gen_stringid311),
                AppState.getStringRes(R.string.delete_has_blank),
                AppState.getStringRes(R.string.cancel), false, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void doOkAction() {
                        // Cancelling the previous task first keeps at most one delete tracked in
                        // deleteTask.
                        if (deleteTask != null) {
                            deleteTask.cancel(true);
                        }

                        deleteTask = new DeleteTask();
                        deleteTask.execute(list);
                    }

                    @Override
                    public void doCancelAction() {
                    }
                }).show();
    }

    /**
     * The button fields are set only by bindPanel, so this must be called after the panel has
     * inflated.
     */
    public void refreshButtons() {
        if (selectedMessages.isEmpty()) {
            deleteButton.setEnabled(false);
            favorButton.setEnabled(false);
            forwardButton.setEnabled(false);

            setTopDrawable(deleteButton, deleteDisabledIcon);
            setTopDrawable(favorButton, favorDisabledIcon);
            setTopDrawable(forwardButton, menuOpenDisabledIcon);

        } else {
            deleteButton.setEnabled(true);
            favorButton.setEnabled(true);
            forwardButton.setEnabled(true);

            setTopDrawable(deleteButton, deleteIcon);
            setTopDrawable(favorButton, favorIcon);
            setTopDrawable(forwardButton, menuOpenIcon);
        }
    }

    private static void setTopDrawable(TextView view, Drawable icon) {
        if (view == null || icon == null) {
            return;
        }

        // setCompoundDrawables draws using the drawable's own bounds, so the bounds are set to the
        // icon's minimum size first.
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        view.setCompoundDrawables(null, icon, null, null);
    }

    public void handleRemote(Remote remote) {
        if (remote == null) {
            return;
        }

        // A remote event with action 3020 forces the panel out of batch mode.
        if (remote.getAction() == 3020) {
            exitBatchMode();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Every selected message is forwarded separately to all targets in the result Intent, then
        // the selection is dropped.
        if (requestCode == 1007 && data != null) {
            for (int i = 0, count = selectedList.size(); i < count; i++) {
                ForwardMessageHelper.forwardToTargets(host.sessionInfo.activity, data, selectedList.get(i), host.sessionInfo.callback);
            }

            selectedList.clear();
            exitBatchMode();
        }

        if (requestCode == 1008 && data != null) {
            // Targets come as (id, type) pairs: type 1 maps to P2P and 2 to Team. Any other type
            // leaves the session type null, which sendMergeMessage rejects.
            List<Pair<String, Integer>> targetList = ForwardMessageHelper.parseTargets(data);
            // With no parsed targets the panel stays in batch mode and selectedList is kept.
            if (!CollectionUtils.isEmpty(targetList)) {
                for (Pair<String, Integer> contact : targetList) {
                    SessionTypeEnum sessionType = null;
                    if (1 == contact.second) {
                        sessionType = SessionTypeEnum.P2P;
                    } else if (2 == contact.second) {
                        sessionType = SessionTypeEnum.Team;
                    }

                    sendMergeMessage(contact.first, sessionType);
                }

                selectedList.clear();
                exitBatchMode();
            }
        }
    }

    public void cancelDelete() {
        if (deleteTask != null) {
            deleteTask.cancel(true);
        }
    }

    /**
     * 异步删除消息
     */
    private final class DeleteTask extends AsyncTask<List<IMMessage>, Integer, Integer> {

        /**
         * Filled on the worker thread and read on the main thread after the task ends, to prune
         * only the messages actually deleted.
         */
        private final List<IMMessage> deleted = new ArrayList<IMMessage>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Activity context = host.sessionInfo.activity;
            LoadingDialog.show(context, AppState.getStringRes(R.string.auto_gen_stringid312));
        }

        @Override
        protected Integer doInBackground(List<IMMessage>... params) {
            // The first exception stops the loop; messages deleted before it remain in deleted and
            // are still removed from the list. The returned 0 is not used.
            List<IMMessage> list = params[0];
            try {
                for (IMMessage msg : list) {
                    NIMClient.getService(MsgService.class).deleteChattingHistory(msg);
                    deleted.add(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return 0;
        }

        @Override
        protected void onCancelled(Integer result) {
            // A cancelled task still prunes whatever it deleted, dismisses the dialog and exits
            // batch mode, just like normal completion.
            onCancelledDone(result);
        }

        protected void onCancelledDone(Integer result) {
            super.onCancelled(result);
            host.messages.removeAll(deleted);
            LoadingDialog.dismiss();
            exitBatchMode();
        }

        @Override
        protected void onPostExecute(Integer result) {
            onPostDone(result);
        }

        protected void onPostDone(Integer result) {
            super.onPostExecute(result);
            host.messages.removeAll(deleted);
            LoadingDialog.dismiss();
            exitBatchMode();
        }
    }
}

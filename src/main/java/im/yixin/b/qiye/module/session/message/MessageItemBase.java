/*
 * Base holder for one chat message row. inflate looks up the shared row views, inflates the
 * subclass body layout into contentContainer, then calls initBodyViews. refresh binds an IMMessage
 * and updates the avatar, nickname, time, send status and click or selection handling, then
 * layout, urge tips and read receipts. After that it lets bindBody fill the body, then may flash
 * the row and send a team receipt. Subclasses customise the row through the overridable hooks such
 * as isHeaderHidden and isLongClickBlocked. The hosting activity is obtained lazily by casting the
 * context.
 */
package im.yixin.b.qiye.module.session.message;

import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.views.RoundPrecentView;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.b.qiye.module.session.activity.BaseMessageActivity;
import im.yixin.b.qiye.module.session.activity.TeamMsgReceiptDetailActivity;
import im.yixin.b.qiye.module.session.module.tip.AppAideMessageListAdapter;
import im.yixin.b.qiye.module.session.module.tip.BatchSelectPanel;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.session.urge.UrgeMessageHelper;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;
import im.yixin.qiye.module.recent.FileAssistant;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.qiye.module.session.helper.AppStatusChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MessageItemBase extends BaseViewHolder {
    /**
     * Nickname colours. The light colour is used when the activity is in boss mode, and the grey
     * one otherwise.
     */
    public static final int GRAY_TEXT_COLOR = Color.parseColor("#999999");
    public static final int LIGHT_TEXT_COLOR = Color.parseColor("#e5e5e5");

    /**
     * Null until ensureActivity runs. refresh calls ensureActivity through getSelectionMode before
     * it reaches the code that attaches listeners reading this field.
     */
    protected BaseMessageActivity activity;
    protected RoundPrecentView readPercentView;
    /**
     * Cached by getSelectedMessages on first use and kept for the life of the holder.
     */
    protected BatchSelectPanel selectionHelper;
    /**
     * setHelperIndex does nothing while this is null.
     */
    protected AppStatusChecker sessionHelper;

    /**
     * Called by refresh after all shared views are updated, so a subclass can override shared
     * visibility, padding or listeners set earlier in the same bind.
     */
    protected abstract void bindBody();

    /**
     * Inflated into contentContainer once, in inflate.
     */
    protected abstract int getBodyLayoutRes();

    /**
     * Called right after the body layout is inflated, so lookups here find the body views.
     */
    protected abstract void initBodyViews();

    /**
     * Shown only for incoming team messages whose row keeps its header. The text comes from
     * TeamCache, keyed by the team session id and the sender account.
     */
    public void updateNickname() {
        if (message.getSessionType() != SessionTypeEnum.Team || !isIncoming() || isHeaderHidden()) {
            this.nicknameText.setVisibility(View.GONE);
            return;
        }
        // 昵称显示
        ensureActivity();
        if (activity.bossMode) {
            this.nicknameText.setTextColor(LIGHT_TEXT_COLOR);
        } else {
            this.nicknameText.setTextColor(GRAY_TEXT_COLOR);
        }
        this.nicknameText.setVisibility(View.VISIBLE);
        String nickName = TeamCache.getInstance().getShowName(message.getSessionId(), message.getFromAccount());
        this.nicknameText.setText(nickName);
    }



    /**
     * Casts the params to FrameLayout.LayoutParams, so the view's parent must use that params
     * type. The new gravity is written into the existing params object.
     */
    protected final void setGravity(View view, int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.gravity = gravity;
    }

    /**
     * Applies the same width and height to every view passed. With no views it does nothing.
     */
    protected void setSize(int width, int height, View... view) {
        for (View child : view) {
            ViewGroup.LayoutParams params = child.getLayoutParams();
            params.width = width;
            params.height = height;
            child.setLayoutParams(params);
        }
    }

    protected <T extends View> T findChildView(int id) {
        return view.findViewById(id);
    }

    /**
     * Returning true hides the avatar, nickname, read status and the batch-select checkbox, and
     * centres the body.
     */
    protected boolean isHeaderHidden() {
        return false;
    }

    protected void onContentClick() {
    }

    /**
     * When true, the content long-click listener returns false, so the event is not consumed and
     * no item menu is requested.
     */
    protected boolean isLongClickBlocked() {
        return false;
    }

    /**
     * Hides the avatar even when the header is shown.
     */
    protected boolean isAvatarVisible() {
        return true;
    }

    /**
     * When false and the header is shown, updateBodyLayout returns early. That skips
     * repositioning, the direction background and the urge tips.
     */
    protected boolean isBodyAligned() {
        return true;
    }

    /**
     * Only reached through updateBodyLayout. The margins are raw pixel values, and the else branch
     * resets them so that a recycled row drops the tip spacing.
     */
    private void updateUrgeTips() {
        if (UrgeMessageHelper.isReminder(message)) {
            this.urgeTipsLayout.setVisibility(View.VISIBLE);
            // 催一催布局对齐, 两边都设margin些
            if (isIncoming()) {
                // 右对齐
                setGravity(this.urgeTipsLayout, Gravity.RIGHT);
                setMargins(this.contentContainer, 15, 0, 15);
            } else {
                // 左对齐
                setGravity(this.urgeTipsLayout, Gravity.LEFT);
                setMargins(this.contentContainer, 15, 15, 0);
            }

            // 文案显示
            this.urgeTipsText.setVisibility(View.VISIBLE);
            if (message.getDirect() == MsgDirectionEnum.In) {
                // 催一催xxx是提醒方, 自己是被提醒方
                String name = TeamCache.getInstance().getShowName(message.getSessionId(), message.getFromAccount());
                this.urgeTipsText.setText(name + AppState.getStringRes(R.string.urge_request));
            } else {
                this.urgeTipsText.setText(AppState.getStringRes(R.string.urge_request_wait));
            }

        } else {
            // 重置margin
            setMargins(this.contentContainer, 0, 0, 0);
            this.urgeTipsLayout.setVisibility(View.GONE);
            this.urgeTipsText.setVisibility(View.GONE);
        }
    }

    /**
     * 修改view的margin
     */
    private void setMargins(View view, int margin_top, int margin_left, int margin_right) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        int left = margin_left < 0 ? params.leftMargin : margin_left;
        int top = margin_top < 0 ? params.topMargin : margin_top;
        int right = margin_right < 0 ? params.rightMargin : margin_right;
        params.setMargins(left, top, right, params.bottomMargin);
        view.setLayoutParams(params);
    }

    /**
     * Hides both indicators first so that a recycled row does not keep another message's state.
     */
    private void updateReadStatus() {
        alreadyReadText.setVisibility(View.GONE);
        readPercentView.setVisibility(View.GONE);
        if (isHeaderHidden()) {
            return;
        }
        if (message.getStatus() != MsgStatusEnum.success) {
            return;
        }
        if (message.getSessionType() == SessionTypeEnum.Team) {
            String account = NimKit.getAccount();
            boolean b = TextUtils.equals(account, message.getFromAccount());
            if (b) {
                // Messages with 200 or more receivers get no indicator. For example, 150
                // acknowledged plus 60 unacknowledged is 210, so the method returns here.
                if ((message.getTeamMsgAckCount() + message.getTeamMsgUnAckCount()) >= 200) {
                    return;
                }
                readPercentView.setVisibility(View.VISIBLE);
                // Zero counts on both sides mean receipt data is not loaded yet. A refresh is
                // requested and the indicator stays hidden for this bind.
                if (message.getTeamMsgAckCount() == 0 && message.getTeamMsgUnAckCount() == 0) {
                    List<IMMessage> list = new ArrayList<>();
                    list.add(message);
                    NIMClient.getService(TeamService.class).refreshTeamMessageReceipt(list);
                }

                if (message.getTeamMsgAckCount() == 0 && message.getTeamMsgUnAckCount() == 0) {
                    readPercentView.setVisibility(View.GONE);
                }
                // Progress is acknowledged over total. For example, 30 acknowledged and 20
                // unacknowledged give 30 of 50.
                readPercentView.setProgress(message.getTeamMsgAckCount(), message.getTeamMsgAckCount() + message.getTeamMsgUnAckCount());
                readPercentView.setOnClickListener(this::onReceiptClick);
            }
        } else if (message.getSessionType() == SessionTypeEnum.P2P) {//已读
            // The read label is shown only when the adapter has a non-empty session id equal to
            // this message's uuid.
            String sessionId = getMessageAdapter().getSessionId();
            if (TextUtils.isEmpty(sessionId)) {
                return;
            }
            if (message.getUuid().equals(sessionId)) {
                alreadyReadText.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onReceiptClick(View v) {
        TeamMsgReceiptDetailActivity.start(activity, message);
    }

    /**
     * Only messages whose attachment is a FileAttachment are downloaded. The thumb flag is passed
     * straight to the SDK.
     */
    protected void downloadAttachment(boolean thumb) {
        if (message.getAttachment() == null) {
            return;
        }
        if (!(message.getAttachment() instanceof FileAttachment)) {
            return;
        }
        NIMClient.getService(MsgService.class).downloadAttachment(message, thumb);
    }

    @Override
    protected BaseListAdapter getAdapter() {
        return getMessageAdapter();
    }

    /**
     * Any exception while walking activity → fragment → list panel is printed and swallowed. If no
     * panel was found, a new empty map is returned.
     */
    private Map<String, IMMessage> getSelectedMessages() {
        try {
            if (selectionHelper == null) {
                ensureActivity();
                selectionHelper = activity.getMessageFragment().getMessageListPanel().getMessageActions();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectionHelper != null ? selectionHelper.selectedMessages : new HashMap<>();
    }

    /**
     * Final, so every row shares the same outer layout and subclasses vary only the body inside
     * contentContainer.
     */
    @Override
    protected final int getResId() {
        return R.layout.nim_message_item;
    }

    protected View rootView;

    protected TextView timeText;

    protected HeadImageView leftPortrait, rightPortrait;
    public ImageView nameIconView;
    protected LinearLayout nameLayout;
    protected TextView nicknameText;
    protected View urgeTipsLayout;
    protected TextView urgeTipsText;

    protected FrameLayout contentContainer;

    protected View alertView;
    protected ProgressBar progressBar;
    protected View itemContentRoot;
    protected TextView alreadyReadText; // 已读
    protected FrameLayout parentContent;


    /**
     * Rebuilt by setupLongClickListeners on each normal-mode bind and set to null by
     * clearClickListeners.
     */
    protected View.OnLongClickListener longClickListener; // to inject
    // into special element
    // view
    protected IMMessage message;

    protected CheckBox checkBox; // 选中多条消息

    /**
     * A failed status shows the alert view, sending shows the progress bar, and any other status
     * hides both.
     */
    private void updateStatus() {
        MsgStatusEnum status = message.getStatus();
        switch (status) {
            case fail:
                progressBar.setVisibility(View.GONE);
                alertView.setVisibility(View.VISIBLE);
                break;
            case sending:
                progressBar.setVisibility(View.VISIBLE);
                alertView.setVisibility(View.GONE);
                break;
            default:
                progressBar.setVisibility(View.GONE);
                alertView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The side is chosen by direction, and the opposite portrait is always hidden. The
     * file-assistant icon applies only to incoming messages from that account, fixed icons apply
     * to special accounts, and all others load a real avatar.
     */
    private void updateAvatar() {
        HeadImageView portrait = isIncoming() ? leftPortrait : rightPortrait;
        HeadImageView another = isIncoming() ? rightPortrait : leftPortrait;
        if (isHeaderHidden()) {
            portrait.setVisibility(View.GONE);
        } else {
            portrait.setVisibility(View.VISIBLE);
            if (FileAssistant.isCurrentAccount(message.getFromAccount()) && isIncoming()) {
                portrait.setImageResource(SpecialContactEnum.FILE_ASSISTANT.getIcon());
            } else if (SpecialContactEnum.isSpecialAccount(message.getFromAccount())) {
                portrait.setImageResource(SpecialContactEnum.getSpecialContactByUid(message.getFromAccount()).getIcon());
            } else {
                portrait.loadAvatar(message.getFromAccount());
            }
        }
        if (!isAvatarVisible()) {
            portrait.setVisibility(View.GONE);
        }
        another.setVisibility(View.GONE);
    }

    /**
     * Moves parentContent to child index 0 for incoming or 3 for outgoing, and only when it is not
     * already there. This lets a recycled row flip sides. The bubble background is set per
     * direction, and a hidden header centres the body with no background change.
     */
    private void updateBodyLayout() {
        if (!isBodyAligned() && !isHeaderHidden()) {
            return;
        }

        LinearLayout headerLayout = (LinearLayout) view.findViewById(R.id.message_item_body);
        int position = isIncoming() ? 0 : 3;
        View child = headerLayout.getChildAt(position);
        if (child != parentContent) {
            headerLayout.removeView(parentContent);
            headerLayout.addView(parentContent, position);
        }

        if (isHeaderHidden()) {
            // center the header layout if header is hidden.
            setGravity(headerLayout, Gravity.CENTER);
        } else if (isIncoming()) {
            setGravity(headerLayout, Gravity.LEFT);
            contentContainer.setBackgroundResource(getLeftBackgroundRes());
        } else {
            setGravity(headerLayout, Gravity.RIGHT);
            contentContainer.setBackgroundResource(getRightBackgroundRes());
        }

        updateUrgeTips();
    }

    /**
     * **************************** click response listener
     * *********************************
     */
    private void setupClickListeners() {
        if (getMessageAdapter().getListener() != null) {
            alertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMessageAdapter().getListener().onItemClick(message);
                }
            });
        }
        contentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContentClick();
            }
        });
        if (NimKit.getSessionListener() != null) {
            View.OnClickListener portraitListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NimKit.getSessionListener().onAvatarClick(context, message);
                }
            };
            nicknameText.setOnClickListener(portraitListener);
            leftPortrait.setOnClickListener(portraitListener);
            rightPortrait.setOnClickListener(portraitListener);
        }
    }

    /**
     * **************************** long click listener
     * *********************************
     */
    private void setupLongClickListeners() {
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!isLongClickBlocked() && getMessageAdapter().getListener() != null) {
                    getMessageAdapter().getListener().onItemLongClick(contentContainer, view, message);
                    return true;
                }
                return false;
            }
        };

        contentContainer.setOnLongClickListener(longClickListener);

        if (NimKit.getSessionListener() != null) {
            View.OnLongClickListener portraitLongListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    NimKit.getSessionListener().onTeamAvatarClick(context, message);
                    return true;
                }
            };

            leftPortrait.setOnLongClickListener(portraitLongListener);
            rightPortrait.setOnLongClickListener(portraitLongListener);
        }

    }

    /**
     * Used for both the left and right padding of the row root in refresh.
     */
    protected int getHorizontalMargin() {
        return context.getResources().getDimensionPixelSize(R.dimen.list_horizontal_margin);
    }

    /**
     * Rebinds the current message. It does nothing before the first bind.
     */
    public void reloadMessage() {
        if (message != null) {
            refresh(message);
        }
    }

    /**
     * Final. Shared views are looked up before the body is inflated into contentContainer, and
     * initBodyViews runs last.
     */
    @Override
    protected final void inflate() {
        rootView = findChildView(R.id.root);
        timeText = (TextView) findChildView(R.id.message_item_time);
        leftPortrait = (HeadImageView) findChildView(R.id.message_item_portrait_left);
        rightPortrait = (HeadImageView) findChildView(R.id.message_item_portrait_right);
        alertView = findChildView(R.id.message_item_alert);
        progressBar = (ProgressBar) findChildView(R.id.message_item_progress);
        nicknameText = (TextView) findChildView(R.id.message_item_nickname);
        contentContainer = (FrameLayout) findChildView(R.id.message_item_content);
        parentContent = (FrameLayout) findChildView(R.id.message_item_parent_content);
        nameIconView = (ImageView) findChildView(R.id.message_item_name_icon);
        nameLayout = (LinearLayout) findChildView(R.id.message_item_name_layout);
        alreadyReadText = (TextView) findView(R.id.textViewAlreadyRead);

        urgeTipsLayout = findChildView(R.id.msg_urge_tips);
        urgeTipsText = (TextView) findChildView(R.id.message_item_urge_tips);

        checkBox = (CheckBox) findChildView(R.id.select_msg);
        itemContentRoot = findChildView(R.id.item_content_root);
        readPercentView = (RoundPrecentView) findView(R.id.already_read_for_team);

        View.inflate(view.getContext(), getBodyLayoutRes(), contentContainer);
        initBodyViews();
    }

    /**
     * message and the checkbox tag must be set before the update calls that read them. The
     * selection listener later reads the message from the tag. bindBody runs near the end so
     * subclass changes override the shared ones.
     */
    @Override
    protected final void refresh(Object o) {
        rootView.setVisibility(View.VISIBLE);
        rootView.setPadding(getHorizontalMargin(), rootView.getPaddingTop(), getHorizontalMargin(), rootView.getPaddingBottom());
        this.message = (IMMessage) o;
        this.checkBox.setTag(message);

        updateAvatar();
        updateNickname();
        updateTime();
        updateStatus();

        // Mode 3 from the list panel switches the row to batch selection. Any other mode restores
        // the normal click and long-click handling.
        if (getSelectionMode() == 3) {
            setupSelection();
        } else {
            this.checkBox.setVisibility(View.GONE);
            this.itemContentRoot.setClickable(false);
            setupClickListeners();
            setupLongClickListeners();
        }

        updateBodyLayout();
        updateReadStatus();
        bindBody();
        highlightIfTarget();
        // send ack if necessary
        sendAckIfNeeded();
    }

    /**
     * Runs on every bind, but a receipt is sent only for incoming team messages that need an ack
     * and have not sent one.
     */
    private void sendAckIfNeeded() {
        if (message.getSessionType() == SessionTypeEnum.Team && message.getDirect() == MsgDirectionEnum.In) {
            Log.d("ack", "message Need Ack -->" + message.getMsgType() + "  " + message.needMsgAck() + "   " + message.hasSendAck());
            if (message.needMsgAck() && !message.hasSendAck()) { // 接收群的消息，发送回执
                NIMClient.getService(TeamService.class).sendTeamMessageReceipt(message);
            }
        }
    }

    /**
     * Falls back to 1 when the fragment or list panel is not available.
     */
    protected int getSelectionMode() {
        ensureActivity();
        if (activity.getMessageFragment() != null && activity.getMessageFragment().getMessageListPanel() != null) {
            return activity.getMessageFragment().getMessageListPanel().mode;
        } else {
            return 1;
        }
    }

    /**
     * 批量选择消息
     */
    private void setupSelection() {
        if (isHeaderHidden()) {
            this.checkBox.setVisibility(View.GONE);
        } else {
            this.checkBox.setVisibility(View.VISIBLE);
            clearClickListeners();
        }
        this.checkBox.setChecked(getSelectedMessages().containsKey(message.getUuid()));
        this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    // Reads the message from the tag rather than the field, so the listener
                    // follows whatever message the row currently holds.
                    IMMessage message = (IMMessage) buttonView.getTag();
                    if (isChecked) {
                        getSelectedMessages().put(message.getUuid(), message);
                    } else {
                        getSelectedMessages().remove(message.getUuid());
                    }
                    if (selectionHelper != null) {
                        selectionHelper.refreshButtons();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Taps anywhere on the row, avatars, content or alert view are routed to the checkbox so
        // that they toggle selection.
        View.OnClickListener toggleListener = new View.OnClickListener() {
            public void onClick(View v) {
                checkBox.performClick();
            }
        };
        this.itemContentRoot.setOnClickListener(toggleListener);
        this.leftPortrait.setOnClickListener(toggleListener);
        this.rightPortrait.setOnClickListener(toggleListener);
        this.contentContainer.setOnClickListener(toggleListener);
        this.alertView.setOnClickListener(toggleListener);
        this.contentContainer.setOnLongClickListener(null);
    }

    /**
     * Clears content and portrait click and long-click handlers, and drops the stored long-click
     * listener. Other views keep theirs.
     */
    protected void clearClickListeners() {
        this.contentContainer.setOnClickListener(null);
        this.leftPortrait.setOnClickListener(null);
        this.rightPortrait.setOnClickListener(null);
        this.longClickListener = null;
        this.contentContainer.setOnLongClickListener(null);
        this.leftPortrait.setOnLongClickListener(null);
        this.rightPortrait.setOnLongClickListener(null);
    }

    /**
     * 判断消息是来还是去
     */
    protected boolean isIncoming() {
        return message != null && message.getDirect() == MsgDirectionEnum.In;
    }

    /**
     * 消息内容背景（来）
     */
    protected int getLeftBackgroundRes() {
        ensureActivity();
        return activity.bossMode ? R.drawable.nim_bossmode_message_item_left_selector : R.drawable.nim_message_item_left_selector;
    }

    /**
     * 消息内容背景（去）
     */
    protected int getRightBackgroundRes() {
        ensureActivity();
        return activity.bossMode ? R.drawable.nim_bossmode_message_item_right_selector : R.drawable.nim_message_item_right_selector;
    }

    /**
     * A fixed -20px left padding, in pixels and not dp.
     */
    protected void removeContentPadding() {
        contentContainer.setPadding(-20, 0, 0, 0);
    }

    public void setHelperIndex(int index) {
        if (sessionHelper != null) {
            sessionHelper.checkAppStatus(index);
        }
    }

    /**
     * The time is shown only on rows the adapter flags. If the formatted time is empty, the view
     * is made visible but its text is left unchanged.
     */
    private void updateTime() {
        if (getMessageAdapter().isFlagged(message)) {
            this.timeText.setVisibility(View.VISIBLE);
            String showTime = DateUtils.formatRelativeTime(message.getTime(), false, false);
            if (TextUtils.isEmpty(showTime)) {
                return;
            }
            timeText.setText(showTime);
        } else {
            this.timeText.setVisibility(View.GONE);
        }
    }

    /**
     * The context must be a BaseMessageActivity, or the cast throws ClassCastException.
     */
    protected void ensureActivity() {
        if (activity == null) {
            this.activity = (BaseMessageActivity) context;
        }
    }

    protected final AppAideMessageListAdapter getMessageAdapter() {
        return (AppAideMessageListAdapter) adapter;
    }


    /**
     * Highlights at most one row per activity, through the activity's highlighted flag, and only
     * the row whose message matches the anchor. The 200ms delay runs on a Handler bound to the
     * calling thread's looper.
     */
    protected void highlightIfTarget() {
        ensureActivity();
        if (message == null) {
            return;
        }
        if (activity.highlighted) {// 已经高亮过了，不再高亮
            return;
        }
        if (activity.anchorMessage == null) {
            return;
        }
        boolean isSame = message.isTheSame(activity.anchorMessage);
        if (!isSame) {
            return;
        }
        final MessageItemBase self = this;
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            self.playHighlightAnimation();
        }, 200);
    }

    /**
     * 当前消息播放高亮动画
     */
    private void playHighlightAnimation() {
        startBlinkAnimation();
    }

    protected Animation blinkAnimation;

    /**
     * item闪动几秒的动画
     */
    private void startBlinkAnimation() {
        if (itemContentRoot == null) {
            return;
        }
        activity.highlighted = true;
        if (null != blinkAnimation && !blinkAnimation.hasEnded()) {
            blinkAnimation.cancel();
        }
        blinkAnimation = new AlphaAnimation(1.0f, 0.2f);
        blinkAnimation.setDuration(500);
        blinkAnimation.setRepeatCount(4);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        itemContentRoot.startAnimation(blinkAnimation);
    }
}

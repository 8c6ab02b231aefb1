/*
 * Drives a chat screen's bottom input bar: text entry with emoji, @mentions and quoted replies,
 * hold-to-talk voice recording, a lazily inflated actions panel and quick image sending. The
 * constructor calls init, which looks up views, wires clicks, the text watcher and the record
 * touch listener, then numbers the session actions. Panels open through runnables posted with a
 * 200 ms delay on a shared handler, and each hide method removes its pending runnable, so a hide
 * can cancel a show still waiting to run. The host must forward onActivityResult,
 * onPermissionResult and onPause, since picker, selector and action results are routed here by
 * request code. Most outgoing messages go through sessionContext.callback.sendMessage; typing
 * notices and draft messages go straight to the NIM MsgService.
 */
package im.yixin.business.qiye.module.session.module.input;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.CustomNotificationConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.media.picker.model.PickedMedia;
import im.yixin.app.qiye.common.media.picker.model.PickerContract;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.ui.views.IndicatorImageView;
import im.yixin.qiye.common.util.CollectionUtils;
import im.yixin.qiye.common.util.PermissionUtils;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.module.audiovideo.CallStartChecker;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.biz.qiye.module.selector.SelectorHelper;
import im.yixin.qiye.module.session.Customization;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.b.qiye.module.session.activity.PreviewImageQuickSendActivity;
import im.yixin.b.qiye.module.session.attachment.EmojiAttachment;
import im.yixin.b.qiye.module.session.fragment.MessageFragment;
import im.yixin.qiye.module.session.helper.AtMessageManager;
import im.yixin.qiye.module.session.helper.IMMessageHelper;
import im.yixin.qiye.module.session.helper.MediaSendHelper;
import im.yixin.qiye.module.session.helper.MentionEditHelper;
import im.yixin.qiye.module.session.helper.MessageHelper;
import im.yixin.qiye.module.session.helper.QuicklyImagePicker;
import im.yixin.qiye.module.session.helper.SessionDraftManager;
import im.yixin.b.qiye.module.session.message.NotificationViewHolder;
import im.yixin.b.qiye.module.session.module.SessionModuleContext;
import im.yixin.b.qiye.module.session.plusmenu.SessionAction;
import im.yixin.business.qiye.module.session.teamMsgReply.TeamMsgReplyPanel;
import im.yixin.b.qiye.module.session.teamMsgReply.model.RepliedMsg;
import im.yixin.b.qiye.module.sticker.activity.StickerCollectionEditActivity;
import im.yixin.b.qiye.module.sticker.helper.MoonUtil;
import im.yixin.b.qiye.module.sticker.helper.StickerHelper;
import im.yixin.b.qiye.module.sticker.model.StickerCollectionItem;
import im.yixin.b.qiye.module.sticker.model.StickerItem;
import im.yixin.b.qiye.module.session.emoji.EmoticonPickerView;
import im.yixin.b.qiye.module.sticker.view.IEmoticonSelectedListener;
import im.yixin.b.qiye.network.http.res.EmojiInfo;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves as the audio recorder's callback and the emoticon picker's listener, so recording results
 * and emoji or sticker picks land in the overrides below.
 */
public class MsgSendLayout implements IAudioRecordCallback, IEmoticonSelectedListener {

    /**
     * Supplies the session id, session type, host activity and send callback; setContext can
     * replace it after construction, but the views found in init stay bound.
     */
    private SessionModuleContext sessionContext;

    // view
    protected LinearLayout bottomLayout;
    protected View actionsLayout, audioLayout;
    protected View textMessageLayout, forbiddenView;
    protected FrameLayout switchLayout;
    protected Button recordButton;
    protected EditText editText;

    protected View textModeButton; // 切换到文本编辑状态
    protected View audioModeButton; // 语音录制状态

    private Chronometer recordTimer;
    private TextView timerTip;
    private View cancelSendIcon;
    protected View playAudioLayout;

    protected View audioButtonView;
    protected IndicatorImageView moreFunctionButton;
    protected IndicatorImageView emojiButton;
    protected View sendButton;

    protected ImageView audioButtonIcon;
    protected TextView audioText;
    protected EmoticonPickerView emoticonPickerView;

    /**
     * Created without a looper argument, so it posts to the thread that built this object; every
     * delayed show, hide and focus runnable goes through it.
     */
    private Handler handler;
    private View rootView;

    private List<SessionAction> actions;
    protected AudioRecorder audioRecorder;

    /**
     * Kept in a field so afterTextChanged can detach and reattach the same watcher while it edits
     * the text.
     */
    private TextWatcher inputWatcher;
    private TeamMsgReplyPanel replyPanel;
    //mention
    private MentionEditHelper mentionHelper;


    private Customization sessionConfig;

    //录音开关状态
    private boolean recording = false;
    /**
     * True while the finger has slid far enough up to cancel; updateCancelState compares against
     * it so the tip is only redrawn when the state flips.
     */
    private boolean recordCancelled = false;
    /**
     * Set on ACTION_DOWN just before startRecording runs; startRecording reads it to decide
     * whether to switch the button to the recording look.
     */
    private boolean touchingRecord = false;

    //输入文字状态
    private boolean selectionPending = true;
    /**
     * Stays true while cursor placement is pending; hideKeyboard sets it false and showKeyboard
     * then moves the cursor to the end of the text and sets it back to true.
     */
    private boolean actionsInited = false;
    /**
     * Records whether the action pager has been bound; it is reset when the actions layout is
     * inflated so initActions binds exactly once per inflation.
     */
    private boolean showSwitch = true;
    /**
     * Time of the last typing notice in milliseconds, used to throttle notices to one per 5000 ms.
     */
    private long lastNotifyTime = 0L;
    /**
     * Bound to the looper of the constructing thread at field initialization and handed to the
     * quick image picker.
     */
    private Handler uiHandler = new Handler(Looper.myLooper());

    private boolean pendingFlag = false;
    public String pendingText;
    /**
     * Public flag mirrored by setForbidden; the input itself is blocked by the overlay view, not
     * by this field.
     */
    public boolean forbidden = false;

    /**
     * ***************************** 生命周期 *****************************
     */

    public MsgSendLayout(SessionModuleContext sessionContext,
                         View rootView, List<SessionAction> actions, boolean showSwitch) {
        // The context must be set before init, because findViews reads the activity and the
        // enabled flag from it.
        this.sessionContext = sessionContext;
        this.rootView = rootView;
        this.actions = actions;

        // Created before init so the runnables posted during setup have a handler to use.
        this.handler = new Handler();

        this.showSwitch = showSwitch;

        // Runs the whole view setup; any field used by it must already be assigned above.
        init();
    }

    public MsgSendLayout(SessionModuleContext sessionContext,
                         View rootView, List<SessionAction> actions) {
        // Defaults to showing the text/voice switch.
        this(sessionContext, rootView, actions, true);
    }

    /**
     * Stopping with cancel set to true discards an in-progress recording, so leaving the screen
     * never sends a half-recorded clip.
     */
    public void onPause() {
        if (audioRecorder != null) {
            stopRecording(true);
        }
        if (imagePicker != null) {
            imagePicker.hide();
        }
        if (emoticonPickerView != null) {
            emoticonPickerView.onPause();
        }
    }

    /**
     * 收起键盘或面板
     *
     * @return 如果此时有键盘面板, 并已处理, 则返回true
     */
    public boolean hidePanel(boolean immediate) {
        // Captures whether the emoticon panel, actions panel or voice layout was visible before
        // dismissal, so the caller learns if a back press was consumed; the dismissal is scheduled
        // either way.
        boolean ret =
                emoticonPickerView != null && emoticonPickerView.getVisibility() == View.VISIBLE ||
                        actionsLayout != null && actionsLayout.getVisibility() == View.VISIBLE ||
                        audioLayout.getVisibility() == View.VISIBLE;
        dismissPanelsDelayed(immediate);

        return ret;
    }

    /**
     * ***************************** 初始化 *****************************
     */

    private void init() {
        // Order matters: views must be found before clicks, the text watcher and the record
        // listener are bound to them.
        findViews();
        bindClicks();
        initTextInput();
        initRecordTouch();
        // With false it leaves the text alone and only refreshes the send/more button state.
        resetText(false);

        // Each action gets its list position as its index; onActivityResult later decodes that
        // position from bits 8 to 15 of a request code to route results back to the same action.
        for (int i = 0; i < actions.size(); i++) {
            actions.get(i).setIndex(i);
            actions.get(i).setContainer(sessionContext);
        }

        // Clears any stored @ state for this session when the input bar is built.
        AtMessageManager.getInstance().removeSession(sessionContext.sessionId);

        // Created after the text watcher is attached; the watcher only calls into it for team
        // sessions.
        mentionHelper = MentionEditHelper.of(editText);

        initImagePicker();
    }

    /**
     * Created once by initImagePicker; onPause and the panel-dismiss runnable hide it, and the
     * actions panel shows it anchored to the more button.
     */
    private QuicklyImagePicker imagePicker;

    /**
     * Selecting an image does not send it; it opens a preview activity, and the choice returns
     * through onActivityResult with request code 1002.
     */
    private void initImagePicker() {
        if (imagePicker == null)
            imagePicker = new QuicklyImagePicker(sessionContext.activity, uiHandler, rootView, new QuicklyImagePicker.OnImageSelectedListener() {
                @Override
                public void onImageSelected(PickedMedia media) {
                    //图片快捷预览时决定是否发送原图
                    PreviewImageQuickSendActivity.start(sessionContext.activity, media);
                }
            });
    }

    /**
     * Wraps the single picked image in the same result intent the media picker produces, so
     * MediaSendHelper can process it like a normal pick and report back through the callback.
     */
    private void sendPickedImage(final PickedMedia media, final boolean isOrig) {
        if (media != null && !TextUtils.isEmpty(media.getFilePath())) {
            List<PickedMedia> list = new ArrayList<>(1);
            list.add(media);
            Intent intent = PickerContract.buildResultIntent(list, isOrig);
            MediaSendHelper.sendPickedMedia(sessionContext.activity, intent, new MediaSendHelper.SendCallback() {
                @Override
                public void sendVideo(File video, PickedMedia origin, String md5) {
                }

                @Override
                public void sendImage(File file, boolean isOriginalImage, String md5) {
                    // Builds an image message named after the processed file, then adds the remote
                    // extension built by FileUtil.
                    IMMessage imMessage = IMMessageHelper.createNamedImageMessage(sessionContext.sessionId, sessionContext.sessionType, file, file.getName());
                    Map<String, Object> params = FileUtil.getRemoteExtensionWithTime(imMessage);
                    // Only when the user chose the original image is its byte size stored under
                    // "orImageSize".
                    if (isOriginalImage) {
                        params.put("orImageSize", file.length());
                    }
                    imMessage.setRemoteExtension(params);
                    sessionContext.callback.sendMessage(imMessage);
                }
            });
        } else {
            // A null media or an empty file path shows an error toast instead of sending.
            ToastUtils.showToast(sessionContext.activity, sessionContext.activity.getString(R.string.picker_image_error));
        }
    }


    /**
     * A null config is stored but leaves the emoticon picker's sticker setting unchanged.
     */
    public void setInputConfig(Customization sessionConfig) {
        this.sessionConfig = sessionConfig;
        if (this.sessionConfig != null) {
            emoticonPickerView.setWithSticker(this.sessionConfig.withSticker);
        }
    }

    /**
     * Swaps the session context and reapplies the input config; views and listeners built in init
     * are not rebuilt.
     */
    public void setContext(SessionModuleContext sessionContext, Customization config) {
        this.sessionContext = sessionContext;
        this.setInputConfig(config);
    }

    private void findViews() {
        /*************************** 可折叠/展开的底部栏 ***************************/
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.messageActivityBottomLayout);

        /******************************* 文字消息 ***********************************/
        textMessageLayout = rootView.findViewById(R.id.textMessageLayout);
        textModeButton = rootView.findViewById(R.id.buttonTextMessage);
        audioModeButton = rootView.findViewById(R.id.buttonAudioMessage);
        // The more and emoji buttons are indicator views so a dot can flag new actions or unused
        // emoji.
        moreFunctionButton = (IndicatorImageView) rootView.findViewById(R.id.buttonMoreFuntionInText);
        emojiButton = (IndicatorImageView) rootView.findViewById(R.id.emoji_button);
        sendButton = rootView.findViewById(R.id.buttonSendMessage);
        editText = (EditText) rootView.findViewById(R.id.editTextMessage);
        forbiddenView = rootView.findViewById(R.id.forbiden_text);
        // Consuming every touch lets this overlay block the input controls beneath it while the
        // session is forbidden.
        forbiddenView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true marks the event handled so nothing under the overlay receives it.
                return true;
            }
        });
        recordButton = (Button) rootView.findViewById(R.id.audioRecord);
        audioButtonView = rootView.findViewById(R.id.audio_button);
        playAudioLayout = rootView.findViewById(R.id.layoutPlayAudio);
        recordTimer = (Chronometer) rootView.findViewById(R.id.timer);
        timerTip = (TextView) rootView.findViewById(R.id.timer_tip);
        cancelSendIcon = rootView.findViewById(R.id.cancel_send_icon);
        emoticonPickerView = (EmoticonPickerView) rootView.findViewById(R.id.emoticon_picker_view);
        // Emoji and sticker picks are delivered back to onEmojiSelected and
        // onCustomStickerSelected on this object.
        emoticonPickerView.setListener(this);

        // The reply panel shares the root view and later receives clickListener so its close
        // button is handled here.
        replyPanel = new TeamMsgReplyPanel(sessionContext.activity, rootView);

        // Starts in text mode: the button to switch to voice is visible and the one to return to
        // text is hidden.
        textModeButton.setVisibility(View.GONE);
        audioModeButton.setVisibility(View.VISIBLE);

        /******************************* 语音消息 ***********************************/
        switchLayout = (FrameLayout) rootView.findViewById(R.id.switchLayout);
        // Hides the text/voice switch entirely when the caller asked for no switch.
        if (showSwitch) {
            switchLayout.setVisibility(View.VISIBLE);
        } else {
            switchLayout.setVisibility(View.GONE);
        }
        audioLayout = rootView.findViewById(R.id.audio_layout);
        audioButtonIcon = (ImageView) rootView.findViewById(R.id.audio_btn);
        audioText = (TextView) rootView.findViewById(R.id.audio_text);
        boolean isForbidden = sessionContext.enabled;

        // Sets the initial dot states on the more and emoji buttons.
        updateMoreIndicator();
        hideEmojiIndicator();
    }

    private void bindClicks() {
        textModeButton.setOnClickListener(clickListener);
        audioModeButton.setOnClickListener(clickListener);
        emojiButton.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        moreFunctionButton.setOnClickListener(clickListener);
        // One listener serves every button; onClick tells them apart by view identity or, for the
        // reply close button, by id.
        replyPanel.setClickListener(clickListener);
    }

    private void initTextInput() {
        // Multi-line text class so the field can wrap and accept newlines.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the field switches to text mode and schedules the keyboard, closing any
                // emoji, action or voice panel.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showTextInput(true);
                }

                // Returning false lets the EditText still handle the touch itself, so cursor
                // placement and focus work normally.
                return false;
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //有焦点时，首先改编改变提示文案信息
                editText.setHint(AppState.getStringRes(R.string.auto_gen_stringid292));
                // The send button depends on focus as well as content, so it is refreshed on every
                // focus change.
                updateSendButton(editText);
            }
        });

        inputWatcher = new TextWatcher() {
            // Set in onTextChanged when more characters were removed than inserted;
            // afterTextChanged uses it to skip the @ check on deletions.
            private boolean isDeleting = false;
            private int start;
            private int count;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The start and length of the inserted range are saved so afterTextChanged can
                // convert only the new text into emoticons.
                this.start = start;
                this.count = count;
                isDeleting = before > count;

                // Only team sessions track mentions, so only they feed edits to the mention
                // helper.
                if (sessionContext.sessionType == SessionTypeEnum.Team) {
                    // 检查@成员触发
                    mentionHelper.onTextChanged(start, before, count);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Refreshes the send button first, then turns emoji codes in the inserted range
                // into images.
                updateSendButton(editText);
                MoonUtil.replaceEmoticons(sessionContext.activity, s, start, count);

                // Detaching the watcher here prevents the deletes below from re-entering this
                // method recursively; it is reattached after all edits.
                int editEnd = editText.getSelectionEnd();
                editText.removeTextChangedListener(this);
                boolean isTrimmed = false;
                // While the text is longer than 2500 by StringUtils.getLength, the excess is
                // deleted just before the cursor; for example a length of 2510 with the cursor at
                // 100 deletes positions 90 to 100 and leaves the cursor at 90.
                while (StringUtils.getLength(s.toString()) > 2500 && editEnd > 0) {
                    isTrimmed = true;
                    int newEnd = editEnd - (StringUtils.getLength(s.toString()) - 2500);
                    s.delete(newEnd, editEnd);
                    editEnd = newEnd;
                }
                // Puts the cursor back where the trimming left it.
                editText.setSelection(editEnd);

                if (sessionContext.sessionType == SessionTypeEnum.Team) {
                    // An @ just typed, not one exposed by a delete, opens the member selector.
                    if (!isDeleting) {
                        checkAtTrigger(s, editText.getSelectionStart());
                    }
                    // 移除残留的@标记
                    mentionHelper.removePendingMention();
                }

                // Reattached only after all edits in this pass are done.
                editText.addTextChangedListener(this);

                //发送通知，正在输入...
                sendTypingNotice();

                //输入内容过长时，执行截断操作，并弹出提示框
                if (isTrimmed) {
                    // The toast appears only when trimming actually removed text.
                    ToastUtils.showToast(sessionContext.activity, AppState.getStringRes(R.string.auto_gen_stringid293));
                }
            }
        };

        // The watcher is registered once, during init.
        editText.addTextChangedListener(inputWatcher); // 设置EditText监听器
    }

    /**
     * 处理@操作
     */
    private void checkAtTrigger(Editable s, int editSelection) {
        // Mentions only apply to team sessions.
        if (sessionContext.sessionType != SessionTypeEnum.Team) {
            return;
        }
        String text = s.toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Guards the lookup of the character just before the cursor; a cursor at 0 or past the
        // text end returns without looking.
        if (editSelection - 1 >= text.length()) {
            return;
        }
        if (editSelection < 1) {
            return;
        }
        // Opens the team member selector with request code 1001 when the character left of the
        // cursor is @; the result returns through onActivityResult to onSelectResult.
        if (s.charAt(editSelection - 1) == '@') {
            //输入@自动弹出选择成员窗口
            SelectorFactory.launch(sessionContext.activity,
                    SelectorFactory.createTeamMemberSelector(sessionContext.sessionId),
                    1001);
        }
    }

    /**
     * Resolves the display name, inserts the mention at the cursor, then keeps the input panel
     * expanded and focuses the field without requesting an expand callback.
     */
    public void insertMention(String account, String name) {
        if (mentionHelper != null) {
            name = MentionEditHelper.getDisplayName(account, name);
            mentionHelper.insertMention(account, name);
            // A static flag on MessageFragment, shared by all fragments, is cleared here so the
            // panel is not collapsed after the insert.
            MessageFragment.collapseInputPanel = false;
            showKeyboard(editText, false);
        }
    }

    /**
     * 接收另一个activity选择@人的结果
     *
     * @param data intent
     */
    private void onSelectResult(Intent data, int resultCode) {
        // A cancelled selection or missing intent inserts nothing.
        if (resultCode != Activity.RESULT_OK)
            return;
        if (data == null)
            return;
        // The keyboard is scheduled before the ids are read, so focus returns even when the lists
        // below are rejected.
        handler.postDelayed(focusRunnable, ON_SELECTION_BACK_DELAY);
        List uidList = SelectorHelper.getResultDataIds();
        List nameList = SelectorHelper.getResultDataNames();
        // Ids and names are read from SelectorHelper's stored result; lists of different sizes are
        // treated as inconsistent and skipped.
        if (uidList.size() != nameList.size()) {
            return;
        }
        int count = uidList.size();
        for (int c = 0; c < count; c++) {
            // Each selected id becomes a mention, passing the session id as the second argument so
            // the display name is resolved the same way insertAtContent does it.
            insertMention((String) uidList.get(c), sessionContext.sessionId);
        }
    }

    // 正在输入状态通知
    // 连续两次通知需要有间隔时间
    private void sendTypingNotice() {
        // No notice is sent in a chat with oneself, in teams or in chat rooms.
        if (sessionContext.sessionId.equals(NimKit.getAccount())) {
            return;
        }
        if (sessionContext.sessionType == SessionTypeEnum.Team || sessionContext.sessionType == SessionTypeEnum.ChatRoom) {
            return;
        }
        // At most one notice per 5000 ms; for example a notice sent at 0 ms means typing at 3000
        // ms sends nothing and typing at 5001 ms sends the next one.
        if (System.currentTimeMillis() - lastNotifyTime <= 5000) {
            return;
        }
        // The timestamp is updated before sending, so the throttle applies whether or not the send
        // succeeds.
        lastNotifyTime = System.currentTimeMillis();

        CustomNotification p2pNotification = new CustomNotification();
        p2pNotification.setSessionId(sessionContext.sessionId);
        p2pNotification.setSessionType(sessionContext.sessionType);

        CustomNotificationConfig config = new CustomNotificationConfig();
        // Typing notices create neither a push notification nor an unread count on the receiver.
        config.enablePush = false;
        config.enableUnreadCount = false;
        p2pNotification.setConfig(config);

        JSONObject json = new JSONObject();
        // The payload is the fixed JSON object {"id":"1"}.
        json.put("id", "1");
        p2pNotification.setContent(json.toString());

        NIMClient.getService(MsgService.class).sendCustomNotification(p2pNotification);
    }

    // 显示文本输入框，隐藏其他
    private void showTextInput(boolean showKeyboard) {
        // Closes the emoji and action panels and the voice layout, then shows the text field with
        // the switch button pointing to voice.
        hideEmoticon();
        hideActions();
        audioLayout.setVisibility(View.GONE);
        recordButton.setVisibility(View.GONE);
        editText.setVisibility(View.VISIBLE);
        textModeButton.setVisibility(View.GONE);
        audioModeButton.setVisibility(View.VISIBLE);
        textMessageLayout.setVisibility(View.VISIBLE);

        // With a keyboard the focus is delayed by 200 ms via focusRunnable; without one the
        // keyboard is hidden and focus cleared.
        if (showKeyboard) {
            handler.postDelayed(focusRunnable, ON_SELECTION_BACK_DELAY);
        } else {
            hideKeyboard();
        }
    }

    // 文本消息发送
    private void sendTextMessage() {
        String text = editText.getText().toString();

        IMMessage message;
        // A showing reply prompt wins: the reply panel builds the message itself; otherwise chat
        // rooms and other sessions use their own text message builders.
        if (replyPanel != null && replyPanel.isPromptShowing()) {
            message = replyPanel.buildReplyMessage(text, sessionContext.sessionId, sessionContext.sessionType);
        } else {
            if (sessionContext.sessionType == SessionTypeEnum.ChatRoom) {
                message = ChatRoomMessageBuilder.createChatRoomTextMessage(sessionContext.sessionId, text);
            } else {
                message = MessageBuilder.createTextMessage(sessionContext.sessionId,
                        sessionContext.sessionType, text);
            }
        }

        // In team sessions, a message without mentions gets only the reply reference extension
        // when a reply is shown; with mentions the helper attaches them, including the replied
        // user's id whenever a reply panel exists.
        if (sessionContext.sessionType == SessionTypeEnum.Team) {
            if (CollectionUtils.isEmpty(mentionHelper.getUniqueMentions())) {
                if (replyPanel != null && replyPanel.isPromptShowing()) {
                    Map<String, Object> extension = replyPanel.buildReferExtension(replyPanel.getUid());
                    message.setRemoteExtension(extension);
                }
            } else {
                if (replyPanel != null) {
                    mentionHelper.attachMentionsWithAccount(message, replyPanel.getUid());
                } else {
                    mentionHelper.attachMentions(message);
                }
            }
        }

        // The text and mention list are cleared only when the send callback reports success, so a
        // rejected send keeps the typed text.
        if (sessionContext.callback.sendMessage(message)) {
            resetText(true);
        }
    }

    // 显示录音
    private void showAudioMode() {
        // Hides keyboard and panels, swaps the switch button to return to text, shows the
        // hold-to-talk layout and tells the host the panel expanded.
        recordButton.setVisibility(View.VISIBLE);
        hideKeyboard();
        hideEmoticon();
        hideActions();
        audioModeButton.setVisibility(View.GONE);
        textModeButton.setVisibility(View.VISIBLE);
        audioLayout.setVisibility(View.VISIBLE);
        sessionContext.callback.onInputPanelExpand();
    }

    // 点击更多按钮
    private void toggleActions() {
        // Any state other than GONE counts as open, so a second tap closes the panel.
        if (actionsLayout != null && actionsLayout.getVisibility() != View.GONE) {
            hideActions();
        } else {
            showActionsPanel();
        }

    }

    /**
     * Pops the quick image picker anchored to the more button; it runs after the actions panel
     * becomes visible.
     */
    private void attachMoreIndicator() {
        if (imagePicker != null) {
            imagePicker.show(moreFunctionButton);
        }
    }

    // 点击表情按钮
    private void toggleEmoticon() {
        // Same toggle rule as the actions panel: anything other than GONE counts as open.
        if (emoticonPickerView != null && emoticonPickerView.getVisibility() != View.GONE) {
            hideEmoticon();
        } else {
            showEmoticonPanel();
        }

    }

    /**
     * Posted with a 200 ms delay by showEmoticonPanel and removed by hideEmoticon.
     */
    private Runnable showEmoticonRunnable = new Runnable() {
        @Override
        public void run() {
            emoticonPickerView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Shows the voice layout when run.
     */
    private Runnable showAudioRunnable = new Runnable() {
        @Override
        public void run() {
            audioLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Shows the actions panel and then the image picker popup; hideActions removes it if the panel
     * is closed before the delay ends.
     */
    private Runnable showActionsRunnable = new Runnable() {
        @Override
        public void run() {
            actionsLayout.setVisibility(View.VISIBLE);
            attachMoreIndicator();
        }
    };

    private void hideEmoticon() {
        // Cancelling the pending show first keeps a delayed runnable from reopening the panel
        // after this hide.
        handler.removeCallbacks(showEmoticonRunnable);
        if (emoticonPickerView != null) {
            emoticonPickerView.setVisibility(View.GONE);
        }
    }

    private void hideActions() {
        // Same ordering as hideEmoticon: the pending show is removed before hiding.
        handler.removeCallbacks(showActionsRunnable);
        if (actionsLayout != null) {
            actionsLayout.setVisibility(View.GONE);
        }
    }

    private void hideKeyboard() {
        // Marks the cursor for repositioning at the next showKeyboard and cancels any scheduled
        // keyboard show before hiding the soft input.
        selectionPending = false;
        handler.removeCallbacks(focusRunnable);
        InputMethodManager imm = (InputMethodManager) sessionContext.activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        editText.clearFocus();
    }

    /**
     * Puts the input row back into text mode, showing the field, hiding the record button and
     * voice layout, and showing the text-mode button while hiding the voice-mode button.
     */
    private void resetInputViews() {
        recordButton.setVisibility(View.GONE);
        editText.setVisibility(View.VISIBLE);
        textModeButton.setVisibility(View.VISIBLE);
        audioModeButton.setVisibility(View.GONE);

        audioLayout.setVisibility(View.GONE);
    }

    // 显示表情键盘
    private void showEmoticonPanel() {
        // Closes the keyboard and actions first so only the emoji panel stays open, while keeping
        // focus on the field.
        hideKeyboard();
        hideActions();
        resetInputViews();
        editText.requestFocus();
        // The panel is shown immediately below as well; the delayed run reapplies visibility after
        // the keyboard has gone.
        handler.postDelayed(showEmoticonRunnable, ON_SELECTION_BACK_DELAY);

        emoticonPickerView.setVisibility(View.VISIBLE);
        emoticonPickerView.show(this);
        sessionContext.callback.onInputPanelExpand();

        /**表情键盘中心的表情使用过*/
        AccountPrefs.setSystemEmojiUsed(true);

        this.hideEmojiIndicator();
    }

    // 显示更多功能按钮栏
    private void ensureActionsView() {
        // Inflated into the bottom bar only on first use; afterwards the found layout is reused.
        if (actionsLayout == null) {
            View.inflate(sessionContext.activity, R.layout.nim_message_activity_actions_layout, bottomLayout);
            actionsLayout = rootView.findViewById(R.id.actionsLayout);
            // A fresh inflation needs the pager bound again, so the bound flag is cleared before
            // initActions.
            actionsInited = false;
        }
        initActions();
    }

    private void showKeyboard(EditText focusTextEdit, boolean requestExpand) {
        // Focus is requested before the cursor is moved and the keyboard shown, since
        // showSoftInput targets the focused field.
        focusTextEdit.requestFocus();

        if (!selectionPending) {// 不需要重新定位光标(比如点表情之后)
            // Moves the cursor to the end only when hideKeyboard last cleared selectionPending,
            // then marks it pending again.
            focusTextEdit.setSelection(focusTextEdit.getText().length());
            selectionPending = true;
        }

        // 弹出键盘
        InputMethodManager imm = (InputMethodManager) sessionContext.activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(focusTextEdit, 0);

        if (replyPanel != null) {
            // Showing the keyboard also makes the reply prompt visible, so a quoted reply stays on
            // screen while typing.
            replyPanel.setPromptVisible(true);
        }

        // Only callers that pass true notify the host that the input panel expanded; insertMention
        // passes false.
        if (requestExpand) {
            sessionContext.callback.onInputPanelExpand();
        }
    }

    // 显示actions
    private void showActionsPanel() {
        // Inflates and binds the actions view before any hiding, so the delayed runnable always
        // has a view to show.
        ensureActionsView();
        hideEmoticon();
        hideKeyboard();

        audioLayout.setVisibility(View.GONE);
        // The panel appears 200 ms later, after the keyboard has had time to close.
        handler.postDelayed(showActionsRunnable, ON_SELECTION_BACK_DELAY);
        sessionContext.callback.onInputPanelExpand();
    }

    // 初始化显示actions
    private void initActions() {
        // Binding runs once per inflation.
        if (actionsInited) {
            return;
        }
        ActionsPagerBinder.bindActions(rootView, actions);
        actionsInited = true;
    }

    // 重置文本
    private void resetText(boolean clearMentionList) {
        // Only a true argument clears the text and mention list; both paths refresh the send
        // button.
        if (clearMentionList) {
            editText.setText("");
            mentionHelper.clear();
        }
        updateSendButton(editText);
    }

    // 根据输入内容切换发送按钮和更多按钮
    private void updateSendButton(EditText view) {

        // The send button appears only when the trimmed text is non-empty and the field has focus;
        // otherwise the more button takes its place.
        if (!TextUtils.isEmpty(StringUtils.trim(view.getText().toString())) && view.hasFocus()) {
            moreFunctionButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        } else {
            sendButton.setVisibility(View.GONE);
            moreFunctionButton.setVisibility(View.VISIBLE);
        }
    }

    // 表情按钮点击
    @Override
    public void onEmojiSelected(String key) {
        Editable mEditable = editText.getText();
        // The picker's delete key is turned into a backspace key event so the field deletes
        // exactly as the keyboard would.
        if ("/DEL".equals(key)) {
            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else {
            // The emoji code replaces the current selection, or is inserted at the cursor when
            // nothing is selected; the text watcher then converts it to an image.
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();
            start = (start < 0 ? 0 : start);
            end = (start < 0 ? 0 : end);
            mEditable.replace(start, end, key);
        }
    }

    /**
     * Built-in stickers are not handled here.
     */
    @Override
    public void onStickerSelected(StickerItem item) {

    }

    @Override
    public void onCustomStickerSelected(StickerCollectionItem stickerCollectionItem) {
        // The plus item opens the sticker collection editor with request code 1006 instead of
        // sending.
        if (StickerHelper.isPlus(stickerCollectionItem)) {//若选中的是[+]号，则切换到表情编辑界面
            StickerCollectionEditActivity.start(rootView.getContext(), 1006);
        } else {//发送[自定义表情]消息
            // Other items are wrapped as an EmojiAttachment and sent as a custom message.
            EmojiAttachment emojiAttachment = toEmojiItem(stickerCollectionItem);
            IMMessageHelper.sendCustomMessage(sessionContext.sessionId, sessionContext.sessionType, emojiAttachment, sessionContext);
        }
    }

    /**
     * Builds the EmojiInfo from the collection item and wraps it for the custom message.
     */
    private EmojiAttachment toEmojiItem(StickerCollectionItem stickerCollectionItem) {
        EmojiInfo emojiInfo = new EmojiInfo();
        emojiInfo.init(stickerCollectionItem);
        return new EmojiAttachment(emojiInfo);
    }

    /**
     * Posted with ON_SELECTION_BACK_DELAY by several paths and removed by hideKeyboard, so a
     * keyboard hide cancels a pending show.
     */
    private Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            showKeyboard(editText, true);
        }
    };

    // 隐藏键盘面板
    private static final long ON_SELECTION_BACK_DELAY = 200;

    /**
     * Created once on first use and reposted on every dismissal request.
     */
    private Runnable hidePanelsRunnable;

    public void dismissPanelsDelayed(boolean immediate) {
        if (hidePanelsRunnable == null) {
            hidePanelsRunnable = new Runnable() {
                @Override
                public void run() {
                    hideKeyboard();
                    hideActions();
                    hideEmoticon();
                    resetInputViews();
                    if (imagePicker != null)
                        imagePicker.hide();
                }
            };
        }

        // An immediate request runs on the next loop pass; otherwise it waits the system
        // double-tap timeout.
        long delayMillis = immediate ? 0 : ViewConfiguration.getDoubleTapTimeout();
        handler.postDelayed(hidePanelsRunnable, delayMillis);
    }

    /**
     * ****************************** 语音  **********************************
     */

    /**
     * 注册语音触摸监听
     */
    private void initRecordTouch() {
        audioButtonView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // 按住说话
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A new recording starts only if CallStartChecker allows it; one already
                    // running is let through.
                    if (recording || CallStartChecker.checkCanStart(false)) {
                        touchingRecord = true;
                        // prepareRecorder may only request permissions and leave the recorder
                        // null, in which case startRecording returns without starting.
                        prepareRecorder();
                        startRecording();
                    } else {
                        // 通话异常时的容错
                        return false;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    touchingRecord = false;
                    // Releasing above the cancel threshold discards the clip; releasing on the
                    // button sends it.
                    stopRecording(isOutsideButton(view, event));
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    touchingRecord = false;
                    // Moves only refresh the cancel tip; the recording continues until release.
                    updateCancelState(isOutsideButton(view, event));
                }

                return true;
            }
        });
    }

    private void prepareRecorder() {
        // Both microphone and storage permissions are required; if either is missing, both are
        // requested with code 1010 and no recorder is built on this touch.
        if (
                ActivityCompat.checkSelfPermission(sessionContext.activity, Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED
                        ||
                        ActivityCompat.checkSelfPermission(sessionContext.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED
        ) {
            String[] permissions = new String[]{
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

            ActivityCompat.requestPermissions(
                    sessionContext.activity,
                    permissions,
                    1010
            );
            return;
        }

        if (audioRecorder == null) {
            // Built once in AAC with 59 as its maximum recording length, and this class receives
            // its callbacks.
            audioRecorder = new AudioRecorder(sessionContext.activity, RecordType.AAC, 59, this);
        }
    }

    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is ignored; the results are handed to PermissionUtils with a titled
        // dialog.
        PermissionUtils.checkPermissionResults(
                sessionContext.activity,
                permissions,
                grantResults,
                AppState.getStringRes(R.string.permission_dialog_title),
                null
        );
    }

    // 录音计时中，上滑动取消
    private static boolean isOutsideButton(View v, MotionEvent event) {
        // The finger counts as outside only when it is more than 40 pixels above the button's top
        // on screen; with the top at 1800 a finger at 1750 cancels, one at 1770 does not.
        int[] location = new int[2];
        v.getLocationOnScreen(location);

        return event.getRawY() < location[1] - 40;
    }

    // 准备录音
    private void startRecording() {
        // A null recorder means permissions were still missing, so nothing starts.
        if (audioRecorder == null) {
            return;
        }

        // 保持屏幕常亮
        sessionContext.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioRecorder.startRecord();
        recordCancelled = false;
        // Recording state is set before the touch check so a later release still stops the
        // recorder.
        recording = true;

        // 手指已经不在录音按钮上了
        if (!touchingRecord) {
            return;
        }
        audioText.setText(R.string.record_audio_end);
        audioButtonIcon.setImageResource(R.drawable.audio_icon_pressed);

        // Starts in the normal slide-up-to-cancel state with the timer running.
        updateRecordTip(false);
        showRecordTimer();

        // 录音时禁止文本编辑
        editText.setEnabled(false);
    }

    private void stopRecording(boolean cancel) {
        if (audioRecorder == null) {
            return;
        }

        // Clears the flag before completing so updateCancelState ignores moves from here on.
        recording = false;
        // setFlags with a zero value and the keep-screen-on mask clears that flag.
        sessionContext.activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Passing true discards the clip; otherwise the recorder completes and onRecordSuccess
        // decides whether to send.
        audioRecorder.completeRecord(cancel);

        // 录音按钮变成“按住说话”
        audioText.setText(R.string.record_audio);
        audioButtonIcon.setImageResource(R.drawable.audio_icon);
        hideRecordTimer();

        // 恢复文本编辑
        editText.setEnabled(true);
    }

    // 上滑取消录音
    private void updateCancelState(boolean isCancelled) {
        // Moves while not recording are ignored, and an unchanged state skips the redraw.
        if (!recording) {
            return;
        }

        if (recordCancelled == isCancelled) {
            return;
        }
        recordCancelled = isCancelled;
        updateRecordTip(isCancelled);
    }

    private void updateRecordTip(boolean cancelled) {
        // Cancel state shows the red warning tip and cancel icon in place of the timer; the normal
        // state restores the timer and plain tip.
        if (cancelled) {
            timerTip.setText(R.string.recording_cancel_tip);
            timerTip.setBackgroundResource(R.drawable.nim_cancel_record_red_bg);
            recordTimer.setVisibility(View.INVISIBLE);
            cancelSendIcon.setVisibility(View.VISIBLE);
        } else {
            timerTip.setText(R.string.recording_cancel);
            timerTip.setBackgroundResource(0);
            recordTimer.setVisibility(View.VISIBLE);
            cancelSendIcon.setVisibility(View.GONE);
        }

        // Requests a redraw of the tip after its text and background change.
        timerTip.postInvalidate();
    }

    private void showRecordTimer() {
        playAudioLayout.setVisibility(View.VISIBLE);
        // The chronometer base is reset to now so it counts from zero.
        recordTimer.setBase(SystemClock.elapsedRealtime());
        recordTimer.start();
    }

    private void hideRecordTimer() {
        playAudioLayout.setVisibility(View.GONE);
        // The base is reset after stopping so the next display starts at zero.
        recordTimer.stop();
        recordTimer.setBase(SystemClock.elapsedRealtime());
    }

    /**
     * ********************* 语音录制回调  ******************************
     */

    @Override
    public void onRecordReady() {

    }

    @Override
    public void onRecordStart(File audioFile, RecordType recordType) {

    }

    @Override
    public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
        // Clips shorter than 1000 ms are not sent; a toast says the recording was too short.
        if (audioLength < 1000) {
            ToastUtils.showToast(sessionContext.activity, R.string.audio_time_too_short);
            return;
        }
        // 发送
        IMMessage audioMessage = MessageBuilder.createAudioMessage(
                sessionContext.sessionId,
                sessionContext.sessionType,
                audioFile,
                audioLength,
                "audio"
        );

        sessionContext.callback.sendMessage(audioMessage);
    }

    @Override
    public void onRecordFail() {

    }

    @Override
    public void onRecordCancel() {

    }

    @Override
    public void onRecordReachedMaxTime(final int maxTime) {
        // The timer is hidden before telling the recorder to end, since the finger may still be
        // down.
        hideRecordTimer();

        // 提示并停止录音
        audioRecorder.handleEndRecord(true, maxTime);
    }

    /**
     * *************************** 返回/onActivityResult **********************************
     */

    public boolean isRecording() {
        // Asks the recorder itself rather than the local recording flag.
        return audioRecorder != null && audioRecorder.isRecording();
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index;

        //从快捷预览act返回
        if (requestCode == 1002 && data != null) {
            PickedMedia pickedMedia = (PickedMedia) data.getSerializableExtra("photo_info");
            boolean isOriginImage = data.getBooleanExtra("photo_is_origin", false);
            if (pickedMedia != null) {
                sendPickedImage(pickedMedia, isOriginImage);
            }
            return;
        }

        // 从@人界面返回
        if (requestCode == 1001) {
            onSelectResult(SelectorHelper.getCachedIntent(), resultCode);
            return;
        }
        // Action results are only routed on success.
        if (resultCode != Activity.RESULT_OK) return;
        // 请求码的第8~15位为action序号加1
        index = requestCode << 16 >> 24;
        // Zero in those bits means the request did not come from an action, so nothing is routed.
        if (index != 0) {
            index--;
            if (index >= actions.size() | index < 0) {
                Logger.e("MsgSendLayout", "request code out of actions' range");
                return;
            }
            SessionAction action = actions.get(index);
            if (action != null) {
                action.onActivityResult(requestCode & 0xFF, resultCode, data);
            }
        }
    }

    /**
     * *************************** 会话框草稿  **********************************
     */

    // 保存最后的文字输入，以便事情需要都能找回来
    public void saveDraftMessage(List<IMMessage> itemLists) {
        // A non-empty input is saved as a draft together with the mention list as JSON and also
        // stored locally as a draft message; empty input deletes any saved draft.
        String draft = editText.getText().toString();
        if (!TextUtils.isEmpty(draft)) {
            SessionDraftManager.getInstance().saveDraft(sessionContext.sessionId, draft, SessionLauncher.buildAtListJson(mentionHelper.toJsonArray()));

            // 草稿信息生成一条消息
            IMMessage draftMsg = MessageHelper.createDraftTextMessage(sessionContext.sessionId, sessionContext.sessionType, draft, System.currentTimeMillis());
            // The draft message is saved locally without notifying.
            NIMClient.getService(MsgService.class).saveMessageToLocal(draftMsg, false);
        } else {
            SessionDraftManager.getInstance().deleteDraft(sessionContext.sessionId);
        }
    }

    public void setForbidden(boolean forbidden) {
        this.forbidden = forbidden;
        // Forbidding closes every panel at once and raises the touch-blocking overlay; allowing
        // removes the overlay.
        if (forbidden) {
            dismissPanelsDelayed(true);
            forbiddenView.setVisibility(View.VISIBLE);
        } else {
            forbiddenView.setVisibility(View.GONE);
        }
    }

    //展示草稿内容
    public void restoreDraft(String draft, String atListJson) {
        // A null draft leaves the input untouched; otherwise the text is set, the cursor goes to
        // its end, mentions are restored from JSON and text mode opens with the keyboard.
        if (draft == null) {
            return;
        }
        editText.setText(draft);
        editText.setSelection(editText.getText().length());
        if (!TextUtils.isEmpty(atListJson)) {
            mentionHelper.parseFromJson(atListJson);
        }
        showTextInput(true);
    }

    //获取底部输入栏
    public LinearLayout getBottomLayout() {
        return bottomLayout != null ? bottomLayout : null;
    }

    /**
     * Discards the current clip only if recording is active.
     */
    public void cancelRecording() {
        if (recording) {
            stopRecording(true);
        }
    }

    public void hideEmojiIndicator() {
        emojiButton.setShowIndicator(false);
    }

    public void updateMoreIndicator() {
        boolean hasIndicator = false;
        // The more button shows a dot if any action asks for one.
        for (SessionAction sa : actions) {
            if (sa.isShowIndicator()) {
                hasIndicator = true;
                break;
            }
        }
        moreFunctionButton.setShowIndicator(hasIndicator);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Text mode opens with the keyboard, the send button sends, and the voice mode button
            // shows the reply prompt before switching to voice.
            if (v == textModeButton) { // 切换到文字输入

                showTextInput(true);
            } else if (v == sendButton) { // 发送
                sendTextMessage();
            } else if (v == audioModeButton) { // 切换到语音输入
                if (replyPanel != null) {
                    replyPanel.setPromptVisible(true);
                }
                showAudioMode();

            } else if (v == moreFunctionButton) { // 更多操作
                toggleActions();
            } else if (v == emojiButton) {
                toggleEmoticon();

            } else if (R.id.iv_close_reply_panel == v.getId()) {
                if (replyPanel != null) {
                    replyPanel.clear();
                }
            }
        }
    };


    public void setReplyMessage(IMMessage msg) {
        // A null message is ignored; otherwise the reply panel shows it and text mode opens with
        // the keyboard.
        if (msg == null) {
            return;
        }
        if (replyPanel != null) {
            replyPanel.showMessage(msg);
        }
        showTextInput(true);
    }

    //    主要用来控制，控件的显示/隐藏
    public void setReplyPanelVisible(boolean visible) {
        if (replyPanel != null) {
            replyPanel.setPromptVisible(visible);
        }
    }

    public void clearReply() {
        if (replyPanel != null) {
            replyPanel.clear();
        }
    }

    public void showReply(RepliedMsg repliedMsg, String prevSessionId) {
        // A null reply is ignored; otherwise the panel receives it with both the current and
        // previous session ids.
        if (repliedMsg == null) {
            return;
        }
        if (replyPanel != null) {
            replyPanel.showRepliedMsg(repliedMsg, sessionContext.sessionId, prevSessionId);
        }
    }

    //撤回的消息重新编辑后，展示在输入框中，并保持@属性
    public boolean handleRemote(Remote remote) {
        // One action code re-inserts revoked text with its mentions and the other refreshes the
        // more-button dot; true tells the caller the remote was handled.
        if (remote.getAction() == 3045) {
            insertAtContent(remote);
            return true;
        } else if (remote.getAction() == 3046) {
            updateMoreIndicator();
            return true;
        }
        return false;
    }

    private void insertAtContent(Remote remote) {
        if (remote == null) {
            return;
        }

        // Only revoke-edit payloads are handled; the current selection, clamped to zero, is
        // replaced by the restored text.
        if (remote.getPayload() instanceof NotificationViewHolder.RevokeEditParams) {
            int start = editText.getSelectionStart();
            start = Math.max(start, 0);
            int end = editText.getSelectionEnd();
            end = Math.max(end, 0);

            NotificationViewHolder.RevokeEditParams params = (NotificationViewHolder.RevokeEditParams) remote.getPayload();
            String uuid = params.content;
            // The restored text is taken from params.content; empty text inserts nothing.
            if (!TextUtils.isEmpty(uuid) && editText != null) {
                if (sessionContext.sessionType == SessionTypeEnum.Team && !TextUtils.isEmpty(params.atDataListJson)) {
                    try {
                        // Each @ entry carries a uid and a location relative to the restored text;
                        // adding the selection start places it in the field, so location 3 with
                        // the cursor at 5 registers a mention at 8.
                        JSONArray json = JSONArray.parseArray(params.atDataListJson);
                        for (int i = 0, size = json.size(); i < size; i++) {
                            JSONObject jsonItem = json.getJSONObject(i);
                            String account = jsonItem.getString("uid");
                            int location = jsonItem.getIntValue("location");
                            location += start;
                            String name = MentionEditHelper.getDisplayName(account, sessionContext.sessionId);
                            mentionHelper.addMention(location, MentionEditHelper.buildAtText(name), account, name);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The helper is enabled only around this replace so the inserted text and its
                // registered mentions line up, then disabled again.
                mentionHelper.setEnabled(true);
                editText.getText().replace(Math.min(start, end), Math.max(start, end), uuid, 0, uuid.length());
                mentionHelper.setEnabled(false);

                // The keyboard returns 200 ms later so the user can keep editing the restored
                // text.
                handler.postDelayed(focusRunnable, ON_SELECTION_BACK_DELAY);
            }
        }
    }
}

/*
 * Drives a comment input bar made of an edit box, an emoji button, an emoji picker and a send
 * button. The send button shows only when the trimmed text is non-empty and the box has focus.
 * After init, callers open the bar for a feed with showView or for a reply with showViewWithReply,
 * and close it with hideView. hideView stores the unsent text under the replied comment id or the
 * feed id, so the next showView for that id restores it. Send passes the raw text to the
 * subclass's onSend and clears the box when it returns true; picker switches run through a Handler
 * with 200 ms delays.
 */
package im.yixin.b.qiye.module.teamsns.util;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.sticker.helper.MoonUtil;
import im.yixin.b.qiye.module.session.emoji.EmoticonPickerView;
import im.yixin.b.qiye.module.sticker.view.IEmoticonSelectedListener;
import im.yixin.b.qiye.module.teamsns.model.TSComment;
import im.yixin.b.qiye.module.teamsns.model.TSFeed;
import im.yixin.qiye.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 朋友圈评论 辅助类
 */
public abstract class CommonInputHelper
        implements IEmoticonSelectedListener {

    private View view;

    /**
     * Delay in milliseconds applied both when showing and when hiding the emoji picker.
     */
    private static final int SHOW_LAYOUT_DELAY = 200;

    protected View messageInputBar;

    protected EditText messageEditText;

    protected View emojiButtonInInputBar;

    protected View sendMessageButtonInInputBar;

    private Handler uiHandler;

    private boolean isKeyboardShowed = true;

    protected EmoticonPickerView emoticonPickerView;

    private Context mContext;

    protected TSFeed curFeed;
    protected long mReplyUid;
    /**
     * -1 until a reply target is set; clearInput resets it to 0, and hideView stores the draft
     * under this id only while it is positive.
     */
    protected long mReplyCommentId = -1;
    protected int pos; //显示的位置

    /**
     * Unsent text keyed by replied comment id or, without a reply, by feed id; both kinds of id
     * share this one map. Entries survive hideView and are removed only through clearInput(true,
     * ...).
     */
    private Map<Long, String> mCommentDraftCache = new HashMap<Long, String>(); //输入框里的内容缓存

    /**
     * Must run before the other methods, which rely on the views, context and Handler set here.
     * The Handler binds to the Looper of the calling thread, so call this on the UI thread.
     * restoreText(false) keeps the current text and only sets the send button's initial
     * visibility.
     */
    public void init(View view, Context context) {
        mContext = context;
        this.view = view;

        uiHandler = new Handler();

        initViews();

        initInputBarListener();

        initTextEdit();

        restoreText(false);

    }

    private void initViews() {
        messageInputBar = view.findViewById(R.id.textMessageLayout);
        emojiButtonInInputBar = view.findViewById(R.id.emoji_button);
        sendMessageButtonInInputBar = view.findViewById(R.id.buttonSendMessage);
        messageEditText = (EditText) view.findViewById(R.id.editTextMessage);
        emoticonPickerView = (EmoticonPickerView) view.findViewById(R.id.emoticon_picker_view);

        // 拦截点击，不向下传递
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void initInputBarListener() {
        emojiButtonInInputBar.setOnClickListener(clickListener);
        sendMessageButtonInInputBar.setOnClickListener(clickListener);
        emoticonPickerView.setWithSticker(false);
    }

    private void initTextEdit() {
        messageEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // A touch-down on the edit box switches back to keyboard input and closes the emoji
        // picker; returning false lets the EditText still handle the touch itself, such as placing
        // the cursor.
        messageEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    curSelectIndex = messageEditText.getSelectionStart();
                    switchToTextLayout(true);
                }

                return false;
            }
        });

        // Losing focus hides the send button even when text remains, and regaining focus shows it
        // again if there is text.
        messageEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                checkSendButtonEnable(messageEditText);
            }
        });

        messageEditText.addTextChangedListener(new TextWatcher() {
            private int start;
            private int count;
            private boolean isDelete = false;

            @Override
            public void beforeTextChanged(CharSequence charSequence,
                    int i,
                    int i2,
                    int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence,
                    int start,
                    int before,
                    int count) {
                this.start = start;
                this.count = count;
                // A change that removes more characters than it inserts counts as a delete; start
                // and count mark the inserted range for afterTextChanged.
                isDelete = before > count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkSendButtonEnable(messageEditText);
                // Only the range just inserted (start and count from onTextChanged) is handed to
                // MoonUtil.replaceEmoticons, so earlier text is not processed again.
                MoonUtil.replaceEmoticons(mContext, s, start, count);

                int editEnd = messageEditText.getSelectionEnd();
                // Detached while trimming because each s.delete and setSelection would otherwise
                // re-enter afterTextChanged; it is attached again after the cursor is set.
                messageEditText.removeTextChangedListener(this);
                // 超出长度上限时截掉光标前多出的部分
                while (StringUtils.getLength(s.toString()) > 700
                        && editEnd > 0) {
                    // Cuts the surplus just before the cursor. Example: a measured length of 705
                    // with the cursor at 300 gives subCount 300 - 5 = 295, deletes characters 295
                    // to 300 and moves the cursor to 295. The loop repeats while the measured
                    // length is still above 700 and stops once the cursor reaches 0.
                    int subCount = editEnd - (StringUtils.getLength(s.toString()) - 700);
                    s.delete(subCount, editEnd);
                    editEnd = subCount;
                }

                messageEditText.setSelection(editEnd);
                messageEditText.addTextChangedListener(this);
            }
        });
    }


    /**
     * Shows the bar and either raises or dismisses the keyboard; in both cases the emoji picker is
     * scheduled to hide.
     */
    public void switchToTextLayout(boolean needShowInputMethod) {
        messageInputBar.setVisibility(View.VISIBLE);

        if (needShowInputMethod) {
            showInputMethod(messageEditText);
        } else {
            hideInputMethod();
        }
        hideEmojiLayout();
    }


    /**
     * Posted by showEmojiLayout; show(this) makes this helper the picker's selection listener, so
     * picks arrive in onEmojiSelected.
     */
    private Runnable showEmojiRunnable = new Runnable() {
        @Override
        public void run() {
            emoticonPickerView.setVisibility(View.VISIBLE);
            emoticonPickerView.show(CommonInputHelper.this);
        }
    };

    private Runnable showTextRunnable = new Runnable() {
        @Override
        public void run() {
            showInputMethod(messageEditText);
        }
    };

    /**
     * Hiding the keyboard clears focus, so focus is requested again to keep the cursor and send
     * button state; the picker then appears 200 ms later.
     */
    private void showEmojiLayout() {
        hideInputMethod();
        messageEditText.requestFocus();
        uiHandler.postDelayed(showEmojiRunnable, SHOW_LAYOUT_DELAY);
    }

    /**
     * true empties the box; either way the send button visibility is recomputed.
     */
    private void restoreText(boolean clear) {
        if (clear) {
            messageEditText.setText("");
        }
        checkSendButtonEnable(messageEditText);
    }


    /**
     * Whitespace-only text counts as empty here, while the send path still hands untrimmed text to
     * onSend.
     */
    private void checkSendButtonEnable(EditText editText) {
        String textMessage = editText.getText().toString();
        if (!TextUtils.isEmpty(StringUtils.trim(textMessage)) && editText.hasFocus()) {
            sendMessageButtonInInputBar.setVisibility(View.VISIBLE);
        } else {
            sendMessageButtonInInputBar.setVisibility(View.GONE);
        }

    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == sendMessageButtonInInputBar) {
                onTextMessageSendButtonPressed();
            } else if (v == emojiButtonInInputBar) {
                toggleEmojiLayout();
            }
        }
    };

    private void toggleEmojiLayout() {
        // A null picker or a GONE picker opens it; any other visibility, including INVISIBLE,
        // closes it.
        if (emoticonPickerView == null || emoticonPickerView.getVisibility() == View.GONE) {
            showEmojiLayout();
        } else {
            hideEmojiLayout();
        }
    }


    /**
     * A pending show is cancelled first, so a show queued within the last 200 ms cannot reopen the
     * picker after this hide; the hide itself also waits 200 ms.
     */
    private void hideEmojiLayout() {
        uiHandler.removeCallbacks(showEmojiRunnable);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (emoticonPickerView != null) {
                    emoticonPickerView.setVisibility(View.GONE);
                }

            }
        }, SHOW_LAYOUT_DELAY);
    }


    private void onTextMessageSendButtonPressed() {
        // Without a network a toast is shown and the text is kept; nothing reaches onSend.
        if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            ToastUtils.showToast(mContext, R.string.download_picture_fail);
            return;
        } else {
            // onSend receives the text untrimmed; true clears the box, false leaves it for another
            // attempt.
            boolean success = onSend(messageEditText.getText().toString());
            if (success) {
                restoreText(true);
            }
        }
    }

    protected abstract boolean onSend(String msg);

    public View getView() {
        return view;
    }

    /**
     * With needClearCache, removes the draft under draftId when it is positive, otherwise under
     * the current feed id if a feed is set. The box, hint, feed and reply target are always reset,
     * so a later showView starts without a reply target.
     */
    public void clearInput(boolean needClearCache, long draftId) {

        if (needClearCache) {
            if (draftId > 0) {
                mCommentDraftCache.remove(draftId);
            } else if (findDraftCahceId() > 0) {
                mCommentDraftCache.remove(findDraftCahceId());
            }
        }

        // 清空输入框
        messageEditText.setText(null);
        mReplyUid = 0;
        mReplyCommentId = 0;
        curFeed = null;
        messageEditText.setHint("");

    }

    /**
     * The draft is stored before clearInput runs, and clearInput is told to keep the cache. The
     * text removed from the box is therefore restored on the next matching showView. Example:
     * replying to comment 42 with "ok" stores 42 -> "ok".
     */
    public void hideView() {
        if (view == null) {
            return;
        }
        view.setVisibility(View.GONE);
        hideEmojiLayout();
        hideInputMethod();

        //缓存输入框内容
        String editText = messageEditText.getText().toString().trim();
        // The draft is stored trimmed. An empty box still stores an empty string, which replaces
        // any older draft for that id.
        if (mReplyCommentId > 0) {
            mCommentDraftCache.put(mReplyCommentId, editText);
        } else if (findDraftCahceId() > 0) {
            mCommentDraftCache.put(findDraftCahceId(), editText);
        }
        clearInput(false, -1);
    }

    /**
     * -1 when no feed is set; callers use only positive ids as draft keys, so -1 means no key.
     */
    private long findDraftCahceId() {
        return curFeed != null ? curFeed.getId() : -1;
    }

    /**
     * Restores the draft cached under the feed id; with no draft, setText(null) leaves the box
     * empty. Reply state is not touched here.
     */
    public void showView(int pos, TSFeed feed) {
        if (view == null) {
            return;
        }

        view.setVisibility(View.VISIBLE);
        this.pos = pos;
        this.curFeed = feed;

        showInputMethod(messageEditText);

        if (curFeed != null) {
            String text = mCommentDraftCache.get(curFeed.getId());
            messageEditText.setText(text);
            if (!TextUtils.isEmpty(text)) {
                messageEditText.setSelection(text.length());
            }
        }
    }

    /**
     * Same as the two-argument form, but the draft is looked up under draftCacheId, which
     * showViewWithReply passes as the comment id. The lookup happens even when feed is null.
     */
    public void showView(int pos, TSFeed feed, long draftCacheId) {
        if (view == null) {
            return;
        }

        view.setVisibility(View.VISIBLE);
        this.pos = pos;
        this.curFeed = feed;

        showInputMethod(messageEditText);

        String text = mCommentDraftCache.get(draftCacheId);
        messageEditText.setText(text);
        if (!TextUtils.isEmpty(text)) {
            messageEditText.setSelection(text.length());
        }

    }

    /**
     * A null comment changes nothing. Otherwise the reply target is set before showView, so
     * hideView later caches the draft under the comment id.
     */
    public void showViewWithReply(TSComment comment, int pos, TSFeed feed) {
        if (comment == null) {
            return;
        }
        mReplyUid = comment.getUid();
        mReplyCommentId = comment.getId();

        String uid = TeamsnsUtil.getUserName(mReplyUid);
        // The hint is a string resource followed by the replied user's name from
        // TeamsnsUtil.getUserName, which falls back to "***" when the contact has no real name.
        messageEditText.setHint(AppState.getStringRes(R.string.auto_gen_stringid331) + uid);

        //显示键盘
        showView(pos, feed, comment.getId());
    }

    public boolean isViewShow() {
        return view.getVisibility() == View.VISIBLE;
    }

    private void showInputMethod(EditText editText) {
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, 0);
        editText.setSelection(editText.getSelectionStart());
    }

    /**
     * Also cancels any queued showTextRunnable. Clearing focus fires the focus listener, which
     * hides the send button.
     */
    public void hideInputMethod() {
        isKeyboardShowed = false;
        uiHandler.removeCallbacks(showTextRunnable);
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0); // 隐藏键盘
        messageEditText.clearFocus();
    }

    // 当前光标所在位置
    private int curSelectIndex = 0;

    /**
     * Called by the picker. "/DEL" becomes a Delete key press, so deletion goes through the
     * EditText's normal key handling. Any other key replaces the current selection, or is inserted
     * at the cursor when nothing is selected, and the text watcher then converts it.
     */
    @Override
    public void onEmojiSelected(String key) {
        Editable mEditable = messageEditText.getText();
        if ("/DEL".equals(key)) {
            messageEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else {

            int start = messageEditText.getSelectionStart();
            int end = messageEditText.getSelectionEnd();
            // A negative start (no cursor) is clamped to 0, so the key goes at the beginning.
            if (start < 0) {
                start = 0;
            }
            mEditable.replace(start, (start >= 0 ? end : 0), key);
        }
    }
}

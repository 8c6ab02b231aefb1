/*
 * Floating tip over the message list that appears when MentionEditHelper.isMentioned accepts an
 * arriving message; tapping it scrolls to that message. The tip view is inflated into the list
 * container on the first show call and reused afterwards. show remembers the message, fills in
 * avatar and text, and posts a three-second hide on the caller's handler. dismissIfMatches closes
 * the tip early when the same message is reported again, and the shared messages list supplies the
 * scroll position.
 */
package im.yixin.b.qiye.module.session.module.tip;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.b.qiye.common.ui.views.listview.ListViewHelper;
import im.yixin.b.qiye.common.ui.views.listview.MessageListView;
import im.yixin.qiye.module.session.helper.MentionEditHelper;
import im.yixin.qiye.module.session.helper.TeamNotifyFormatter;
import im.yixin.b.qiye.module.sticker.helper.MoonUtil;
import im.yixin.qiye.R;

import java.util.List;

/**
 * 有新消息时的提示条
 */
public class NewMessageTip {
    private Context context;
    private View rootView;
    private MessageListView listView;
    private Handler handler;
    private List<IMMessage> messages;

    public NewMessageTip(Context context, View rootView, MessageListView listView, Handler handler, List<IMMessage> messages) {
        this.context = context;
        this.rootView = rootView;
        this.listView = listView;
        this.handler = handler;
        this.messages = messages;
    }
    

    private View tipView;
    private TextView tipText;
    private HeadImageView headImage;
    private IMMessage pendingMessage = null;

    /**
     * Only posted after inflateTip has run, so tipView is set when this fires.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() { tipView.setVisibility(View.GONE); }
    };


    public void show(final IMMessage message) {
        // Inflation happens before the mention check, so even a first message that mentions no one
        // adds the tip layout.
        if (tipView == null) {
            inflateTip();
        }

        // 满足条件时显示提示
        if (MentionEditHelper.isMentioned(message)) {
            pendingMessage = message;
            if (!TextUtils.isEmpty(message.getFromAccount())) {
                headImage.loadAvatar(message.getFromAccount());
            } else {
                headImage.loadDefaultAvatar();
            }

            // 使用 MoonUtil 解析表情并设置文本
            MoonUtil.identifyFaceExpression(context, tipText, TeamNotifyFormatter.getMessageText(message), 0);
            tipView.setVisibility(View.VISIBLE);

            // 3秒后自动隐藏提示
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, 3000L);

            // 设置点击事件，跳转到该消息位置
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is replaced on every show, so a tap always scrolls to the
                    // latest mentioned message.
                    scrollToMessage(message);
                    tipView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 如果新到达的消息是当前待显示或展示的消息，则立即关闭提示
     *
     * @param message 新到达的消息
     */
    public void dismissIfMatches(final IMMessage message) {
        // pendingMessage is only set after inflation, so tipView is non-null whenever this check
        // reaches it; a tip already hidden by its timer is left alone.
        if (pendingMessage != null && pendingMessage.isTheSame(message) && tipView.getVisibility() == View.VISIBLE) {
            cancelHide();
            tipView.setVisibility(View.GONE);
        }
    }

    private final void scrollToMessage(IMMessage message) {
        if (messages != null) {
            // indexOf matches by equals; a message not in the list gives -1 and no scroll.
            final int index = messages.indexOf(message);

            if (index >= 0) {
                // Two-step scroll: first bring the item to the top, then, once that finishes,
                // position the item two rows further on at an offset of the list height; with
                // index 5 the second call targets 7.
                ListViewHelper.scrollToPosition(listView, index, 0, new ListViewHelper.ScrollCallback() {
                    @Override
                    public void onScrolled() {
                        ListViewHelper.scrollToPosition(listView, index + 2, listView.getHeight());
                    }
                });
            }
        }
    }

    /**
     * 初始化新消息提示 UI
     */
    private void inflateTip() {
        // The tip is added as a child of message_activity_list_view_container, which the root view
        // must contain.
        ViewGroup container = rootView.findViewById(R.id.message_activity_list_view_container);
        View.inflate(context, R.layout.nim_new_message_tip_layout, container);
        tipView = container.findViewById(R.id.new_message_tip_layout);
        tipText = tipView.findViewById(R.id.new_message_tip_text_view);
        headImage = tipView.findViewById(R.id.new_message_tip_head_image_view);
    }

    private void cancelHide() {
        if (hideRunnable != null)
            handler.removeCallbacks(hideRunnable);
    }


}

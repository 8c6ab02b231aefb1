/*
 * Holds the rows of an app-aide message list and decides which rows show a time mark. A row is
 * marked when it has no previous marked row, follows a draft, or comes at least TIME_INTERVAL
 * (five minutes) after the previous marked row. Chat-room, unread-tip and notification rows are
 * never marked. Marks are stored as uuids in flaggedUuids, and lastTimeMessage keeps the last
 * marked row so later updates can continue from it. removeMessage deletes a row, repairs the marks
 * around the gap, then runs the remove callback before redrawing.
 */
package im.yixin.b.qiye.module.session.module.tip;

import android.content.Context;
import android.view.View;

import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.module.session.attachment.UnreadTipAttachment;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 消息列表项Adapter
 */
public class AppAideMessageListAdapter extends BaseListAdapter<IMMessage> {

    // 时间间隔（大于该间隔显示时间）
    public static long TIME_INTERVAL = 5 * 60 * 1000L;

    // 需要显示时间item uuid列表
    private Set<String> flaggedUuids = new HashSet<>();

    private String sessionId;

    // 最后显示时间的消息
    private IMMessage lastTimeMessage;

    // 消息进度
    private Map<String, Float> progressMap = new HashMap<>();

    public interface OnItemActionListener {
        void onItemDelete(IMMessage item);

        void onItemClick(IMMessage item);

        boolean onItemLongClick(View v, View view, IMMessage item);
    }

    private OnItemActionListener listener;

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public OnItemActionListener getListener() {
        return listener;
    }


    /**
     * Called after a row is removed, with the list that no longer holds it.
     */
    public interface OnItemRemovedListener {
        void onItemRemoved(IMMessage item, List<IMMessage> messages);
    }

    private OnItemRemovedListener removeCallback;

    public void setRemoveCallback(OnItemRemovedListener cb) {
        removeCallback = cb;
    }

    public AppAideMessageListAdapter(Context context, List<IMMessage> items, ViewHolderProvider vhProvider) {
        super(context, items, vhProvider);
    }

    /**
     * 删除消息项
     */
    public void removeMessage(IMMessage item) {
        // Counts rows until one isTheSame as item. If none matches, position ends at the row count
        // and nothing changes.
        if (item == null) {
            return;
        }

        int position = 0;
        Iterator<IMMessage> iterator = getItems().iterator();
        while (iterator.hasNext() && !iterator.next().isTheSame(item)) {
            ++position;
        }

        if (position < getCount()) {
            getItems().remove(position);
            // Marks are repaired before the callback runs, so a callback that adds a placeholder
            // sees a consistent list.
            updateAfterRemoval(item, position);
            if (removeCallback != null) {
                removeCallback.onItemRemoved(item, getItems());
            }
            notifyDataSetChanged();
        }
    }

    public float getProgress(IMMessage messageItem) {
        // A message with no stored value reads as 0.
        Float progress = progressMap.get(messageItem.getUuid());
        if (progress != null) {
            return (float) progress;
        }

        return 0;
    }

    public void setProgress(IMMessage messageItem, float value) {
        // NaN values are ignored, so every stored progress is a number.
        if (!Float.isNaN(value)) {
            progressMap.put(messageItem.getUuid(), value);
        }
    }


    public boolean isFlagged(IMMessage item) {
        return flaggedUuids.contains(item.getUuid());
    }

    public void clearLastMessage() {
        lastTimeMessage = null;
    }

    /**
     * With setFlagFirstItem the first non-special row is always marked; otherwise marking
     * continues from lastTimeMessage. cacheLast decides whether the final marked row of the walk
     * replaces lastTimeMessage.
     */
    public void updateTimeMarks(List<IMMessage> items, boolean setFlagFirstItem, boolean cacheLast) {
        IMMessage last = setFlagFirstItem ? null : lastTimeMessage;
        for (IMMessage item : items) {
            if (shouldMark(item, last)) {
                last = item;
            }
        }

        if (cacheLast) {
            // remember the last message that shows a time mark
            lastTimeMessage = last;
        }
    }

    /**
     * 判断是否需要显示时间标签
     */
    private boolean shouldMark(IMMessage current, IMMessage last) {
        if (isSpecialMessage(current)) {
            setFlagged(current, false);
            return false;
        } else if (last == null) {
            setFlagged(current, true);
            return true;
        } else if (last.getStatus() == MsgStatusEnum.draft) {
            setFlagged(current, true);
            return true;
        }

        long lastTime = last.getTime(); // last.getTime() 上条
        // Example: a last mark at 10:00 and a message at 10:04 differ by 240000 ms, below 300000,
        // so no mark; at 10:05 the gap is exactly 300000 and the row is marked.
        if (current.getTime() - lastTime >= TIME_INTERVAL) {
            setFlagged(current, true);
            return true;
        }

        setFlagged(current, false);
        return false;
    }

    /**
     * 设置是否需要显示时间标签属性
     */
    private void setFlagged(IMMessage message, boolean isFlag) {
        if (isFlag) {
            flaggedUuids.add(message.getUuid());
        } else {
            flaggedUuids.remove(message.getUuid());
        }
    }

    /**
     * Acts only when the removed row was marked. The row now at the removed index, or the new last
     * row when the tail was removed, may take over the mark.
     */
    private void updateAfterRemoval(IMMessage theMessage, int itemRemovedIdx) {
        if (isFlagged(theMessage)) {
            setFlagged(theMessage, false);
            if (getCount() > 0) {
                IMMessage m;
                int x = itemRemovedIdx;
                if (x == getCount()) { // removed last
                    x--;
                    m = getItem(x);
                } else {
                    m = getItem(x);
                }
                // A special row stays unmarked. If the removed row was lastTimeMessage, the rows
                // are scanned from the end for the latest marked one.
                if (isSpecialMessage(m)) {
                    setFlagged(m, false);

                    if (lastTimeMessage != null && lastTimeMessage != null && lastTimeMessage.isTheSame(theMessage)) {
                        lastTimeMessage = null;
                        for (int j = getCount() - 1; j >= 0; j--) {
                            IMMessage lastTimed = getItem(j);
                            if (isFlagged(lastTimed)) {
                                lastTimeMessage = lastTimed;
                                break;
                            }
                        }
                    }
                } else {
                    // The row is marked when nothing precedes it or its gap to the previous row is
                    // over TIME_INTERVAL; a gap of six minutes marks it, exactly five does not.
                    boolean show = false;
                    x--;
                    if (x < 0 || x >= getCount()) {
                        show = true;
                    } else {
                        IMMessage last = getItem(x);
                        if (last != null) {
                            if (Math.abs(m.getTime() - last.getTime()) > TIME_INTERVAL) {
                                show = true;
                            }
                        } else {
                            show = true;
                        }
                    }
                    if (show) {
                        setFlagged(m, true);
                    }

                    // The row becomes lastTimeMessage if none was set or the removed row held that
                    // role.
                    if (lastTimeMessage == null || lastTimeMessage != null && lastTimeMessage.isTheSame(theMessage)) {
                        lastTimeMessage = m;
                    }
                }
            } else {
                // An emptied list has no marked row.
                lastTimeMessage = null;
            }
        }
    }

    /**
     * 不需要普通消息的时间显示
     */
    private boolean isSpecialMessage(IMMessage message) {
        // Since && binds tighter than ||, this is true for any chat-room message, a custom message
        // carrying an UnreadTipAttachment, or any notification.
        return message.getSessionType() == SessionTypeEnum.ChatRoom ||
                message.getMsgType() == MsgTypeEnum.custom &&
                        message.getAttachment() instanceof UnreadTipAttachment ||
                        message.getMsgType() == MsgTypeEnum.notification;
    }


    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}

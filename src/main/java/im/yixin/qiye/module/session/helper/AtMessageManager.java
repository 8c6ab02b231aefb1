/*
 * Tracks, per session, the UUIDs of messages that mention the user, keeping an in-memory map in
 * step with the AtListTableHelper table. Messages are recorded only for sessions other than the
 * one set by setCurrentSessionId. Each UUID is appended in arrival order, so the last one is the
 * latest, and loadAll replaces the map with what the table holds.
 */
package im.yixin.qiye.module.session.helper;

import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.common.util.CollectionUtils;
import im.yixin.b.qiye.model.dao.table.AtListTableHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AtMessageManager {

    public static String currentSessionIdUnused;
    // 当前会话ID
    private String currentSessionId = null;

    // 存放各会话中 @ 信息UUID的列表
    private HashMap<String, List<String>> atListMap = new HashMap<>();

    /**
     * The holder class creates the instance on the first getInstance call, relying on class
     * initialization for one-time creation.
     */
    static class InstanceHolder {
        public final static AtMessageManager INSTANCE = new AtMessageManager();
    }

    private AtMessageManager() {
    }

    public static AtMessageManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 从数据库加载
     */
    public void loadAll() {
        clearAll();
        atListMap = AtListTableHelper.queryAll();
    }

    public void clearAll() {
        atListMap.clear();
    }

    /**
     * 添加一个 @信息到列表
     */
    public void addAtMessage(IMMessage message) {
        // 内容为空时，不记录该状态事件
        if (message == null) {
            return;
        }

        if (shouldRecord(message.getSessionId())) {
            // No duplicate check: adding the same message twice stores its UUID twice in the list.
            List<String> uuidList = atListMap.get(message.getSessionId());
            if (uuidList == null) {
                uuidList = new ArrayList<String>(1);
            }

            uuidList.add(message.getUuid());
            atListMap.put(message.getSessionId(), uuidList);
            AtListTableHelper.insert(message.getSessionId(), message.getUuid());
        }
    }

    public void removeSession(String sessionId) {
        atListMap.remove(sessionId);
        AtListTableHelper.delete(sessionId);
    }

    /**
     * 检查某会话是否存在@我的消息
     */
    public boolean hasAtMessage(String sessionId) {
        return !CollectionUtils.isEmpty(atListMap.get(sessionId));
    }

    /**
     * 获得最新的@我的消息的UUID
     */
    public String getLatestAtMessageId(String sessionId) {
        List<String> uuidList = atListMap.get(sessionId);

        if (CollectionUtils.isEmpty(uuidList)) {
            return null;
        } else {
            // Entries are appended in addAtMessage, so the last element is the most recently added
            // UUID.
            return uuidList.get(uuidList.size() - 1);
        }
    }

    /**
     * 检查消息是否应该记录
     */
    private boolean shouldRecord(String sessionId) {
        // With no current session set, messages from every session are recorded.
        if (TextUtils.isEmpty(currentSessionId)) {
            return true;
        } else {
            return !TextUtils.equals(sessionId, currentSessionId);
        }
    }

    /**
     * 设置当前会话ID
     */
    public void setCurrentSessionId(String sessionId) {
        this.currentSessionId = sessionId;
    }

    /**
     * 从列表移除一个 @信息
     */
    public void removeAtMessage(IMMessage message) {
        // 消息为空时直接返回
        if (message == null) {
            return;
        }
        List<String> uuidList = atListMap.get(message.getSessionId());
        if (uuidList == null) {
            // do nothing
        } else {
            // Only the first matching UUID is removed, from both the list and the table.
            for (int i = 0; i < uuidList.size(); i++) {
                String item = uuidList.get(i);
                if (TextUtils.equals(item, message.getUuid())) {
                    uuidList.remove(i);
                    AtListTableHelper.deleteMsgId(item);
                    break;
                }
            }
            // 删除空记录
            if (CollectionUtils.isEmpty(uuidList)) {
                // Dropping the empty entry keeps hasAtMessage and getLatestAtMessageId answering
                // as if the session had none.
                atListMap.remove(message.getSessionId());
            }
        }
    }
}

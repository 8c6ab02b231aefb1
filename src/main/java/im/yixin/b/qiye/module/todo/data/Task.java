/*
 * Holds one task: label ids, the receivers, receiversDone, copyers and newReceivers lists, content
 * and voice fields, the time fields and its subtasks. Getters and setters hand over the list
 * objects themselves, so a caller that changes a returned list changes this task too; clone is how
 * to get lists of one's own. voice, complete and exist read contentType, status and exist, and the
 * transient changed flag is also hidden from JSON, so it lives only on this client copy.
 */
package im.yixin.b.qiye.module.todo.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One task (todo) as the server sends it and as the tasks table stores it. status 2 and above means
 * completed; exist 2 marks a task deleted on the server.
 */
public class Task implements Serializable, Cloneable {

    /**
     * Pinned at 1 so Java serialization keeps reading stored tasks back as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private List<Long> labelIds;
    private List<Long> receivers;
    private List<Long> receiversDone;
    private List<Long> copyers;
    private List<Long> newReceivers;
    private String content;
    private long deadline;
    private int status;
    private int priority;
    private long sender;
    private long time;
    private int contentType;
    private String voiceUrl;
    private long voiceSize;
    private long voiceTime;
    private int type;
    private long commentCount;
    private String extra;
    private long alarmTime;
    private String remark;
    private long createTime;
    private long receiveTime;
    private long finishTime;
    private String attachment;
    private long urgeTime;
    private int warnAll;
    private long parentId;
    /**
     * Starts as an empty list so a new task can take subtasks at once, but setSubTaskList may
     * still put null here.
     */
    private List<Task> subTaskList = new ArrayList<>();
    private String mac;
    /**
     * Starts at 1 so a newly built task counts as existing; only the value 2 makes exist() return
     * false.
     */
    private int exist = 1;
    /** Set on the client when a subtask was edited locally; never sent. */
    private transient boolean changed;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public List<Long> getLabelIds() {
        return labelIds;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show in this task.
     */
    public void setLabelIds(List<Long> labelIds) {
        this.labelIds = labelIds;
    }

    public List<Long> getReceivers() {
        return receivers;
    }

    public void setReceivers(List<Long> receivers) {
        this.receivers = receivers;
    }

    public List<Long> getReceiversDone() {
        return receiversDone;
    }

    public void setReceiversDone(List<Long> receiversDone) {
        this.receiversDone = receiversDone;
    }

    public List<Long> getCopyers() {
        return copyers;
    }

    public void setCopyers(List<Long> copyers) {
        this.copyers = copyers;
    }

    public List<Long> getNewReceivers() {
        return newReceivers;
    }

    public void setNewReceivers(List<Long> newReceivers) {
        this.newReceivers = newReceivers;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getDeadline() {
        return deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getSender() {
        return sender;
    }

    public void setSender(long sender) {
        this.sender = sender;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public long getVoiceSize() {
        return voiceSize;
    }

    public void setVoiceSize(long voiceSize) {
        this.voiceSize = voiceSize;
    }

    public long getVoiceTime() {
        return voiceTime;
    }

    public void setVoiceTime(long voiceTime) {
        this.voiceTime = voiceTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public long getUrgeTime() {
        return urgeTime;
    }

    public void setUrgeTime(long urgeTime) {
        this.urgeTime = urgeTime;
    }

    public int getWarnAll() {
        return warnAll;
    }

    public void setWarnAll(int warnAll) {
        this.warnAll = warnAll;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public List<Task> getSubTaskList() {
        return subTaskList;
    }

    /**
     * Accepts null, after which getSubTaskList returns null and clone copies the null.
     */
    public void setSubTaskList(List<Task> subTaskList) {
        this.subTaskList = subTaskList;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getExist() {
        return exist;
    }

    public void setExist(int exist) {
        this.exist = exist;
    }

    /**
     * Keeps fastjson from writing a changed key when the task is turned into JSON.
     */
    @JSONField(serialize = false)
    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /** Content type 2 is a voice task. */
    public boolean voice() {
        // contentType 2 gives true; 0, 1 or any other value gives false.
        return contentType == 2;
    }

    /** A task whose status is 2 or more is completed. */
    public boolean complete() {
        // For example status 3 also counts as completed, while 0 and 1 do not.
        return status >= 2;
    }

    /** False once the server marked the task deleted (exist 2). */
    public boolean exist() {
        // Any value but 2 counts as existing, including the default 1 and also 0.
        return exist != 2;
    }

    /** A copy whose lists can be changed without touching this task's. */
    @Override
    public Task clone() {
        try {
            // super.clone copies every field as it stands, primitives and the transient changed
            // flag included, but the lists only by reference; the lines below replace those
            // references.
            Task task = (Task) super.clone();
            // Each non-null list gets a new ArrayList with the same elements, so adding or
            // removing ids in the copy leaves this task's lists as they were; a null list stays
            // null.
            task.labelIds = labelIds == null ? null : new ArrayList<>(labelIds);
            task.receivers = receivers == null ? null : new ArrayList<>(receivers);
            task.receiversDone = receiversDone == null ? null : new ArrayList<>(receiversDone);
            task.copyers = copyers == null ? null : new ArrayList<>(copyers);
            task.newReceivers = newReceivers == null ? null : new ArrayList<>(newReceivers);
            // Only the list is new: the subtask Task objects inside are the same ones, so editing
            // a subtask through the copy also changes this task's subtask.
            task.subTaskList = subTaskList == null ? null : new ArrayList<>(subTaskList);
            return task;
        } catch (CloneNotSupportedException e) {
            // Task implements Cloneable, so super.clone cannot throw here; the AssertionError only
            // marks that branch as impossible.
            throw new AssertionError(e);
        }
    }
}

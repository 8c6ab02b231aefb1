// Part of the stand-in for the app's own server (see QiyeServer): the task commands (620-636) of the work part.
// A task is kept once, with its sender, receivers, done receivers and copyers; each account sees it in its own
// role (type 1 to myself, 2 from me, 3 to me, 4 copied to me) with its own labels. Changes carry a stamp from one
// rising clock, so a fetch with the app's timetag returns what changed since. Unread messages tell the other
// people of a task what was done to it (operate 1 assigned ... 9 subtask, as the app's Helper names them); each
// also goes to them as a task push (7035) over the IM channel, and the account that changed a task gets a push to
// sync its tasks (the sub-tasks it added come with them). A task's reminder is pushed (7036) at its remind time to
// the account that set it, or to everyone on the task when it warns all.
package im.yixin.qiye.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class TaskHandler implements QiyeServer.Part {

    /** The task, label or comment does not exist. */
    static final int NOT_EXIST = 1404;
    /** The account may not do this to the task. */
    static final int NO_PERMISSION = 1403;
    /** The request lacks what the command needs. */
    static final int BAD_PARAMS = 301;

    private static final int STATUS_OPEN = 1;
    private static final int STATUS_DONE = 2;
    /** Finished by its sender, for everyone it was given to. */
    private static final int STATUS_CLOSED = 3;
    private static final int EXIST = 1;
    private static final int DELETED = 2;

    /** One task as the server keeps it. */
    private static final class StoredTask {
        long id;
        long parentId;
        long sender;
        final Set<Long> receivers = new LinkedHashSet<>();
        final Set<Long> receiversDone = new LinkedHashSet<>();
        final Set<Long> copyers = new LinkedHashSet<>();
        JSONObject fields = new JSONObject();
        int status = STATUS_OPEN;
        int exist = EXIST;
        long createTime;
        long stamp;
        /** The account that set the reminder. */
        long alarmBy;
        final List<JSONObject> comments = new ArrayList<>();

        boolean involves(long uid) {
            return sender == uid || receivers.contains(uid) || receiversDone.contains(uid) || copyers.contains(uid);
        }

        Set<Long> people() {
            Set<Long> all = new LinkedHashSet<>();
            all.add(sender);
            all.addAll(receivers);
            all.addAll(receiversDone);
            all.addAll(copyers);
            return all;
        }
    }

    /** The task's own fields the app sends on create and edit. */
    private static final String[] EDITABLE = {"content", "contentType", "deadline", "priority", "voiceUrl",
            "voiceSize", "voiceTime", "extra", "alarmTime", "remark", "attachment", "warnAll"};

    private final Map<Long, StoredTask> tasks = new LinkedHashMap<>();
    /** Per account: its labels by id. */
    private final Map<Long, Map<Long, JSONObject>> labels = new HashMap<>();
    /** Per account: the label ids it set on each task. */
    private final Map<Long, Map<Long, List<Long>>> taskLabels = new HashMap<>();
    /** Per account: its task messages. */
    private final Map<Long, List<JSONObject>> messages = new HashMap<>();
    /** Task, label and comment ids; they start above 2..4, which the app keeps for its own built-in labels. */
    private long nextId = 101;
    private long lastStamp;
    private QiyeServer server;
    /** Sends the reminders when they are due. */
    private final ScheduledExecutorService reminders = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "qiye-task-remind");
        t.setDaemon(true);
        return t;
    });

    @Override
    public void register(QiyeServer server) {
        this.server = server;
        server.on(620, this::fetchTasks);
        server.on(621, this::changeTask);
        server.on(622, this::deleteTask);
        server.on(623, this::fetchLabels);
        server.on(624, this::updateLabel);
        server.on(625, this::deleteLabel);
        server.on(627, this::setAlarm);
        server.on(628, this::fetchComments);
        server.on(629, this::addComment);
        server.on(630, this::deleteComment);
        server.on(631, this::setStatus);
        server.on(632, this::setTaskLabels);
        server.on(634, this::setMessagesRead);
        server.on(635, this::fetchMessages);
        server.on(636, this::urge);
    }

    /** A rising clock in milliseconds: every change gets a stamp above the last one. */
    private long stamp() {
        lastStamp = Math.max(lastStamp + 1, System.currentTimeMillis());
        return lastStamp;
    }

    private StoredTask visibleTask(QiyeServer.Call call, long id) {
        StoredTask task = tasks.get(id);
        return task == null || task.exist != EXIST || !task.involves(call.user.uid) ? null : task;
    }

    /** The task as the account sees it: its role as type, its own labels and done state. */
    private JSONObject view(StoredTask task, long uid) {
        JSONObject t = new JSONObject();
        t.putAll(task.fields);
        t.put("id", task.id);
        t.put("parentId", task.parentId);
        t.put("sender", task.sender);
        t.put("receivers", new ArrayList<>(task.receivers));
        t.put("receiversDone", new ArrayList<>(task.receiversDone));
        t.put("copyers", new ArrayList<>(task.copyers));
        t.put("time", task.stamp);
        t.put("createTime", task.createTime);
        t.put("commentCount", task.comments.size());
        t.put("exist", task.exist);
        boolean toSelfOnly = task.sender == uid && task.receivers.size() + task.receiversDone.size() == 1
                && (task.receivers.contains(uid) || task.receiversDone.contains(uid));
        int type = toSelfOnly ? 1 : task.sender == uid ? 2
                : task.receivers.contains(uid) || task.receiversDone.contains(uid) ? 3 : 4;
        t.put("type", type);
        t.put("status", task.status != STATUS_OPEN ? task.status : task.receiversDone.contains(uid) ? STATUS_DONE : STATUS_OPEN);
        List<Long> own = taskLabels.getOrDefault(uid, Collections.emptyMap()).get(task.id);
        t.put("labelIds", own == null ? new ArrayList<Long>() : own);
        List<JSONObject> subs = new ArrayList<>();
        for (StoredTask sub : tasks.values()) {
            if (sub.parentId == task.id && sub.exist == EXIST) {
                subs.add(view(sub, uid));
            }
        }
        t.put("subTaskList", subs);
        return t;
    }

    private void tell(StoredTask task, long from, int operate, String content, Iterable<Long> to) {
        for (long uid : to) {
            if (uid == from) {
                continue;
            }
            JSONObject m = new JSONObject();
            m.put("id", stamp());
            m.put("stamp", m.getLongValue("id"));
            m.put("content", content);
            m.put("userId", from);
            m.put("time", m.getLongValue("id"));
            m.put("taskId", task.id);
            m.put("operate", operate);
            m.put("taskContentType", task.fields.getIntValue("contentType"));
            m.put("state", 0);
            m.put("type", 1);
            messages.computeIfAbsent(uid, k -> new ArrayList<>()).add(m);
            // type 4: the app fetches tasks and messages, and shows the action in its top popup
            JSONObject push = taskPush(7035, task, content);
            push.put("type", 4);
            push.put("action", operate);
            push.put("uid", from);
            server.state.im.push(uid, ImChannel.SERVER_ACCOUNT, push);
        }
    }

    /** A task push (7035 a task message, 7036 a reminder) about the task, for the account's IM session. */
    private static JSONObject taskPush(int id, StoredTask task, String content) {
        JSONObject push = new JSONObject();
        push.put("id", id);
        push.put("taskId", task.id);
        push.put("content", content);
        return push;
    }

    /** Schedules the task's reminder for its remind time, when that is to come; a later change of it wins. */
    private void remind(StoredTask task, long by) {
        long at = task.fields.getLongValue("alarmTime");
        task.alarmBy = by;
        if (at <= System.currentTimeMillis()) {
            return;
        }
        reminders.schedule(() -> {
            synchronized (this) {
                if (task.exist == EXIST && task.fields.getLongValue("alarmTime") == at) {
                    Iterable<Long> to = task.fields.getIntValue("warnAll") == 1 ? task.people() : List.of(task.alarmBy);
                    for (long uid : to) {
                        server.state.im.push(uid, ImChannel.SERVER_ACCOUNT, taskPush(7036, task, task.fields.getString("content")));
                    }
                }
            }
        }, at - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    private static List<Long> ids(JSONObject body, String key) {
        JSONArray a = body.getJSONArray(key);
        return a == null ? new ArrayList<>() : a.toJavaList(Long.class);
    }

    private synchronized QiyeServer.Reply fetchTasks(QiyeServer.Call call) {
        long timetag = call.body.getLongValue("timetag");
        List<JSONObject> out = new ArrayList<>();
        for (StoredTask task : tasks.values()) {
            if (task.stamp > timetag && task.involves(call.user.uid)) {
                out.add(view(task, call.user.uid));
            }
        }
        JSONObject res = new JSONObject();
        res.put("timetag", Math.max(timetag, lastStamp));
        res.put("tasks", out);
        return QiyeServer.Reply.ok(res);
    }

    private synchronized QiyeServer.Reply changeTask(QiyeServer.Call call) {
        JSONObject body = call.body;
        long uid = call.user.uid;
        StoredTask task = save(body, uid, body.getLongValue("parentId"));
        if (task == null) {
            return QiyeServer.Reply.error(body.getLongValue("id") == 0 ? BAD_PARAMS : NOT_EXIST);
        }
        JSONArray subs = body.getJSONArray("subTaskList");
        if (subs != null) {
            for (int i = 0; i < subs.size(); i++) {
                JSONObject sub = subs.getJSONObject(i);
                if (sub.getIntValue("exist") == DELETED) {
                    StoredTask gone = tasks.get(sub.getLongValue("id"));
                    if (gone != null && gone.parentId == task.id) {
                        gone.exist = DELETED;
                        gone.stamp = stamp();
                    }
                } else {
                    save(sub, uid, task.id);
                }
            }
        }
        task.stamp = stamp();
        // the account's app syncs its tasks (type 1, no popup): what it sent, sub-tasks included, as stored
        JSONObject sync = taskPush(7035, task, task.fields.getString("content"));
        sync.put("type", 1);
        server.state.im.push(uid, ImChannel.SERVER_ACCOUNT, sync);
        return QiyeServer.Reply.ok(view(task, uid));
    }

    /** Creates (id 0) or edits the task of the request; null when there is nothing to save. */
    private StoredTask save(JSONObject body, long uid, long parentId) {
        long id = body.getLongValue("id");
        List<Long> added = ids(body, "newReceivers");
        StoredTask task;
        if (id == 0) {
            if (isBlank(body.getString("content")) && isBlank(body.getString("voiceUrl"))) {
                return null;
            }
            task = new StoredTask();
            task.id = nextId++;
            task.parentId = parentId;
            task.sender = uid;
            task.createTime = System.currentTimeMillis();
            // A task with no one picked is the sender's own.
            task.receivers.addAll(added.isEmpty() ? Collections.singletonList(uid) : added);
            tasks.put(task.id, task);
        } else {
            task = tasks.get(id);
            if (task == null || task.exist != EXIST || !task.involves(uid)) {
                return null;
            }
            task.receivers.addAll(added);
            task.receiversDone.removeAll(added);
            task.copyers.clear();
        }
        long alarm = task.fields.getLongValue("alarmTime");
        for (String key : EDITABLE) {
            if (body.containsKey(key)) {
                task.fields.put(key, body.get(key));
            }
        }
        if (task.fields.getLongValue("alarmTime") != alarm) {
            remind(task, uid);
        }
        task.copyers.addAll(ids(body, "copyers"));
        task.copyers.removeAll(task.receivers);
        if (body.containsKey("labelIds")) {
            taskLabels.computeIfAbsent(uid, k -> new HashMap<>()).put(task.id, ids(body, "labelIds"));
        }
        task.stamp = stamp();
        String content = task.fields.getString("content");
        if (id == 0) {
            tell(task, uid, parentId == 0 ? 1 : 9, content, task.receivers);
            tell(task, uid, 7, content, task.copyers);
        } else {
            tell(task, uid, 1, content, added);
            tell(task, uid, 2, content, task.people());
        }
        return task;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private synchronized QiyeServer.Reply deleteTask(QiyeServer.Call call) {
        StoredTask task = visibleTask(call, call.body.getLongValue("id"));
        if (task == null) {
            return QiyeServer.Reply.error(NOT_EXIST);
        }
        if (task.sender != call.user.uid) {
            return QiyeServer.Reply.error(NO_PERMISSION);
        }
        task.exist = DELETED;
        task.stamp = stamp();
        return QiyeServer.Reply.ok(null);
    }

    private synchronized QiyeServer.Reply setStatus(QiyeServer.Call call) {
        StoredTask task = visibleTask(call, call.body.getLongValue("id"));
        int status = call.body.getIntValue("status");
        if (task == null) {
            return QiyeServer.Reply.error(NOT_EXIST);
        }
        if (status != STATUS_OPEN && status != STATUS_DONE && status != STATUS_CLOSED) {
            return QiyeServer.Reply.error(BAD_PARAMS);
        }
        long uid = call.user.uid;
        boolean receiver = task.receivers.contains(uid) || task.receiversDone.contains(uid);
        if (!receiver && task.sender != uid || status == STATUS_CLOSED && task.sender != uid) {
            return QiyeServer.Reply.error(NO_PERMISSION);
        }
        if (status == STATUS_CLOSED) {
            task.status = STATUS_CLOSED;
        } else if (status == STATUS_DONE) {
            if (receiver) {
                task.receivers.remove(uid);
                task.receiversDone.add(uid);
            }
            // The sender closes it for all; otherwise it is done once every receiver is.
            if (task.sender == uid || task.receivers.isEmpty()) {
                task.status = STATUS_DONE;
            }
        } else {
            if (receiver) {
                task.receiversDone.remove(uid);
                task.receivers.add(uid);
            }
            task.status = STATUS_OPEN;
        }
        task.stamp = stamp();
        tell(task, uid, status == STATUS_OPEN ? 4 : 3, task.fields.getString("content"), task.people());
        return QiyeServer.Reply.ok(null);
    }

    private synchronized QiyeServer.Reply setAlarm(QiyeServer.Call call) {
        StoredTask task = visibleTask(call, call.body.getLongValue("id"));
        if (task == null) {
            return QiyeServer.Reply.error(NOT_EXIST);
        }
        // Type 2 clears the alarm, any other sets it to the timetag.
        task.fields.put("alarmTime", call.body.getIntValue("type") == 2 ? 0 : call.body.getLongValue("timetag"));
        task.fields.put("warnAll", call.body.getIntValue("warnAll"));
        task.stamp = stamp();
        remind(task, call.user.uid);
        return QiyeServer.Reply.ok(null);
    }

    private synchronized QiyeServer.Reply urge(QiyeServer.Call call) {
        StoredTask task = visibleTask(call, call.body.getLongValue("id"));
        if (task == null) {
            return QiyeServer.Reply.error(NOT_EXIST);
        }
        if (task.sender != call.user.uid) {
            return QiyeServer.Reply.error(NO_PERMISSION);
        }
        task.fields.put("urgeTime", System.currentTimeMillis());
        task.stamp = stamp();
        tell(task, call.user.uid, 6, task.fields.getString("content"), task.receivers);
        return QiyeServer.Reply.ok(null);
    }

    private synchronized QiyeServer.Reply fetchLabels(QiyeServer.Call call) {
        JSONObject res = new JSONObject();
        res.put("labels", new ArrayList<>(labels.getOrDefault(call.user.uid, Collections.emptyMap()).values()));
        return QiyeServer.Reply.ok(res);
    }

    private synchronized QiyeServer.Reply updateLabel(QiyeServer.Call call) {
        String name = call.body.getString("name");
        long id = call.body.getLongValue("id");
        if (isBlank(name)) {
            return QiyeServer.Reply.error(BAD_PARAMS);
        }
        Map<Long, JSONObject> own = labels.computeIfAbsent(call.user.uid, k -> new LinkedHashMap<>());
        JSONObject label = id == 0 ? new JSONObject() : own.get(id);
        if (label == null) {
            return QiyeServer.Reply.error(NOT_EXIST);
        }
        if (id == 0) {
            label.put("id", nextId++);
            own.put(label.getLong("id"), label);
        }
        label.put("name", name.trim());
        label.put("time", stamp());
        return QiyeServer.Reply.ok(label);
    }

    private synchronized QiyeServer.Reply deleteLabel(QiyeServer.Call call) {
        long id = call.body.getLongValue("id");
        if (labels.getOrDefault(call.user.uid, Collections.emptyMap()).remove(id) == null) {
            return QiyeServer.Reply.error(NOT_EXIST);
        }
        for (List<Long> set : taskLabels.getOrDefault(call.user.uid, Collections.emptyMap()).values()) {
            set.remove(id);
        }
        return QiyeServer.Reply.ok(null);
    }

    private synchronized QiyeServer.Reply setTaskLabels(QiyeServer.Call call) {
        StoredTask task = visibleTask(call, call.body.getLongValue("id"));
        if (task == null) {
            return QiyeServer.Reply.error(NOT_EXIST);
        }
        List<Long> set = ids(call.body, "labelIds");
        Map<Long, JSONObject> own = labels.getOrDefault(call.user.uid, Collections.emptyMap());
        for (long label : set) {
            if (!own.containsKey(label)) {
                return QiyeServer.Reply.error(NOT_EXIST);
            }
        }
        taskLabels.computeIfAbsent(call.user.uid, k -> new HashMap<>()).put(task.id, set);
        return QiyeServer.Reply.ok(null);
    }

    private synchronized QiyeServer.Reply fetchComments(QiyeServer.Call call) {
        StoredTask task = visibleTask(call, call.body.getLongValue("taskId"));
        if (task == null) {
            return QiyeServer.Reply.error(NOT_EXIST);
        }
        // Timetag 0 gives them all; otherwise older ones on a pull-up, newer ones else.
        long timetag = call.body.getLongValue("timetag");
        boolean pullUp = call.body.getBooleanValue("pullUp");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : task.comments) {
            long time = c.getLongValue("createTime");
            if (timetag == 0 || (pullUp ? time < timetag : time > timetag)) {
                out.add(c);
            }
        }
        JSONObject res = new JSONObject();
        res.put("comments", out);
        return QiyeServer.Reply.ok(res);
    }

    private synchronized QiyeServer.Reply addComment(QiyeServer.Call call) {
        StoredTask task = visibleTask(call, call.body.getLongValue("taskId"));
        String text = call.body.getString("commentContent");
        if (task == null) {
            return QiyeServer.Reply.error(NOT_EXIST);
        }
        if (isBlank(text)) {
            return QiyeServer.Reply.error(BAD_PARAMS);
        }
        JSONObject c = new JSONObject();
        c.put("id", nextId++);
        c.put("taskId", task.id);
        c.put("uid", call.user.uid);
        c.put("content", text);
        c.put("createTime", stamp());
        task.comments.add(c);
        task.stamp = stamp();
        tell(task, call.user.uid, 5, text, task.people());
        return QiyeServer.Reply.ok(c);
    }

    private synchronized QiyeServer.Reply deleteComment(QiyeServer.Call call) {
        StoredTask task = visibleTask(call, call.body.getLongValue("taskId"));
        if (task == null) {
            return QiyeServer.Reply.error(NOT_EXIST);
        }
        long id = call.body.getLongValue("commentId");
        for (JSONObject c : task.comments) {
            if (c.getLongValue("id") == id) {
                if (c.getLongValue("uid") != call.user.uid) {
                    return QiyeServer.Reply.error(NO_PERMISSION);
                }
                task.comments.remove(c);
                task.stamp = stamp();
                return QiyeServer.Reply.ok(null);
            }
        }
        return QiyeServer.Reply.error(NOT_EXIST);
    }

    private synchronized QiyeServer.Reply fetchMessages(QiyeServer.Call call) {
        long timetag = call.body.getLongValue("timetag");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : messages.getOrDefault(call.user.uid, Collections.emptyList())) {
            if (m.getLongValue("stamp") > timetag) {
                JSONObject copy = new JSONObject(m);
                copy.remove("stamp");
                out.add(copy);
            }
        }
        JSONObject res = new JSONObject();
        res.put("timetag", Math.max(timetag, lastStamp));
        res.put("messages", out);
        return QiyeServer.Reply.ok(res);
    }

    /** Marks the account's unread messages read: of one task (message type 1) or all (2). */
    private synchronized QiyeServer.Reply setMessagesRead(QiyeServer.Call call) {
        long taskId = call.body.getLongValue("taskId");
        boolean all = call.body.getIntValue("messageType") == 2;
        for (JSONObject m : messages.getOrDefault(call.user.uid, Collections.emptyList())) {
            if (m.getIntValue("type") == 1 && (all || m.getLongValue("taskId") == taskId)) {
                m.put("type", 2);
                m.put("stamp", stamp());
            }
        }
        return QiyeServer.Reply.ok(null);
    }
}

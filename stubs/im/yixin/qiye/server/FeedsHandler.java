// Part of the stand-in for the app's own server (see QiyeServer): the team feed commands (520-536). Feeds,
// comments, smiles and the messages they make are kept in memory, seeded from the "feeds" key of seed.json (its
// topics, posts and comments). A feed's images come already uploaded (the IM SDK's file store); the feed keeps
// their addresses in its content. A comment or smile on someone else's feed, or a reply, makes a message for
// that user; each user's read times (new feeds, messages) give the counts.
package im.yixin.qiye.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class FeedsHandler implements QiyeServer.Part {

    /** Invalid request parameters. */
    static final int BAD_PARAMS = 301;
    /** Not allowed (someone else's feed or comment). */
    static final int NO_PERMISSION = 1403;
    /** The feed or comment does not exist. */
    static final int NOT_EXIST = 1404;

    /** Feeds of a list page, comments and messages of a page. */
    static final int PAGE = 20;
    /** Newest comments a feed carries in a list. */
    static final int FEED_COMMENTS = 50;
    /** Longest text of a feed or a comment. */
    static final int MAX_TEXT = 5000;

    /** Message types. */
    static final int MSG_COMMENT = 2;
    static final int MSG_SMILE = 3;

    /** A comment (text set) or a smile (text null). */
    static final class Entry {
        long id;
        long feedId;
        long uid;
        long createTime;
        int validFlag = 1;
        String text;
        long reply;
    }

    static final class Feed {
        long id;
        long uid;
        long createTime;
        int validFlag = 1;
        String content;
        List<Long> topics = new ArrayList<>();
        /** Oldest first. */
        final List<Entry> comments = new ArrayList<>();
        final List<Entry> smiles = new ArrayList<>();
    }

    static final class Message {
        long toUid;
        int type;
        Entry object;
    }

    /** What a user has seen: feeds and messages up to these times. */
    static final class ReadTimes {
        long newFeed;
        long related;
    }

    private ServerState state;
    private final Map<Long, String> topicNames = new LinkedHashMap<>();
    /** Oldest first. */
    private final List<Feed> feeds = new ArrayList<>();
    /** Oldest first. */
    private final List<Message> messages = new ArrayList<>();
    private final Map<Long, ReadTimes> readTimes = new HashMap<>();
    private long lastId;
    private long lastTime;

    @Override
    public void register(QiyeServer server) {
        state = server.state;
        seed(state.seed.getJSONObject("feeds"));
        server.on(520, this::putFeed);
        server.on(521, this::feedList);
        server.on(522, this::feed);
        server.on(523, this::removeFeed);
        server.on(524, this::putComment);
        server.on(525, this::putSmile);
        server.on(526, this::commentList);
        server.on(527, this::removeComment);
        server.on(528, this::removeSmile);
        server.on(529, this::count);
        server.on(530, this::setTime);
        server.on(531, this::messages);
        server.on(532, this::deleteMessage);
        server.on(533, this::deleteAllMessages);
        server.on(534, this::userFeedList);
        server.on(535, this::topicList);
        server.on(536, this::commentsAfter);
    }

    private void seed(JSONObject seed) {
        for (JSONObject t : seed.getJSONArray("topics").toJavaList(JSONObject.class)) {
            topicNames.put(t.getLong("id"), t.getString("name"));
        }
        for (JSONObject p : seed.getJSONArray("posts").toJavaList(JSONObject.class)) {
            Feed feed = new Feed();
            feed.id = p.getLongValue("id");
            feed.uid = p.getLongValue("uid");
            feed.createTime = p.getLongValue("time");
            JSONObject content = new JSONObject(true);
            content.put("text", p.getString("text"));
            content.put("images", new JSONArray());
            feed.content = content.toJSONString();
            feed.topics.addAll(p.getJSONArray("topics").toJavaList(Long.class));
            feeds.add(feed);
            lastId = Math.max(lastId, feed.id);
        }
        for (JSONObject c : seed.getJSONArray("comments").toJavaList(JSONObject.class)) {
            Entry comment = new Entry();
            comment.id = c.getLongValue("id");
            comment.feedId = c.getLongValue("feedId");
            comment.uid = c.getLongValue("uid");
            comment.createTime = c.getLongValue("time");
            comment.text = c.getString("text");
            Feed feed = find(comment.feedId);
            feed.comments.add(comment);
            tell(feed.uid, MSG_COMMENT, comment);
            lastId = Math.max(lastId, comment.id);
        }
    }

    // ---------------------------------------------------------------- feeds

    private synchronized QiyeServer.Reply putFeed(QiyeServer.Call call) {
        JSONObject content;
        try {
            content = JSON.parseObject(call.body.getString("content"));
        } catch (RuntimeException e) {
            return QiyeServer.Reply.error(BAD_PARAMS);
        }
        if (content == null) {
            return QiyeServer.Reply.error(BAD_PARAMS);
        }
        String text = content.getString("text") == null ? "" : content.getString("text").trim();
        JSONArray images = content.getJSONArray("images") == null ? new JSONArray() : content.getJSONArray("images");
        for (int i = 0; i < images.size(); i++) {
            // an image goes up to the file store first; a post carries its address
            String url = images.getJSONObject(i).getString("url");
            if (url == null || url.isEmpty()) {
                return QiyeServer.Reply.error(BAD_PARAMS);
            }
        }
        if (text.length() > MAX_TEXT || (text.isEmpty() && images.isEmpty() && content.get("urlshare") == null)) {
            return QiyeServer.Reply.error(BAD_PARAMS);
        }
        List<Long> topics = call.body.getJSONArray("topics") == null ? new ArrayList<>()
                : call.body.getJSONArray("topics").toJavaList(Long.class);
        for (Long topic : topics) {
            if (!topicNames.containsKey(topic)) {
                return QiyeServer.Reply.error(BAD_PARAMS);
            }
        }
        Feed feed = new Feed();
        feed.id = ++lastId;
        feed.uid = call.user.uid;
        feed.createTime = now();
        feed.content = call.body.getString("content");
        feed.topics.addAll(topics);
        feeds.add(feed);
        return QiyeServer.Reply.ok(new JSONObject());
    }

    private synchronized QiyeServer.Reply feedList(QiyeServer.Call call) {
        long time = call.body.getLongValue("time");
        long topicId = call.body.getLongValue("topicId");
        int limit = call.body.getIntValue("limit") > 0 ? call.body.getIntValue("limit") : PAGE;
        JSONArray page = new JSONArray();
        for (int i = feeds.size() - 1; i >= 0 && page.size() < limit; i--) {
            Feed feed = feeds.get(i);
            if (feed.validFlag == 1 && (time == 0 || feed.createTime < time)
                    && (topicId <= 0 || feed.topics.contains(topicId))) {
                page.add(toJson(feed, call.user.uid, true));
            }
        }
        if (time == 0 && topicId <= 0) {
            // the first page of the whole timeline: its feeds are seen
            read(call.user.uid).newFeed = now();
        }
        // the app reads the result as the list itself
        return QiyeServer.Reply.ok(page);
    }

    private synchronized QiyeServer.Reply userFeedList(QiyeServer.Call call) {
        long time = call.body.getLongValue("time");
        long uid = call.body.getLongValue("uid");
        JSONArray page = new JSONArray();
        for (int i = feeds.size() - 1; i >= 0 && page.size() < PAGE; i--) {
            Feed feed = feeds.get(i);
            if (feed.validFlag == 1 && feed.uid == uid && (time == 0 || feed.createTime < time)) {
                page.add(toJson(feed, call.user.uid, true));
            }
        }
        JSONObject res = new JSONObject();
        res.put("feeds", page);
        return QiyeServer.Reply.ok(res);
    }

    private synchronized QiyeServer.Reply feed(QiyeServer.Call call) {
        Feed feed = find(call.body.getLongValue("feedId"));
        if (feed == null) {
            return QiyeServer.Reply.error(NOT_EXIST);
        }
        // a removed feed is answered with its validFlag 0: the app tells the user it is gone
        JSONObject res = new JSONObject();
        res.put("feed", toJson(feed, call.user.uid, call.body.getBooleanValue("attach")));
        return QiyeServer.Reply.ok(res);
    }

    private synchronized QiyeServer.Reply removeFeed(QiyeServer.Call call) {
        Feed feed = find(call.body.getLongValue("feedId"));
        if (feed == null || feed.validFlag == 0) {
            return QiyeServer.Reply.error(NOT_EXIST);
        }
        if (feed.uid != call.user.uid) {
            return QiyeServer.Reply.error(NO_PERMISSION);
        }
        feed.validFlag = 0;
        return QiyeServer.Reply.ok(new JSONObject());
    }

    private synchronized QiyeServer.Reply topicList(QiyeServer.Call call) {
        // the topics the team's feeds use, the most used first
        Map<Long, Integer> uses = new LinkedHashMap<>();
        for (int i = feeds.size() - 1; i >= 0; i--) {
            if (feeds.get(i).validFlag == 1) {
                for (Long topic : feeds.get(i).topics) {
                    uses.merge(topic, 1, Integer::sum);
                }
            }
        }
        List<Long> ids = new ArrayList<>(uses.keySet());
        ids.sort((a, b) -> uses.get(b) - uses.get(a));
        JSONArray topics = new JSONArray();
        for (Long id : ids) {
            topics.add(topicJson(id));
        }
        JSONObject res = new JSONObject();
        res.put("topics", topics);
        return QiyeServer.Reply.ok(res);
    }

    // ---------------------------------------------------------------- comments and smiles

    private synchronized QiyeServer.Reply putComment(QiyeServer.Call call) {
        Feed feed = find(call.body.getLongValue("feedId"));
        if (feed == null || feed.validFlag == 0) {
            return QiyeServer.Reply.error(NOT_EXIST);
        }
        String text;
        try {
            JSONObject content = JSON.parseObject(call.body.getString("content"));
            text = content == null ? null : content.getString("text");
        } catch (RuntimeException e) {
            text = null;
        }
        if (text == null || text.trim().isEmpty() || text.trim().length() > MAX_TEXT) {
            return QiyeServer.Reply.error(BAD_PARAMS);
        }
        Entry comment = new Entry();
        comment.id = ++lastId;
        comment.feedId = feed.id;
        comment.uid = call.user.uid;
        comment.createTime = now();
        comment.text = text;
        comment.reply = call.body.getLongValue("reply");
        feed.comments.add(comment);
        tell(feed.uid, MSG_COMMENT, comment);
        if (comment.reply != feed.uid) {
            tell(comment.reply, MSG_COMMENT, comment);
        }
        JSONObject res = new JSONObject();
        res.put("comment", toJson(comment));
        return QiyeServer.Reply.ok(res);
    }

    private synchronized QiyeServer.Reply removeComment(QiyeServer.Call call) {
        Feed feed = find(call.body.getLongValue("feedId"));
        Entry comment = feed == null ? null : findValid(feed.comments, call.body.getLongValue("id"));
        if (comment == null) {
            return QiyeServer.Reply.error(NOT_EXIST);
        }
        // its writer or the feed's author
        if (comment.uid != call.user.uid && feed.uid != call.user.uid) {
            return QiyeServer.Reply.error(NO_PERMISSION);
        }
        // its messages stay, shown as removed
        comment.validFlag = 0;
        return QiyeServer.Reply.ok(new JSONObject());
    }

    private synchronized QiyeServer.Reply commentList(QiyeServer.Call call) {
        Feed feed = find(call.body.getLongValue("feedId"));
        if (feed == null) {
            return QiyeServer.Reply.error(NOT_EXIST);
        }
        long time = call.body.getLongValue("time");
        // older than the oldest comment shown (0: from the newest), newest first
        JSONArray texts = new JSONArray();
        for (int i = feed.comments.size() - 1; i >= 0 && texts.size() < PAGE; i--) {
            Entry comment = feed.comments.get(i);
            if (comment.validFlag == 1 && (time == 0 || comment.createTime < time)) {
                texts.add(toJson(comment));
            }
        }
        JSONObject res = new JSONObject();
        res.put("texts", texts);
        return QiyeServer.Reply.ok(res);
    }

    private synchronized QiyeServer.Reply commentsAfter(QiyeServer.Call call) {
        long commentId = call.body.getLongValue("commentId");
        for (Feed feed : feeds) {
            for (Entry after : feed.comments) {
                if (after.id == commentId) {
                    JSONArray texts = new JSONArray();
                    for (int i = feed.comments.size() - 1; i >= 0; i--) {
                        Entry comment = feed.comments.get(i);
                        if (comment.validFlag == 1 && comment.createTime > after.createTime) {
                            texts.add(toJson(comment));
                        }
                    }
                    JSONObject res = new JSONObject();
                    res.put("texts", texts);
                    return QiyeServer.Reply.ok(res);
                }
            }
        }
        return QiyeServer.Reply.error(NOT_EXIST);
    }

    private synchronized QiyeServer.Reply putSmile(QiyeServer.Call call) {
        Feed feed = find(call.body.getLongValue("feedId"));
        if (feed == null || feed.validFlag == 0) {
            return QiyeServer.Reply.error(NOT_EXIST);
        }
        if (smileOf(feed, call.user.uid) == null) {
            Entry smile = new Entry();
            smile.id = ++lastId;
            smile.feedId = feed.id;
            smile.uid = call.user.uid;
            smile.createTime = now();
            feed.smiles.add(smile);
            tell(feed.uid, MSG_SMILE, smile);
        }
        return QiyeServer.Reply.ok(new JSONObject());
    }

    private synchronized QiyeServer.Reply removeSmile(QiyeServer.Call call) {
        Feed feed = find(call.body.getLongValue("feedId"));
        Entry smile = feed == null ? null : smileOf(feed, call.user.uid);
        if (smile == null) {
            return QiyeServer.Reply.error(NOT_EXIST);
        }
        smile.validFlag = 0;
        return QiyeServer.Reply.ok(new JSONObject());
    }

    // ---------------------------------------------------------------- messages and counts

    private synchronized QiyeServer.Reply count(QiyeServer.Call call) {
        long uid = call.user.uid;
        ReadTimes read = read(uid);
        JSONObject res = new JSONObject();
        if (call.body.getBooleanValue("newFeed")) {
            int feedNum = call.body.getIntValue("feedNum");
            int count = 0;
            JSONArray newest = new JSONArray();
            for (int i = feeds.size() - 1; i >= 0; i--) {
                Feed feed = feeds.get(i);
                if (feed.validFlag == 1 && feed.uid != uid && feed.createTime > read.newFeed) {
                    count++;
                    if (newest.size() < feedNum) {
                        newest.add(toJson(feed, uid, false));
                    }
                }
            }
            res.put("newFeed", count);
            res.put("feeds", newest);
        }
        if (call.body.getBooleanValue("related")) {
            int count = 0;
            Message last = null;
            for (Message msg : messages) {
                if (msg.toUid == uid && msg.object.createTime > read.related) {
                    count++;
                    last = msg;
                }
            }
            res.put("related", count);
            if (last != null) {
                res.put("myLastMsg", toJson(last));
            }
        }
        return QiyeServer.Reply.ok(res);
    }

    private synchronized QiyeServer.Reply setTime(QiyeServer.Call call) {
        ReadTimes read = read(call.user.uid);
        if (call.body.getLongValue("newFeed") > 0) {
            read.newFeed = call.body.getLongValue("newFeed");
        }
        if (call.body.getLongValue("related") > 0) {
            read.related = call.body.getLongValue("related");
        }
        return QiyeServer.Reply.ok(new JSONObject());
    }

    private synchronized QiyeServer.Reply messages(QiyeServer.Call call) {
        long uid = call.user.uid;
        long time = call.body.getLongValue("time");
        // update: the unread ones only, which are then read
        boolean update = call.body.getBooleanValue("update");
        ReadTimes read = read(uid);
        JSONArray myMsgs = new JSONArray();
        Map<Long, JSONObject> msgFeeds = new LinkedHashMap<>();
        long newest = 0;
        for (int i = messages.size() - 1; i >= 0 && myMsgs.size() < PAGE; i--) {
            Message msg = messages.get(i);
            if (msg.toUid == uid && msg.object.createTime < time && (!update || msg.object.createTime > read.related)) {
                myMsgs.add(toJson(msg));
                msgFeeds.computeIfAbsent(msg.object.feedId, id -> toJson(find(id), uid, false));
                newest = Math.max(newest, msg.object.createTime);
            }
        }
        if (update && newest > read.related) {
            read.related = newest;
        }
        JSONObject res = new JSONObject();
        res.put("feeds", new JSONArray(new ArrayList<>(msgFeeds.values())));
        res.put("myMsgs", myMsgs);
        return QiyeServer.Reply.ok(res);
    }

    private synchronized QiyeServer.Reply deleteMessage(QiyeServer.Call call) {
        // a message is named by the comment or smile it tells of
        long msgId = call.body.getLongValue("msgId");
        if (!messages.removeIf(msg -> msg.toUid == call.user.uid && msg.object.id == msgId)) {
            return QiyeServer.Reply.error(NOT_EXIST);
        }
        return QiyeServer.Reply.ok(new JSONObject());
    }

    private synchronized QiyeServer.Reply deleteAllMessages(QiyeServer.Call call) {
        messages.removeIf(msg -> msg.toUid == call.user.uid);
        return QiyeServer.Reply.ok(new JSONObject());
    }

    // ---------------------------------------------------------------- helpers

    /** A message for a user about someone else's comment or smile. */
    private void tell(long toUid, int type, Entry object) {
        if (toUid == 0 || toUid == object.uid) {
            return;
        }
        Message msg = new Message();
        msg.toUid = toUid;
        msg.type = type;
        msg.object = object;
        messages.add(msg);
    }

    private Feed find(long feedId) {
        for (Feed feed : feeds) {
            if (feed.id == feedId) {
                return feed;
            }
        }
        return null;
    }

    private static Entry findValid(List<Entry> entries, long id) {
        for (Entry entry : entries) {
            if (entry.id == id && entry.validFlag == 1) {
                return entry;
            }
        }
        return null;
    }

    private static Entry smileOf(Feed feed, long uid) {
        for (Entry smile : feed.smiles) {
            if (smile.uid == uid && smile.validFlag == 1) {
                return smile;
            }
        }
        return null;
    }

    private ReadTimes read(long uid) {
        return readTimes.computeIfAbsent(uid, u -> new ReadTimes());
    }

    /** Milliseconds, never the same twice, so pages by time split cleanly. */
    private long now() {
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        return lastTime;
    }

    private JSONObject topicJson(long id) {
        JSONObject topic = new JSONObject();
        topic.put("id", id);
        topic.put("name", topicNames.get(id));
        return topic;
    }

    /** A feed as the viewer sees it (mySmile); with its newest comments and its smiles when attach. */
    private JSONObject toJson(Feed feed, long viewer, boolean attach) {
        JSONObject json = new JSONObject();
        json.put("id", feed.id);
        json.put("uid", feed.uid);
        json.put("createTime", feed.createTime);
        json.put("validFlag", feed.validFlag);
        json.put("content", feed.content);
        JSONArray topics = new JSONArray();
        for (Long topic : feed.topics) {
            topics.add(topicJson(topic));
        }
        json.put("topics", topics);
        JSONArray texts = new JSONArray();
        JSONArray smiles = new JSONArray();
        int textCount = 0;
        for (int i = feed.comments.size() - 1; i >= 0; i--) {
            if (feed.comments.get(i).validFlag == 1) {
                textCount++;
                if (attach && texts.size() < FEED_COMMENTS) {
                    texts.add(toJson(feed.comments.get(i)));
                }
            }
        }
        for (int i = feed.smiles.size() - 1; i >= 0; i--) {
            if (feed.smiles.get(i).validFlag == 1 && attach) {
                smiles.add(toJson(feed.smiles.get(i)));
            }
        }
        Entry mine = smileOf(feed, viewer);
        json.put("mySmile", mine != null);
        json.put("smileCommentCount", countValid(feed.smiles));
        json.put("textCommentCount", textCount);
        if (attach) {
            // newest first
            JSONObject comments = new JSONObject();
            comments.put("texts", texts);
            comments.put("smiles", smiles);
            json.put("comments", comments);
        }
        return json;
    }

    private static int countValid(List<Entry> entries) {
        int count = 0;
        for (Entry entry : entries) {
            if (entry.validFlag == 1) {
                count++;
            }
        }
        return count;
    }

    private static JSONObject toJson(Entry entry) {
        JSONObject json = new JSONObject();
        json.put("id", entry.id);
        json.put("feedId", entry.feedId);
        json.put("uid", entry.uid);
        json.put("createTime", entry.createTime);
        json.put("validFlag", entry.validFlag);
        if (entry.text != null) {
            json.put("text", entry.text);
            json.put("reply", entry.reply);
        }
        return json;
    }

    private static JSONObject toJson(Message msg) {
        JSONObject json = new JSONObject();
        json.put("type", msg.type);
        json.put("object", toJson(msg.object));
        return json;
    }
}

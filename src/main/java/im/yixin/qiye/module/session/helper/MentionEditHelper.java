/*
 * Tracks @mention spans typed into an EditText, keeps their positions in step with edits, and
 * serializes them. insertMention and addMention put entries into a list kept sorted by position.
 * onTextChanged must be given each edit's start, replaced count and new length so it can drop
 * mentions the edit touches and shift the ones after it. removePendingMention then finishes
 * deleting a mention whose last character was erased. Mentions go into a message's remote
 * extension under team_refer as uid, location and length, and isMentioned reads that key back on
 * received team messages.
 */
package im.yixin.qiye.module.session.helper;

import android.text.TextUtils;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.session.teamMsgReply.attachment.ReplyAttachment;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MentionEditHelper {

    private EditText editText;
    /**
     * When true, onTextChanged and removePendingMention return at once, so edits made meanwhile
     * neither move nor drop any tracked mention.
     */
    private boolean enabled = false;
    /**
     * addMention keeps this in ascending pos order, and the shift loop in onTextChanged depends on
     * that order.
     */
    private List<MentionInfo> mentions = new ArrayList<>();
    /**
     * Set when a deletion hits a mention's last character; together with lastRemovedMention it
     * tells removePendingMention which leftover text to erase.
     */
    private boolean pendingDelete = false;
    private MentionInfo lastRemovedMention = null;

    private MentionEditHelper(EditText editText) {
        this.editText = editText;
    }

    public static MentionEditHelper of(EditText editText) {
        return new MentionEditHelper(editText);
    }


    /**
     * Takes the three values a TextWatcher reports: where the edit starts, how many characters it
     * replaces and how many it puts in their place.
     */
    public void onTextChanged(int start, int count, int after) {
        if (enabled) {
            return;
        }
        boolean deleting = (count > after);
        try {
            int searchIndex = -1;
            for (int i = 0; i < mentions.size(); i++) {
                MentionInfo mention = mentions.get(i);
                // A deletion hits a mention anywhere in [pos, pos + length), but an insertion hits
                // it only strictly inside that range, so typing just before the @ keeps the
                // mention and only shifts it. For "@Tom " at pos 5, deleting at 5 to 9 hits it,
                // inserting at 5 does not, and inserting at 7 does.
                if (deleting ? (start >= mention.pos && start < mention.pos + mention.content.length()) : (start > mention.pos && start < mention.pos + mention.content.length())) {
                    // Erasing the final character (for buildAtText text, the trailing space) marks
                    // the whole mention for removal: for "@Tom " at pos 5, a backspace with start
                    // 9 sets the flag.
                    if (deleting && start == mention.pos + mention.content.length() - 1) {
                        pendingDelete = true;
                    }
                    searchIndex = i;
                    break;
                }
            }
            if (searchIndex >= 0) {
                if (pendingDelete) {
                    lastRemovedMention = mentions.get(searchIndex);
                }
                // The hit mention stops being tracked either way; only lastRemovedMention keeps a
                // reference to it, for removePendingMention.
                mentions.remove(searchIndex);
            }
            // Any other mention overlapped by the replaced range is no longer tracked either.
            for (int i = mentions.size() - 1; i >= 0; i--) {
                MentionInfo mention = mentions.get(i);
                if (count > 0 && mention.pos < start + count && mention.pos + mention.content.length() > start) {
                    mentions.remove(i);
                }
            }

            // Because the list is sorted, every entry from the first with pos >= start onward lies
            // after the edit and moves by after - count; replacing 2 characters with 5 moves each
            // later mention 3 places right.
            searchIndex = 0;
            for (; searchIndex < mentions.size(); searchIndex++) {
                if (mentions.get(searchIndex).pos >= start) {
                    break;
                }
            }

            for (; searchIndex < mentions.size(); searchIndex++) {
                MentionInfo mention = mentions.get(searchIndex);
                mention.pos = mention.pos + (after - count);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removePendingMention() {
        if (enabled) {
            return;
        }
        try {
            if (pendingDelete && lastRemovedMention != null) {
                int mentionContentLength = ("@" + lastRemovedMention.name).length();
                editText.getText().delete(lastRemovedMention.pos, lastRemovedMention.pos + mentionContentLength);
                onTextChanged(lastRemovedMention.pos, mentionContentLength, 0);
                pendingDelete = false;
                lastRemovedMention = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Tries the team nickname, then the contact's real name, then a string resource for the
     * account "-1", and returns an empty string if none applies.
     */
    public static String getDisplayName(String account, String teamId) {
        String displayName = TeamCache.getInstance().getTeamNick(teamId, account);
        if (!TextUtils.isEmpty(displayName)) {
            return displayName;
        }
        Contact contact = ContactsDataCache.getInstance().getContact(account);
        if (contact != null) {
            return contact.getRealName();
        }
        if (TextUtils.equals("-1", account)) {
            return AppState.getStringRes(R.string.func_at);
        }

        return "";
    }

    public void insertMention(String account, String name) {
        removeAtSymbol(editText);
        int start = editText.getSelectionStart();

        String mentionText = buildAtText(name);
        editText.getText().insert(start, mentionText);
        addMention(start, mentionText, account, name);
    }

    /**
     * Inserts before the first entry with a greater pos, so the list stays sorted and a mention at
     * an equal pos goes after the existing ones.
     */
    public void addMention(int pos, String content, String id, String name) {
        MentionInfo bean = new MentionInfo(pos, content, id, name);

        int searchIndex = 0;
        for (; searchIndex < mentions.size(); searchIndex++) {
            MentionInfo mention = mentions.get(searchIndex);
            if (mention.pos > bean.pos) {
                break;
            }
        }
        mentions.add(searchIndex, bean);
    }

    public static void removeAtSymbol(EditText editText) {
        try {
            String text = editText.getText().toString();
            int index = editText.getSelectionEnd();
            // With the cursor at 0, charAt(-1) throws, and the catch leaves the text unchanged.
            if (!TextUtils.isEmpty(text) && text.charAt(index - 1) == '@') {
                editText.getText().delete(index - 1, index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String buildAtText(String name) {
        StringBuffer sb = new StringBuffer();
        sb.append("@")
          .append(name)
          .append(" ");
        return sb.toString();
    }

    /**
     * Only the tracked list is emptied; the EditText text stays as it is.
     */
    public void clear() {
        mentions.clear();
    }

    /**
     * Keeps the first entry for each id in position order, so a person mentioned twice yields one
     * entry, at the earlier pos.
     */
    public List<MentionInfo> getUniqueMentions() {
        List<MentionInfo> mentionList = new ArrayList<>();
        Set<String> ids = new HashSet<>();
        for (MentionInfo mention : mentions) {
            if (!ids.contains(mention.id)) {
                mentionList.add(mention);
                ids.add(mention.id);
            }
        }
        return mentionList;
    }

    /**
     * Writes every tracked entry in full, duplicates included, in the shape MentionInfo.fromJson
     * reads back.
     */
    public JSONArray toJsonArray() {
        JSONArray jsonArray = new JSONArray();
        for (MentionInfo mention : mentions) {
            jsonArray.add(mention.toJson());
        }
        return jsonArray;
    }

    /**
     * Expects an object whose "at_list" array holds entries shaped like toJson. Entries that fail
     * fromJson are skipped, and a parse error leaves whatever was added before it.
     */
    public void parseFromJson(String json) {
        mentions.clear();
        try {
            JSONObject object = JSONObject.parseObject(json);
            JSONArray jsonArray = object.getJSONArray("at_list");
            for (int i = 0; i < jsonArray.size(); i++) {
                MentionInfo bean = new MentionInfo();
                if (bean.fromJson(jsonArray.getJSONObject(i))) {
                    mentions.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only unique mentions and only if there is at least one; the remote extension is set to
     * a new map holding just team_refer.
     */
    public void attachMentions(IMMessage message) {
        if (message == null) {
            return;
        }
        List<MentionInfo> mentions = getUniqueMentions();
        if (mentions != null && mentions.size() > 0) {
            Map<String, Object> map = new HashMap<>();
            map.put("team_refer", mentionsToJson(mentions));
            message.setRemoteExtension(map);
        }
    }

    public static JSONArray mentionsToJson(List<MentionInfo> mentions) {
        JSONArray jsonArray = new JSONArray();
        if (mentions != null) {
            for (MentionInfo mention : mentions) {
                JSONObject mentionObject = new JSONObject();
                if(TextUtils.equals(mention.id, "-1")){
                    mention.id = "0";
                }
                mentionObject.put("uid", mention.id);
                mentionObject.put("location", mention.pos);
                mentionObject.put("length", mention.content.length());
                jsonArray.add(mentionObject);
            }
        }
        return jsonArray;
    }

    /**
     * The list from getUniqueMentions is a fresh one, so the extra account entry (location -1,
     * length 0) goes only into the message. It gets the same "-1" to "0" rewrite as
     * mentionsToJson.
     */
    public void attachMentionsWithAccount(IMMessage message, String account) {
        if (message == null) {
            return;
        }
        List<MentionInfo> mentions = getUniqueMentions();
        if(!TextUtils.isEmpty(account)) {
            // refers the given account without a position in the text
            MentionInfo ids = new MentionInfo();
            ids.id = account;
            ids.content = "";
            ids.pos = -1;
            mentions.add(ids);
        }
        if (mentions != null && mentions.size() > 0) {
            Map<String, Object> map = new HashMap<>();
            JSONArray jsonArray = new JSONArray();
            for (MentionInfo mention : mentions) {
                JSONObject mentionObject = new JSONObject();
                if(TextUtils.equals(mention.id, "-1")){
                    mention.id = "0";
                }
                mentionObject.put("uid", mention.id);
                mentionObject.put("location", mention.pos);
                mentionObject.put("length", mention.content.length());
                jsonArray.add(mentionObject);
            }
            map.put("team_refer", jsonArray);
            message.setRemoteExtension(map);
        }
    }

    /**
     * 是否被@
     * @param message team message
     * @return
     */
    public static boolean isMentioned(IMMessage message) {
        if (message.getSessionType() != SessionTypeEnum.Team) {
            return false;
        }
        // Only plain text messages, or messages with a ReplyAttachment, are checked for mentions.
        if (message.getMsgType() != MsgTypeEnum.text && (message.getAttachment() == null
                                                         || !(message.getAttachment() instanceof ReplyAttachment))) {
            return false;
        }
        if (message.getRemoteExtension() == null) {
            return false;
        }
        try {
            // A value that is not a list of maps raises a ClassCastException, which the catch
            // turns into false.
            List<Map<String, String>> ids = (List<Map<String, String>>)message.getRemoteExtension().get("team_refer");
            if (ids == null || ids.isEmpty()) {
                return false;
            }
            final Set<String> mentions = new HashSet<>();
            for (int i = 0; i < ids.size(); i++) {
                final Map<String, String> item = ids.get(i);
                mentions.add(item.get("uid"));
            }
            // The current account's own uid counts, and a "0" entry counts for every member except
            // the message's sender.
            if (mentions.contains(NimKit.getAccount())) {
                return true;
            }
            if (mentions.contains("0") && !TextUtils.equals(message.getFromAccount(), NimKit.getAccount())) {
                return true;
            }
        } catch (Exception ignored) {

        }
        return false;
    }

    /**
     * One mention: pos is its start index in the text, content is the inserted text whose length
     * sets the span, id is the account, and name is what removePendingMention measures.
     */
    private final class MentionInfo {
        int pos;
        String content;
        String id;
        String name;

        public MentionInfo(int pos, String content, String id, String name) {
            this.pos = pos;
            this.content = content;
            this.id = id;
            this.name = name;
        }

        public MentionInfo() {
        }

        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pos", pos);
            jsonObject.put("content", content);
            jsonObject.put("id", id);
            jsonObject.put("name", name);
            return jsonObject;
        }

        public boolean fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return false;
            }
            try {
                // getIntValue yields 0 when pos is missing, so such an entry is still accepted and
                // sits at the start of the text.
                this.pos = jsonObject.getIntValue("pos");
                this.content = jsonObject.getString("content");
                this.id = jsonObject.getString("id");
                this.name = jsonObject.getString("name");
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public String toString() {
            return "Bean{" +
                   "pos=" + pos +
                   ", content='" + content + '\'' +
                   '}';
        }
    }
}

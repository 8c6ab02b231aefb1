/*
 * Turns the JSON of a custom message into an attachment object, and builds that JSON again for
 * sending. parse reads the integer type and the data field, picks a subclass by type and hands the
 * data to its fromJson. The attachments' toJson then calls packData here to rebuild the same
 * type-and-data envelope. Type 19 skips the data normalisation and goes through
 * handleCustomVideoMsg, types 2000 and 2001 return their objects directly, and unlisted types fall
 * back to RawJsonAttachment. Failures are printed and yield null, or the attachment as built so
 * far.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

import im.yixin.b.qiye.module.audiovideo.teamchat.TeamAVChatAttachment;
import im.yixin.b.qiye.module.session.location.attachment.LocationAttachment;
import im.yixin.b.qiye.module.session.teamMsgReply.attachment.ReplyAttachment;

/**
 * Holds only constant keys and no instance state, so one instance can serve every message.
 */
public class AttachmentParser implements MsgAttachmentParser {

    /**
     * Every envelope written by packData carries this integer key, and parse returns null when it
     * is absent.
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";

    /**
     * Returns null when the text has no type key, when data can be read neither as an object nor
     * as an array, or when an exception is thrown before an attachment is created. An exception
     * after creation, such as inside fromJson, still returns that attachment.
     */
    @Override
    public MsgAttachment parse(String json) {
        BaseAttachment attachment = null;
        try {
            // Null or malformed input ends in the catch below with a null result.
            JSONObject object = JSON.parseObject(json);
            if (!object.containsKey(KEY_TYPE)) {
                return null;
            }
            // A type key whose value is null unboxes to a NullPointerException here, which the
            // catch turns into a null result.
            int type = object.getInteger(KEY_TYPE);
            // Type 19 reads its data only through getJSONObject in handleCustomVideoMsg, without
            // the string and array fallbacks below.
            if(type == 19){
                return handleCustomVideoMsg(object);
            }

            JSONObject data = null;
            JSONArray data2 = null;
            // The data field is tried first as an embedded object, then as a string holding an
            // array, then as a string holding an object.
            try {
                // object
                data = object.getJSONObject(KEY_DATA);
            } catch (Exception e) {
                // string
                String content = object.getString(KEY_DATA);
                // A string that is not an array goes on to the object parse. If that also throws,
                // the exception leaves the whole parse with a null result.
                try {
                    // json array
                    data2 = JSONArray.parseArray(content);
                } catch (Exception e2) {
                    // json object
                    data = JSONObject.parseObject(content);
                }
            }
            // Example: a type 3 message whose data is an array passes this check with data null.
            // The EmailAttachment2 below then gets fromJson(null) and stays empty.
            if (data == null && data2 == null) {
                return null;
            }

            // Each constructor fixes the subclass's own type code, which its toJson writes back.
            switch (type) {
                case 1:
                    attachment = new AppAideAttachment();
                    break;
                case 2:
                    attachment = new UrlShareAttachment();
                    break;
                case 3:
                    attachment = new EmailAttachment2();
                    break;
                case 4:
                    attachment = new AppAideResponse();
                    break;
                case 5:
                    attachment = new CloudDiskAttachment();
                    break;
                case 6:
                    attachment = new CloudDiskFileAttachment();
                    break;
                case 7:
                    attachment = new EmojiAttachment();
                    break;
                case 8:
                    attachment = new SingleNewsAttachment();
                    break;
                case 9:
                    // Type 9 data arrives as a bare array. Wrapping it as {"infos": array} gives
                    // MultiNewsAttachment.parseData the object shape it maps. When the data was an
                    // object instead, data2 is null and infos is stored as null.
                    data = new JSONObject();
                    data.put("infos", data2);
                    attachment = new MultiNewsAttachment();
                    break;
                case 10:
                    attachment = new MergeMsgsAttachment();
                    break;
                case 11:
                    attachment = new WorkLogAttachment();
                    break;
                case 13:
                    attachment = new WorkFlowAttachment();
                    break;
                case 14:
                    attachment = new LocationAttachment();
                    break;
                case 15:
                    attachment = new ReplyAttachment();
                    break;
                case 17:
                    attachment = new CloudFileForwardAttachment();
                    break;
                case 18:
                    attachment = new FolderAttachment();
                    break;
                case 20:
                    attachment = new QuestionAttachment();
                    break;
                case 21:
                    attachment = new AttendanceAttachment();
                    break;
                case 102:
                    attachment = new TeamAVChatAttachment();
                    break;
                case 1000:
                    attachment = new SessionInfoRequest();
                    break;
                case 1001:
                    attachment = new EmptyPayloadAttachment();
                    break;
                case 1002:
                    attachment = new EmptyPayloadAttachmentB();
                    break;
                case 2000:
                    // built straight from the data, without fromJson
                    return new StickerAttachment(data);
                case 2001:
                    // a file attachment, so it is built here rather than as a BaseAttachment
                    SnapChatAttachment snapChat = new SnapChatAttachment();
                    snapChat.fromJson(data);
                    return snapChat;
                case 2003:
                    attachment = new UnreadTipAttachment();
                    break;
                // Unlisted codes such as 12 or 16 land here and keep their data as raw JSON text.
                default:
                    attachment = new RawJsonAttachment();
                    break;
            }
            // Runs for every branch that breaks out of the switch rather than returning.
            attachment.fromJson(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attachment;
    }


    /**
     * Builds the envelope. A null data leaves the data key out, so packData(1001, null) gives
     * {"type":1001}.
     */
    public static String packData(int type, JSONObject data) {
        JSONObject all = new JSONObject();
        all.put(KEY_TYPE, type);
        if (data != null) {
            all.put(KEY_DATA, data);
        }
        return all.toJSONString();
    }

    /**
     * Array form of the envelope, used by MultiNewsAttachment, whose data is a bare list.
     */
    public static String packData(int type, JSONArray data) {
        JSONObject all = new JSONObject();
        all.put(KEY_TYPE, type);
        if (data != null) {
            all.put(KEY_DATA, data);
        }
        return all.toJSONString();
    }

    /**
     * 处理自定义格式的视频消息
     */
    public static MsgAttachment handleCustomVideoMsg(JSONObject object){
        // Data is read only as an object here, and any failure while reading or filling the video
        // attachment is printed and gives null. A missing data key yields an empty
        // VideoAttachment2, because fromJson ignores null.
        if(null == object){
            return null;
        }
        try {
            JSONObject data = object.getJSONObject(KEY_DATA);
            VideoAttachment2 va = new VideoAttachment2();
            va.fromJson(data);
            return va;
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

}

/*
 * Serializable record for one favorite, stored by FavorTableHelper and passed to the HTTP client
 * and broadcasts. init fills it from an IM message: getFavorType maps the message kind, and for
 * custom messages the attachment subtype, to a FavorConstants type code, getFavorSource records
 * the chat kind, and jsonForMsgAttach turns the attachment into the JSON string kept in content. A
 * model built by init starts with id -1, which equals ID_EMPTY, and STATUS_OFFLINE_NORMAL.
 */
package im.yixin.b.qiye.module.favor.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.common.util.NumberParseUtils;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.session.attachment.AppAideAttachmentBase;
import im.yixin.b.qiye.module.session.attachment.AttendanceAttachment;
import im.yixin.b.qiye.module.session.attachment.BaseAttachment;
import im.yixin.b.qiye.module.session.attachment.BaseFileAttachment;
import im.yixin.b.qiye.module.session.attachment.CloudFileForwardAttachment;
import im.yixin.b.qiye.module.session.attachment.FolderAttachment;
import im.yixin.b.qiye.module.session.attachment.MergeMsgsAttachment;
import im.yixin.b.qiye.module.session.attachment.QuestionAttachment;
import im.yixin.b.qiye.module.session.attachment.UrlShareAttachment;
import im.yixin.b.qiye.module.session.attachment.VideoAttachment2;
import im.yixin.qiye.module.session.helper.AppAideHelper;
import im.yixin.qiye.module.session.helper.MessageHelper;
import im.yixin.b.qiye.module.session.model.CloudFileForwardModel;
import im.yixin.b.qiye.module.session.model.FileAttachmentBean;

import java.io.Serializable;
import java.util.Map;

public class FavorModel implements  Serializable{

    /** 与DB数据库约定的id */
    long id;
    /**
     * Parsed from the current account string in init.
     */
    long userId;
    /* 收藏类型 */
    int type;

    // 收藏来源
    int source;
    String fromUid;
    /**
     * Set only for team sessions, where it holds the session id; stays null for P2P.
     */
    String fromGid;
    /**
     * Time the item was favorited in milliseconds; PagerLoadManager pages on this value.
     */
    long createTime;
    /**
     * Key FavorManager uses to find an existing row for a message.
     */
    String msgUUID;
    /**
     * Message time, replaced in init by the extension's "ct" value for file-like messages.
     */
    long msgTime;
    /**
     * JSON built by jsonForMsgAttach, or an empty string when no branch matches.
     */
    String content;
    /* 收藏项状态 */
    int state;

    /** 文件属性 */
    long fileCreateTime;
    // 有效期限
    int fileExpire;

    /**
     * fastjson skips searchKey when serializing, so it never appears in the JSON form of the
     * model.
     */
    @JSONField(serialize = false)
    String searchKey;

    public long getFileCreateTime() {
        return fileCreateTime;
    }

    public void setFileCreateTime(long fileCreateTime) {
        this.fileCreateTime = fileCreateTime;
    }

    public int getFileExpire() {
        return fileExpire;
    }

    public void setFileExpire(int fileExpire) {
        this.fileExpire = fileExpire;
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getFromUid() {
        return fromUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public String getFromGid() {
        return fromGid;
    }

    public void setFromGid(String fromGid) {
        this.fromGid = fromGid;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getMsgUUID() {
        return msgUUID;
    }

    public void setMsgUUID(String msgUUID) {
        this.msgUUID = msgUUID;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    @Override
    public String toString() {
        // Prints only content, id, msgUUID and state.
        return "FavorModel{" + "content='" + content + '\'' + ", id=" + id + ", msgUUID='" + msgUUID + '\'' + ", state=" + state + '}';
    }

    /**
     * Returns at once for a null message. createTime, state and id are reset every time, so
     * calling init on a loaded model would drop its server id and state.
     */
    public void init(IMMessage message) {
        if (message == null){
            return;
        }
        setType(getFavorType(message));
        setSource(getFavorSource(message));
        setFromUid(message.getFromAccount());
        if (message.getSessionType() == SessionTypeEnum.Team){
            setFromGid(message.getSessionId());
        }
        setMsgUUID(message.getUuid());
        setMsgTime(message.getTime());
        setContent(jsonForMsgAttach(message));
        //默认为离线
        setState(FavorConstants.STATUS_OFFLINE_NORMAL);
        setCreateTime(System.currentTimeMillis());
        setId(-1);
        // Long.parseLong throws NumberFormatException if the account is not a decimal number.
        setUserId(Long.parseLong(AppState.getAccount()));

        // For files, images, packs and folders, "et" sets fileExpire only when it is an Integer,
        // otherwise fileExpire stays 0, and "ct" overwrites msgTime; every other kind gets
        // fileExpire -1.
        if (MsgTypeEnum.file == message.getMsgType()
            || MsgTypeEnum.image == message.getMsgType()
            || MessageHelper.isPackAttachment(message.getAttachment())
            || MessageHelper.isFolderAttachment(message.getAttachment())) {
            Map<String, Object> extension = message.getRemoteExtension();
            if (extension != null) {
                if (extension.containsKey("et")) {
                    if (extension.get("et") instanceof Integer) {
                        setFileExpire((int) extension.get("et"));
                    }
                }
                if (extension.containsKey("ct")) {
                    setMsgTime(NumberParseUtils.parseLongValue(String.valueOf(extension.get("ct"))));
                }
            }
        } else {
            setFileExpire(-1);
        }
    }

    /**
     * P2P gives SRC_P2P, or SRC_AIDE when the sender is an app aide; Team gives SRC_TEAM; any
     * other session type leaves 0.
     */
    private int getFavorSource(IMMessage message) {
        int src = 0;
        switch (message.getSessionType()){
            case P2P:
                src = FavorConstants.SRC_P2P;
                if(AppAideHelper.isAppAide(message.getFromAccount())) {
                    src = FavorConstants.SRC_AIDE;
                }
                break;
            case Team:
                src = FavorConstants.SRC_TEAM;
                break;
        }

        return src;
    }

    /**
     * Plain kinds map directly; custom messages map by attachment subtype, e.g. a BaseAttachment
     * of subtype 10 gives TYPE_MERGE (8) and subtype 17 gives TYPE_FILE (4), the same code as a
     * normal file. Unmatched kinds and subtypes give 0.
     */
    private int getFavorType(IMMessage message) {

        int type = 0;

        switch (message.getMsgType()) {
            case text:
                type = FavorConstants.TYPE_TEXT;
                break;
            case audio:
                type = FavorConstants.TYPE_AUDIO;
                break;
            case image:
                type = FavorConstants.TYPE_PIC;
                break;
            case file:
                type = FavorConstants.TYPE_FILE;
                break;

            case custom:
                // A ClassCastException is printed and swallowed, so the method still returns the
                // type found so far.
                try {
                    if(message.getAttachment() instanceof BaseAttachment) {
                        BaseAttachment attachment = (BaseAttachment) message.getAttachment();
                        if (attachment == null){
                            break;
                        }
                        switch (attachment.getType()){
                            case 4:
                                type =  FavorConstants.TYPE_THIRD;
                                break;
                            case 2:

                                type = FavorConstants.TYPE_LINK;
                                break;
                            case 10:
                                type = FavorConstants.TYPE_MERGE;
                                break;
                            case 1:
                                type = FavorConstants.TYPE_OA;
                                break;
                            case 17:
                                type = FavorConstants.TYPE_FILE;
                                break;
                            case 18:
                                type = FavorConstants.TYPE_FOLDER;
                                break;
                            case 20:
                                type = FavorConstants.TYPE_QUESTION;
                                break;
                            case 21:
                                type = FavorConstants.TYPE_ATTENDANCE;
                                break;
                        }
                    } else if (message.getAttachment() instanceof BaseFileAttachment
                            && ((BaseFileAttachment) message.getAttachment()).getType() == 19) {
                        type = FavorConstants.TYPE_VIDEO;
                    }
                } catch (ClassCastException e){
                    e.printStackTrace();
                }
                break;
        }

        return type;
    }


    /**
     * Builds the content string per message kind; a null attachment or an unlisted kind or subtype
     * leaves the empty string.
     */
    private String jsonForMsgAttach(IMMessage msg) {

        String content = "";

        switch (msg.getMsgType()) {
            case audio:
                AudioAttachment attachmentA = (AudioAttachment) msg.getAttachment();
                if (attachmentA != null){
                    content = attachmentA.toJson(false);
                }
                break;
            case file:
                FileAttachment attachmentF = (FileAttachment) msg.getAttachment();
                if (attachmentF != null){
                    content = attachmentF.toJson(false);
                }
                break;
            case image:
                ImageAttachment attachmentI = (ImageAttachment) msg.getAttachment();
                if (attachmentI != null){
                    content = attachmentI.toJson(false);
                }
                break;
            case text:
                // Text has no attachment, so the message body is wrapped in a TextAttach and
                // serialized.
                TextAttach attach = new TextAttach();
                attach.setMsg(msg.getContent());
                content = JSON.toJSONString(attach);
                break;
            case custom:
                if(msg.getAttachment() instanceof BaseAttachment) {
                    BaseAttachment attachment = (BaseAttachment) msg.getAttachment();
                    if (attachment == null){
                        break;
                    }
                    // Most subtypes serialize just their payload object; subtypes 20 and 21
                    // serialize the whole attachment.
                    switch (attachment.getType()){

                        case 2:
                            content = (JSON.toJSONString(((UrlShareAttachment)attachment).getLink()));

                            break;

                        case 18:
                            content = (JSON.toJSONString(((FolderAttachment)attachment).getFolderData()));
                            break;

                        case 20:
                            QuestionAttachment data2 = (QuestionAttachment) attachment;
                            content = (JSON.toJSONString(data2));
                            break;

                        case 21:
                            content = JSON.toJSONString((AttendanceAttachment) attachment);
                            break;

                        // Subtypes 1 and 4 share the app aide payload, though getFavorType gives
                        // them TYPE_OA and TYPE_THIRD.
                        case 1:
                        case 4:
                            content = (JSON.toJSONString(((AppAideAttachmentBase)attachment).getAppAide()));
                            break;

                        case 10:
                            content = (JSON.toJSONString(((MergeMsgsAttachment)attachment).getMergeMsgsData()));
                            break;

                        case 17:
                            // Cloud file forwards are stored in the FileAttachmentBean shape with
                            // name, size, url and ext; ext falls back to what FileUtil takes from
                            // the name when the suffix is empty.
                            CloudFileForwardModel fileForward = ((CloudFileForwardAttachment)attachment).getData();
                            FileAttachmentBean bean = new FileAttachmentBean();
                            bean.setName(fileForward.getName());
                            bean.setSize(fileForward.getSize());
                            bean.setUrl(fileForward.getUrl());
                            String suffix = fileForward.getSuffix();
                            bean.setExt(TextUtils.isEmpty(suffix) ? FileUtil.getFileExtension(fileForward.getName()) : suffix);
                            content = JSON.toJSONString(bean);
                            break;
                    }
                }
                else if (msg.getAttachment() instanceof VideoAttachment2){

                    VideoAttachment2 attachmentV = (VideoAttachment2) msg.getAttachment();
                    if (attachmentV != null){
                        content = JSON.toJSONString(attachmentV);
                    }
                }
                break;
        }
        return content;
    }

}

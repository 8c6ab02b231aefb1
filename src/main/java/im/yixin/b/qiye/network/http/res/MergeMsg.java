/*
 * Serializable entry of a merged message record: sender uid, nickname, type code, timestamp in
 * seconds, an extension object and file timing. createTimeTipMergeMsg builds a synthetic time-tip
 * entry whose content is a date label spanning a list of messages. content is transient, so that
 * label is not serialized.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.qiye.common.util.CollectionUtils;

import java.io.Serializable;
import java.util.List;

public class  MergeMsg implements Serializable {
    public static final int MSG_TYPE_TEXT = 0;
    public static final int MSG_TYPE_IMAGE = 1;
    public static final int MSG_TYPE_VIDEO = 3;
    public static final int MSG_TYPE_FILE = 6;
    public static final int MSG_TYPE_LINK = 102;
    public static final int MSG_TYPE_FOLDER = 103;
    public static final int MSG_TYPE_UNKNOW = -1;//未知
    public static final int MSG_TYPE_TIMTIP = 90001;//时间段

    private transient Object content;
    private String uid;
    private String na;//昵称
    private int mt;//消息类型，见 MSG_TYPE_*
    private long t;//时间戳（秒）
    private Object c;//扩展字段
    private long fileCreateTime;
    /**
     * The default is -1 rather than 0, so any entry never given a value keeps -1.
     */
    private int fileExpireTime = -1;
    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNa() {
        return na;
    }

    public void setNa(String na) {
        this.na = na;
    }

    public int getMt() {
        return mt;
    }

    public void setMt(int mt) {
        this.mt = mt;
    }

    public long getT() {
        return t;
    }

    public void setT(long t) {
        this.t = t;
    }

    public Object getC() {
        return c;
    }

    public void setC(Object c) {
        this.c = c;
    }

    public long getFileCreateTime() {
        return fileCreateTime;
    }

    public void setFileCreateTime(long fileCreateTime) {
        this.fileCreateTime = fileCreateTime;
    }

    /**
     * Returns a message of type MSG_TYPE_TIMTIP, whose content stays null for a null or empty
     * list. The list is not sorted, so the first and last elements as given bound the label.
     */
    public static MergeMsg createTimeTipMergeMsg(List<MergeMsg> msgs){
        MergeMsg msg = new MergeMsg();
        msg.setMt(MSG_TYPE_TIMTIP);
        if(CollectionUtils.isEmpty(msgs))
          return msg;
        MergeMsg firstMsg = msgs.get(0);
        MergeMsg lastMsg = msgs.get(msgs.size()-1);
        // t holds seconds and is scaled by 1000 to the milliseconds passed to DateUtils, so t =
        // 1,600,000,000 becomes 1,600,000,000,000.
        long firstTime = firstMsg.getT()*1000L;
        long endTime = lastMsg.getT()*1000L;
        String timeStr;
        // One day gives a single yy/MM/dd label, and two days give the first and last dates joined
        // by a tilde. A one-element list compares a time with itself, so it always takes the
        // single-date branch.
        if(DateUtils.isSameDay(firstTime,endTime)){
            timeStr = DateUtils.formatTime(firstTime, "yy/MM/dd");
        }else{
            timeStr = DateUtils.formatTime(firstTime, "yy/MM/dd")+"~"+DateUtils.formatTime(endTime, "yy/MM/dd");
        }
        msg.setContent(timeStr);
        return msg;
    }

    public int getFileExpireTime() {
        return fileExpireTime;
    }

    public void setFileExpireTime(int fileExpireTime) {
        this.fileExpireTime = fileExpireTime;
    }
}

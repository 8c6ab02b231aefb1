/*
 * Holds one mail's fields as a Serializable bean. Each getter and setter only reads or writes its
 * field, with no checks or derived values, so whatever the mail list or the email table puts in
 * comes back out unchanged.
 */
package im.yixin.b.qiye.module.work.email;

import java.io.Serializable;

/**
 * One mail of the bound mailbox, as the mail list gives it and the email table keeps it.
 */
public class Email implements Serializable {

    /**
     * An explicit serialVersionUID keeps Java deserialization from failing on an automatically
     * computed mismatch after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * mid and msgId are separate string ids stored side by side; nothing in this class links one
     * to the other.
     */
    private String mid;
    /**
     * Both time fields are plain longs; this class applies no unit or conversion to them.
     */
    private long timetag;
    private long sentDate;
    private String from;
    private String to;
    private String subject;
    /**
     * Kept as an int rather than a boolean, and the class places no range on its value.
     */
    private int attachment;
    private String content;
    /**
     * Also an int with no range enforced here; any mapping of values is left to callers.
     */
    private int isRead;
    private String attachUrl;
    private String msgId;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public long getTimetag() {
        return timetag;
    }

    public void setTimetag(long timetag) {
        this.timetag = timetag;
    }

    public long getSentDate() {
        return sentDate;
    }

    public void setSentDate(long sentDate) {
        this.sentDate = sentDate;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getAttachment() {
        return attachment;
    }

    public void setAttachment(int attachment) {
        this.attachment = attachment;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getAttachUrl() {
        return attachUrl;
    }

    public void setAttachUrl(String attachUrl) {
        this.attachUrl = attachUrl;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

}

package im.yixin.b.qiye.module.teamsns.model;

/**
 * 文字评论，reply 为被回复人的 uid (0: no reply)
 */
public class TSComment extends TSBaseFeed {

    private String text;

    private long reply;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getReply() {
        return reply;
    }

    public void setReply(long reply) {
        this.reply = reply;
    }
}

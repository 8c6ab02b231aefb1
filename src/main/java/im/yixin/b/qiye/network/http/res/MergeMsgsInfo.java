/*
 * Holds a title, a list of MergeMsg entries in data and a msgIdForFavor string. genMsgsThumb
 * builds a short text preview by passing the first few entries to MergeMsgHelper.describeMergeMsg.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.qiye.module.session.helper.MergeMsgHelper;
import java.io.Serializable;
import java.util.List;

/**
 * 合并转发的消息记录
 */
public class MergeMsgsInfo implements Serializable {

    private String title;
    private List<MergeMsg> data;
    private String msgIdForFavor;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<MergeMsg> getData() {
        return data;
    }

    public void setData(List<MergeMsg> data) {
        this.data = data;
    }

    public String getMsgIdForFavor() {
        return msgIdForFavor;
    }

    public void setMsgIdForFavor(String msgIdForFavor) {
        this.msgIdForFavor = msgIdForFavor;
    }

    /**
     * 消息摘要：前几条消息，每条一行"昵称:内容"
     */
    public String genMsgsThumb() {
        StringBuilder sb = new StringBuilder();
        // A null list gives the empty string, and an empty list does too because count is then 0.
        if (data == null) {
            return "";
        }
        // At most THUMB_LINES entries are used; for example, 10 messages give 4 lines and 2 give
        // 2.
        int count = Math.min(data.size(), THUMB_LINES);
        for (int i = 0; i < count; i++) {
            MergeMsg msg = data.get(i);
            String describe = MergeMsgHelper.describeMergeMsg(msg);
            // A null description becomes empty text, leaving just "name:" on its line, and a null
            // getNa() appends the text null. Every line, including the last, ends with a newline.
            sb.append(msg.getNa()).append(':').append(describe == null ? "" : describe).append('\n');
        }
        return sb.toString();
    }

    private static final int THUMB_LINES = 4;
}

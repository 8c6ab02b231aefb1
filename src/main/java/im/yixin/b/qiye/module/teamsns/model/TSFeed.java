/*
 * Holds one team feed post: its raw content string, comments, likes, counters and topics. The
 * content string is JSON that parseFeedContent turns lazily into a FeedContent, which getText and
 * getImages read, falling back to plain text when parsing fails or yields null. addLikeComment and
 * removeLike keep the smile list, the mySmile flag and smileCommentCount in step for the account
 * returned by NimKit.getAccount.
 */
package im.yixin.b.qiye.module.teamsns.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.nim.NimKit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TSFeed extends TSBaseFeed implements Serializable {

    private String content;
    private TSCommentList comments;
    private boolean mySmile;
    private int smileCommentCount; //赞个数
    private int textCommentCount; //文字评论个数
    private List<TSTopic> topics;
    public boolean isExpand = false; //是否展开
    public boolean isTop = false;
    private Integer draftId; //如果是草稿的，需要记下来

    public Integer getDraftId() {
        return draftId;
    }

    public void setDraftId(Integer draftId) {
        this.draftId = draftId;
    }

    /**
     * content 解析后的内容
     */
    private FeedContent feedContent;

    /**
     * Parses on first access and then returns the cached object; a later setContent does not
     * refresh it, and setFeedContent(null) makes the next access parse again.
     */
    public FeedContent getFeedContent() {
        parseFeedContent();
        return feedContent;
    }

    public static TSFeed composed(String text, List<ResImage> resources, List<TSTopic> topics) {
        TSFeed feed = new TSFeed();
        return feed;
    }

    /**
     * If content fails to parse or parses to null, the whole content string becomes the text of an
     * otherwise empty FeedContent, so getText still returns the raw string and getImages has
     * nothing parsed from it.
     */
    public void parseFeedContent() {
        if (feedContent == null) {
            try {
                this.feedContent = JSON.parseObject(this.content, FeedContent.class);
                if (this.feedContent == null) {
                    this.feedContent = new FeedContent();
                    this.feedContent.setText(content);
                }
            } catch (Exception e) {
                Logger.e("json parse error", e.toString());
                this.feedContent = new FeedContent();
                this.feedContent.setText(content);
            }
        }
    }

    public void setFeedContent(FeedContent feedContent) {
        this.feedContent = feedContent;
    }

    /**
     * Created on demand so callers, including the like methods below, never see null.
     */
    public TSCommentList getComments() {
        if (comments == null) {
            comments = new TSCommentList();
        }
        return comments;
    }

    public void setComments(TSCommentList comments) {
        this.comments = comments;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isMySmile() {
        return mySmile;
    }

    public void setMySmile(boolean mySmile) {
        this.mySmile = mySmile;
    }

    public int getSmileCommentCount() {
        return smileCommentCount;
    }

    public void setSmileCommentCount(int smileCommentCount) {
        this.smileCommentCount = smileCommentCount;
    }

    public int getTextCommentCount() {
        return textCommentCount;
    }

    public void setTextCommentCount(int textCommentCount) {
        this.textCommentCount = textCommentCount;
    }

    /**
     * Created on demand like getComments, so never null.
     */
    public List<TSTopic> getTopics() {
        if (topics == null) {
            topics = new ArrayList<TSTopic>(1);
        }
        return topics;
    }

    public void setTopics(List<TSTopic> topics) {
        this.topics = topics;
    }

    /**
     * Both this and getImages trigger parseFeedContent through getFeedContent.
     */
    public String getText() {
        return getFeedContent().getText();
    }

    public List<ResImage> getImages() {
        return getFeedContent().getImages();
    }

    /**
     * The smile is inserted at the head only when no entry already carries the current account's
     * uid; that check looks at the account, not at the new smile's own uid.
     */
    public void addLikeComment(TSSmile smile) {
        if (getComments().getSmiles() == null) {
            getComments().setSmiles(new ArrayList<TSSmile>());
        }
        List<TSSmile> smileList = getComments().getSmiles();
        boolean hadSmile = false;
        if (smileList.size() > 0) {
            for (TSSmile tmp : smileList) {
                if (TextUtils.equals(NimKit.getAccount(), "" + tmp.getUid())) {// 已经点赞过了
                    hadSmile = true;
                    break;
                }
            }
        }
        if (!hadSmile) {
            smileList.add(0, smile);
        }

        // The flag and counter change only when the smile belongs to the current account and
        // mySmile was false, so repeating the call for the same account raises the count once.
        if (!isMySmile()) {
            String currentAccid = NimKit.getAccount();
            String smileAccid = String.valueOf(smile.getUid());
            boolean isSame = TextUtils.equals(currentAccid, smileAccid);
            if (isSame) {
                setMySmile(true);
                smileCommentCount += 1;
            }
        }
    }

    /**
     * Decrements smileCommentCount only when mySmile was set, then removes the first smile whose
     * uid matches the current account; a null or empty list stops after the counter step.
     */
    public void removeLike() {
        if (isMySmile()) {
            setMySmile(false);
            smileCommentCount -= 1;
        }

        List<TSSmile> smileList = getComments().getSmiles();
        if (smileList == null || smileList.size() <= 0) {
            return;
        }
        for (int i = 0; i < smileList.size(); i++) {
            if (TextUtils.equals(NimKit.getAccount(), "" + smileList.get(i).getUid())) {
                smileList.remove(i);
                break;
            }
        }
    }
}

package im.yixin.b.qiye.module.teamsns.model;

import im.yixin.b.qiye.module.teamsns.util.TeamsnsUtil;
import im.yixin.b.qiye.nim.NimKit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 发送中 (or failed) 的动态草稿；draftId 由 FeedDraftCache 分配
 */
public class FeedDraft implements Serializable {

    private int draftId;

    private String text;

    private List<ResImage> images;

    private List<TSTopic> topics;

    private long createTime;

    public static FeedDraft composed(String text, List<ResImage> images, List<TSTopic> topics) {
        FeedDraft draft = new FeedDraft();
        draft.text = text;
        draft.images = images != null ? new ArrayList<>(images) : new ArrayList<ResImage>();
        draft.topics = topics != null ? new ArrayList<>(topics) : new ArrayList<TSTopic>();
        draft.createTime = System.currentTimeMillis();
        return draft;
    }

    public int getDraftId() {
        return draftId;
    }

    public void setDraftId(int draftId) {
        this.draftId = draftId;
    }

    public String getText() {
        return text;
    }

    public List<ResImage> getImages() {
        return images;
    }

    public List<TSTopic> getTopics() {
        return topics;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * 草稿显示为动态：id 为 -draftId (not yet accepted by the server), author is the current account
     */
    public TSFeed toTSFeed() {
        TSFeed feed = new TSFeed();
        feed.setId((long) -draftId);
        feed.setDraftId(draftId);
        feed.setUid(TeamsnsUtil.convertUserId(NimKit.getAccount()));
        feed.setCreateTime(createTime);
        FeedContent content = new FeedContent();
        content.setText(text);
        content.setImages(images);
        feed.setFeedContent(content);
        feed.setTopics(topics);
        return feed;
    }
}

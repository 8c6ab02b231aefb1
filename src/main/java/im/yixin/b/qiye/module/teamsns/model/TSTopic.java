package im.yixin.b.qiye.module.teamsns.model;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

import java.io.Serializable;

/**
 * 话题
 */
public class TSTopic implements Serializable {

    /**
     * id of the "no topic" entry put first in the topic picker
     */
    private static final long CANCEL_ID = -11L;

    /**
     * id of the "all topics" entry of the timeline's topic panel
     */
    private static final long ALL_ID = -12L;

    private long id;

    private String name;

    /**
     * 在话题选择列表中被选中
     */
    public transient boolean isChecked;

    public static TSTopic createCancelItem() {
        TSTopic topic = new TSTopic();
        topic.setId(CANCEL_ID);
        return topic;
    }

    public static boolean isCancelItem(TSTopic topic) {
        return topic != null && topic.getId() == CANCEL_ID;
    }

    public static TSTopic createAllTopic() {
        TSTopic topic = new TSTopic();
        topic.setId(ALL_ID);
        topic.setName(AppState.getStringRes(R.string.teamsns_all_topic));
        return topic;
    }

    public static boolean isAllItem(TSTopic topic) {
        return topic != null && topic.getId() == ALL_ID;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

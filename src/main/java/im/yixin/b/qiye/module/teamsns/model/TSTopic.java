package im.yixin.b.qiye.module.teamsns.model;

import java.io.Serializable;

/**
 * 话题
 */
public class TSTopic implements Serializable {

    /**
     * id of the "no topic" entry put first in the topic picker
     */
    private static final long CANCEL_ID = -11L;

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

package im.yixin.b.qiye.module.session.model;

import java.util.List;

import java.io.Serializable;

/**
 * A work-flow (approval) message (attachment type 13): title, link and its detail lines.
 */
public class WorkFlowModel implements Serializable {
    private String title;
    private String link;
    private List<FlowDetailItem> detail;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public List<FlowDetailItem> getDetail() {
        return detail;
    }

    public void setDetail(List<FlowDetailItem> detail) {
        this.detail = detail;
    }
}

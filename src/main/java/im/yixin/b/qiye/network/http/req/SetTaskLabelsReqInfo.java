/*
 * Serializable bean pairing a long id with a List of boxed Long label ids. The list is held by
 * reference and is null until set.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;
import java.util.List;

public class SetTaskLabelsReqInfo implements Serializable {

    private long id;
    private List<Long> labelIds;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public List<Long> getLabelIds() {
        return labelIds;
    }

    public void setLabelIds(List<Long> labelIds) {
        this.labelIds = labelIds;
    }
}

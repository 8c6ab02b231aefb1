/*
 * Wraps a list of TSTopic in a serializable bean; the list is stored and returned by reference
 * without copying.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.teamsns.model.TSTopic;
import java.io.Serializable;
import java.util.List;

public class TSGetTopicListResInfo implements Serializable {

    private List<TSTopic> topics;

    public List<TSTopic> getTopics() {
        return topics;
    }

    public void setTopics(List<TSTopic> topics) {
        this.topics = topics;
    }
}

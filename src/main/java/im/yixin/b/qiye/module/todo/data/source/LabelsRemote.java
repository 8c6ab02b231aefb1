package im.yixin.b.qiye.module.todo.data.source;

import im.yixin.b.qiye.module.todo.data.Label;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

/**
 * Label calls to the server. A label with id 0 is created, any other id is renamed.
 */
public class LabelsRemote {
    public static FNHttpsTrans getLabels() {
        return FNHttpClient.fetchLabels();
    }

    public static FNHttpsTrans addLabels(Label label) {
        return FNHttpClient.updateLabel(label);
    }

    public static FNHttpsTrans deleteLabel(long labelId) {
        return FNHttpClient.deleteLabel(labelId);
    }
}

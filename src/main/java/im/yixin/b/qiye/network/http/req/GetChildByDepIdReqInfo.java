/*
 * Serializable bean holding a single node id string, which its accessors store and return
 * unchanged.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class GetChildByDepIdReqInfo implements Serializable {

    private String nodeId;

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }
}

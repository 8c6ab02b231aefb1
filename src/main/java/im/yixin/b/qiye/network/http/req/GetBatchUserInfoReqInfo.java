/*
 * Serializable bean holding an ArrayList of user id strings. The list is kept by reference, so
 * later edits by the caller show through.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;
import java.util.ArrayList;

public class GetBatchUserInfoReqInfo implements Serializable {

    private ArrayList<String> userIds;

    public ArrayList<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(ArrayList<String> userIds) {
        this.userIds = userIds;
    }
}

/*
 * Serializable bean pairing a single guids string with an int state. The guids travel as one
 * string, not as an array or list.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class SetFrequentUserReqInfo implements Serializable {

    private String guids;
    private int state;

    public String getGuids() {
        return guids;
    }

    public void setGuids(String guids) {
        this.guids = guids;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}

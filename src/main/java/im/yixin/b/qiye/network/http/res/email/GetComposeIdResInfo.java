/*
 * Holds one string, composeId, in a serializable bean with a plain getter and setter.
 */
package im.yixin.b.qiye.network.http.res.email;

import java.io.Serializable;

public class GetComposeIdResInfo implements Serializable {

    private String composeId;

    public String getComposeId() {
        return composeId;
    }

    public void setComposeId(String composeId) {
        this.composeId = composeId;
    }
}

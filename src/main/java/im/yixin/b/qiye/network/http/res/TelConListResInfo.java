/*
 * Wraps a list of TelBookConferenceResInfo named conferences; the getter returns the stored list
 * itself, which is null until set.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;
import java.util.List;

public class TelConListResInfo implements Serializable {

    private List<TelBookConferenceResInfo> conferences;

    public List<TelBookConferenceResInfo> getConferences() {
        return conferences;
    }

    public void setConferences(List<TelBookConferenceResInfo> conferences) {
        this.conferences = conferences;
    }
}

/*
 * Wraps one int state in a serializable bean; its codes are not defined here.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class UserActiveStatusResInfo implements Serializable {

    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}

/*
 * Holds one string, key2, in a serializable bean with a plain getter and setter.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class UpdatePWResInfo implements Serializable {

    private String key2;

    public String getKey2() {
        return key2;
    }

    public void setKey2(String key2) {
        this.key2 = key2;
    }
}

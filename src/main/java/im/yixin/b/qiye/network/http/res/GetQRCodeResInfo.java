/*
 * Holds one string, codeUrl, which is stored and returned as given and is null until set.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class GetQRCodeResInfo implements Serializable {

    private String codeUrl;

    public String getCodeUrl() {
        return codeUrl;
    }

    public void setCodeUrl(String codeUrl) {
        this.codeUrl = codeUrl;
    }
}

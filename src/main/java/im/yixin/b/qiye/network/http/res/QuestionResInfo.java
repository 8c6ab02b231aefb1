/*
 * Serializable response with two string fields, a mobile create page and a general create page,
 * both null when absent.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class QuestionResInfo implements Serializable {

    private String createPageMobile;

    private String createPage;

    public String getCreatePageMobile() {
        return createPageMobile;
    }

    public void setCreatePageMobile(String createPageMobile) {
        this.createPageMobile = createPageMobile;
    }

    public String getCreatePage() {
        return createPage;
    }

    public void setCreatePage(String createPage) {
        this.createPage = createPage;
    }
}

/*
 * Wraps a list of CompanyItem entries in the field companys. The list is stored and returned
 * without copying.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.work.model.CompanyItem;
import java.io.Serializable;
import java.util.List;

public class GetAppListResInfo implements Serializable {

    private List<CompanyItem> companys;

    public List<CompanyItem> getCompanys() {
        return companys;
    }

    public void setCompanys(List<CompanyItem> companys) {
        this.companys = companys;
    }
}

/*
 * Groups three independent parts: an icons string, a list of Department entries in deps and a list
 * of ContactResInfo rows in cl. Each field is null until its own setter runs, and none is derived
 * from another.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.contact.model.Department;
import java.io.Serializable;
import java.util.List;

public class GetChildByDepIdResInfo implements Serializable {

    private String icons;
    private List<Department> deps;
    private List<ContactResInfo> cl;

    public String getIcons() {
        return icons;
    }

    public void setIcons(String icons) {
        this.icons = icons;
    }

    public List<Department> getDeps() {
        return deps;
    }

    public void setDeps(List<Department> deps) {
        this.deps = deps;
    }

    public List<ContactResInfo> getCl() {
        return cl;
    }

    public void setCl(List<ContactResInfo> cl) {
        this.cl = cl;
    }
}

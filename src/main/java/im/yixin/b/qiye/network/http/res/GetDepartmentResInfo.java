/*
 * Pairs a long timetag with a list of Department entries. timetag is primitive and reads 0 if
 * never set, while deps reads null. Nothing is copied on get or set.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.contact.model.Department;
import java.io.Serializable;
import java.util.List;

public class GetDepartmentResInfo implements Serializable {

    private long timetag;
    private List<Department> deps;

    public long getTimetag() {
        return timetag;
    }

    public void setTimetag(long timetag) {
        this.timetag = timetag;
    }

    public List<Department> getDeps() {
        return deps;
    }

    public void setDeps(List<Department> deps) {
        this.deps = deps;
    }
}

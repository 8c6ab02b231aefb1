package im.yixin.b.qiye.module.attendance.model;

import java.io.Serializable;

/**
 * A person an outing punch is reported to, by uid.
 */
public class OuttingPunchParamsUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

}

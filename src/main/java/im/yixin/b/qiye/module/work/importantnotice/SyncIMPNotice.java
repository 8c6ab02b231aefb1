package im.yixin.b.qiye.module.work.importantnotice;

import java.io.Serializable;

/**
 * The push that an important notice was taken back: its id.
 */
public class SyncIMPNotice implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

}

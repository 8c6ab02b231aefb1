/*
 * Pairs a list of Notice entries with a boolean izSender. The boolean reads false and the list
 * reads null until set, and neither field depends on the other.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.work.importantnotice.Notice;
import java.io.Serializable;
import java.util.List;

public class GetImportantNoticeResInfo implements Serializable {

    private List<Notice> list;
    private boolean izSender;

    public List<Notice> getList() {
        return list;
    }

    public void setList(List<Notice> list) {
        this.list = list;
    }

    public boolean isIzSender() {
        return izSender;
    }

    public void setIzSender(boolean izSender) {
        this.izSender = izSender;
    }
}

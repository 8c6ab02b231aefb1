/*
 * Serializable bean holding a list of nested StatusType entries, each pairing an int with a list
 * of strings; nothing here stops the same string appearing under two entries.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;
import java.util.List;

/**
 * 状态变化：每种状态值 s 与处于该状态的用户id u
 */
public class UsersStatus implements Serializable {

    private List<StatusType> status;

    public List<StatusType> getStatus() {
        return status;
    }

    public void setStatus(List<StatusType> status) {
        this.status = status;
    }

    /**
     * Static nested, so it can be built and serialized without an enclosing UsersStatus instance.
     */
    public static class StatusType implements Serializable {
        private int s;
        private List<String> u;

        public int getS() {
            return s;
        }

        public void setS(int s) {
            this.s = s;
        }

        public List<String> getU() {
            return u;
        }

        public void setU(List<String> u) {
            this.u = u;
        }
    }
}

/*
 * Holds two independent strings, st and ticket. Either may be null while the other is set, so a
 * reader must check the one it needs.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

/**
 * 票据：web 应用的 st，群网盘预览的 ticket
 */
public class GetTicketResInfo implements Serializable {

    private String st;
    private String ticket;

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
}

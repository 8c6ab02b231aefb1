package im.yixin.b.qiye.module.webview.Validation;

/**
 * Told the result of a ticket request: the ticket, or that there is none.
 */
public interface OnGetTicketListener {
    void onReceiveTicket(String ticket);

    void onError();
}

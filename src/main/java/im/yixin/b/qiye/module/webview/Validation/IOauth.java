package im.yixin.b.qiye.module.webview.Validation;

import im.yixin.qiye.common.content.Remote;

/**
 * Gets the ticket a web app's url needs: the request goes out, the reply comes back as a remote.
 */
public interface IOauth {
    void setOnGetTicketListener(OnGetTicketListener onGetTicketListener);

    void requestTicket(String url);

    void receiveTicket(Remote remote);
}

/*
 * Fetches a ticket for a URL over HTTP and hands the result to a listener. requestTicket starts
 * the request and keeps its transaction. receiveTicket is fed incoming Remote events and reacts
 * only to action 2029 whose transaction matches the stored one. requestTicket has to run first, or
 * no event can match.
 */
package im.yixin.b.qiye.module.webview.Validation;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.res.GetTicketResInfo;
import im.yixin.b.qiye.network.http.trans.GetTicketTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;

public class TicketOauth implements IOauth {

    /**
     * Transaction of the latest request. Each requestTicket call replaces it, so answers to
     * earlier requests stop matching and are ignored.
     */
    private HttpTrans mHttpTans;
    private OnGetTicketListener onGetTicketListener;

    @Override
    public void setOnGetTicketListener(OnGetTicketListener onGetTicketListener) {
        this.onGetTicketListener = onGetTicketListener;
    }

    @Override
    public void requestTicket(String url) {
        mHttpTans = FNHttpClient.getTicket(url);
    }

    @Override
    public void receiveTicket(Remote remote) {
        if (remote.getAction() == 2029) {
            GetTicketTrans tran = (GetTicketTrans) remote.getPayload();
            if (tran.same(mHttpTans)) {
                // A matching success passes the response's st value to the listener; a matching
                // failure calls onError. Without a listener either outcome is dropped.
                if (tran.isSuccess()) {
                    String st = ((GetTicketResInfo) tran.getResData()).getSt();
                    if (onGetTicketListener != null) onGetTicketListener.onReceiveTicket(st);
                } else {
                    if (onGetTicketListener != null) onGetTicketListener.onError();
                }
            }
        }
    }
}

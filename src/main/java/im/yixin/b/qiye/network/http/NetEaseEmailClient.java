/*
 * Starts email-service HTTP transactions and hands them to the shared task manager. Each of the
 * four factory methods builds a transaction, passes it to send and returns that same object, so
 * the caller can read its result later or pass it to cancel. send checks connectivity first. When
 * offline, it stamps the transaction with NETWORK_DISCONNECT, sends its remote form through
 * RemoteUtils and returns null without queuing anything. cancel uses the transaction object itself
 * as the task key.
 */
package im.yixin.b.qiye.network.http;

import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util.RemoteUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.network.http.code.AppHttpResCode;
import im.yixin.b.qiye.network.http.task.HttpTask;
import im.yixin.b.qiye.network.http.task.HttpTaskManager;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.b.qiye.network.http.trans.base.NetEaseEmailHttpTrans;
import im.yixin.b.qiye.network.http.trans.email.GetComposeIdTrans;
import im.yixin.b.qiye.network.http.trans.email.InitForwardEmailTrans;
import im.yixin.b.qiye.network.http.trans.email.InitReplyEmailTrans;
import im.yixin.b.qiye.network.http.trans.email.SendEmailTrans;

public class NetEaseEmailClient {

    public static NetEaseEmailHttpTrans getComposeId() {
        GetComposeIdTrans trans = new GetComposeIdTrans();
        send(trans);
        return trans;
    }

    public static SendEmailTrans sendEmail(String composeId) {
        SendEmailTrans trans = new SendEmailTrans(composeId);
        send(trans);
        return trans;
    }

    public static InitReplyEmailTrans initReplyEmail(String composeId) {
        InitReplyEmailTrans trans = new InitReplyEmailTrans(composeId);
        send(trans);
        return trans;
    }

    public static InitForwardEmailTrans initForwardEmail(String composeId) {
        InitForwardEmailTrans trans = new InitForwardEmailTrans(composeId);
        send(trans);
        return trans;
    }

    public static HttpTask send(NetEaseEmailHttpTrans trans) {
        // Offline requests never reach HttpTaskManager, so a null return means the failure result
        // has already been delivered through RemoteUtils.
        if (!NetworkUtils2.isNetworkAvailable(AppState.getContext())) {
            trans.setResCode(AppHttpResCode.NETWORK_DISCONNECT);
            RemoteUtils.sendRemoteObject(trans.toRemote());
            return null;
        }
        // The returned task is not kept by the factory methods; only the transaction object
        // identifies the request afterwards.
        return HttpTaskManager.getInstance().reqHttpTask(trans);
    }

    public static void cancel(HttpTrans trans) {
        // Cancelling works only for the same transaction instance that was passed to send, because
        // it serves as the lookup key.
        HttpTaskManager.getInstance().cancelTaskForKey(trans);
    }
}

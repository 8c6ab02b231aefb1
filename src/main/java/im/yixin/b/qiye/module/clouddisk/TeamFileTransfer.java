package im.yixin.b.qiye.module.clouddisk;

import com.squareup.okhttp.Response;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.clouddisk.exceptions.ServerException;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.GetTicketTask;
import im.yixin.b.qiye.module.clouddisk.util.CloudDiskUtils;
import im.yixin.b.qiye.network.http.req.GetTicketReqInfo;
import im.yixin.b.qiye.network.http.res.GetTicketResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.GetDiskTicketTrans;

import java.io.IOException;

/**
 * What the team file downloads and uploads share: the ticket the drive server asks for, its
 * file addresses, and its error replies.
 */
final class TeamFileTransfer {

    private TeamFileTransfer() {
    }

    /** A fresh ticket for the team; throws when the server gives none. */
    static String requestTicket(String groupId) throws Exception {
        GetTicketReqInfo reqInfo = new GetTicketReqInfo();
        reqInfo.setTid(groupId);
        GetTicketTask task = new GetTicketTask(new GetDiskTicketTrans(reqInfo), false);
        GetTicketResInfo resInfo = task.syncExecute();
        if (!task.isSucceed() || resInfo == null) {
            Exception e = task.getException();
            throw e != null ? e : new IOException("no ticket for team " + groupId + ", error " + task.getErrorCode());
        }
        return resInfo.getTicket();
    }

    static String readUrl(TeamFileMeta meta, String ticket) {
        return String.format(CloudDiskUtils.getDriveBaseUrl()
                        + "api/group/file?method=read&groupId=%s&fileId=%s&version=%s&keyfrom=web&x_groupId=%s&x_userId=%s&x_ticket=%s",
                meta.getGroupId(), meta.getFileId(), meta.getVersion(), meta.getGroupId(), AppState.getAccount(), ticket);
    }

    static String uploadUrl(TeamFileMeta meta, String ticket) {
        return String.format(CloudDiskUtils.getDriveBaseUrl()
                        + "api/group/file?method=upload&groupId=%s&keyfrom=web&x_groupId=%s&x_userId=%s&x_ticket=%s",
                meta.getGroupId(), meta.getGroupId(), AppState.getAccount(), ticket);
    }

    /** The server's error for a failed reply, or a plain one when the body says nothing. */
    static Exception errorOf(Response response) {
        String body = null;
        try {
            body = response.body().string();
            return ServerException.fromJsonString(body);
        } catch (Exception e) {
            return new IOException("drive server replied " + response.code() + (body == null ? "" : ": " + body));
        }
    }
}

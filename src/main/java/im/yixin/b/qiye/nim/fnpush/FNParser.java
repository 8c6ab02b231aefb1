/*
 * Reads the notification content with fastjson, takes "id" as the action, and looks up the body
 * class for that action in BODIES; an unregistered action gives null. For an action with a body,
 * "id" is stripped and the remaining fields are mapped onto that class. An app-red body with no
 * sender takes its sender from the notification. Every recognised push comes back with result code
 * 200, and any parse or mapping failure is logged and turned into null.
 */
package im.yixin.b.qiye.nim.fnpush;

import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import im.yixin.b.qiye.module.work.importantnotice.Notice;
import im.yixin.b.qiye.module.work.importantnotice.SyncIMPNotice;
import im.yixin.b.qiye.network.http.req.SessionTopInfo;
import im.yixin.b.qiye.network.http.res.UsersStatus;
import im.yixin.b.qiye.nim.fnpush.msg.FavorChangeMsg;
import im.yixin.b.qiye.nim.fnpush.msg.NowTelAddMembersMsg;
import im.yixin.b.qiye.nim.fnpush.msg.NowTelAllMuteStateMsg;
import im.yixin.b.qiye.nim.fnpush.msg.NowTelStartOrEndMsg;
import im.yixin.b.qiye.nim.fnpush.msg.NowTelStateChangeMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushAppRedMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushContactListChange;
import im.yixin.b.qiye.nim.fnpush.msg.PushEmailBindStateMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushKickOutMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushSetNickNameMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushTelCallerChangeMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushTelEndNotifyMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushTelFailureMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushTelStartMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushUpdateFrequentContactMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushUserModifyMyInfoMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushUserModifyPWMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushUserStateChangeMsg;
import im.yixin.b.qiye.nim.fnpush.msg.RemoveMobileMsg;
import im.yixin.b.qiye.nim.fnpush.msg.TaskMsg;
import im.yixin.b.qiye.nim.fnpush.msg.TaskNotificationMsg;
import im.yixin.b.qiye.nim.trans.NimTrans;
import android.util.Log;

import java.io.Serializable;

/**
 * Turns the server's pushes, which arrive as custom notifications, into NimTrans remotes
 * (what 7000). The notification content is a JSON object whose "id" is the push action; the
 * rest of the object is the push's body, read into the class registered for that action.
 */
public class FNParser {

    /**
     * The first constructor argument of every push NimTrans; the action is the second.
     */
    public static final int WHAT_PUSH = 7000;

    /** Marks an action whose push has no body. */
    private static final Class<? extends Serializable> NO_BODY = Serializable.class;

    /**
     * Maps action to body class. SparseArray.get returns null for an action not put here, which
     * buildTrans treats as no server push. 7004, 7009, 7012, 7013, 7030 and 7031 are missing, so
     * they give null. Some classes serve two actions: 7022 and 7037 both read UsersStatus, and
     * 7024 and 7026 both read NowTelStateChangeMsg.
     */
    private static final SparseArray<Class<? extends Serializable>> BODIES = new SparseArray<>();

    static {
        BODIES.put(7001, PushUserStateChangeMsg.class);
        BODIES.put(7002, PushUserModifyPWMsg.class);
        BODIES.put(7003, PushUserModifyMyInfoMsg.class);
        // NO_BODY entries are still recognised pushes; only their content beyond "id" is ignored.
        BODIES.put(7005, NO_BODY);
        BODIES.put(7006, SyncIMPNotice.class);
        BODIES.put(7007, Notice.class);
        BODIES.put(7008, PushAppRedMsg.class);
        BODIES.put(7010, PushTelStartMsg.class);
        BODIES.put(7011, PushTelFailureMsg.class);
        BODIES.put(7014, PushTelEndNotifyMsg.class);
        BODIES.put(7015, PushTelCallerChangeMsg.class);
        BODIES.put(7016, PushEmailBindStateMsg.class);
        BODIES.put(7017, PushSetNickNameMsg.class);
        BODIES.put(7018, PushKickOutMsg.class);
        BODIES.put(7019, NO_BODY);
        BODIES.put(7020, PushUpdateFrequentContactMsg.class);
        BODIES.put(7021, SessionTopInfo.class);
        BODIES.put(7022, UsersStatus.class);
        BODIES.put(7023, FavorChangeMsg.class);
        BODIES.put(7024, NowTelStateChangeMsg.class);
        BODIES.put(7025, NowTelStartOrEndMsg.class);
        BODIES.put(7026, NowTelStateChangeMsg.class);
        BODIES.put(7027, NowTelAddMembersMsg.class);
        BODIES.put(7028, NowTelAllMuteStateMsg.class);
        BODIES.put(7029, NO_BODY);
        BODIES.put(7032, PushContactListChange.class);
        BODIES.put(7033, NO_BODY);
        BODIES.put(7034, RemoveMobileMsg.class);
        BODIES.put(7035, TaskMsg.class);
        BODIES.put(7036, TaskNotificationMsg.class);
        BODIES.put(7037, UsersStatus.class);
        BODIES.put(7038, NO_BODY);
        BODIES.put(7039, NO_BODY);
    }

    /**
     * Null for an empty or unreadable content and for an action that is no server push (urge
     * signals and the like travel in the same channel and are handled elsewhere).
     */
    public static NimTrans buildTrans(CustomNotification notification) {
        // isEmpty catches both null and "" content before any parsing.
        if (notification == null || TextUtils.isEmpty(notification.getContent())) {
            return null;
        }
        try {
            // Malformed JSON makes parseObject throw, which the catch below turns into null.
            JSONObject json = JSON.parseObject(notification.getContent());
            if (json == null || !json.containsKey("id")) {
                return null;
            }
            // getIntValue accepts a number or numeric text, so {"id":"7022"} and {"id":7022} both
            // pick UsersStatus; text that is not a number throws and is caught below.
            int action = json.getIntValue("id");
            Class<? extends Serializable> bodyClass = BODIES.get(action);
            if (bodyClass == null) {
                return null;
            }
            // The transaction is built before the body so that body-less actions still return a
            // result, just with no data set.
            NimTrans trans = new NimTrans(WHAT_PUSH, action);
            if (bodyClass != NO_BODY) {
                // "id" is removed so the body is filled only from the push's own fields.
                json.remove("id");
                Serializable body = json.toJavaObject(bodyClass);
                // An app-red push with no fromAccount of its own takes the notification sender.
                // For example, content {"id":7008} with no fromAccount gets
                // notification.getFromAccount().
                if (body instanceof PushAppRedMsg && TextUtils.isEmpty(((PushAppRedMsg) body).getFromAccount())) {
                    ((PushAppRedMsg) body).setFromAccount(notification.getFromAccount());
                }
                trans.setResData(body);
            }
            // Each recognised push, with or without a body, is marked 200.
            trans.setResCode(200);
            return trans;
        } catch (Exception e) {
            // Any failure while parsing or mapping is logged and reported as null, the same result
            // as an unknown action.
            Log.w("FNParser", "bad push content", e);
            return null;
        }
    }
}

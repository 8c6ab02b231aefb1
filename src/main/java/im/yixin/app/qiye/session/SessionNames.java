/*
 * Resolves names for chat sessions, message senders and contacts from the contact cache, the team
 * name formatter and the special-contact table. Name-change events go through one lazily created
 * NameNotifier. The notifier is built on the first addNameListener with AppState's context, so
 * AppState.setContext must already have run. Until that notifier exists, removeNameListener and
 * notifyNameChanged do nothing.
 */
package im.yixin.app.qiye.session;

import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.team.display.TeamNameFormatter;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;
import im.yixin.qiye.module.recent.FileAssistant;

import java.util.List;

public class SessionNames {

    private static NameNotifier notifier;

    /**
     * For P2P the order is: file assistant (only when notNull and the id is the current account),
     * then special accounts, then the contact cache. Teams go through the formatter, and any other
     * session type yields "".
     */
    public static String getSessionName(String id, SessionTypeEnum sessionType, boolean notNull) {
        String name = "";
        if (sessionType == SessionTypeEnum.P2P) {
            if (notNull && FileAssistant.isCurrentAccount(id)){
                name = SpecialContactEnum.FILE_ASSISTANT.getName();
            } else if (SpecialContactEnum.isSpecialAccount(id)) {
                name = SpecialContactEnum.getSpecialContactByUid(id).getName();
            } else {
                name = ContactsDataCache.getInstance().getContactName(id);
            }
        } else if (sessionType == SessionTypeEnum.Team) {
            name = TeamNameFormatter.getTeamNameById(id);
        }
        return name;
    }
    /**
     * Unlike getSessionName, the own account always maps to the file assistant name, and other
     * session types return the id itself.
     */
    public static String getSessionDisplayName(String id, SessionTypeEnum sessionType) {
        String name = id;
        if (sessionType == SessionTypeEnum.P2P) {
            if (NimKit.getAccount().equals(id)) {
                name = SpecialContactEnum.FILE_ASSISTANT.getName();
            } else if (SpecialContactEnum.isSpecialAccount(id)) {
                name = SpecialContactEnum.getSpecialContactByUid(id).getName();
            } else {
                name = ContactsDataCache.getInstance().getContactName(id);
            }
        } else if (sessionType == SessionTypeEnum.Team) {
            name = TeamNameFormatter.getTeamNameById(id);
        }
        return name;
    }

    /**
     * Skips the special-account checks, so even the own account is looked up as an ordinary
     * contact.
     */
    public static String getSessionTitle(String id, SessionTypeEnum sessionType) {
        String name = id;
        if (sessionType == SessionTypeEnum.P2P) {
            name = ContactsDataCache.getInstance().getContactName(id);
        } else if (sessionType == SessionTypeEnum.Team) {
            name = TeamNameFormatter.getTeamNameById(id);
        }
        return name;
    }

    /**
     * Returns "" when the contact is unknown or its real name is empty.
     */
    public static String getContactRealName(String id) {
        String realName = "";
        Contact contact = ContactsDataCache.getInstance().getContact(id);
        if (contact == null) {
            return realName;
        }
        if (!TextUtils.isEmpty(contact.getRealName())) {
            realName = contact.getRealName();
        }
        return realName;
    }

    public static void addNameListener(NameNotifier.NameListener nameListener) {
        if (notifier == null) {
            notifier = new NameNotifier(AppState.getContext());
        }
        notifier.addListener(nameListener);
    }

    public static void removeNameListener(NameNotifier.NameListener nameListener) {
        if (notifier != null) {
            notifier.removeListener(nameListener);
        }
    }

    public static void notifyNameChanged(List<String> nameIds) {
        if (notifier != null) {
            notifier.notifyListeners(nameIds);
        }
    }

    /**
     * For P2P, an empty id gives the unknown-user text, the own account gives the "you" text, and
     * anyone else gets their contact title. For other types, a Team with teamNickExcluded false
     * always gives the team-master text whatever the id. With it true, a non-empty tid gives
     * TeamCache's show name, and everything else gives "".
     */
    public static String getMessageSenderName(String id, SessionTypeEnum sessionType, String tid, boolean teamNickExcluded) {
        String senderName;
        if (sessionType == SessionTypeEnum.P2P) {
            if (TextUtils.isEmpty(id)) {
                senderName = AppState.getStringRes(R.string.unknow_user);
            } else {
                boolean accountIsme = TextUtils.equals(NimKit.getAccount(), id);
                if (accountIsme) {
                    senderName = AppState.getStringRes(R.string.you);
                } else {
                    senderName = SessionNames.getSessionTitle(id, SessionTypeEnum.P2P);
                }
            }
        } else {
            if (!teamNickExcluded && sessionType == SessionTypeEnum.Team) {
                senderName = AppState.getStringRes(R.string.team_master);
            } else if (sessionType == SessionTypeEnum.Team && !TextUtils.isEmpty(tid)) {
                senderName = TeamCache.getInstance().getShowNameOrYou(tid, id);
            } else {
                senderName = "";
            }
        }
        return senderName;
    }

    /**
     * If the active cache has the contact with a user id, the id is returned unchanged. If no
     * active contact exists, the inactive cache is tried instead. Whichever contact is found then
     * supplies its contact id, and the input id is returned when neither cache knows it.
     */
    public static String resolveContactId(String id) {
        Contact contact = ContactsDataCache.getInstance().getContact(id);
        if (contact == null || TextUtils.isEmpty(contact.getUserId())) {
            if (contact == null) {
                contact = ContactsDataCache.getInstance().getNotActiveContact(id);
            }
            if (contact != null) {
                id = contact.getContactId();
            }
        }
        return id;
    }

}

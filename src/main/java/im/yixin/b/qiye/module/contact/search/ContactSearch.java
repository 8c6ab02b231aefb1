package im.yixin.b.qiye.module.contact.search;

import android.text.TextUtils;

import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.b.qiye.common.search.TextQuery;
import im.yixin.b.qiye.common.search.TextSearcher;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.b.qiye.module.team.display.TeamNameFormatter;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;

import java.util.List;

public class ContactSearch {

    /**
     * 群搜索
     */
    public static final boolean hitTeam(Team team, TextQuery p) {
        // p must not be null here, since this method reads p.mode and p.text without the guard
        // used in hitContacts.
        String teamName = TeamNameFormatter.getTeamNameOrMembers(team);
        return TextSearcher.contains(p.mode, teamName, p.text);
    }

    public static final boolean hitContacts(Contact contact, TextQuery p) {
        // A null query or empty text never matches, so an empty search box lists no contacts.
        if (p == null || TextUtils.isEmpty(p.text)) {
            return false;
        }
        boolean isHit = false;
        String name = contact.getName();
        String realName = contact.getRealName();
        String email = contact.getEmail();
        String position = contact.getPosition();

        // Plain string fields are tried first, and any hit skips the department cache lookups and
        // the mobile check below.
        isHit = TextSearcher.contains(p.mode, realName, p.text)
                || TextSearcher.contains(p.mode, name, p.text)
                || TextSearcher.contains(p.mode, email, p.text)
                || TextSearcher.contains(p.mode, position, p.text);

        if (!isHit) {
            List<Contact.DepInfo> depInfos = contact.getDepInfos();
            if (depInfos != null) {
                for (Contact.DepInfo info : depInfos) {
                    // A department id missing from the cache is skipped rather than failing the
                    // whole contact.
                    Department department = DepartmentDataCache.getInstance().getDepartment(info.getDepId());
                    if (department != null && TextSearcher.contains(p.mode, department.getName(), p.text)) {
                        isHit = true;
                        break;
                    }
                }
            }
        }
        if (!isHit) {//判断手机号，需要加上是否对外展示手机号的权限判断
            // Any visibility value other than 1 means the bind mobile can never produce a match.
            isHit =contact.getIsMobileVisible()==1&& TextSearcher.contains(p.mode, contact.getBindMobile(), p.text);
        }
        return isHit;
    }

    /**
     * 本地手机通信录检索
     */
    public static final boolean hitPhoneContact(TelContact contact, TextQuery p) {
        if (p == null || TextUtils.isEmpty(p.text)) {
            return false;
        }

        String name = contact.getName();
        String mobile = contact.getPhone();

        return TextSearcher.contains(p.mode, name, p.text)
                || TextSearcher.contains(p.mode, mobile, p.text);
    }

    public static final boolean hitText(String content, TextQuery p) {
        return TextSearcher.contains(p.mode, content, p.text);
    }

    public static final boolean hitTeamMember(TeamMember member, TextQuery p) {
        String teamNick = member.getTeamNick();
        // A member with no cached contact never matches, not even by team nick.
        Contact contact = ContactsDataCache.getInstance().getContact(member.getAccount());
        if (contact == null) {
            return false;
        }
        String email = contact.getEmail();
        // An exact email match returns true at once, whatever p.mode is.
        if (TextUtils.equals(p.text, email)) {
            return true;
        }
        return TextSearcher.contains(p.mode, teamNick, p.text)
                || TextSearcher.contains(p.mode, contact.getName(), p.text)
                || TextSearcher.contains(p.mode, contact.getRealName(), p.text)
                || TextSearcher.contains(p.mode, email, p.text);
    }


    public static final class HitInfo {
        public final Type type;
        public final String text;
        /**
         * Whatever TextSearcher.indexOf returned for the match, kept as is for highlighting.
         */
        public final int[] range;

        public HitInfo(Type type, String text, int[] range) {
            this.type = type;
            this.text = text;
            this.range = range;
        }

        public enum Type {
            Account,
            Name,
        }
    }

    public static final HitInfo hitInfo(IContact contact, TextQuery p) {
        // type 2 is a team contact
        if (contact.getContactType() == 2) {
            return hitInfoTeamContact(contact, p);
        } else {
            return hitInfoContact(contact, p);
        }
    }

    /**
     * Returns null when the display name does not match.
     */
    public static final HitInfo hitInfoTeamContact(IContact contact, TextQuery p) {
        String displayName = contact.getDisplayName();
        int[] hit = TextSearcher.indexOf(p.mode, displayName, p.text);
        if (hit != null) {
            return new HitInfo(HitInfo.Type.Name, displayName, hit);
        }
        return null;
    }

    public static final HitInfo hitInfoContact(IContact contact, TextQuery p) {
        String displayName = contact.getDisplayName();
        int[] hit = TextSearcher.indexOf(p.mode, displayName, p.text);
        if (hit != null) {
            return new HitInfo(HitInfo.Type.Name, displayName, hit);
        }

        return null;
    }

}

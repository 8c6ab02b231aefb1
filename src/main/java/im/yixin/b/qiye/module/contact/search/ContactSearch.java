/*
 * Static matchers that decide whether a team, contact, phone contact, team member or plain text
 * hits a search query, mostly by passing candidate strings with the query's match mode and keyword
 * to TextMatcher.matches. The hitInfo path goes one step further: it picks a routine by contact
 * type, matches the display name, and returns the text plus the range of the hit within it for
 * highlighting. No state is kept; department names come from DepartmentDataCache and member
 * details from ContactsDataCache at the time of each call.
 */
package im.yixin.b.qiye.module.contact.search;

import android.text.TextUtils;

import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.b.qiye.common.search.SearchQuery;
import im.yixin.b.qiye.common.search.TextMatcher;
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
    public static final boolean hitTeam(Team team, SearchQuery p) {
        // p must not be null here, since this method reads p.matchMode and p.keyword without the guard
        // used in hitContacts.
        String teamName = TeamNameFormatter.getTeamNameOrMembers(team);
        return TextMatcher.matches(p.matchMode, teamName, p.keyword);
    }

    /**
     * Returns false for a null query or empty keyword before any field is read. Otherwise tries
     * the real name, name, email and position in that order, then the names of the contact's
     * departments looked up by id (ids the cache doesn't know are skipped), and last the bound
     * mobile, but only when getIsMobileVisible() is 1. The first hit ends the search.
     */
    public static final boolean hitContacts(Contact contact, SearchQuery p) {
        if (p == null || TextUtils.isEmpty(p.keyword)) {
            return false;
        }
        boolean isHit = false;
        String name = contact.getName();
        String realName = contact.getRealName();
        String email = contact.getEmail();
        String position = contact.getPosition();

        isHit = TextMatcher.matches(p.matchMode, realName, p.keyword)
                || TextMatcher.matches(p.matchMode, name, p.keyword)
                || TextMatcher.matches(p.matchMode, email, p.keyword)
                || TextMatcher.matches(p.matchMode, position, p.keyword);

        if (!isHit) {
            List<Contact.DepInfo> depInfos = contact.getDepInfos();
            if (depInfos != null) {
                for (Contact.DepInfo info : depInfos) {
                    Department department = DepartmentDataCache.getInstance().getDepartment(info.getDepId());
                    if (department != null && TextMatcher.matches(p.matchMode, department.getName(), p.keyword)) {
                        isHit = true;
                        break;
                    }
                }
            }
        }
        if (!isHit) {//判断手机号，需要加上是否对外展示手机号的权限判断
            isHit =contact.getIsMobileVisible()==1&& TextMatcher.matches(p.matchMode, contact.getBindMobile(), p.keyword);
        }
        return isHit;
    }

    /**
     * 本地手机通信录检索
     */
    public static final boolean hitPhoneContact(TelContact contact, SearchQuery p) {
        if (p == null || TextUtils.isEmpty(p.keyword)) {
            return false;
        }

        String name = contact.getName();
        String mobile = contact.getPhone();

        return TextMatcher.matches(p.matchMode, name, p.keyword)
                || TextMatcher.matches(p.matchMode, mobile, p.keyword);
    }

    /**
     * Unlike hitContacts there is no null or empty-keyword check, so the caller must pass a
     * non-null query.
     */
    public static final boolean hitText(String content, SearchQuery p) {
        return TextMatcher.matches(p.matchMode, content, p.keyword);
    }

    /**
     * The ContactsDataCache lookup runs first, so a member whose account is not cached never hits,
     * even on a matching team nickname. Otherwise the team nickname, name, real name and email are
     * tried with the match mode.
     */
    public static final boolean hitTeamMember(TeamMember member, SearchQuery p) {
        String teamNick = member.getTeamNick();
        Contact contact = ContactsDataCache.getInstance().getContact(member.getAccount());
        if (contact == null) {
            return false;
        }
        String email = contact.getEmail();
        // An exact email match returns true at once, whatever p.matchMode is.
        if (TextUtils.equals(p.keyword, email)) {
            return true;
        }
        return TextMatcher.matches(p.matchMode, teamNick, p.keyword)
                || TextMatcher.matches(p.matchMode, contact.getName(), p.keyword)
                || TextMatcher.matches(p.matchMode, contact.getRealName(), p.keyword)
                || TextMatcher.matches(p.matchMode, email, p.keyword);
    }


    /**
     * Result of hitInfo: which field matched, the full text that matched and the range of the hit
     * within it; only the Name type is produced by the code in this class.
     */
    public static final class HitInfo {
        public final Type type;
        public final String text;
        /**
         * Whatever indexOf returned for the match, kept as is for highlighting.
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

    /**
     * Both routines match only the display name, so they give the same result for the same input;
     * null means no hit.
     */
    public static final HitInfo hitInfo(IContact contact, SearchQuery p) {
        // type 2 is a team contact
        if (contact.getContactType() == 2) {
            return hitInfoTeamContact(contact, p);
        } else {
            return hitInfoContact(contact, p);
        }
    }

    public static final HitInfo hitInfoTeamContact(IContact contact, SearchQuery p) {
        String displayName = contact.getDisplayName();
        int[] hit = indexOf(p.matchMode, displayName, p.keyword);
        if (hit != null) {
            return new HitInfo(HitInfo.Type.Name, displayName, hit);
        }
        return null;
    }

    public static final HitInfo hitInfoContact(IContact contact, SearchQuery p) {
        String displayName = contact.getDisplayName();
        int[] hit = indexOf(p.matchMode, displayName, p.keyword);
        if (hit != null) {
            return new HitInfo(HitInfo.Type.Name, displayName, hit);
        }

        return null;
    }

    /**
     * Where the keyword hits the text, ignoring case: {start, end} of the keyword, or for a fuzzy
     * match from its first to just after its last character; null when it does not hit.
     */
    private static int[] indexOf(int matchMode, String text, String keyword) {
        if (!TextMatcher.matches(matchMode, text, keyword)) {
            return null;
        }
        String t = text.toLowerCase(java.util.Locale.ROOT);
        String k = keyword.toLowerCase(java.util.Locale.ROOT);
        // For any non-fuzzy mode the range is the first case-insensitive occurrence: text "Zhang
        // San" and keyword "san" give start 6 and the range {6, 9}.
        if (matchMode != SearchQuery.MATCH_FUZZY) {
            int start = t.indexOf(k);
            return new int[]{start, start + k.length()};
        }
        int first = -1;
        int at = -1;
        // Greedy left-to-right scan: each keyword character is searched for after the position of
        // the previous one. For text "zhang san" and keyword "zs", 'z' is found at 0 and 's' at 6,
        // giving {0, 7}.
        for (int i = 0; i < k.length(); i++) {
            at = t.indexOf(k.charAt(i), at + 1);
            if (first < 0) {
                first = at;
            }
        }
        return new int[]{first, at + 1};
    }
}

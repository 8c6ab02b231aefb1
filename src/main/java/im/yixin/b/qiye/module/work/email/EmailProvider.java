/*
 * Holds the mail login info in static fields together with the time it was saved, and builds the
 * mail list for contact-style views. saveEmaiAuthCookie stamps the time, isInvalidTime treats a
 * missing or over-20-minute-old entry as stale, and clear resets both fields. provider wraps each
 * stored Email in a ContactItem that sorts newest first.
 */
package im.yixin.b.qiye.module.work.email;

import im.yixin.b.qiye.model.dao.table.EmailTableHelper;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.network.http.policy.NetEaseEmailAuthInfo;
import im.yixin.b.qiye.network.http.res.InlineEmailAuthResInfo;

import java.util.ArrayList;
import java.util.List;

public class EmailProvider {
    /**
     * 20 * 60 * 1000 = 1,200,000 ms.
     */
    private static long TIME_LINE = 20 * 60 * 1000L;

    private static InlineEmailAuthResInfo resInfo;
    private static long updateTime;

    public static void saveEmaiAuthCookie(InlineEmailAuthResInfo info) {
        resInfo = info;
        updateTime = System.currentTimeMillis();
    }

    public static boolean isInvalidTime() {
        return resInfo == null || System.currentTimeMillis() - updateTime > TIME_LINE;
    }

    /**
     * Returns the cached info whatever its age; only isInvalidTime checks expiry.
     */
    public static InlineEmailAuthResInfo getEmaiAuthCookie() {
        return resInfo;
    }

    public static List<BaseContactItem> provider() {
        List<Email> emails = EmailTableHelper.getEmailList();
        List<BaseContactItem> res = new ArrayList<>();
        for (Email e: emails) {
            EmailItem item = new EmailItem(e);
            BaseContactItem contactItem = getEmailItem(item);
            res.add(contactItem);
        }
        return res;
    }

    private static BaseContactItem getEmailItem(EmailItem contact) {
        ContactItem item = new ContactItem(contact, 0) {
            @Override
            public int compareTo(ContactItem o) {
                EmailItem e1  = (EmailItem) getContact();
                EmailItem e2 = (EmailItem) o.getContact();
                // Sorts by sent date, newest first: with e1 sent at 200 and e2 at 100, res is 100
                // and -1 puts e1 first. Mapping the sign avoids casting the long difference to
                // int.
                long res = e1.getEmail().getSentDate() - e2.getEmail().getSentDate();
                return res > 0 ? -1 : res < 0 ? 1 : 0;
            }
        };
        return item;
    }

    public static void clear() {
        resInfo = null;
        updateTime = 0L;
    }

    /**
     * Copies email, cookie, domain and sid into a new NetEaseEmailAuthInfo; returns null when
     * nothing is cached.
     */
    public static NetEaseEmailAuthInfo getAuthInfo() {
        if (resInfo == null) {
            return null;
        }
        NetEaseEmailAuthInfo authInfo = new NetEaseEmailAuthInfo();
        authInfo.setEmail(resInfo.getEmail());
        authInfo.setCookie(resInfo.getCookie());
        authInfo.setDomain(resInfo.getDomain());
        authInfo.setSid(resInfo.getSid());
        return authInfo;
    }

}

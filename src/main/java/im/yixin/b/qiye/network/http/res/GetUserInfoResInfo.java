/*
 * Holds one user's profile as three parts (a User, a ConInfo and a list of ContactResInfo rows)
 * and turns them into Contact objects. convert2Contact first builds one shared list of
 * Contact.DepInfo from every row in cl. It then calls toContact once per row, or once with a null
 * row when cl is null or empty. toContact copies the User fields, attaches that shared list,
 * copies the ConInfo fields if present and finally applies the row's own fields.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.contact.model.Contact;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人信息：user 用户本身，contactDetail 账号绑定信息，cl 在各部门的任职
 */
public class GetUserInfoResInfo implements Serializable {

    /**
     * Required for conversion: convert2Contact returns an empty list when this is null.
     */
    private User user;
    /**
     * Optional. When it is null, toContact leaves email, bindMobile, countryCode and
     * isMobileVisible as a new Contact has them.
     */
    private ConInfo contactDetail;
    /**
     * Each row here yields one DepInfo and one Contact in convert2Contact.
     */
    private List<ContactResInfo> cl;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ConInfo getContactDetail() {
        return contactDetail;
    }

    public void setContactDetail(ConInfo contactDetail) {
        this.contactDetail = contactDetail;
    }

    public List<ContactResInfo> getCl() {
        return cl;
    }

    public void setCl(List<ContactResInfo> cl) {
        this.cl = cl;
    }

    /**
     * toContact copies every field of User except bits, which the conversion never reads.
     */
    public static class User implements Serializable {
        private String userId;
        private String guid;
        private String name;
        private String icon;
        private String position;
        private String mobile;
        private String signature;
        private int sex;
        private int userType;
        private int bits;
        private String extField;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getGuid() {
            return guid;
        }

        public void setGuid(String guid) {
            this.guid = guid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public int getUserType() {
            return userType;
        }

        public void setUserType(int userType) {
            this.userType = userType;
        }

        public int getBits() {
            return bits;
        }

        public void setBits(int bits) {
            this.bits = bits;
        }

        public String getExtField() {
            return extField;
        }

        public void setExtField(String extField) {
            this.extField = extField;
        }
    }

    /**
     * toContact copies email, bindMobile, countryCode and isMobileVisible from here; isMobileBind
     * and isEmailBind are not read by the conversion.
     */
    public static class ConInfo implements Serializable {
        private String email;
        private String bindMobile;
        private String countryCode;
        private int isMobileBind;
        private int isEmailBind;
        private int isMobileVisible;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getBindMobile() {
            return bindMobile;
        }

        public void setBindMobile(String bindMobile) {
            this.bindMobile = bindMobile;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public int getIsMobileBind() {
            return isMobileBind;
        }

        public void setIsMobileBind(int isMobileBind) {
            this.isMobileBind = isMobileBind;
        }

        public int getIsEmailBind() {
            return isEmailBind;
        }

        public void setIsEmailBind(int isEmailBind) {
            this.isEmailBind = isEmailBind;
        }

        public int getIsMobileVisible() {
            return isMobileVisible;
        }

        public void setIsMobileVisible(int isMobileVisible) {
            this.isMobileVisible = isMobileVisible;
        }
    }

    /**
     * One Contact per department the user is in, each with all of them (its depInfos, as the contact table gives
     * them); a user in no department still gives one.
     */
    public static List<Contact> convert2Contact(GetUserInfoResInfo info) {
        // The list is created before the null check, so every path returns a non-null list.
        List<Contact> contacts = new ArrayList<>();
        // Without a user there is nothing to copy, so a null info and a null user both give an
        // empty list, not null.
        if (info == null || info.getUser() == null) {
            return contacts;
        }
        List<ContactResInfo> deps = info.getCl();
        // depInfos is built once and passed to every Contact, so all Contacts from one call hold
        // the same list object, and a change through one is seen by all.
        List<Contact.DepInfo> depInfos = new ArrayList<>();
        if (deps != null) {
            for (ContactResInfo dep : deps) {
                Contact.DepInfo depInfo = new Contact.DepInfo();
                // Each row's d becomes depId, c becomes contactId, p becomes top, pt becomes
                // topTime, s becomes state and o becomes sort. No row is skipped, so duplicate
                // rows give duplicate DepInfo entries.
                depInfo.setDepId(dep.getD());
                depInfo.setContactId(dep.getC());
                depInfo.setTop(dep.getP());
                depInfo.setTopTime(dep.getPt());
                depInfo.setState(dep.getS());
                depInfo.setSort(dep.getO());
                depInfos.add(depInfo);
            }
        }
        // A null or empty cl still yields exactly one Contact, built with no row and holding an
        // empty depInfos.
        if (deps == null || deps.isEmpty()) {
            contacts.add(toContact(info, null, depInfos));
        } else {
            // Otherwise there is one Contact per row, in cl order. For example, two rows give two
            // Contacts that share the same two-entry depInfos but differ in contactId,
            // departmentId, state and sort.
            for (ContactResInfo dep : deps) {
                contacts.add(toContact(info, dep, depInfos));
            }
        }
        return contacts;
    }

    /** The user's contact in the department dep, with all the user's departments (depInfos). */
    private static Contact toContact(GetUserInfoResInfo info, ContactResInfo dep, List<Contact.DepInfo> depInfos) {
        // info and its user must be non-null, which convert2Contact ensures before calling.
        User user = info.getUser();
        Contact contact = new Contact();
        contact.setUserId(user.getUserId());
        contact.setGuid(user.getGuid());
        contact.setName(user.getName());
        contact.setIcon(user.getIcon());
        contact.setPosition(user.getPosition());
        contact.setMobile(user.getMobile());
        contact.setSign(user.getSignature());
        contact.setSex(user.getSex());
        contact.setUserType(user.getUserType());
        contact.setExtField(user.getExtField());
        contact.setDepInfos(depInfos);
        ConInfo detail = info.getContactDetail();
        // Without ConInfo, these four Contact fields keep the values a new Contact starts with.
        if (detail != null) {
            contact.setEmail(detail.getEmail());
            contact.setBindMobile(detail.getBindMobile());
            contact.setCountryCode(detail.getCountryCode());
            contact.setIsMobileVisible(detail.getIsMobileVisible());
        }
        // dep is null only on the no-department path, which leaves contactId, departmentId, state
        // and sort unset.
        if (dep != null) {
            contact.setContactId(dep.getC());
            contact.setDepartmentId(dep.getD());
            contact.setState(dep.getS());
            contact.setSort(dep.getO());
            // The row's g fills guid only when the User gave none, so a non-null guid from the
            // User wins even if the row holds another.
            if (contact.getGuid() == null) {
                contact.setGuid(dep.getG());
            }
        }
        return contact;
    }
}

/*
 * Wraps a department member as a phone-number entry. Whether dialing is allowed, and which id is
 * used, depend on whether the member has a user id and on the mobile-visible flag.
 */
package im.yixin.b.qiye.module.contact.model;

import android.text.TextUtils;

/**
 * 组织架构的电话号码
 */

public class DepartNumberContactsContact extends ContactsContact {
    public DepartNumberContactsContact(Contact contact) {
        super(contact);
    }

    public boolean isPhoneEnable() {
        // Active members are blocked only by flag 2, and inactive ones need a bound mobile. Both
        // also need an empty or "86" country code.
        if (isActive()) {
            if (getContact().getIsMobileVisible() == 2) {
                return false;
            } else {
                return isInternationalNumber();
            }
        } else {
            return isInternationalNumber() && !TextUtils.isEmpty(getContact().getBindMobile());
        }
    }

    /**
     * 国家码为空或为86时返回true
     */
    public boolean isInternationalNumber() {
        return TextUtils.isEmpty(getContact().getCountryCode()) || "86".equals(getContact().getCountryCode());
    }

    public boolean isActive() {
        return !TextUtils.isEmpty(getContact().getUserId());
    }

    @Override
    public String getContactId() {
        if (isActive()) {
            // Flags 0 and 2 keep the user id; any other flag on an active member returns the bound
            // mobile.
            if (getContact().getIsMobileVisible() == 2 || getContact().getIsMobileVisible() == 0) {
                return super.getContactId();
            }
            return getContact().getBindMobile();
        } else {
            if (TextUtils.isEmpty(getContact().getBindMobile())) {
                return super.getContactId();
            } else {
                return getContact().getBindMobile();
            }
        }
    }
}

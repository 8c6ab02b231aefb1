/*
 * Extends a team member entry with the member's Contact record, so the id and the dial permission
 * come from its mobile-visible flag and country code.
 */
package im.yixin.b.qiye.module.contact.model;

import android.text.TextUtils;

import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.b.qiye.module.team.contact.TeamMemberContact;

/**
 * 群手机联系人
 */

public class PhoneTeamMemberContact extends TeamMemberContact {

    private Contact contact;

    public PhoneTeamMemberContact(TeamMember member, Contact contact) {
        super(member);
        this.contact = contact;
    }

    public boolean isInternationalNumber() {
        return TextUtils.isEmpty(getContact().getCountryCode()) || "86".equals(getContact().getCountryCode());
    }

    public boolean isPhoneEanble() {
        // Unlike the department variant, there is no active check here: flag 2 alone blocks
        // dialing.
        if (getContact().getIsMobileVisible() == 2) {
            return false;
        } else {
            return isInternationalNumber();
        }
    }

    @Override
    public String getContactId() {
        // Only flag 1 swaps in the bound mobile; flags 0, 2 and all others keep the inherited id.
        if (getContact().getIsMobileVisible() == 1) {
            return getContact().getBindMobile();
        }
        return super.getContactId();
    }

    public Contact getContact() {
        return contact;
    }
}

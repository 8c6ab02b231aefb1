/*
 * Extends the department contact row so that, when the member's phone cannot be used, the subtitle
 * shows one of two notices. Which notice appears depends on whether the account is active, whether
 * the mobile number is hidden or unbound, and whether it is international.
 */
package im.yixin.b.qiye.module.selector.holder;

import android.text.TextUtils;
import android.view.View;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.DepartNumberContactsContact;
import im.yixin.qiye.R;

/**
 * 显示部门成员电话号码的选择头像
 */

public class DepartNumberViewHolder extends ContactDepartmentViewHolder {

    @Override
    protected void bindContent(ContactDataAdapter adapter, int position, ContactItem item) {
        // The parent binds first, and this method only overrides the subtitle afterwards.
        super.bindContent(adapter, position, item);
        DepartNumberContactsContact contact = (DepartNumberContactsContact) item.getContact();
        int isMobileVisible = contact.getContact().getIsMobileVisible();
        boolean isPhoneEnable = contact.isPhoneEnable();
        // When the phone is usable, the subtitle is left as the parent set it.
        if (isPhoneEnable) {
            return;
        }
        if (contact.isActive()) { //激活
            if (isMobileVisible == 2) {//不对外显示(拒绝对外显示)
                secondTitleText.setVisibility(View.VISIBLE);
                secondTitleText.setText(AppState.getStringRes(R.string.auto_gen_stringid765));
            } else {
                // International numbers get no notice here, so the subtitle stays as the parent
                // bound it.
                boolean isInternational = contact.isInternationalNumber();
                if (!isInternational) {
                    secondTitleText.setVisibility(View.VISIBLE);
                    secondTitleText.setText(AppState.getStringRes(R.string.auto_gen_stringid766));
                }
            }
        } else { //未激活
            String num = contact.getContact().getBindMobile();
            // For inactive accounts the bound mobile number is checked instead of the visibility
            // flag.
            if (TextUtils.isEmpty(num)) {//无绑定号码
                secondTitleText.setVisibility(View.VISIBLE);
                secondTitleText.setText(AppState.getStringRes(R.string.auto_gen_stringid765));
            } else {
                boolean isInternational = contact.isInternationalNumber();
                if (!isInternational) { //非国际号码
                    secondTitleText.setVisibility(View.VISIBLE);
                    secondTitleText.setText(AppState.getStringRes(R.string.auto_gen_stringid766));
                }
            }
        }
    }
}

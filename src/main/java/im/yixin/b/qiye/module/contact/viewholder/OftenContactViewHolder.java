/*
 * Renders a frequent-contact row. After the base binding it shows the plain contact name with no
 * second name, and may add a right-hand "hidden" tag with an icon. The tag is never shown for the
 * current account or for special contacts. Otherwise it appears only when the contact has a guid,
 * the account's search preference is 2, and VisiblePermissionHelper reports the contact as not
 * visible.
 */
package im.yixin.b.qiye.module.contact.viewholder;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.VisiblePermissionHelper;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.qiye.R;

public class OftenContactViewHolder extends ContactViewHolder {

    @Override
    public void refresh(ContactDataAdapter adapter, int position, ContactItem item) {
        super.refresh(adapter, position, item);
        // Assumes every item wraps a ContactsContact; the cast throws otherwise.
        Contact contact = ((ContactsContact)item.getContact()).getContact();
        name.setText(contact.getName());
        mSecondName.setText("");
        if (TextUtils.equals(AppState.getAccount(), contact.getUserId()) ||
                SpecialContactEnum.getSpecialContactByUid(contact.getUserId()) != null) {
            // Base refresh never sets the right view, so every branch here sets its visibility
            // explicitly.
            right.setVisibility(View.GONE);
            return;
        }
        // Mark contacts the current user is not permitted to see
        if (!TextUtils.isEmpty(contact.getGuid()) && AccountPrefs.getCanSearch() == 2 && !VisiblePermissionHelper.visible(contact)) {
            right.setVisibility(View.VISIBLE);
            right.setText(AppState.getStringRes(R.string.has_hidden));
            Drawable drawable = context.getResources().getDrawable(R.drawable.often_contact_hide);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // Bounds were set above because setCompoundDrawables draws nothing without them; the
            // icon is placed after the text.
            right.setCompoundDrawables(null, null, drawable, null);
            right.setCompoundDrawablePadding(DensityUtils.dpToPx(8.0F));
            right.setTextColor(Color.parseColor("#cccccc"));
        } else {
            right.setVisibility(View.GONE);
        }
    }
}

/*
 * Binds a selector row for a person contact with the email on the second line in both list and
 * search mode. Only the name step differs: while searching it uses TeamNameFormatter with the real
 * name and nickname. The right-hand hidden tag follows the same rule as the other contact holders
 * and is cleared otherwise, so reused rows don't keep it.
 */
package im.yixin.b.qiye.module.selector.holder;

import android.graphics.drawable.Drawable;
import android.view.View;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.b.qiye.module.contact.VisiblePermissionHelper;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.team.display.TeamNameFormatter;
import im.yixin.qiye.R;

public class EmailContactViewHolder2 extends SelectContactViewHolder {
    @Override
    protected void bindContent(ContactDataAdapter adapter, int position, ContactItem item) {
        ContactsContact contact = (ContactsContact) item.getContact();

        // Cleared because only the search branch writes the nickname view.
        nicknameSecondText.setText("");
        if(isSearching(adapter)){
            TeamNameFormatter.bindTeamTitle(nameText, nicknameSecondText, contact.getRealName(),contact.getNickName(),null,false);
            secondTitleText.setText(contact.getContact().getEmail());
            secondTitleText.setVisibility(View.VISIBLE);
        }else{
            nameText.setText(contact.getDisplayName());
            secondTitleText.setText(contact.getContact().getEmail());
            secondTitleText.setVisibility(View.VISIBLE);
        }
        //头像显示
        headImage.loadAvatar(contact.getContact().getUserId());
        //联系人可见模式，要显示隐藏标签
        if(AccountPrefs.getCanSearch() == 2 && !VisiblePermissionHelper.visible(contact.getContact())){
            this.rightText.setVisibility(View.VISIBLE);
            // Uses the resource-id overload of setText, which resolves the string through the
            // view's own context.
            this.rightText.setText(R.string.has_hidden);
            Drawable drawable = context.getResources().getDrawable(R.drawable.often_contact_hide);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            this.rightText.setCompoundDrawables(null, null, drawable, null);
            this.rightText.setCompoundDrawablePadding(DensityUtils.dpToPx(10.0F));
        }else {
            this.rightText.setVisibility(View.GONE);
        }
    }
}

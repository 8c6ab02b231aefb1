/*
 * Binds a phone selector row for a DepartNumberContactsContact. PhoneViewHolder first fills the
 * name, nickname and avatar, then this method writes the second line and the right-hand tag. The
 * second line is written in up to two passes: department names while searching, then a phone
 * status message, which overwrites the names when it applies. A contact whose phone is enabled
 * stops after the department pass with the right tag hidden; any other contact goes on to the
 * hidden-tag step.
 */
package im.yixin.b.qiye.module.selector.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.VisiblePermissionHelper;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.DepartNumberContactsContact;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.qiye.R;

import java.util.List;

public class DepartNumberViewHolder2 extends PhoneViewHolder {
    @Override
    protected void bindContent(ContactDataAdapter adapter, int position, ContactItem item) {

        // The parent's DepartNumberContactsContact branch sets the second line GONE, so this
        // method decides every case where it becomes visible.
        super.bindContent(adapter, position, item);

        DepartNumberContactsContact contact = (DepartNumberContactsContact) item.getContact();
        Contact c = contact.getContact();

        //这里添加二级显示部门名称

        if (isSearching(adapter)) {// 搜索显示部门
            List<Contact.DepInfo> depInfos =  contact.getContact().getDepInfos();
            String departmentNames = "";
            if (depInfos != null && depInfos.size() > 0) {
                // Hidden until at least one department qualifies, so a contact whose memberships
                // all fail the state checks shows no second line.
                secondTitleText.setVisibility(View.GONE);
                for (int i = 0; i < depInfos.size(); i++) {
                    Department department = DepartmentDataCache.getInstance().getDepartment(depInfos.get(i).getDepId());
                    if (department != null && department.getState() == 1) {
                        if (depInfos.get(i).getState() == 1 || depInfos.get(i).getState() == 5) {
                            departmentNames += department.getName() + "、";
                        }
                    }
                }
                if (!TextUtils.isEmpty(departmentNames)) {
                    secondTitleText.setVisibility(View.VISIBLE);
                    secondTitleText.setText(departmentNames.substring(0, departmentNames.length() - 1));
                }
            } else {
                secondTitleText.setVisibility(View.GONE);
            }
        } else {
            secondTitleText.setVisibility(View.GONE);
        }

        // Read here but consulted only on the active branch; an inactive contact is judged by its
        // bound mobile instead.
        int ifShow = contact.getContact().getIsMobileVisible();
        // Callable contacts return here, which also skips the hidden-tag update, so rightText is
        // hidden first.
        if (contact.isPhoneEnable()) {
            //联系人通话可用
            rightText.setVisibility(View.GONE);
            return;
        } else {
            // Active contacts show the first message when ifShow is 2, and inactive ones when no
            // mobile is bound. In either case an international number with no other message keeps
            // whatever the department pass left.
            if(contact.isActive()){
                if (ifShow == 2 ) {
                    //隐藏号码
                    secondTitleText.setVisibility(View.VISIBLE);
                    secondTitleText.setText(AppState.getStringRes(R.string.auto_gen_stringid765));
                } else if(!contact.isInternationalNumber()){
                    secondTitleText.setVisibility(View.VISIBLE);
                    secondTitleText.setText(AppState.getStringRes(R.string.auto_gen_stringid766));
                }
            }else{
                if( TextUtils.isEmpty(contact.getContact().getBindMobile())){
                    secondTitleText.setVisibility(View.VISIBLE);
                    secondTitleText.setText(AppState.getStringRes(R.string.auto_gen_stringid765));
                }else if(!contact.isInternationalNumber()){
                    secondTitleText.setVisibility(View.VISIBLE);
                    secondTitleText.setText(AppState.getStringRes(R.string.auto_gen_stringid766));
                }
            }

        }

        //联系人可见模式，要显示隐藏标签

        if(AccountPrefs.getCanSearch()==2 && !VisiblePermissionHelper.visible(c)){
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(AppState.getStringRes(R.string.has_hidden));
            Drawable drawable = context.getResources().getDrawable(R.drawable.often_contact_hide);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rightText.setCompoundDrawables(null, null, drawable, null);
            rightText.setCompoundDrawablePadding(DensityUtils.dpToPx(10.0F));
        }else {
            rightText.setVisibility(View.GONE);
        }
    }
}

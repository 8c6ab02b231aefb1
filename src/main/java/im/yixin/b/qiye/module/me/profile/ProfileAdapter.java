/*
 * Turns a list of SortableProfileField into profile card rows: an avatar header, split spacers,
 * field rows, a department path, a signature and a version. getItemViewType returns each item's
 * getType, which getView maps to a builder, inflating a new view on every call and ignoring
 * convertView. Field and signature rows read the Contact given to setContact, so it must be set
 * before the list first draws. Titles go through padLabel so they line up, and updateDividers
 * picks each row's divider from its position and the type of the next item.
 */
package im.yixin.b.qiye.module.me.profile;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.config.app.AppInfo;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.b.qiye.module.contact.model.FieldItem;
import im.yixin.b.qiye.module.login.CountryCodes;
import im.yixin.qiye.module.me.ProfileUtils;
import im.yixin.qiye.module.me.SortableProfileField;
import im.yixin.qiye.module.me.UserInfoField;
import im.yixin.qiye.R;

import java.util.List;

public class ProfileAdapter extends BaseAdapter {

    private List<SortableProfileField> items;

    private Context context;

    private Contact contact;

    /**
     * When false, every edit icon is hidden whatever a field's own edit rules say.
     */
    private boolean showEditIcon = true;

    public ProfileAdapter(Context context, List<SortableProfileField> items, boolean showEditIcon) {
        this.context = context;
        this.items = items;
        this.showEditIcon = showEditIcon;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // All rows report id 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        // The count of 7 keeps every type used here (1 to 6) below the count, as BaseAdapter
        // requires.
        return 7;
    }

    @Override
    public boolean isEnabled(int position) {
        int type = getItemViewType(position);
        // split rows are not clickable
        return type != 1;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        int itemViewType = getItemViewType(i);
        View view = null;
        // 3 header, 1 split, 2 field, 4 department, 5 signature, 6 version.
        switch (itemViewType) {
            case 3:
                view = createHeaderView(i);
                break;
            case 1:
                view = createSplitView();
                break;
            case 2:
                view = createFieldView(i);
                break;
            case 4:
                view = createDepartmentView(i);
                break;
            case 5:
                view = createSignView(i);
                break;
            case 6:
                view = createVersionView(i);
                break;
        }
        return view;
    }

    public View createSplitView() {
        return View.inflate(context, R.layout.profile_card_splite, null);
    }

    public View createSignView(int position) {
        View view = View.inflate(context, R.layout.item_key_value_edit, null);
        TextView title = (TextView)view.findViewById(R.id.item_title);
        TextView desc = (TextView)view.findViewById(R.id.item_desc);
        title.setText(padLabel(AppState.getStringRes(R.string.auto_gen_stringid752)));
        // Needs contact to be set; an empty signature shows a placeholder string.
        String sign = TextUtils.isEmpty(contact.getSign()) ? AppState.getStringRes(R.string.auto_gen_stringid211) : contact.getSign() ;
        desc.setText(sign);
        // The signature may wrap, but no further than five lines.
        ProfileUtils.limitLines(desc, 5);
        updateDividers(view, position);

        // edit icon
        View editIcon = view.findViewById(R.id.iv_edit);
        if (editIcon != null) {
            editIcon.setVisibility(showEditIcon? View.VISIBLE : View.GONE);
        }

        return view;
    }

    public View createVersionView(int position) {
        View view = View.inflate(context, R.layout.item_key_value_edit, null);
        TextView title = (TextView)view.findViewById(R.id.item_title);
        TextView desc = (TextView)view.findViewById(R.id.item_desc);
        View editIcon = view.findViewById(R.id.iv_edit);
        // The version row never shows an edit icon, whatever showEditIcon says.
        editIcon.setVisibility(View.GONE);
        title.setText(R.string.version);
        desc.setText(AppInfo.getFullVersion());
        return view;
    }

    public View createFieldView(int i) {
        SortableProfileField item = items.get(i);
        View view = View.inflate(context, R.layout.item_key_value_edit, null);
        TextView title = (TextView)view.findViewById(R.id.item_title);
        TextView desc = (TextView)view.findViewById(R.id.item_desc);
        View editIcon = view.findViewById(R.id.iv_edit);
        desc.setSingleLine(true);
        // get fieldItem
        FieldItem fieldItem = item.getFieldItem();
        String name = fieldItem.getShowName();
        // Editable only when the field's editType is 1; the email and bound-mobile cases below
        // change this.
        boolean canEdit = fieldItem.getEditType() == 1 ? true : false;
        String desStr = "";
        UserInfoField userInfoField = UserInfoField.getEnum(fieldItem.getField());
        // Fields that getEnum doesn't recognise are read by key from the contact's extension-field
        // JSON. A missing key or empty value falls back to the placeholder.
        if (userInfoField == null) {
            // 扩展字段，去contact里面查询
            JSONObject jsonObject = JSONObject.parseObject(contact.getExtField());
            if (jsonObject != null && jsonObject.containsKey(fieldItem.getField())) {
                desStr = jsonObject.getString(fieldItem.getField());
            }
            if (TextUtils.isEmpty(desStr)) {
                desStr = AppState.getStringRes(R.string.auto_gen_stringid211);
            }
        }else {
            switch (userInfoField) {
                case NAME :
                    desStr = TextUtils.isEmpty(contact.getRealName()) ? AppState.getStringRes(R.string.auto_gen_stringid211) : contact.getRealName();
                    break;
                case SEX :
                    // Only sex codes 1 and 2 map to the two fixed labels; any other value shows
                    // the placeholder.
                    if (contact.getSex() == 1 || contact.getSex() == 2) {
                        desStr = contact.getSex() == 1 ? "\u7537" : "\u5973";
                    }else {
                        desStr = AppState.getStringRes(R.string.auto_gen_stringid211);
                    }
                    break;
                case EMAIL :
                    // Email may wrap, and once an email is bound it can no longer be edited here.
                    desc.setSingleLine(false);
                    canEdit = canEdit && (!AccountPrefs.isEmailBind());
                    desStr = TextUtils.isEmpty(contact.getEmail()) ? AppState.getStringRes(R.string.auto_gen_stringid753) : contact.getEmail();
                    break;
                case MOBILE:
                    desStr = TextUtils.isEmpty(contact.getMobile()) ? AppState.getStringRes(R.string.auto_gen_stringid211) : contact.getMobile();
                    break;
                case BIND_MOBILE:
                    String number = CountryCodes.formatPhoneNumber(contact.getCountryCode(), contact.getBindMobile(), false);
                    // The bound mobile is always editable, whatever the field's editType says.
                    canEdit = true;
                    desStr = TextUtils.isEmpty(number) ? AppState.getStringRes(R.string.auto_gen_stringid211) : number;
                    break;
                case POSITION:
                    desStr = TextUtils.isEmpty(contact.getPosition()) ? AppState.getStringRes(R.string.auto_gen_stringid211) : contact.getPosition();
                    break;
                case SIGN:
                    desStr = TextUtils.isEmpty(contact.getSign()) ? AppState.getStringRes(R.string.auto_gen_stringid211) : contact.getSign();
                    break;
                case QIYE_MAIL_MOBILE:
                    desStr = TextUtils.isEmpty(contact.getQiyeMailMobile()) ? AppState.getStringRes(R.string.auto_gen_stringid211) : contact.getQiyeMailMobile();
                    break;
                // Enum values not listed leave desStr empty, so the row shows blank text.
                default:
                    break;
            }
        }


        title.setText(padLabel(name));
        desc.setText(desStr);

        // edit icon
        if (showEditIcon) {
            // The icon shows only when both the adapter flag and the field's edit rule allow it.
            editIcon.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        }else {
            editIcon.setVisibility(View.GONE);
        }

        updateDividers(view, i);

        return view;
    }

    /**
     * Pads labels to four full-width characters with U+3000 ideographic spaces so titles line up.
     * "A" becomes A plus three spaces, "AB" becomes A, space, B, space, and a three-character
     * label gets one trailing space. Four or more characters pass through unchanged. The label
     * must not be null.
     */
    private String padLabel(String label) {
        if(label.length() == 1){
            label = label+"\u3000\u3000\u3000";
        }else if(label.length() == 2){
            label = label.substring(0,1) + "\u3000" + label.substring(1,2) + "\u3000";
        }else if(label.length() == 3){
            label = label + "\u3000";
        }
        return label;
    }

    private View createHeaderView(int position) {
        SortableProfileField item = items.get(position);
        View view = View.inflate(context, R.layout.self_profile_card_header, null);
        TextView title = (TextView)view.findViewById(R.id.item_title);
        HeadImageView headImage = (HeadImageView)view.findViewById(R.id.card_head_img);

        title.setText(padLabel(AppState.getStringRes(R.string.auto_gen_stringid212)));
        // The header always shows the current account's avatar, not the contact's.
        headImage.loadAvatar(AppState.getAccount());
        updateDividers(view, position);

        View editIcon = view.findViewById(R.id.iv_right);
        if (editIcon != null) {
            editIcon.setVisibility(showEditIcon ? View.VISIBLE : View.GONE);
        }

        return view;
    }

    private View createDepartmentView(int position) {
        final SortableProfileField item = items.get(position);
        View view = View.inflate(context, R.layout.my_info_department, null);
        final HorizontalScrollView scrollView = (HorizontalScrollView)view.findViewById(R.id.scroll_content);
        LinearLayout departList = (LinearLayout)view.findViewById(R.id.depart_content);
        final TextView title = (TextView)view.findViewById(R.id.item_title);

        title.setText(padLabel(AppState.getStringRes(R.string.team_type_group)));
        // The item's extra must hold the department id as a String.
        String depId = (String) item.getExtra();
        List<Department> departments = DepartmentDataCache.getInstance().getSuperDepartments(depId);
        // Walks the list backwards, so the last entry of getSuperDepartments is drawn first. The
        // arrow icon is added after every name except index 0, so [d0, d1, d2] shows d2 > d1 > d0.
        for (int i = departments.size() -1; i >=0; i--) {
            TextView textView = new TextView(context);
            textView.setText(departments.get(i).getName());
            departList.addView(textView);

            if (i != 0) {
                ImageView icon = new ImageView(context);
                icon.setImageResource(R.drawable.list_next);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.rightMargin = DensityUtils.dpToPx(10.0F);
                params.leftMargin = DensityUtils.dpToPx(10.0F);
                departList.addView(icon, params);
            }
        }

        // Measuring with UNSPECIFIED lets the content report its full natural width.
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Posted so it runs after layout, when getWidth is known. Scrolling to content width minus
        // view width shows the right end: content 800 px in a 500 px view scrolls to x=300.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // 此处为ScrollView包裹View的总宽度
                scrollView.scrollTo(scrollView.getChildAt(0).getMeasuredWidth() - scrollView.getWidth(), 0);
            }
        });
        updateDividers(view, position);
        return view;
    }

    /**
     * 更新分割线
     */
    private void updateDividers(View view, int position) {
        // Both divider views must exist in every layout passed in, because they are used without
        // null checks.
        View full = view.findViewById(R.id.full_line);
        View margin = view.findViewById(R.id.margin_line);
        // 更新分割线 如果是最后一个显示全屏幕分割线，否则显示有间距分割线
        if (getCount() == position+1) {
            // full
            full.setVisibility(View.VISIBLE);
            margin.setVisibility(View.GONE);
        } else {
            // margin
            full.setVisibility(View.GONE);
            // Safe because this branch only runs when a next item exists.
            SortableProfileField nextItem = items.get(position+1);
            int type = nextItem.getType();
            // No inset line above a split spacer, since the spacer already separates the rows;
            // every other next row gets the inset line.
            if (type == 1) {
                margin.setVisibility(View.GONE);
            }else {
                margin.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Must be called before the list renders sign or field rows, which read this contact without
     * null checks; a new contact shows only after the list redraws.
     */
    public void setContact(Contact contact) {
        this.contact = contact;
    }


}

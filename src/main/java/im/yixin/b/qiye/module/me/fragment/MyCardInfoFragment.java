/*
 * Shows the signed-in user's own profile fields as a list and sends edits to the server. The
 * contact comes from ContactsDataCache, falling back to its database. buildItems then turns the
 * card field configuration stored in AccountPrefs into SortableProfileField rows, held in the list
 * handed to ProfileAdapter. Tapping a row opens an editor activity, a sex dialog or a date picker,
 * and the dialogs post UpdateUserInfoReqInfo requests themselves. Server replies reach
 * onReceiveRemote, which reloads the contact or rebuilds the rows.
 */
package im.yixin.b.qiye.module.me.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.qiye.common.ui.views.datepicker.DatePickerDialog2;
import im.yixin.b.qiye.common.ui.views.dialog.ListDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.dialog.SelectorItem;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.b.qiye.module.contact.model.FieldItem;
import im.yixin.b.qiye.module.login.activity.BindMailActivity;
import im.yixin.b.qiye.module.login.activity.BindMobileSettingActivity;
import im.yixin.qiye.module.me.ProfileEditField;
import im.yixin.qiye.module.me.SortableProfileField;
import im.yixin.qiye.module.me.UserInfoField;
import im.yixin.b.qiye.module.me.activity.MyInfoEditActivity;
import im.yixin.b.qiye.module.me.activity.ShowHeadImageActivity;
import im.yixin.b.qiye.module.me.profile.ProfileAdapter;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.req.UpdateUserInfoReqInfo;
import im.yixin.b.qiye.network.http.trans.GetUserInfoTrans;
import im.yixin.b.qiye.network.http.trans.UpdateUserInfoTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyCardInfoFragment extends TFragment implements AdapterView.OnItemClickListener {
    /**
     * buildItems refills this same instance in place rather than replacing it, then notifies the
     * adapter that was constructed with it.
     */
    private List<SortableProfileField> items = new ArrayList<>();
    private ListView listView;
    private ProfileAdapter adapter;
    private Contact contact;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_card_info_edit_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before loadContact, because buildItems calls adapter.setContact
        // and notifyDataSetChanged; cached data is shown at once, and the 2009 branch of
        // onReceiveRemote reloads it later.
        initListView();
        loadContact();
        FNHttpClient.getUserInfo(AppState.getAccount(), null);
        onInfoLoaded();
    }

    /**
     * The database is queried only on a cache miss; if neither has the account, the rows are left
     * as they were.
     */
    private void loadContact() {
        contact = ContactsDataCache.getInstance().getContact(AppState.getAccount());
        if (contact == null) {
            contact = ContactsDataCache.getInstance().getContactFromDB(AppState.getAccount());
        }
        if (contact != null) {
            buildItems();
        }
    }

    private void initListView() {
        listView = (ListView) findView(R.id.listview);
        adapter = new ProfileAdapter(getContext(), items, isItemClickEnabled());
        listView.setAdapter(adapter);
        // Clicks are wired only when isItemClickEnabled allows it, so a subclass overriding it
        // gets a read-only list.
        if (isItemClickEnabled()) {
            listView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onReceiveRemote(Remote cmd) {
        switch (cmd.getAction()) {
            case 2009:
                if(!GetUserInfoTrans.isGetMyInfoSuccess(cmd)){
                    return;
                }
                loadContact();
                return;
            case 2011:
                // Dismisses the loading dialog shown by showSexDialog or showDatePicker; only a
                // successful update reloads the contact and rebuilds the rows.
                LoadingDialog.dismiss();
                final UpdateUserInfoTrans resInfo = (UpdateUserInfoTrans) cmd.getPayload();
                HttpResHintUtils.showHint(getActivity(), resInfo);
                 if(resInfo.isSuccess()){
                     ToastUtils.showToast(getActivity(), AppState.getStringRes(R.string.auto_gen_stringid758));
                     loadContact();
                 }
                 return;
            case 2120:
                // Rebuilds rows from the contact already held, without reading the cache again.
                buildItems();
                return;
            default:
                break;
        }
    }

    private void buildItems() {
        if (contact == null) {
            return;
        }
        adapter.setContact(contact);
        items.clear();
        // The configuration is a JSON array; with no fields the list stays empty, without even the
        // trailing rows added below.
        List<FieldItem> allField = JSONArray.parseArray(AccountPrefs.getCardFields(), FieldItem.class);
        if (allField.size() == 0) {
            adapter.notifyDataSetChanged();
            return;
        }
        // Fields whose isShow is 2 are skipped, and names UserInfoField does not know become type
        // 2 rows that onItemClick treats as extension fields.
        Collections.sort(allField);
        for (FieldItem fieldItem : allField) {
            if(fieldItem.getIsShow() == 2){
                continue;
            }
            UserInfoField e = UserInfoField.getEnum(fieldItem.getField());
            if (e == null) {
                items.add(new SortableProfileField(2, fieldItem, fieldItem.getSort()));
                continue;
            }
            switch (e) {
                case ICON:
                    items.add(new SortableProfileField(3, fieldItem, fieldItem.getSort()));
                    break;
                case NAME:
                    items.add(new SortableProfileField(2, fieldItem, fieldItem.getSort()));
                    break;
                case SEX:
                    items.add(new SortableProfileField(2, fieldItem, fieldItem.getSort()));
                    break;
                case EMAIL:
                    // Setting edit type 1 lets a tap pass onItemClick's editType 0 check and reach
                    // the bind-mail step.
                    fieldItem.setEditType(1);
                    items.add(new SortableProfileField(2, fieldItem, fieldItem.getSort()));
                    break;
                case DEPARTMENT:
                    // One type 4 row per membership whose cached department has state 1 and whose
                    // own state is 1 or 5. Without membership details, only the contact's
                    // departmentId is checked, by department state alone. Example: memberships in
                    // A (state 1) and B (state 3), both departments at state 1, give one row, for
                    // A.
                    if (contact.getDepInfos() != null) {
                        for (Contact.DepInfo depInfo : contact.getDepInfos()) {
                            Department department = DepartmentDataCache.getInstance().getDepartment(depInfo.getDepId());
                            if (department != null &&
                                    department.getState() == 1 &&
                                    (depInfo.getState() == 1 || depInfo.getState() == 5)) {
                                items.add(new SortableProfileField(4, fieldItem, fieldItem.getSort(), depInfo.getDepId()));
                            }
                        }
                    } else {
                        Department department = DepartmentDataCache.getInstance().getDepartment(contact.getDepartmentId());
                        if (department != null && department.getState() == 1) {
                            items.add(new SortableProfileField(4, fieldItem, fieldItem.getSort(), contact.getDepartmentId()));
                        }
                    }
                    break;
                case BIND_MOBILE:
                    items.add(new SortableProfileField(2, fieldItem, fieldItem.getSort()));
                    break;
                case POSITION:
                    items.add(new SortableProfileField(2, fieldItem, fieldItem.getSort()));
                    break;
                case MOBILE:
                    items.add(new SortableProfileField(2, fieldItem, fieldItem.getSort()));
                    break;
                case QIYE_MAIL_MOBILE:
                    items.add(new SortableProfileField(2, fieldItem, fieldItem.getSort()));
                    break;
                default:
                    break;
            }
        }
        // After sorting, a type 1 row with no field item is inserted just before the first row
        // whose isFix is 2, at most once. Example: [A fix 1, B fix 1, C fix 2, D] becomes [A, B,
        // type 1, C, D].
        Collections.sort(items);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getFieldItem().getIsFix() == 2) {
                items.add(i, new SortableProfileField(1, null, 0));
                break;
            }
        }
        // A type 1 row closes the list unless it already ends with one, then a type 5 and another
        // type 1 row follow; the example above ends as [A, B, type 1, C, D, type 1, type 5, type
        // 1].
        if (items.isEmpty() || items.get(items.size() - 1).getType() != 1) {
            items.add(new SortableProfileField(1, null, 0));
        }
        items.add(new SortableProfileField(5, null, 1073741823));
        items.add(new SortableProfileField(1, null, 0));
        // Subclasses can adjust the finished list here, before the adapter redraws.
        onItemsBuilt(items);
        adapter.notifyDataSetChanged();
    }


    protected void onItemsBuilt(List<SortableProfileField> items) {
    }


    public boolean isItemClickEnabled() {
        return true;
    }

    /**
     * Called once from onActivityCreated right after the getUserInfo request is sent, not when its
     * reply arrives.
     */
    protected void onInfoLoaded() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FieldItem fieldItem = items.get(position).getFieldItem();
        // Rows built without a field item, that is the type 1 and type 5 rows from buildItems,
        // open the signature editor.
        if (fieldItem == null) {
            MyInfoEditActivity.start(getActivity(), ProfileEditField.SIGNITURE.getId(), contact.getSign());
            return;
        }
        if (fieldItem.getEditType() == 0) {
            return;
        }
        UserInfoField e = UserInfoField.getEnum(fieldItem.getField());
        if (e == null) {
            // fieldType 3 opens a date picker starting at the current time; other extension types
            // open MyInfoEditActivity.
            if (fieldItem.getFieldType() == 3) {
                showDatePicker(System.currentTimeMillis(), fieldItem.getField());
            } else {
                // EXTENTION is one enum constant, so these setters change state shared with later
                // readers. Types 1, 2 and 4 set input type 1, 2 or 0, with limits 32, 64 and 64.
                // Any other type keeps the values left by the previous tap.
                ProfileEditField extension = ProfileEditField.EXTENTION;
                extension.setTitle(fieldItem.getShowName());
                extension.setId(fieldItem.getField());
                if (fieldItem.getFieldType() == 1) {
                    extension.setInputType(1);
                    extension.setMaxChar(32);
                } else if (fieldItem.getFieldType() == 2) {
                    extension.setInputType(2);
                    extension.setMaxChar(64);
                } else if (fieldItem.getFieldType() == 4) {
                    extension.setInputType(0);
                    extension.setMaxChar(64);
                }
                String date = "";
                // The current value is read from the contact's extension JSON under the field
                // name, defaulting to an empty string when the JSON or key is absent.
                JSONObject jsonObject = JSONObject.parseObject(contact.getExtField());
                if (jsonObject != null && jsonObject.containsKey(fieldItem.getField())) {
                    date = jsonObject.getString(fieldItem.getField());
                }
                MyInfoEditActivity.start(getActivity(), extension.getId(), date);
            }
            return;
        }
        switch (e) {
            case ICON:
                ShowHeadImageActivity.start(getContext(), contact.getIcon(), true);
                break;
            case NAME:
                MyInfoEditActivity.start(getActivity(), ProfileEditField.NAME.getId(), contact.getName());
                break;
            case SEX:
                showSexDialog();
                break;
            // With email already bound, a tap does nothing.
            case EMAIL:
                if (!AccountPrefs.isEmailBind()) {
                    BindMailActivity.start(getContext());
                    return;
                }
                break;
            case BIND_MOBILE:
                BindMobileSettingActivity.start(getActivity());
                break;
            case POSITION:
                MyInfoEditActivity.start(getActivity(), ProfileEditField.JOP.getId(), contact.getPosition());
                break;
            case MOBILE:
                MyInfoEditActivity.start(getActivity(), ProfileEditField.NUMBER.getId(), contact.getMobile());
                break;
            default:
                break;
        }
    }



    @Override
    public int getContainerId() {
        return R.id.fragment_container;
    }

    public void showSexDialog() {
        List<SelectorItem> items = new ArrayList<>();
        SelectorItem manItem = new SelectorItem();
        SelectorItem womanItem = new SelectorItem();
        manItem.setName("男");
        womanItem.setName("女");
        items.add(manItem);
        items.add(womanItem);
        // Stored sex 1 preselects the first option, 2 the second, and anything else passes -1 to
        // ListDialog.
        int selectIndex = -1;
        if (contact.getSex() == 1) {
            selectIndex = 0;
        } else if (contact.getSex() == 2) {
            selectIndex = 1;
        } else {
            selectIndex = -1;
        }
        ListDialog listDialog = new ListDialog(getContext(), AppState.getStringRes( R.string.auto_gen_stringid759), selectIndex, items);
        listDialog.setOnSelectedListener(new ListDialog.OnSelectedListener() {
            @Override
            public void onSelected(SelectorItem item, int i) {
                UpdateUserInfoReqInfo reqInfo = new UpdateUserInfoReqInfo();
                // The index is shifted to the stored codes: picking the second option (i = 1)
                // sends sex 2; the 2011 branch of onReceiveRemote handles the reply.
                reqInfo.setSex(i + 1);
                FNHttpClient.updateUserInfo(reqInfo);
                LoadingDialog.show(getContext(), "");
            }
        });
        listDialog.show();
    }

    public void showDatePicker(long timeStamp, final String fieldId) {
        final Calendar ca = Calendar.getInstance(Locale.getDefault());
        ca.setTimeInMillis(timeStamp);
        Context c = new ContextThemeWrapper(getActivity(), R.style.DatePickerTheme);
        DatePickerDialog2 dialog = new DatePickerDialog2(c, getActivity().getString(R.string.op_select_date), ca, true, new DatePickerDialog2.DateSelectListener() {
            @Override
            public void onDateSelected(Calendar selected) {
                Date date = selected.getTime();
                // The chosen day is formatted with DateUtils.isoDateFormat and saved as the
                // extension value named by fieldId.
                String dataString = DateUtils.isoDateFormat.format(date);
                UpdateUserInfoReqInfo reqInfo = new UpdateUserInfoReqInfo();
                reqInfo.setExtName(fieldId);
                reqInfo.setExtValue(dataString);
                FNHttpClient.updateUserInfo(reqInfo);
                LoadingDialog.show(getContext(), "");
            }
        });

        dialog.show();
    }
}

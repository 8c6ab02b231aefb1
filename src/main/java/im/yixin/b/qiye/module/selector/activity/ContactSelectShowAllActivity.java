/*
 * Shows the contacts a caller has already selected and lets the user remove them, then returns the
 * remaining list. Input and output travel through SelectorHelper's cached intent rather than the
 * activity's own intent: start() writes the extras, initExtras() reads them, and onBackPressed()
 * replaces them with the edited list under "data", which ContactSelectActivity reads for request
 * 111. The list is drawn by a PositionSelectAdapter whose data provider wraps each selected
 * contact in an OrderedContactItem carrying its list index, and ShowAllGroupStrategy splits rows
 * into a department group and a contact group. Removing a row or receiving remote action 3031
 * edits selectedContacts and reloads the adapter.
 */
package im.yixin.b.qiye.module.selector.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.search.SearchQuery;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.contacts.ContactsCache;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactGroupStrategy;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.PhoneContact;
import im.yixin.b.qiye.module.contact.provider.IDataProvider;
import im.yixin.b.qiye.module.contact.viewholder.LabelViewHolder;
import im.yixin.biz.qiye.module.selector.SelectorHelper;
import im.yixin.b.qiye.module.selector.adapter.PositionSelectAdapter;
import im.yixin.b.qiye.module.selector.holder.DeletableContactViewHolder;
import im.yixin.b.qiye.module.selector.holder.EmailContactViewHolder;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示列表已选择的人
 */
public class ContactSelectShowAllActivity extends TActionBarActivity implements PositionSelectAdapter.ItemRemoveListener{

    private ListView listView;
    private TextView emptyView;
    private PositionSelectAdapter adapter;
    private boolean onlySelectDepartment;

    private ArrayList<IContact> selectedContacts = new ArrayList<>();
    private boolean showMail = false;

    /**
     * The extras go into SelectorHelper's cached intent; the launched intent itself carries none,
     * so the screen depends on that cache being set first.
     */
    public static void start(Activity ctx, ArrayList<IContact> accounts, boolean showMail, boolean selectDepartMent, int requestCode) {
        Intent intent = new Intent(ctx, ContactSelectShowAllActivity.class);
        Intent data = new Intent();
        data.putExtra("EXTRA_ACCOUNTS", accounts);
        data.putExtra("EXTRA_SHOW_MAIL", showMail);
        data.putExtra("only_select_department", selectDepartMent);
        SelectorHelper.setCachedIntent(data);
        ctx.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contacts_selector_show_all);

        // Order matters: the adapter reads onlySelectDepartment and showMail set by initExtras,
        // and the list view needs the adapter.
        initExtras();
        initAdapter();
        initListView();

        adapter.load(true);
    }

    @Override
    public void onBackPressed() {
        // Overwrites the cached intent so the caller reads the edited list under "data"; the
        // original extras are gone afterwards.
        Intent data = new Intent();
        data.putExtra("data", selectedContacts);
        SelectorHelper.setCachedIntent(data);
        super.onBackPressed();
    }

    private void initExtras() {
        selectedContacts.clear();
        onlySelectDepartment = SelectorHelper.getCachedIntent().getBooleanExtra("only_select_department", false);
        if (onlySelectDepartment) {
            setTitle(AppState.getStringRes(R.string.auto_gen_stringid762));
        }
        ArrayList<IContact> contacts = (ArrayList<IContact>) SelectorHelper.getCachedIntent().getSerializableExtra("EXTRA_ACCOUNTS");
        if (contacts != null) {
            selectedContacts.addAll(contacts);
        }
        showMail = SelectorHelper.getCachedIntent().getBooleanExtra("EXTRA_SHOW_MAIL", false);
    }

    private void initAdapter() {

        // The provider ignores the query and type and always returns the whole current selection,
        // so each reload reflects the latest edits.
        adapter = new PositionSelectAdapter(this, new ShowAllGroupStrategy(), new IDataProvider() {
            @Override
            public List<BaseContactItem> provide(SearchQuery query, int type) {
                return buildItems();
            }

            @Override
            public int getDataTypeCount() {
                return 1;
            }
        }, this);
        adapter.setDepartmentMode(onlySelectDepartment);
        // View holder keys are item types: -1 for labels, type 1 for email rows when showMail is
        // set, and 1, 3, 6 and 7 otherwise use deletable rows; these are the same types
        // ShowAllGroupStrategy groups.
        adapter.addViewHolder(-1, LabelViewHolder.class);
        if (showMail) {
            adapter.addViewHolder(1, EmailContactViewHolder.class);
        } else {
            adapter.addViewHolder(1, DeletableContactViewHolder.class);
        }
        adapter.addViewHolder(6, DeletableContactViewHolder.class);
        // 部门类型
        adapter.addViewHolder(7, DeletableContactViewHolder.class);
        adapter.addViewHolder(3, DeletableContactViewHolder.class);


    }

    private void initListView() {
        listView = findView(R.id.contact_listview_preview);
        listView.setAdapter(adapter);

        emptyView = findView(R.id.empty_view);
        String emptyMsg;
        if (onlySelectDepartment) {
            emptyMsg = getString(R.string.select_no_depart);
        } else {
            emptyMsg = getString(R.string.select_no_depart_contact);
        }
        emptyView.setText(emptyMsg);
        listView.setEmptyView(emptyView);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // On action 3031 every PhoneContact whose ID matches no phone in ContactsCache is removed;
        // with an empty cache all of them go. The inner loop stops on a match and removes only at
        // the last index, and i-- keeps the next element from being skipped. Example: [P1, X, P2]
        // with cached phones [P2] keeps X and P2.
        if (remote.getAction() == 3031) {
            // This is the same list object, so removals edit the selection directly.
            List<IContact> data = selectedContacts;
            if (data.size() > 0) {
                List<TelContact> localCache = ContactsCache.getInstance().getContacts();
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i) instanceof PhoneContact) {
                        if (localCache.isEmpty()) {
                            data.remove(i);
                            i--;
                            continue;
                        }
                        for (int j = 0; j < localCache.size(); j++) {
                            if (TextUtils.equals(data.get(i).getContactId(), localCache.get(j).getPhone())) {
                                break;
                            } else if (j == localCache.size() - 1) {
                                data.remove(i);
                                i--;
                                break;
                            }
                        }
                    }
                }
            }
            adapter.load(true);
        }
    }

    private List<BaseContactItem> buildItems() {
        List<BaseContactItem> items = new ArrayList<>();
        // The index is stored as the item's order so sorting keeps the selection order.
        for (int i = 0; i < selectedContacts.size(); i++) {
            items.add(new OrderedContactItem(selectedContacts.get(i), selectedContacts.get(i).getContactType(), i));
        }
        return items;
    }

    @Override
    public void onItemRemove(int position) {
        // Removes the contact object from the selection, then reloads; rows that are not
        // ContactItem, such as labels, are ignored.
        BaseContactItem baseitem = (BaseContactItem) adapter.getItem(position);
        if (baseitem != null && baseitem instanceof ContactItem) {
            selectedContacts.remove(((ContactItem) baseitem).getContact());
            adapter.load(true);
        }
    }

    public class ShowAllGroupStrategy extends ContactGroupStrategy {
        public String allDepartmentsLabel = AppState.getStringRes(R.string.auto_gen_stringid762);

        public String allContactsLabel = AppState.getStringRes(R.string.auto_gen_stringid763);

        public ShowAllGroupStrategy() {
            super();

            add("GROUP_DEPARTMENT", 1, allDepartmentsLabel);
            add("GROUP_CONTACTS", 2, allContactsLabel);
        }

        @Override
        public String belongs(BaseContactItem item) {
            // Types 1, 3 and 6 go to the contact group and type 7 to the department group; other
            // types fall back to the base strategy.
            switch (item.getItemType()) {
                case 1:
                case 3:
                case 6:
                    return "GROUP_CONTACTS";
                case 7:
                    return "GROUP_DEPARTMENT";
                default:
                    return super.belongs(item);
            }
        }
    }

    /**
     * compareTo casts the other item, so comparing with a ContactItem that is not an
     * OrderedContactItem throws ClassCastException; otherwise it sorts by ascending index.
     */
    static final class OrderedContactItem extends ContactItem {
        public int order = 0;
        public OrderedContactItem(IContact contact, int type, int order) {
            super(contact, type);
            this.order = order;
        }

        @Override
        public int compareTo(ContactItem another) {
            OrderedContactItem pre = (OrderedContactItem) another;
            return order - pre.order;
        }

        @Override
        public String belongsGroup() {
            return "?";
        }
    }

}

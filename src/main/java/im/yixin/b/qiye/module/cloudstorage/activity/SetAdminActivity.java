/*
 * Lists, adds and removes the administrators of the cloud disk whose id 0 is passed to every
 * FNHttpClient permission call. Opening the screen starts a folder-permission fetch, and the
 * result arrives through onReceiveRemote as action 2156. It rebuilds the adapter list from entries
 * whose scope type is 1. Adding goes through the contact selector (request code 9) and then
 * addFolderPermission (action 2157), which triggers a refetch. Removing goes through a long-press
 * sheet, a confirm dialog and removePermission (action 2159). mHttpTrans holds the latest request
 * this screen started, and its reply is the one that closes the loading dialog.
 */
package im.yixin.b.qiye.module.cloudstorage.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ActionSheetDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.module.cloudstorage.adapter.AdminAdapter;
import im.yixin.b.qiye.module.cloudstorage.model.AdminItem;
import im.yixin.b.qiye.module.cloudstorage.model.PermissionMetaData;
import im.yixin.b.qiye.module.cloudstorage.model.ScopePair;
import im.yixin.b.qiye.module.cloudstorage.viewholder.AdminViewHolder;
import im.yixin.b.qiye.module.cloudstorage.viewholder.InvalidAdminViewHolder;
import im.yixin.b.qiye.module.cloudstorage.widget.AdminAuthDescTipsDialog;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.card.ProfileCardActivity;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.biz.qiye.module.selector.SelectorHelper;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.req.RemovePermissionReqInfo;
import im.yixin.b.qiye.network.http.res.FetchDiskPermissionResInfo;
import im.yixin.b.qiye.network.http.trans.AddFolderPermissionTrans;
import im.yixin.b.qiye.network.http.trans.FetchFolderPermissionTrans;
import im.yixin.b.qiye.network.http.trans.RemovePermissionTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.app.qiye.session.SessionNames;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SetAdminActivity extends TActionBarActivity implements View.OnClickListener, ViewHolderProvider {
    private static final String TAG = "SetAdminActivity";

    /**
     * List with one header row for "add administrator". Item positions passed to click listeners
     * therefore include that header.
     */
    private ListView mLvAdmin;
    /**
     * Tapping this view also opens the selector. It is shown only when the adapter is empty after
     * a fetch or a removal.
     */
    private TextView tvEmptyAdmin;

    /**
     * Its item list is owned by this screen and changed in place by updateAdminList and
     * onAdminRemove. Those two methods call notifyDataSetChanged themselves.
     */
    private AdminAdapter mAdminAdapter;
    /**
     * The most recent request started here. Replies are compared to it with same() to decide
     * whether to close the loading dialog.
     */
    private HttpTrans mHttpTrans;
    private View mAdminDescTextView;

    public static void start(Context context) {
        Intent intent = new Intent(context, SetAdminActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_clouddisk_setadmin);

        findViews();

        initViews();
    }

    /**
     * The header must be added before setAdapter, because it is part of the list rows from then
     * on. The adapter starts empty and is filled by the first fetch reply.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View headerView = inflater.inflate(R.layout.header_clouddisk_setadmin, mLvAdmin, false);
        ImageView icon = (ImageView) headerView.findViewById(R.id.iv_head);
        icon.setImageResource(R.drawable.ic_cdisk_add_perm);
        TextView title = (TextView) headerView.findViewById(R.id.tv_content);
        title.setText(R.string.add_administrator);
        mLvAdmin.addHeaderView(headerView);
        mLvAdmin.setHeaderDividersEnabled(true);
        mLvAdmin.setDividerHeight(1);
        mAdminDescTextView = headerView.findViewById(R.id.admin_desc_text);
        mAdminDescTextView.setOnClickListener(this);

        mAdminAdapter = new AdminAdapter(this, new ArrayList<AdminItem>(), this);
        mLvAdmin.setAdapter(mAdminAdapter);

        // With no network, no fetch is sent and the list stays empty. The empty hint also stays in
        // its layout state, because only fetch and remove replies change its visibility.
        if (NetworkUtils2.isNetworkAvailable(SetAdminActivity.this)) {
            LoadingDialog.show(SetAdminActivity.this);
            mHttpTrans = FNHttpClient.fetchFolderPermission(0);
        } else {
            ToastUtils.showToast(SetAdminActivity.this, R.string.net_broken2);
        }
    }

    /**
     * Wires row taps, long presses and the empty hint. The header and the hint both launch the
     * same selector.
     */
    private void findViews() {
        mLvAdmin = (ListView) findViewById(R.id.lv_admin);
        mLvAdmin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position below the header count is the header row. It opens the selector with
                // request code 9, which onActivityResult matches.
                if (position < mLvAdmin.getHeaderViewsCount()) {
                    // The ignore flag set here stays on until onActivityResult clears it.
                    ContactTreeCache.getInstance().ignoreVisiblePermission(true);
                    SelectorFactory.launch(SetAdminActivity.this.getContext(), SelectorFactory.createAdminSelector(getAdminGuids()), 9);
                } else {
                    final AdminItem adminItem = (AdminItem) parent.getItemAtPosition(position);
                    // Rows for invalid accounts and guids that are missing from the contact cache
                    // do nothing when tapped.
                    if (adminItem.isAccountInvalid())
                        return;

                    Contact contact = ContactsDataCache.getInstance().getContactByGuid(adminItem.getGuid());
                    if (contact == null)
                        return;

                    if (TextUtils.isEmpty(contact.getUserId())) {
                        // 未激活跳转二维码名片
                        ProfileCardActivity.start(SetAdminActivity.this.getContext(), contact.getContactId(), false);
                    } else {
                        // 已激活跳转员工卡片
                        ProfileCardActivity.start(SetAdminActivity.this.getContext(), adminItem.getGuid());
                    }
                }
            }
        });

        mLvAdmin.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long-pressing the header is consumed without opening the sheet.
                if (position < mLvAdmin.getHeaderViewsCount()) {
                    return true;
                }
                final AdminItem adminItem = (AdminItem) parent.getItemAtPosition(position);
                ActionSheetDialog sheetDialog = new ActionSheetDialog(SetAdminActivity.this);
                sheetDialog.addItem(AppState.getStringRes(R.string.klickout), new
                        ActionSheetDialog.ActionItemListener() {
                            @Override
                            public void onClick() {
                                showRemoveAdminConfirmDialog(adminItem);
                            }
                        });
                sheetDialog.show();
                return true;
            }
        });

        tvEmptyAdmin = (TextView) findViewById(R.id.tv_empty_admin);
        tvEmptyAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectorFactory.launch(SetAdminActivity.this.getContext(), SelectorFactory.createAdminSelector(getAdminGuids()), 9);
            }
        });
    }

    /**
     * A nameless admin gets a generic message. Otherwise the name is put into klickout_tips. Only
     * the OK button leads to removeAdmin.
     */
    protected void showRemoveAdminConfirmDialog(final AdminItem adminItem) {
        String message = TextUtils.isEmpty(adminItem.getName()) ? AppState.getStringRes(R.string.auto_gen_stringid516)
                : AppState.getFormattedString(R.string.klickout_tips, adminItem.getName());
        ConfirmDialog dialog = ConfirmDialog.create(getContext(), message, AppState.getStringRes(R.string
                .auto_gen_stringid517), AppState.getStringRes(R.string.klickout), AppState.getStringRes(R.string
                .cancel), false, new ConfirmDialog.ConfirmListener() {
            @Override
            public void doOkAction() {
                removeAdmin(adminItem);
            }

            @Override
            public void doCancelAction() {
            }
        });
        dialog.show();
    }

    /**
     * Builds the guid list given to the selector: the current account first, then each listed
     * admin's guid passed through SessionNames.resolveContactId. With two admins the list has
     * three entries.
     */
    private List<String> getAdminGuids() {
        ArrayList<String> guids = new ArrayList<String>();
        guids.add(NimKit.getAccount());
        for (AdminItem admin : mAdminAdapter.getItems()) {
            guids.add(SessionNames.resolveContactId(admin.getGuid()));
        }
        return guids;
    }

    /**
     * The visibility override is cleared on every result, even a cancelled one, so that the next
     * use of the contact tree is unaffected.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ContactTreeCache.getInstance().ignoreVisiblePermission(false);
        if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> selected = SelectorHelper.getResultStringList("guids");
            // Only a non-empty selection sends a request. An empty or null list is just logged.
            if (selected != null && selected.size() > 0) {
                addAdmin(selected);
            } else {
                Logger.e(TAG, "onActivityResult: add admin result not succ");
            }
        }
    }

    /**
     * Each chosen guid becomes one ScopePair with scope type 1 and role type 1, which is the same
     * scope type updateAdminList keeps. Three guids give one request carrying three pairs.
     */
    private void addAdmin(List<String> guids) {
        if (NetworkUtils2.checkNetworkBroken(SetAdminActivity.this)) {
            List<ScopePair> scopePairList = new ArrayList<ScopePair>(guids.size());
            ScopePair scopePair;
            for (String guid : guids) {
                scopePair = new ScopePair();
                scopePair.setScopeType(1);
                scopePair.setScopeValue(guid);
                scopePair.setRoleType(1);
                scopePairList.add(scopePair);
            }
            LoadingDialog.show(SetAdminActivity.this);
            mHttpTrans = FNHttpClient.addFolderPermission(0, scopePairList);
        }
    }

    /**
     * The request is keyed by the admin's permission id. The 2159 reply reads that id back from
     * the request data to drop the matching row.
     */
    private void removeAdmin(AdminItem admin) {
        LoadingDialog.show(SetAdminActivity.this);
        mHttpTrans = FNHttpClient.removePermission(admin.getPermId(), 0);
    }

    /**
     * A reply of each action type is matched against mHttpTrans. For 2156, the match only affects
     * dismissing the dialog, and the list is updated from any successful fetch.
     */
    @Override
    public void onReceiveRemote(Remote r) {
        if (r.getAction() == 2156) {
            FetchFolderPermissionTrans fetchTrans = (FetchFolderPermissionTrans) r.getPayload();
            if (fetchTrans.same(mHttpTrans)) {
                LoadingDialog.dismiss();
            }
            if (fetchTrans.isSuccess()) {
                FetchDiskPermissionResInfo resInfo = (FetchDiskPermissionResInfo) fetchTrans.getResData();
                // The empty hint is recomputed after the rebuild, so a fetch that returns no scope
                // type 1 entries shows it.
                updateAdminList(resInfo.getPerms());
                tvEmptyAdmin.setVisibility((mAdminAdapter.getCount() == 0) ? View.VISIBLE : View.GONE);
            } else {
                HttpResHintUtils.showHint(SetAdminActivity.this, fetchTrans);
            }
        } else if (r.getAction() == 2159) {
            RemovePermissionTrans removeTrans = (RemovePermissionTrans) r.getPayload();
            // Remove and add replies that belong to another request are ignored entirely,
            // including their success handling.
            if (removeTrans.same(mHttpTrans)) {
                LoadingDialog.dismiss();
                if (removeTrans.isSuccess()) {
                    onAdminRemove(((RemovePermissionReqInfo) removeTrans.getReqData()).getId());
                    tvEmptyAdmin.setVisibility((mAdminAdapter.getCount() == 0) ? View.VISIBLE : View.GONE);
                    ToastUtils.showToast(SetAdminActivity.this, R.string.cloud_disk_admin_removed);
                } else {
                    HttpResHintUtils.showHint(SetAdminActivity.this, removeTrans);
                }
            }
        } else if (r.getAction() == 2157) {
            AddFolderPermissionTrans addResult = (AddFolderPermissionTrans) r.getPayload();
            if (addResult.same(mHttpTrans)) {
                LoadingDialog.dismiss();
                if (addResult.isSuccess()) {
                    // reload the permission list to show the new admins
                    FNHttpClient.fetchFolderPermission(0);
                    ToastUtils.showToast(SetAdminActivity.this, R.string.add_success);
                } else {
                    HttpResHintUtils.showHint(SetAdminActivity.this, addResult);
                }
            }
        }
    }

    /**
     * Removes only the first item whose permission id matches, then refreshes. If no id matches,
     * only the refresh happens.
     */
    private void onAdminRemove(long permId) {
        Iterator<AdminItem> it = mAdminAdapter.getItems().iterator();
        while (it.hasNext()) {
            AdminItem item = it.next();
            if (item.getPermId() == permId) {
                it.remove();
                Logger.d(TAG, "onAdminRemove: remove " + item.getName());
                break;
            }
        }
        mAdminAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the list in place, keeping only scope type 1 entries. removedAdminPosition is the
     * index of the first invalid account within the kept items, not within permOptions. For [type
     * 2, type 1 valid, type 1 invalid] it is 1.
     */
    private void updateAdminList(List<PermissionMetaData> permOptions) {
        int removedAdminPosition = -1;
        List<AdminItem> items = mAdminAdapter.getItems();
        items.clear();
        for (int i = 0; i < permOptions.size(); i++) {
            PermissionMetaData perm = permOptions.get(i);
            if (perm.getScopeType() == 1) {
                AdminItem adminItem = getAdminItem(perm);
                if (adminItem.isAccountInvalid() && removedAdminPosition < 0) {
                    removedAdminPosition = items.size();
                }
                items.add(adminItem);
            }
        }
        mAdminAdapter.notifyDataSetChanged();
        // -1, meaning no invalid account, shows no dialog.
        hintIfExistRemovedAdmin(removedAdminPosition);
    }

    /**
     * Wraps a permission entry as a live view of its fields rather than copying them into a new
     * object.
     */
    private AdminItem getAdminItem(final PermissionMetaData perm) {
        return new AdminItem() {
            @Override
            public String getName() {
                return perm.getScopeName();
            }

            @Override
            public boolean isAccountInvalid() {
                // A scope state of 2 marks a removed account. Such rows use
                // InvalidAdminViewHolder, ignore taps and trigger the hint dialog.
                return perm.getScopeState() == 2;
            }

            // Uses only the contact's first department. It returns null for invalid accounts,
            // unknown contacts, contacts with no departments, or departments missing from the
            // cache.
            @Override
            public String getDepartName() {
                if (isAccountInvalid()) {
                    return null;
                }
                Contact contact = ContactsDataCache.getInstance().getContactByGuid(getGuid());
                if (contact != null) {
                    List<Contact.DepInfo> depInfos = contact.getDepInfos();
                    if (depInfos != null && depInfos.size() > 0) {
                        Department department = DepartmentDataCache.getInstance().getDepartment(depInfos.get(0).getDepId());
                        if (department != null) {
                            return department.getName();
                        }
                    }
                }
                return null;
            }

            @Override
            public String getGuid() {
                return perm.getScopeValue();
            }

            @Override
            public long getPermId() {
                return perm.getId();
            }
        };
    }

    private void hintIfExistRemovedAdmin(final int removedAdminPosition) {
        if (removedAdminPosition >= 0) {
            ConfirmDialog.create(SetAdminActivity.this, null, AppState.getStringRes(R.string.exist_removed_account), AppState.getStringRes(R
                    .string.iknow), false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item index is shifted by the header count to get the ListView position.
                    // Index 1 with one header scrolls to position 2.
                    mLvAdmin.smoothScrollToPosition(removedAdminPosition + mLvAdmin.getHeaderViewsCount());
                }
            }).show();
        }
    }

    /**
     * This must match the two holder classes returned by viewHolderAtPosition.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Here position is an adapter index, without the header, because it is used directly on
     * mAdminAdapter.
     */
    @Override
    public Class<? extends BaseViewHolder> viewHolderAtPosition(int position) {
        AdminItem item = mAdminAdapter.getItem(position);
        return item.isAccountInvalid() ? InvalidAdminViewHolder.class : AdminViewHolder.class;
    }

    @Override
    public boolean enabled(int position) {
        return true;
    }

    /**
     * Only the description text inside the header is registered with this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.admin_desc_text:
                showAdminDescTips();
                break;
        }
    }

    private void showAdminDescTips() {
        AdminAuthDescTipsDialog dialog = new AdminAuthDescTipsDialog(this);
        dialog.show();
    }
}

/*
 * Shows the access grants on one cloud-disk folder and lets the user add, re-role, remove or
 * transfer them. Each operation checks the network, shows a loading dialog, starts an HTTP
 * transaction through FNHttpClient and stores it in the shared trans field. Replies arrive later
 * in onReceiveRemote, which picks a branch by action code and mostly acts only when the payload is
 * the same transaction as trans. Successful adds and updates start a fresh fetch, and fetch
 * results go through updateAdapter, which sorts the metadata and rebuilds PermItem wrappers in
 * place. Member pickers return through onActivityResult, and a transfer first parks its source
 * item in permItemTransfer.
 */
package im.yixin.b.qiye.module.cloudstorage.activity;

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
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.module.cloudstorage.adapter.PermActionDelegate;
import im.yixin.b.qiye.module.cloudstorage.adapter.PermAdapter;
import im.yixin.b.qiye.module.cloudstorage.model.PermItem;
import im.yixin.b.qiye.module.cloudstorage.model.PermissionMetaData;
import im.yixin.b.qiye.module.cloudstorage.model.ScopePair;
import im.yixin.b.qiye.module.cloudstorage.viewholder.InvalidPermViewHolder;
import im.yixin.b.qiye.module.cloudstorage.viewholder.PermViewHolder;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.req.RemovePermissionReqInfo;
import im.yixin.b.qiye.network.http.res.FetchDiskPermissionResInfo;
import im.yixin.b.qiye.network.http.trans.AddFolderPermissionTrans;
import im.yixin.b.qiye.network.http.trans.FetchFolderPermissionTrans;
import im.yixin.b.qiye.network.http.trans.RemovePermissionTrans;
import im.yixin.b.qiye.network.http.trans.TransferPermissionTrans;
import im.yixin.b.qiye.network.http.trans.UpdatePermissionTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.app.qiye.session.SessionNames;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.biz.qiye.module.selector.SelectorHelper;
import im.yixin.qiye.R;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util.RemoteUtils;
import im.yixin.qiye.common.util2.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class SetPermActivity extends TActionBarActivity {

    private static final String TAG = "SetPermActivity";

    /**
     * Request codes let onActivityResult tell the add-members picker apart from the single-member
     * transfer picker.
     */
    private static final int REQUEST_CODE_ADD      = 10;
    private static final int REQUEST_CODE_TRANSFER = 11;

    /**
     * Read from the "folderId" extra in onCreate; 0 when the extra is absent.
     */
    private long       folderId;
    /**
     * Set by actionDelegate.transfer before the picker opens and cleared in onPickTransferPerm, so
     * at most one transfer is pending at a time.
     */
    private PermItem   permItemTransfer;
    private ListView   listView;
    private TextView   tvEmpty;
    private PermAdapter adapter;
    /**
     * Most recently started transaction; every operation overwrites it, so the same(trans) checks
     * in onReceiveRemote only match the reply to the latest request.
     */
    private HttpTrans trans;

    /**
     * The extra key must match the one onCreate reads with getLongExtra.
     */
    public static void start(Context context, long folderId) {
        Intent intent = new Intent(context, SetPermActivity.class);
        intent.putExtra("folderId", folderId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_clouddisk_set_perm);
        folderId = getIntent().getLongExtra("folderId", 0L);
        findViews();
        initViews();

        // Network availability only gates the first load; offline, the list keeps just its header
        // and no fetch is retried here.
        if (NetworkUtils2.isNetworkAvailable(this)) {
            loadPerms();
        } else {
            ToastUtils.showToast(this, R.string.net_broken2);
        }
    }

    /**
     * The inflated header row serves as the add-member entry, and its perm_desc child opens the
     * permission description screen instead. The adapter starts on an empty list that
     * updateAdapter later fills in place.
     */
    private void initViews() {
        // header of perm list
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_clouddisk_set_perm, listView, false);
        ((ImageView) headerView.findViewById(R.id.iv_head)).setImageResource(R.drawable.ic_cdisk_add_perm);
        ((TextView) headerView.findViewById(R.id.tv_content)).setText(R.string.team_avchat_add_member);
        headerView.findViewById(R.id.perm_desc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermDescActivity.start(SetPermActivity.this);
            }
        });
        // The header is added before setAdapter, which older Android releases require for header
        // views to show.
        listView.addHeaderView(headerView);
        listView.setHeaderDividersEnabled(true);
        listView.setDividerHeight(1);
        // adapterDelegate and actionDelegate are field initializers, so they have already run at
        // construction, before onCreate reaches this line.
        adapter = new PermAdapter(this, new ArrayList<PermItem>(), adapterDelegate, actionDelegate);
        listView.setAdapter(adapter);

    }

    private void findViews() {
        listView = findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header views, so any position below the header count is
                // the add-member header; plain taps on item rows do nothing here, and row actions
                // come through actionDelegate.
                if (position < listView.getHeaderViewsCount()) {
                    pickAddPerm();
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= listView.getHeaderViewsCount()) {
                    final PermItem permItem = (PermItem) parent.getItemAtPosition(position);
                }
                // Returning true consumes every long press, header included.
                return true;
            }
        });
        tvEmpty = findViewById(R.id.tv_empty);
        // The empty hint is clickable too and opens the same add-member picker as the header.
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickAddPerm();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_ADD) {
            onPickAddPerm(resultCode, data);
        } else if (requestCode == REQUEST_CODE_TRANSFER) {
            onPickTransferPerm(resultCode, data);
        }
    }

    // ///////////
    // request proxy
    // ///////////
    @Override
    public void onReceiveRemote(Remote remote) {
        // Action 2156 carries a FetchFolderPermissionTrans. Unlike the other branches, its failure
        // hint and list update run for any fetch reply, not only the current trans; only the
        // dialog dismissal is tied to same(trans).
        if (remote.getAction() == 2156) {
            FetchFolderPermissionTrans fetchTrans = (FetchFolderPermissionTrans) remote.getPayload();
            if (fetchTrans.same(trans)) {
                LoadingDialog.dismiss();
            }
            if (!fetchTrans.isSuccess()) {
                HttpResHintUtils.showHint(SetPermActivity.this, fetchTrans);
                return;
            }
            if (fetchTrans.isSuccess()) {
                FetchDiskPermissionResInfo resInfo = (FetchDiskPermissionResInfo) fetchTrans.getResData();
                updateAdapter(resInfo.getPerms());
                // mForLoadSid holds the sid of the fetch started by loadPerms. For example, if
                // loadPerms got sid 5, the reply with sid 5 fills the list silently, while a
                // refetch started by onPermAdd or onPermUpdate has another sid and also shows
                // set_sucess.
                if (fetchTrans.getSid() != mForLoadSid)
                    ToastUtils.showToast(this, R.string.set_sucess);
            }
        } else if (remote.getAction() == 2159) {
            // Action 2159 is the removal reply. The removed id is read back from the request data,
            // so the matching row is dropped locally without refetching.
            RemovePermissionTrans removeTrans = (RemovePermissionTrans) remote.getPayload();
            if (removeTrans.same(trans)) {
                LoadingDialog.dismiss();
            }
            if (removeTrans.same(trans)) {
                if (!removeTrans.isSuccess()) {
                    HttpResHintUtils.showHint(SetPermActivity.this, removeTrans);
                }
                if (removeTrans.isSuccess()) {
                    RemovePermissionReqInfo reqInfo = (RemovePermissionReqInfo) removeTrans.getReqData();
                    long id = reqInfo.getId(); // extract id from req
                    onPermRemove(id);
                    ToastUtils.showToast(this, R.string.cloud_disk_admin_removed);
                }
            }

        } else if (remote.getAction() == 2157) {
            // Action 2157 is the add reply; on success the list is refetched rather than patched.
            AddFolderPermissionTrans addTrans = (AddFolderPermissionTrans) remote.getPayload();
            if (addTrans.same(trans)) {
                LoadingDialog.dismiss();
            }
            if (addTrans.same(trans)) {
                if (!addTrans.isSuccess() ) {
                    // Result code 460 skips the generic hint and goes to handleOnDirDelete, which
                    // closes the screen; the update and transfer branches below do the same.
                    if (addTrans.getResCode() == 460) {
                        handleOnDirDelete();
                        return;
                    }
                    HttpResHintUtils.showHint(SetPermActivity.this, addTrans);
                }
                if (addTrans.isSuccess()) {
                    onPermAdd();
                    ToastUtils.showToast(this, R.string.add_success);
                }
            }

        } else if (remote.getAction() == 2160) {
            // Action 2160 is the role-update reply; success refetches the list through
            // onPermUpdate.
            UpdatePermissionTrans updateTrans = (UpdatePermissionTrans) remote.getPayload();
            if (updateTrans.same(trans)) {
                LoadingDialog.dismiss();
            }
            if (updateTrans.same(trans)) {
                if (!updateTrans.isSuccess()) {
                    if (updateTrans.getResCode() == 460) {
                        handleOnDirDelete();
                        return;
                    }
                    HttpResHintUtils.showHint(SetPermActivity.this, updateTrans);
                }
                if (updateTrans.isSuccess()) {
                    onPermUpdate();
                    ToastUtils.showToast(this, R.string.set_sucess);
                }
            }
        } else if (remote.getAction() == 2158) {
            // Action 2158 is the transfer reply; success closes the screen instead of refreshing
            // the list.
            TransferPermissionTrans transTrans = (TransferPermissionTrans) remote.getPayload();
            if (transTrans.same(trans)) {
                LoadingDialog.dismiss();
            }
            if (transTrans.same(trans)) {
                if (!transTrans.isSuccess()) {
                    if (transTrans.getResCode()==460) {
                        handleOnDirDelete();
                        return;
                    }
                    HttpResHintUtils.showHint(SetPermActivity.this, transTrans);
                }
                if (transTrans.isSuccess()) {
                    ToastUtils.showToast(this, R.string.transfrom_sucess);
                    finish();
                }
            }
        }
    }

    /**
     * Shows the file_has_deleted notice; acknowledging sends remote 3000/3043 with folderId and
     * then finishes this activity.
     */
    private void handleOnDirDelete(){
        ConfirmDialog.create(this, null, AppState.getStringRes(R.string.file_has_deleted), AppState.getStringRes(R.string.iknow), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoteUtils.sendRemoteWithData(3000, 3043, folderId);
                finish();
            }
        }).show();
    }

    // ///////////
    // operator
    // ///////////
    // add user/group
    private void getPicked(List<String> members, List<String> teams) {
        // Splits every current row into resolved contact ids and group guids, so the picker opens
        // with existing grantees preselected, invalid rows and the substituted owner row included.
        for (PermItem permItem : adapter.getItems()) {
            if (permItem.isContact()) {
                members.add(SessionNames.resolveContactId(permItem.getGuid()));
            } else {
                teams.add(permItem.getGuid());
            }
        }
    }

    private void pickAddPerm() {
        ArrayList<String> memberPicked = new ArrayList<>();
        ArrayList<String> teamPicked = new ArrayList<>();
        getPicked(memberPicked, teamPicked);

        SelectorFactory.launch(SetPermActivity.this, SelectorFactory.createContactsAndDepartsSelector(memberPicked, teamPicked), REQUEST_CODE_ADD);
    }

    /**
     * Runs after the add picker returns; any result other than RESULT_OK, including a cancel,
     * leaves the list untouched.
     */
    protected void onPickAddPerm(int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }

        // 提取结果
        ArrayList<String> ids = SelectorHelper.getResultDataIds();
        ArrayList<Integer> types = SelectorHelper.getResultDataTypes();
        // Results are read from SelectorHelper rather than the Intent; null or empty lists end the
        // flow.
        if (ids == null || ids.isEmpty() || types == null || types.isEmpty()) {
            return;
        }
        // ids and types are parallel lists, so mismatched lengths are treated as unusable and
        // ignored.
        if (ids.size() != types.size()) {
            return;
        }
        ArrayList<String> contacts = new ArrayList<>();
        ArrayList<String> teams = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.get(i);
            int type = types.get(i);

            // Type 1 is a contact and type 7 a group, and any other type is dropped. For example,
            // ids [a, b, c] with types [1, 7, 3] give contacts [a] and teams [b], and c is
            // discarded.
            if (type == 1) {
                contacts.add(id);
            } else if (type == 7) {
                teams.add(id);
            }
        }

        // 添加
        addPerm(contacts, teams);
    }

    /**
     * Opens a single-member picker seeded with the current grantee's guid and kind; its result
     * comes back under REQUEST_CODE_TRANSFER.
     */
    private void pickTransferPerm(String guid, boolean isContact) {
        SelectorFactory.launch(getContext(), SelectorFactory.createSingleMemberSelector(guid, isContact), REQUEST_CODE_TRANSFER);
    }

    protected void onPickTransferPerm(int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }

        // 提取结果
        ArrayList<String> ids = SelectorHelper.getResultDataIds();
        ArrayList<Integer> types = SelectorHelper.getResultDataTypes();
        if (ids == null || ids.isEmpty() || types == null || types.isEmpty()) {
            return;
        }
        if (ids.size() != types.size()) {
            return;
        }
        // Only the first selection is used; any type other than 1 is sent as a non-user scope.
        String guid = ids.get(0);
        boolean isContact = types.get(0) == 1;

        // The pending item is read and cleared before the request, so a later picker result cannot
        // reuse it; with no pending item nothing is sent.
        PermItem itemToTransfer = this.permItemTransfer;
        this.permItemTransfer = null;
        // 转移
        if (itemToTransfer != null) {
            transferPerm(itemToTransfer, guid, isContact);
        }
    }

    // data
    private int    mForLoadSid = -1;
    /**
     * Stores the initial fetch's sid so onReceiveRemote can tell it apart from later refetches; if
     * fetchFolderPermission returns null, mForLoadSid stays at its previous value.
     */
    private void loadPerms() {
        LoadingDialog.show(SetPermActivity.this);
        trans = FNHttpClient.fetchFolderPermission(folderId);
        if (trans != null)
            mForLoadSid = trans.getSid();
    }

    private void addPerm(List<String> members, List<String> teams) {
        // Proceeds only when checkNetworkBroken returns true, before any dialog is shown.
        if (!NetworkUtils2.checkNetworkBroken(SetPermActivity.this)) {
            return;
        }
        LoadingDialog.show(SetPermActivity.this);
        List<ScopePair> scopes = buildScopes(members, teams);
        trans = FNHttpClient.addFolderPermission(folderId, scopes);
    }

    /**
     * Members become scope type 1 and groups scope type 2, all with role type 3, which roleName
     * shows as role_scaner. For example, members [m1] and teams [t1, t2] give three pairs in the
     * order m1, t1, t2.
     */
    private static List<ScopePair> buildScopes(List<String> members, List<String> teams) {
        List<ScopePair> scopes = new ArrayList<>(members.size());
        for (String member : members) {
            ScopePair sp = new ScopePair();
            sp.setScopeType(1);
            sp.setScopeValue(member);
            sp.setRoleType(3);
            scopes.add(sp);
        }
        for (String team : teams) {
            ScopePair sp = new ScopePair();
            sp.setScopeType(2);
            sp.setScopeValue(team);
            sp.setRoleType(3);
            scopes.add(sp);
        }
        return scopes;
    }

    /**
     * Refetches the whole folder list so the new grants appear with their server data; the reply
     * comes back as action 2156.
     */
    private void onPermAdd() {
        trans = FNHttpClient.fetchFolderPermission(folderId);
    }

    private void removePerm(PermItem item) {
        if (!NetworkUtils2.checkNetworkBroken(SetPermActivity.this)) {
            return;
        }
        LoadingDialog.show(SetPermActivity.this);
        // Removal is keyed by the grant id plus folderId; the row leaves the list only after the
        // 2159 reply succeeds.
        trans = FNHttpClient.removePermission(item.getId(), folderId);
    }

    /**
     * Drops the first row whose id matches. If none matches, the list stays the same but is still
     * redrawn, and the empty hint is recalculated either way.
     */
    private void onPermRemove(long id) {
        Iterator<PermItem> itor = adapter.getItems().iterator();
        while (itor.hasNext()) {
            PermItem pi = itor.next();
            if (pi.getId() == id) {
                itor.remove();
                Logger.debug(TAG, "onPermRemove: remove " + pi.getName());
                break;
            }
        }
        adapter.notifyDataSetChanged();
        boolean isEmpty = isPermEmpty(adapter.getItems());
        tvEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    private void updatePerm(PermItem item, int role) {
        if (!NetworkUtils2.checkNetworkBroken(SetPermActivity.this)) {
            return;
        }
        LoadingDialog.show(SetPermActivity.this);
        // The file id comes from PermItem.getFileId, which is 0 when the metadata's file id does
        // not parse.
        trans = FNHttpClient.updatePermission(item.getId(), item.getFileId(), role);
    }

    private void onPermUpdate() {
        trans = FNHttpClient.fetchFolderPermission(folderId);
    }

    private void transferPerm(PermItem itemConvert, String guid, boolean isUser) {
        if (!NetworkUtils2.checkNetworkBroken(SetPermActivity.this)) {
            return;
        }
        LoadingDialog.show(SetPermActivity.this);
        // The target's scope type is 1 for a user and 2 otherwise, the same coding buildScopes
        // uses.
        trans = FNHttpClient.transferPermission(itemConvert.getId(), itemConvert.getFileId(),
                                                                  isUser ? 1 : 2, guid);
    }

    private void onPermTransfer() {
        trans = FNHttpClient.fetchFolderPermission(folderId);
    }

    /**
     * Sorts in place by ascending role type, then descending scope type, then newest createTime
     * first. For example, A (role 3, scope 1, time 100), B (role 3, scope 2, time 50) and C (role
     * 1) sort to C, B, A.
     */
    private static void sortPerms(List<PermissionMetaData> perms) {
        Collections.sort(perms, new Comparator<PermissionMetaData>() {
            @Override
            public int compare(PermissionMetaData pd1, PermissionMetaData pd2) {
                int cr = pd1.getRoleType() - pd2.getRoleType();
                if (cr != 0) {
                    return cr >= 0 ? 1 : -1;
                }
                cr = pd1.getScopeType() - pd2.getScopeType();
                if (cr != 0) {
                    return cr <= 0 ? 1 : -1;
                }
                long ct = pd1.getCreateTime() - pd2.getCreateTime();
                return ct < 0L ? 1 : (ct > 0L ? -1 : 0);
            }
        });
    }

    /**
     * The adapter's own list is cleared and refilled rather than replaced, so the adapter keeps
     * the same list reference that getPicked and onPermRemove later read.
     */
    private void updateAdapter(List<PermissionMetaData> metaDatas) {
        // add to adapter items
        sortPerms(metaDatas);
        List<PermItem> items = adapter.getItems();
        items.clear();
        int pos = -1;
        for (int i = 0; i < metaDatas.size(); i++) {
            PermissionMetaData pd = metaDatas.get(i);
            int scopeType = pd.getScopeType();
            // Only scope types 1 and 2 become list items; other metadata is dropped. pos therefore
            // indexes items, not metaDatas.
            if (scopeType == 1 || scopeType == 2) {
                PermItem item = makePermItem(pd);
                // An invalid row with role 1 is replaced by fakePermItem and shown as valid. Other
                // invalid rows stay, and pos keeps the index of the last one: invalid rows at item
                // indices 2 and 5 leave pos at 5.
                if (item.isInvalid()) {
                    if (item.getRole() == 1) {
                        item = fakePermItem(item, pd);
                    } else {
                        pos = items.size();
                    }
                }
                items.add(item);
            }
        }
        // update adapter
        adapter.notifyDataSetChanged();
        // hint removed account
        if (pos >= 0) {
            // The removed-account dialog appears only when at least one invalid non-owner row
            // exists.
            hintExistsRemoved(pos);
        }
        // ensure vis
        boolean isEmpty = isPermEmpty(adapter.getItems());
        tvEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * The list counts as empty unless some row has a role other than 0 or 1. For example, [owner]
     * gives true and shows the hint, while [owner, role 3] gives false.
     */
    private boolean isPermEmpty(List<PermItem> items) {
        boolean isEmpty = true;
        if (items != null && items.size() != 0) {
            for (PermItem it : items) {
                if (it.getRole() != 1 && it.getRole() != 0) {
                    isEmpty = false;
                    break;
                }
            }
        }
        return isEmpty;
    }

    /**
     * Wraps an invalid owner row. Id, file, role, contact flag and department come from the
     * original, while the guid is the current account. The name is looked up for that account,
     * with enterprise_superior as the fallback, and isInvalid is false, so the row uses
     * PermViewHolder and never sets pos.
     */
    private static PermItem fakePermItem(final PermItem permItem, final PermissionMetaData pd) {
        return new PermItem() {
            @Override
            public long getId() {
                return permItem.getId();
            }

            @Override
            public long getFileId() {
                return permItem.getFileId();
            }

            @Override
            public int getRole() {
                return permItem.getRole();
            }

            @Override
            public boolean isContact() {
                return permItem.isContact();
            }

            @Override
            public String getGuid() {
                return AppState.getAccount();
            }

            @Override
            public String getName() {
                String name = permItem!=null ? ContactsDataCache.getInstance().getContactName(getGuid()) : null;
                if (TextUtils.isEmpty(name)) {
                    name = AppState.getStringRes(R.string.enterprise_superior);
                }
                return name;
            }

            @Override
            public String getDepartId() {
                return permItem.getDepartId();
            }

            @Override
            public String getDepartName() {
                return permItem.getDepartName();
            }

            @Override
            public boolean isInvalid() {
                return false;
            }
        };
    }

    /**
     * Returns a live view of the metadata: every getter reads perm when called instead of copying
     * values up front.
     */
    private static PermItem makePermItem(final PermissionMetaData perm) {
        PermItem item = new PermItem() {
            @Override
            public long getId() {
               return perm.getId();
            }

            @Override
            public long getFileId() {
                long folderId = 0;
                try {
                    // The metadata stores the file id as a string; an unparsable value yields 0.
                    folderId = Long.parseLong(perm.getFileId());
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
                return folderId;
            }

            @Override
            public int getRole() {
                return perm.getRoleType();
            }

            @Override
            public boolean isInvalid() {
                // Scope state 2 marks a grant whose account or group is no longer valid, which
                // selects InvalidPermViewHolder.
                return perm.getScopeState()==2;
            }

            @Override
            public boolean isContact() {
                return perm.getScopeType()==1;
            }

            @Override
            public String getGuid() {
                return perm.getScopeValue();
            }

            @Override
            public String getName() {
                return perm.getScopeName();
            }

            @Override
            public String getDepartId() {
                // For a group scope the scope value is itself the department id. For a contact it
                // is the first department of the cached contact, or null when the contact or its
                // departments are missing, and any other scope type gives "".
                int scopeType = perm.getScopeType();
                String scopeValue = perm.getScopeValue();
                if (scopeType == 2) {
                    return scopeValue;
                }
                if (scopeType == 1) {
                    Contact contact = ContactsDataCache.getInstance().getContactByGuid(scopeValue);
                    List<Contact.DepInfo> depInfos = contact!=null?contact.getDepInfos():null;
                    Contact.DepInfo depInfo =  depInfos!=null&&depInfos.size()>0 ? depInfos.get(0):null;
                    return depInfo!=null ? depInfo.getDepId() : null;
                }
                return "";
            }

            @Override
            public String getDepartName() {
                // Invalid rows give "" without a cache lookup; a department missing from the cache
                // gives null.
                if (isInvalid()) {
                    return "";
                }
                String departId = getDepartId();
                Department depart = DepartmentDataCache.getInstance().getDepartment(departId);
                return depart!=null ? depart.getName() : null;
            }
        };
        return item;
    }

    /**
     * List positions count header views, so the item index is offset by the header count before
     * scrolling: pos 5 with one header scrolls to position 6.
     */
    private void hintExistsRemoved(final int pos) {
        ConfirmDialog.create(this, null, AppState.getStringRes(R.string.exist_removed_account),
                                    AppState.getStringRes(R.string.iknow), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ensure visible
                        listView.smoothScrollToPosition(
                            pos + listView.getHeaderViewsCount()
                        );
                    }
                }
        ).show();
    }
    // ///////////
    // view holder
    // ///////////
    private final ViewHolderProvider adapterDelegate = new ViewHolderProvider() {
        // Gets adapter item positions, without the header, and chooses between two holder classes,
        // which matches the count of 2 from getViewTypeCount.
        @Override
        public Class<? extends BaseViewHolder> viewHolderAtPosition(int position) {
            PermItem item = adapter.getItem(position);
            return item.isInvalid() ? InvalidPermViewHolder.class : PermViewHolder.class;
        }

        @Override
        public boolean enabled(int position) {
            return true;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
    };

    /**
     * Any role outside 1 to 3 gives an empty string, so the update dialog is then formatted with
     * an empty role name.
     */
    private static String roleName(int role) {
        if (role == 1) {
            return AppState.getStringRes(R.string.role_owner); // 权限拥有者
        } else if (role == 2) {
            return AppState.getStringRes(R.string.role_editor); // 编辑者
        } else if (role == 3) {
            return AppState.getStringRes(R.string.role_scaner); // 只读者
        }
        return "";
    }

    /**
     * Row callbacks from the view holders. update and remove ask for confirmation before any
     * request is sent. transfer sends nothing itself and resumes in onPickTransferPerm once the
     * picker returns.
     */
    private final PermActionDelegate actionDelegate = new PermActionDelegate() {
        @Override
        public void update(final PermItem subject, final int role) {
            ConfirmDialog.create(getContext(), AppState.getFormattedString(R.string.set_perm_dialog_tips, roleName(role)), "",
                                                AppState.getStringRes(R.string.settings_title), AppState.getStringRes(R.string.cancel), false, new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void doOkAction() {
                                updatePerm(subject, role);
                            }

                            @Override
                            public void doCancelAction() {
                                // nop
                            }
                        }
            ).show();
        }

        @Override
        public void remove(final PermItem item) {
            // dialog
            String permName = item.getName();
            // An empty grantee name falls back to a generic this_user label in the removal prompt.
            if (TextUtils.isEmpty(permName)) {
                permName = AppState.getStringRes(R.string.this_user); // 此成员
            }
            // 确认移除?
            ConfirmDialog.create(getContext(), AppState.getFormattedString(R.string.klickout_tips, permName), "",
                                                AppState.getStringRes(R.string.klickout), AppState.getStringRes(R.string.cancel), false, new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void doOkAction() {
                                SetPermActivity.this.removePerm(item);
                            }

                            @Override
                            public void doCancelAction() {
                                // nop
                            }
                        }
            ).show();
        }

        @Override
        public void transfer(final PermItem item) {
            // The item must be stored before the picker launches, because onPickTransferPerm reads
            // it back once the result arrives.
            SetPermActivity.this.permItemTransfer = item;
            SetPermActivity.this.pickTransferPerm(item.getGuid(), item.isContact());
        }
    };
}

/*
 * Hosts a contact selection screen by placing one ContactSelectFragment in a fragment container
 * and handing it the SelectorOptions read from the launch intent under "EXTRA_DATA". The two
 * static starters write the options under that key and launch for a result from either an activity
 * or a fragment. Back key, home button and back press first let the fragment act through its own
 * methods. Results from child screens are routed by request code: some feed a list back into
 * fragment.createAdminSelector, others merge a team's members into the current selection, and any
 * other successful result is passed up before closing. For option types 65540 and 65542 the
 * contact tree cache is told not to refresh while the screen is open and is refreshed again in
 * finish().
 */
package im.yixin.b.qiye.module.selector.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.VisiblePermissionHelper;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.model.DepartmentContact;
import im.yixin.b.qiye.module.contact.model.PhoneTeamMemberContact;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.biz.qiye.module.selector.SelectorHelper;
import im.yixin.biz.qiye.module.selector.SelectorOptions;
import im.yixin.b.qiye.module.selector.fragment.ContactSelectFragment;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 联系人选择容器
 */
public class ContactSelectActivity extends TActionBarActivity {

    private SelectorOptions selectData;
    private ContactSelectFragment fragment;

    /**
     * The context is cast to Activity, so passing a non-activity Context throws ClassCastException
     * instead of launching.
     */
    public static void startForContext(Context ctx, SelectorOptions options, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_DATA", options);
        intent.setClass(ctx, ContactSelectActivity.class);
        ((Activity) ctx).startActivityForResult(intent, requestCode);
    }

    /**
     * The result is delivered to the fragment because its own startActivityForResult is used. The
     * fragment must be attached, since getActivity() supplies the context for the intent.
     */
    public static void startForFragment(Fragment frag, SelectorOptions options, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_DATA", options);
        intent.setClass(frag.getActivity(), ContactSelectActivity.class);
        frag.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_fragment_container);

        // init data before fragment
        initData();

        // add fragment
        initFragment();
        addFragment(fragment);
        // Visibility permissions are requested only when no update time tag is stored (value 0)
        // and the helper holds no info yet, so later openings skip the request once either exists.
        if (AccountPrefs.getUpdateVisibleTimetag() == 0 && VisiblePermissionHelper.visibleInfo == null) {
            FNHttpClient.getVisiblePermission();
        }
    }

    /**
     * Must run after initData, because it reads selectData.customization; the fragment receives
     * the same options under the same "EXTRA_DATA" key the intent used.
     */
    private void initFragment() {
        fragment = new ContactSelectFragment();
        fragment.setCustomization(selectData.customization);
        fragment.setContainerId(R.id.fragment_container);

        Bundle arguments = new Bundle();
        arguments.putSerializable("EXTRA_DATA", selectData);
        fragment.setArguments(arguments);
    }

    private void initData() {
        selectData = (SelectorOptions) getIntent().getSerializableExtra("EXTRA_DATA");
        setTitle(selectData.title);
        // While one of these two types is shown, tree refreshes are blocked; finish() calls
        // refreshTree under the identical condition, so the two checks must stay in step.
        if (selectData!= null && (selectData.type == 65540 || selectData.type == 65542)) {
            ContactTreeCache.getInstance().cantRefreshTree();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On a back key press the fragment gets the first chance: if createTeamTypeSelector()
        // returns true the key is consumed and the screen stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (fragment != null) {
                if (fragment.createTeamTypeSelector()) {
                    return true;
                }
            }

            return super.onKeyDown(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home arrow follows the same pattern with createTeamOnlySelector().
        if (item.getItemId() == android.R.id.home) {
            if (fragment != null) {
                if (fragment.createTeamOnlySelector()) {
                    return true;
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The fragment call runs only for its side effects; its result is ignored and the default
        // back handling always follows.
        if (fragment != null) {
            fragment.createMultiContactSelector();
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        showKeyboard(false);
        if (selectData != null && (selectData.type == 65540 || selectData.type == 65542)) {
            ContactTreeCache.getInstance().refreshTree();
        }
        super.finish();
    }

    @Override
    public void onReceiveRemote(Remote remote) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 111 is checked before any result code, so it runs for every result. The list is
        // read from SelectorHelper's cached intent under "data", not from the returned Intent, and
        // a missing list becomes an empty one.
        if (requestCode == 111) {
            ArrayList<IContact> contacts = (ArrayList<IContact>) SelectorHelper.getCachedIntent().getSerializableExtra("data");
            if (contacts == null) {
                contacts = new ArrayList<>();
            }
            fragment.createAdminSelector(contacts);
            return;
        } else if (resultCode == RESULT_CANCELED && data != null) {
            fragment.createAdminSelector((List<IContact>) SelectorHelper.getCachedIntent().getSerializableExtra("data"));
            return;
        } else if (requestCode == 107 && resultCode == RESULT_OK) {
            List<IContact> allSelect = fragment.createEmailSelector().getSelectedContacts();
            ArrayList<String> allDataIds = new ArrayList<>();
            for (IContact contact : allSelect) {
                allDataIds.add(contact.getContactId());
            }
            SelectorOptions copyIntent = SelectorFactory.deriveSelectorWithSelection(allDataIds, allSelect, selectData);
            SelectorFactory.launch(this, copyIntent, 106);
            return;
        } else if (requestCode == 108 && resultCode == RESULT_OK) {
            // Code 108 merges team members filtered by phone rules; code 110 merges team members
            // without those rules.
            addPhoneTeamMembers();
            return;
        } else if (requestCode == 110 && resultCode == RESULT_OK) {
            addTeamMembers();
            return;
        } else if(resultCode == Activity.RESULT_OK){
            setResult(Activity.RESULT_OK, data);
            finish();
        }

    }

    /**
     * Takes the team ID as the first entry of SelectorHelper's result IDs and appends that team's
     * cached members to the current selection. The set is seeded with non-department IDs so
     * members already chosen are skipped. Example: selection {A}, team [A, B, self] with
     * isSelfSelected true adds only B.
     */
    private void addTeamMembers() {
        String teamId = SelectorHelper.getResultDataIds().get(0);
        List<TeamMember> list = TeamCache.getInstance().getMembersInTeam(teamId);
        if (list != null && list.size() > 0) {
            List<IContact> selectedContacts = fragment.createEmailSelector().getSelectedContacts();
            Set<String> selectIds = new HashSet<>();
            for (IContact select : selectedContacts) {
                if (!(select instanceof DepartmentContact)) {
                    selectIds.add(select.getContactId());
                }
            }
            for (TeamMember member : list) {
                im.yixin.b.qiye.module.contact.model.Contact contact = ContactsDataCache.getInstance().getContact(member.getAccount());
                if (contact != null) {
                    // The current user is left out only when selectData.isSelfSelected is true;
                    // otherwise self is added like any other member.
                    boolean ifself = TextUtils.equals(AppState.getAccount(), contact.getUserId()) && selectData.isSelfSelected;
                    // The add runs before the self test, so the user's ID is recorded in the set
                    // even when it is not appended.
                    boolean add = selectIds.add(contact.getContactId());
                    if (!ifself && add) {
                        selectedContacts.add(new ContactsContact(contact));
                    }

                }
            }
            // The whole list, old and new entries, goes back to the fragment; a team with no
            // cached members changes nothing.
            fragment.createAdminSelector(selectedContacts);
        }
    }

    /**
     * Same merge as addTeamMembers, but the current user is always skipped, and a member is added
     * only if its mobile visibility value is not 2 and its country code is "86"; entries are
     * wrapped as PhoneTeamMemberContact.
     */
    private void addPhoneTeamMembers() {
        // 获取群成员列表
        String teamId = SelectorHelper.getResultDataIds().get(0);
        List<TeamMember> list = TeamCache.getInstance().getMembersInTeam(teamId);
        if (list != null && list.size() > 0) {

            List<IContact> selectedContacts = fragment.createEmailSelector().getSelectedContacts();

            Set<String> selectIds = new HashSet<>();
            for (IContact select : selectedContacts) {
                if (!(select instanceof DepartmentContact)) {
                    selectIds.add(select.getContactId());
                }
            }
            for (TeamMember member : list) {
                Contact contact = ContactsDataCache.getInstance().getContact(member.getAccount());
                if (contact != null) {
                    boolean ifself = TextUtils.equals(AppState.getAccount(), contact.getUserId());
                    boolean invisible_invalid = contact.getIsMobileVisible() == 2;
                    boolean isSameCountryCode = "86".equals(contact.getCountryCode());
                    // 电话去重
                    boolean add = selectIds.add(contact.getContactId());
                    if (!ifself && add && !invisible_invalid && isSameCountryCode) {
                        selectedContacts.add(new PhoneTeamMemberContact(member, contact));
                    }
                }
            }
            fragment.createAdminSelector(selectedContacts);
        }

    }
}

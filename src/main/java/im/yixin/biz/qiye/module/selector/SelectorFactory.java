/*
 * Builds ready-made SelectorOptions configurations for the contact selection screen and starts
 * that screen through ContactSelectActivity. The factory methods fill in a type code, a title,
 * selection limits and some of three ContactItemFilter callbacks (itemFilter,
 * itemSelectedDisabledFilter, itemNotSelectDisableFilter). Some also attach a ResultHandler that
 * copies the chosen contacts into named Intent extras such as RESULT_DATA_ID, guids, emails or
 * TelContacts. Several ContactsCustomization builders add function items whose clicks call launch
 * with a fixed request code, so one selector can open another. deriveSelector and
 * deriveSelectorWithSelection build follow-up options from an existing one, and
 * createAvchatSelector also writes the static SelectorResultHandler.selfAccountId, which is shared
 * process-wide.
 */
package im.yixin.biz.qiye.module.selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.qiye.common.util.NumberParser;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsCustomization;
import im.yixin.b.qiye.module.contact.FuncItem;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItemFilter;
import im.yixin.b.qiye.module.contact.item.LabelItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.model.DepartNumberContactsContact;
import im.yixin.b.qiye.module.contact.model.DepartmentContact;
import im.yixin.b.qiye.module.contact.model.PhoneContact;
import im.yixin.b.qiye.module.contact.model.PhoneTeamMemberContact;
import im.yixin.b.qiye.module.contact.viewholder.BaseContactViewHolder;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.b.qiye.module.team.contact.TeamMemberContact;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择器工程
 */
public final class SelectorFactory {

    /**
     * Starts the selector from any Context by passing the options and request code unchanged to
     * ContactSelectActivity.startForContext; the function-item customizations below use this entry
     * point for their nested selectors.
     */
    public static void launch(Context context, SelectorOptions options, int requestCode) {
        ContactSelectActivity.startForContext(context, options, requestCode);
    }

    /**
     * Same as launch, but hands a Fragment to ContactSelectActivity.startForFragment instead of a
     * Context.
     */
    public static void launchFromFragment(Fragment fragment, SelectorOptions options, int requestCode) {
        ContactSelectActivity.startForFragment(fragment, options, requestCode);
    }

    /**
     * 全客户单选
     */
    public static SelectorOptions createAllContactsSelector() {
        // Single-choice selector over type 65540 with no index bar and no result handler. Unlike
        // createContactSelector it sets no request code, and it puts both the self check and the
        // empty-account check into the not-selectable filter.
        SelectorOptions options = new SelectorOptions();
        options.type = 65540;
        options.emptyText = AppState.getStringRes(R.string.no_data);
        options.title = AppState.getStringRes(R.string.select_member);
        options.multi = false;
        options.showABC = false;

        // Returns true for a ContactItem that is the signed-in user or has no user id. Label rows
        // and other item kinds always fall through to false, so only real contact rows can be
        // blocked.
        options.itemNotSelectDisableFilter = new ContactItemFilter() {
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof ContactItem) {
                    ContactItem contactItem = (ContactItem) item;
                    if (isSelfContact(contactItem) || isEmptyAccountContact(contactItem)) {
                        return true;
                    }
                }
                return false;
            }
        };

        return options;
    }

    /**
     * 部门单选选择器
     *
     * @param requestCode 请求码
     * @param title 选择器标题
     */
    public static SelectorOptions createDepartmentSelector(final int requestCode, String title) {
        // Single-department selector. Departments are selectable, the department tree is loaded
        // through isGetDepartment, and the caller's requestCode is stored on the options rather
        // than passed to launch.
        SelectorOptions options = new SelectorOptions();
        options.type = 7;
        options.emptyText = "";
        options.title = title;
        options.requestCode = requestCode;
        options.showABC = false;
        options.isCanSelectDepartment = true;
        // 只能单选
        options.multi = false;
        // 开启部门树解析
        options.isGetDepartment = true;

        // Copies the picked departments into two parallel lists, so index i of RESULT_DATA_ID
        // matches index i of RESULT_DATA_NAME. Every selected item is cast to DepartmentContact,
        // so the selection must hold only departments. The initial capacity of 1 matches single
        // choice, but the lists still grow if more items arrive; an empty selection writes two
        // empty lists.
        options.selectorDatasHandler = new ResultHandler() {
            @Override
            public void handler(Intent intent, List<IContact> selectedDatas) {
                ArrayList<String> idList = new ArrayList<String>(1);
                ArrayList<String> nameList = new ArrayList<String>(1);
                for (IContact contact : selectedDatas) {
                    DepartmentContact departmentContact = (DepartmentContact) contact;
                    idList.add(departmentContact.getContactId());
                    nameList.add(departmentContact.getDisplayName());
                }
                intent.putStringArrayListExtra("RESULT_DATA_ID", idList);
                intent.putStringArrayListExtra("RESULT_DATA_NAME", nameList);
            }
        };

        // 屏蔽自己
        options.itemSelectedDisabledFilter = new ContactItemFilter() {
            // Returns true only for the user's own contact row, via isSelfContact; department rows
            // and labels give false.
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof ContactItem) {
                    if (isSelfContact((ContactItem) item)) {
                        return true;
                    }
                }
                return false;
            }
        };

        // 屏蔽空联系人
        options.itemNotSelectDisableFilter = new ContactItemFilter() {
            // Returns true for contact rows whose user id is null or empty, as decided by
            // isEmptyAccountContact.
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof ContactItem) {
                    if (isEmptyAccountContact((ContactItem) item)) {
                        return true;
                    }
                }
                return false;
            }
        };

        return options;
    }

    /**
     * 增加已选部门id的选择器
     *
     * @param selectedDepartIds 已经选择的部门id
     */
    public static SelectorOptions createDepartmentSelectorWithSelected(final int requestCode, ArrayList<String> selectedDepartIds, String title) {
        // Multi-select department picker. The given department ids go into
        // alreadySelectedAccounts, so they are handed to the selector as its starting selection; a
        // null list is stored as null.
        SelectorOptions options = new SelectorOptions();
        options.type = 7;
        options.emptyText = "";
        options.title = title;
        options.requestCode = requestCode;
        options.showABC = false;
        options.isCanSelectDepartment = true;
        options.alreadySelectedAccounts = selectedDepartIds;
        // 可多选
        options.multi = true;
        // 开启部门树解析
        options.isGetDepartment = true;
        // 只取部门，不取部门下的人员
        options.selectorDatasHandler = new ResultHandler() {
            // Unlike the single-choice handler, this one checks instanceof and drops any selected
            // item that is not a DepartmentContact. People picked together with departments
            // therefore never reach RESULT_DATA_ID or RESULT_DATA_NAME, and the two lists stay
            // parallel.
            @Override
            public void handler(Intent intent, List<IContact> selectedDatas) {
                ArrayList<String> idList = new ArrayList<>();
                ArrayList<String> nameList = new ArrayList<>();
                for (IContact contact : selectedDatas) {
                    if (contact instanceof DepartmentContact) {
                        DepartmentContact departmentContact = (DepartmentContact) contact;
                        idList.add(departmentContact.getContactId());
                        nameList.add(departmentContact.getDisplayName());
                    }
                }
                intent.putStringArrayListExtra("RESULT_DATA_ID", idList);
                intent.putStringArrayListExtra("RESULT_DATA_NAME", nameList);
            }
        };

        // 屏蔽自己
        options.itemSelectedDisabledFilter = new ContactItemFilter() {
            // Blocks only the user's own row; every non-contact item returns false.
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof ContactItem) {
                    if (isSelfContact((ContactItem) item)) {
                        return true;
                    }
                }
                return false;
            }
        };

        // 屏蔽空联系人
        options.itemNotSelectDisableFilter = new ContactItemFilter() {
            // Blocks rows whose user id is null or empty; department rows are not ContactsContact
            // and so are never treated as empty.
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof ContactItem) {
                    if (isEmptyAccountContact((ContactItem) item)) {
                        return true;
                    }
                }
                return false;
            }
        };

        return options;
    }

    /**
     * 联系人选择器，屏蔽自己和空联系人
     */
    public static SelectorOptions createContactSelector() {
        // Default contact selector with request code 101 and the standard empty text; multi is
        // left at the SelectorOptions default.
        SelectorOptions options = new SelectorOptions();
        options.type = 65540;
        options.emptyText = AppState.getStringRes(R.string.no_data);
        options.title = AppState.getStringRes(R.string.select_member);
        options.requestCode = 101;
        options.showABC = false;

        // Returns isSelfContact directly for contact rows. Self rows go to the selected-disabled
        // filter here, while empty accounts go to the not-select filter below;
        // createAllContactsSelector puts both into the not-select filter instead.
        options.itemSelectedDisabledFilter = new ContactItemFilter() {
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof ContactItem) {
                    return isSelfContact((ContactItem) item);
                }
                return false;
            }
        };

        // Returns isEmptyAccountContact directly, so only rows with a null or empty user id give
        // true.
        options.itemNotSelectDisableFilter = new ContactItemFilter() {
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof ContactItem) {
                    return isEmptyAccountContact((ContactItem) item);
                }
                return false;
            }
        };

        return options;
    }

    /**
     * 视频聊天——添加联系人
     */
    public static SelectorOptions createAvchatSelector(final String accountId) {
        // Selector for adding people to a video call, request code 105, with the add-member title
        // and no empty text set.
        SelectorOptions options = new SelectorOptions();
        options.type = 65540;
        options.requestCode = 105;
        options.showABC = false;
        options.title = AppState.getStringRes(R.string.team_avchat_add_member);
        // Only ContactItems wrapping a ContactsContact are tested, so department and other rows
        // are never disabled here. A row is disabled when it is the user's own or its contact id
        // equals accountId; with accountId "a1", a row whose id is "a1" gives true. Because equals
        // is called on the row's id, a null accountId never matches.
        options.itemSelectedDisabledFilter = new ContactItemFilter() {
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof ContactItem &&
                        ((ContactItem) item).getContact() instanceof ContactsContact) {
                    ContactItem contactItem = (ContactItem) item;
                    // 屏蔽自己
                    if (isSelfContact(contactItem)) {
                        return true;
                    }
                    // 屏蔽传入的账号
                    if (contactItem.getContact().getContactId().equals(accountId)) {
                        return true;
                    }
                }
                return false;
            }
        };

        // Blocks rows with no user id through the not-select filter, separate from the self and
        // accountId checks above.
        options.itemNotSelectDisableFilter = new ContactItemFilter() {
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof ContactItem) {
                    if (isEmptyAccountContact((ContactItem) item)) {
                        return true;
                    }
                }
                return false;
            }
        };

        // Writes the static SelectorResultHandler.selfAccountId before returning, so the value is
        // global and reflects whichever avchat selector was built last; no other method in this
        // class touches it.
        SelectorResultHandler.selfAccountId = accountId;
        return options;
    }

    /**
     * 邀请成员选择器
     */
    public static SelectorOptions createTeamInviteSelector(final String teamId, final List<String> hadMembers) {
        // Team invite selector: the team id is stored on the options, the request code is 103 and
        // the index bar is off.
        SelectorOptions options = new SelectorOptions();
        options.teamId = teamId;
        options.title = AppState.getStringRes(R.string.team_avchat_add_member);
        options.emptyText = AppState.getStringRes(R.string.no_data);
        options.showABC = false;
        options.type = 65540;
        options.requestCode = 103;

        // DepartmentContact rows return false before the membership check, so departments stay
        // selectable. Any other contact row whose id is in hadMembers returns true. hadMembers is
        // captured by reference and read each time the filter runs, so it must be non-null and
        // later changes to the list are seen.
        options.itemSelectedDisabledFilter = new ContactItemFilter() {
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof ContactItem) {
                    ContactItem contactItem = (ContactItem) item;
                    if (contactItem.getContact() instanceof DepartmentContact) {
                        return false;
                    }
                    if (hadMembers.contains(contactItem.getContact().getContactId())) {
                        return true;
                    }
                }

                return false;
            }
        };

        // Blocks rows with a null or empty user id; self rows are not checked in this selector.
        options.itemNotSelectDisableFilter = new ContactItemFilter() {
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof ContactItem) {
                    if (isEmptyAccountContact((ContactItem) item)) {
                        return true;
                    }
                }
                return false;
            }
        };
        return options;
    }
    /**
     * 创建管理员选择
     * @param hadSelectedGuids  已经选择的管理员
     */
    public static SelectorOptions createAdminSelector(final List<String> hadSelectedGuids) {
        // Admin picker over type 65540; no request code is set here, so the caller supplies one to
        // launch.
        SelectorOptions options = new SelectorOptions();
        options.title = AppState.getStringRes(R.string.add_administrator);
        options.emptyText = AppState.getStringRes(R.string.no_data);
        options.showABC = false;
        options.type = 65540;

        // hadSelectedGuids is null-checked, so passing null means no row is disabled; otherwise a
        // row is disabled when its contact id appears in the list.
        options.itemSelectedDisabledFilter = new ContactItemFilter() {
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof ContactItem) {
                    ContactItem contactItem = (ContactItem) item;
                    if (hadSelectedGuids != null && hadSelectedGuids.contains(contactItem.getContact().getContactId())) {
                        return true;
                    }
                }
                return false;
            }
        };

        // Always returns false, so no row is blocked by this filter in this selector, not even the
        // user's own row or empty accounts.
        options.itemNotSelectDisableFilter = new ContactItemFilter() {
            @Override
            public boolean filter(BaseContactItem item) {
                return false;
            }
        };

        // Each selected item is cast to ContactsContact and its guid added under "guids", so every
        // selected item must be a ContactsContact. Order follows the selection list.
        options.selectorDatasHandler = new ResultHandler() {
            @Override
            public void handler(Intent intent, List<IContact> selectedDatas) {
                ArrayList<String> selectedGuids = new ArrayList<String>();
                for (IContact contact : selectedDatas) {
                    selectedGuids.add(((ContactsContact) contact).getContact().getGuid());
                }
                intent.putStringArrayListExtra("guids", selectedGuids);
            }
        };
        //最大个数限制
        int max = 200 - (null == hadSelectedGuids ? 0 : hadSelectedGuids.size());
        // The cap is 200 minus the admins already chosen, floored at 0. With 150 existing guids
        // max is 50; with 230 it becomes -30 and is clamped to 0; a null list leaves the full 200.
        options.maxSelectNum = max < 0 ? 0 : max;
        options.maxSelectedTip = AppState.getStringRes(R.string.select_admin_member_max);
        return options;
    }

    /**
     * 混合选择
     */
    public static SelectorOptions createContactsAndDepartsSelector(final List<String> hadSelectedContacts, final List<String> hadSelectedDeparts) {
        // Mixed picker where people and departments can both be chosen. hybridContactAndDepart
        // marks this mode, and maxSelectNum is set to the largest int value.
        SelectorOptions options = new SelectorOptions();
        options.hybridContactAndDepart = true;
        options.title = AppState.getStringRes(R.string.team_avchat_add_member);
        options.emptyText = AppState.getStringRes(R.string.no_data);
        options.showABC = false;
        options.type = 65540;

        // Department rows are looked up in hadSelectedDeparts and every other contact row in
        // hadSelectedContacts, so an id present only in the other list does not disable the row.
        // Both lists are read without a null check, so both must be non-null.
        options.itemSelectedDisabledFilter = new ContactItemFilter() {
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof ContactItem) {
                    IContact contact = ((ContactItem) item).getContact();
                    if (contact instanceof DepartmentContact) {
                        return hadSelectedDeparts.contains(contact.getContactId());
                    } else {
                        return hadSelectedContacts.contains(contact.getContactId());
                    }
                }
                return false;
            }
        };

        options.maxSelectNum = Integer.MAX_VALUE;
        return options;
    }

    /**
     * 创建单选个人选择
     */
    public static SelectorOptions createSingleMemberSelector(final String selectedId, final boolean isContact) {
        // Single-person selector with the department tree and department selection both switched
        // off and the index bar hidden.
        SelectorOptions options = new SelectorOptions();
        options.isGetDepartment = false;
        options.isCanSelectDepartment = false;
        options.multi = false;
        options.title = AppState.getStringRes(R.string.select_single_member);
        options.emptyText = AppState.getStringRes(R.string.no_data);
        options.showABC = false;
        options.type = 65540;

        // Returns true for the one row whose contact id equals selectedId, but only among the kind
        // chosen by isContact: with isContact true only non-department rows are compared, with
        // isContact false only DepartmentContact rows. With selectedId "d1" and isContact false, a
        // department with id "d1" gives true and a person with id "d1" gives false. selectedId
        // must be non-null because equals is called on it.
        options.itemFilter = new ContactItemFilter() {
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof ContactItem) {
                    IContact contact = ((ContactItem) item).getContact();
                    if (contact instanceof DepartmentContact) {
                        if (!isContact) {
                            return selectedId.equals(contact.getContactId());
                        }
                    } else {
                        if (isContact) {
                            return selectedId.equals(contact.getContactId());
                        }
                    }
                }
                return false;
            }
        };
        return options;
    }

    /**
     * 创建管理员添加
     * @param tid 群组ID
     */
    public static SelectorOptions createAdminPickerSelector(String tid) {
        // Adds team admins: type 3 listing with the team id, index bar on, multi-select and
        // request code 100.
        SelectorOptions options = new SelectorOptions();
        options.teamId = tid;
        options.title = AppState.getStringRes(R.string.add_administrator);
        options.showABC = true;
        options.type = 3;

        // 屏蔽群主和管理员
        options.itemSelectedDisabledFilter = new ContactItemFilter() {
            // Label rows return false; every other item is cast to ContactItem and then
            // TeamMemberContact, so the list for this type must contain only labels and team
            // member rows. Any member whose type is not TeamMemberType.Normal returns true.
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof LabelItem) {
                    return false;
                }
                TeamMemberContact contact = (TeamMemberContact) ((ContactItem) item).getContact();
                return contact.getTeamMember().getType() != TeamMemberType.Normal;
            }
        };

        // 筛选掉自己
        options.itemFilter = new ContactItemFilter() {
            // Uses the same casts as the filter above and returns true for the row whose contact
            // id equals AppState.getAccount().
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof LabelItem) {
                    return false;
                }
                TeamMemberContact contact = (TeamMemberContact) ((ContactItem) item).getContact();
                return contact.getContactId().equals(AppState.getAccount());
            }
        };

        options.multi = true;
        options.requestCode = 100;

        return options;
    }

    /**
     * 创建群主选择，群主转让场景
     * @param tid 群组ID
     */
    public static SelectorOptions createOwnerSelector(String tid) {
        // Owner transfer picker: single choice, index bar on and team id set; no request code is
        // stored.
        final SelectorOptions options = new SelectorOptions();
        options.teamId = tid;
        options.showABC = true;
        options.title = AppState.getStringRes(R.string.team_owner_authorize);
        options.type = 3;

        // Returns true for members of type Owner or Apply; Normal members and any other type give
        // false. Label rows return false before the cast to TeamMemberContact.
        options.itemFilter = new ContactItemFilter() {
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof LabelItem) {
                    return false;
                }
                TeamMemberContact contact = (TeamMemberContact) ((ContactItem) item).getContact();
                return contact.getTeamMember().getType() == TeamMemberType.Owner || contact.getTeamMember().getType() == TeamMemberType.Apply;
            }
        };

        options.multi = false;
        return options;
    }

    /**
     * 创建群发"@"的选择器
     * @param teamId 群组ID
     */
    public static SelectorOptions createTeamMemberSelector(String teamId) {
        // @-mention picker over the team's members: single choice, index bar on, with the function
        // items from createAtCustomization.
        final SelectorOptions options = new SelectorOptions();
        options.teamId = teamId;
        options.showABC = true;
        options.title = AppState.getStringRes(R.string.send_group_list);
        options.type = 3;

        // Returns true for the row matching NimKit.getAccount(), whereas createAdminPickerSelector
        // compares against AppState.getAccount().
        options.itemFilter = new ContactItemFilter() {
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof LabelItem) {
                    return false;
                }
                TeamMemberContact contact = (TeamMemberContact) ((ContactItem) item).getContact();
                return contact.getContactId().equals(NimKit.getAccount());
            }
        };

        options.customization = createAtCustomization();

        options.multi = false;
        return options;

    }

    /**
     * 创建分享选择器
     */
    public static SelectorOptions createShareSelector(Object content) {
        // Share target selector: type 4, single choice, request code 104. The shared payload is
        // stored unchanged in options.extra, and the new-chat function items are attached.
        final SelectorOptions options = new SelectorOptions();
        options.title = AppState.getStringRes(R.string.share_to_me);
        options.multi = false;
        options.type = 4;
        options.requestCode = 104;
        options.customization = createNewChatCustomization();

        // Non-label items are cast to ContactItem; the filter returns true when
        // SpecialContactEnum.isSpecialAccount reports the contact id as special.
        options.itemFilter = new ContactItemFilter() {
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof LabelItem) {
                    return false;
                }
                return SpecialContactEnum.isSpecialAccount(((ContactItem) item).getContact().getContactId());
            }
        };

        options.extra = content;

        return options;
    }

    /**
     * 创建分享选择器
     */
    public static SelectorOptions createShareToSelector(Object content) {
        // Same configuration as createShareSelector; only the title resource differs.
        final SelectorOptions options = new SelectorOptions();
        options.title = AppState.getStringRes(R.string.share_to);
        options.multi = false;
        options.type = 4;
        options.requestCode = 104;
        options.customization = createNewChatCustomization();

        options.itemFilter = new ContactItemFilter() {
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof LabelItem) {
                    return false;
                }
                return SpecialContactEnum.isSpecialAccount(((ContactItem) item).getContact().getContactId());
            }
        };

        options.extra = content;

        return options;
    }

    /**
     * 可多选联系人选择器
     */
    public static SelectorOptions createMultiContactSelector() {
        // Multi-contact selector: type 65540, request code 104, with department selection and
        // select-all both off. createNewChatCustomization launches it with code 101.
        SelectorOptions options = new SelectorOptions();
        options.title = AppState.getStringRes(R.string.select_member);
        options.showABC = false;
        options.multi = true;
        options.type = 65540;
        options.requestCode = 104;
        options.emptyText = AppState.getStringRes(R.string.no_data);
        options.isCanSelectDepartment = false;
        options.isCanAllSelect = false;

        // The user's own row and rows with no user id return true; departments and labels give
        // false.
        options.itemNotSelectDisableFilter = new ContactItemFilter() {
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof ContactItem) {
                    ContactItem contactItem = (ContactItem) item;
                    if (isSelfContact(contactItem) || isEmptyAccountContact(contactItem)) {
                        return true;
                    }
                }
                return false;
            }
        };

        return options;
    }

    /**
     * 创建群组选择器
     */
    public static SelectorOptions createTeamTypeSelector() {
        // Team selector over type 2, single choice, request code 104. createNewChatCustomization
        // launches it with code 102, which is passed to launch separately from the 104 stored
        // here.
        SelectorOptions options = new SelectorOptions();
        options.title = AppState.getStringRes(R.string.team);
        options.requestCode = 104;
        options.multi = false;
        options.emptyText = AppState.getStringRes(R.string.empty_team);
        options.type = 2;
        return options;
    }

    /**
     * 创建个性入口选择
     *
     * @param selected 已选的accountids
     */
    public static SelectorOptions createCustomizedSelector(ArrayList<String> selected) {
        // Personalized entry selector. Type and multi are not set, so the SelectorOptions defaults
        // apply; the given accounts are preset and the select-team function item is attached.
        SelectorOptions options = new SelectorOptions();
        options.title = AppState.getStringRes(R.string.customized_selector_title);
        options.alreadySelectedAccounts = selected;
        options.showABC = false;

        // Blocks the user's own row and rows with no user id.
        options.itemNotSelectDisableFilter = new ContactItemFilter() {
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof ContactItem) {
                    ContactItem contactItem = (ContactItem) item;
                    if (isSelfContact(contactItem) || isEmptyAccountContact(contactItem)) {
                        return true;
                    }
                }
                return false;
            }
        };

        options.customization = createSelectTeamCustomization();
        return options;
    }

    /**
     * 只能选择群的选择器
     */
    public static SelectorOptions createTeamOnlySelector() {
        // Team-only selector like createTeamTypeSelector but with the index bar on and no request
        // code; createSelectTeamCustomization launches it with code 0.
        SelectorOptions options = new SelectorOptions();
        options.title = AppState.getStringRes(R.string.team);
        options.multi = false;
        options.emptyText = AppState.getStringRes(R.string.empty_team);
        options.type = 2;
        options.showABC = true;
        return options;
    }

    /**
     * 成员选择器
     * @param isTask              是否是任务（更改title用）
     * @param allreadySelectd     已选择对象
     * @param forbidSelectUids    禁选对象
     * @param limitSelectUids     限选对象
     */
    public static SelectorOptions createMeetingSelector(boolean isTask, ArrayList<String> allreadySelectd,
                                                        List<String> forbidSelectUids, List<String> limitSelectUids) {

        // Receiver selector for meetings or tasks, multi-select with no index bar.
        SelectorOptions options = new SelectorOptions();
        options.showABC = false;
        options.multi = true;
        options.minSelectNum = 0; //最小个数设置为0
        int maxNum = AccountPrefs.getTaskReceiverLimit();
        // The receiver limit comes from AccountPrefs, and any value of 0 or below falls back to
        // 40. A stored 0 gives 40 and a stored 100 gives 100. The same number is then formatted
        // into the title and the max tip, so both match maxSelectNum.
        options.maxSelectNum = maxNum > 0 ? maxNum : 40;
        // The title takes the limit and a hint string, which is the task-receiver hint when isTask
        // is true and the member hint otherwise.
        options.title = AppState.getFormattedString(
                R.string.select_receiver_max,
                options.maxSelectNum,
                AppState.getStringRes(isTask ? R.string.task_receiver_hint : R.string.item_select_member)
        );
        options.maxSelectedTip = AppState.getContext().getResources().getString(R.string.tel_now_max, options.maxSelectNum);
        // The min tip is formatted with minSelectNum, which is 0 here.
        options.minSelectedTip = AppState.getContext().getResources().getString(R.string.tel_now_min, options.minSelectNum);
        options.type = 65540;

        options.emptyText = AppState.getStringRes(R.string.no_data);
        options.alreadySelectedAccounts = allreadySelectd;

        // Department rows return false early. A person row returns true when forbidSelectUids is
        // non-null and contains its id, so a null list forbids nothing.
        options.itemSelectedDisabledFilter = new ContactItemFilter() {
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof ContactItem) {
                    ContactItem contactItem = (ContactItem) item;
                    if (contactItem.getContact() instanceof DepartmentContact) {
                        return false;
                    }

                    if (forbidSelectUids != null && forbidSelectUids.contains(contactItem.getContact().getContactId())) {
                        return true;
                    }
                }
                return false;
            }
        };

        // Returns true for empty-account rows and for rows in limitSelectUids. Because && binds
        // tighter than ||, the test reads isEmptyAccountContact || (limitSelectUids != null &&
        // contains), so the null check guards only the list lookup.
        options.itemNotSelectDisableFilter = new ContactItemFilter() {
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof ContactItem) {
                    ContactItem contactItem = (ContactItem) item;
                    if (isEmptyAccountContact(contactItem)
                            || limitSelectUids != null && limitSelectUids.contains(contactItem.getContact().getContactId())) {
                        return true;
                    }
                }
                return false;
            }
        };

        // Casts each selected item to ContactsContact and writes parallel "icons" and "guids"
        // lists in selection order.
        options.selectorDatasHandler = new ResultHandler() {

            private static final long serialVersionUID = -2688737846171705300L;

            @Override
            public void handler(Intent intent, List<IContact> selectedDatas) {
                ArrayList<String> icons = new ArrayList<String>();
                ArrayList<String> guids = new ArrayList<String>();
                for (IContact contact : selectedDatas) {
                    ContactsContact contactsContact = (ContactsContact) contact;
                    icons.add(contactsContact.getContact().getIcon());
                    guids.add(contactsContact.getContact().getGuid());
                }
                intent.putStringArrayListExtra("icons", icons);
                intent.putStringArrayListExtra("guids", guids);
            }
        };

        // Attaches the task function items; a click on the select-team item opens
        // createTeamMemberOnlySelector with request code 110.
        options.customization = createTeamCustomization();

        return options;
    }

    /**
     * 创建群Task自定义
     */
    private static ContactsCustomization createTeamCustomization() {
        // Function items come from FuncItem.providerTaskFunc and are shown with
        // FuncItem.FuncViewHolder. Only a click on FUNC_SELECT_TEAM does anything; other items are
        // ignored.
        return new ContactsCustomization() {

            @Override
            public Class<? extends BaseContactViewHolder<? extends BaseContactItem>> onGetFuncViewHolderClass() {
                return FuncItem.FuncViewHolder.class;
            }

            @Override
            public List<BaseContactItem> onGetFuncItems() {
                return FuncItem.providerTaskFunc();
            }

            @Override
            public void onFuncItemClick(Context context, BaseContactItem funcItem) {
                if (funcItem == FuncItem.FUNC_SELECT_TEAM) {
                    SelectorFactory.launch(context, SelectorFactory.createTeamMemberOnlySelector(),
                            110);
                }
            }
        };
    }

    /**
     * 发布公告选择器
     * @param multi             是否多选
     * @param isContainSelf     是否包含自己
     * @param title             选择器标题
     * @param selected          已选联系人
     * @param isContainDepartmentId  是否包含部门id
     */
    public static SelectorOptions createNoticeSelector(boolean multi,
                                       boolean isContainSelf,
                                       String title,
                                       ArrayList<String> selected,
                                       boolean isContainDepartmentId) {
        // Notice selector: multi-select as requested, with the cap at the largest int value and
        // the given accounts preset.
        SelectorOptions options = new SelectorOptions();
        options.title = title;
        options.showABC = false;
        options.multi = multi;
        options.maxSelectNum = Integer.MAX_VALUE;
        options.type = 65540;
        options.emptyText = AppState.getStringRes(R.string.no_data);
        options.alreadySelectedAccounts = selected;

        // With isContainSelf true, only empty-account rows are blocked; with false, the user's own
        // row is blocked as well.
        options.itemNotSelectDisableFilter = new ContactItemFilter() {
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof ContactItem) {
                    ContactItem contactItem = (ContactItem) item;
                    if (isContainSelf) {
                        return isEmptyAccountContact(contactItem);
                    } else {
                        if (isSelfContact(contactItem) || isEmptyAccountContact(contactItem)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        };

        // Items whose getContactType() is 7 are skipped before the ContactsContact cast, so they
        // never reach "icons" or "guids"; every other item is cast. The two lists stay parallel.
        options.selectorDatasHandler = new ResultHandler() {

            private static final long serialVersionUID = -2688737846171705300L;

            @Override
            public void handler(Intent intent, List<IContact> selectedDatas) {
                ArrayList<String> icons = new ArrayList<String>();
                ArrayList<String> guids = new ArrayList<String>();
                for (IContact item : selectedDatas) {
                    if (item.getContactType() != 7) {
                        ContactsContact contact = (ContactsContact) item;
                        icons.add(contact.getContact().getIcon());
                        guids.add(contact.getContact().getGuid());
                    }
                }
                intent.putStringArrayListExtra("icons", icons);
                intent.putStringArrayListExtra("guids", guids);
            }
        };
        // The flag is set on the options and also passed into the customization, so the nested
        // team picker gets the same flag and the same selected list.
        options.isContainDepartmentId = isContainDepartmentId;
        options.customization = createNoticeCustomization(selected, isContainDepartmentId);
        return options;
    }

    public static SelectorOptions createEmailSelector() {
        // Email selector: multi-select, request code 109. Only the user's own row is blocked; rows
        // with no user id stay selectable.
        SelectorOptions options = new SelectorOptions();
        options.title = AppState.getStringRes(R.string.select_member);
        options.showABC = false;
        options.multi = true;
        options.type = 65540;
        options.emptyText = AppState.getStringRes(R.string.no_data);

        options.itemNotSelectDisableFilter = new ContactItemFilter() {
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof ContactItem) {
                    if (isSelfContact((ContactItem) item)) {
                        return true;
                    }
                }
                return false;
            }
        };

        // Each selected item is cast to ContactsContact and its email is added under "emails" in
        // selection order.
        options.selectorDatasHandler = new ResultHandler() {
            @Override
            public void handler(Intent intent, List<IContact> selectedDatas) {
                ArrayList<String> emailList = new ArrayList<String>();
                for (IContact contact : selectedDatas) {
                    ContactsContact c = (ContactsContact) contact;
                    emailList.add(c.getContact().getEmail());
                }
                intent.putStringArrayListExtra("emails", emailList);
            }
        };

        options.requestCode = 109;
        return options;
    }

    /**
     * 电话会议选择器，最少选择1人
     */
    public static SelectorOptions createTelSelectorWithTitle(Context context, String title, int maxSelectNum, List<IContact> defaultSelectList) {
        // Formats maxSelectNum into the person-limit tip and fixes the minimum at 1 before
        // delegating to createTelSelector.
        return createTelSelector(context, title,
                context.getString(R.string.person_limit_in_telmeeting, maxSelectNum), 1, maxSelectNum, defaultSelectList);
    }

    public static SelectorOptions createTelSelectorWithMax(Context context, int maxSelectNum, List<IContact> defaultSelectList) {
        // Formats maxSelectNum into the title as well, then passes the same number on as the
        // maximum.
        return createTelSelectorWithTitle(context,
                context.getString(R.string.title_select_in_telmeeting, maxSelectNum), maxSelectNum, defaultSelectList);
    }

    public static SelectorOptions createDefaultTelSelector(Context context) {
        // Default entry point with a maximum of 199 and no preselected list. The call chain is
        // createTelSelectorWithMax, then createTelSelectorWithTitle, then createTelSelector with
        // min 1 and max 199.
        return createTelSelectorWithMax(context, 199, null);
    }

    /**
     * 电话会议专用选择器 混合选择
     *
     * @param defaultSelectList 默认选中的联系人
     */
    public static SelectorOptions createTelSelector(Context context, String selectedTitle, String maxTip, int minSelectNum, int maxSelectNum, List<IContact> defaultSelectList) {
        // Conference call selector over type 65542 with departments and select-all enabled.
        // defaultSelectList goes into extra, the same slot that the derive methods fill with their
        // defaultSelect.
        SelectorOptions options = new SelectorOptions();
        options.title = selectedTitle;
        options.showABC = false;
        options.multi = true;
        options.extra = defaultSelectList;
        options.minSelectNum = minSelectNum;
        options.maxSelectNum = maxSelectNum;
        options.maxSelectedTip = maxTip;
        options.minSelectedTip = context.getResources().getString(R.string.tel_now_min, minSelectNum);
        options.type = 65542;
        options.emptyText = AppState.getStringRes(R.string.empty_tel_contact);
        options.isCanSelectDepartment = true;
        options.isCanAllSelect = true;
        // For DepartNumberContactsContact and PhoneTeamMemberContact rows, returns true when the
        // row is the user or the contact cannot be phoned (isPhoneEnable or isPhoneEanble false).
        // All other rows, including PhoneContact and departments, return false.
        options.itemNotSelectDisableFilter = new ContactItemFilter() {
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof ContactItem) {
                    if (((ContactItem) item).getContact() instanceof DepartNumberContactsContact) {
                        DepartNumberContactsContact contactsContact = (DepartNumberContactsContact) ((ContactItem) item).getContact();
                        return TextUtils.equals(contactsContact.getContact().getUserId(), AppState.getAccount()) || !contactsContact.isPhoneEnable();
                    } else if (((ContactItem) item).getContact() instanceof PhoneTeamMemberContact) {
                        PhoneTeamMemberContact contact = (PhoneTeamMemberContact) ((ContactItem) item).getContact();
                        return TextUtils.equals(contact.getContact().getUserId(), AppState.getAccount()) || !contact.isPhoneEanble();
                    }
                }
                return false;
            }
        };
        // Converts each selected item into a TelContact and stores the whole ArrayList under
        // "TelContacts". ArrayList is Serializable, so putExtra takes its Serializable overload.
        options.selectorDatasHandler = new ResultHandler() {

            private static final long serialVersionUID = -2688737846171705300L;

            @Override
            public void handler(Intent intent, List<IContact> selectedDatas) {
                ArrayList<TelContact> list = new ArrayList<>();
                for (IContact iContact : selectedDatas) {
                    TelContact linkman = new TelContact();
                    // Directory contacts always get name and guid. An active contact also gets its
                    // uid and either its bound mobile or privacy flag 1 when that mobile is empty.
                    // An inactive contact only gets the bound mobile copied, with no uid and no
                    // privacy flag.
                    if (iContact instanceof DepartNumberContactsContact) {
                        DepartNumberContactsContact contactsContact = (DepartNumberContactsContact) iContact;
                        linkman.setName(contactsContact.getContact().getName());
                        linkman.setGuid(NumberParser.parseLong(contactsContact.getContact().getGuid()));
                        if (contactsContact.isActive()) {
                            linkman.setUid(NumberParser.parseLong(contactsContact.getContact().getUserId()));
                            String phone = contactsContact.getContact().getBindMobile();
                            if (StringUtils.isEmpty(phone)) {
                                linkman.setPrivacyFlag(1);
                            } else {
                                linkman.setPhone(phone);
                            }
                        } else {
                            linkman.setPhone(contactsContact.getContact().getBindMobile());
                        }
                    } else if (iContact instanceof PhoneContact) {
                        // A PhoneContact supplies its own TelContact, which replaces the freshly
                        // created one.
                        linkman = ((PhoneContact)iContact).getTelContact();
                    } else if (iContact instanceof PhoneTeamMemberContact) {
                        // Team members are handled like active directory contacts: uid, guid and
                        // name are set, and an empty bound mobile sets privacy flag 1 instead of a
                        // phone.
                        PhoneTeamMemberContact contact = (PhoneTeamMemberContact)iContact;
                        linkman.setName(contact.getContact().getName());
                        linkman.setGuid(NumberParser.parseLong(contact.getContact().getGuid()));
                        linkman.setUid(NumberParser.parseLong(contact.getContact().getUserId()));
                        String phone = contact.getContact().getBindMobile();
                        if (StringUtils.isEmpty(phone)) {
                            linkman.setPrivacyFlag(1);
                        } else {
                            linkman.setPhone(phone);
                        }
                    }
                    list.add(linkman);
                }
                intent.putExtra("TelContacts", list);
            }
        };

        // Attaches the phone meeting function items; a click on select-team opens
        // createTeamMemberOnlySelector with request code 108.
        options.customization = createPhoneMeetingCustomization();
        return options;
    }


    /**
     * 电话会议——群聊
     */
    public static SelectorOptions createTelTeamSelector(Context context, String teamId) {
        // Team conference picker over type 196611 with the team id. The limits 2 and 199 are
        // formatted into the title, and the same numbers feed the min and max tips.
        SelectorOptions options = new SelectorOptions();
        options.showABC = true;
        options.title = String.format(AppState.getStringRes(R.string.select_member_max_min), 2, 199);
        options.multi = true;
        options.showABC = true;
        options.multi = true;
        options.minSelectNum = 2;
        options.maxSelectNum = 199;
        options.emptyText = AppState.getStringRes(R.string.empty_tel_contact);
        options.maxSelectedTip = context.getResources().getString(R.string.tel_now_max, options.maxSelectNum);
        options.minSelectedTip = context.getResources().getString(R.string.tel_now_min, options.minSelectNum);
        options.type = 196611;
        options.teamId = teamId;

        // Every non-label item is cast to PhoneTeamMemberContact, so the team list must hold only
        // labels and phone team members. The filter returns true for the user's own row or a
        // member whose phone is not enabled.
        options.itemNotSelectDisableFilter = new ContactItemFilter() {
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof LabelItem) {
                    return false;
                }
                PhoneTeamMemberContact contact = (PhoneTeamMemberContact) ((ContactItem) item).getContact();
                return TextUtils.equals(contact.getContact().getUserId(), AppState.getAccount()) || !contact.isPhoneEanble();
            }
        };

        // Each selected item is cast to PhoneTeamMemberContact. The display name is preferred, and
        // the contact's name is used when it is empty. An empty bound mobile sets privacy flag 1
        // instead of a phone.
        options.selectorDatasHandler = new ResultHandler() {
            @Override
            public void handler(Intent intent, List<IContact> selectedDatas) {
                ArrayList<TelContact> list = new ArrayList<>();
                for (IContact iContact : selectedDatas) {
                    TelContact linkman = new TelContact();
                    PhoneTeamMemberContact contact = (PhoneTeamMemberContact) iContact;
                    Contact c = contact.getContact();
                    linkman.setUid(NumberParser.parseLong(c.getUserId()));
                    linkman.setGuid(NumberParser.parseLong(c.getGuid()));
                    String name = contact.getDisplayName();
                    if (StringUtils.isEmpty(name)) {
                        name = c.getName();
                    }
                    linkman.setName(name);
                    String phone = c.getBindMobile();
                    if (StringUtils.isEmpty(phone)) {
                        linkman.setPrivacyFlag(1);
                    } else {
                        linkman.setPhone(phone);
                    }

                    list.add(linkman);
                }
                intent.putExtra("TelContacts", list);
            }
        };
        return options;
    }

    /**
     * 在已有选择器基础上创建新的选择器
     * @param selected 已选联系人
     * @param defaultSelect 默认选项
     * @param oldOptions 原选择器配置
     */
    public static SelectorOptions deriveSelectorWithSelection(ArrayList<String> selected, List<IContact> defaultSelect, final SelectorOptions oldOptions) {
        // Builds a follow-up multi-select over type 6 with the index bar on. It copies the title,
        // both limits, the max tip, the result handler and itemFilter from oldOptions. The two
        // disable filters, the min tip, the customization and teamId are not copied and stay at
        // their defaults; selected is preset and defaultSelect goes into extra.
        SelectorOptions options = new SelectorOptions();
        options.title = oldOptions.title;
        options.showABC = true;
        options.multi = true;
        options.maxSelectNum = oldOptions.maxSelectNum;
        options.minSelectNum = oldOptions.minSelectNum;
        options.maxSelectedTip = oldOptions.maxSelectedTip;
        options.selectorDatasHandler = oldOptions.selectorDatasHandler;
        options.alreadySelectedAccounts = selected;
        options.type = 6;
        options.itemFilter = oldOptions.itemFilter;
        options.emptyText = AppState.getStringRes(R.string.empty_team_member);
        options.extra = defaultSelect;
        return options;
    }

    public static SelectorOptions deriveSelector(SelectorOptions oldOptions, List<IContact> defaultSelect) {
        // Copies most behavior from oldOptions: team, multi, limits, max tip, handler, all three
        // filters, request code and the department flags. It resets the title and empty text,
        // forces showABC off and sets extra to defaultSelect; customization,
        // alreadySelectedAccounts and minSelectedTip are not carried over.
        SelectorOptions options = new SelectorOptions();
        options.title = AppState.getStringRes(R.string.select_member);
        options.showABC = false;
        options.teamId = oldOptions.teamId;
        options.multi = oldOptions.multi;
        options.emptyText = AppState.getStringRes(R.string.empty_departmet);
        options.maxSelectNum = oldOptions.maxSelectNum;
        options.minSelectNum = oldOptions.minSelectNum;
        options.maxSelectedTip = oldOptions.maxSelectedTip;
        options.selectorDatasHandler = oldOptions.selectorDatasHandler;
        options.itemFilter = oldOptions.itemFilter;
        options.itemSelectedDisabledFilter = oldOptions.itemSelectedDisabledFilter;
        options.itemNotSelectDisableFilter = oldOptions.itemNotSelectDisableFilter;
        options.requestCode = oldOptions.requestCode;
        options.isCanAllSelect = oldOptions.isCanAllSelect;
        options.isCanSelectDepartment = oldOptions.isCanSelectDepartment;
        options.isGetDepartment = oldOptions.isGetDepartment;
        options.hybridContactAndDepart = oldOptions.hybridContactAndDepart;
        options.isContainDepartmentId = oldOptions.isContainDepartmentId;
        // Maps the type: 65540 becomes 1 and 65542 becomes 65543. Any other old type, such as 2 or
        // 3, is not copied, so the new options keep the SelectorOptions default type.
        if(oldOptions.type == 65540){
            options.type = 1;
        } else if(oldOptions.type == 65542){
            options.type = 65543;
        }

        options.extra = defaultSelect;
        return options;
    }

    /**
     * 电话会议功能选项Customize
     */
    private static ContactsCustomization createPhoneMeetingCustomization() {
        return new ContactsCustomization() {

            @Override
            public Class<? extends BaseContactViewHolder<? extends BaseContactItem>> onGetFuncViewHolderClass() {
                return FuncItem.FuncViewHolder.class;
            }

            @Override
            public List<BaseContactItem> onGetFuncItems() {
                return FuncItem.providerPhoneMeetingFunc();
            }

            @Override
            public void onFuncItemClick(Context context, BaseContactItem funcItem) {
                if (funcItem == FuncItem.FUNC_SELECT_TEAM) {
                    SelectorFactory.launch(context, SelectorFactory.createTeamMemberOnlySelector(),
                            108);
                }
            }
        };
    }

    /**
     * 公告个性选项Customize
     */
    private static ContactsCustomization createNoticeCustomization(final ArrayList<String> selected, final boolean isContainDepartmentId) {
        // Notice customization: function items come from FuncItem.provideNoticeTeamFunc, and a
        // click on any of them opens a team picker with request code 0, without checking which
        // item was clicked.
        return new ContactsCustomization() {

            @Override
            public Class<? extends BaseContactViewHolder<? extends BaseContactItem>> onGetFuncViewHolderClass() {
                return FuncItem.FuncViewHolder.class;
            }

            @Override
            public List<BaseContactItem> onGetFuncItems() {
                return FuncItem.provideNoticeTeamFunc();
            }

            @Override
            public void onFuncItemClick(Context context, BaseContactItem funcItem) {
                // Uses the same settings as createTeamMemberOnlySelector plus the notice
                // selector's alreadySelectedAccounts and isContainDepartmentId, both captured when
                // the customization was built.
                SelectorOptions options = new SelectorOptions();
                options.title = AppState.getStringRes(R.string.team);
                options.multi = false;
                options.emptyText = AppState.getStringRes(R.string.empty_team);
                options.type = 2;
                options.showABC = true;
                options.isGetTeamMember = true;
                options.alreadySelectedAccounts = selected;
                options.isContainDepartmentId = isContainDepartmentId;
                SelectorFactory.launch(context, options, 0);
            }
        };
    }

    /**
     * 群选项Customize
     */
    public static ContactsCustomization createSelectTeamCustomization() {
        // Any function item click opens createTeamOnlySelector with request code 0; the clicked
        // item is not checked.
        return new ContactsCustomization() {

            @Override
            public Class<? extends BaseContactViewHolder<? extends BaseContactItem>> onGetFuncViewHolderClass() {
                return FuncItem.FuncViewHolder.class;
            }

            @Override
            public List<BaseContactItem> onGetFuncItems() {
                return FuncItem.provideSelectTeamFunc();
            }

            @Override
            public void onFuncItemClick(Context context, BaseContactItem funcItem) {
                SelectorFactory.launch(context, SelectorFactory.createTeamOnlySelector(), 0);
            }
        };
    }

    /**
     * FuncItem用于发起聊天的选择器Customize
     */
    public static ContactsCustomization createNewChatCustomization() {
        // Function items for starting a chat or sharing, taken from FuncItem.provideNewChatFunc
        // and shown with FuncItem.FuncViewHolder.
        return new ContactsCustomization() {

            @Override
            public Class<? extends BaseContactViewHolder<? extends BaseContactItem>> onGetFuncViewHolderClass() {
                return FuncItem.FuncViewHolder.class;
            }

            @Override
            public List<BaseContactItem> onGetFuncItems() {
                return FuncItem.provideNewChatFunc();
            }

            @Override
            public void onFuncItemClick(Context context, BaseContactItem funcItem) {
                // There are three branches: FUNC_SELECT_TEAM opens the team type selector with
                // code 102, FUNC_FILE_AIDE shows a send confirmation, and any other item opens the
                // multi-contact selector with code 101.
                if (funcItem == FuncItem.FUNC_SELECT_TEAM) {
                    SelectorFactory.launch(context, SelectorFactory
                            .createTeamTypeSelector(), 102);

                } else if (funcItem == FuncItem.FUNC_FILE_AIDE) {
                    //分享到文件助手
                    Intent intent = new Intent();
                    // Builds the result as if the user had picked their own account with type 1,
                    // in parallel single-entry id and type lists, then hands it to the confirm
                    // dialog. Context is cast to Activity, so this branch must run from an
                    // Activity.
                    ArrayList<String> selectIds = new ArrayList<String>(1);
                    ArrayList<Integer> selectTypes = new ArrayList<Integer>(1);
                    selectIds.add(AppState.getAccount());
                    selectTypes.add(1);
                    intent.putStringArrayListExtra("RESULT_DATA_ID", selectIds);
                    intent.putIntegerArrayListExtra("RESULT_DATA_TYPE", selectTypes);
                    SelectorHelper.showConfirmSendDialog((Activity) context,
                            AppState.getStringRes(R.string.func_file_add), 1, intent);
                } else {
                    SelectorFactory.launch(context, SelectorFactory.createMultiContactSelector(),
                            101);
                }
            }
        };
    }

    /**
     * 群FuncItem用于@的选择器Customize
     */
    public static ContactsCustomization createAtCustomization() {
        // Function items for the @-mention picker, taken from FuncItem.provideATFunc.
        return new ContactsCustomization() {

            @Override
            public Class<? extends BaseContactViewHolder<? extends BaseContactItem>> onGetFuncViewHolderClass() {
                return FuncItem.FuncViewHolder.class;
            }

            @Override
            public List<BaseContactItem> onGetFuncItems() {
                return FuncItem.provideATFunc();
            }

            @Override
            public void onFuncItemClick(Context context, BaseContactItem funcItem) {
                // Context is cast to Activity, so this customization must be used from an
                // Activity.
                Activity activity = (Activity) context;

                // The same list holding "-1" is used for both RESULT_DATA_ID and RESULT_DATA_NAME,
                // and the intent is stored through SelectorHelper.setCachedIntent. The activity
                // result itself carries an empty Intent, so this selection travels through the
                // cached intent rather than the result data.
                Intent cachedIntent = new Intent();
                ArrayList<String> selectIds = new ArrayList<String>();
                selectIds.add("-1");

                cachedIntent.putStringArrayListExtra("RESULT_DATA_ID", selectIds);
                cachedIntent.putStringArrayListExtra("RESULT_DATA_NAME", selectIds);
                SelectorHelper.setCachedIntent(cachedIntent);

                // setResult comes before finish so the RESULT_OK code is delivered when the
                // activity closes.
                activity.setResult(Activity.RESULT_OK, new Intent());
                activity.finish();
            }
        };
    }

    /**
     * Only ContactsContact rows are compared; any other row is never self. TextUtils.equals treats
     * two nulls as equal, so a row with a null user id matches when AppState.getAccount() is also
     * null.
     */
    public static boolean isSelfContact(ContactItem item) {
        boolean s = false;
        if (item.getContact() instanceof ContactsContact) {
            ContactsContact c = (ContactsContact) item.getContact();
            s = TextUtils.equals(AppState.getAccount(), c.getContact().getUserId());
        }
        return s;
    }

    public static boolean isEmptyAccountContact(ContactItem item) {
        // TextUtils.isEmpty is true for both null and "", so either counts as an empty account.
        // Rows that are not ContactsContact, such as departments, are never empty accounts.
        if (item.getContact() instanceof ContactsContact) {
            return TextUtils.isEmpty(((ContactsContact) item.getContact()).getContact()
                    .getUserId());
        }
        return false;
    }

    /**
     * 只能选择群的选择器，并且返回群成员
     */
    public static SelectorOptions createTeamMemberOnlySelector() {
        // Team-only selector that also sets isGetTeamMember. createTeamCustomization launches it
        // with code 110 and createPhoneMeetingCustomization with code 108.
        SelectorOptions options = new SelectorOptions();
        options.title = AppState.getStringRes(R.string.team);
        options.multi = false;
        options.emptyText = AppState.getStringRes(R.string.empty_team);
        options.type = 2;
        options.showABC = true;
        options.isGetTeamMember = true;
        return options;
    }

    /**
     * 多选联系人选择器，最少可选0人
     * @param selected 已选联系人
     */
    public static SelectorOptions createNoAdminSelector(ArrayList<String> selected) {
        // Multi-select with no practical upper cap (largest int), department selection off and the
        // given accounts preset.
        SelectorOptions options = new SelectorOptions();
        options.title = AppState.getStringRes(R.string.no_admin_selector_title);
        options.showABC = false;
        options.multi = true;
        options.maxSelectNum = Integer.MAX_VALUE;
        options.type = 65540;
        options.emptyText = AppState.getStringRes(R.string.no_admin_selector_empty);
        options.alreadySelectedAccounts = selected;
        options.isCanSelectDepartment = false;
        // 最小个数设置为0
        options.minSelectNum = 0;

        // Blocks rows with no user id or the user's own row. Because || short-circuits,
        // isSelfContact runs only for rows that already have a user id.
        options.itemNotSelectDisableFilter = new ContactItemFilter() {
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof ContactItem) {
                    ContactItem contactItem = (ContactItem) item;
                    if (isEmptyAccountContact(contactItem) || isSelfContact(contactItem)) {
                        return true;
                    }
                }
                return false;
            }
        };
        return options;
    }
}

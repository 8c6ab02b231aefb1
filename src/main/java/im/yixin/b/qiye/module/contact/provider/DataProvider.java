/*
 * Routes a list request to one of several static item builders chosen by an integer type code. The
 * caller fixes the ordered type codes at construction and reads how many slots there are from
 * getDataTypeCount. It then calls provide with a slot index, and the private dispatch passes the
 * stored department-or-team id, scope ids or department flag to the chosen builder.
 */
package im.yixin.b.qiye.module.contact.provider;

import im.yixin.b.qiye.common.search.SearchQuery;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.qiye.module.recent.RecentContactItems;
import im.yixin.b.qiye.module.team.item.TeamContactItems;
import im.yixin.b.qiye.module.team.item.TeamMemberItems;
import im.yixin.b.qiye.module.webview.model.ScopeIdsType;
import im.yixin.b.qiye.module.webview.provider.ScopeMemberDataProvider;

import java.util.ArrayList;
import java.util.List;

public class DataProvider implements IDataProvider {

    /**
     * Ordered type codes: slot index i of provide maps to itemTypes[i], so the index must be below
     * getDataTypeCount or the array access throws.
     */
    protected int[] itemTypes;
    private String id;//部门id或群id
    /**
     * Read only for type code 10, and null unless the scope constructor was used.
     */
    protected ScopeIdsType scopeIdsType;
    private boolean isGetDepartment;// 是否查询部门


    public DataProvider(String id, int... types) {
        this.itemTypes = types;
        this.id = id;
    }

    /**
     * Leaves id null, so type codes that pass id on receive null from this instance unless setId
     * is called.
     */
    public DataProvider(ScopeIdsType scopeIdsType, int... types) {
        this.scopeIdsType = scopeIdsType;
        this.itemTypes = types;
    }

    public DataProvider(int... types) {
        this.itemTypes = types;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int getDataTypeCount() {
        return itemTypes.length;
    }

    @Override
    public List<BaseContactItem> provide(SearchQuery query, int index) {
        return provide(itemTypes[index], query);
    }

    /**
     * Unknown codes yield a fresh empty list, never null. Codes 1 and 65543 reach the same builder
     * and differ only in its last flag (false vs true). Likewise 65542 passes true and 65540
     * passes false to the often-contacts selector, and code 2 hands its own value on.
     */
    protected List<BaseContactItem> provide(int type, SearchQuery query) {
        switch (type) {
            case 1:
                return ContactsDataProvider.provider(id, query, false);
            case 3:
            case 196608:
            case 196609:
            case 196610:
                return TeamMemberItems.buildMemberItems(query, id);
            case 2:
                return TeamContactItems.buildTeamItems(query, type);
            case 4:
                return RecentContactItems.getRecentItems(query);
            case 6:
                return PhoneNumberDataProvider.provider(query);
            case 7:
                return DepartmentDataProvider.provider(id, query, isGetDepartment);
            case 65543:
                return ContactsDataProvider.provider(id, query, true);
            case 65540:
            case 65542:
                return SelectOftenContactsDataProvider.provider(query, 65542 == type);
            case 196611:
                return SelectPhoneTeamMemberProvider.provide(query, id);
            case 10:
                return ScopeMemberDataProvider.provide(scopeIdsType, query);
            case 65541:
                return OftenContactsDataProvider.provider();
            default:
                return new ArrayList<>();
        }
    }

    public void setGetDepartment(boolean getDepartment) {
        isGetDepartment = getDepartment;
    }
}

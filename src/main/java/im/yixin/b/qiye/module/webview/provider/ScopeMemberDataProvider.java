/*
 * Builds the list of contacts covered by a scope given as user ids and department ids, optionally
 * narrowed to names containing a search keyword. provide adds the listed users first, then walks
 * each department through queryContactByDeptId, which recurses into sub-departments. Both routes
 * end in doAddContactToResult, which shares one guid set across the whole call so a person reached
 * twice appears once.
 */
package im.yixin.b.qiye.module.webview.provider;

import android.text.TextUtils;

import im.yixin.b.qiye.common.search.SearchQuery;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.b.qiye.module.contact.tree.Node;
import im.yixin.b.qiye.module.webview.model.ScopeIdsType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ScopeMemberDataProvider {

    /**
     * 查询范围选中成员
     */
    public static final List<BaseContactItem> provide(ScopeIdsType scopeIdsType, SearchQuery searchQuery) {
        List<BaseContactItem> details = new ArrayList<>();
        // A null scope yields an empty, modifiable list rather than null.
        if (null == scopeIdsType) {
            return details;
        }
        //去重使用
        HashSet<String> keyIdResults = new HashSet<>();

        //按照用户添加
        List<String> userIds = scopeIdsType.getUsers();
        if (null != userIds) {
            for (String uid : userIds) {
                // Users are looked up by guid; a null contact is ignored by doAddContactToResult.
                Contact contact = ContactsDataCache.getInstance().getContactByGuid(uid);
                doAddContactToResult(contact, details, keyIdResults, searchQuery);
            }
        }

        //按部门ID添加
        List<String> deptIds = scopeIdsType.getDepts();
        if (null != deptIds) {
            for (String deptId : deptIds) {
                queryContactByDeptId(deptId, details, keyIdResults, searchQuery);
            }
        }


        return details;
    }

    /**
     * 根据部门ID查询用户
     */
    private static void queryContactByDeptId(String deptId, List<BaseContactItem> details, HashSet<String> keyIdResults, SearchQuery searchQuery) {
        Node node = ContactTreeCache.getInstance().getNode(deptId);
        // Unknown departments and nodes without children add nothing.
        if (null == node) {
            return;
        }
        List<Node> subNodes = node.getChildNodes();
        if (null == subNodes) {
            return;
        }
        for (Node subNode : subNodes) {
            // Child nodes of type 1 are recursed into; type 2 is looked up with getContact, and
            // any other type tries getNotActiveContact first, falling back to getContact when that
            // returns null.
            if (subNode.getType() == 1) {
                //递归获取下级部门成员
                queryContactByDeptId(subNode.getId(), details, keyIdResults, searchQuery);
            } else {
                //用户，通过ID查询
                Contact contact = null;
                if (subNode.getType() == 2) {
                    contact = ContactsDataCache.getInstance().getContact(subNode.getId());
                } else {
                    contact = ContactsDataCache.getInstance().getNotActiveContact(subNode.getId());
                    if (null == contact) {
                        contact = ContactsDataCache.getInstance().getContact(subNode.getId());
                    }
                }
                doAddContactToResult(contact, details, keyIdResults, searchQuery);
            }
        }
    }

    /**
     * 添加到结果
     */
    private static void doAddContactToResult(Contact contact, List<BaseContactItem> details, HashSet<String> keyIdResults, SearchQuery searchQuery) {
        if (null != contact && null != details && null != keyIdResults) {
            // Dedup is by guid: a user listed directly and also under a department is added once,
            // at the position of its first appearance.
            if (keyIdResults.contains(contact.getGuid())) {
                return;
            }
            if (null != searchQuery && !TextUtils.isEmpty(searchQuery.keyword)) {
                // The keyword test is a plain substring match on the name, so it is
                // case-sensitive; a rejected contact is not put in the guid set and is simply
                // tested again if reached later.
                int index = contact.getName().indexOf(searchQuery.keyword);
                if (index == -1) {
                    return;
                }
            }
            details.add(new ContactItem(new ContactsContact(contact), 10));
            keyIdResults.add(contact.getGuid());
        }
    }
}

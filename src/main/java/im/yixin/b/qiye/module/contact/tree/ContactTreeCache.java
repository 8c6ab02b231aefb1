/*
 * Keeps a singleton index of the organisation tree, with departments from DepartmentDataCache
 * under root id "0" and active and not-yet-active contacts hung below their departments. buildTree
 * assembles a fresh map under lock and computes each node's counts through Node.init. It then
 * swaps the new map into nodes, or parks it in newNodes while cantRefreshTree has frozen the live
 * tree, until refreshTree swaps it in. getNode finds departments only, since contact nodes are
 * never put into the map. The visibility-permission switch is a static on Node, shared by all
 * nodes.
 */
package im.yixin.b.qiye.module.contact.tree;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.task.executor.TaskExecutor;
import im.yixin.qiye.common.util.RemoteUtils;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.Department;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactTreeCache {
	private static final String TAG = "ContactTreeCache";
	/**
	 * Maps a department id to its node; contact nodes can be reached only through their
	 * department's child list.
	 */
	private HashMap<String, Node> nodes = new HashMap<String, Node>();
	/**
	 * A finished tree held back while replacement is blocked; null when none is waiting.
	 */
	private HashMap<String, Node> newNodes;
	
	private boolean isBuilding = false;
	private boolean needRefresh = false;
	// 第一次创建完成
	private volatile boolean init = false;
	// 不能重新创建树
	private boolean canNotRefreshTree = false;
	
	private final Object lock = new Object();
	
	private ContactTreeCache() {}
	
	/**
	 * True before any build has run, and again after clear has emptied the map.
	 */
	public boolean isNull() {
		if  (nodes == null || nodes.size() == 0) {
            return true;
        } else {
            return false;
        }
	}
	
	/**
	 * The holder idiom creates the instance on the first getInstance call, and class
	 * initialisation makes that creation thread-safe.
	 */
	static class InstanceHolder{
		final static ContactTreeCache instance = new ContactTreeCache();		
	}
	
	public static ContactTreeCache getInstance() {
		return InstanceHolder.instance;
	}
	
	/**
	 * Empties the maps in place, so isNull reports true afterwards while isInit stays true.
	 */
	public void clear() {
        synchronized (lock) {
            if (nodes != null) {
                nodes.clear();
            }
            if (newNodes != null) {
                newNodes.clear();
            }
        }
    }
	
	public boolean isInit() {
		return init;
	}
	
	public void buildTree() {
        synchronized (lock) {
            // With no root department the build is skipped and the current tree stays as it was.
            Department root = DepartmentDataCache.getInstance().getSuperDepartment("0");
            if(root == null) {
                return;
            }
            if(isBuilding) {
                needRefresh = true;
                return;
            }else {
                isBuilding = true;
                needRefresh = false;
            }

            // Departments have to be built first, because fillContacts attaches a contact only to
            // a department already in rnodes. It skips any membership whose department is missing
            // or was dropped as inactive.
            Node rootNode = new Node(root.getDeptId(), Node.TYPE_DEP, root.getVisible());

            HashMap<String, Node> rnodes = new HashMap<String, Node>();
            rnodes.put(rootNode.getId(), rootNode);
            long start = System.currentTimeMillis();
			//构建部门树
            buildDeparmentNode(rootNode, rnodes);
            List<Contact> allContacts = ContactsDataCache.getInstance().getAllContacts();
            List<Contact> allNotActiveContacts = ContactsDataCache.getInstance().getNotActiveAllContacts();
            // Active users are keyed by user id as TYPE_USER, and not-yet-active ones by guid as
            // TYPE_CONTACT.
            fillContacts(allContacts, rnodes, Node.TYPE_USER);
            fillContacts(allNotActiveContacts, rnodes, Node.TYPE_CONTACT);
            long now = System.currentTimeMillis();
            // The time measured covers only the department build and the contact fill, not
            // rootNode.init.
            float length = now-start;
			//初始化部门信息
            rootNode.init();
            Logger.info("contact_cache", "build contact tree: " + length + "ms");
            // nodes starts as an empty map and is only ever given built maps, so canNotRefreshTree
            // alone picks the branch.
            if (nodes == null || !canNotRefreshTree) {
                // 通讯录第一次构建或者可以重新创建
                nodes = rnodes;
                // This notification is sent only when the live tree is replaced here; a parked
                // tree that refreshTree swaps in later sends none.
                RemoteUtils.sendRemote(3000, 3032);
            }else {
                // 暂不能替换时先保存新树，调用refreshTree后生效
                newNodes = rnodes;
            }
            isBuilding = false;
            // Becomes true after the first completed build, even if that tree was parked rather
            // than made live.
            init = true;
        }
    }
	
	/**
	 * Recurses depth-first, registering each child department in state 1 before descending into
	 * it. A department in any other state is dropped together with its whole subtree.
	 */
	private void buildDeparmentNode(Node parent, HashMap<String, Node> nodes) {
		if(parent.getType() != Node.TYPE_DEP) {
			return;
		}
		List<Department> departs = DepartmentDataCache.getInstance().getChildDepartments(parent.getId());
		// 不显示静默的部门
		List<Node> childDep = new ArrayList<Node>();
		for(Department dep : departs) {
			if(dep.getState() != 1) {
				continue;
			}
			Node node = new Node(dep.getDeptId(), Node.TYPE_DEP, dep.getVisible());
			nodes.put(node.getId(), node);
			buildDeparmentNode(node, nodes);
			childDep.add(node);
		}
		
		// Replaces the parent's child list, so contacts have to be attached after this runs or
		// they would be lost.
		parent.setChildNodes(childDep);
	}
	
	private void fillContacts(List<Contact> contacts, HashMap<String, Node> nodes, int type) {
		for(int i = 0; i < contacts.size(); i++) {
			Contact contact = contacts.get(i);
			List<Contact.DepInfo> depInfos = contact.getDepInfos();
			if(depInfos == null || depInfos.size() == 0) {
				continue;
			}
			
			for(int j = 0; j < depInfos.size(); j++) {
				Contact.DepInfo depInfo = depInfos.get(j);
				// Only memberships in state 1 or 5 are attached, and each qualifying membership
				// gets its own node. A contact in three such departments yields three separate
				// nodes.
				if(depInfo.getState() != 1 && depInfo.getState() != 5) {
					continue;
				}
				
				Node depNode = nodes.get(depInfo.getDepId());
				if(depNode == null) {
					continue;
				}
				String id = (type == Node.TYPE_USER) ? contact.getUserId() : contact.getGuid();
				Node node = new Node(id, type, contact.getVisible());
				if(depNode.getChildNodes() == null) {
					depNode.setChildNodes(new ArrayList<Node>());
				}
				depNode.getChildNodes().add(node);
			}
		}
	}

	
	/**
	 * 禁止替换当前树，新建的树暂存，调用refreshTree后生效
	 */
	public void cantRefreshTree() {
	    // The freeze is queued on the background executor, so it takes effect later. A buildTree
	    // that gets the lock first still replaces the live tree.
	    TaskExecutor.getInstance().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    canNotRefreshTree = true;
                }
            }
        });
    }
	
	/**
	 * 设置是否忽略可见范围
	 */
	public void ignoreVisiblePermission(boolean isIgnore) {
		// Sets a static flag that every Node checks. Each node recomputes its visibility and
		// counts on its next read, because init compares its cached permission with this value.
		Node.CURRENT_PERMISSION = isIgnore? Node.VISIBLE_PERMISSION_IGNORE : Node.VISIBLE_PERMISSION;
	}
	
	public boolean isIgnoreVisiblePermission() {
		return Node.CURRENT_PERMISSION == Node.VISIBLE_PERMISSION_IGNORE;
	}
	
	public void refreshTree() {
	    TaskExecutor.getInstance().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // Swaps in a waiting tree if there is one, then lets later builds replace the
                    // live tree directly again.
                    if(newNodes != null) {
                        nodes = newNodes;
                        newNodes = null;
                    }
                    canNotRefreshTree = false;
                }
            }
        });
	}
	
	/**
	 * Returns null for unknown ids and for user ids or guids, since the map holds departments
	 * only.
	 */
	public Node getNode(String nodeId) {
		if(nodes.containsKey(nodeId)) {
			return nodes.get(nodeId);
		}
		
		return null;
	}

	/**
	 * 判断 联系人数据、通讯录可见范围、部门获取成功
	 */
	private boolean isAllDataLoaded() {
		// True only when all three timetags are non-zero.
		return AccountPrefs.getLastUpdateContactTimetag() != 0
				&& AccountPrefs.getUpdateVisibleTimetag() != 0
				&& AccountPrefs.getLastUpdateDepartmentTimetag() != 0;
	}
}

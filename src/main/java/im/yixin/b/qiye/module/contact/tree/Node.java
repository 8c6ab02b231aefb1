/*
 * One node of the organisation tree: a department, a user or a not-yet-active contact. It lazily
 * computes its effective visibility and the numbers of visible departments, users and contacts
 * under it. init caches these values and recomputes them whenever the static CURRENT_PERMISSION
 * differs from the permission it last used. It reads children through their getters, which run
 * init on each child first, so a count query on the root refreshes the whole subtree.
 */
package im.yixin.b.qiye.module.contact.tree;

import java.util.List;

public class Node {
	public final static int TYPE_DEP = 1;
	public final static int TYPE_USER = 2;
	public final static int TYPE_CONTACT = 3;
	public final static int VISIBLE_PERMISSION = 1;
	public final static int VISIBLE_PERMISSION_IGNORE = 2;
	/**
	 * Shared by all nodes; changing it makes each node recompute its cached values on its next
	 * read.
	 */
	public static int CURRENT_PERMISSION = VISIBLE_PERMISSION;
	
	private String id;
	// 节点类型，1为部门，2为用户，3为联系人
	private int type;
	// 可见状态，1为可见
	private int visible;
	
	private int permission = VISIBLE_PERMISSION;
	// 根据权限动态可见状态
	private int currentVisible;
	// 子节点
	private List<Node> childNodes;
	/**
	 * childDepNum counts direct child departments only, while the user and contact counts add up
	 * the whole subtree.
	 */
	private int childDepNum;
	private int childUsersNum;
	private int childContactsNum;
	
	/**
	 * Set when init finishes; together with permission it decides whether the cached values can be
	 * reused.
	 */
	private boolean isInitd;
	
	public Node(String id, int type, int visible) {
		this.id = id;
		this.type = type;
		this.visible = visible;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getVisible() {
		return visible;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}
	
	public List<Node> getChildNodes() {
		return childNodes;
	}

	public void setChildNodes(List<Node> childNodes) {
		this.childNodes = childNodes;
	}
	
	public int getCurrentVisible() {
		init();
		return currentVisible;
	}
	
	public int getChildDepNum() {
		init();
		return childDepNum;
	}
	
	public int getChildUsersNum() {
		init();
		return childUsersNum;
	}
	
	public int getChildContactsNum() {
		init();
		return childContactsNum;
	}

	public void init() {
		// Cached values are reused only if they were computed under the current permission.
		if(isInitd && permission == Node.CURRENT_PERMISSION) {
			return;
		}
		
		permission = Node.CURRENT_PERMISSION;
		if(Node.this.permission == Node.VISIBLE_PERMISSION) {
			currentVisible = visible;
		}else {
			// When visibility is ignored every node starts visible, so every child is counted.
			currentVisible = 1;
		}
		childDepNum = 0;
		childUsersNum = 0;
		childContactsNum = 0;
		
		if(childNodes == null || childNodes.size() == 0) {
			isInitd = true;
			return;
		}
		
		// A hidden node becomes visible if any child is currently visible; a department with
		// visible 0 holding one visible user gets currentVisible 1.
		for(Node node : childNodes) {
			if(node.getCurrentVisible() == 1) {
				currentVisible = 1;
			}
			
			// Under a visible parent, direct users and contacts count whatever their own flag, and
			// child departments count by their raw visible flag. Under a hidden parent, only
			// children whose current visibility is 1 count.
			if(visible == 1) {
				if(node.getType() == Node.TYPE_CONTACT) {
					childContactsNum++;
				}else if(node.getType() == Node.TYPE_USER) {
					childUsersNum++;
				}else if(node.getType() == Node.TYPE_DEP) {
					childDepNum = (node.getVisible() == 1) ? childDepNum+1 : childDepNum;
					// The child department's getters run its init first, so its subtree totals are
					// current before they are added here.
					childUsersNum += node.getChildUsersNum();
					childContactsNum += node.getChildContactsNum();
				}
			}else {
				if(node.getType() == Node.TYPE_CONTACT && node.getCurrentVisible() == 1) {
					childContactsNum++;
				}else if(node.getType() == Node.TYPE_USER && node.getCurrentVisible() == 1) {
					childUsersNum++;
				}else if(node.getType() == Node.TYPE_DEP){
					childDepNum = (node.getCurrentVisible() == 1) ? childDepNum+1 : childDepNum;
					childUsersNum += node.getChildUsersNum();
					childContactsNum += node.getChildContactsNum();
				}
			}
		}
		
		isInitd = true;
	}
}

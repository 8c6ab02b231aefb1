/*
 * Tests Node's counts of child users, contacts and departments, and its getCurrentVisible, under
 * the static mode Node.CURRENT_PERMISSION. The helpers build small trees: dep makes a department
 * with fixed children, while user and contact make leaves, each with a visible flag of 1 or 0. The
 * mode is static and shared, so resetPermission puts VISIBLE_PERMISSION back after each test and
 * no test inherits another test's mode.
 */
package im.yixin.b.qiye.module.contact.tree;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NodeTest {

    @After
    public void resetPermission() {
        Node.CURRENT_PERMISSION = Node.VISIBLE_PERMISSION;
    }

    private static Node dep(String id, int visible, Node... children) {
        Node n = new Node(id, Node.TYPE_DEP, visible);
        // With no children, the varargs are empty, so dep yields a department whose child list is
        // empty.
        n.setChildNodes(Arrays.asList(children));
        return n;
    }

    private static Node user(int visible) {
        return new Node("u", Node.TYPE_USER, visible);
    }

    private static Node contact(int visible) {
        return new Node("c", Node.TYPE_CONTACT, visible);
    }

    @Test
    public void visibleDepartmentCountsAllMembersHiddenOneOnlyVisibleOnes() {
        // Worked example: d2 is marked 0 but holds user(1), so it shows with a visible value of 1,
        // counts 1 user and 0 contacts; d3 has nothing, so it stays at 0.
        Node hidden = dep("d2", 0, user(1), user(0), contact(0));
        Node emptyHidden = dep("d3", 0);
        Node visibleEmpty = dep("d4", 1);
        Node root = dep("d1", 1, hidden, emptyHidden, visibleEmpty, user(0), contact(1));
        Node hiddenParent = dep("p", 0, dep("d2b", 0, user(1)), dep("d3b", 0));

        // a hidden department with a visible member shows, and counts only visible members
        assertEquals(1, hidden.getCurrentVisible());
        assertEquals(1, hidden.getChildUsersNum());
        assertEquals(0, hidden.getChildContactsNum());
        assertEquals(0, emptyHidden.getCurrentVisible());

        // a visible department counts every user/contact and the departments marked visible
        assertEquals(2, root.getChildUsersNum());
        assertEquals(1, root.getChildContactsNum());
        assertEquals(1, root.getChildDepNum());

        // a hidden department counts the child departments that currently show
        assertEquals(1, hiddenParent.getChildDepNum());
        assertEquals(1, hiddenParent.getCurrentVisible());
    }

    @Test
    public void changingThePermissionRecomputesCachedCounts() {
        Node hidden = dep("d2", 0, user(1), user(0), contact(0));
        Node parent = dep("p", 0, hidden, dep("d3", 0));
        assertEquals(1, parent.getChildDepNum());
        assertEquals(1, parent.getChildUsersNum());

        // In the ignore mode the flags no longer filter: p counts d2 and d3, d2's 2 users and its
        // 1 contact. The earlier calls returned 1, so these results show the counts are recomputed
        // and not held in a cache.
        Node.CURRENT_PERMISSION = Node.VISIBLE_PERMISSION_IGNORE;
        assertEquals(2, parent.getChildDepNum());
        assertEquals(2, parent.getChildUsersNum());
        assertEquals(1, parent.getChildContactsNum());
    }
}

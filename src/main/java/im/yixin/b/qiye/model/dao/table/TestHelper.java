/*
 * Empty public class with no fields, constructors or methods declared.
 */
package im.yixin.b.qiye.model.dao.table;

public class TestHelper {
}

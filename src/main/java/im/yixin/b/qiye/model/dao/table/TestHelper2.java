/*
 * Class whose no-argument constructor and static insert method are both empty.
 */
package im.yixin.b.qiye.model.dao.table;

public class TestHelper2 {

    public TestHelper2(){

    }

    public static void insert(){
    }
}

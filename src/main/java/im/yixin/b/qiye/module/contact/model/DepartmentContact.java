/*
 * Adapts a Department to IContact. The department id is the contact id, the department name fills
 * all three name getters, and a boolean from the constructor is exposed through isMyDep().
 */
package im.yixin.b.qiye.module.contact.model;

import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.item.ItemTypes;

/**
 * 组织架构
 */

public class DepartmentContact implements IContact {

    private boolean isMyDep;
    private Department department;

    public DepartmentContact(Department department, boolean myDep) {
        this.department = department;
        this.isMyDep = myDep;
    }

    public boolean isMyDep() {
        return isMyDep;
    }

    public Department getDepartment() {
        return department;
    }

    @Override
    public String getContactId() {
        return department.getDeptId();
    }

    @Override
    public String getDisplayName() {
        return department.getName();
    }

    @Override
    public String getRealName() {
        return department.getName();
    }

    @Override
    public String getNickName() {
        return department.getName();
    }

    @Override
    public int getContactType() {
        return ItemTypes.DEPARTMENT;
    }

    @Override
    public long getSort() {
        // A constant 0 means two department rows tie in ContactItem ordering unless the type
        // comparison separates them.
        return 0;
    }
}

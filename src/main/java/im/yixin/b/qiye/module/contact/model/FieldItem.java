/*
 * Serializable record of one configurable field: its field key and show name, several int codes
 * (type, fieldType, isShow, editType, isFix) and a sort position, all set through plain setters.
 * Items order first by isFix and then by sort, both ascending, so a list of them can be sorted
 * directly.
 */
package im.yixin.b.qiye.module.contact.model;

import java.io.Serializable;

public class FieldItem implements Serializable,Comparable<FieldItem>{

    private int type;
    private String field;
    private String showName;
    private int fieldType;
    private int isShow;
    private int editType;
    private int sort;
    private int isFix;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public int getFieldType() {
        return fieldType;
    }

    public void setFieldType(int fieldType) {
        this.fieldType = fieldType;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public int getEditType() {
        return editType;
    }

    public void setEditType(int editType) {
        this.editType = editType;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getIsFix() {
        return isFix;
    }

    public void setIsFix(int isFix) {
        this.isFix = isFix;
    }

    @Override
    public int compareTo(FieldItem o) {
        // Subtraction gives the sign. For isFix 0 against 1 it yields -1, so 0 sorts first; with
        // equal isFix, sort 5 against 2 yields 3, which places the other item first.
        if (this.getIsFix() != o.getIsFix()){
            return this.getIsFix() - o.getIsFix();
        }else{
            return this.getSort() - o.getSort();
        }
    }

    @Override
    public String toString() {
        // Lists all eight fields and quotes the two strings.
        return "FieldItem{" +
                "type=" + type +
                ", field='" + field + '\'' +
                ", showName='" + showName + '\'' +
                ", fieldType=" + fieldType +
                ", isShow=" + isShow +
                ", editType=" + editType +
                ", sort=" + sort +
                ", isFix=" + isFix +
                '}';
    }
}

/*
 * Wraps a profile field item with a type, a priority and an optional extra so that lists of fields
 * can be sorted. The ordering puts items with a smaller getIsFix value first and breaks ties by
 * ascending priority.
 */
package im.yixin.qiye.module.me;

import im.yixin.b.qiye.module.contact.model.FieldItem;

public class SortableProfileField implements Comparable {
    private int type;
    private int priority;
    private FieldItem fieldItem;
    private Object extra;

    @Override
    public int compareTo(Object another) {
        // Casts its argument, so comparing with anything other than a SortableProfileField throws
        // ClassCastException.
        return this.compareByPriority((SortableProfileField) another);
    }

    public SortableProfileField(int type, FieldItem fieldItem, int priority) {
        this.type = type;
        this.fieldItem = fieldItem;
        this.priority = priority;
    }

    public SortableProfileField(int type, FieldItem fieldItem, int priority, Object extra) {
        this.type = type;
        this.fieldItem = fieldItem;
        this.extra = extra;
        this.priority = priority;
    }

    public int getType() {
        return type;
    }

    public int getPriority() {
        return priority;
    }

    public FieldItem getFieldItem() {
        return fieldItem;
    }

    public Object getExtra() {
        return extra;
    }

    /**
     * For example, isFix 0 against 1 gives -1, so the first sorts earlier whatever its priority;
     * equal isFix with priorities 3 and 5 gives -2.
     */
    public int compareByPriority(SortableProfileField another) {
        return (getFieldItem().getIsFix() != another.getFieldItem().getIsFix() ?
                getFieldItem().getIsFix() - another.getFieldItem().getIsFix() :
                getPriority() - another.getPriority());
    }
}

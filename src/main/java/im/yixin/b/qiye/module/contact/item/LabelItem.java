/*
 * A list item that carries only the text shown as a group header.
 */
package im.yixin.b.qiye.module.contact.item;

/**
 * 分组标签
 */
public class LabelItem extends BaseContactItem {
    private final String text;

    public LabelItem(String text) {
        this.text = text;
    }

    public final String getText() {
        return text;
    }

    @Override
    public int getItemType() {
        return ItemTypes.LABEL;
    }

    @Override
    public String belongsGroup() {
        // Null, so a label is not tied to any group.
        return null;
    }
}

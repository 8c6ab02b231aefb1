package im.yixin.b.qiye.module.contact.item;

import java.io.Serializable;

/**
 * 联系人项过滤器 (kept in SelectorOptions, so it is Serializable)
 */
public interface ContactItemFilter extends Serializable {
    /**
     * @return true 表示过滤掉 (or disable) this item
     */
    boolean filter(BaseContactItem item);
}

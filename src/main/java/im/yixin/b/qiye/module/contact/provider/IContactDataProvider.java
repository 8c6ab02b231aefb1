/*
 * Contract for step-wise contact item loading: getStep gives the count, provide loads one step.
 */
package im.yixin.b.qiye.module.contact.provider;

import im.yixin.b.qiye.common.search.SearchQuery;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;

import java.util.List;

/**
 * 联系人数据提供接口
 *
 */
public interface IContactDataProvider {

    int getStep();

    List<BaseContactItem> provide(SearchQuery filter, int step);
}

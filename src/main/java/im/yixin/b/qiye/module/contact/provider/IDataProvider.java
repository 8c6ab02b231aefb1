package im.yixin.b.qiye.module.contact.provider;

import im.yixin.b.qiye.common.search.SearchQuery;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;

import java.util.List;

/**
 * 通讯录列表数据提供者：按序号分段提供数据
 */
public interface IDataProvider {

    /**
     * @return 分段数量
     */
    int getDataTypeCount();

    /**
     * @param query 搜索条件，null 表示全部
     * @param index 0 .. getDataTypeCount() - 1
     */
    List<BaseContactItem> provide(SearchQuery query, int index);
}

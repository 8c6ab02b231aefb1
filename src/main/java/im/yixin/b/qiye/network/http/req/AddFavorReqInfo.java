package im.yixin.b.qiye.network.http.req;

import im.yixin.b.qiye.module.favor.model.FavorModel;
import java.util.ArrayList;

/**
 * 添加收藏：请求体就是收藏列表（json 数组），后台重发时按数组解析
 */
public class AddFavorReqInfo extends ArrayList<FavorModel> {
}

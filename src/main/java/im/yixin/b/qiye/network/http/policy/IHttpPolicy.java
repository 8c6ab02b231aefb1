package im.yixin.b.qiye.network.http.policy;

import im.yixin.b.qiye.common.exception.HttpDataException;

import java.net.URL;
import java.util.HashMap;

/**
 * What every HTTP transaction supplies to the tasks that send it.
 */
public interface IHttpPolicy {

    /**
     * 请求体（通常是json字符串），null 表示没有请求体
     */
    Object encode();

    /**
     * 解析返回内容，结果写到事务上
     */
    Object decode(String strResBody) throws HttpDataException;

    /**
     * 服务器命令号
     */
    int getCmd();

    /**
     * 额外的请求头，null 表示没有
     */
    HashMap<String, String> getPropertys();

    URL getURL();
}

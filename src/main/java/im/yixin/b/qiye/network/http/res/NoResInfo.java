package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

/**
 * 没有返回内容的请求的结果类型
 */
public class NoResInfo implements Serializable {
}

package im.yixin.b.qiye.network.http;

/**
 * Builds custom placeholder data, as a string, for the given object.
 */
public interface IFakeData {

    /**
     * 自定义虚拟数据
     * 
     * @param obj
     */
    String genFakeData(Object obj);
}

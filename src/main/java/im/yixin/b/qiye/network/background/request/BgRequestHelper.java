/*
 * Decides after each background HTTP response whether the caller should treat it as final, and
 * keeps the retry table in step. A success or any error other than a local default error deletes
 * the record and returns true. A local default error either turns into a timeout result when no
 * resends are left, or holds the result back. On a first failure it also saves the record and
 * starts BgRequestExecutor.
 */
package im.yixin.b.qiye.network.background.request;

import im.yixin.b.qiye.model.dao.table.BgRecodeTableHelper;
import im.yixin.b.qiye.network.http.code.AppHttpResCode;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;

/**
 * 协助后台发送数据的一些方法处理
 * 后台发送的规则如下：
 * 1. 没有补偿配置且未记录过的请求直接返回true
 * 2. 遇到本地默认错误时进行补偿操作：首次失败则记录并启动执行器，次数用尽则标记超时
 * 3. 其他情况清理掉相关的补偿记录
 */
public class BgRequestHelper {

    public static boolean handleResult(HttpTrans trans) {

        // 有补偿配置或者已经记录过的请求才需要处理
        if (trans.bgReq().getId() >= 0 || trans.bgReq().getTotalTimes() != 0) {
            BgRecodeTableHelper helper = new BgRecodeTableHelper();

            if (trans.isSuccess()) {
                //如果交易正常，则直接删除配置信息
                helper.deleteSingleRecord(trans.bgReq());
                return true;
            }

            if (AppHttpResCode.isLocalDefaultError(trans.getResCode())) {
                // Zero means every resend is used up, so the result becomes the timeout response
                // and the record is removed.
                if (trans.bgReq().getTotalTimes() == 0) {
                    //如果超过配置限制，则超时处理
                    trans.setResCode(-107);
                    trans.setResMsg("access timeout" + "，cmd:" + trans.getCmd());
                    helper.deleteSingleRecord(trans.bgReq());
                    return true;
                } else if (trans.bgReq().getId() < 0) {
                    //如果是默认错误并且配置次数未到，说明是首次失败，添加新的后台配置
                    saveAndStart(trans);
                }
                // false holds the result back while a retry is pending. A record whose id is not
                // negative is already in the table, so it is not saved again.
                return false;

            } else {
                //如果是其他错误，则直接清理掉补偿信息
                helper.deleteSingleRecord(trans.bgReq());
                return true;
            }
        }
        return true;
    }

    /**
     * start does nothing more if a poll chain is already running, and without network it stops
     * polling, leaving the saved record for a later start.
     */
    public static void saveAndStart(HttpTrans trans) {
        new BgRecodeTableHelper().addSingleRecord(trans.bgReq());
        BgRequestExecutor.getInstance().start();
    }
}

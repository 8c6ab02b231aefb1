/*
 * Resends failed background requests on a single HandlerThread. start posts one poll after 30 s.
 * Each poll loads every stored BgRecord, resends the ones whose interval is due, drops exhausted
 * ones as timeouts and writes back the updated counters. The poll then reposts itself every 30 s
 * until the table is empty. An AtomicBoolean keeps at most one poll chain scheduled, and stop
 * cancels the pending poll and clears that flag. Records come in through
 * BgRequestHelper.saveAndStart.
 */
package im.yixin.b.qiye.network.background.request;

import android.os.Handler;
import android.os.HandlerThread;

import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.model.dao.table.BgRecodeTableHelper;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.task.HttpTaskManager;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 提供单线程后台处理请求的执行器
 */
public class BgRequestExecutor {

    /**
     * 初始轮询间隔
     */
    private static int firstDelay = 30 * 1000;
    /**
     * Delay between polls after the first one.
     */
    private static int intervalMillis = 30 * 1000;

    /**
     * True from the moment start schedules a chain until the chain ends or stop is called.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    private Handler handler;
    /**
     * The task reposts itself only while resendRecords returns true. Once the table is empty the
     * chain ends and running is cleared, so a later start can schedule again.
     */
    private Runnable pollTask = new Runnable() {

        @Override
        public void run() {
            if (resendRecords()) {
                handler.postDelayed(pollTask, intervalMillis);
            } else {
                running.set(false);
            }
        }
    };

    /**
     * The instance, and with it the handler thread, is created on the first getInstance call.
     */
    private static class InstanceHolder {
        public static BgRequestExecutor instance = new BgRequestExecutor();
    }

    private BgRequestExecutor() {
        HandlerThread handlerThread = new HandlerThread("BgExecuter");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public static BgRequestExecutor getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 开启轮询任务
     */
    public void start() {
        Logger.anetwork("bgrequest::open");
        // Without a network connection, start cancels any polling instead of scheduling it.
        if (!NetworkUtils2.isNetworkAvailable(AppState.getContext())) {
            stop();
            return;
        }

        // getAndSet checks the flag and claims it in one step, so concurrent start calls schedule
        // only one chain.
        if (running.getAndSet(true)) {
            return;
        }

        // Clears any poll still queued before posting the new first poll.
        handler.removeCallbacks(pollTask);
        handler.postDelayed(pollTask, firstDelay);
    }

    /**
     * 终止轮询
     */
    public void stop() {
        handler.removeCallbacks(pollTask);
        running.set(false);
        Logger.anetwork("bgrequest::close");
    }

    /**
     * 发送失败的请求记录，没有记录时返回 false 以停止轮询
     */
    private boolean resendRecords() {
        try {
            BgRecodeTableHelper bgRecUtl = new BgRecodeTableHelper();
            ArrayList<BgRecord> bgRecords = bgRecUtl.getAllRecords();
            // An empty table returns false, which ends the chain in pollTask and clears running.
            if (bgRecords.size() <= 0) {
                return false;
            }

            for (BgRecord record : bgRecords) {
                HttpTrans trans;
                // A record with no resends left is deleted and its transaction is reported with
                // the timeout code instead of being sent.
                if (record.getTotalTimes() == 0) { // 请求超时剔除
                    bgRecUtl.deleteSingleRecord(record);
                    trans = FNHttpClient.createBgTrans(record.getCmd(), record.getBody());
                    markTimeout(trans);
                } else { // 需要待补偿请求
                    // Example: with intervalTimes 3 and addTimes 2, 2 + 1 == 3, so the request is
                    // resent, addTimes wraps to 0 and totalTimes drops by one. With addTimes 0 or
                    // 1, only addTimes advances.
                    if (record.getAddTimes() + 1 == record.getIntervalTimes()) {
                        // 待补偿
                        trans = FNHttpClient.createBgTrans(record.getCmd(), record.getBody());

                        record = updateRecord(record, true);
                        // The transaction carries the counters as they stand after this resend.
                        trans.setBgRecord(record);
                        FNHttpClient.reSendBg((FNHttpsTrans) trans);

                    } else {
                        record = updateRecord(record, false);
                    }

                    // 更新补偿次数表
                    bgRecUtl.updateSingleRecord(record);
                }
            }
        } catch (Exception ex) {
            // An exception ends this poll's loop early, but the method still returns true, so
            // polling goes on.
            Logger.aerror("error", "bgexecuter::quietSendReq::msg==" + ex.getMessage());
        }
        return true;
    }

    private BgRecord updateRecord(BgRecord record, boolean isDecTotal) {
        int addTimes = record.getAddTimes();
        addTimes++;
        // Wraps the poll counter, so the next resend comes a full interval later.
        addTimes = addTimes == record.getIntervalTimes() ? 0 : addTimes;
        record.setAddTimes(addTimes);

        if (isDecTotal) {
            int totalTimes = record.getTotalTimes();
            totalTimes--;

            // Keeps totalTimes from going below zero.
            if (totalTimes >= 0) {
                record.setTotalTimes(totalTimes);
            }
        }
        return record;
    }

    /**
     * 标记为超时, 通过 HttpTaskManager 下发
     */
    private void markTimeout(HttpTrans trans) {
        if (trans == null) {
            return;
        }

        // The same timeout code and message that BgRequestHelper sets when the retry budget is
        // used up.
        trans.setResCode(-107);
        trans.setResMsg("access timeout" + "，cmd:" + trans.getCmd());

        HttpTaskManager.getInstance().onSubmit(trans);
        Logger.aerror("BgExecuter", "cmd ==" + trans.getCmd() + " bgreq timeout");
    }
}

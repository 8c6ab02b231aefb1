/*
 * Holds the state every HTTP transaction shares: the what and action codes, a serial number unique
 * within the process, request and response data, the server code and message, and a background
 * retry record. Subclasses supply encode, decode and getCmd. Their decode helpers fill resCode,
 * resMsg and resData, which isSuccess and callers read afterwards.
 */
package im.yixin.b.qiye.network.http.trans.base;

import im.yixin.qiye.common.content.Payload;
import im.yixin.b.qiye.network.background.request.BgRecord;
import im.yixin.b.qiye.network.http.policy.IHttpPolicy;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class HttpTrans extends Payload implements IHttpPolicy {

    /**
     * Static across all instances; getAndIncrement gives each new transaction the next sid.
     */
    private static final AtomicInteger serial = new AtomicInteger();

    private final int what;// 请求类型
    private final int action;// 请求动作
    private final int sid;    // 序列号
    private boolean preDo = true;    // 预处理
    private Serializable reqData;// 请求数据

    private Serializable resData;// 返回数据
    /**
     * Stays -1 until a decode helper stores the server code, so isSuccess is false before any
     * reply.
     */
    private int resCode = -1;// 返回码
    private String resMsg = "";// 返回信息
    private BgRecord bgRecord; // 后台请求记录

    public HttpTrans(int what, int action) {
        this.what = what;
        this.action = action;
        // what and action are assigned before initBgRecord, because that method calls getCmd, and
        // NetEaseEmailHttpTrans.getCmd returns getAction.
        this.sid = serial.getAndIncrement();
        // Runs the subclass getCmd during construction, before the subclass's own fields are
        // initialised.
        initBgRecord();
    }

    public BgRecord bgReq() {
        return bgRecord;
    }

    public void setBgRecord(BgRecord bgRecord) {
        this.bgRecord = bgRecord;
    }

    /**
     * Defaults are id -1, address "-1", interval 1 and zero counts, until addBgReq or setBgRecord
     * changes them.
     */
    private void initBgRecord() {
        bgRecord = new BgRecord();
        bgRecord.setId(-1);// 后台请求初始id=-1
        bgRecord.setAddress("-1");
        bgRecord.setCmd(getCmd());
        bgRecord.setAddTimes(0);
        bgRecord.setIntervalTimes(1);
        bgRecord.setTotalTimes(0);
    }

    /**
     * Resets the attempt count to 0 and sets the retry interval and the total attempts.
     */
    public void addBgReq(int delayMinute, int totalTimes) {
        bgRecord.setAddTimes(0);
        bgRecord.setIntervalTimes(delayMinute);
        bgRecord.setTotalTimes(totalTimes);
    }

    /**
     * Requires encode to return a String here, because of the cast. It records the body, the
     * current time and getKey as they are at this call.
     */
    public void buildBgReq() {
        bgRecord.setBody((String) encode());
        bgRecord.setCreateTime(System.currentTimeMillis());
        bgRecord.setCreateTransKey(getKey());
    }

    @Override
    public int getWhat() {
        return what;
    }

    @Override
    public int getAction() {
        return action;
    }

    public int getSid() {
        return sid;
    }

    public Serializable getResData() {
        return resData;
    }

    public void setResData(Serializable resData) {
        this.resData = resData;
    }

    /**
     * 获取序列号
     */
    public static AtomicInteger getSerial() {
        return serial;
    }

    /**
     * 获取服务器返回码
     */
    public int getResCode() {
        return resCode;
    }

    /**
     * 设置服务器返回码
     */
    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    /**
     * 获取服务器返回信息
     */
    public String getResMsg() {
        return resMsg;
    }

    /**
     * 设置服务器返回信息
     */
    public void setResMsg(String resMsg) {
        this.resMsg = resMsg;
    }

    /**
     * 获取请求数据
     */
    public Serializable getReqData() {
        return reqData;
    }

    /**
     * 设置请求数据
     */
    public void setReqData(Serializable reqData) {
        this.reqData = reqData;
    }

    /**
     * 是否是相同的事件
     */
    public boolean same(HttpTrans other) {
        // Compares what, action and sid; sid differs between instances, so two separately built
        // transactions are only the same if their serials coincide.
        return other != null && this.what == other.what && this.action == other.action && this.sid == other.sid;
    }

    /**
     * 生成事务key
     */
    public String getKey() {
        // For example, what 2000, action 2032 and sid 5 give "2000_2032_5".
        return what + "_" + action + "_" + sid;
    }

    /**
     * 返回码是否为200
     */
    public boolean isSuccess() {
        // Only code 200 counts, so the default -1 and every other server code report failure.
        return resCode == 200;
    }


    public boolean needPreDo() {
        return preDo;
    }

    public void setPreDo(boolean preDo) {
        this.preDo = preDo;
    }
}

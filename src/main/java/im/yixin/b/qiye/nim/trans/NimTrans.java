package im.yixin.b.qiye.nim.trans;

import im.yixin.qiye.common.content.Payload;

import java.io.Serializable;

/**
 * A request to, or a push from, the messaging SDK, carried as a Remote payload. what/action say
 * what it is; the request and the result ride along like an http trans.
 */
public class NimTrans extends Payload {

    private static final long serialVersionUID = 1L;

    private final int what;
    private final int action;

    private Serializable reqData;
    private Serializable resData;
    private int resCode = -1;
    private String resMsg = "";

    public NimTrans(int what, int action) {
        this.what = what;
        this.action = action;
    }

    @Override
    public int getWhat() {
        return what;
    }

    @Override
    public int getAction() {
        return action;
    }

    public Serializable getReqData() {
        return reqData;
    }

    public void setReqData(Serializable reqData) {
        this.reqData = reqData;
    }

    public Serializable getResData() {
        return resData;
    }

    public void setResData(Serializable resData) {
        this.resData = resData;
    }

    public int getResCode() {
        return resCode;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    public String getResMsg() {
        return resMsg;
    }

    public void setResMsg(String resMsg) {
        this.resMsg = resMsg;
    }

    public boolean isSuccess() {
        return resCode == 200;
    }
}

package im.yixin.b.qiye.module.favor.model;

import java.io.Serializable;

/**
 * A favourite text message's content, kept as JSON like every other favourite: {"msg": text}.
 */
public class TextAttach implements Serializable {

    private static final long serialVersionUID = 1L;

    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

}

package im.yixin.b.qiye.module.session.model;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;

/**
 * An image message and the on-screen rectangle its picture had when the viewer closed, used to animate it back into the list.
 */
public class ExplorerImageBean implements Serializable {
    private IMMessage msg;
    private int left;
    private int top;
    private int width;
    private int height;

    public IMMessage getMsg() {
        return msg;
    }

    public void setMsg(IMMessage msg) {
        this.msg = msg;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}

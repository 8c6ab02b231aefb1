package im.yixin.b.qiye.module.todo.data;

import com.alibaba.fastjson.annotation.JSONField;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

import java.io.Serializable;

/**
 * A task label: the server's user labels (id and name) and the system labels built by
 * SystemLabelType, which also carry an icon and a task count. Labels are equal when their ids are.
 */
public class Label implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private long time;
    private transient int taskNum;
    private transient int resId;

    public Label() {
    }

    public Label(long id, String name, long time) {
        this.id = id;
        this.name = name;
        this.time = time;
    }

    public Label(long id, String name, long time, int resId) {
        this(id, name, time);
        this.resId = resId;
    }

    /** The "no label" entry: id 0, named by the text the task screens compare against. */
    public static Label createEmptyLabel() {
        return new Label(0L, AppState.getStringRes(R.string.auto_gen_stringid351), 0L);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @JSONField(serialize = false)
    public int getTaskNum() {
        return taskNum;
    }

    public void setTaskNum(int taskNum) {
        this.taskNum = taskNum;
    }

    @JSONField(serialize = false)
    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Label)) {
            return false;
        }
        return id == ((Label) o).id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}

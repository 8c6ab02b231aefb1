/*
 * Lists the three task orderings, each with a numeric id and a title read from string resources
 * when the enum is initialized. get looks a constant up by id and returns null when none matches.
 */
package im.yixin.b.qiye.module.todo;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

/**
 * 排序类型
 */
public enum SortType {
    Default(0, AppState.getStringRes(R.string.auto_gen_stringid840)),
    Time(1, AppState.getStringRes(R.string.auto_gen_stringid841)),
    Priority(2, AppState.getStringRes(R.string.auto_gen_stringid842));

    public int id;
    public String title;

    SortType(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public static final SortType get(int id) {
        for (SortType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}

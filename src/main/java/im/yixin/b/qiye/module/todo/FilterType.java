/*
 * Maps each to-do status filter id to its display title; get turns a stored id back into its
 * entry.
 */
package im.yixin.b.qiye.module.todo;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

public enum FilterType {

    All(Constant.FILTER_STATUS_ALL, AppState.getStringRes(R.string.boss_all)),
    PROCESS(Constant.FILTER_STATUS_PROCESS, AppState.getStringRes(R.string.auto_gen_stringid824)),
    COMPLETED(Constant.FILTER_STATUS_COMPLETED, AppState.getStringRes(R.string.auto_gen_stringid373));


    public int id;
    public String title;

    public static final boolean isAll(int id) {
        return id == All.id;
    }

    public static final FilterType get(int id) {
        for (FilterType ft : FilterType.values()) {
            if (ft.id == id) {
                return ft;
            }
        }
        // Any id other than 0, 1 or 2 gives null, so callers must check for it.
        return null;
    }

    FilterType(int id, String title) {
        this.id = id;
        this.title = title;
    }
}

package im.yixin.b.qiye.module.main.tab;

import im.yixin.b.qiye.module.main.fragment.MainTabFragment;
import im.yixin.b.qiye.module.main.fragment.SessionListFragment;
import im.yixin.b.qiye.module.todo.ui.TodoFragment;
import im.yixin.b.qiye.module.work.fragment.WorkPanelFragment;
import im.yixin.qiye.R;

/**
 * The tabs of the main screen, in pager order: each names its fragment, its title, the layout
 * its fragment shows and the id that layout's root carries.
 */
public enum MainTab {
    SESSIONS(0, SessionListFragment.class, R.string.main_tab_session, R.layout.main_tab_session, R.id.main_tab_session),
    WORK(1, WorkPanelFragment.class, R.string.main_tab_work, R.layout.main_tab_work, R.id.main_tab_work),
    TODO(2, TodoFragment.class, R.string.main_tab_todo, R.layout.frag_todo, R.id.main_tab_todo);

    public final int tabIndex;
    public final Class<? extends MainTabFragment> clazz;
    public final int titleResId;
    public final int layoutId;
    public final int fragmentId;

    MainTab(int tabIndex, Class<? extends MainTabFragment> clazz, int titleResId, int layoutId, int fragmentId) {
        this.tabIndex = tabIndex;
        this.clazz = clazz;
        this.titleResId = titleResId;
        this.layoutId = layoutId;
        this.fragmentId = fragmentId;
    }

    /**
     * Null for an index no tab has.
     */
    public static MainTab fromTabIndex(int tabIndex) {
        for (MainTab tab : values()) {
            if (tab.tabIndex == tabIndex) {
                return tab;
            }
        }
        return null;
    }
}

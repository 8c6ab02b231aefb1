package im.yixin.b.qiye.common.ui.fragment;

/**
 * A fragment shown as one tab of a pager: told when it becomes or stops being the current tab.
 */
public abstract class TabFragment extends TFragment {

    public interface CurrentTabChecker {
        boolean isCurrent(TabFragment fragment);
    }

    private CurrentTabChecker checker;

    public void setCurrentTabChecker(CurrentTabChecker checker) {
        this.checker = checker;
    }

    public boolean isCurrent() {
        return checker != null && checker.isCurrent(this);
    }

    /** This tab became the current one. */
    public void onCurrent() {
    }

    /** This tab stopped being the current one. */
    public void onLeave() {
    }

    /** The pager scrolled onto this tab. */
    public void onCurrentScrolled() {
    }

    /** The tab of the current page was clicked again. */
    public void onCurrentTabClicked() {
    }

    /** The tab of the current page was double tapped. */
    public void onCurrentTabDoubleTap() {
    }
}

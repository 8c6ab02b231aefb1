/*
 * Eagerly created process-wide singleton holding the selected tab index, starting at 0; writes are
 * synchronized.
 */
package im.yixin.app.qiye.module.main.state;

public class MainState {
    private static MainState instance = new MainState();
    private int currentTab = 0;

    public static MainState getInstance() {
        return instance;
    }

    public synchronized void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
    }
}

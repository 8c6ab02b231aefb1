package im.yixin.b.qiye.module.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.b.qiye.common.ui.fragment.TabFragment;
import im.yixin.b.qiye.module.main.tab.MainTab;

/**
 * A tab page of the main screen. It shows its tab's layout and builds its content (onInit) the
 * first time it is the current tab with its view in place.
 */
public abstract class MainTabFragment extends TabFragment {

    private MainTab tabData;

    private boolean loaded = false;

    /**
     * Builds the page's content; runs once, with the view in place.
     */
    protected abstract void onInit();

    public void setState(CurrentTabChecker checker) {
        setCurrentTabChecker(checker);
    }

    public void attachTabData(MainTab tab) {
        this.tabData = tab;
    }

    public MainTab getTabData() {
        return tabData;
    }

    protected boolean inited() {
        return loaded;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (tabData == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return inflater.inflate(tabData.layoutId, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A tab made current before its view existed builds its content now.
        if (isCurrent()) {
            initIfNeeded();
        }
    }

    @Override
    public void onCurrent() {
        super.onCurrent();
        initIfNeeded();
    }

    private void initIfNeeded() {
        if (!loaded && getView() != null) {
            loaded = true;
            onInit();
        }
    }
}

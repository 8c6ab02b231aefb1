/*
 * Defines the four ways a storage browser screen can run. Each constant fixes whether the visited
 * tab is remembered, whether a footer button shows and what its label is, whether the screen is
 * started for a result, and which file filter limits the listing. Callers read these settings
 * through the getters instead of branching on the mode.
 */
package im.yixin.b.qiye.model.common;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.cloudstorage.CloudStorageUtils;
import im.yixin.qiye.R;

// 浏览模式
public enum BrowserMode {
    MODE_VIEW(true, false, "", false, CloudStorageUtils.ENABLE_ALL_FILTER),     //查看模式
    MODE_SELECT(false, false, "", true, CloudStorageUtils.ENABLE_FILE_AND_EDITOR_DIRECTORY_FILTER),  // 选择模式
    /**
     * The footer labels are read from resources through AppState.getContext() when the enum class
     * first loads, so that context must exist before any BrowserMode is touched, and each label
     * keeps the locale of that moment.
     */
    MODE_MOVE(false, true, AppState.getContext().getString(R.string.move_file), true, CloudStorageUtils.ENABLE_EDITOR_DIRECTORY_FILTER),     // 移动到..
    MODE_SAVE(false, true, AppState.getContext().getString(R.string.save), true, CloudStorageUtils.ENABLE_EDITOR_DIRECTORY_FILTER);    // 保存到..

    private boolean rememberTab;            // 是否记住访问tab
    private boolean showFooter;             // 是否显示底部按钮

    private String footerAction;            // 底部按钮名称

    private boolean startForResult;           // 是否是请求式启动

    private CloudStorageUtils.FileFilter fileFilter;

    BrowserMode(boolean rememberTab, boolean showFooter, String footerAction, boolean startForResult, CloudStorageUtils.FileFilter fileFilter) {
        this.rememberTab = rememberTab;
        this.showFooter = showFooter;
        this.footerAction = footerAction;
        this.startForResult = startForResult;
        this.fileFilter = fileFilter;
    }


    public CloudStorageUtils.FileFilter getFileFilter() {
        return fileFilter;
    }

    public boolean needRememberTab() {
        return rememberTab;
    }

    public boolean needShowFooter() {
        return showFooter;
    }

    public String getFooterAction() {
        return footerAction;
    }

    public boolean isStartForResult() {
        return startForResult;
    }

    public boolean showUploadFile() {
        return this == MODE_VIEW;
    }
}

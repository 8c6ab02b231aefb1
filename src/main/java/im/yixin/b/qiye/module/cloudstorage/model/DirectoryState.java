/*
 * Couples each directory create or move outcome with two flags and a warning text; only FORBIDDEN
 * disables creating, and only NORMAL enables the action.
 */
package im.yixin.b.qiye.module.cloudstorage.model;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

/**
 * 目录创建/移动状态
 */
public enum DirectoryState {

	/**
	 * 正常状态
	 */
	NORMAL(true, true, ""),

	/**
	 * 目标与当前目录相同
	 */
	SAME(true, false, AppState.getStringRes(R.string.object_exist_warning)),

	/**
	 * 目标为自身
	 */
	SELF(true, false, AppState.getStringRes(R.string.cannot_move_self)),

	/**
	 * 目标为子文件
	 */
	SUB(true, false, AppState.getStringRes(R.string.cannot_move_sub)),

	/**
	 * 禁止操作
	 */
	FORBIDDEN(false, false, AppState.getContext().getString(R.string.cloud_disk_permission_forbidden));

	private boolean enableCreate;
	private boolean enableAction;
	/**
	 * Warnings are read from string resources once, when the enum class initializes, so the
	 * application state must be ready by then; NORMAL carries an empty text.
	 */
	private String warning;

	DirectoryState(boolean enableCreate, boolean enableAction, String warning) {
		this.enableCreate = enableCreate;
		this.enableAction = enableAction;
		this.warning = warning;
	}

	public String getWarning() {
		return warning;
	}

	public boolean isEnableCreate() {
		return enableCreate;
	}

	public boolean isEnableAction() {
		return enableAction;
	}
}

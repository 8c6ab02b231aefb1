package im.yixin.biz.qiye.module.selector;

/**
 * 全选项的回调：选择状态 (see ContactSelectorAdapter.getSelectionState) 与全选/全不选
 */
public interface ContactSelectListener {

    /**
     * @return 0 无联系人项，1 无可选项，2 可选项全部选中，3 存在未选中项
     */
    int getSelectedCount();

    void setAllSelected(boolean allSelected);
}

package im.yixin.b.qiye.module.session.emoji;

/**
 * Selects the first tab again once the picker is laid out, so its pager shows the first page.
 */
class DelayedSelectTask implements Runnable {
    private final EmoticonPickerView pickerView;

    DelayedSelectTask(EmoticonPickerView pickerView) {
        this.pickerView = pickerView;
    }

    @Override
    public void run() {
        pickerView.selectTab(0);
    }
}

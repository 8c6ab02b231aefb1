package im.yixin.b.qiye.module.session.emoji;

import android.view.View;

/**
 * Click on a tab button of the picker: the button id is the tab index.
 */
class TabClickListener implements View.OnClickListener {
    private final EmoticonPickerView pickerView;

    TabClickListener(EmoticonPickerView pickerView) {
        this.pickerView = pickerView;
    }

    @Override
    public void onClick(View v) {
        pickerView.selectTab(v.getId());
    }
}

/*
 * Message fragment that hides the input panel's bottom layout once the activity is created, so
 * this screen has no input area below the list.
 */
package im.yixin.b.qiye.module.session.fragment;

import android.os.Bundle;
import android.view.View;

public class DisallowInputFragment extends MessageFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerHeadsetReceiver();
    }


    /** 隐藏输入面板 */
    private void registerHeadsetReceiver() {
        if (inputPanel != null) {
            inputPanel.getBottomLayout().setVisibility(View.GONE);
        }
    }

}

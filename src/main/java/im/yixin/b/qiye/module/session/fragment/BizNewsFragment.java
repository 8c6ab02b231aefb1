/*
 * Shows the shared message screen, but once the activity exists it hides the input panel's bottom
 * layout whenever a panel is present.
 */
package im.yixin.b.qiye.module.session.fragment;

import android.os.Bundle;
import android.view.View;

public class BizNewsFragment extends MessageFragment {
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (inputPanel != null) {
			inputPanel.getBottomLayout().setVisibility(View.GONE);
		}
	}
}

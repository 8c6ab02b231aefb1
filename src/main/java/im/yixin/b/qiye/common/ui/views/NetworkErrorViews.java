/*
 * Static helpers that add a full-size "no network" view to a FrameLayout, where a tap anywhere on
 * it calls the reload listener, and remove views by the error_ui_root id.
 */
package im.yixin.b.qiye.common.ui.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import im.yixin.qiye.R;

public class NetworkErrorViews {
	public static void showNoNetwork(FrameLayout root, View.OnClickListener reloadListener) {
		View rootView = root.findViewById(R.id.error_ui_root);
		if (rootView != null) {
			root.removeView(rootView);
		}
		ViewGroup errorUI = (ViewGroup) View.inflate(root.getContext(),
				R.layout.webview_no_network, null);
		errorUI.setOnClickListener(reloadListener);
		// -1 for both sizes is MATCH_PARENT.
		root.addView(errorUI, -1, -1);
	}

	public static void hideNoNetwork(FrameLayout root) {
		View rootView = root.findViewById(R.id.error_ui_root);
		if (rootView != null) {
			root.removeView(rootView);
		}
	}
}

/*
 * Opens a bottom popup with a stepped seek bar that lets the user pick the web view's text size.
 * The fragment stores a 1-based size level, while the seek bar works with 0-based positions. The
 * action therefore shifts by one both when it shows the current level and when it saves a new one.
 * Each change applies the matching WebSettings.TextSize at once and also records the level in the
 * fragment.
 */
package im.yixin.b.qiye.module.webview.action;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings.TextSize;
import android.widget.PopupWindow;

import im.yixin.b.qiye.common.ui.views.seekbar.PhasedSeekBar;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.qiye.R;

public class FrontSizeAction extends JsAction {

	private int fontIndex = 0;

	private PopupWindow popupWindow;

	/**
	 * Indexed directly by the 1-based level passed to setWebTextSize; for example, seek-bar
	 * position 2 becomes level 3 and selects LARGER.
	 */
	private TextSize[] textSizeEnum = { TextSize.SMALLEST, TextSize.SMALLER, TextSize.NORMAL, TextSize.LARGER, TextSize.LARGEST };

	public FrontSizeAction(JSMessage jsMessage, YXWebViewFragment webViewFragment) {
		super(jsMessage, webViewFragment);
	}

	@Override
	public void excute() {
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}
		showFrontSizePop();
	}

	private void setWebTextSize(int textSizeIndex) {
		mFragment.setWebTextSize(textSizeEnum[textSizeIndex]);
	}

	private void showFrontSizePop() {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.webview_font_size, null);
		PhasedSeekBar seekBar = (PhasedSeekBar) view.findViewById(R.id.front_seekbar);
		// The stored level is 1-based, so one is subtracted to get the seek-bar index.
		fontIndex = mFragment.getWebViewFrontSize();
		seekBar.setSelectedIndex(fontIndex - 1);
		seekBar.setOnCheckedListener(new PhasedSeekBar.OnCheckedListener() {

			@Override
			public void onChecked(int position) {
				// The text size is applied before the level is saved, so the page changes at once
				// on each step.
				FrontSizeAction.this.setWebTextSize(position + 1);
				FrontSizeAction.this.mFragment.setWebViewFrontSize(position + 1);
			}
		});

		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(mActivity.getResources().getDrawable(R.color.transparent));
		// With BOTTOM gravity the y value raises the popup from the bottom edge by this height.
		int bottom = DensityUtils.getNavigationBarHeight(mActivity);
		popupWindow.showAtLocation(mFragment.getWebView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, bottom);
	}
}

/*
 * Wraps clipboard access and a helper that finds the widest row of a ListAdapter. The clipboard
 * helpers use the older text ClipboardManager and skip the call when the service is missing. The
 * measuring helper builds each adapter row inside a shared, lazily created FrameLayout parent and
 * measures it without constraints.
 */
package im.yixin.b.qiye.module.teamsns.util;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import im.yixin.app.qiye.model.state.AppState;

public class YXCompat {
	// 复制内容到剪贴板
	@SuppressWarnings("deprecation")
	public static final void clipboardCopyText(Context context, CharSequence text) {
			ClipboardManager c = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			if (c != null) {
				c.setText(text);
			}
	}

	@SuppressWarnings("deprecation")
	public static final int clipboardTextLength(Context context) {
			ClipboardManager c = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			CharSequence text = null;
			if (c != null) {
				text = c.getText();
			}
			// A missing service and an empty clipboard both give 0.
			return text != null ? text.length() : 0;
	}
	
	/**
	 * Parent passed to getView, created once from the application context and reused by every
	 * later call.
	 */
	static FrameLayout measureParent; 
	
	/**
     * Measures the width of the given ListAdapter and returns the width in pixels of the widest item.
     * 
     * @param adapter 
     * 		The ListAdapter to measure
     * @return
     * 		the width of the widest item in pixels
     */
    public static int getMaxWidth(ListAdapter adapter) {
        int maxWidth = 0;
        View view = null;
        // UNSPECIFIED lets each row report its natural width instead of one clipped to a parent.
        final int widthMesureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMesureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int itemType = 0;
        final int numOfItems = adapter.getCount();

        if (YXCompat.measureParent == null) {
        	YXCompat.measureParent = new FrameLayout(AppState.getContext());
        }
        
        for (int i = 0; i < numOfItems; i++) {
            final int positionType = adapter.getItemViewType(i);

            // A view is only handed back to getView for reuse while items share a view type; on a
            // type change it is dropped so the adapter builds a fresh one.
            if (positionType != itemType) {
                itemType = positionType;
                view = null;
            }

            view = adapter.getView(i, view, measureParent);
            view.measure(widthMesureSpec, heightMesureSpec);
            final int width = view.getMeasuredWidth();
            maxWidth = Math.max(maxWidth, width);
        }
        return maxWidth;
    }
}

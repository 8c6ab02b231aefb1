/*
 * Movement method for rich-text TextViews that turns a finger lift over a URLSpan into a callback.
 * Touch coordinates are mapped to a character offset and the span at that offset is read. "tel:"
 * links whose number passes the phone pattern go to onPhoneNumberClick, and every other link goes
 * to onLinkClick.
 */
package im.yixin.qiye.module.session.helper;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * 对文本消息中出现的链接识别并处理成超链接；处理点击事件。 在需要显示富文本的TextView中的作为movement method即可。
 */
public abstract class LinkClickMovementMethod extends LinkMovementMethod {

	public abstract void onLinkClick(String url);

	public abstract void onPhoneNumberClick(String number);

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer,
			MotionEvent event) {
		int action = event.getAction();

		if (action == MotionEvent.ACTION_UP) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			// Subtracting the padding and adding the scroll turns view coordinates into layout
			// coordinates, so the offset stays correct when the text is padded or scrolled.
			x = (x - widget.getTotalPaddingLeft());
			y = (y - widget.getTotalPaddingTop());

			x = (x + widget.getScrollX());
			y = (y + widget.getScrollY());

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

			// A number that fails the pattern, such as "12345" (the pattern needs at least 3+2+2
			// digits), falls through to onLinkClick with the raw "tel:" URL.
			if (link.length != 0) {
				if(link[0].getURL().indexOf("tel:")!=-1){
					String number = link[0].getURL().replace("tel:",
							"").trim();


					if(isMobile(number)){
						onPhoneNumberClick(number);
						return true;
					}
				}
				onLinkClick(link[0].getURL());
			}
			// Every ACTION_UP is consumed, even when no link is under the finger; only other
			// actions reach LinkMovementMethod.
			return true;
		}
		return super.onTouchEvent(widget, buffer, event);

	}
	
	/** 验证电话号码格式 */ 
    public static boolean isMobile(String number) { 
        return pattern.matcher(number).matches();
	} 
	/**
	 * Example: "010-1234-5678" matches as 3 digits, a dash, 4 digits, a dash and 4 digits; a
	 * leading "+" and single spaces in place of the dashes are also accepted.
	 */
	public static final Pattern pattern = Pattern.compile("(\\+)*\\d{3,7}([\\-\\ ]{0,1})\\d{2,7}([\\-\\ ]{0,1})\\d{2,7}");
}

/*
 * Shows search results over AppAideInfo items in a ListView, one row per item with its head title
 * and one matching text. The caller sets the search term with setKeyword. Each getView call then
 * binds a recycled or new row holder, which picks the first field that contains the term and cuts
 * the text so the term can appear on the row's first line. It then colours the term with the main
 * green colour, and all matching ignores case. The holder reads the adapter's keyword, context and
 * shared Rect, so each binding uses the keyword set at that moment.
 */
package im.yixin.qiye.module.session.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.sticker.helper.MoonUtil;
import im.yixin.b.qiye.network.http.res.AppAideInfo;
import im.yixin.qiye.R;
import im.yixin.qiye.common.util2.DensityUtils;

import java.util.List;

public class AppAideSearchAdapter extends BaseAdapter {

    /**
     * Resolved once, when the class loads, from the application context, and shared by every row's
     * highlight span.
     */
    public static final int mainColor = ContextCompat.getColor(AppState.getContext(), R.color.main_green);

    private String keyword;
    private Context context;
    private List<AppAideInfo> items;

    /**
     * Scratch rectangle shared by all rows for measuring the title; each measurement overwrites
     * it.
     */
    private Rect textBounds = new Rect();

    public AppAideSearchAdapter(Context context, List<AppAideInfo> items) {
        this.context = context;
        this.items = items;
        // The keyword is empty until setKeyword is called. Until then pickMatchText returns "" and
        // fitTextToWidth clears the content.
        keyword = "";
    }
    /**
     * Only rows bound after this call use the new keyword; rows already on screen keep their text
     * until the list binds them again.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppAideViewHolder holder;
        // A recycled row carries its holder as the tag, so the view lookups in the holder's
        // constructor run once per inflated row.
        if (convertView != null) {
            holder = (AppAideViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.appaide_message_search_list_view_item, parent, false);
            holder = new AppAideViewHolder(convertView);
            convertView.setTag(holder);
        }
        holder.bind(items.get(position));
        return convertView;
    }

    private class AppAideViewHolder {

        private TextView appName;
        private TextView appContent;

        public AppAideViewHolder(View itemView) {
            appName = itemView.findViewById(R.id.app_name);
            appContent = itemView.findViewById(R.id.app_content);
        }

        public void bind(AppAideInfo data) {
            bindTitle(data);
            bindContent(data);
        }

        private void bindTitle(AppAideInfo data) {
            appName.setText(data.getHeadTitle() + " :");
        }

        /**
         * Takes the position of the first case-insensitive match in rawStr and uses it as the span
         * range in insertInto. If no string is passed in, a new one is made from rawStr. With no
         * match the string comes back without a span.
         */
        private SpannableString highlight(String rawStr, SpannableString insertInto) {
            if (insertInto == null)
                insertInto = new SpannableString(rawStr);
            int start = rawStr.toLowerCase().indexOf(keyword.toLowerCase());
            if (start >= 0)
                insertInto.setSpan(new ForegroundColorSpan(mainColor), start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return insertInto;
        }

        private void bindContent(AppAideInfo data) {
            String text = pickMatchText(data);
            fitText(appContent, text);
        }

        /**
         * Checks the title, then the content, then the form entries in order, and returns the
         * first that contains the keyword. Example: keyword "pay" with title "Leave" and content
         * "Payroll ready" returns the content. Returns "" when data is null, the keyword is empty
         * or nothing matches.
         */
        private String pickMatchText(AppAideInfo data) {
            String text = "";
            if (data != null && !TextUtils.isEmpty(keyword)) {
                if (!TextUtils.isEmpty(data.getTitle()) && data.getTitle().toLowerCase().indexOf(keyword.toLowerCase()) != -1) {
                    text = data.getTitle();
                } else if (!TextUtils.isEmpty(data.getContent()) && data.getContent().toLowerCase().indexOf(keyword.toLowerCase()) != -1) {
                    text = data.getContent();
                } else {
                    for (String formValue : data.getForm()) {
                        if (formValue.toLowerCase().indexOf(keyword.toLowerCase()) != -1) {
                            text = formValue;
                            break;
                        }
                    }
                }
            }
            return text;
        }

        private void setHighlightedText(String text, TextView textView) {
            SpannableString spannableString = MoonUtil.makeSpannableStringTags(context, text, 0.45F, 0, false);
            spannableString = highlight(text, spannableString);
            textView.setText(spannableString);
        }

        private void fitText(TextView textView, String text) {
            fitTextToWidth(textView, text);
        }

        /**
         * Uses the view's measured width. Before layout has measured it, the width is estimated as
         * the screen width minus 41dp, the title width and 25 pixels. Example: a 1080 screen, 41dp
         * as 123 pixels and a 200-pixel title give 732.
         */
        private void fitTextToWidth(TextView textView, String text) {
            if (TextUtils.isEmpty(text)) {
                textView.setText("");
                return;
            }

            int measuredWidth = textView.getMeasuredWidth();
            if (measuredWidth <= 0) {
                int appNameWidth;
                // The title may not be measured yet either, so its width comes from measuring its
                // text with its own paint.
                if (appName.getMeasuredWidth() <= 0) {
                    String headTitle = appName.getText().toString();
                    Paint textPaint = appName.getPaint();
                    textPaint.getTextBounds(headTitle, 0, headTitle.length(), textBounds);
                    appNameWidth = textBounds.width();
                } else {
                    appNameWidth = appName.getMeasuredWidth();
                }
                measuredWidth = DensityUtils.screenWidth - DensityUtils.dpToPx(41.0F) - appNameWidth - 25;
            }

            // StaticLayout does not accept a negative width, so a very wide title is clamped to
            // zero.
            if (measuredWidth < 0) {
                measuredWidth = 0;
            }

            String modifiedText;
            Layout layout = new StaticLayout(text, textView.getPaint(), measuredWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            int start = layout.getLineStart(0);
            int end = Math.min(layout.getLineEnd(0), text.length());
            int index = text.substring(start, end).toLowerCase().indexOf(keyword.toLowerCase());
            // When the keyword lies past the first laid-out line, the text is cut to start at its
            // first match, with "..." in front. Example: "Monthly expense report approved" with
            // keyword "approved" and a first line "Monthly expense " becomes "...approved".
            if (index < 0 && text.toLowerCase().indexOf(keyword.toLowerCase()) >= 0) {
                modifiedText = "..." + text.substring(text.toLowerCase().indexOf(keyword.toLowerCase()));
            } else {
                modifiedText = text;
            }
            setHighlightedText(modifiedText, textView);
        }
    }
}

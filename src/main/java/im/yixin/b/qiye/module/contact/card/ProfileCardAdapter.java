/*
 * Turns a list of typed profile entries into contact-card list rows: separators, key/value rows,
 * email, phone and city-phone rows, a department path, a signature and an empty placeholder.
 * getView picks a row builder from each entry's view type, and the builders inflate a fresh layout
 * each call without reusing convertView. Most builders finish with updateLine, which reads the
 * neighbouring entry to decide which divider to show. Phone rows and the phone menu dial, text or
 * copy the entry's extended value, falling back to the plain value when that is empty.
 */
package im.yixin.b.qiye.module.contact.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.views.dialog.MenuDialog;
import im.yixin.qiye.common.util.LinkSpanUtils;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.util2.ClipboardHelper;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.qiye.module.me.ProfileUtils;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class ProfileCardAdapter extends BaseAdapter {

    /**
     * Backing entries, held by reference rather than copied; counts, types and divider decisions
     * all read this list.
     */
    private List<ViewEntry> mLists;

    private Contact contact;

    private Context context;

    ProfileCardAdapter(List<ViewEntry> lists, Context context) {
        this.mLists = lists;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Each entry's type must be below getViewTypeCount, or the adapter's view recycling breaks.
     */
    @Override
    public int getItemViewType(int position) {
        return mLists.get(position).getViewTpe();
    }

    @Override
    public int getViewTypeCount() {
        return ViewEntryType.getTypeCount();
    }

    /**
     * Rows of type 5, the empty placeholder, cannot be clicked or selected; every other type can.
     */
    @Override
    public boolean isEnabled(int position) {
        int type = getItemViewType(position);
        return type != 5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View v;
        switch (type) {
            case 0:
                v = getSpliteView();
                break;
            case 1:
                v = getNumberView(position , parent , false);
                break;
            case 2:
                v = getEmailView(position, parent);
                break;
            case 3:
            case 4:
                v = getKeyValueView(position, parent);
                break;
            case 5:
                v = getEmptyView(position);
                break;
            case 6:
                v = getDepartmentView(position, parent);
                break;
            case 7:
                v = getSignView(position, parent);
                break;
            case 8:
                v = getNumberView(position, parent, true);
                break;
            default:
                throw new RuntimeException(AppState.getStringRes(R.string.auto_gen_stringid520));

        }
        return v;

    }

    /**
     * Builds the key/value row, then makes a tap copy the shown value to the clipboard and show a
     * toast.
     */
    private View getEmailView(int position, ViewGroup parent) {
        View v = getKeyValueView(position, parent);
        final ViewEntry entry = mLists.get(position);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardHelper.copy(context, entry.getValue());
                ToastUtils.showToast(context, context.getString(R.string.profile_card_copy_email));
            }
        });
        return v;
    }

    /**
     * Builds a horizontal path from the departments returned for the entry's id. The loop runs
     * from the last element to the first, so with three departments the row reads name 2, arrow,
     * name 1, arrow, name 0. Every neighbouring pair gets an arrow with 10dp margins on both
     * sides, and element 0 gets none after it.
     */
    private View getDepartmentView(int position, ViewGroup parent) {
        DepartmentViewEntry entry = (DepartmentViewEntry) mLists.get(position);
        View v = LayoutInflater.from(context).inflate(R.layout.profile_card_department, parent, false);
        final HorizontalScrollView scrollView = (HorizontalScrollView) v.findViewById(R.id.scroll_content);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.depart_content);
        String depId = entry.getDepId();
        List<Department> departments = DepartmentDataCache.getInstance().getSuperDepartments(depId);
        int size = departments.size();
        for (int i = size - 1; i >= 0; i--) {
            TextView tv = new TextView(context);
            tv.setText(departments.get(i).getName());
            layout.addView(tv);
            if (i != 0) {
                ImageView iv = new ImageView(context);
                iv.setImageResource(R.drawable.list_next);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(-2, -2);
                param.rightMargin = DensityUtils.dip2px(10.0F);
                param.leftMargin = DensityUtils.dip2px(10.0F);
                layout.addView(iv, param);
            }
        }
        // Measuring with unspecified specs gives the content its full natural width before layout.
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View
                .MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Posting delays the scroll until the view has been laid out and getWidth is real.
        // Scrolling to content width minus viewport width shows the right end of the path, where
        // element 0 sits.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(scrollView.getChildAt(0).getMeasuredWidth() - scrollView
                        .getWidth(), 0);
            }
        });
        updateLine(v, position);
        return v;
    }

    private View getEmptyView(int position) {
        ViewEntry entry = mLists.get(position);
        View v = View.inflate(context, R.layout.profile_card_empty,null);
        TextView textView = (TextView) v.findViewById(R.id.empty_view);
        return v;
    }

    public View getSpliteView() {
        View v = View.inflate(context, R.layout.profile_card_splite,null);
        return v;
    }

    /**
     * Titles are padded by getTitle. Values are capped at five lines through
     * ProfileUtils.limitLines.
     */
    public View getKeyValueView(int position, ViewGroup parent) {
        ViewEntry entry = mLists.get(position);
        View v = LayoutInflater.from(context).inflate(R.layout.profile_card_key_value, parent, false);
        TextView tv_key = (TextView) v.findViewById(R.id.item_title);
        TextView tv_value = (TextView) v.findViewById(R.id.item_desc);
        ProfileUtils.limitLines(tv_value, 5);
        tv_key.setText(getTitle(entry.getTitle()));
        tv_value.setText(entry.getValue());
        updateLine(v, position);
        return v;
    }

    /**
     * Pads short titles with full-width spaces to four characters so labels line up. "A" becomes
     * "A" plus three spaces, "AB" becomes "A", a space, "B", a space, and "ABC" gets one trailing
     * space. Empty strings and titles of four or more characters come back unchanged. A null key
     * throws.
     */
    private String getTitle(String key) {
        if (key.length() == 1) {
            key = key + "　　　";
        } else if (key.length() == 2) {
            key = key.substring(0, 1) + "　" + key.substring(1, 2) + "　";
        } else if (key.length() == 3) {
            key = key + "　";
        }
        return key;
    }

    /**
     * Unlike the key/value row, the title is not padded, and the value goes through
     * LinkSpanUtils.linkify so links in the signature are marked.
     */
    public View getSignView(int position, ViewGroup parent) {
        ViewEntry entry = mLists.get(position);

        View v = LayoutInflater.from(context).inflate(R.layout.profile_card_sign, parent, false);
        TextView tv_key = (TextView) v.findViewById(R.id.item_title);
        TextView tv_value = (TextView) v.findViewById(R.id.item_desc);
        ProfileUtils.limitLines(tv_value, 5);
        tv_key.setText(entry.getTitle());
        CharSequence content = LinkSpanUtils.linkify(context, entry.getValue());
        tv_value.setText(content);
        updateLine(v, position);
        return v;
    }

    /**
     * Used for type 1 and type 8 rows. The call and message icons act straight away. Tapping
     * anywhere else on the row opens showPhoneMenu for the same entry.
     */
    public View getNumberView(int position, ViewGroup parent, boolean city) {
        final ViewEntry entry = mLists.get(position);
        View v = LayoutInflater.from(context).inflate(R.layout.profile_card_phone, parent, false);
        TextView tv_key = (TextView) v.findViewById(R.id.item_title);
        TextView tv_value = (TextView) v.findViewById(R.id.item_desc);
        ImageView iv_msg = (ImageView) v.findViewById(R.id.iv_msg);
        ImageView iv_call = (ImageView) v.findViewById(R.id.iv_phone);

        String value = entry.getValue();
        tv_key.setText(getTitle(entry.getTitle()));
        tv_value.setText(value);

        // Call button
        iv_call.setBackgroundResource(R.drawable.ic_call_phone);
        iv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty extended value takes priority over the displayed number.
                String content = entry.getExtValue();
                String map_dialer = TextUtils.isEmpty(content) ? entry.getValue() : content;
                ProfileUtils.dialNumber(context, map_dialer);
            }
        });

        // Message button
        iv_msg.setBackgroundResource(R.drawable.ic_send_msg);
        iv_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = entry.getExtValue();
                String map_dialer = TextUtils.isEmpty(content) ? entry.getValue() : content;
                ProfileUtils.sendSms(context, map_dialer);
            }
        });

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhoneMenu(entry);
            }
        });

        updateLine(v, position);
        return v;
    }

    /**
     * Offers four fixed items. The click handler maps index 0 to dialling, index 1 to SMS and
     * index 2 to copying. Index 3, the last item, and any other index do nothing. Each action uses
     * the extended value when it is non-empty, otherwise the plain value.
     */
    private void showPhoneMenu(final ViewEntry entry) {
        List<String> items = new ArrayList<>();
        String tIM = AppState.getStringRes(R.string.auto_gen_stringid256);
        String tTel = AppState.getStringRes(R.string.auto_gen_stringid521);
        String tCopy = AppState.getStringRes(R.string.copy_has_blank);
        String tCancel = AppState.getStringRes(R.string.cancel);

        items.add(tIM);
        items.add(tTel);
        items.add(tCopy);
        items.add(tCancel);
        new MenuDialog(context, items, new MenuDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(int i, String s) {
                String content = entry.getExtValue();
                String map_dialer = TextUtils.isEmpty(content) ? entry.getValue() : content;
                switch (i) {
                    case 0:
                        ProfileUtils.dialNumber(context, map_dialer);
                        break;
                    case 1:
                        ProfileUtils.sendSms(context, map_dialer);
                        break;

                    case 2:
                        // A clipboard failure is caught and logged, so no toast is shown and the
                        // dialog callback does not crash.
                        try {
                            ClipboardHelper.copy(context, map_dialer);
                            ToastUtils.showToast(context, AppState.getStringRes(R.string.copy_done));
                        } catch (Exception e) {
                            Logger.e("clipboard", "clipboard paste error:" + e.getMessage());
                        }
                        break;
                    default:
                        break;
                }
            }
        }).show();
    }

    /**
     * Shows the full divider on the last row; otherwise shows the indented divider
     * unless the next row is a separator.
     *
     * @param v
     * @param position
     */
    private void updateLine(View v, int position) {
        // The inflated layout must contain both divider ids, because their visibility is set
        // without null checks.
        View fullLine = v.findViewById(R.id.full_line);
        View marginLine = v.findViewById(R.id.margin_line);
        int count = getCount();
        // With five entries, position 4 is the last row and gets the full-width line only.
        if (count - 1 == position) {
            fullLine.setVisibility(View.VISIBLE);
            marginLine.setVisibility(View.GONE);
        } else {
            fullLine.setVisibility(View.GONE);
            // If the following entry is a separator (type 0), the indented line is hidden so the
            // two dividers don't stack.
            if (mLists.get(position + 1).getViewTpe() == 0) {
                marginLine.setVisibility(View.GONE);
            } else {
                marginLine.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stores the contact on the adapter. No row-building method here reads it.
     */
    public void setContact(Contact contact) {
        this.contact = contact;
    }
}

/*
 * Compound view showing a title, up to three user avatars, a description line and an action icon.
 * Callers set it up through chained setters, then pass user ids to update, which rebuilds the
 * avatar row on every call. The empty text is kept in a field and read by every later update.
 */
package im.yixin.b.qiye.module.todo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

import java.util.List;

public class UserSelector extends FrameLayout {
    public enum Mode {
        Add, // +
        Arrow, // ->
    }

    /**
     * Cap on avatars drawn; a list this size or larger also gets the formatted count text from the
     * one-argument update.
     */
    public static final int MAX_USER_SHOW = 3;

    private TextView titleView;
    private FrameLayout userListContainerView;
    private LinearLayout userListView;
    private TextView descView;
    private ImageView actionView;

    private Mode mMode = Mode.Add;

    private String emptyText;

    public UserSelector(Context context) {
        this(context, null);
    }

    public UserSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Must run before any setter, since each setter writes to the child views looked up here.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_user_selector, this);
        titleView = (TextView) findViewById(R.id.title_view);
        userListView = (LinearLayout) findViewById(R.id.user_list_view);
        userListContainerView = (FrameLayout) findViewById(R.id.user_list_container_view);
        descView = (TextView) findViewById(R.id.desc_view);
        actionView = (ImageView) findViewById(R.id.action_view);
    }

    public UserSelector title(String title) {
        titleView.setText(title);
        return this;
    }

    public UserSelector emptyText(String text) {
        emptyText = text;
        // Refreshes at once with no users, so the avatar row is cleared and the new empty text can
        // show.
        update(null);
        return this;
    }

    public UserSelector action(Mode mode) {
        mMode = mode;
        int resId = 0;
        switch (mode) {
            case Arrow:
                resId = R.drawable.arrow_right;
                break;
            default:
                resId = R.drawable.icon_jia;
                break;
        }
        actionView.setImageResource(resId);
        return this;
    }

    /**
     * Example: 5 ids give a description formatted with 5 and three avatars; 2 ids give a null
     * description, which the two-argument form turns into an empty string.
     */
    public UserSelector update(List<Long> userList) {
        String desc = null;
        if (userList != null) {
            if (MAX_USER_SHOW <= userList.size()) {
                desc = String.format(AppState.getStringRes(R.string.auto_gen_stringid866), userList.size());
            }
        }
        return update(userList, desc);
    }

    public UserSelector update(List<Long> userList, String desc) {
        // Explicit text wins; otherwise the empty text shows only for a null or empty list, and
        // any non-empty list blanks the line.
        descView.setText(desc == null ? (emptyText == null || userList != null && userList.size() != 0 ? "" : emptyText) : desc);
        userListView.removeAllViews();
        final int horizSpace = getResources().getDimensionPixelSize(R.dimen.grid_horiz_space);
        // subList gives a view of the first three ids; the caller's list is not resized.
        if (userList != null && MAX_USER_SHOW <= userList.size()) {
            userList = userList.subList(0, MAX_USER_SHOW);
        }

        if (userList != null) {
            for (int idx = 0; idx < userList.size(); ++idx) {
                // Inflating against the row with attachToRoot false yields LinearLayout params
                // that can be adjusted before the view is added.
                HeadImageView headImageView = (HeadImageView) LayoutInflater.from(getContext()).inflate(R.layout.item_user_icon, userListView, false);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headImageView.getLayoutParams();
                // Only the gaps between avatars get spacing; the first avatar sits flush at the
                // left.
                if (idx != 0) {
                    lp.leftMargin = horizSpace;
                } else {
                    lp.leftMargin = 0;
                }
                headImageView.setLayoutParams(lp);
                userListView.addView(headImageView);
                String uid = userList.get(idx).toString();
                // An id of 0 gets the default head image instead of a loaded avatar.
                if ("0".equals(uid)) {
                    headImageView.setImageResource(R.drawable.default_card_head);
                } else {
                    headImageView.loadAvatar(uid);
                }
            }
        }
        return this;
    }
}

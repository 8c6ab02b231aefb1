/*
 * Shows a drop-down list of contacts matching a search key, anchored under `attachView`. `search`
 * runs an adapter query. The adapter's `onPostLoad` then dismisses the popup on an empty result or
 * calls `show` otherwise. Before an initial show, `listener.onShow` is asked and can veto it.
 * Picking a contact dismisses the popup and forwards the contact to the listener. The constructor
 * builds the list view before the popup because the popup's content is that view.
 */
package im.yixin.b.qiye.module.work.email.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;

import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactGroupStrategy;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItemFilter;
import im.yixin.b.qiye.module.contact.item.LabelItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.provider.DataProvider;
import im.yixin.b.qiye.module.work.email.holder.InlineEmailSearchHolder;
import im.yixin.b.qiye.module.work.email.view.EmaiSearchAdapter;
import im.yixin.qiye.R;

public class EmailSearchPopup implements ContactItemFilter, EmaiSearchAdapter.OnItemClickListener {

    private Context context;
    private View rootView;
    private ListView listView;

    private PopupWindow popupWindow;
    private ContactDataAdapter adapter;
    private SearchPopupListener listener;

    /**
     * Anchor position recorded when a vertical move forced a dismiss. It starts at {0, 0} and is
     * compared only on its second (y) coordinate.
     */
    private int[] location = new int[2];

    private View attachView;


    public EmailSearchPopup(Context mContext, SearchPopupListener listener, View attachView) {
        this.context = mContext;
        this.listener = listener;
        this.attachView = attachView;
        // Order matters: `initPopupWindow` uses `rootView`, which `initListView` creates.
        initListView();
        initPopupWindow();

    }

    private void initPopupWindow() {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(context);
            popupWindow.setContentView(rootView);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
            // A background drawable is set because `PopupWindow` relies on one for outside-touch
            // dismissal on older platform versions.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
    }

    private void initListView() {
        if (rootView == null) {
            rootView = View.inflate(context, R.layout.inline_email_search_layout, null);
            listView = (ListView) rootView.findViewById(R.id.search_listview);
            // Each finished query decides visibility. An empty result hides the popup, and a
            // non-empty one shows it or re-anchors it.
            adapter = new EmaiSearchAdapter(context, new ContactGroupStrategy(), new DataProvider(new int[]{1}), this) {
                @Override
                protected void onPostLoad(boolean empty, String queryText, boolean all, int count) {
                    super.onPostLoad(empty, queryText, all, count);
                    if (empty) {
                        popupWindow.dismiss();
                    } else {
                        show();
                    }
                }
            };
            // Rows are passed through `filter` below, which returns false for label rows and true
            // only for the current account's own contact.
            adapter.setFilter(this);
            adapter.addViewHolder(1, InlineEmailSearchHolder.class);
            listView.setAdapter(adapter);
            rootView.setFocusableInTouchMode(true);
            rootView.setFocusable(true);
        }
    }

    public void search(String key) {
        adapter.query(key);
    }

    public void show() {
        // Drops 12 dp below the anchor with no horizontal offset.
        show(attachView, 0, DensityUtils.dp2px(12.0F));
    }

    private void show(final View v, final int x, final int y) {
        final int[] newLocation = new int[2];
        v.getLocationInWindow(newLocation);
        // The listener is consulted only when the popup is not already showing. A false return
        // aborts the show entirely.
        if (!popupWindow.isShowing()) {
            if (!listener.onShow(false)) {
                return;
            }
        }
        // If the anchor moved vertically while the popup was showing, the popup is dismissed and
        // the new position recorded. The delayed show below then reopens it at the new place.
        if (location != null && popupWindow.isShowing() && newLocation[1] != location[1]) {
            popupWindow.dismiss();
            location = newLocation;
        }
        // The show is posted 100 ms later on the anchor's queue, so it runs after any dismiss
        // above.
        v.postDelayed(new Runnable() {

            @Override
            public void run() {
                v.getLocationInWindow(newLocation);
                popupWindow.showAsDropDown(v, x, y);
            }
        }, 100);
    }

    @Override
    public void onItemClickListener(Contact c) {
        // The popup is dismissed before the listener is notified.
        popupWindow.dismiss();
        listener.onItemClick(c);
    }

    public interface SearchPopupListener {
        void onItemClick(Contact c);

        /**
         * Returning false keeps the popup from opening.
         */
        boolean onShow(boolean show);
    }

    @Override
    public boolean filter(BaseContactItem baseContactItem) {
        if (baseContactItem instanceof LabelItem) {
            return false;
        }
        // Any non-label row is assumed to be a `ContactItem`. The check compares its contact id
        // with the current account.
        return ((ContactItem) baseContactItem).getContact().getContactId().equals(AppState.getAccount());
    }

}

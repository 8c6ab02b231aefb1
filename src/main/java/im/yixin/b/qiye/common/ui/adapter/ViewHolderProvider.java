package im.yixin.b.qiye.common.ui.adapter;

/**
 * Tells a BaseListAdapter how many row types it has, which holder class draws a row and whether
 * the row can be clicked.
 */
public interface ViewHolderProvider {
    int getViewTypeCount();

    Class<? extends BaseViewHolder> viewHolderAtPosition(int position);

    boolean enabled(int position);
}

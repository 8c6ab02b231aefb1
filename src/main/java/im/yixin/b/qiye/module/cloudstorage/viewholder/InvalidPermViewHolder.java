/*
 * Binds one permission row whose target is shown with an invalid-state icon: a contact icon or a
 * department icon, plus the role label from the bound PermItem. refresh stores the item, and the
 * action button's click handler reads that stored item later, so refresh must run before any
 * click. A role-1 item goes straight to the adapter's delegate for transfer. Any other role opens
 * a PermActionMenu with a single entry that asks the delegate to remove the item.
 */
package im.yixin.b.qiye.module.cloudstorage.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.cloudstorage.adapter.PermActionDelegate;
import im.yixin.b.qiye.module.cloudstorage.model.PermItem;
import im.yixin.b.qiye.module.cloudstorage.widget.BottomSheetDialog;
import im.yixin.b.qiye.module.cloudstorage.widget.PermActionMenu;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class InvalidPermViewHolder extends BaseViewHolder {

    private ImageView ivHead;
    private TextView tvRole;
    private ImageView ivAction;

    /**
     * Replaced on every refresh. Because the holder is reused, a click always acts on the item
     * bound most recently.
     */
    private PermItem permItem;

    @Override
    protected void inflate() {
        ivHead = (ImageView) view.findViewById(R.id.iv_head);
        tvRole = (TextView) view.findViewById(R.id.tv_role);

        ivAction = (ImageView) view.findViewById(R.id.iv_action);
        ivAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Role 1 never gets a menu: the click hands the item straight to transfer.
                if (permItem.getRole() == 1) {
                    PermActionDelegate delegate = getActionDelegate();
                    if (delegate != null) {
                        delegate.transfer(permItem);
                    }
                } else {
                    List<BottomSheetDialog.Item> items = new ArrayList<>();
                    // This is the only entry in the menu; its title comes from R.string.klickout
                    // and its action is remove.
                    items.add(new BottomSheetDialog.Item() {
                        @Override
                        public String getTitle() {
                            return AppState.getStringRes(R.string.klickout);
                        }

                        @Override
                        public void onClick() {
                            PermActionDelegate delegate = getActionDelegate();
                            if (delegate != null) {
                                delegate.remove(permItem);
                            }
                        }
                    });
                    PermActionMenu menu = new PermActionMenu(context, permItem);
                    menu.setItems(items);
                    menu.show();
                }
            }
        });
    }

    /**
     * A delegate exists only when the adapter implements PermActionDelegate.Holder. Otherwise this
     * returns null, and every click path then does nothing.
     */
    private PermActionDelegate getActionDelegate() {
        if (adapter instanceof PermActionDelegate.Holder) {
            return ((PermActionDelegate.Holder) adapter).getDelegate();
        }
        return null;
    }

    @Override
    protected void refresh(Object object) {
        permItem = (PermItem) object;

        ivHead.setImageResource(permItem.isContact() ? R.drawable.ic_cdisk_invalid_contact : R.drawable.ic_cdisk_invalid_depart);
        tvRole.setText(roleName(permItem.getRole()));
    }

    /**
     * Maps 1, 2 and 3 to the owner, editor and scaner strings. Any other value, for example 0,
     * yields an empty string, so the role label shows blank.
     */
    private static String roleName(int role) {
        if (role == 1) {
            return AppState.getStringRes(R.string.role_owner);
        } else if (role == 2) {
            return AppState.getStringRes(R.string.role_editor);
        } else if (role == 3) {
            return AppState.getStringRes(R.string.role_scaner);
        }
        return "";
    }

    @Override
    protected int getResId() {
        return R.layout.item_cdisk_invalid_perm;
    }
}

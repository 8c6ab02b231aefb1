/*
 * Binds one permission row from a PermItem: avatar, name, role label and an action icon. refresh
 * stores the item and picks the avatar. A contact whose cached entry has a non-empty user id loads
 * its head image by guid; a contact without one gets a fallback card; a non-contact gets a
 * department icon. The action button reads the stored item: role 1 sends it to the adapter's
 * delegate for transfer, and any other role opens a PermActionMenu built by createMenuItems, whose
 * entries call back into the same delegate.
 */
package im.yixin.b.qiye.module.cloudstorage.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.cloudstorage.adapter.PermActionDelegate;
import im.yixin.b.qiye.module.cloudstorage.model.PermItem;
import im.yixin.b.qiye.module.cloudstorage.widget.BottomSheetDialog;
import im.yixin.b.qiye.module.cloudstorage.widget.PermActionMenu;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class PermViewHolder extends BaseViewHolder {

    private HeadImageView ivHead;
    private TextView tvName;
    private TextView tvRole;

    private ImageView ivAction;
    /**
     * Null until the first refresh. It is read by the click listener at click time and passed into
     * the menu entries when the menu is built.
     */
    private PermItem permItem;

    @Override
    protected void inflate() {
        ivHead = (HeadImageView) view.findViewById(R.id.iv_head);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvRole = (TextView) view.findViewById(R.id.tv_role);

        ivAction = (ImageView) view.findViewById(R.id.iv_action);
        ivAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permItem.getRole() == 1) {
                    PermActionDelegate delegate = getActionDelegate();
                    if (delegate != null) {
                        delegate.transfer(permItem);
                    }
                } else {
                    PermActionMenu permActionMenu = new PermActionMenu(context, permItem);
                    permActionMenu.setItems(createMenuItems(permItem));
                    permActionMenu.show();
                }
            }
        });
    }

    @Override
    protected void refresh(Object object) {
        permItem = (PermItem) object;
        if (permItem.isContact()) {
            // A contact missing from ContactsDataCache and a cached contact with an empty user id
            // both fall back to the unregistered card. Only a contact with a user id gets a loaded
            // avatar.
            if (ContactsDataCache.getInstance().getContact(permItem.getGuid()) == null || TextUtils.isEmpty(ContactsDataCache.getInstance().getContact(permItem.getGuid()).getUserId())) {
                ivHead.setImageResource(R.drawable.card_unregister);
            } else {
                ivHead.loadImage(permItem.getGuid());
            }
        } else {
            ivHead.setImageResource(R.drawable.ic_cdisk_depart);
        }
        tvName.setText(permItem.getName());
        tvRole.setText(roleName(permItem.getRole()));
        // The icon follows the same rule as the click handler. Role 1 shows the admin icon and its
        // click transfers; any other role shows the more-dots icon and its click opens the menu.
        ivAction.setImageResource(getActionIcon(permItem));

    }

    /**
     * Returns a delegate only when the adapter implements PermActionDelegate.Holder. With null,
     * every menu entry and the transfer click become no-ops.
     */
    private PermActionDelegate getActionDelegate() {
        if (adapter instanceof PermActionDelegate.Holder) {
            return ((PermActionDelegate.Holder) adapter).getDelegate();
        }
        return null;
    }

    private static int getActionIcon(PermItem item) {
        if (item.getRole() == 1) {
            return R.drawable.icon_cdisk_perm_admin;
        } else {
            return R.drawable.ic_more_dot_h;
        }
    }

    /**
     * Builds three entries in this order: editor (update with 2), scaner (update with 3) and
     * remove (title R.string.klickout). Both roles are offered whatever the item's current role,
     * so a role-2 item still sees the editor entry. The delegate is looked up when an entry is
     * clicked, not when the list is built.
     */
    private List<BottomSheetDialog.Item> createMenuItems(final PermItem permItem) {
        List<BottomSheetDialog.Item> items = new ArrayList<>();
        items.add(new BottomSheetDialog.Item() {
            @Override
            public String getTitle() {
                return AppState.getStringRes(R.string.role_editor);
            }

            @Override
            public void onClick() {
                PermActionDelegate delegate = getActionDelegate();
                if (delegate != null) {
                    delegate.update(permItem, 2);
                }
            }
        });
        items.add(new BottomSheetDialog.Item() {
            @Override
            public String getTitle() {
                return AppState.getStringRes(R.string.role_scaner);
            }

            @Override
            public void onClick() {
                PermActionDelegate delegate = getActionDelegate();
                if (delegate != null) {
                    delegate.update(permItem, 3);
                }
            }
        });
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
        return items;
    }

    /**
     * Maps 1, 2 and 3 to the owner, editor and scaner labels; 2 and 3 are the same values the menu
     * entries pass to update. Any other role gives an empty label.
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
        return R.layout.item_cdisk_perm;
    }
}

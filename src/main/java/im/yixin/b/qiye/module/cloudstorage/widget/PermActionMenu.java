/*
 * Bottom-sheet menu of actions on one permission entry, with a header showing the entry's avatar,
 * name and role label. The PermItem is fixed at construction and read when
 * BottomSheetDialog.onCreate calls createHeaderView.
 */
package im.yixin.b.qiye.module.cloudstorage.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.cloudstorage.model.PermItem;
import im.yixin.qiye.R;

/**
 * 权限操作菜单
 */

public class PermActionMenu extends BottomSheetDialog {

    private final PermItem permItem;

    public PermActionMenu(@NonNull Context context, PermItem item) {
        super(context);
        permItem = item;
    }

    @Override
    protected View createHeaderView() {
        View view = View.inflate(mContext, R.layout.dialog_clouddisk_perm_actions_header, null);
        HeadImageView imageView = (HeadImageView)view.findViewById(R.id.iv_head);
        TextView tvName = (TextView)view.findViewById(R.id.tv_name);
        TextView tvContent = (TextView)view.findViewById(R.id.tv_role);
        // Contacts load their head image by guid; any other entry shows the department icon.
        if (permItem.isContact()) {
            imageView.setGuid(permItem.getGuid());
        } else {
            imageView.setImageResource(R.drawable.ic_cdisk_depart);
        }
        tvName.setText(permItem.getName());
        tvContent.setText(roleName(permItem.getRole()));
        return view;
    }

    /**
     * Maps role codes 1, 2 and 3 to the owner, editor and scaner strings; any other value gives an
     * empty label, so a role of 0 leaves the role text blank.
     */
    private static String roleName(int role) {
        if (role == 1) {
            return AppState.getStringRes(R.string.role_owner);
        } else if (role == 2) {
            return AppState.getStringRes(R.string.role_editor);
        } else if (role == 3) {
            return AppState.getStringRes(R.string.role_scaner);
        } else {
            return "";
        }
    }
}

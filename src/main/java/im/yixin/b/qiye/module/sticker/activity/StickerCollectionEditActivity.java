/*
 * Shows the user's collected stickers in a grid with a trailing add placeholder, lets the user
 * pick a local image to add one, and in edit mode lets them select stickers to move or delete. The
 * toggle button drives onActionModeChange, which clears the selection, switches the adapter and
 * bottom bar, and refreshes button state. Grid taps fill selectedStickers, a position-keyed map
 * shared with CollectStickerAdapter. Move and delete turn the selected positions into numeric ids
 * sent through StickerHelper. Server outcomes arrive in onReceiveRemote, which reports failures
 * and either resets edit state or reloads the list from StickerManager.
 */
package im.yixin.b.qiye.module.sticker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.media.picker.activity.PickImageActivity;
import im.yixin.app.qiye.common.media.picker.model.CropParams;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.storage.StorageDirs;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.b.qiye.module.sticker.adapter.CollectStickerAdapter;
import im.yixin.b.qiye.module.sticker.adapter.CollectStickerViewHolder;
import im.yixin.b.qiye.module.sticker.helper.StickerHelper;
import im.yixin.b.qiye.module.sticker.model.StickerCollectionItem;
import im.yixin.b.qiye.module.sticker.model.StickerItem;
import im.yixin.b.qiye.module.sticker.model.StickerManager;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the grid's ViewHolderProvider, supplying a single cell type.
 */
public class StickerCollectionEditActivity extends TActionBarActivity implements View.OnClickListener , ViewHolderProvider {
    private static final String TAG = "StickerCollectionEditActivity";

    /**
     * Given an Activity, opens the screen for a result with a right slide-in; any other Context
     * needs FLAG_ACTIVITY_NEW_TASK and gets no result back.
     */
    public static void start(Context context, int requestCode) {
        Intent intent = new Intent(context, StickerCollectionEditActivity.class);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_stay_orig);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Backing list shared by reference with the adapter: real stickers first and the empty-id add
     * placeholder always last, so a size of 1 means there are no stickers.
     */
    private List<StickerCollectionItem> stickList;
    private ToggleButton btnAction;
    private View bottomBar;
    private TextView btnMove;
    private TextView btnDelete;
    private GridView gvStickers;
    private ImageView imgAddHint;
    private boolean editMode = false;
    /**
     * Selected grid positions, shared with the adapter so cells can redraw their checkbox;
     * unchecked positions are deleted rather than stored as false, so size() equals the selection
     * count.
     */
    private SparseBooleanArray selectedStickers;
    private CollectStickerAdapter adapter;

    public static final int REQUEST_CODE_ADD_IMAGE = 1;
    private StickerManager manager = StickerManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_collection_stickers);
        // Views must be found before listeners are attached, initGridView must create stickList
        // and the adapter before updateData fills them, and updateUi runs last so button state
        // sees the loaded count.
        findViews();
        setViewsListener();
        installToolbar();
        initGridView();
        updateData();
        updateUi();
    }

    private void findViews() {
        btnAction = (ToggleButton) findViewById(R.id.btn_action);
        bottomBar = findViewById(R.id.lay_bottom_bar);
        btnMove = (TextView) findViewById(R.id.btn_move);
        btnDelete = (TextView) findViewById(R.id.btn_delete);
        gvStickers = (GridView) findViewById(R.id.list_stickers);
        imgAddHint = (ImageView) findViewById(R.id.img_add_hint);
    }

    private void setViewsListener() {
        // Checking or unchecking the toggle enters or leaves edit mode.
        btnAction.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onActionModeChange(isChecked);
            }
        });
        btnMove.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
    }

    private void initGridView() {
        stickList = new ArrayList<>();
        selectedStickers = new SparseBooleanArray();
        adapter = new CollectStickerAdapter(StickerCollectionEditActivity.this, stickList, this, selectedStickers);
        gvStickers.setAdapter(adapter);
        gvStickers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Outside edit mode, tapping the empty-id placeholder opens the image picker; in
                // edit mode it does nothing. Every other tap toggles the cell's checkbox and
                // records the change.
                if (TextUtils.isEmpty(((StickerCollectionItem) parent.getItemAtPosition(position)).getId())) {
                    if (!editMode) {
                        addAction();
                    }
                } else {
                    CollectStickerViewHolder holder = (CollectStickerViewHolder) view.getTag();
                    holder.cbSelected.toggle();
                    if (holder.cbSelected.isChecked()) {
                        // Keys are grid positions, which moveAction and deleteAction later map
                        // back to stickList entries.
                        selectedStickers.put(position, true);
                    } else {
                        selectedStickers.delete(position);
                    }
                    onSelectedChangeListener();
                }
            }
        });
    }

    private void updateData() {
        stickList.clear();
        // The list is rebuilt from scratch with each collection sticker cast to
        // StickerCollectionItem; notifying the adapter is enough because it holds the same list.
        for (StickerItem item : manager.getCollectionStickers().getStickers()) {
            stickList.add((StickerCollectionItem) item);
        }
        //添加占位
        StickerCollectionItem item = new StickerCollectionItem();
        stickList.add(item);
        adapter.notifyDataSetChanged();
    }

    private void updateUi() {
        onActionModeChange(editMode);
    }

    private void onActionModeChange(boolean isChecked) {
        // Any mode switch, including the same-mode calls from updateUi and refreshUi, discards the
        // current selection.
        editMode = isChecked;
        selectedStickers.clear();
        adapter.setEditMode(editMode);
        if (editMode) {
            bottomBar.setVisibility(View.VISIBLE);
            // The selection is empty here, so move and delete start disabled and delete shows its
            // plain label.
            onSelectedChangeListener();
        } else {
            bottomBar.setVisibility(View.GONE);
            // Leaving edit mode re-checks whether there are any stickers to edit.
            onStickerNumChangeListener();
        }
    }

    private void onStickerNumChangeListener() {
        // More than one entry means at least one real sticker besides the placeholder; otherwise
        // the toggle is disabled and the add hint is shown.
        if (stickList.size() > 1) {
            btnAction.setEnabled(true);
            imgAddHint.setVisibility(View.GONE);
        } else {
            btnAction.setEnabled(false);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imgAddHint.getLayoutParams();
            // Margins are computed only once, and a zero top margin marks the first time. For
            // example, with a 1920 px screen height and dpToPx(8) returning 24, topMargin becomes
            // 480 + 24 = 504 and leftMargin becomes 403.
            if (params.topMargin == 0) {
                params.topMargin = DensityUtils.screenHeight / 4 + DensityUtils.dpToPx(8.0F);
                params.leftMargin = (int) (params.topMargin * 0.8);
                imgAddHint.setLayoutParams(params);
            }
            imgAddHint.setVisibility(View.VISIBLE);
        }
    }

    private void onSelectedChangeListener() {
        boolean enabled;
        // Move and delete are enabled only while something is selected, and the delete label then
        // shows the count; for example, three selected positions format delete_number with 3.
        if (selectedStickers.size() > 0) {
            enabled = true;
        } else {
            enabled = false;
        }
        btnMove.setEnabled(enabled);
        btnDelete.setEnabled(enabled);
        String txtname;
        if (enabled) {
            txtname = getString(R.string.delete_number, selectedStickers.size());
        } else {
            txtname = getString(R.string.delete);
        }
        btnDelete.setText(txtname);
    }

    private void addAction() {
        // From Android M on, storage read permission is checked at runtime; if it is denied, a
        // request is made and the picker opens only from onRequestPermissionsResult once the
        // permission is granted.
        if (VersionUtils.isAtLeast(Build.VERSION_CODES.M)) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        1012);
                return;
            } else {
                addStickerFromLocal();
            }
        } else {
            addStickerFromLocal();
        }
    }

    private void addStickerFromLocal() {
        // Opens the picker in sticker crop mode with an output path in the image directory, built
        // from a generated file name and a .gif extension.
        PickImageActivity.startWithCropMode(this, REQUEST_CODE_ADD_IMAGE, 1, StorageDirs.getImageDir() + File.separator + StringUtils.createFileName() + ".gif", false, 1, false, true, 330, 330, CropParams.CropMode.Sticker, null, false);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Actions 2079 and 2078 carry an HTTP transaction result, and 2079 also scrolls the grid
        // back to the first cell. Action 3017 reloads the list from StickerManager and reapplies
        // the current mode. Other actions are ignored.
        switch (remote.getAction()) {
            case 2079:
                refreshUi(remote);
                gvStickers.smoothScrollToPosition(0);
                break;
            case 2078:
                refreshUi(remote);
                break;
            case 3017:
                updateData();
                updateUi();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked, so any permission result lands here; an empty result
        // array counts as a refusal and shows the alert.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            addStickerFromLocal();
        } else {
            ConfirmDialog.showAlert(this, R.string.permission_dialog_title, R.string.open_ablum_permission, R.string.login_kickout_ok, true, null);
        }
    }

    private void refreshUi(Remote remote) {
        // The current mode is reapplied only on success, which clears the selection and resets the
        // bottom bar; on failure the selection stays as it was.
        LoadingDialog.dismiss();
        if (checkRemoteResult(remote)) {
            onActionModeChange(editMode);
        }
    }

    private boolean checkRemoteResult(Remote remote) {
        LoadingDialog.dismiss();
        // The payload is cast to FNHttpsTrans.
        FNHttpsTrans trans = (FNHttpsTrans) remote.getPayload();
        boolean isSuccess = trans.isSuccess();
        if (!isSuccess) {
            String hint;
            // Result code -106 gets the generic network hint directly. Any other failure uses
            // FNHttpResCodeUtil's hint for the action, code and message, and falls back to the
            // generic hint when that hint is empty.
            if (trans.getResCode() == -106){
                hint = getString(R.string.process_failed_and_check_network);
            }else {
                hint = FNHttpResCodeUtil.getHint(trans.getAction(), trans.getResCode(), trans.getResMsg());
                if (TextUtils.isEmpty(hint)) {
                    hint = getString(R.string.process_failed_and_check_network);
                }
            }
            ToastUtils.showToast(this, hint);
        }
        return isSuccess;
    }

    @Override
    public void onBackPressed() {
        // Finishes with the reverse of the slide used by start.
        finish();
        overridePendingTransition(R.anim.base_stay_orig, R.anim.base_slide_right_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_move:
                moveAction();
                break;
            case R.id.btn_delete:
                deleteAction();
                break;
            default:
                break;
        }
    }

    private void moveAction() {
        // Fewer than two entries means only the placeholder exists, so there is nothing to move.
        if (2 > stickList.size()){
            return;
        }
        long[] ids = new long[selectedStickers.size()];
        // keyAt walks the selected positions in ascending order; for example, selected positions 0
        // and 3 send the parsed ids of stickList entries 0 and 3. Ids must parse as longs. The
        // placeholder never enters the selection because its tap skips the toggle branch.
        for (int i = 0; i < ids.length; i++) {
            ids[i] = Long.parseLong(stickList.get(selectedStickers.keyAt(i)).getId());
        }
        StickerHelper.moveCollectStickersRequest(this, ids);
    }

    private void deleteAction() {
        ConfirmDialog.createConfirm(this, 0, R.string.confirm_delete_sticker, false, new ConfirmDialog.ConfirmListener() {
            @Override
            public void doOkAction() {
                // Ids are gathered only when OK is pressed, so they reflect the selection at
                // confirmation time; the mapping works as in moveAction.
                long[] ids = new long[selectedStickers.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = Long.parseLong(stickList.get(selectedStickers.keyAt(i)).getId());
                }
                StickerHelper.deleteCollectStickersRequest(StickerCollectionEditActivity.this, ids);
            }

            @Override
            public void doCancelAction() {

            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(TAG, "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        // Only a RESULT_OK for REQUEST_CODE_ADD_IMAGE is handled: the file named by the file_path
        // extra is deleted from disk if it exists.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ADD_IMAGE:
                    String path = data.getStringExtra("file_path");
                    Logger.debug(TAG, "path is " + path);
                    if (path != null) {
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public Class<? extends BaseViewHolder> viewHolderAtPosition(int i) {
        return CollectStickerViewHolder.class;
    }

    @Override
    public boolean enabled(int i) {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}

/*
 * Collects up to eight images as email attachments and shows them in a grid. The paths in `images`
 * are the real state. `update` rebuilds the adapter's `attachs` rows from them and adds a trailing
 * ADD cell when there is room. Tapping ADD calls `onAddAttachment`, which opens an action sheet.
 * That leads to a permission check, then the camera or gallery picker, then `onActivityResult`,
 * which appends paths and calls `update` again. Delete events from a cell remove the path and
 * rebuild the same way. Callers read the result through `getImages`/`isEdited`.
 */
package im.yixin.b.qiye.module.work.email.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.media.picker.PickerLauncher;
import im.yixin.b.qiye.common.media.picker.activity.PreviewUrlOrFileActivity;
import im.yixin.app.qiye.common.media.picker.model.PickedMedia;
import im.yixin.app.qiye.common.media.picker.model.PickerContract;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.ActionSheetDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.work.email.EmailAttachAdapter;
import im.yixin.b.qiye.module.work.email.holder.InlineEmailAttachViewHolder;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class EmailAttachFragment extends TFragment implements AdapterView.OnItemClickListener,
        ViewHolderProvider, EmailAttachAdapter.AddAttachmentCallback, InlineEmailAttachViewHolder.HolderEventListener {

    /**
     * Codes 1 and 2 are matched in `onActivityResult` against picker results. Codes 4 and 5 are
     * matched in `onRequestPermissionsResult`. All four must stay distinct so each result reaches
     * the right branch.
     */
    private static final int REQUEST_CODE_PICK_CAMERA = 1;//拍照
    private static final int REQUEST_CODE_PICK_LOCAL = 2;//本地
    private static final int REQUEST_CODE_PERMISSION_GET_IMAGE_CAMERA = 4;
    private static final int REQUEST_CODE_PERMISSION_GET_IMAGE_LOCAL = 5;

    private GridView gridview;
    private EmailAttachAdapter adapter;
    /**
     * The adapter receives this same list instance in `init`, so `update` must clear and refill it
     * in place rather than assign a new list.
     */
    private List<EmailAttachAdapter.AttachItem> attachs = new ArrayList<>();
    /**
     * Picked file paths in pick order. `getImages` hands out this live list, so outside changes
     * show up at the next `update`.
     */
    private ArrayList<String> images = new ArrayList<>();
    private ActionSheetDialog getImagedialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inline_email_attach, container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // `init` runs before `update` so the adapter exists when `update` calls
        // `notifyDataSetChanged`. The dialog is built last because it is only needed once the add
        // cell is tapped.
        super.onActivityCreated(savedInstanceState);
        init();
        update();
        initDialog();
    }


    /**
     * Returns the live list, not a copy.
     */
    public List<String> getImages(){
        return images;
    }

    /**
     * Both items pass the remaining slot count, 8 minus the current image count. For example, with
     * 3 images the picker allows 5 more. If a permission must first be requested, the picker is
     * started later from `onRequestPermissionsResult` with the same formula.
     */
    private void initDialog() {
        getImagedialog = new ActionSheetDialog(getActivity());
        getImagedialog.addItem(AppState.getStringRes(R.string.op_take_photo), new ActionSheetDialog.ActionItemListener() {
            @Override
            public void onClick() {
                if (!needRequestPermission(Manifest.permission.CAMERA, REQUEST_CODE_PERMISSION_GET_IMAGE_CAMERA)) {
                    setHeadImage(false, 8 - images.size());
                }
            }
        });
        getImagedialog.addItem(AppState.getStringRes(R.string.choose_from_photo_album),
                new ActionSheetDialog.ActionItemListener() {
                    @Override
                    public void onClick() {
                        if (!needRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE_PERMISSION_GET_IMAGE_LOCAL)) {
                            setHeadImage(true, 8 - images.size());
                        }
                    }
                });

    }

    /**
     * True as soon as at least one image path has been picked.
     */
    public boolean isEdited(){
        return getImages().size() != 0;
    }

    /**
     * Cropping is off and multi-select is on. `sizeLimit` caps how many items one pick may return.
     * The request code decides which branch of `onActivityResult` handles the result.
     */
    private void setHeadImage(boolean isImageLocal, int maxNum) {
        PickerLauncher.PickerOptions options = new PickerLauncher.PickerOptions();
        options.needCrop = false;
        options.multiSelect = true;
        options.confirmName = getString(R.string.ok);
        options.sizeLimit = maxNum;
        if (isImageLocal) {
            PickerLauncher.pickImageWithoutCrop(getActivity(), REQUEST_CODE_PICK_LOCAL, options);
        } else {
            PickerLauncher.pickFromCamera(getActivity(), REQUEST_CODE_PICK_CAMERA, options);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was cancelled. Returning here avoids reading
        // `grantResults[0]`.
        if (grantResults.length == 0) {
            return;
        }
        // Only the first entry is checked because `needRequestPermission` always asks for a single
        // permission.
        boolean permitted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_GET_IMAGE_LOCAL:
                if (!permitted) {
                    showNoPermissionDialog(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            getString(R.string.can_not_use_sd),
                            getString(R.string.sd_tip));
                } else {
                    // 相册选取
                    setHeadImage(true, 8 - images.size());
                }
                break;
            case REQUEST_CODE_PERMISSION_GET_IMAGE_CAMERA:
                if (!permitted) {
                    showNoPermissionDialog(Manifest.permission.CAMERA,
                            getString(R.string.can_not_use_camera),
                            getString(R.string.camera_tip));
                } else {
                    // 拍照
                    setHeadImage(false, 8 - images.size());
                }
                break;
        }

    }

    //权限提示
    public void showNoPermissionDialog(String permission, String title, String content) {
        // The platform returns false here when the user has chosen not to be asked again (or was
        // never asked). Only in that case is the explanatory dialog shown, so an ordinary denial
        // shows nothing.
        boolean reqPermission = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission);
        if(!reqPermission) {
            ConfirmDialog.show(getActivity(),
                    title, content,
                    AppState.getStringRes(R.string.iknow),
                    false, new View.OnClickListener() {
                        //拒绝时候的点击按钮后的动作
                        @Override
                        public void onClick(View v) {
                        }
                    });
        }
    }


    private boolean needRequestPermission(String permission, int requestCode) {
        // Runtime permissions exist only from API 23. Below that, or when the permission is
        // already held, this returns false and the caller opens the picker at once. A true result
        // means the caller must wait for `onRequestPermissionsResult`.
        if (VersionUtils.isAtLeastSdk(23) && ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, requestCode);
            return true;
        }
        return false;
    }

    private void init(){
        gridview = (GridView) findView(R.id.gridview);
        // The fragment is passed as both callback arguments and also set as the holder event
        // listener. That way add taps reach `onAddAttachment` and delete taps reach `onDelete`.
        adapter = new EmailAttachAdapter(getContext(),attachs,this,this);
        adapter.setHolderEventListener(this);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(this);
    }


    private void update(){
        attachs.clear();
        // At most 8 image rows are built. If `images` held 10 paths, only the first 8 would appear
        // and no ADD cell would follow.
        for(int i = 0;i < images.size() && i < 8 ; i++){
            attachs.add(new EmailAttachAdapter.AttachItem(EmailAttachAdapter.AttachItemTag.EMAIL, images.get(i)));
        }

        // The ADD cell is appended only for 1 to 7 images. For example, 3 images give 4 rows, the
        // last one ADD with an empty path. With 0 images the row list stays empty, and with 8
        // there is no ADD cell.
        if( attachs.size() > 0 && attachs.size() < 8) {
            attachs.add(new EmailAttachAdapter.AttachItem(EmailAttachAdapter.AttachItemTag.ADD,""));
        }

        // The adapter is null only if `update` runs before `init`.
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_PICK_CAMERA) {
            // The camera result carries one path in the `file_path` extra. It is appended without
            // the empty check used for gallery results.
            String path = data.getStringExtra("file_path");
            images.add(path);
            update();
        }else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_PICK_LOCAL) {
            // If the cached gallery list is null, a toast is shown. `update` still runs, leaving
            // the grid unchanged.
            List<PickedMedia> avatarImages = PickerContract.getCachedImages(data);

            if (avatarImages == null) {
                ToastUtils.showToast(getActivity(), R.string.get_image_error);
            }else {
                // The loop iterates over a copy of the cached list and skips entries with an empty
                // path.
                List<PickedMedia> tmpList = new ArrayList<PickedMedia>(avatarImages);
                for(PickedMedia pick : tmpList){
                    String  path = pick.getAbsolutePath();
                    if(TextUtils.isEmpty(path))
                        continue;
                    images.add(path);
                }
            }

            update();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid position doubles as an index into `images` because image rows come first, in the
        // same order.
        PreviewUrlOrFileActivity.startPreviewSimple(getActivity(), images, position);
    }

    @Override
    public void onAddAttachment() {
        // The limit of 8 matches the row cap in `update`. Once it is reached, only the tip dialog
        // appears.
        if(images.size() >= 8){
            showMaxAttachNumDialog();
        }else {
            getImagedialog.show();
        }
    }

    @Override
    public boolean enabled(int position) {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public Class<? extends BaseViewHolder> viewHolderAtPosition(int position) {
        return InlineEmailAttachViewHolder.class;
    }

    @Override
    public void onDelete(int position) {
        // Position indexes `images` directly, since image rows precede the ADD cell in identical
        // order.
        images.remove(position);
        update();
    }

   private void showMaxAttachNumDialog() {
       // The dialog has an empty title. Only the maximum-count message and the acknowledge button
       // are shown.
       ConfirmDialog.show(getContext(), "",
               getString(R.string.inline_email_attach_max_num_tip),
               getString(R.string.iknow), true,
               new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                   }
               });
   }

    @Override
    public int getContainerId() {
        return R.id.attach_container;
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }

}

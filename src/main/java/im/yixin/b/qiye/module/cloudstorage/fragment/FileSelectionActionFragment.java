/*
 * Footer bar for a file browser with a create-folder button and a mode-dependent action button,
 * both working through the FileSharedViewModel shared with sibling fragments. In move mode the
 * action moves the current action file into the browsed directory. If the name clashes, the user
 * chooses between two options first, and directory-state updates enable or grey out both buttons.
 * In start-for-result modes the action returns the current disk type and directory id to the
 * calling activity. The view model is assigned in onActivityCreated, and click handlers and
 * onReceiveRemote dereference it, so they depend on that step having run.
 */
package im.yixin.b.qiye.module.cloudstorage.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.b.qiye.model.common.BrowserMode;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.cloudstorage.CloudContext;
import im.yixin.b.qiye.module.cloudstorage.CloudStorageHelper;
import im.yixin.b.qiye.module.cloudstorage.model.DirectoryState;
import im.yixin.b.qiye.module.cloudstorage.viewmodel.FileSharedViewModel;
import im.yixin.b.qiye.network.http.trans.MoveFileTrans;
import im.yixin.qiye.R;

public class FileSelectionActionFragment extends TFragment {

    private TextView createFolder;
    private TextView fileAction;
    /**
     * Read from the arguments in onCreate; it sets the footer label and selects the click
     * behaviour in onFileActionClick.
     */
    private BrowserMode browserMode;
    private static final String TAG = "FileSelectionActionFragment";
    private FileSharedViewModel fileSharedViewModel;

    /**
     * The "browser_mode" key must match the one read back in onCreate.
     */
    public static FileSelectionActionFragment newInstance(BrowserMode browserMode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("browser_mode", browserMode);
        FileSelectionActionFragment fragment = new FileSelectionActionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        browserMode = (BrowserMode) getArguments().getSerializable("browser_mode");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_file_selection_action, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createFolder = view.findViewById(R.id.create_folder);
        fileAction = view.findViewById(R.id.file_action);
        fileAction.setText(browserMode.getFooterAction());
        // Both buttons start enabled; in move mode the directory-state observer may later replace
        // these listeners.
        setCreateDefaultState();
        setActionDefaultState();

    }

    /**
     * Restores the enabled colour and the real click action, replacing any warning-only listener
     * set by the directory-state observer.
     */
    private void setCreateDefaultState() {
        createFolder.setTextColor(getResources().getColor(R.color.black));
        createFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCreateFolderClick();
            }
        });
    }

    private void setActionDefaultState() {
        fileAction.setTextColor(getResources().getColor(R.color.black));
        fileAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFileActionClick();
            }
        });
    }

    private void onCreateFolderClick() {
        fileSharedViewModel.createFolder(getActivity());
    }

    /**
     * Move mode is checked first. Any other mode acts only if isStartForResult is true; otherwise
     * the click does nothing.
     */
    private void onFileActionClick() {
        if (browserMode == BrowserMode.MODE_MOVE) {
            // On a name clash the move waits for the dialog: its confirm button calls
            // doMoveFile(false) and its cancel button calls doMoveFile(true), the same value used
            // when there is no clash.
            if (fileSharedViewModel.checkMoveFileDuplicated()) {
                ConfirmDialog.create(getContext(), "", AppState.getFormattedString(R.string.auto_gen_stringid303,
                        CloudContext.getInstance().getActionFile().getFileName()), AppState.getStringRes(R.string.replace),
                        AppState.getStringRes(R.string.upload_as_newfile), false, new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void doOkAction() {
                                doMoveFile(false);
                            }

                            @Override
                            public void doCancelAction() {
                                doMoveFile(true);
                            }
                        }).show();
                // Returning here keeps the move from starting before the user answers the dialog.
                return;
            }
            doMoveFile(true);
            return;
        } else if (browserMode.isStartForResult()) {
            // Offline, no result is set and the activity stays open, so the caller never receives
            // a directory that could not be reached.
            if (!NetworkUtils2.isNetworkAvailable(getContext())) {
                ToastUtils.showToast(getContext(), R.string.network_fail);
                return;
            }
            // The extras "disktype" and "directoryid" come from the view model's current location,
            // so they reflect whatever directory the user has browsed to.
            Intent data = new Intent();
            data.putExtra("disktype", fileSharedViewModel.getDiskType());
            data.putExtra("directoryid", fileSharedViewModel.getDirId());
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    private void doMoveFile(boolean replace) {
        // The loading dialog stays up until the first non-null move result arrives below; null
        // emissions are skipped and leave it showing.
        LoadingDialog.show(getActivity(), getString(R.string.is_moving), false);
        //文件移动
        fileSharedViewModel.moveFile(replace).observe(this, new Observer<MoveFileTrans>() {
            @Override
            public void onChanged(@Nullable MoveFileTrans object) {
                if (object == null) {
                    return;
                }
                LoadingDialog.dismiss();
                if (object.isSuccess()) {
                    ToastUtils.showToast(getString(R.string.move_succeed));
                    // After a successful move, disk types 0 and 1 are both synced.
                    CloudStorageHelper.syncRemoteFile(0);
                    CloudStorageHelper.syncRemoteFile(1);
                } else {
                    // An empty server message falls back to the generic move-failed text; the code
                    // and message are also logged.
                    if (TextUtils.isEmpty(object.getResMsg())) {
                        ToastUtils.showToast(getContext().getString(R.string.move_failed));
                    } else {
                        ToastUtils.showToast(object.getResMsg());
                    }
                    Logger.d(TAG, getString(R.string.move_failed) + " " + object.getResCode() + " " + object.getResMsg());
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fileSharedViewModel = getSharedViewModel(FileSharedViewModel.class);
        // These observers are registered only in move mode, so in other modes the buttons keep the
        // default state set in onViewCreated.
        if (browserMode == BrowserMode.MODE_MOVE) {
            // A successful move reported through this stream closes the activity; a failure leaves
            // it open so the user can try again.
            fileSharedViewModel.observeMoveFile().observe(this, new Observer<MoveFileTrans>() {
                @Override
                public void onChanged(@Nullable MoveFileTrans object) {
                    if (object == null) {
                        return;
                    }
                    if (object.isSuccess()) {
                        getActivity().finish();
                    }
                }
            });
            fileSharedViewModel.observeDirectoryState().observe(this, new Observer<DirectoryState>() {
                @Override
                public void onChanged(@Nullable DirectoryState directoryState) {
                    if (directoryState == null) {
                        return;
                    }
                    // A disabled button stays clickable but turns grey and only shows the state's
                    // warning toast; each update re-decides both buttons on their own.
                    if (directoryState.isEnableAction()) {
                        setActionDefaultState();
                    } else {
                        fileAction.setTextColor(getResources().getColor(R.color.black_disable));
                        fileAction.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ToastUtils.showToast(directoryState.getWarning());
                            }
                        });
                    }
                    if (directoryState.isEnableCreate()) {
                        setCreateDefaultState();
                    } else {
                        createFolder.setTextColor(getResources().getColor(R.color.black_disable));
                        createFolder.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ToastUtils.showToast(directoryState.getWarning());
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Remote events are passed on so the view model can match network replies to its requests.
        fileSharedViewModel.onReceiveRemote(remote);
    }
}

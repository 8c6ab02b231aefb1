package im.yixin.b.qiye.module.todo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.ActionSheetDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.todo.SystemLabelType;
import im.yixin.b.qiye.module.todo.adapter.EmptyViewHolder;
import im.yixin.b.qiye.module.todo.adapter.LabelsAdapter;
import im.yixin.b.qiye.module.todo.adapter.LabelsDrawerViewHolder;
import im.yixin.b.qiye.module.todo.data.Label;
import im.yixin.b.qiye.module.todo.data.source.LabelsRemote;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签碎片
 */
public class LabelsFragment extends TFragment implements ViewHolderProvider {

    private ListView mLabelListView;

    private LabelsAdapter mLabelsAdapter;

    /**
     * Set once the list and adapter exist in onViewCreated. refreshLabels returns early until
     * then, so any label push that arrives before the view is built is dropped.
     */
    private boolean mInit;

    /**
     * Holds the most recent delete request started here, so onReceiveRemote can tell its own reply
     * apart from replies to requests made elsewhere.
     */
    private FNHttpsTrans mFNHttpsTrans;

    /**
     * The Bundle passed in is empty; the fragment reads no arguments.
     */
    public static LabelsFragment newInstance() {
        Bundle args = new Bundle();
        LabelsFragment fragment = new LabelsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_labels, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLabelListView = (ListView) findView(R.id.label_list);
        mLabelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mLabelListView.setItemChecked(position, true);
                final Label label = (Label) parent.getItemAtPosition(position);
                Fragment fragment = getParentFragment();
                if (fragment instanceof TodoFragment) {
                    ((TodoFragment) fragment).changeLabel(label, true);
                }
            }
        });
        mLabelListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final Label label = (Label) parent.getItemAtPosition(position);
                // System labels get no menu, but the method still returns true, which consumes the
                // long press so no item click follows it.
                if (SystemLabelType.isSystemLabel(label.getId())) {
                    return true;
                }
                showLongClickMenu(label);
                return true;
            }
        });
        View addLabelButton = findView(R.id.add_label);
        addLabelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null label opens SetLabelActivity for a new label rather than for an existing
                // one.
                SetLabelActivity.start(getActivity(), null);
            }
        });
        // The adapter starts with an empty list and fills only through refreshLabels; passing this
        // makes the fragment the ViewHolderProvider that picks each row's holder class.
        mLabelsAdapter = new LabelsAdapter(view.getContext(), new ArrayList<>(), this);
        mLabelListView.setAdapter(mLabelsAdapter);
        mInit = true;

        // Asks the parent for labels now that mInit is true, because any refresh sent before this
        // point was ignored.
        Fragment fragment = getParentFragment();
        if (fragment instanceof TodoFragment) {
            ((TodoFragment) fragment).updateLabels();
        }
    }

    /**
     * Builds a cancelable action sheet titled with the label name. The first item reopens
     * SetLabelActivity with this label. The second item asks for confirmation before it deletes
     * the label.
     */
    private void showLongClickMenu(final Label label) {
        ActionSheetDialog dialog = new ActionSheetDialog(getActivity());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(label.getName());
        dialog.addItem(AppState.getStringRes(R.string.auto_gen_stringid849), new ActionSheetDialog.ActionItemListener() {
            @Override
            public void onClick() {
                SetLabelActivity.start(getActivity(), label);
            }
        });
        dialog.addItem(AppState.getStringRes(R.string.delete_has_blank), new ActionSheetDialog.ActionItemListener() {
            @Override
            public void onClick() {
                ConfirmDialog.create(
                        getActivity(), AppState.getStringRes(R.string.auto_gen_stringid850), 
                        AppState.getStringRes(R.string.auto_gen_stringid851), false, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void doOkAction() {
                        LoadingDialog.show(getActivity());
                        // The loading dialog stays up until onReceiveRemote sees the reply to this
                        // same transaction.
                        mFNHttpsTrans = LabelsRemote.deleteLabel(label.getId());
                    }

                    @Override
                    public void doCancelAction() {

                    }
                }).show();
            }
        });
        dialog.show();
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        switch (remote.getAction()) {
            case 2136: {
                FNHttpsTrans trans = (FNHttpsTrans) remote.getPayload();
                // Replies to other transactions leave the dialog alone. On success a toast is
                // shown; on failure HttpResHintUtils reports the error taken from the trans.
                if (trans.same(mFNHttpsTrans)) {
                    LoadingDialog.dismiss();
                    if (trans.isSuccess()) {
                        ToastUtils.showToast(AppState.getContext(), AppState.getStringRes(R.string.teamsns_remove_feed_success));
                    } else {
                        HttpResHintUtils.showHint(AppState.getContext(), trans);
                    }
                }
                break;
            }
        }
    }

    @Override
    public Class<? extends BaseViewHolder> viewHolderAtPosition(int i) {
        final Label label = mLabelsAdapter.getItems().get(i);
        // The OutOfDate system label is drawn with EmptyViewHolder while it has no tasks, which
        // leaves it as a blank row; every other label uses the drawer holder.
        if (label.getId() == SystemLabelType.OutOfDate.id && label.getTaskNum() == 0) {
            return EmptyViewHolder.class;
        }
        return LabelsDrawerViewHolder.class;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two holder classes that viewHolderAtPosition can return.
        return 2;
    }

    @Override
    public boolean enabled(int position) {
        return true;
    }

    /**
     * Replaces the adapter's contents with labels and checks the row equal to selectedLabel.
     * selectedLabel is dereferenced in the loop, so it must not be null.
     */
    public void refreshLabels(List<Label> labels, Label selectedLabel) {
        if (!mInit) {
            return;
        }
        mLabelsAdapter.getItems().clear();
        mLabelsAdapter.getItems().addAll(labels);
        mLabelsAdapter.notifyDataSetChanged();
        // Falls back to row 0. For example, if selectedLabel is not among three labels, the first
        // row is checked.
        int selectedIndex = 0;
        for (int i = 0; i < labels.size(); i++) {
            Label label = labels.get(i);
            if (selectedLabel.equals(label)) {
                selectedIndex = i;
                break;
            }
        }
        mLabelListView.setItemChecked(selectedIndex, true);
    }
}

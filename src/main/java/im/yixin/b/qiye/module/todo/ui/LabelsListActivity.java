/*
 * Lets the user pick a single label for a task and returns it to the caller through an activity
 * result. The list comes from LabelsManager, plus one empty label appended at the end. update
 * rebuilds the list and checks the row whose id matches mSelectedLabel. The confirm button reads
 * the checked row and sets RESULT_OK only when the label id differs from the one passed in at
 * start.
 */
package im.yixin.b.qiye.module.todo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.common.util2.ActionBarHelper;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.todo.adapter.LabelViewHolder;
import im.yixin.b.qiye.module.todo.adapter.LabelsAdapter;
import im.yixin.b.qiye.module.todo.data.Label;
import im.yixin.b.qiye.module.todo.data.source.LabelsManager;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签列表页面
 */
public class LabelsListActivity extends TActionBarActivity implements ViewHolderProvider {

    private ListView mLabelListView;

    private LabelsAdapter mAdapter;

    private TextView mAddLabelButton;

    /**
     * The label whose row should be checked; it is replaced when a result with request code 2
     * arrives.
     */
    private Label mSelectedLabel;

    /**
     * The label given at start, or the empty label. The confirm button compares ids against it to
     * decide whether anything changed.
     */
    private Label mOriginalLabel;

    /**
     * Both start overloads pass the label as the "label" extra and use request code 1, so the
     * caller's onActivityResult receives the chosen label under that code.
     */
    public static void start(Fragment fragment, Label selectedLabel) {
        Intent intent = new Intent(fragment.getActivity(), LabelsListActivity.class);
        intent.putExtra("label", selectedLabel);
        fragment.startActivityForResult(intent, 1);
    }

    public static void start(Activity activity, Label selectedLabel) {
        Intent intent = new Intent(activity, LabelsListActivity.class);
        intent.putExtra("label", selectedLabel);
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_todo_labels);
        ActionBarHelper.setConfirmButton(this, AppState.getStringRes(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = mLabelListView.getCheckedItemPosition();
                // With no checked row, the activity finishes without setting a result.
                if (position == ListView.INVALID_POSITION) {
                    finish();
                    return;
                }
                mSelectedLabel = mAdapter.getItems().get(position);
                // The comparison is by id, not by reference. Picking the same label again finishes
                // without RESULT_OK, so the caller sees no change.
                if (mOriginalLabel.getId() != mSelectedLabel.getId()) {
                    Intent intent = new Intent();
                    intent.putExtra("label", mSelectedLabel);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });
        mLabelListView = (ListView) findViewById(R.id.label_list_view);
        mLabelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only checks the row; nothing is returned until the confirm button is pressed.
                mLabelListView.setItemChecked(position, true);
            }
        });
        mAddLabelButton = (TextView) findViewById(R.id.add_label_button);
        mAddLabelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetLabelActivity.start(getContext(), null);
            }
        });

        mAdapter = new LabelsAdapter(this, new ArrayList<Label>(), this);
        mLabelListView.setAdapter(mAdapter);
        // Single choice mode is what makes getCheckedItemPosition meaningful in the confirm
        // handler.
        mLabelListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mSelectedLabel = (Label) getIntent().getSerializableExtra("label");
        // A missing extra is treated as the empty label, so mSelectedLabel and mOriginalLabel are
        // never null after this point.
        if (mSelectedLabel == null) {
            mSelectedLabel = Label.createEmptyLabel();
        }
        mOriginalLabel = mSelectedLabel;

        update();
    }

    private void update() {
        mAdapter.getItems().clear();
        List<Label> labels = LabelsManager.getInstance().getLabels(false);
        // The empty label is appended last, so "no label" is always the final row and can be
        // checked when mSelectedLabel is empty.
        labels.add(Label.createEmptyLabel());
        mAdapter.getItems().addAll(labels);
        mAdapter.notifyDataSetChanged();
        // Only the first row with a matching id is checked. If no id matches, the checked row is
        // left as it was.
        for (int i = 0; i < labels.size(); i++) {
            if (mSelectedLabel.getId() == labels.get(i).getId()) {
                mLabelListView.setItemChecked(i, true);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 with RESULT_OK is handled. It takes the returned label as the new
        // selection and rebuilds the list; mOriginalLabel keeps its start value.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            mSelectedLabel = (Label) data.getSerializableExtra("label");
            update();
        }
    }

    @Override
    public Class<? extends BaseViewHolder> viewHolderAtPosition(int i) {
        return LabelViewHolder.class;
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses LabelViewHolder, so a single view type is enough.
        return 1;
    }

    @Override
    public boolean enabled(int position) {
        return true;
    }

    @Override
    public void onReceiveRemote(Remote remote) {

    }
}

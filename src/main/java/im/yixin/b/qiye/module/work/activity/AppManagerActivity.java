/*
 * Lets the user arrange work-panel apps across two grids: a common list whose items can be
 * reordered by dragging, and a my-app list. onCreate sets up the views and then calls
 * updateListViews. That method loads both lists from AppHelper and links the two
 * AppManagerAdapters, so a tap moves an item from one grid to the other. It also attaches drag
 * handling to the common grid only. Each change reaching the common adapter re-enables the save
 * button and refreshes the empty-state views. Save sends both lists as group entries to the
 * server, and onReceiveRemote closes the screen when the reply reports success.
 */
package im.yixin.b.qiye.module.work.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.qiye.common.util2.TextViewUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.work.AppHelper;
import im.yixin.b.qiye.module.work.adapter.AppManagerAdapter;
import im.yixin.b.qiye.module.work.logic.BanScrollGridLayoutManager;
import im.yixin.b.qiye.module.work.model.AppGroupItem;
import im.yixin.b.qiye.module.work.model.AppItem;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class AppManagerActivity extends TActionBarActivity implements View.OnClickListener{

    /**
     * Shown instead of the common grid when that list has no items; initView highlights part of
     * its text.
     */
    private TextView mCommonEmptyText;
    private View mMyAppEmptyText;
    private View mDragTipsText;

    private TextView mSaveBtn;

    /**
     * The adapters hold these same list objects, so once the adapters exist the lists must be
     * changed in place, not replaced.
     */
    private List<AppItem> mCommonAppList;
    private List<AppItem> mMyAppList;

    private RecyclerView mCommonAppListView;
    private RecyclerView mMyAppListView;

    private AppManagerAdapter mCommonAppAdapter;
    private AppManagerAdapter mMyAppAdapter;

    /**
     * A null activity is ignored instead of being used to build the intent.
     */
    public static void start(Activity act) {
        if(act == null) {
            return;
        }
        Intent intent = new Intent(act, AppManagerActivity.class);
        act.startActivity(intent);
    }

    /**
     * Order matters: initView must find and configure the grids before updateListViews attaches
     * adapters and touch handling to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_manager);

        initToolbar();
        initView();
        updateListViews();
    }

    @Override
    public void onReceiveRemote(Remote msg) {

        // Only the save result below is handled; any other action falls through untouched.
        if (msg == null) {
            return;
        }

        final int action = msg.getAction();
        // result of saving the app group settings
        if (action == 2176) {
            LoadingDialog.dismiss();
            // The cast relies on this action carrying an FNHttpsTrans payload.
            FNHttpsTrans trans = (FNHttpsTrans) msg.getPayload();
            if(trans.isSuccess()) {
                // On success the group set is requested from the server before the toast and
                // leaving the page; on failure the page stays open with the lists as edited.
                FNHttpClient.getUserAppGroupSet();
                ToastUtils.showToast(this, AppState.getStringRes(R.string.save_succeed));
                onBackPressed(); // 保存成功，退出当前页面
            }else {
                ToastUtils.showToast(this, AppState.getStringRes(R.string.download_file_save_failed));
            }
        }
    }

    private void initToolbar() {

        findViewById(R.id.cancel_btn).setOnClickListener(v -> onBackPressed());
    }

    private void initView() {

        mSaveBtn = (TextView) findViewById(R.id.save_btn);
        mSaveBtn.setEnabled(true);
        mSaveBtn.setOnClickListener(this);

        mCommonEmptyText = (TextView) findViewById(R.id.common_empty_tips_text);

        // Colors, in fn_green, the part of the empty-tips text that matches the my-app label.
        TextViewUtils.highlightText(
                mCommonEmptyText,
                getString(R.string.work_panel_app_manager_empty_tips),
                AppState.getStringRes(R.string.work_panel_my_app),
                getContext().getResources().getColor(R.color.fn_green)
                );

        mMyAppEmptyText = findViewById(R.id.my_app_empty_tips);

        mCommonAppListView = (RecyclerView) findViewById(R.id.common_app_list);
        mMyAppListView = (RecyclerView) findViewById(R.id.my_app_list);
        mDragTipsText = findViewById(R.id.drag_tips_text);

        setRecyclerViewConfig(mCommonAppListView);
        setRecyclerViewConfig(mMyAppListView);
    }

    /**
     * Switches each grid against its empty-state view. The drag tip uses INVISIBLE rather than
     * GONE, so it keeps its place in the layout while the common list is empty.
     */
    private void updateSpecialView() {
        if(mCommonAppList == null || mCommonAppList.size() == 0) {
            mCommonEmptyText.setVisibility(View.VISIBLE);
            mCommonAppListView.setVisibility(View.GONE);
            mDragTipsText.setVisibility(View.INVISIBLE);
        }else {
            mCommonEmptyText.setVisibility(View.GONE);
            mCommonAppListView.setVisibility(View.VISIBLE);
            mDragTipsText.setVisibility(View.VISIBLE);
        }

        if(mMyAppList == null || mMyAppList.size() == 0) {
            mMyAppListView.setVisibility(View.GONE);
            mMyAppEmptyText.setVisibility(View.VISIBLE);
        }else {
            mMyAppListView.setVisibility(View.VISIBLE);
            mMyAppEmptyText.setVisibility(View.GONE);
        }
    }

    private void setRecyclerViewConfig(RecyclerView rv) {
        if (rv == null) {
            return;
        }

        // Both grids use four columns and the same item decoration, built with 32.
        rv.setLayoutManager(new BanScrollGridLayoutManager(getContext(), 4));
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.addItemDecoration(new BanScrollGridLayoutManager.AppManagerItemDecoration(32));
    }

    /**
     * Private and called only from onCreate, so the listener and ItemTouchHelper below are set up
     * once. The else branches refresh in place: clear plus addAll keeps the list object each
     * adapter already holds, so notifyDataSetChanged sees the new items.
     */
    private void updateListViews() {

        if(mCommonAppList == null) {
            mCommonAppList = AppHelper.getCommonAppList();
        }else {
            mCommonAppList.clear();
            mCommonAppList.addAll(AppHelper.getCommonAppList());
        }

        if(mCommonAppAdapter == null) {
            mCommonAppAdapter = new AppManagerAdapter(this, mCommonAppList, false);
            mCommonAppListView.setAdapter(mCommonAppAdapter);

        }else {
            mCommonAppAdapter.notifyDataSetChanged();
        }

        if(mMyAppList == null) {
            mMyAppList = AppHelper.getMyAppList();
        }else {
            mMyAppList.clear();
            mMyAppList.addAll(AppHelper.getMyAppList());
        }

        if(mMyAppAdapter == null) {
            mMyAppAdapter = new AppManagerAdapter(this, mMyAppList, true);
            mMyAppListView.setAdapter(mMyAppAdapter);
        }else {
            mMyAppAdapter.notifyDataSetChanged();
        }

        // 关联两张表
        mMyAppAdapter.setAssociateAdapter(mCommonAppAdapter);
        mCommonAppAdapter.setAssociateAdapter(mMyAppAdapter);

        // Only the common adapter gets a listener. Every tap moves an item into or out of the
        // common list and every drag reorders it, so each change reaches this listener through the
        // common adapter's onChangeData.
        mCommonAppAdapter.setDataChangeListener(new AppManagerAdapter.IDataChange(){
            public void onDataChange(int changeTimes) {
                mSaveBtn.setEnabled(true);
                updateSpecialView();
            }
        });

        // Drag is allowed in all four directions, so items can cross grid rows and columns. The
        // swipe flags are 0, so swiping never removes an item.
        ItemTouchHelper.Callback callback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {

            RecyclerView.ViewHolder lastDragViewHolder;

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {

                // Keeps the backing list in step with the grid: dragging from 0 to 2 over [A, B,
                // C] removes A to give [B, C], then inserts it at 2 to give [B, C, A].
                int preOrg = viewHolder.getAdapterPosition();
                int to = viewHolder1.getAdapterPosition();

                if (preOrg < 0 || preOrg >= mCommonAppList.size()) {

                } else {
                    AppItem moveItem = mCommonAppList.remove(preOrg);
                    if (moveItem != null) {
                        mCommonAppList.add(to, moveItem);
                    }
                }
                mCommonAppAdapter.notifyItemMoved(preOrg, to);
                // Counts the move and fires the listener, which enables save.
                mCommonAppAdapter.onChangeData();
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            }

            @Override
            public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {

                int fromPosition = current.getAdapterPosition();
                int toPosition = target.getAdapterPosition();

                return true;
            }

            // The dragged item is enlarged by 10% while it is held. Its holder is kept in
            // lastDragViewHolder so the scale can be reset when the state returns to idle,
            // whatever holder that later call passes.
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

                super.onSelectedChanged(viewHolder, actionState);

                if(viewHolder != null) {
                    if(actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                        lastDragViewHolder = viewHolder;
                        viewHolder.itemView.setScaleX(1.1f);
                        viewHolder.itemView.setScaleY(1.1f);
                    }
                }

                if(lastDragViewHolder != null) {
                    if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                        lastDragViewHolder.itemView.setScaleX(1.0f);
                        lastDragViewHolder.itemView.setScaleY(1.0f);
                        lastDragViewHolder = null;
                    }
                }
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        // Only the common grid gets drag handling; the my-app grid changes only through taps.
        itemTouchHelper.attachToRecyclerView(mCommonAppListView);

        updateSpecialView();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.save_btn) {
            saveAppChanged();
        }
    }

    /**
     * Shows the loading dialog, which onReceiveRemote dismisses when the save result arrives.
     */
    public void saveAppChanged() {

        LoadingDialog.show(this);
        saveAppSort(mCommonAppList, mMyAppList);
    }

    /**
     * Flattens both lists into one request and skips a null list. Common apps get group type 1 and
     * their list index as sort number, so [X, Y] sends X with 0 and Y with 1. My apps get group
     * type 2, and no sort number is set for them here.
     */
    public void saveAppSort(List<AppItem> commonAppList, List<AppItem> myAppList) {

        List<AppGroupItem> appGroupList = new ArrayList<>();

        if(commonAppList != null) {
            AppGroupItem item = null;
            int len = commonAppList.size();
            for(int i = 0; i < len; i++) {
                item = new AppGroupItem();
                AppItem subItem = commonAppList.get(i);
                item.setAppId(subItem.getAppId());
                item.setMySortNum(i);
                item.setGroupType(1); // 常用分组
                appGroupList.add(item);
            }
        }

        if(myAppList != null) {
            AppGroupItem item = null;
            int len = myAppList.size();
            for(int i = 0; i < len; i++) {
                item = new AppGroupItem();
                AppItem subItem = myAppList.get(i);
                item.setAppId(subItem.getAppId());
                item.setGroupType(2); // 我的应用分组
                appGroupList.add(item);
            }
        }

        FNHttpClient.saveUserAppGroupSet(appGroupList); // 更新到服务器；另外，在{@code onReceiveRemote}中需要获取新数据
    }
}

/*
 * Shows the messages bundled into one merged-forward message as a scrolling list and lets the user
 * forward the bundle again, or use a delete-favor entry when the page was opened with that flag.
 * The page is opened with either a chat message whose attachment is a MergeMsgsAttachment or a
 * MergeMsgsInfo passed directly. onCreate parses whichever was sent, sets the title, and fills the
 * RecyclerView with a time-tip row followed by the messages. The toolbar's "more" view opens a
 * ListPopupWindow whose picks are routed into onOptionsItemSelected. Forwarding launches a
 * selector with request code 1008, and onActivityResult sends a new merged message to the first
 * target chosen.
 */
package im.yixin.b.qiye.module.session.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.common.util.CollectionUtils;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.module.favor.helper.FavorHelper;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.qiye.module.session.adapter.MergeItemAdapter;
import im.yixin.b.qiye.module.session.attachment.MergeMsgsAttachment;
import im.yixin.qiye.module.session.helper.ForwardMessageHelper;
import im.yixin.b.qiye.module.teamsns.adapter.ListPopupAdapter;
import im.yixin.b.qiye.module.teamsns.util.YXCompat;
import im.yixin.b.qiye.module.webview.TransferProxy;
import im.yixin.b.qiye.network.http.res.MergeMsg;
import im.yixin.b.qiye.network.http.res.MergeMsgsInfo;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/***
 * 多条消息合并转发页
 */
public class MergeMsgDetailActivity extends TActionBarActivity implements View.OnClickListener {
    protected RecyclerView recyclerView;
    protected MergeMsgsInfo msgsInfo;
    protected MergeItemAdapter adapter;
    /**
     * Rows handed to the adapter, which are also checked for expired messages before forwarding;
     * this stays null when no MergeMsgsInfo could be read.
     */
    protected List<MergeMsg> mergeMsgs;
    protected ListPopupWindow listPopupWindow;
    /**
     * Upper bound for the popup's content width, computed once when the popup is first built.
     */
    private int popupWidth;
    /**
     * Built lazily on first use, so needDeleteBtn must already be set from the intent by then.
     */
    private List<MenuItem> menuItems;
    protected boolean needDeleteBtn = false;

    /**
     * The message's attachment must be a MergeMsgsAttachment; otherwise the cast in parseIntent
     * fails, is caught, and the page stays empty.
     */
    public static void start(Context context, IMMessage message) {
        Intent intent = new Intent();
        intent.setClass(context, MergeMsgDetailActivity.class);
        intent.putExtra("message", message);
        context.startActivity(intent);
    }

    public static void start(Context context, MergeMsgsInfo msgsInfo, boolean needDeleteBtn) {
        Intent intent = new Intent();
        intent.setClass(context, MergeMsgDetailActivity.class);
        intent.putExtra("mergemsg_info", msgsInfo);
        intent.putExtra("need_delete_btn", needDeleteBtn);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge_detail);
        installToolbar();
        // Must run before showTitle, which does nothing while msgsInfo is null.
        parseIntent();
        showTitle();
    }

    /**
     * The "message" extra wins over "mergemsg_info" when both are present. Any exception, such as
     * a null message or a wrong attachment type, is only printed, which leaves msgsInfo null.
     */
    private void parseIntent() {
        try {
            needDeleteBtn = getIntent().getBooleanExtra("need_delete_btn", false);

            if (getIntent().hasExtra("message")) {
                IMMessage message = (IMMessage) getIntent().getSerializableExtra("message");
                MsgAttachment attachment = message.getAttachment();
                msgsInfo = ((MergeMsgsAttachment) attachment).getMergeMsgsData();
            } else if (getIntent().hasExtra("mergemsg_info")) {
                msgsInfo = (MergeMsgsInfo) getIntent().getSerializableExtra("mergemsg_info");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no data this returns before initRecyclerView, so no title is set and recyclerView
     * remains null.
     */
    private void showTitle() {
        if (null == msgsInfo) return;
        getSupportActionBar().setTitle(msgsInfo.getTitle());
        initRecyclerView();
    }


    private void initRecyclerView() {
        recyclerView = findViewById(R.id.item_list);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        if (null == msgsInfo) return;
        mergeMsgs = buildMergeMsgList(msgsInfo);
        adapter = new MergeItemAdapter(this, mergeMsgs);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Builds the adapter rows as a time-tip row made from the messages, followed by every message
     * in order. For example, 3 messages give 4 rows, which matches the size + 1 capacity. A null
     * info or null data gives an empty list with no tip row, while an empty data list still gives
     * the single tip row.
     */
    private static List<MergeMsg> buildMergeMsgList(MergeMsgsInfo msgsInfo) {
        List<MergeMsg> data = new ArrayList<>();
        if (msgsInfo != null && msgsInfo.getData() != null) {
            data = new ArrayList<>(msgsInfo.getData().size() + 1);
            MergeMsg tipMsg = MergeMsg.createTimeTipMergeMsg(msgsInfo.getData());
            data.add(tipMsg);
            data.addAll(msgsInfo.getData());
        }
        return data;
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Any remote event with action 3021 closes this page.
        if (remote.getAction() == 3021) {
            finish();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.merge_msg_detail_menu, menu);
        MenuItem moreAction = menu.findItem(R.id.action_more);
        setupMoreMenu(moreAction);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * The "more" item gets a custom action view, and that view's own click listener opens the
     * popup built from getMenuItems.
     */
    protected void setupMoreMenu(MenuItem moreMenuItem) {
        if (null == moreMenuItem) {
            return;
        }
        LayoutInflater headerInflater = LayoutInflater.from(this);
        View layoutMoreAction = headerInflater.inflate(R.layout.view_merge_msg_detail_menu, null);
        MenuItemCompat.setActionView(moreMenuItem, layoutMoreAction);
        layoutMoreAction.setOnClickListener(createMenuClickListener(getMenuItems()));

    }

    /**
     * The items come from a standalone MenuBuilder and are never shown in the toolbar menu; they
     * only carry an id and title for the popup adapter. The delete entry is added only when
     * needDeleteBtn is true at the time of the first call.
     */
    private List<MenuItem> getMenuItems() {
        if (null == menuItems) {
            menuItems = new ArrayList<>();
            MenuBuilder menuBuilder = new MenuBuilder(this);
            MenuItem sendMessageItem = menuBuilder.add(Menu.NONE, R.id.action_send_contact, Menu.NONE, R.string.menu_share_to_contact);
            menuItems.add(sendMessageItem);
            if (needDeleteBtn) {
                MenuItem deleteItem = menuBuilder.add(Menu.NONE, R.id.action_delete_favor, Menu.NONE, R.string.delete);
                menuItems.add(deleteItem);
            }
        }
        return menuItems;
    }

    /**
     * Handles both toolbar items and items picked in the popup. Forwarding is refused with a hint
     * dialog, returning true, when any row is expired. Delete asks FavorHelper to confirm removal
     * using the bundle's favor id.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_send_contact: {
                if (FileUtil.containsExpiredMsg(mergeMsgs)) {
                    ConfirmDialog.showHintDialog(MergeMsgDetailActivity.this, 1, null);
                    return true;
                }
                if (null != listPopupWindow) {
                    listPopupWindow.dismiss();
                }
                forwardToContact();
                break;
            }
            case R.id.action_delete_favor: {
                FavorHelper.hintForDeleteFavor(this, msgsInfo.getMsgIdForFavor());
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Request code 1008 must match the check in onActivityResult.
     */
    private void forwardToContact() {
        SelectorFactory.launch(this, SelectorFactory.createShareSelector(msgsInfo), 1008);
    }

    /**
     * Nothing is sent when the target id or session type is null. A null type occurs when the
     * selector returned a type code other than 1 or 2. The "sent" toast appears only when
     * forwardIfAllowed returns true.
     */
    private void sendMergeMsg(String sid, SessionTypeEnum st) {
        if (sid != null && st != null) {
            if (msgsInfo != null) {
                IMMessage message = MessageBuilder.createCustomMessage(sid, st, new MergeMsgsAttachment(msgsInfo));
                TransferProxy transferProxy = new TransferProxy();

                if (message != null && ForwardMessageHelper.forwardIfAllowed(this, message, sid, st, transferProxy)) {
                    ToastUtils.showToast(this, getString(R.string.has_send));
                }

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. Only the first selected target is used. Its type code 1 maps
        // to P2P and 2 maps to Team; for example, ("abc", 2) sends to team "abc".
        if (resultCode == -1 && requestCode == 1008 && data != null) {
            List<Pair<String, Integer>> targets = ForwardMessageHelper.parseTargets(data);
            if (!CollectionUtils.isEmpty(targets)) {
                Pair<String, Integer> first = targets.get(0);
                SessionTypeEnum st = null;
                if (1 == first.second.intValue()) {
                    st = SessionTypeEnum.P2P;
                } else if (2 == first.second.intValue()) {
                    st = SessionTypeEnum.Team;
                }

                sendMergeMsg(first.first, st);
            }
        }
    }

    /**
     * The window, its styling and its item listener are created on the first call only; later
     * calls reuse them and just swap the adapter and recompute the width. The width cap is the
     * smaller of 4/5 of the screen width and the pref-dialog dimension; for example, a 1080 px
     * screen gives 864 px before that comparison. The content width is then the smaller of the
     * widest item and this cap.
     */
    public View.OnClickListener createMenuClickListener(final List<MenuItem> menuItems) {
        if (listPopupWindow == null) {
            listPopupWindow = new ListPopupWindow(this, null, 0);
            listPopupWindow.setListSelector(getApplicationContext().getResources().getDrawable(R.drawable.byx_comm_list_item_selector_press));
            listPopupWindow.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.pops_bg));
            Resources resources = getApplicationContext().getResources();
            popupWidth = Math.min(resources.getDisplayMetrics().widthPixels * 4 / 5, resources.getDimensionPixelSize(R.dimen.abc_config_prefDialogWidth));
            listPopupWindow.setAnimationStyle(R.style.AnimationUpDown);
            listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MenuItem item = (MenuItem) parent.getAdapter().getItem(position);
                    // When the activity's handler returns false, each fragment is offered the item
                    // in turn until one returns true.
                    if (!onOptionsItemSelected(item)) {
                        List<Fragment> fragments = getSupportFragmentManager().getFragments();
                        if (fragments != null) {
                            for (int i = 0; i < fragments.size(); i++) {
                                Fragment f = fragments.get(i);
                                if (f != null && f.onOptionsItemSelected(item)) {
                                    break;
                                }
                            }
                        }
                    }
                    // The popup is dismissed whether or not anything handled the item.
                    listPopupWindow.dismiss();
                }
            });
            listPopupWindow.setModal(true);//此方法是ListPopupDiwindow显示时，使屏幕的其他view不可点击。
        }

        ListPopupAdapter adapter = new ListPopupAdapter(this, menuItems);
        listPopupWindow.setAdapter(adapter);
        listPopupWindow.setContentWidth(Math.min(YXCompat.getMaxWidth(adapter), popupWidth));
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listPopupWindow.setAnchorView(v);
                // Lifts the popup by 4/5 of the action bar height so it overlaps the toolbar. For
                // example, a 56 px bar gives -44.8, which is truncated to -44.
                listPopupWindow.setVerticalOffset((int) (-getSupportActionBar().getHeight() * 4 / 5.0f));
                listPopupWindow.show();
            }
        };

    }


}

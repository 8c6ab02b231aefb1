/*
 * Builds a date-grouped grid of a session's images and videos and opens the right viewer when one
 * is tapped. queryMediaMessages asks the NIM message service for the session's image and custom
 * messages, and filterMessages keeps only images and custom messages carrying a VideoAttachment2.
 * showMessages then sorts them newest first, labels each one with formatDate, numbers the distinct
 * labels, and refreshes the adapter that shares the items list. A revoke observer is registered in
 * onCreate and removed in onDestroy, and each revoke notification repeats the whole query.
 */
package im.yixin.b.qiye.module.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.file.FileUtils;
import im.yixin.qiye.common.util.Logger;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.module.session.adapter.ImageGridAdapter;
import im.yixin.b.qiye.module.session.attachment.VideoAttachment2;
import im.yixin.qiye.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class SearchPicVideoActivity extends TActionBarActivity implements AdapterView.OnItemClickListener{

    /**
     * Backing list handed to ImageGridAdapter in initViews; showMessages clears and refills this
     * same object rather than replacing it, so the adapter keeps seeing the current content.
     */
    private List<ImageGridAdapter.GridItem> items = new ArrayList<>();

    /**
     * Maps each group title produced by formatDate to the index given to its first item.
     */
    private Map<String, Integer> groupIndexMap = new HashMap<>();
    /**
     * Static, so shared by every instance; showMessages resets it to 1 on each rebuild.
     * groupIndexMap is per instance and is cleared with it on each rebuild.
     */
    private static int groupIndex = 1;

    private GridView gridView;
    private BaseAdapter adapter;

    private View emptyView;

    private String sessionId;
    private SessionTypeEnum sessionType;

	/**
	 * The session type travels as its int value and is turned back into the enum by
	 * readIntentExtras, so sessionType must not be null here.
	 */
	public static void start(Context context, String sessionId,
			SessionTypeEnum sessionType) {
		Intent intent = new Intent(context,
				SearchPicVideoActivity.class);
		intent.putExtra("EXTRA_ID", sessionId);
		intent.putExtra("EXTRA_TYPE", sessionType.getValue());
		context.startActivity(intent);
	}
	
	@Override
	public void onReceiveRemote(Remote remote) {
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_pic_layout);
        readIntentExtras();
        initViews();
        // The first query runs before the revoke observer is registered; from then on each revoke
        // triggers a full re-query.
        queryMediaMessages();
        observeRevokeMessages(true);
    }

    private void observeRevokeMessages(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeRevokeMessage(revokeObserver, register);
    }

    /**
     * The notification's contents are not inspected, so a revoke in any session rebuilds this
     * grid.
     */
    Observer<RevokeMsgNotification> revokeObserver = new Observer<RevokeMsgNotification>() {
        @Override
        public void onEvent(com.netease.nimlib.sdk.msg.model.RevokeMsgNotification revokeMsgNotification) {
            queryMediaMessages();
        }
    };

    private void readIntentExtras() {
        sessionId = getIntent().getStringExtra("EXTRA_ID");
        // A missing EXTRA_TYPE falls back to the value 0 before being mapped by typeOfValue.
        sessionType = SessionTypeEnum.typeOfValue(getIntent().getIntExtra("EXTRA_TYPE", 0));
    }

    private void initViews() {
        gridView = (GridView)findView(R.id.my_gridview);
        gridView.setOnItemClickListener(this);

        emptyView = this.findView(R.id.empty_view);

        // The adapter holds the same items instance, so notifyDataSetChanged in showMessages is
        // enough to redraw.
        adapter = new ImageGridAdapter(this, items, gridView);
        gridView.setAdapter(adapter);
    }
    @Override
    protected void onDestroy() {
        // Unregistering here stops later revoke events from querying on behalf of a destroyed
        // activity.
        observeRevokeMessages(false);
        super.onDestroy();
	}
    private void queryMediaMessages() {
        // The empty anchor has time 0 and the limit is Integer.MAX_VALUE, so one call asks for
        // every matching message newer than the epoch rather than a page.
        IMMessage anchor = MessageBuilder.createEmptyMessage(sessionId, sessionType, 0);
        List<MsgTypeEnum> types = new ArrayList<MsgTypeEnum>(2);
        types.add(MsgTypeEnum.image);
        // Custom messages are requested wholesale because videos are custom messages; the ones
        // that are not videos are dropped in filterMessages.
        types.add(MsgTypeEnum.custom);

        NIMClient.getService(MsgService.class).queryMessageListByTypes(types, anchor, anchor.getTime(), QueryDirectionEnum.QUERY_NEW, Integer.MAX_VALUE, true)
                .setCallback(new RequestCallback<List<IMMessage>>() {

                    // Null data gives an empty list, which showMessages turns into the visible
                    // empty view instead of an error.
                    public void filterMessages(List<IMMessage> data) {
                        List<IMMessage> messages = new ArrayList<IMMessage>(32);
                        if (data != null) {
                            for (IMMessage message : data) {
                                if (message.getMsgType() == MsgTypeEnum.image) {
                                    messages.add(message);
                                } else if (message.getAttachment() != null && message.getAttachment() instanceof VideoAttachment2) {
                                    messages.add(message);
                                }
                            }
                        }
                        showMessages(messages);
                    }

                    @Override
                    public void onSuccess(List<IMMessage> messages) {
                        filterMessages(messages);
                    }

                    @Override
                    public void onFailed(int code) {
                        // Failure only logs; the grid keeps whatever it showed before. onException
                        // likewise only logs.
                        Logger.e("SearchPicVideoActivity", "query msg by type failed, code:" + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Logger.e("SearchPicVideoActivity", "query msg by type exception:" + exception);
                    }
                });
    }

    private void showMessages(List<IMMessage> messages) {
        items.clear();
        if (messages == null || messages.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            // Orders by time, newest first; comparing the longs directly avoids the overflow that
            // subtracting them into an int could cause, and equal times keep their query order
            // because Collections.sort is stable.
            Collections.sort(messages, new Comparator<IMMessage>() {

                @Override
                public int compare(IMMessage lhs, IMMessage rhs) {
                    if (lhs.getTime() > rhs.getTime()) {
                        return -1;
                    } else if (lhs.getTime() < rhs.getTime()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            for (IMMessage message : messages) {
                items.add(new ImageGridAdapter.GridItem(formatDate(message.getTime()), message));
            }
        }

        // Numbers distinct titles in order of first appearance, e.g. titles A, A, B, A give
        // indices 1, 1, 2, 1; resetting both the counter and the map first keeps a re-query from
        // continuing the old numbering.
        groupIndex = 1;
        groupIndexMap.clear();
        ListIterator<ImageGridAdapter.GridItem> iterator = items.listIterator();
        while (iterator.hasNext()) {
            ImageGridAdapter.GridItem item = iterator.next();
            String title = item.getTitle();
            if (!groupIndexMap.containsKey(title)) {
                item.setIndex(groupIndex);
                groupIndexMap.put(title, groupIndex);
                groupIndex++;
            } else {
                item.setIndex(groupIndexMap.get(title));
            }
        }
        // Runs in both branches, so an empty result also clears the grid.
        adapter.notifyDataSetChanged();
    }

    /**
     * A new formatter is created on each call from the date_format11 pattern; any timestamp whose
     * formatted text equals that of the current time is given the this_month label instead of its
     * own text.
     */
    public static String formatDate(long timestamp) {
        SimpleDateFormat formatter = new SimpleDateFormat(AppState.getStringRes(R.string.date_format11));

        String dateString = formatter.format(new Date(timestamp));
        String today = formatter.format(new Date(System.currentTimeMillis()));
        if (dateString.equals(today)) {
            return AppState.getStringRes(R.string.this_month);
        } else {
            return dateString;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Grid positions index items directly, since the adapter is built over the same list.
        ImageGridAdapter.GridItem item = items.get(position);
        if(item != null && item.getMessage() != null) {
            FileAttachment attach = (FileAttachment) item.getMessage().getAttachment();
            Log.i("kkk--->", "onItemClick: "+attach.getThumbPath() + " "+attach.getPathForSave());
            // For an expired file, a missing thumbnail makes the tap do nothing, and a thumbnail
            // without the saved file opens FilePreviewActivity; with both present, images fall
            // through to the normal viewer.
            if(FileUtil.isFileDownloadTimeout(item.getMessage())){
                // expired on the server: only local copies can be shown
                if(!FileUtils.isFileExists(attach.getThumbPath())){
                    return;
                }
                if(!FileUtils.isFileExists(attach.getPathForSave())){
                    FilePreviewActivity.start(this, item.getMessage(), false, true);
                    return;
                }
            }
            if(attach instanceof ImageAttachment) {
                ExplorerIMImageActivity.launchWithRect(this, item.getMessage(), null, false);
            } else if(attach instanceof VideoAttachment2) {
                // An expired video never reaches WatchVideoActivity, even when both local files
                // exist.
                if(FileUtil.isFileDownloadTimeout(item.getMessage())) {
                    return;
                } else {
                    WatchVideoActivity.start(this, item.getMessage());
                }
            }

        }
    }
}

/*
 * Lists the file-like messages of one chat session under date labels, newest first. onCreate reads
 * the session from the intent and builds the list adapter. It then asks the message service for
 * every file and custom message of the session. The callback keeps only plain file, folder and
 * forwarded cloud file attachments, sorts them by time and builds a new adapter so the date groups
 * match the new list. A revoke notification reruns the same query; the observer registered in
 * onCreate is removed in onDestroy. Tapping a plain file or cloud file row opens the matching
 * preview screen.
 */
package im.yixin.b.qiye.module.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.search.SearchQuery;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.storage.StorageDirs;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactGroupStrategy;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.LabelItem;
import im.yixin.b.qiye.module.contact.provider.DataProvider;
import im.yixin.b.qiye.module.contact.viewholder.BaseContactViewHolder;
import im.yixin.b.qiye.module.contact.viewholder.LabelViewHolder;
import im.yixin.b.qiye.module.file.FileIconMapper;
import im.yixin.b.qiye.module.session.attachment.CloudFileForwardAttachment;
import im.yixin.b.qiye.module.session.attachment.FolderAttachment;
import im.yixin.b.qiye.module.session.attachment.VideoAttachment2;
import im.yixin.b.qiye.module.session.model.CloudFileForwardModel;
import im.yixin.b.qiye.module.session.model.FolderModel;
import im.yixin.b.qiye.module.session.model.PreviewFileModel;
import im.yixin.qiye.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchFileActivity extends TActionBarActivity implements AdapterView.OnItemClickListener {

    /**
     * Holds the filtered, sorted result. handleResult replaces the whole list rather than adding
     * to it, and both buildItems and the date grouping read from it.
     */
    private List<IMMessage> messages = new ArrayList<>();
    private ListView listView;
    private ContactDataAdapter adapter;
    /**
     * onPostLoad shows this when the message list is null or empty and hides it otherwise.
     */
    private View emptyView;

    private String sessionId;
    private SessionTypeEnum sessionType;

    /**
     * Stores the session id and the enum's int value under EXTRA_ID and EXTRA_TYPE, the keys
     * readIntent reads back.
     */
    public static void start(Context context, String sessionId, SessionTypeEnum sessionType) {
        Intent intent = new Intent(context, SearchFileActivity.class);
        intent.putExtra("EXTRA_ID", sessionId);
        intent.putExtra("EXTRA_TYPE", sessionType.getValue());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_file_layout);
        // readIntent must run before queryFiles, which builds its anchor from sessionId and
        // sessionType. initViews must run before initAdapter, which sets the adapter on listView.
        readIntent();
        initViews();
        initAdapter();
        queryFiles();
        // Registered here and removed in onDestroy, so the observer does not outlive the screen.
        observeRevoke(true);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }


    private void observeRevoke(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeRevokeMessage(revokeObserver, register);
    }

    /**
     * Every revoke event reruns the full query, with no check of which session it came from, so a
     * revoked file drops out of the list.
     */
    Observer<RevokeMsgNotification> revokeObserver = new Observer<RevokeMsgNotification>() {
        @Override
        public void onEvent(RevokeMsgNotification message) {
            queryFiles();
        }
    };

    /**
     * Each call makes a fresh adapter whose date groups are fixed from the messages list at that
     * moment. The first call, from onCreate, sees the empty initial list, so sortAndLoad calls
     * this again once results arrive.
     */
    private void initAdapter() {
        adapter = new ContactDataAdapter(this, new SessionDateGroupStrategy(messages), new DataProvider(0) {
            @Override
            public List<BaseContactItem> provide(SearchQuery query, int requestType) {
                // Ignores the query and request type and returns one item per message in the
                // current list.
                return buildItems();
            }
        }) {
            @Override
            protected void onPostLoad(boolean empty, String query, boolean all, int type) {
                super.onPostLoad(empty, query, all, type);
                // Checks the message list rather than the adapter rows, so date label rows never
                // count as content.
                if(messages == null || messages.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        };
        // FileItemViewHolder is registered under 0, the same value every ContactItem is built with
        // in createItem; date labels use -1.
        adapter.addViewHolder(0, FileItemViewHolder.class);
        adapter.addViewHolder(-1, LabelViewHolder.class);
        listView.setAdapter(adapter);
    }

    private void readIntent() {
        sessionId = getIntent().getStringExtra("EXTRA_ID");
        // A missing EXTRA_TYPE falls back to 0, which typeOfValue maps to whichever session type
        // has that value.
        sessionType = SessionTypeEnum.typeOfValue(getIntent().getIntExtra("EXTRA_TYPE", 0));
    }

    private void initViews() {
        listView = findView(R.id.listview);
        listView.setOnItemClickListener(this);
        emptyView = findView(R.id.empty_view);
    }

    private void queryFiles() {
        // An empty message for this session with time 0 serves as the anchor; the query runs
        // toward older messages with Integer.MAX_VALUE as the count limit.
        IMMessage anchor = MessageBuilder.createEmptyMessage(sessionId, sessionType, 0);
        List<MsgTypeEnum> types = new ArrayList<>(2);
        types.add(MsgTypeEnum.file);
        // Custom messages are included so the app's folder and cloud file attachments can be
        // found; handleResult then drops the other kinds.
        types.add(MsgTypeEnum.custom);
        NIMClient.getService(MsgService.class).queryMessageListByTypes(types, anchor, 0, QueryDirectionEnum.QUERY_OLD, Integer.MAX_VALUE, true).setCallback(new RequestCallback() {
            @Override
            public void onSuccess(Object param) {
                List<IMMessage> result = (List<IMMessage>) param;
                handleResult(result);
            }

            @Override
            public void onFailed(int code) {
                Logger.e("SearchPicVideoActivity", "query msg by type failed, code:" + code);
            }

            @Override
            public void onException(Throwable exception) {
                Logger.e("SearchPicVideoActivity", "query msg by type exception:" + exception);
            }

            public void handleResult(List<IMMessage> result) {
                if (result != null) {
                    Iterator<IMMessage> iterator = result.iterator();
                    while (iterator.hasNext()) {
                        MsgAttachment attachment = iterator.next().getAttachment();
                        // Keeps a message only when its attachment is a cloud file forward, a
                        // folder, or a FileAttachment that is not a VideoAttachment2. A video
                        // carried as a file attachment is removed here, as is every other custom
                        // message.
                        if(!(attachment instanceof CloudFileForwardAttachment)
                                && (!(attachment instanceof FileAttachment) || (attachment instanceof VideoAttachment2))
                                && !(attachment instanceof FolderAttachment)) { // 不是文件的去掉
                            iterator.remove();
                        }
                    }
                }
                // The list is replaced rather than merged, so a rerun after a revoke starts from
                // the fresh result.
                messages = result;
                sortAndLoad();
            }
        });
    }

    @Override
    protected void onDestroy() {
        observeRevoke(false);
        super.onDestroy();
    }

    private void sortAndLoad() {
        // 排序
        Collections.sort(messages, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByTime((IMMessage) o1, (IMMessage) o2);
            }

            public int compareByTime(IMMessage o1, IMMessage o2) {
                if(o1.getTime() > o2.getTime())
                    return -1;
                else if(o1.getTime() < o2.getTime())
                    return 1;
                else
                    return 0;
            }
        });
        // A new adapter is needed because the group strategy captured the label order when it was
        // built. load(true) then pulls the rows from buildItems.
        initAdapter();
        adapter.load(true);
    }

    private List<BaseContactItem> buildItems() {
        List<BaseContactItem> items = new ArrayList<>();
        for(IMMessage message : messages) {
            items.add(createItem(message));
        }
        return items;
    }

    private ContactItem createItem(IMMessage message) {
        return new ContactItem(new FileMessageContact(message), 0) {
            @Override
            public int compareTo(ContactItem another) {
                FileMessageContact thisContact = (FileMessageContact) getContact();
                FileMessageContact otherContact = (FileMessageContact) another.getContact();
                if(thisContact.getMessage().getTime() > otherContact.getMessage().getTime())
                    return -1;
                else if(thisContact.getMessage().getTime() < otherContact.getMessage().getTime())
                    return 1;
                else
                    return 0;
            }

            @Override
            public String belongsGroup() {
                // The group key is the same formatted label that SessionDateGroupStrategy
                // registered, so every item lands under a label built from the same messages.
                return formatDateGroup(((FileMessageContact) getContact()).getMessage().getTime());
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BaseContactItem item = (BaseContactItem) adapter.getItem(position);
        // Label rows and positions without an item are ignored.
        if (item == null || item instanceof LabelItem) {
            return;
        }
        ContactItem contactItem = (ContactItem) item;
        IMMessage msg = ((FileMessageContact) contactItem.getContact()).getMessage();
        // Any other attachment type, such as a folder that is not also a FileAttachment, reaches
        // neither branch, so its tap does nothing.
        if(msg.getAttachment() instanceof FileAttachment) {
            FilePreviewActivity.start(this, msg, false, false);
        } else if(msg.getAttachment() instanceof CloudFileForwardAttachment) {
            CloudFileForwardModel cloudFile = ((CloudFileForwardAttachment) msg.getAttachment()).getData();
            PreviewFileModel data = new PreviewFileModel();
            data.setName(cloudFile.getName());
            data.setSavePath(StorageDirs.buildFilePath(cloudFile.getUrl(), cloudFile.getName(), cloudFile.getSuffix()));
            data.setSize(cloudFile.getSize());
            data.setSuffix(cloudFile.getSuffix());
            data.setUrl(cloudFile.getUrl());
            data.setFileExpire(0);
            data.setExtra(msg.getUuid());
            FilePreview2Activity.start(this, 0, data, false);
        }
    }

    /**
     * Formats the timestamp with the date_format11 pattern and formats the current time the same
     * way. When the two strings are equal, the this_month string replaces the label; otherwise the
     * formatted date itself is the group name. A new formatter is made on each call.
     */
    public static String formatDateGroup(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(AppState.getStringRes(R.string.date_format11));
        String groupName = dateFormat.format(new Date(time));
        String today = dateFormat.format(new Date(System.currentTimeMillis()));
        return groupName.equals(today) ? AppState.getStringRes(R.string.this_month) : groupName;
    }

    /**
     * Wraps an IMMessage so the contact adapter can show it. Only getContactId and getDisplayName
     * read the message; the nick, real name, type and sort values are constants.
     */
    static class FileMessageContact implements IContact {

        IMMessage message;

        FileMessageContact(IMMessage message) {
            this.message = message;
        }

        @Override
        public String getContactId() {
            return message.getUuid();
        }

        @Override
        public int getContactType() {
            return 0;
        }

        @Override
        public String getDisplayName() {
            MsgAttachment messageAttachment = message.getAttachment();
            // A plain file gives its display name and a cloud file forward its model name. Any
            // other attachment, including a folder, gives an empty string.
            if(messageAttachment instanceof FileAttachment) {
                return ((FileAttachment) messageAttachment).getDisplayName();
            } else if(messageAttachment instanceof  CloudFileForwardAttachment){
                return ((CloudFileForwardAttachment) messageAttachment).getData().getName();
            } else {
                return "";
            }
        }

        @Override
        public String getNickName() {
            return null;
        }

        @Override
        public String getRealName() {
            return null;
        }

        @Override
        public long getSort() {
            return 0;
        }

        public IMMessage getMessage() {
            return message;
        }
    }

    /**
     * Registers one group per distinct date label, in the order the messages arrive; the map only
     * records labels already seen. For messages whose labels are A, A, B it calls add(A, 0, A) and
     * then add(B, 1, B).
     */
    static class SessionDateGroupStrategy extends ContactGroupStrategy {
        SessionDateGroupStrategy(List<IMMessage> messages) {
            Map<String, String> groups = new HashMap<>();
            int index = 0;
            for(IMMessage message : messages) {
                String key = formatDateGroup(message.getTime());
                if (!groups.containsKey(key)) {
                    groups.put(key, key);
                    add(key, index++, key);
                }
            }
        }
    }

    /**
     * Row view for one file message: inflate creates the views once, and refresh fills them for
     * each position.
     */
    public static class FileItemViewHolder extends BaseContactViewHolder {
        private ImageView iconView;
        private TextView nameView;

        private TextView sizeView;
        protected View fullDivider;
        protected View marginDivider;

        @Override
        public void refresh(ContactDataAdapter adapter, int position, BaseContactItem item) {
            bindItem(adapter, position, (ContactItem) item);
        }

        @Override
        public View inflate(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.search_file_item, null);
            iconView = (ImageView) view.findViewById(R.id.iv_file_icon);
            nameView = (TextView) view.findViewById(R.id.tv_file_name);
            sizeView = (TextView) view.findViewById(R.id.tv_file_size_and_status);
            fullDivider = view.findViewById(R.id.full_divider);
            marginDivider = view.findViewById(R.id.margin_divider);
            return view;
        }

        public void bindItem(ContactDataAdapter adapter, int position, ContactItem item) {
            FileMessageContact contact = (FileMessageContact) item.getContact();
            // Three cases: plain file, folder, and otherwise a cloud file forward. The last branch
            // casts without checking, which relies on handleResult keeping only these kinds.
            if(contact.getMessage().getAttachment() instanceof FileAttachment) {
                FileAttachment attach = (FileAttachment) contact.getMessage().getAttachment();
                nameView.setText(attach.getDisplayName());
                nameView.setTextColor(context.getResources().getColor(R.color.color_black_111111));
                sizeView.setText(FileUtil.formatFileSizePrecise(attach.getSize()));
                iconView.setImageResource(FileIconMapper.getSessionIcon(attach.getDisplayName()));
            } else if(contact.getMessage().getAttachment() instanceof FolderAttachment) {
                FolderModel data = ((FolderAttachment) contact.getMessage().getAttachment()).getFolderData();
                if (data != null) {
                    nameView.setText(data.getName());
                    nameView.setTextColor(context.getResources().getColor(R.color.color_black_111111));
                    sizeView.setText(FileUtil.formatFileSizePrecise(data.getSize()) + AppState.getStringRes(R.string.auto_gen_stringid265));
                    iconView.setImageResource(R.drawable.file_ic_session_folder);
                } else {
                    nameView.setText(null);
                    sizeView.setText(null);
                    iconView.setImageResource(R.drawable.file_ic_session_unknow);
                }
            } else {
                CloudFileForwardModel data = ((CloudFileForwardAttachment) contact.getMessage().getAttachment()).getData();
                nameView.setText(data.getName());
                nameView.setTextColor(context.getResources().getColor(R.color.color_black_111111));
                sizeView.setText(FileUtil.formatFileSizePrecise(data.getSize()));
                iconView.setImageResource(FileIconMapper.getSessionIconForPath(data.getSuffix()));
            }
            int count = adapter.getCount();
            // next is true when the row after this one is a date label.
            boolean next = adapter.getCount() > position + 1 && adapter.getItem(position + 1) instanceof LabelItem;
            // Example: with 5 rows, position 4 is last and gets the full-width divider. Position
            // 2, followed by a label at 3, shows no divider because the label opens a new section.
            // Any other row shows the inset divider.
            if (count == position + 1) {
                fullDivider.setVisibility(View.VISIBLE);
                marginDivider.setVisibility(View.GONE);
            } else {
                fullDivider.setVisibility(View.GONE);
                marginDivider.setVisibility(next ? View.GONE : View.VISIBLE);
            }
        }

    }
}

package im.yixin.b.qiye.module.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.model.dao.table.AppAideTableHelper;
import im.yixin.b.qiye.network.http.res.AppAideInfo;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.module.session.adapter.AppAideSearchAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keyword search over the app aide messages (title, content, head title and form lines). A tap
 * on a result opens the app aide chat at that message.
 */
public class AppAideSearchMessageActivity extends TActionBarActivity {
    private static final int LIMIT = 100;

    private EditText searchEdit;
    private ListView resultList;
    private View emptyView;
    private AppAideSearchAdapter adapter;
    private final List<AppAideInfo> items = new ArrayList<>();
    /**
     * The keyword of the newest search; an older answer arriving later is dropped.
     */
    private String currentKeyword = "";

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, AppAideSearchMessageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appaide_message_search_activity);
        installToolbar();
        setTitle(R.string.search_chat_content);

        searchEdit = findViewById(R.id.search_edit);
        resultList = findViewById(R.id.searchResultList);
        emptyView = findViewById(R.id.empty_list_item);
        adapter = new AppAideSearchAdapter(this, items);
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openMessage((AppAideInfo) parent.getAdapter().getItem(position));
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
        emptyView.setVisibility(View.GONE);
    }

    private void search(final String keyword) {
        currentKeyword = keyword;
        if (TextUtils.isEmpty(keyword)) {
            items.clear();
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
            return;
        }
        AppAideTableHelper.searchAppContent(keyword, 0, LIMIT, new RequestCallbackWrapper<List<AppAideInfo>>() {
            @Override
            public void onResult(int code, List<AppAideInfo> result, Throwable exception) {
                if (isFinishing() || !TextUtils.equals(keyword, currentKeyword)) {
                    return;
                }
                items.clear();
                if (result != null) {
                    items.addAll(result);
                    // newest first
                    Collections.reverse(items);
                }
                adapter.setKeyword(keyword);
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * The open app aide chat is asked (20000/20002) to show the list around the message.
     */
    private void openMessage(AppAideInfo info) {
        List<AppAideInfo> infos = new ArrayList<>(1);
        infos.add(info);
        List<IMMessage> messages = AppAideTableHelper.queryIMMessageByIds(infos);
        if (messages != null && !messages.isEmpty()) {
            notifyUI(20000, 20002, messages.get(0));
        }
        showKeyboard(false);
        finish();
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }
}

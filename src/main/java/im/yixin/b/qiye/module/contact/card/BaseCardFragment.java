/*
 * Builds an abstract profile-card screen: it inflates a list layout, adds a header holding the
 * name, email and head image, and sends clicks on the send button, head image and email text to
 * abstract hooks. onActivityCreated runs initData, initViews and fillData in that order.
 * Subclasses can therefore fill mLists before the adapter is built over it, and write into the
 * header views in fillData once they exist. mLists is the one list shared by the subclass and
 * ProfileCardAdapter.
 */
package im.yixin.b.qiye.module.contact.card;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 名片显示基类
 */
public abstract class BaseCardFragment extends TFragment {

    protected TextView mBtnSend;

    protected TextView mBtnSendEmail;

    protected View mBtnCenter;

    protected View mBtnContainer;

    protected ListView mListView;
    protected ProfileCardAdapter adapter;

    protected HeadImageView mHead;
    protected TextView mTvName;
    protected TextView mTvEmail;

    /**
     * The same list instance is handed to ProfileCardAdapter in initViews, so entries added by
     * subclasses are what the list shows.
     */
    protected List<ViewEntry> mLists = new ArrayList<ViewEntry>();

    @Override
    public int getContainerId() {
        return R.id.fragment_container;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater,
            @Nullable ViewGroup paramViewGroup, @Nullable Bundle paramBundle) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = paramLayoutInflater.inflate(
                R.layout.profile_card_layout, paramViewGroup, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle paramBundle) {
        super.onActivityCreated(paramBundle);
        // initData runs first so mLists is populated before initViews builds the adapter over it.
        // fillData runs last because it needs the views that initViews finds.
        initData();
        initViews();
        fillData();
    }

    protected void initViews() {
        mBtnSend = (TextView) findView(R.id.btn_send);
        mBtnSendEmail = (TextView) findView(R.id.btn_send_email);
        mBtnCenter = findView(R.id.btn_center);
        mBtnContainer = findView(R.id.bottom_container);
        mListView = (ListView) findView(R.id.list_view);
        // getHeadView assigns mHead, mTvName and mTvEmail, so this call must come before the
        // listeners below use mHead and mTvEmail. The header is also added before setAdapter.
        mListView.addHeaderView(getHeadView());
        adapter = new ProfileCardAdapter(mLists, getActivity());
        mListView.setAdapter(adapter);
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendBtnClick();
            }
        });
        mHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onIconClicked();
            }
        });
        mTvEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmailClicked();
            }
        });
    }

    private View getHeadView() {
        // Inflated without a parent because the ListView attaches it as a header row.
        View headview = View.inflate(getActivity(), R.layout.profile_card_header, null);
        mTvName = (TextView)headview.findViewById(R.id.card_name);
        mTvEmail = (TextView)headview.findViewById(R.id.card_email);
        mHead = (HeadImageView)headview.findViewById(R.id.card_head_img);
        return headview;
    }

    private void onNickPanelClick() {

    }

    protected abstract void initData();

    protected abstract void fillData();

    /**
     * 点击邮箱
     */
    protected abstract void onEmailClicked();

    /**
     * 点击头像
     */
    protected abstract void onIconClicked();

    /**
     * 点击发送按钮
     */
    protected abstract void onSendBtnClick();

    /**
     * Returns an empty string unless a subclass overrides it.
     */
    protected String getEmail() {

        return "";
    }

}

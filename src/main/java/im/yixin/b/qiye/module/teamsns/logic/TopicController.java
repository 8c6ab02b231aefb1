/*
 * Fills the topic tag bar above a SnsListview from TopicListCache. init draws the cached topics
 * right away and then asks TeamsnsProtocol for the topic list. onReceiveRemote reads the cache
 * again and redraws. The bar is hidden when there are no topics. Hiding or showing it shifts the
 * list's cover height by the bar's measured height, after the bar has been laid out. The bar shows
 * at most MAX_TOPIC_NUM tags, plus an "all topics" tag when more topics exist.
 */
package im.yixin.b.qiye.module.teamsns.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.CollectionUtils;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.b.qiye.module.teamsns.activity.TeamSnsTopicsActivity;
import im.yixin.b.qiye.module.teamsns.activity.TeamsnsTopicListActivity;
import im.yixin.b.qiye.module.teamsns.cache.TopicListCache;
import im.yixin.b.qiye.module.teamsns.model.TSTopic;
import im.yixin.b.qiye.module.teamsns.protocol.TeamsnsProtocol;
import im.yixin.b.qiye.module.teamsns.widget.listview.SnsListview;
import im.yixin.qiye.R;

import java.util.List;

public class TopicController {
    /**
     * Tag cap. Topics beyond it are reached only through the "all topics" tag.
     */
    public static final int MAX_TOPIC_NUM = 5;

    private Context mContext;
    private SnsListview mListView;
    private View mLayout;
    private LinearLayout mTopicListContainer;
    private View mTopicContainerLine;
    private List<TSTopic> mTopicList;

    public TopicController(View rootView, SnsListview listView) {
        this.mLayout = rootView;
        this.mListView = listView;
        this.mContext = rootView.getContext();
        mTopicListContainer = (LinearLayout) mLayout.findViewById(R.id.topic_list_container);
    }

    /**
     * Optional divider shown and hidden together with the bar. It may stay null.
     */
    public void setContainerLineView(View v) {
        this.mTopicContainerLine = v;
    }

    public void init() {
        mTopicList = TopicListCache.getInstance().getCacheList();
        if (mTopicList != null) {
            updateTopicsListUI();
        }
        // The cached topics are drawn before the request is made, so the bar does not sit empty
        // while the request is pending.
        TeamsnsProtocol.getInstance().getFeedTopicsList();
    }

    public void onReceiveRemote(Remote remote) {
        //更新工作圈热门话题列表
        mTopicList = TopicListCache.getInstance().getCacheList();
        updateTopicsListUI();
    }

    protected void updateTopicsListUI() {
        if (CollectionUtils.isEmpty(mTopicList)) {
            //话题为空，隐藏话题栏
            if (mLayout.getVisibility() == View.VISIBLE) {
                mLayout.setVisibility(View.GONE);
                // Posted so the height is read after a layout pass rather than during this call.
                mLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mListView.addCoverViewHeight(-mLayout.getMeasuredHeight());
                    }
                });
            }
            if (mTopicContainerLine != null) {
                mTopicContainerLine.setVisibility(View.INVISIBLE);
            }
            return;
        }

        if (mLayout.getVisibility() != View.VISIBLE) {
            mLayout.setVisibility(View.VISIBLE);
            mLayout.post(new Runnable() {
                @Override
                public void run() {
                    mListView.addCoverViewHeight(mLayout.getMeasuredHeight());
                }
            });
            if (mTopicContainerLine != null) {
                mTopicContainerLine.setVisibility(View.VISIBLE);
            }
        }
        // The tags are rebuilt from scratch on every update.
        mTopicListContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(mContext);

        // 依次显示话题标签，两个标签间的水平间距10dp
        int i = 0;
        int hDis = DensityUtils.dip2px(10.0F);
        // With 7 topics this adds 5 tags plus the "all" tag. With 5 topics it adds 5 tags and no
        // "all" tag.
        int count = Math.min(mTopicList.size(), MAX_TOPIC_NUM);
        for (; i < count; ++i) {
            LinearLayout.LayoutParams lp = createLayoutParams(hDis, 0, 0, 0);
            initTagView(inflater, i, mTopicList.get(i), lp);
        }
        if (i < mTopicList.size()) {
            // The "all" tag also gets an 18dp right margin, on top of the 10dp left margin.
            LinearLayout.LayoutParams lp = createLayoutParams(hDis, 0, DensityUtils.dip2px(18.0F), 0);
            initTagView(inflater, -1, TSTopic.createAllTopic(), lp);
        }
        if (mListView != null) {
            mListView.setListLayout();
        }
    }

    private LinearLayout.LayoutParams createLayoutParams(int left, int top, int rigth, int bottom) {
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(left, top, rigth, bottom);
        return lp;
    }

    private void initTagView(LayoutInflater inflater, int i, final TSTopic topic,
                             LinearLayout.LayoutParams lp) {
        TextView view = (TextView) inflater.inflate(R.layout.view_worksns_tag, null);
        view.setText(topic.getName());
        // The tag holds the display index, or -1 for the "all" tag.
        view.setTag(i);

        // Index 0 is added without lp, so the first tag gets no 10dp left margin.
        if (lp != null && i != 0) {
            mTopicListContainer.addView(view, lp);
        } else {
            mTopicListContainer.addView(view);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isAllItem tells the synthetic tag from createAllTopic apart from real topics.
                if (TSTopic.isAllItem(topic)) {
                    //全部话题
                    TeamSnsTopicsActivity.start(mContext, true);
                } else {
                    TeamsnsTopicListActivity.start(mContext, topic, true);
                }
            }
        });
    }
}

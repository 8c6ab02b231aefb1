/*
 * Binds a list of topics into RecyclerView rows and adds one footer row after them. Each topic row
 * shows the topic name. When the topic's isChecked flag is set, the row also shows a check mark
 * and green text. The icon is hidden for the cancel item. What a tap does depends on the owning
 * activity's isScanMode. In scan mode the tap opens TeamsnsTopicListActivity for that topic.
 * Otherwise the activity's onListItemClick gets the position and the topic. The adapter keeps a
 * reference to the list passed in and does not copy it.
 */
package im.yixin.b.qiye.module.teamsns.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import im.yixin.qiye.common.util.CollectionUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.teamsns.activity.TeamSnsTopicsActivity;
import im.yixin.b.qiye.module.teamsns.activity.TeamsnsTopicListActivity;
import im.yixin.b.qiye.module.teamsns.model.TSTopic;
import im.yixin.qiye.R;

import java.util.List;

public class TopicItemAdapter extends RecyclerView.Adapter {

    private List<TSTopic> mList;
    private TeamSnsTopicsActivity mContext;
    /**
     * Both colors are resolved once, when the class loads, from the application context. Checked
     * rows use the selected color and unchecked rows use the normal one.
     */
    public static final int SELECTED_COLOR = ContextCompat.getColor(AppState.getContext(), R.color.txt_green);
    public static final int NORMAL_COLOR = ContextCompat.getColor(AppState.getContext(), R.color.black);

    public TopicItemAdapter(TeamSnsTopicsActivity context, List<TSTopic> list) {
        mList = list;
        this.mContext = context;
    }


    /**
     * getItemViewType only ever returns Footer or Normal.
     */
    private static class VIEW_TYPES {
        public static final int Header = 1;
        public static final int Normal = 2;
        public static final int Footer = 3;
    }

    /**
     * Because getItemCount adds one slot, the footer is always the last position. With 3 topics,
     * positions 0 to 2 are Normal and position 3 is Footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (isPositionFooter(position)) {
            return VIEW_TYPES.Footer;
        }
        return VIEW_TYPES.Normal;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPES.Footer) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.teamsns_topics_foot, parent, false);
            return new FootViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.teamsns_topic_list_item, parent, false);
        // pass the view to View Holder
        return new ListItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mList.size() + 1;
    }

    /**
     * With a null list, every position counts as the footer.
     */
    private boolean isPositionFooter(int position) {
        if (mList == null) {
            return true;
        }
        return position == mList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ListItemViewHolder) {
            final ListItemViewHolder m_holder = (ListItemViewHolder) holder;
            // The layout position is used instead of the position passed in. The guard below skips
            // binding when that index falls outside the list.
            final int pos = m_holder.getLayoutPosition();
            if (mList == null || pos >= mList.size()) {
                return;
            }

            final TSTopic entity = mList.get(pos);
            m_holder.nameView.setText(entity.getName());
            // The tag stores the index this row was bound to.
            m_holder.rootView.setTag(pos);

            // The activity's isScanMode is read on every bind, so a mode switch shows up only when
            // rows are bound again.
            if (mContext.isScanMode) {
                m_holder.arrowView.setVisibility(View.VISIBLE);
                m_holder.checkedView.setVisibility(View.GONE);
                m_holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read again at click time, because the row may have moved
                        // since it was bound. It is checked against mList before the topic is
                        // read.
                        int position = m_holder.getLayoutPosition();
                        if (CollectionUtils.isValidIndex(mList, position)) {
                            TSTopic topic = mList.get(position);
                            TeamsnsTopicListActivity.start(mContext, topic, true);
                        }
                    }
                });
            } else {
                m_holder.arrowView.setVisibility(View.GONE);
                m_holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = m_holder.getLayoutPosition();
                        // Same click-time re-read, here with a plain size check before the topic
                        // is handed to the activity.
                        if (mList != null && mList.size() > position) {
                            mContext.onListItemClick(position, mList.get(position));
                        }
                    }
                });
            }

            // Both branches set the check mark and the text color. This way a recycled row does
            // not keep the look of the topic it showed before.
            if (entity.isChecked) {
                m_holder.checkedView.setVisibility(View.VISIBLE);
                m_holder.nameView.setTextColor(SELECTED_COLOR);
            } else {
                m_holder.checkedView.setVisibility(View.GONE);
                m_holder.nameView.setTextColor(NORMAL_COLOR);
            }

            if (TSTopic.isCancelItem(entity)) {
                m_holder.topicIcon.setVisibility(View.GONE);
            } else {
                m_holder.topicIcon.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof FootViewHolder) {
            FootViewHolder m_holder = (FootViewHolder) holder;
        }
    }

    /**
     * The footer holder keeps only the inflated root, and binding does nothing with it.
     */
    public static class FootViewHolder extends RecyclerView.ViewHolder {
        protected View rootView;

        public FootViewHolder(View view) {
            super(view);
            this.rootView = view;
        }
    }


    /**
     * Each holder looks up the row's child views once, when the row is inflated, and reuses them
     * on every bind.
     */
    public static class ListItemViewHolder extends RecyclerView.ViewHolder {
        protected View rootView;
        protected TextView nameView;
        protected View checkedView;
        protected View arrowView;
        protected View topicIcon;

        public ListItemViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.nameView = (TextView) view.findViewById(R.id.tag_name);
            this.checkedView = view.findViewById(R.id.topic_checked);
            this.arrowView = view.findViewById(R.id.arrow_tips);
            this.topicIcon = view.findViewById(R.id.topic_icon);
        }
    }

}

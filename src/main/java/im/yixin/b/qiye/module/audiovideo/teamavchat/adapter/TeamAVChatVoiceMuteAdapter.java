/*
 * Feeds an AdapterView list of call members, each row showing avatar, display name and a mute icon
 * from a TeamAVChatVoiceMuteItem. getView reuses rows through a tagged ViewHolder and rebinds all
 * three views on every call.
 */
package im.yixin.b.qiye.module.audiovideo.teamavchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.b.qiye.module.audiovideo.teamavchat.module.TeamAVChatVoiceMuteItem;
import im.yixin.qiye.R;

import java.util.List;

public class TeamAVChatVoiceMuteAdapter extends BaseAdapter {

    private Context context;

    private List<TeamAVChatVoiceMuteItem> items;

    public TeamAVChatVoiceMuteAdapter(Context context, List<TeamAVChatVoiceMuteItem> items) {
        super();
        this.context = context;
        this.items = items;
    }

    /**
     * Returns the adapter's own list, so a caller can change mute flags in place and then notify
     * the adapter.
     */
    public List<TeamAVChatVoiceMuteItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem then returns null.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A new row is inflated without a parent and its holder stored as the tag; a recycled row
        // brings its holder back through getTag.
        if (convertView == null) {
            holder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(context);
            if (inflater != null) {
                convertView = inflater.inflate(R.layout.team_avchat_voice_mute_item, null);
                holder.avatarImage = (HeadImageView) convertView.findViewById(R.id.head_image);
                holder.nickNameText = (TextView) convertView.findViewById(R.id.tv_nick_name);
                holder.muteImage = (ImageView) convertView.findViewById(R.id.img_mute);
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TeamAVChatVoiceMuteItem item = (TeamAVChatVoiceMuteItem) getItem(position);
        holder.avatarImage.loadAvatar(item.getAccount());
        holder.nickNameText.setText(item.getDisplayName());
        // GONE rather than INVISIBLE, so an unmuted row reserves no space for the icon.
        holder.muteImage.setVisibility(item.isMute() ? View.VISIBLE : View.GONE);

        return convertView;
    }

    private static class ViewHolder {
        HeadImageView avatarImage;
        TextView nickNameText;
        ImageView muteImage;
    }

}

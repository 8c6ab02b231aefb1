/*
 * Binds each call participant in a caller-supplied list to a grid cell showing name, avatar, a
 * state caption with mask, voice or silent icons, a kick-out button and a video surface.
 * onBindViewHolder hands each item to CommonViewHolder.refresh. updateVolumeBar and
 * getViewHolderSurfaceView reach an on-screen cell through getViewHolder without a rebind. All
 * cells share renderToAccountMap, which records the account each recycled renderer last showed, so
 * a renderer is released before it is wired to someone else.
 */
package im.yixin.b.qiye.module.audiovideo.teamavchat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.video.AVChatTextureViewRenderer;
import com.netease.nimlib.sdk.nos.model.NosThumbParam;
import com.netease.nimlib.sdk.nos.util.NosThumbImageUtil;
import com.netease.nrtc.video.render.IVideoRender;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.app.qiye.model.state.ImageLoaderHelper;
import im.yixin.qiye.module.audiovideo.AVChatSender;
import im.yixin.b.qiye.module.audiovideo.teamavchat.activity.TeamAVChatActivity;
import im.yixin.b.qiye.module.audiovideo.teamavchat.module.TeamAVChatItem;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群聊视频页数据adapter
 */
public class TeamAVChatUsersAdapter extends RecyclerView.Adapter<TeamAVChatUsersAdapter.CommonViewHolder> {

    /**
     * Computed once when the class loads, from the avatar_max_size dimension, so AVChatSender's
     * context must exist by then; refresh uses it for both sides of the square avatar thumbnail.
     */
    private static final int DEFAULT_AVATAR_THUMB_SIZE = (int) AVChatSender.getContext().getResources().getDimension(R.dimen.avatar_max_size);

    /**
     * Keyed by renderer instance: refresh compares the stored account with the item's, releases
     * the renderer only when they differ, then records the new owner.
     */
    private Map<IVideoRender, String> renderToAccountMap = new HashMap<>();

    private LayoutInflater mLayoutInflater;

    private TeamAVChatActivity mContext;

    private List<TeamAVChatItem> mData;

    private RecyclerView mRecyclerView;

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show
     * through getItemCount and indexOf; the RecyclerView is needed to find bound holders.
     */
    public TeamAVChatUsersAdapter(TeamAVChatActivity context, List<TeamAVChatItem> data, RecyclerView recyclerView) {
        mContext = context;
        mData = data;
        mRecyclerView = recyclerView;
        mLayoutInflater = context.getLayoutInflater();

    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View root =mLayoutInflater.inflate(R.layout.team_avchat_item2, viewGroup, false);
        CommonViewHolder vh = new CommonViewHolder(root);
        return vh;
    }

    @Override
    public void onBindViewHolder(CommonViewHolder viewHolder, int position) {
        if (mData != null) {
            TeamAVChatItem item = mData.get(position);
            viewHolder.refresh(item);
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Touches only the icons of the item's visible cell, so each volume report avoids a full
     * rebind; an item that is not listed or not laid out is ignored.
     */
    public void updateVolumeBar(TeamAVChatItem data) {
        CommonViewHolder holder = getViewHolder(data);
        if (holder != null) {
            holder.updateVolume(data);
        }
    }

    /**
     * The result is null when the item has no cell on screen.
     */
    public AVChatTextureViewRenderer getViewHolderSurfaceView(TeamAVChatItem data) {
        CommonViewHolder holder = getViewHolder(data);
        if (holder != null) {
            return holder.getSurfaceView();
        }
        return null;
    }

    public CommonViewHolder getViewHolder(TeamAVChatItem data) {
        if (mData == null) {
            return null;
        }
        // indexOf relies on TeamAVChatItem equality and takes the first match;
        // findViewHolderForLayoutPosition gives null for positions not laid out, which the
        // instanceof check also filters.
        int position = mData.indexOf(data);
        if (position >= 0 && mRecyclerView != null) {
            RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForLayoutPosition(position);
            if (viewHolder instanceof CommonViewHolder) {
                return (CommonViewHolder) viewHolder;
            }
        }

        return null;
    }


    /**
     * Shows the default call avatar while loading, for a null or empty URL and on failure, caching
     * results in memory and on disk.
     */
    private static DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.t_avchat_avatar_default)
            .showImageForEmptyUri(R.drawable.t_avchat_avatar_default).showImageOnFail(R.drawable.t_avchat_avatar_default).build();

    /**
     * Null or empty avatars come back unchanged, as does any avatar when thumbSize is zero or
     * negative; otherwise size 120, say, yields a 120 by 120 cropped thumbnail URL.
     */
    private static String makeAvatarThumbNosUrl(String avatar, int thumbSize) {
        String thumbAvatar;
        if (TextUtils.isEmpty(avatar)) {
            thumbAvatar = avatar;
        } else {
            thumbAvatar = thumbSize > 0 ? NosThumbImageUtil.makeImageThumbUrl(avatar, NosThumbParam.ThumbType.Crop, thumbSize, thumbSize) : avatar;
        }

        return thumbAvatar;
    }

    /**
     * One holder is recycled across different items, so refresh must reset every view it may have
     * changed.
     */
    public class CommonViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarImage;

        TextView nickNameText;

        TextView stateText;

        AVChatTextureViewRenderer surfaceView;

        View mKlickoutBtn;

        View mMaskView;

        ImageView mVoiceIndicator;

        ImageView mSlientIcon;

        public CommonViewHolder(View view) {
            super(view);
            inflate(view);
        }


        public void inflate(View view) {
            avatarImage = (ImageView)view.findViewById(R.id.avatar_image);
            surfaceView = (AVChatTextureViewRenderer) view.findViewById(R.id.surface);
            nickNameText = (TextView) view.findViewById(R.id.nick_name_text);
            stateText = (TextView) view.findViewById(R.id.avchat_state_text);
            mKlickoutBtn = view.findViewById(R.id.klick_out_btn);
            mMaskView = view.findViewById(R.id.mask_view);
            mVoiceIndicator = (ImageView) view.findViewById(R.id.voice_indicator);
            mSlientIcon = (ImageView) view.findViewById(R.id.slient_indicator);
        }

        public AVChatTextureViewRenderer getSurfaceView() {
            return surfaceView;
        }

        /**
         * Volume above 8 shows the speaking indicator, so 9 shows it and 8 hides it; INVISIBLE
         * keeps its space, while muted audio uses GONE plus the silent icon.
         */
        public void updateVolume(TeamAVChatItem data) {
            if (data.audioLive) {
                mSlientIcon.setVisibility(View.GONE);
                if (data.volume > 8) {
                    mVoiceIndicator.setVisibility(View.VISIBLE);
                } else {
                    mVoiceIndicator.setVisibility(View.INVISIBLE);
                }
            } else {
                mVoiceIndicator.setVisibility(View.GONE);
                mSlientIcon.setVisibility(View.VISIBLE);
            }
        }

        /**
         * ******************************** 刷新 ********************************
         */
        protected void refresh(final TeamAVChatItem data) {
            // The current account gets a fixed string resource instead of its contact name.
            nickNameText.setText(AppState.getAccount().equals(data.account) ? AppState.getStringRes(R.string.auto_gen_stringid920) :
                    ContactsDataCache.getInstance().getContactName(data.account));
            Contact contact = ContactsDataCache.getInstance().getContact(data.account);
            // With no cached contact the URL is null and the image options fall back to the
            // default avatar.
            String avatar = contact == null ? null : HeadImageView.parseIconUrl(contact.getIcon());
            String thumbAvatar = HeadImageView.makeAvatarThumbUrl(avatar, DEFAULT_AVATAR_THUMB_SIZE);
            ImageLoaderHelper.display(thumbAvatar, avatarImage, options);

            // Every listed state except 1 hides video and shows a caption over the mask; state 1
            // drops caption and mask and shows the surface only while video is live. A state
            // outside 0 to 6 leaves these views as the previous bind set them.
            if (data.state == 0) {
                surfaceView.setVisibility(View.GONE);
                stateText.setVisibility(View.VISIBLE);
                stateText.setText(AppState.getStringRes(R.string.auto_gen_stringid176));
                mMaskView.setVisibility(View.VISIBLE);
            } else if (data.state == 1) {
                surfaceView.setVisibility(data.videoLive ? View.VISIBLE : View.GONE);
                stateText.setVisibility(View.GONE);
                mMaskView.setVisibility(View.GONE);
            } else if (data.state == 3) {
                surfaceView.setVisibility(View.GONE);
                stateText.setVisibility(View.VISIBLE);
                stateText.setText(AppState.getStringRes(R.string.auto_gen_stringid177));
                mMaskView.setVisibility(View.VISIBLE);
            } else if (data.state == 2 || data.state == 5) {
                surfaceView.setVisibility(View.GONE);
                stateText.setVisibility(View.VISIBLE);
                stateText.setText(AppState.getStringRes(R.string.auto_gen_stringid151));
                mMaskView.setVisibility(View.VISIBLE);
            } else if (data.state == 4){
                surfaceView.setVisibility(View.GONE);
                stateText.setVisibility(View.VISIBLE);
                stateText.setText(AppState.getStringRes(R.string.remote_busy));
                mMaskView.setVisibility(View.VISIBLE);
            } else if (data.state == 6) {
                surfaceView.setVisibility(View.GONE);
                stateText.setVisibility(View.VISIBLE);
                stateText.setText(AppState.getStringRes(R.string.auto_gen_stringid148));
                mMaskView.setVisibility(View.VISIBLE);
            }

            // Repeats updateVolume's rule so a rebind also resets both icons.
            if (data.audioLive) {
                mSlientIcon.setVisibility(View.GONE);
                updateVolume(data);
            } else {
                mVoiceIndicator.setVisibility(View.GONE);
                mSlientIcon.setVisibility(View.VISIBLE);
            }

            // Cleared first so a recycled cell never keeps the previous item's click target.
            mKlickoutBtn.setOnClickListener(null);
            // Only an admin item for someone other than the current account gets the button;
            // INVISIBLE keeps the layout steady when hidden.
            if (data.isAdmin && !TextUtils.equals(NimKit.getAccount(), data.account)) {
                mKlickoutBtn.setVisibility(View.VISIBLE);
                mKlickoutBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The activity is reached through the view's context, and removeMember
                        // runs only if that context is a TeamAVChatActivity.
                        Context context = getSurfaceView().getContext();
                        if (context instanceof TeamAVChatActivity) {
                            ((TeamAVChatActivity)context).removeMember(data.account);
                        }
                    }
                });
            } else {
                mKlickoutBtn.setVisibility(View.INVISIBLE);
            }

            // A renderer with no recorded account, or one recorded for another participant, is
            // released first: a cell recycled from user A to user B drops A's stream before B's is
            // attached.
            if (data.videoLive) {
                String account = renderToAccountMap.get(surfaceView);
                if (!TextUtils.equals(account, data.account)) {
                    surfaceView.release();
                }
                setupVideo(data);
                renderToAccountMap.put(surfaceView, data.account);
            } else {
                surfaceView.setVisibility(View.GONE);
            }
        }

        /**
         * Only state 1 gets a renderer; the current account uses the local render and starts local
         * preview, others are bound as remote renders by account.
         */
        private void setupVideo(TeamAVChatItem info) {
            if (info.state != 1) {
                return;
            }

            if (TextUtils.equals(info.account, NimKit.getAccount())) {
                AVChatManager.getInstance().setupLocalVideoRender(surfaceView, false, 0);
                AVChatManager.getInstance().startVideoPreview();
            } else {
                AVChatManager.getInstance().setupRemoteVideoRender(info.account, surfaceView, false, 0);
            }
        }

    }
}

/*
 * Shows one saved favorite: the FavorModel passed by start() is read in initView, which fills the
 * header with sender name, favored date and avatar, then hosts a content fragment chosen by the
 * favorite's type code. The "more" button builds a menu that always ends with delete and offers
 * sharing for text items, or for image items whose file is already in the image cache. Sharing
 * opens a selector with request code 1000, and onActivityResult rebuilds the favorite as a new
 * text or image message and forwards it with the selector's result. The favor field is set during
 * onCreate and read later by the menu and result handlers.
 */
package im.yixin.b.qiye.module.favor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.MenuDialog;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.app.qiye.model.state.ImageLoaderHelper;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.b.qiye.module.favor.fragment.AudioFragment;
import im.yixin.b.qiye.module.favor.fragment.ImageFragment;
import im.yixin.b.qiye.module.favor.fragment.OaFragment;
import im.yixin.b.qiye.module.favor.fragment.TextFragment;
import im.yixin.b.qiye.module.favor.fragment.ThirdFragment;
import im.yixin.b.qiye.module.favor.helper.FavorHelper;
import im.yixin.b.qiye.module.favor.model.FavorModel;
import im.yixin.b.qiye.module.favor.model.TextAttach;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.qiye.module.session.helper.ForwardMessageHelper;
import im.yixin.qiye.module.session.helper.IMMessageHelper;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.webview.TransferProxy;
import im.yixin.qiye.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 收藏详情页
 */

public class FavorDetailActivity extends TActionBarActivity {

    private TextView tvUserName;

    private TextView tvFavorTime;

    private HeadImageView ivAvatar;

    /**
     * Set once in initView; the menu click and result handlers read it, so they depend on onCreate
     * having completed.
     */
    private FavorModel favor;

    /**
     * The favorite travels as a Serializable extra under "EXTRA_FAVOR", the same key initView
     * reads back.
     */
    public static void start(Context context, FavorModel favor) {
        Intent intent = new Intent(context, FavorDetailActivity.class);
        intent.putExtra("EXTRA_FAVOR", favor);
        context.startActivity(intent);
    }

    @Override
    public void onReceiveRemote(Remote data) {
        // Only action 3021 closes the screen; every other remote action is ignored.
        switch (data.getAction()) {
            case 3021:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_favor_detail);

        // findViews must run before initView, which writes into the three header views it looks
        // up.
        findViews();

        initView();
    }

    private void initView() {
        // user
        FavorModel favor = (FavorModel) getIntent().getSerializableExtra("EXTRA_FAVOR");
        this.favor = favor;
        // Name priority: a special account's fixed name first; then, for items from a group,
        // "member name-group name" if the group is cached, is still mine and has a name; otherwise
        // the plain contact name. A group item whose team is not cached falls back to the contact
        // name.
        boolean isSpecial = SpecialContactEnum.isSpecialAccount(favor.getFromUid());
        String userName;
        if (isSpecial) {
            userName = SpecialContactEnum.getSpecialContactByUid(favor.getFromUid()).getName();
        } else if (!TextUtils.isEmpty(favor.getFromGid())) {
            Team team = TeamCache.getInstance().getTeam(favor.getFromGid());
            if (team == null || !team.isMyTeam() || TextUtils.isEmpty(team.getName())) {
                // 如果已离开该群组，则直接获取用户昵称即可
                userName = ContactsDataCache.getInstance().getContactName(favor.getFromUid());
            } else {
                // For example, preferred name Ann in group Dev is shown as "Ann-Dev".
                userName = TeamCache.getInstance().getPreferredName(favor.getFromGid(), favor.getFromUid()) + "-" + team.getName();
            }
        } else {
            userName = ContactsDataCache.getInstance().getContactName(favor.getFromUid());
        }
        tvUserName.setText(userName);

        // time
        String date = DateUtils.formatDayLabel(favor.getCreateTime());
        // favor_start_from is a format string that takes the day label as its argument.
        tvFavorTime.setText(getString(R.string.favor_start_from, date));

        // avatar
        if (isSpecial) {
            // Special accounts show a bundled icon resource instead of an avatar loaded by uid.
            ivAvatar.setImageDrawable(null);
            ivAvatar.setImageResource(SpecialContactEnum.getSpecialContactByUid(favor.getFromUid()).getIcon());
        } else {
            int avatarSize = getResources().getDimensionPixelSize(R.dimen.avatar_size_in_favor);
            ivAvatar.loadAvatar(favor.getFromUid(), avatarSize);
        }

        // content
        TFragment fragment = null;
        // Codes 1, 2, 3, 5 and 6 pick the text, audio, image, OaFragment and ThirdFragment views;
        // any other code (4, say) leaves fragment null and the content area empty.
        switch (favor.getType()) {
            case 1:
                fragment = TextFragment.newInstance(favor);
                break;
            case 2:
                fragment = AudioFragment.newInstance(favor);
                break;
            case 3:
                fragment = ImageFragment.newInstance(favor);
                break;
            case 5:
                fragment = OaFragment.newInstance(favor);
                break;
            case 6:
                fragment = ThirdFragment.newInstance(favor);
                break;
        }

        if (fragment != null) {
            // The container id must be set before switchFragmentContent so the fragment lands in
            // R.id.container.
            fragment.setContainerId(R.id.container);
            switchFragmentContent(fragment);
        }

    }

    private void findViews() {
        ivAvatar = (HeadImageView) findView(R.id.avatar);
        tvUserName = (TextView) findView(R.id.user_name);
        tvFavorTime = (TextView) findView(R.id.favor_time);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu item uses a custom action view, so the click listener goes on its "more" child;
        // if the action view is null, no listener is attached and the menu cannot be opened.
        getMenuInflater().inflate(R.menu.menu_more, menu);
        MenuItem menuItem = menu.findItem(R.id.item);
        View actionView = menuItem.getActionView();
        if (actionView != null) {
            View more = actionView.findViewById(R.id.more);
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Capacity 2 covers the largest menu: one optional share entry plus delete.
                    List<String> strings = new ArrayList<>(2);
                    switch (favor.getType()) {
                        case 1:
                            strings.add(getString(R.string.menu_share_to_contact));
                            break;
                        case 3:
                            // An image is only offered for sharing when its file is already
                            // cached, because onActivityResult builds the forwarded message from
                            // that cached file. Types other than 1 and 3 get only delete.
                            ImageAttachment attachment = (ImageAttachment) FavorHelper.getAttach(favor);
                            if (ImageLoaderHelper.getCachedFile(attachment.getUrl()) != null) {
                                strings.add(getString(R.string.menu_share_to_contact));
                            }
                            break;
                    }
                    strings.add(getString(R.string.delete));
                    showMenu(strings);
                }
            });
        }
        return true;
    }

    private void showMenu(List<String> strings) {
        new MenuDialog(this, strings, new MenuDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(int index, String title) {
                // Entries are matched by their displayed text, so these labels must stay identical
                // to the ones added in the click handler.
                if (TextUtils.equals(title, getString(R.string.menu_share_to_contact))) {
                    // share to contact
                    SelectorFactory.launch(FavorDetailActivity.this, SelectorFactory.createShareSelector(null), 1000);
                } else if (TextUtils.equals(title, getString(R.string.delete))) {
                    // delete
                    FavorHelper.hintForDeleteFavor(FavorDetailActivity.this, favor.getMsgUUID());
                }
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the share selector (request 1000) with result data
        // forwards anything.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000 && data != null) {
                IMMessage imMessage = null;
                switch (favor.getType()) {
                    case 1:
                        // The text message is created with null session id and type; the
                        // selector's result data is handed to forwardToTargets together with the
                        // message.
                        TextAttach textAttach = (TextAttach) FavorHelper.getAttach(favor);
                        // create text msg
                        imMessage = MessageBuilder.createTextMessage(null, null, textAttach.getMsg());
                        break;
                    case 3:
                        // The image message is rebuilt from the cached file that the menu checked
                        // for, and the original extension is copied onto the new attachment.
                        ImageAttachment attach = (ImageAttachment) FavorHelper.getAttach(favor);

                        // cached image file
                        File cachedFile = ImageLoaderHelper.getCachedFile(attach.getUrl());
                        // create image msg
                        imMessage = IMMessageHelper.createImageMessage(null, null, cachedFile);
                        ((FileAttachment) imMessage.getAttachment()).setExtension(attach.getExtension());
                        break;
                }

                // Types other than 1 and 3 leave imMessage null, so nothing is forwarded.
                if (imMessage != null) {
                    ForwardMessageHelper.forwardToTargets(this, data, imMessage, new TransferProxy());
                }
            }
        }
    }
}

package im.yixin.b.qiye.common.ui.views.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.qiye.R;

/**
 * A person's or a team's picture, loaded by account id. The picture of an account is the icon of
 * its contact (a key of the company's default icons, a URL or a drawable:// resource); while it
 * loads, or when there is none, the default head shows.
 */
public class HeadImageView extends AppCompatImageView {
    /** Size avatars are decoded at, in pixels. */
    public static final int AVATAR_SIZE = 120;

    private static final int DEFAULT_HEAD = R.drawable.contact_default_head;
    private static final int DEFAULT_TEAM_HEAD = R.drawable.team_logo;

    private String account;

    public HeadImageView(Context context) {
        super(context);
    }

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The address of an icon: a key of the company's default icons maps to its address. */
    public static String parseIconUrl(String icon) {
        if (TextUtils.isEmpty(icon)) {
            return null;
        }
        try {
            JSONObject defaults = JSONObject.parseObject(AccountPrefs.getDefaultIconUrl());
            if (defaults != null && defaults.containsKey(icon)) {
                return defaults.getString(icon);
            }
        } catch (Exception e) {
            // not a JSON map: the icon is its own address
        }
        return icon;
    }

    /** The address of the avatar at the given size; the server serves one size for all. */
    public static String makeAvatarThumbUrl(String url, int size) {
        return url;
    }

    /** The key the image loader keeps an avatar under in its memory cache. */
    public static String getMemoryCacheKey(String uri) {
        return MemoryCacheUtils.generateKey(uri, new ImageSize(AVATAR_SIZE, AVATAR_SIZE));
    }

    private static DisplayImageOptions options(int defaultRes) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    // ---- by account

    public void loadBuddyAvatar(String account) {
        loadBuddyAvatar(account, AVATAR_SIZE);
    }

    /**
     * The avatar of the account (its contact's icon) at the given size in pixels; the default head
     * meanwhile or without one.
     */
    public void loadBuddyAvatar(String account, int size) {
        this.account = account;
        Contact contact = TextUtils.isEmpty(account) ? null : ContactsDataCache.getInstance().getContact(account);
        display(contact == null ? null : makeAvatarThumbUrl(parseIconUrl(contact.getIcon()), size), DEFAULT_HEAD);
    }

    public void loadAvatar(String account) {
        loadBuddyAvatar(account);
    }

    public void loadAvatar(String account, int size) {
        loadBuddyAvatar(account, size);
    }

    public void loadImage(String account) {
        loadBuddyAvatar(account);
    }

    public void loadAccount(String account) {
        loadBuddyAvatar(account);
    }

    public void setAccount(String account) {
        loadBuddyAvatar(account);
    }

    public void setUid(String uid) {
        loadBuddyAvatar(uid);
    }

    public void setGuid(String guid) {
        loadBuddyAvatar(guid);
    }

    public void loadUserAvatar(String account, int size) {
        loadBuddyAvatar(account, size);
    }

    public String getAccount() {
        return account;
    }

    // ---- by team

    public void loadTeamAvatar(String teamId) {
        // teams have no picture of their own: every team shows the team head
        this.account = teamId;
        display(null, DEFAULT_TEAM_HEAD);
    }

    /**
     * Shows the picture at url (http(s), file path or drawable://id); defaultRes while it loads or
     * when there is none.
     */
    private void display(String url, int defaultRes) {
        ImageLoader loader = ImageLoader.getInstance();
        if (TextUtils.isEmpty(url) || !loader.isInited()) {
            if (loader.isInited()) {
                loader.cancelDisplayTask(this);
            }
            setImageResource(defaultRes);
            return;
        }
        String uri = url;
        if (url.startsWith("/")) {
            uri = "file://" + url;
        }
        loader.displayImage(uri, this, options(defaultRes));
    }

    public void loadDefaultAvatar() {
        reset();
    }

    /** Back to the default head, dropping a load still under way. */
    public void reset() {
        account = null;
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().cancelDisplayTask(this);
        }
        setImageResource(DEFAULT_HEAD);
    }
}

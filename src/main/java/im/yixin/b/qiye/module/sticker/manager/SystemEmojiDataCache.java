/*
 * Keeps the latest system emoji configuration in memory and mirrors it as JSON in preferences. On
 * construction it binds a receiver and loads any saved JSON. When a remote event with action 2161
 * carries a SystemEmojiTrans whose result is a SystemEmoji, the receiver passes that result to
 * update. update keeps only data with a non-null list, sorts it, and persists it. getData returns
 * null until a cache read or update succeeds.
 */
package im.yixin.b.qiye.module.sticker.manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.content.RemoteReceiver;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.sticker.model.SystemEmoji;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.trans.SystemEmojiTrans;

/**
 *
 * 系统表情返回数据的缓存
 *
 */

public final class SystemEmojiDataCache {

    private static volatile SystemEmojiDataCache mInstance;

    private SystemEmoji mSystemEmoji;

    private RemoteReceiver mRemoteProxy = new RemoteReceiver() {
        @Override
        public void onReceive(Remote remote) {
            if (remote.getAction() == 2161) {
                Object o = remote.getPayload();
                if (o instanceof SystemEmojiTrans) {
                    SystemEmojiTrans trans = (SystemEmojiTrans) o;
                    if (trans.getResData() != null && trans.getResData() instanceof SystemEmoji) {
                        // The null check is covered by instanceof, since instanceof is false for
                        // null.
                        update((SystemEmoji) trans.getResData());
                    }
                }
            }
        }
    };

    private SystemEmojiDataCache() {
        mRemoteProxy.bind(true);
        initCache();
    }

    /**
     * A null argument or a null list is ignored, and the previous data is kept. A failure to save
     * is caught after the in-memory copy has already been replaced, so memory and preferences can
     * differ until the next successful save.
     */
    public void update(SystemEmoji systemEmoji) {
        if (systemEmoji == null) {
            return;
        }
        if (systemEmoji.getList() != null) {
            mSystemEmoji = systemEmoji;
            mSystemEmoji.sortEmoji();
            try {
                FNPreferences.SYSTEM_EMOJI_RAWDATA.put(JSON.toJSONString(mSystemEmoji));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static SystemEmojiDataCache getInstance() {
        if (mInstance == null) {
            synchronized (SystemEmojiDataCache.class) {
                if (mInstance == null) {
                    mInstance = new SystemEmojiDataCache();
                }
            }
        }
        return mInstance;
    }

    /**
     * 初始化从SP里读取
     */
    public void initCache() {
        try {
            // "" is the default, so a missing value skips parsing. A parse error is caught,
            // leaving mSystemEmoji as it was.
            String emojis = FNPreferences.SYSTEM_EMOJI_RAWDATA.getString("");
            if (!TextUtils.isEmpty(emojis)) {
                mSystemEmoji = JSON.parseObject(emojis, SystemEmoji.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestRemoteData() {
        FNHttpClient.fetchSystemEmoji(0L);
    }

    public SystemEmoji getData() {
        return mSystemEmoji;
    }
}

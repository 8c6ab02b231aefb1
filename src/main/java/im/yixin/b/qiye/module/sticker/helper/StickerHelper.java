/*
 * Keeps the user's sticker collection in step with the server. The request methods start calls
 * through FNHttpClient. A picture of the user's own is first uploaded with the NOS service and
 * added only once its address is known. The reply methods turn the server's records into
 * StickerCollectionItems, all in the collection category, and pass them to StickerManager's
 * category data to add, update, move or delete. The remaining methods are checks and paths used
 * around the collection.
 */
package im.yixin.b.qiye.module.sticker.helper;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.nos.NosService;

import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.util.hash.HashUtils;
import im.yixin.b.qiye.module.session.emoji.EmoticonPack;
import im.yixin.b.qiye.module.session.emoji.EmoticonRepository;
import im.yixin.b.qiye.module.sticker.model.CollectStickerInfo;
import im.yixin.b.qiye.module.sticker.model.CollectStickerInfoJsonModel;
import im.yixin.b.qiye.module.sticker.model.StickerCollectionItem;
import im.yixin.b.qiye.module.sticker.model.StickerManager;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.req.GetCollectStickersReq;
import im.yixin.b.qiye.network.http.res.EmojiInfo;
import im.yixin.b.qiye.network.http.res.StickerItemResInfo;
import im.yixin.b.qiye.network.http.res.StickersResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;
import im.yixin.qiye.common.storage.StorageDirs;
import im.yixin.qiye.common.util2.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The user's sticker collection: the calls that change it on the server, and what their replies
 * change in the local collection (StickerManager's category data, which writes the table).
 */
public class StickerHelper {

    /**
     * The category of every collected sticker, and the folder name for stickers saved without a
     * category.
     */
    private static final String CATEGORY_COLLECTION = "collection";

    /** A pack shipped in the app's assets. */
    public static boolean isSystem(String category) {
        if (TextUtils.isEmpty(category)) {
            return false;
        }
        // Only packs that aren't collections count, so a collection pack is never system even when
        // its name matches.
        for (EmoticonPack pack : EmoticonRepository.getInstance().getPacks()) {
            if (!pack.collection && category.equals(pack.name)) {
                return true;
            }
        }
        return false;
    }

    /** Formats the sticker views can show (tiff is not one). */
    public static boolean isStickerSupport(String suffix) {
        if (TextUtils.isEmpty(suffix)) {
            return false;
        }
        // Case is ignored: 'PNG' and 'Gif' pass, while 'tiff' or an empty suffix doesn't.
        switch (suffix.toLowerCase(Locale.US)) {
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
            case "webp":
                return true;
            default:
                return false;
        }
    }

    /** The [+] entry at the end of the collection: it has neither id nor picture. */
    public static boolean isPlus(StickerCollectionItem item) {
        return item != null && TextUtils.isEmpty(item.getId()) && TextUtils.isEmpty(item.getUrl());
    }

    /** Where a downloaded sticker of a category is kept; null without a name. */
    public static String getStickerLocalPath(String category, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // For example, an empty category and the name 'a.gif' give <sticker dir>/collection/a.gif;
        // the folder is created on every call.
        String dir = StorageDirs.getStickerDir() + File.separator + (TextUtils.isEmpty(category) ? CATEGORY_COLLECTION : category);
        new File(dir).mkdirs();
        return dir + File.separator + name;
    }

    /* ------------------------------ calls ------------------------------ */

    /** Fetches what changed in the collection since the last fetch. */
    public static FNHttpsTrans getCollectStickersRequest() {
        GetCollectStickersReq request = new GetCollectStickersReq();
        request.setTimetag(AccountPrefs.getLastEmoticonUpdateTime());
        return FNHttpClient.getCollectStickers(request);
    }

    public static FNHttpsTrans moveCollectStickersRequest(Context context, long[] ids) {
        return FNHttpClient.moveCollectSticker(ids);
    }

    public static FNHttpsTrans deleteCollectStickersRequest(Context context, long[] ids) {
        return FNHttpClient.deleteCollectSticker(ids);
    }

    /** Collects a sticker seen in a chat. */
    public static FNHttpsTrans addCustomStickerRequest(Context context, EmojiInfo emojiInfo) {
        CollectStickerInfoJsonModel model = new CollectStickerInfoJsonModel();
        model.setUrl(emojiInfo.getUrl());
        // Here the md5 is taken over the address's bytes, whereas the own-picture path hashes the
        // file's content.
        model.setMd5(HashUtils.md5(emojiInfo.getUrl().getBytes()));
        model.setW(emojiInfo.getW());
        model.setH(emojiInfo.getH());
        model.setSuffix(emojiInfo.getSuffix());
        // Name, suffix and size come from the chat's emoji info, while the category is always the
        // collection.
        model.setName(emojiInfo.getName());
        model.setCategory(CATEGORY_COLLECTION);
        return FNHttpClient.addCollectSticker(model);
    }

    /**
     * Collects a picture of the user's own: it is uploaded first, then added with its address.
     * The add call's reply (2077) tells the caller the outcome; a failed upload is told at once.
     */
    public static void addCustomSticerRequest(final Context context, final String path) {
        final File file = new File(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded: size and mime type are filled in without loading the pixels,
        // and decodeFile returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        final String suffix = getSuffix(path, options);
        final int width = options.outWidth;
        final int height = options.outHeight;
        final String md5 = HashUtils.getFileMd5(path);
        // For example, suffix png gives image/png and an empty suffix gives image/jpeg.
        String mimeType = "gif".equals(suffix) ? "image/gif" : "image/" + (TextUtils.isEmpty(suffix) ? "jpeg" : suffix);
        // The upload runs asynchronously, so the file, size, format and md5 are captured now for
        // the callback. On success the add call's reply arrives separately, so nothing more is
        // reported here.
        NIMClient.getService(NosService.class).upload(file, mimeType).setCallback(new RequestCallbackWrapper<String>() {
            @Override
            public void onResult(int code, String url, Throwable exception) {
                // Both a 200 code and a non-empty address are needed; anything else counts as a
                // failed upload.
                if (code == 200 && !TextUtils.isEmpty(url)) {
                    CollectStickerInfoJsonModel model = new CollectStickerInfoJsonModel();
                    model.setUrl(url);
                    model.setMd5(md5);
                    model.setW(width);
                    model.setH(height);
                    model.setSuffix(suffix);
                    model.setName(file.getName());
                    model.setCategory(CATEGORY_COLLECTION);
                    FNHttpClient.addCollectSticker(model);
                } else {
                    // The dialog and toast are handled on the main thread, whatever thread the
                    // callback ran on.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                            ToastUtils.showToast(context, context.getString(R.string.add_failed_and_check_network));
                        }
                    });
                }
            }
        });
    }

    /* ------------------------------ replies ------------------------------ */

    public static void addCollectStickerItem(StickerItemResInfo resInfo) {
        if (resInfo == null) {
            return;
        }
        // The category data takes a list, so the single new item is wrapped in one.
        List<StickerCollectionItem> items = new ArrayList<>(1);
        StickerCollectionItem item = toItem(resInfo);
        if (item != null) {
            items.add(item);
            StickerManager.getInstance().getCategoryData().addCollectStickers(items);
        }
    }

    public static void deleteCollectStickers(long[] ids) {
        StickerManager.getInstance().getCategoryData().deleteCollectStickers(ids);
    }

    public static void updateCollectStickers(StickersResInfo resInfo) {
        if (resInfo == null) {
            return;
        }
        // A reply with no records still reaches the category data, as an empty list.
        StickerManager.getInstance().getCategoryData().updateCollectStickers(toItems(resInfo.getList()));
    }

    public static void moveCollectStickers(StickersResInfo resInfo) {
        if (resInfo == null) {
            return;
        }
        StickerManager.getInstance().getCategoryData().moveCollectStickers(toItems(resInfo.getList()));
    }

    /**
     * A null list gives an empty list, so the category data always receives a list.
     */
    private static List<StickerCollectionItem> toItems(List<StickerItemResInfo> list) {
        List<StickerCollectionItem> items = new ArrayList<>();
        if (list != null) {
            for (StickerItemResInfo resInfo : list) {
                StickerCollectionItem item = toItem(resInfo);
                if (item != null) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    /** The server's record: id and times, and the sticker itself in its info string. */
    private static StickerCollectionItem toItem(StickerItemResInfo resInfo) {
        StickerCollectionItem item = new StickerCollectionItem();
        // The numeric id becomes the item's id as text, for example 123 becomes '123'.
        item.setId(String.valueOf(resInfo.getId()));
        item.setCreateTime(resInfo.getCreateTime());
        item.setUpdateTime(resInfo.getUpdateTime());
        // Every item goes to the collection category, whatever the info string says.
        item.setCategory(CATEGORY_COLLECTION);
        if (!TextUtils.isEmpty(resInfo.getInfo())) {
            // A broken info string is only logged: the item keeps its id and times and gets its id
            // as its name below.
            try {
                CollectStickerInfo info = JSON.parseObject(resInfo.getInfo(), CollectStickerInfo.class);
                CollectStickerInfoJsonModel model = info == null ? null : info.getData();
                if (model != null) {
                    item.setUrl(model.getUrl());
                    item.setMd5(model.getMd5());
                    item.setWidth(model.getW());
                    item.setHeight(model.getH());
                    item.setSuffix(model.getSuffix());
                    item.setState(model.getState());
                    item.setName(TextUtils.isEmpty(model.getName()) ? item.getId() : model.getName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Covers an empty or unparsable info string, so every item ends up with a name; for
        // example, id 123 with no name is named '123'.
        if (TextUtils.isEmpty(item.getName())) {
            item.setName(item.getId());
        }
        return item;
    }

    /**
     * The picture's own format, not its name's (the sticker crop saves every picture under a .gif
     * name): the decoder's, else gif when the file starts as a GIF does, else jpg.
     */
    private static String getSuffix(String path, BitmapFactory.Options bounds) {
        // For example, the decoder's image/png gives png and image/jpeg gives jpeg, whatever the
        // file name says.
        if (bounds.outMimeType != null && bounds.outMimeType.startsWith("image/")) {
            return bounds.outMimeType.substring("image/".length()).toLowerCase(Locale.US);
        }
        byte[] head = new byte[3];
        try (InputStream in = new FileInputStream(path)) {
            // The first three bytes are read as ISO-8859-1 letters, and a shorter read doesn't
            // match.
            if (in.read(head) == head.length && "GIF".equals(new String(head, "ISO-8859-1"))) {
                return "gif";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Also the answer when the file can't be opened or read.
        return "jpg";
    }
}

/*
 * Models one feed image, either a local file or a remote URL, with its size, hash, MIME type and
 * list position. createInfo builds an instance from a local path by reading its bounds, GIF
 * marker, file name and MD5, and convertToList applies it to a list of paths, giving each image
 * its index as position. compare orders images by that position, and getPath falls back to url so
 * an image known only by its remote address still yields a path.
 */
package im.yixin.b.qiye.module.teamsns.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.bitmap.BitmapBounds;
import im.yixin.b.qiye.common.util.hash.HashUtils;
import im.yixin.b.qiye.module.teamsns.util.TeamsnsUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResImage implements Serializable {
    private static final long serialVersionUID = 7669241519583249515L;
    // feed img
    protected String resId;
    protected int w;
    protected int h;
    protected String name;
    protected Bitmap bitmap;
    protected boolean localRes; //用于判断是否是本地图片资源
    protected String path; // res local path 本地的文件路径
    protected String url; //远程图片地址
    protected String md5;
    protected String mime;
    protected long size;
    /**
     * Set by createInfo as the current milliseconds, a dollar sign and the path, so the same path
     * picked twice gets distinct ids.
     */
    private String imageId;
    /**
     * Index in the list the image came from; compare sorts on it.
     */
    protected int position;
    public boolean selected;

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isLocalRes() {
        return localRes;
    }

    public void setLocalRes(boolean localRes) {
        this.localRes = localRes;
    }

    /**
     * When path is empty the url is copied into path, so after this first call a later setUrl no
     * longer changes what getPath returns.
     */
    public String getPath() {
        if (TextUtils.isEmpty(path)) {
            path = url;
        }
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    /**
     * 从路径创建 ResImage
     */
    public static ResImage createInfo(String path, int position) {
        // Empty paths yield null rather than an instance; convertToList drops those.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        ResImage info = new ResImage();
        info.setPath(path);
        info.setPosition(position);
        int wh[] = BitmapBounds.getBounds(path);
        info.setW(wh[0]);
        info.setH(wh[1]);
        // A missing file and a non-GIF file both fall through to image/jpeg.
        if (new File(path).exists() && FileUtil.isGifImage(path)) {
            info.setMime("image/gif");
        } else {
            info.setMime("image/jpeg");
        }
        info.setName(FileUtil.getFileName(path));
        if (!TextUtils.isEmpty(path)) {
            info.setMd5(HashUtils.getFileMd5(path));
        }
        // Size is estimated from the pixel count rather than read from the file: 800 by 600 gives
        // 480000 + 100 = 480100, and the product is computed as int before widening to long.
        info.setSize(wh[0] * wh[1] + 100);
        info.imageId = System.currentTimeMillis() + "$" + path;
        return info;
    }

    /**
     * 按照位置比较图片
     */
    public static int compare(ResImage info1, ResImage info2) {
        // Null images sort after non-null ones; when both paths are null the result is 0 and when
        // only info1's is null it is 1; otherwise the position difference decides, e.g. positions
        // 3 and 1 give 2, placing info1 later.
        if (info1 == null && info2 == null) {
            return 0;
        } else if (info1 == null) {
            return 1;
        } else if (info2 == null) {
            return -1;
        }
        if (info1.getPath() == null && info2.getPath() == null) {
            return 0;
        } else if (info1.getPath() == null) {
            return 1;
        }

        return info1.position - info2.position;
    }

    public static ArrayList<ResImage> convertToList(List<String> data) {
        ArrayList<ResImage> infoList = new ArrayList<ResImage>();
        if (TeamsnsUtil.listEmpty(data)) {
            return infoList;
        }
        // Index i is the position even when an entry is skipped, so ["a", "", "b"] yields two
        // images at positions 0 and 2; every kept image is marked selected.
        for (int i = 0; i < data.size(); i++) {
            ResImage info = createInfo(data.get(i), i);
            if (info != null) {
                info.selected = true;
                infoList.add(info);
            }
        }
        return infoList;
    }
}

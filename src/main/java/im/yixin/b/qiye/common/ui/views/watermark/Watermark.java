/*
 * Puts a tiled text watermark behind a view when the account's watermark bitmask allows it for the
 * requested context. applyWatermarkForUser reads the current account's cached contact and builds a
 * config. The first text is the app name and the second is the real name plus the email prefix.
 * createWatermarkBitmap then draws one tile, and TiledDrawable repeats it as the background. If
 * the contact is not cached, it can instead start a user-info request and return that transaction.
 * When the flag is off, the view's background becomes transparent.
 */
package im.yixin.b.qiye.common.ui.views.watermark;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.qiye.common.util.RemoteUtils;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.login.session.LoginHelper;
import androidx.core.view.ViewCompat;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.qiye.R;

public class Watermark {

    public final static void logWatermarkStyle(int userColor, int userSize) {
        // Java's % keeps the sign, so a negative XOR or a remainder of 0 sends nothing; for
        // example, color 5 and size 3 give 6 % 4 = 2, which sends 3038.
        switch ((userColor ^ userSize) % 4) {
            case 1:
                RemoteUtils.sendRemote(3000, 3037);
                break;
            case 2:
                RemoteUtils.sendRemote(3000, 3038);
                break;
            case 3:
                RemoteUtils.sendRemote(3000, 3039);
                break;
        }
    }


    public final static HttpTrans applyWatermark(View view, boolean fetchUserInfo) {
        // Uses the non-siteMap check, which is bit 1 of the allowed mask.
        return applyWatermarkForUser(view, fetchUserInfo, false);
    }

    /**
     * 设置水印背景
     *
     * @param view
     * @param fetchUserInfo
     */
    public final static HttpTrans applyWatermarkForUser(View view, boolean fetchUserInfo, boolean siteMap) {
        HttpTrans res = null;
        if (hasWatermarkFlag(siteMap)) {
            Contact contact = ContactsDataCache.getInstance().getContactFromCache(AppState.getAccount());
            if (contact != null) {
                String name = contact.getRealName();
                // Names longer than 15 characters are cut to their first 15.
                if (!TextUtils.isEmpty(name) && name.length() > 15)  {
                    name = name.substring(0, 15);
                }
                setWatermarkBackground(view, new WatermarkBuilder()
                        .setGap(DensityUtils.dip2px(30))
                        .setPaddingBottom(DensityUtils.dip2px(40))
                        .setSpacing(DensityUtils.dip2px(100))
                        .setFirstText(AppState.getContext().getString(R.string.app_name))
                        .setSecondText(String.format("%s %s", name, LoginHelper.getEmailPrefix(contact.getEmail())))
                        .build());
            } else if (fetchUserInfo) {
                // Only this branch returns a transaction; every other path returns null.
                res = FNHttpClient.getUserInfo(AppState.getAccount(), null);
            }

        } else {
            view.setBackgroundResource(R.color.transparent);
        }
        return res;
    }

    /**
     * 是否能显示水印
     * @param siteMap
     * @return
     */
    public final static boolean hasWatermarkFlag(boolean siteMap){
        // siteMap tests bit 2 and otherwise bit 1; for example, an allowed mask of 3 enables both,
        // while 1 enables only the non-siteMap case.
        int current = siteMap ? 2 : 1;
        int allow = AccountPrefs.getAllowWaterMark();
        if ((current & allow) != 0) {
            return true;
        }
        return false;
    }

    /**
     * 设置水印背景
     *
     * @param watermarkBackground
     * @param config
     */
    private final static void setWatermarkBackground(View watermarkBackground, WatermarkConfig config) {
        // createWatermarkBitmap can return null, and the TiledDrawable then has no shader.
        ViewCompat.setBackground(watermarkBackground, new TiledDrawable(createWatermarkBitmap(config)));
    }

    /**
     * 创建水印的bitmap
     *
     * @param config
     * @return
     */
    private final static Bitmap createWatermarkBitmap(WatermarkConfig config) {
        Bitmap newBitmap = null;
        Canvas canvas;
        // When both texts are empty, no bitmap is made and null is returned.
        if (!TextUtils.isEmpty(config.getFirstText()) || !TextUtils.isEmpty(config.getSecondText())) {
            if (TextUtils.isEmpty(config.getSecondText())) {
                newBitmap = createSingleLineBitmap(config, config.getFirstText());
            } else if (TextUtils.isEmpty(config.getFirstText())) {
                newBitmap = createSingleLineBitmap(config, config.getSecondText());
            } else {
                Paint paint = new Paint();
                paint.setColor(config.getTextColor());
                paint.setAntiAlias(true);

                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTextSize(config.getTextSize());

                Rect r1 = new Rect();
                paint.getTextBounds(config.getFirstText(),
                        0, config.getFirstText().length(), r1);
                // Each measured width is padded by 6 px, in this two-text branch only.
                int firstWidth = r1.width() + 6;
                int firstHeight = r1.height();
                r1.setEmpty();
                paint.getTextBounds(config.getSecondText(),
                        0, config.getSecondText().length(), r1);

                int secondWidth = r1.width() + 6;
                int secondHeight = r1.height();
                // 文字间隔
                int between = config.getSpacing();
                double radian = Math.toRadians(config.getAngle());
                // The width adds margin, gap and spacing to each text's h·sin plus half its w·cos;
                // at 30°, widths 106 and 206, heights 20, gap 60 and spacing 200 give
                // 60+200+10+45.9+10+89.2 = 415.1, which becomes 416.
                int width = (int) (config.getMarginX() + config.getGap() + between +
                        firstHeight * Math.sin(radian) + firstWidth * Math.cos(radian) / 2 +
                        secondHeight * Math.sin(radian) + secondWidth * Math.cos(radian) / 2) + 1;
                // 旋转后的高度
                double newHeight1 = firstWidth * Math.sin(radian) + firstHeight * Math.cos(radian);
                // 旋转后的高度
                double newHeight2 = secondWidth * Math.sin(radian) + secondHeight * Math.cos(radian);
                // 第一个文字的y值是否在下面
                boolean firstLast = newHeight1 >= newHeight2;
                int height = (int) (config.getPaddingTop() + config.getPaddingBottom() +
                        Math.max(newHeight1, newHeight2)) + 1;

                try {
                    // If the bitmap cannot be allocated, the error is logged and null is returned.
                    newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    Logger.e("watermark", e.getMessage());
                    return null;
                }
                canvas = new Canvas(newBitmap);
                // This two-text tile is filled white, unlike the single-line tile, which stays
                // transparent.
                canvas.drawColor(Color.WHITE);
                Path path = new Path();
                // Starting x is shifted right by h·sin so the glyphs leaning left after rotation
                // stay inside the bitmap.
                int startx1 = (int) (config.getMarginX() + firstHeight * Math.sin(radian));
                int starty1;
                if (firstLast) {
                    starty1 = height - config.getPaddingBottom();
                } else {
                    // This start puts the shorter text's path midpoint at paddingTop +
                    // newHeight2/2, half the taller text's rotated height below the top padding.
                    starty1 = (int) (config.getPaddingTop() + newHeight2 / 2
                            + firstWidth * Math.sin(radian) / 2);
                }
                int endx1 = (int) (startx1 + (firstWidth * Math.cos(radian)));
                // Subtracting moves the end upward, because canvas y grows downward, so the text
                // rises at the angle.
                int endy1 = (int) (starty1 - firstWidth * Math.sin(radian));

                // The half-width difference term makes the two paths' midpoints exactly spacing
                // apart horizontally: mid2 − mid1 = between.
                int startx2 = (int) (startx1 + between + (firstWidth - secondWidth)
                        / 2.0F * Math.cos(radian));
                int starty2;
                if (firstLast) {
                    starty2 = (int) (newHeight1 / 2 + config.getPaddingTop() +
                            secondWidth * Math.sin(radian) / 2);
                } else {
                    starty2 = height - config.getPaddingBottom();
                }
                int endx2 = (int) (startx2 + (secondWidth * Math.cos(radian)));
                int endy2 = (int) (starty2 - secondWidth * Math.sin(radian));

                path.moveTo(startx1, starty1);
                path.lineTo(endx1, endy1);
                canvas.drawTextOnPath(config.getFirstText(), path, 0, 0, paint);
                // The path is cleared so the second text is not drawn along the first segment.
                path.reset();
                path.moveTo(startx2, starty2);
                path.lineTo(endx2, endy2);

                canvas.drawTextOnPath(config.getSecondText(), path, 0, 0, paint);
            }
        }
        return newBitmap;
    }


    /**
     * Draws a single rotated text with its baseline start at height − paddingBottom. Unlike the
     * two-text tile, it adds no 6 px padding, no spacing term and no white fill, so the pixels
     * around the text stay transparent.
     */
    private static Bitmap createSingleLineBitmap(WatermarkConfig config, String text) {
        Paint paint = new Paint();
        paint.setColor(config.getTextColor());
        paint.setAntiAlias(true);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(config.getTextSize());

        Rect r1 = new Rect();
        paint.getTextBounds(text,
                0, text.length(), r1);
        int firstWidth = r1.width();
        int firstHeight = r1.height();

        double radian = Math.toRadians(config.getAngle());
        int width = (int) (config.getMarginX() + config.getGap() +
                firstHeight * Math.sin(radian) + firstWidth * Math.cos(radian)) + 1;
        // 旋转后的高度
        double newHeight = firstWidth * Math.sin(radian) + firstHeight * Math.cos(radian);
        int height = (int) (config.getPaddingTop() + config.getPaddingBottom() + newHeight) + 1;
        Bitmap newBitmap = null;
        try {
            newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Logger.e("watermark", e.getMessage());
            return null;
        }
        Canvas canvas = new Canvas(newBitmap);
        Path path = new Path();
        int startx1 = (int) (config.getMarginX() + firstHeight * Math.sin(radian));
        int starty1 = height - config.getPaddingBottom();
        int endx1 = (int) (startx1 + (firstWidth * Math.cos(radian)));
        int endy1 = (int) (starty1 - firstWidth * Math.sin(radian));

        path.moveTo(startx1, starty1);
        path.lineTo(endx1, endy1);
        canvas.drawTextOnPath(text, path, 0, 0, paint);

        return newBitmap;
    }

}

/*
 * Builds a QR bitmap of the given pixel size and colours from text with the BGA ZXing encoder,
 * without a logo.
 */
package im.yixin.qiye.module.barcode;

import android.graphics.Bitmap;

public class BarcodeEncoder {
    public static Bitmap encode(String content, int size, int foregroundColor, int backgroundColor) {
        return cn.bingoogolapple.qrcode.zxing.QRCodeEncoder.syncEncodeQRCode(content, size, foregroundColor, backgroundColor, null);
    }
}

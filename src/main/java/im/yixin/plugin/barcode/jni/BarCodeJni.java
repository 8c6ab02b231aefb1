package im.yixin.plugin.barcode.jni;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * The decode engine of the barcode plug-in. The engine runs on zxing; it is created and destroyed
 * by the decode thread, and only that thread uses it.
 */
public final class BarCodeJni {

    private static MultiFormatReader engine;

    private BarCodeJni() {
    }

    /**
     * 初始化条码解析引擎
     */
    public static synchronized void CreateBarCodeLibJava() {
        if (engine != null) {
            return;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
                BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
                BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.ITF));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        engine = reader;
    }

    /**
     * 卸载解码引擎
     */
    public static synchronized void DestroyBarCodeLibJava() {
        engine = null;
    }

    /**
     * The engine, or null when it is not created.
     */
    public static synchronized MultiFormatReader getEngine() {
        return engine;
    }
}

package im.yixin.plugin.barcode.contract;

/**
 * One decoded code.
 */
public interface BarcodeResult {

    /**
     * The text the code holds.
     */
    String getText();

    /**
     * The symbology name, e.g. QR_CODE.
     */
    String getFormat();
}

/*
 * Wraps a decoder Result and forwards its text and format through BarcodeResult.
 */
package im.yixin.plugin.barcode.impl;

import im.yixin.plugin.barcode.contract.BarcodeResult;
import im.yixin.plugin.barcode.result.Result;

/**
 * Hands a decoder result to the screen.
 */
public class BarcodeResultImpl implements BarcodeResult {

    private final Result result;

    /**
     * result must not be null, since both getters call it directly.
     */
    public BarcodeResultImpl(Result result) {
        this.result = result;
    }

    @Override
    public String getText() {
        return result.getText();
    }

    @Override
    public String getFormat() {
        return result.getFormat();
    }
}

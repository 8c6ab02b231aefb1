/*
 * Carries a sticker as a catalog and chartlet pair, kept in the attachment data under two fixed
 * keys. parseData and packData use the same keys, so packed data parses back to the same pair.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSONObject;

/**
 * Type 2000: a sticker, named by its category (catalog) and item (chartlet).
 */
public class StickerAttachment extends BaseAttachment {
    private static final String KEY_CATALOG = "catalog";
    private static final String KEY_CHARTLET = "chartlet";

    private String catalog;
    private String chartlet;

    public StickerAttachment() {
        super(2000);
    }

    public StickerAttachment(String catalog, String chartlet) {
        // The type is set through the no-argument constructor before the pair is stored.
        this();
        this.catalog = catalog;
        this.chartlet = chartlet;
    }

    /**
     * Built straight from the received data; null data gives an empty sticker.
     */
    public StickerAttachment(JSONObject data) {
        // Runs first so the type is set before fromJson fills the fields.
        this();
        fromJson(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // getString gives null when a key is absent.
        catalog = data.getString(KEY_CATALOG);
        chartlet = data.getString(KEY_CHARTLET);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_CATALOG, catalog);
        data.put(KEY_CHARTLET, chartlet);
        return data;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getChartlet() {
        return chartlet;
    }
}

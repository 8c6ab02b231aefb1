package im.yixin.b.qiye.module.sticker.model;

import java.io.Serializable;

/**
 * The info string the add-sticker call carries and the collection calls hand back: {"data": ...}.
 */
public class CollectStickerInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private CollectStickerInfoJsonModel data;

    public CollectStickerInfoJsonModel getData() {
        return data;
    }

    public void setData(CollectStickerInfoJsonModel data) {
        this.data = data;
    }
}

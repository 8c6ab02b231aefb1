/*
 * Carries merged messages as type 10. The parser maps data onto MergeMsgsInfo, and the data
 * constructor builds one for sending.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.network.http.res.MergeMsgsInfo;

public class MergeMsgsAttachment extends BaseAttachment {
    private static final String TAG = "MergeMsgsAttachment";

    private MergeMsgsInfo mData;

    public MergeMsgsAttachment() {
        super(10);
    }

    public MergeMsgsAttachment(MergeMsgsInfo data) {
        super(10);
        this.mData = data;
    }

    @Override
    protected void parseData(JSONObject data) {
        try {
            mData = JSONObject.toJavaObject(data, MergeMsgsInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected JSONObject packData() {
        return (JSONObject) JSONObject.toJSON(mData);
    }

    public MergeMsgsInfo getMergeMsgsData() {
        return mData;
    }

    /**
     * Measures the packed data as a Java string length in UTF-16 units, not bytes. For example,
     * data packing to {"a":1} gives 7. With no data it returns 0 without packing.
     */
    public long getAttachInfoLength() {
        if (mData == null) {
            return 0;
        }

        String jsonStr = packData().toJSONString();
        return jsonStr.length();
    }
}

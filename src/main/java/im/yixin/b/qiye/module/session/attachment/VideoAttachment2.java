/*
 * Holds a type 19 video message: its own fields for cover, dimensions, durations and rotation,
 * plus the inherited file fields. parseData reads the video keys first, then loadFileMetaFromJson
 * fills the file fields from the same object. packData serializes the whole object through its
 * getters and then overwrites some keys, taking ext and sourcePath from the inherited file fields.
 * In the parser it is created through handleCustomVideoMsg.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSONObject;

public class VideoAttachment2 extends BaseFileAttachment{

    private static final String KEY_W = "w";
    private static final String KEY_H = "h";
    private static final String KEY_DUR = "dur";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_FILE_LENGTH = "fileLength";
    private static final String KEY_COVER_URL = "coverUrl";
    private static final String KEY_COVER_PATH = "coverPath";
    private static final String KEY_SOURCE_PATH = "sourcePath";
    /**
     * Same text as the inherited KEY_EXT, so the "ext" key feeds both the ext field here and the
     * inherited extension.
     */
    private static final String KEY_EXT = "ext";
    private static final String KEY_COVER_SIZE = "coverSize";
    private static final String KEY_ROTATE = "rotate";

    private String sourcePath;
    private String coverUrl;
    private String coverPath;
    private String coverSize;
    private String ext;
    private int w;
    private int h;
    /**
     * duration and dur are separate fields read from separate keys. packData puts dur explicitly,
     * while duration reaches the output only through the getter-based serialization.
     */
    private long duration;
    private long dur;
    private long fileLength;
    private int rotate;

    public VideoAttachment2() {
        super(19);
    }

    @Override
    protected void parseData(JSONObject data) {
        if(null != data){
            this.sourcePath = data.getString(KEY_SOURCE_PATH);
            this.ext = data.getString(KEY_EXT);
            this.coverUrl = data.getString(KEY_COVER_URL);
            this.coverPath = data.getString(KEY_COVER_PATH);
            this.coverSize = data.getString(KEY_COVER_SIZE);
            // Missing w, h, duration and fileLength read as 0 through the primitive-value getters,
            // overwriting any earlier values.
            this.w = data.getIntValue(KEY_W);
            this.h = data.getIntValue(KEY_H);
            this.duration = data.getLongValue(KEY_DURATION);
            this.fileLength = data.getLongValue(KEY_FILE_LENGTH);

            // dur and rotate change only when their keys are present, so a payload without them
            // keeps the current values, which are 0 on a new instance.
            if(data.containsKey(KEY_DUR)){
                this.dur = data.getLongValue(KEY_DUR);
            }
            if(data.containsKey(KEY_ROTATE)){
                this.rotate = data.getIntValue(KEY_ROTATE);
            }
        }
        // Runs even when data is null, which loadFileMetaFromJson ignores. The ext key is read
        // again here into the inherited extension.
        loadFileMetaFromJson(data);
    }

    @Override
    protected JSONObject packData() {
        // The serialization supplies every getter-backed property. The puts below then write
        // sourcePath from getPath() rather than from the sourcePath field, and ext from the
        // inherited extension rather than the ext field.
        JSONObject data = (JSONObject) JSONObject.toJSON(this);
        data.put(KEY_EXT, getExtension());
        data.put(KEY_SOURCE_PATH, getPath());
        data.put(KEY_W, getW());
        data.put(KEY_H, getH());
        data.put(KEY_COVER_URL, getCoverUrl());
        data.put(KEY_DUR, getDur());
        data.put(KEY_ROTATE, getRotate());

        return data;
    }

    /**
     * Public access to packData, giving the data object without the type envelope.
     */
    public JSONObject createPackData() {
        return packData();
    }



    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }


    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getCoverSize() {
        return coverSize;
    }

    public void setCoverSize(String coverSize) {
        this.coverSize = coverSize;
    }

    public int getW() {
        return w;
    }

    @Override
    public void setUrl(String url) {
        super.setUrl(url);
        coverUrl = url + "?vframe";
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

    public long getDur() {
        return dur;
    }

    public void setDur(long dur) {
        this.dur = dur;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }


    /**
     * Reads the inherited path field directly, whereas packData goes through getPath().
     */
    public String getRawPath(){
        return path;
    }

}

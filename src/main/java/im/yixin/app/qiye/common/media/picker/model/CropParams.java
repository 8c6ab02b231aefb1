package im.yixin.app.qiye.common.media.picker.model;

import java.io.Serializable;

import im.yixin.qiye.common.file.FileUtil;

/**
 * What to crop and where the result goes: the source picture, the destination file, the output
 * size, the crop mode (a normal picture or a sticker) and whether the result comes back as a file
 * or as bytes.
 */
public class CropParams implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum CropMode {
        Normal, Sticker
    }

    public enum ReturnType {
        FilePath, ByteData
    }

    private String srcPath;
    private String dstPath;
    private int cropWidth;
    private int cropHeight;
    private CropMode cropMode = CropMode.Normal;
    private ReturnType returnType = ReturnType.FilePath;

    public String getSrcPath() {
        return srcPath;
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public String getDstPath() {
        return dstPath;
    }

    public void setDstPath(String dstPath) {
        this.dstPath = dstPath;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
    }

    public CropMode getCropMode() {
        return cropMode;
    }

    public void setCropMode(CropMode cropMode) {
        this.cropMode = cropMode;
    }

    public ReturnType getReturnType() {
        return returnType;
    }

    public void setReturnType(ReturnType returnType) {
        this.returnType = returnType;
    }

    /** The source picture is a GIF (it is then copied, not cropped). */
    public boolean isGif() {
        return srcPath != null && FileUtil.isGifFile(srcPath);
    }
}

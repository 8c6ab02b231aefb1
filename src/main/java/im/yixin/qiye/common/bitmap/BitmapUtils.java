package im.yixin.qiye.common.bitmap;

import android.opengl.GLES10;

/**
 * 位图的缩放计算规则
 */
public class BitmapUtils {

    // bitmap按照最大像素点的原则缩放
    public static int calcSampleSize(String filepath, int maxPixels) {
        // The first two entries of the bounds are passed on as width and height.
        int[] bounds = BitmapBounds.decodeBounds(filepath);
        return calcSampleSizeByArea(bounds[0], bounds[1], maxPixels);
    }

    /**
     * 计算缩放级别
     *
     * @param width     图片宽度
     * @param height    图片高度
     * @param maxPixels 最大的像素点
     * @return 放缩的级别
     */
    public static int calcSampleSizeByArea(int width, int height, int maxPixels) {
        int value = 1;
        // Zero or negative dimensions mean unknown size, so no sampling (1) is returned.
        if (width > 0 && height > 0) {
            // The sample size shrinks both sides, so pixels drop by its square. For 4000x3000 with
            // maxPixels 1000000, sqrt(12) truncates to 3. The result can still exceed maxPixels,
            // and maxPixels must be positive.
            value = (int) Math.sqrt((float) (width * height) / maxPixels);
            if (value < 1) {
                value = 1;
            }
        }
        return value;
    }

    /**
     * 按照约束宽高, 计算缩放级别
     *
     * @param width        图片宽度
     * @param height       图片高度
     * @param reqWidth     约束宽度
     * @param reqHeight    约束高度
     * @return 图片的缩放级别
     */
    public static int calcSampleSizeFit(int width, int height, int reqWidth, int reqHeight) {
        int value = 1;
        if (width > 0 && height > 0) {
            // Raw height and width of image
            // Calculate ratios of height and width to requested height and width
            if (reqWidth <= 0 && reqHeight <= 0) {
                // With no constraint on either side there is nothing to fit, so the image is not
                // sampled.
                return 1;
            } else if (reqWidth <= 0) {
                // The missing side follows the image's aspect ratio, rounded. For 1000x500 with
                // reqHeight 100, reqWidth becomes 200.
                reqWidth = (int) ((float) (width * reqHeight) / height + 0.5F);
            } else if (reqHeight <= 0) {
                reqHeight = (int) ((float) (height * reqWidth) / width + 0.5F);
            }

            // Images already within both constraints keep sample size 1.
            if (height > reqHeight || width > reqWidth) {
                final int heightRatio = Math.round((float) height / (float) reqHeight);
                final int widthRatio = Math.round((float) width / (float) reqWidth);
                // Taking the smaller ratio keeps both sides at or above the request, apart from
                // rounding.
                value = heightRatio < widthRatio ? heightRatio : widthRatio;
                // Choose the smallest ratio as inSampleSize value, this will
                // guarantee
                // a final image with both dimensions larger than or equal to
                // the
                // requested height and width.
                if (value == 0) {
                    value = 1;
                }
                final float totalPixels = width * height;
                // Anything more than 2x the requested pixels we'll sample down
                // further
                final float totalReqPixelsCap = reqWidth * reqHeight * 2;

                // Raise the value until the sampled pixels are at most twice the requested area.
                // For 4000x3000 fitted to 100x100, the ratio 30 gives 13333 pixels, under the
                // 20000 cap, so it stays 30.
                while (totalPixels / (value * value) > totalReqPixelsCap) {
                    value++;
                }
            }
        }
        return value;
    }

    /**
     * 获得最接近的约束宽度
     *
     * @param size   约束大小
     * @param width  宽度
     * @param height 高度
     * @return 最接近的约束大小
     */
    public static final int fitToTextureLimit(int size, int width, int height) {
        int min = getMaxTextureSize();
        // If the texture limit reads 0 or less, size is returned unchanged.
        if (min > 0 && (width > size || height > size)) {
            // size acts as a divisor here, growing until both sides divided by it fit the limit.
            // For width 5000, limit 2048 and size 2, it stops at 3, which is then rounded up to 4.
            while ((width / (float) size) > min || (height / (float) size) > min) {
                size++;
            }

            size = ceilPowerOfTwo(size);
        }
        return size;
    }

    /**
     * 0 means not queried yet. A query that yields 0 is not cached, so it runs again on the next
     * call.
     */
    private static int maxTextureSize = 0;

    public static final int getMaxTextureSize() {
        if (maxTextureSize > 0) {
            return maxTextureSize;
        }
        int[] maxSize = new int[1];
        // Reads the limit from the GL context current on the calling thread.
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        maxTextureSize = maxSize[0];
        return maxTextureSize;
    }

    /**
     * 向下取2的整数幂
     */
    public static final int floorPowerOfTwo(int value) {
        // Powers of two, and 0, are returned as they are. Input is expected to be positive.
        boolean change = (value & (value - 1)) != 0;
        if (!change) {
            return value;
        }

        int i = 0;
        while (value > 0) {
            value = value >> 1;
            i++;
        }

        // The loop counts the bit length, so 100 (7 bits) gives 64.
        return 1 << (i - 1);
    }

    /**
     * 向上取2的整数幂
     */
    private static final int ceilPowerOfTwo(int value) {
        boolean change = (value & (value - 1)) != 0;
        if (!change) {
            return value;
        }

        int i = 0;
        while (value > 0) {
            value = value >> 1;
            i++;
        }

        // One shift past the highest bit: 100 gives 128.
        return 1 << i;
    }
}

/*
 * Decodes images from an InputStream into Bitmaps sized near a requested best width and height.
 * The public decode copies the stream to a temporary file. It then either decodes only a centred
 * region with the best size's aspect ratio (CROP, through BitmapRegionDecoder) or keeps the whole
 * image (INSIDE, through BitmapFactory). In both cases it picks a power-of-two sample size that
 * also keeps the decoded pixels under a quarter of the heap limit. Positive corner radii then
 * redraw the result into a rounded bitmap of exactly the best size. The Available object is
 * checked between stages so that a cancelled request gives null, and decode failures inside the
 * two decoders are caught and also give null.
 */
package support.vx.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.graphics.BitmapCompat;

import java.io.File;
import java.io.InputStream;

import support.vx.app.SupportData;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;

/**
 * Bitmap相关的工具
 */
public class BitmapUtil {
    private static final boolean AVAILABLE = true;
    private static final boolean DEBUG = false;

    /**
     * 从图片中心裁剪出与最佳尺寸宽高比例相同的区域并丢弃多余部分数据
     * @param in 图片源数据
     * @param bestWidth 最佳宽度尺寸
     * @param bestHeight 最佳高度尺寸
     */
    private static Bitmap decodeCrop(
            final InputStream in,
            final int bestWidth, final int bestHeight,
            Bitmap.Config config,
            Available available,
            final ProgressInfo info
            ) {
        Bitmap bitmap = null;
        // A non-positive best size returns null before any temporary file is created.
        if (bestWidth <= 0 || bestHeight <= 0) {
            return bitmap;
        }
        File bitmapFile = null;
        boolean zoom = false;
        BitmapRegionDecoder decoder = null;
        try {
            SupportData supportData = SupportData.getInstance();
            // The stream is copied to a file because BitmapRegionDecoder is opened here by path;
            // the finally block deletes the file on each later exit, including the early returns
            // below.
            bitmapFile = supportData.getInnerTmpDirData().createInnerTmpFile();
            long fileSize = IoUtil.copy(in, bitmapFile, available, info);
            if (fileSize <= 0) {
                return bitmap;
            }
            Logx.d("decodeCrop bitmap image file size:" + fileSize);
            decoder = BitmapRegionDecoder.newInstance(bitmapFile.getAbsolutePath(), zoom);
            int originalWidth = decoder.getWidth();
            int originalHeight = decoder.getHeight();
            // The exception thrown here is caught below, so unreadable dimensions end in a logged
            // null result.
            if (originalWidth <= 0 || originalHeight <= 0) {
                throw new IllegalAccessException("\u4e0d\u80fd\u83b7\u53d6\u5230\u6709\u6548\u7684\u56fe\u7247\u5c3a\u5bf8 BitmapRegionDecoder originalWidth:"+originalWidth+", originalHeight:"+originalHeight);
            }
            if (!AvailableUtil.isAvailable(available)) {
                return bitmap;
            }

            // For a 4000x3000 image and a 100x100 best size this gives 3000x3000, so the rect
            // below is left 500, top 0, right 3500, bottom 3000.
            int target[] = getTargetSizeCrop(
                    new int []{originalWidth, originalHeight},
                    new int []{bestWidth, bestHeight});
            Rect rect = new Rect();
            rect.left = (originalWidth - target[0]) / 2;
            rect.right = rect.left+target[0];
            rect.top = (originalHeight - target[1]) / 2;
            rect.bottom = rect.top+target[1];

            config = getFixedConfig(config);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = config;
            // The sample size is computed from the cropped region, not the whole image, because
            // only the region is decoded.
            options.inSampleSize = getSimpleSize(
                    new int[]{rect.right-rect.left, rect.bottom-rect.top},
                    new int []{bestWidth, bestHeight},
                    config);
            bitmap = decoder.decodeRegion(rect, options);
        } catch (final Exception e) {
            Logx.d(new Logx.DelayMessage() {
                @Override
                public String getDelayMessage() {
                    e.printStackTrace();
                    return "decodeCrop \u89e3\u7801\u56fe\u7247\u5f02\u5e38 ";
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // The decoder is closed before the temporary file it reads from is deleted.
            IoUtil.close(decoder);
            try {
                FileUtil.deleteFile(bitmapFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    } // end func

    /**
     * 按采样比例缩小Bitmap，保留完整图像，不做裁剪
     * @param bestWidth 最佳宽度尺寸
     * @param bestHeight 最佳高度尺寸
     */
    private static Bitmap decodeInside(
            final InputStream in,
            final int bestWidth, final int bestHeight,
            Bitmap.Config config,
            Available available,
            final ProgressInfo info
    ) {
        Bitmap bitmap = null;
        if (bestWidth <= 0 || bestHeight <= 0) {
            return bitmap;
        }
        File bitmapFile = null;
        try {
            SupportData supportData = SupportData.getInstance();
            // A file lets the image be read twice, once for its bounds and once for its pixels,
            // which a single InputStream could not supply.
            bitmapFile = supportData.getInnerTmpDirData().createInnerTmpFile();
            long fileSize = IoUtil.copy(in, bitmapFile, available, info);
            if (fileSize <= 0) {
                return bitmap;
            }
            Logx.d("decodeInside bitmap image file size:" + fileSize);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;// 设置只解析数据大小信息
            BitmapFactory.decodeFile(bitmapFile.getAbsolutePath(), options);
            // With inJustDecodeBounds set no pixels are allocated; unreadable data leaves outWidth
            // or outHeight non-positive, and the throw below ends in a logged null.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                throw new IllegalAccessException("\u4e0d\u80fd\u83b7\u53d6\u5230\u6709\u6548\u7684\u56fe\u7247\u5c3a\u5bf8 BitmapFactory outWidth:"+options.outWidth+", outHeight:"+options.outHeight);
            }
            if (!AvailableUtil.isAvailable(available)) {
                return bitmap;
            }
            config = getFixedConfig(config);
            int originalWidth = options.outWidth;
            int originalHeight = options.outHeight;
            // A fresh Options is needed because the first one still has inJustDecodeBounds set and
            // would again decode only the bounds.
            options = new BitmapFactory.Options(); // 重新生成一个options
            options.inPreferredConfig = config;
            options.inSampleSize = getSimpleSize(
                    new int[]{originalWidth, originalHeight}, new int[]{bestWidth, bestHeight}, config); // 计算采样比例
            bitmap = BitmapFactory.decodeFile(bitmapFile.getAbsolutePath(), options);
        } catch (final Exception e) {
            Logx.d(new Logx.DelayMessage() {
                @Override
                public String getDelayMessage() {
                    e.printStackTrace();
                    return "decodeInside \u89e3\u7801\u56fe\u7247\u5f02\u5e38 ";
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                FileUtil.deleteFile(bitmapFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    } // end func

    /**
     * The byte cap that isMemorySuitable checks for a single decoded bitmap.
     */
    private static long getMaxBitmapMemorySize() {
        // 可用最大内存的1/4
        return Runtime.getRuntime().maxMemory() / 4;
    }

    /**
     * 计算采样比例，并保证解码后占用内存不超过限制
     */
    private static int getSimpleSize(
            int originalSize[],
            int targetSize[],
            Bitmap.Config config) {
        // 尺寸乘以0.75后仍不小于目标尺寸时才继续增大采样比例
        float scale = 0.75f;
        // The sample doubles while the sampled width is still above the target and three quarters
        // of it still reaches the target; e.g. width 1000, target 300: at 1, 750 ≥ 300 so 2; at 2,
        // 500 > 300 and 375 ≥ 300 so 4; at 4, 250 is not above 300, so it ends at 4.
        int simpleSize1 = 1;
        while (originalSize[0] / simpleSize1 > targetSize[0]
                && (int)(originalSize[0]*1.0f/simpleSize1*scale) >= targetSize[0]) {
            simpleSize1*=2;
        }
        int simpleSize2 = 1;
        while (originalSize[1] / simpleSize2 > targetSize[1]
                && (int)(originalSize[1]*1.0f/simpleSize2*scale) >= targetSize[1]) {
            simpleSize2*=2;
        }
        // 取宽高中较小的采样比例
        int simpleSize0 = Math.min(simpleSize1, simpleSize2);
        // 内存不够时采样比例成倍递增
        long memoryMax = getMaxBitmapMemorySize(); // 最大可用内存
        // E.g. 4000x3000 at ARGB_8888 and sample 1 needs 48,000,000 bytes; with a 128 MB heap
        // limit the cap is 33,554,432, so the sample doubles to 2, which needs 12,000,000. The
        // loop ends because the sampled size reaches 0 at worst.
        while (!isMemorySuitable(originalSize, simpleSize0, config, memoryMax)) {
            simpleSize0 *= 2;
        }
        return simpleSize0;
    } // end func

    /**
     * Estimates decoded bytes as (width/sample)*(height/sample)*bytes per pixel and compares them
     * with memoryMax; an exact match counts as fitting.
     */
    private static boolean isMemorySuitable(
            int originalSize[],
            int samplingSize,
            Bitmap.Config config,
            long memoryMax
    ) {
        boolean flag = true;
        int unit = 1;
        if (config == Bitmap.Config.ARGB_8888) {
            unit = 4;
        } else if (config == Bitmap.Config.RGB_565) {
            unit = 2;
        } else if (config == Bitmap.Config.ALPHA_8) {
            unit = 1;
        } else {
            // Both decoders pass config through getFixedConfig before sampling, which maps
            // anything outside these three to RGB_565, so their calls do not reach this throw.
            throw new IllegalArgumentException("\u4e0d\u652f\u6301\u7684Bitmap.Config\u53c2\u6570 "+config.name());
        }
        int width = originalSize[0]/samplingSize;
        int height = originalSize[1]/samplingSize;
        long bitmapMemorySize = 1L*width*height*unit; // 以long计算避免溢出
        flag = !(bitmapMemorySize > memoryMax);
        return flag;
    }

    /**
     * 不支持的Bitmap.Config类型改用RGB_565
     */
    private static Bitmap.Config getFixedConfig(Bitmap.Config config) {
        // Null becomes RGB_565; the three accepted configs pass through unchanged.
        if (config == null) {
            config = Bitmap.Config.RGB_565;
        } else if (config == Bitmap.Config.RGB_565 ||
                config == Bitmap.Config.ARGB_8888 || config == Bitmap.Config.ALPHA_8) {
        } else {
            config = Bitmap.Config.RGB_565;
        }
        return config;
    }

    /**
     * 计算与最佳尺寸宽高比例相同的最大裁剪尺寸，将会丢弃图像数据
     */
    private static int[] getTargetSizeCrop(int[] originalSize, int[] bestSize) {
        // The side whose ratio to the best size is smaller is kept whole and the other side is cut
        // to the best aspect ratio, so the crop fits inside the image.
        float scaleWidth = originalSize[0]*1.0f/bestSize[0];
        float scaleHeight = originalSize[1]*1.0f/bestSize[1];
        int height = 0;
        int width = 0;
        if (scaleWidth > scaleHeight) {
            height = originalSize[1];
            width = (int)(height * 1.0f * bestSize[0] / bestSize[1]);
        } else {
            width = originalSize[0];
            height = (int)(width * 1.0f * bestSize[1] / bestSize[0]);
        }
        // Clamping keeps the region non-empty when a skewed best size truncates a side to 0; e.g.
        // best 1x1000 on a 100x100 image gives width (int)0.1 = 0, raised to 1.
        if (width < 1) {
            width = 1;
        }
        if (height < 1) {
            height = 1;
        }
        return new int[]{width, height};
    }

    /**
     * 获取Bitmap占用内存字节
     */
    public static int getByteCount(Bitmap bitmap) {
        // Returns 0 for null instead of throwing.
        return bitmap == null ? 0 : BitmapCompat.getAllocationByteCount(bitmap);
    }

    /**
     * CROP decodes only a centred region with the best size's aspect ratio; INSIDE decodes the
     * whole image at a reduced sample.
     */
    public enum ScaleType {
        CROP,
        INSIDE,
    }

    /**
     * 按指定的缩放方式解码图片
     */
    private static Bitmap decode(
            final InputStream in,
            final int bestWidth, final int bestHeight,
            Bitmap.Config config,
            Available available,
            final ProgressInfo info,
            final BitmapUtil.ScaleType scaleType
    ) {
        // The thread check runs before any stream is read; a null or unknown scaleType throws
        // rather than returning null.
        ThreadUtil.assertThreadAllow(0x3);
        Bitmap bitmap = null;
        if (scaleType == ScaleType.CROP) {
            bitmap = decodeCrop(in, bestWidth, bestHeight, config, available, info);
        } else if (scaleType == ScaleType.INSIDE) {
            bitmap = decodeInside(in, bestWidth, bestHeight, config, available, info);
        } else {
            throw new IllegalArgumentException("\u4e0d\u652f\u6301\u7684ScaleType\u53c2\u6570 "+scaleType);
        }
        return bitmap;
    }

    /**
     * 支持圆角
     */
    public static Bitmap decode(
            final InputStream in,
            final int bestWidth, final int bestHeight,
            Bitmap.Config config,
            Available available,
            final ProgressInfo info,
            final ScaleType scaleType,
            final int rx, final int ry
    ) {
        Bitmap bitmap = decode(in, bestWidth, bestHeight, config, available, info, scaleType);
        if (bitmap != null) {
            // Rounding happens only when a radius is positive; it returns an ARGB_8888 bitmap of
            // exactly bestWidth by bestHeight, or null if availability is lost.
            if (rx > 0 || ry > 0) {
                bitmap = roundRectBitmap(bitmap, bestWidth, bestHeight, available, rx, ry);
            }
        }
        return bitmap;
    }

    /**
     * Paints the input through a shader into a rounded rectangle with radii rx and ry on a new
     * ARGB_8888 bitmap of the best size, so the corners outside the shape stay transparent.
     */
    private static Bitmap roundRectBitmap(Bitmap bitmap, int bestWidth, int bestHeight, Available available, int rx, int ry)
    {
        int width = bestWidth;
        int height = bestHeight;
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // A bitmap of another size is scaled evenly to cover the target and its centre
        // bestWidth by bestHeight area is kept.
        if (bitmap.getWidth() != bestWidth || bitmap.getHeight() != bestHeight) {
            // 位图按比例缩放并居中裁剪到目标尺寸
            float scale = Math.max(bestWidth * 1.0f / bitmap.getWidth(), bestHeight * 1.0f / bitmap.getHeight());
            // Math.max stops rounding from leaving a side one pixel short, which would push the
            // crop below outside the scaled bitmap; e.g. 200x100 to 100x100 gives scale 1, a
            // 200x100 scaled bitmap and an x offset of 50.
            int scaledWidth = Math.max(bestWidth, Math.round(bitmap.getWidth() * scale));
            int scaledHeight = Math.max(bestHeight, Math.round(bitmap.getHeight() * scale));
            bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            bitmap = Bitmap.createBitmap(bitmap, (scaledWidth - bestWidth) / 2, (scaledHeight - bestHeight) / 2, bestWidth, bestHeight);
        }
        // The output is already allocated; losing availability here drops it and returns null.
        if (!AvailableUtil.isAvailable(available)) {
            output = null;
        } else {
            // The bitmap now matches the rectangle exactly, so the CLAMP shader maps it one to one
            // without repeating edges.
            final BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);
            RectF rectF = new RectF(0.0f, 0.0f, width, height);
            canvas.drawRoundRect(rectF, rx, ry, paint);
        }
        return output;
    }

}// end class

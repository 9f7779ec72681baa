/*
 * Builds a captcha. The Builder picks four random characters from a set without look-alike glyphs
 * and draws each one, shifted and tilted, in its own quarter of a bitmap. It then crosses the
 * image with four random lines. The result pairs the text with its bitmap, so the image shown and
 * the answer checked always come from the same build call.
 */
package support.vx.lang;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.security.SecureRandom;
import java.util.Random;

import support.vx.util.DimenUtil;

/**
 * 图片验证码
 * <br/>由{@link Builder}生成：随机的4个字符(不含易混淆的 0 O 1 I L)画在图片上，加干扰线。
 * 用户输入与{@link #getText()}比较(忽略大小写)。
 */
public class IvCode {

    /** 可用的字符，去掉了易混淆的字符 */
    private static final String CHARS = "ABCDEFGHJKMNPQRSTUVWXYZ23456789";
    /** 字符个数 */
    private static final int LENGTH = 4;
    /** 干扰线条数 */
    private static final int LINES = 4;

    private final String mText;
    private final Bitmap mBitmap;

    private IvCode(String text, Bitmap bitmap) {
        mText = text;
        mBitmap = bitmap;
    }

    /**
     * 验证码文字
     */
    public String getText() {
        return mText;
    }

    /**
     * 验证码图片
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getWidth() {
        return mBitmap.getWidth();
    }

    public int getHeight() {
        return mBitmap.getHeight();
    }

    /**
     * 验证码生成器，可在后台线程中使用
     */
    public static class Builder {
        /**
         * SecureRandom supplies every random choice in build: the characters, the offsets, the
         * rotation angles and the line end points.
         */
        private final Random mRandom = new SecureRandom();
        private int mBackgroundColor = 0xFFFFFFFF;
        private int mTextColor = 0xFF000000;

        public Builder setBackgroundColor(int backgroundColor) {
            mBackgroundColor = backgroundColor;
            return this;
        }

        public Builder setTextColor(int textColor) {
            mTextColor = textColor;
            return this;
        }

        /**
         * 生成新的验证码，每次调用文字都随机
         */
        public IvCode build() {
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < LENGTH; i++) {
                text.append(CHARS.charAt(mRandom.nextInt(CHARS.length())));
            }

            // The bitmap size is given in dp and converted to pixels for the current screen before
            // the ARGB_8888 bitmap is created.
            int width = DimenUtil.dp2px(80);
            int height = DimenUtil.dp2px(32);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(mBackgroundColor);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(mTextColor);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            // Glyph height is 70% of the bitmap height, so a 32 px tall bitmap gets 22.4 px text.
            paint.setTextSize(height * 0.7f);
            float cellWidth = width / (float) LENGTH;
            // Each glyph starts between 15% and 35% into its own cell of width/4. For example, an
            // 80 px width gives 20 px cells, so the first glyph starts at x in [3, 7).
            for (int i = 0; i < LENGTH; i++) {
                // 每个字符在自己的格子里随机偏移、倾斜
                float x = cellWidth * i + cellWidth * 0.15f + mRandom.nextFloat() * cellWidth * 0.2f;
                // The baseline sits at 75% of the height and moves up or down by under 10%:
                // nextFloat is in [0,1), so (r-0.5)*0.2 lies in [-0.1, 0.1).
                float y = height * 0.75f + (mRandom.nextFloat() - 0.5f) * height * 0.2f;
                // save/restore limit the rotation to this one glyph, so the following glyphs and
                // the noise lines are drawn unrotated.
                canvas.save();
                // nextInt(31) - 15 gives a whole-degree angle from -15 to 15, pivoting on the
                // glyph's own start point.
                canvas.rotate(mRandom.nextInt(31) - 15, x, y);
                canvas.drawText(String.valueOf(text.charAt(i)), x, y, paint);
                canvas.restore();
            }

            // The lines reuse the text paint and color; stroke width is a twentieth of the height
            // but never below 1 px.
            paint.setStrokeWidth(Math.max(1, height / 20f));
            for (int i = 0; i < LINES; i++) {
                canvas.drawLine(mRandom.nextInt(width), mRandom.nextInt(height), mRandom.nextInt(width), mRandom.nextInt(height), paint);
            }
            return new IvCode(text.toString(), bitmap);
        }
    }
}

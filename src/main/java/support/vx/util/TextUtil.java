/*
 * Measures and draws single-line text on a Canvas with a given Paint, placing it by the top of its
 * font box rather than by the baseline. Both draw methods switch the Paint's alignment only when
 * needed and put the old value back after drawing, so the caller's Paint keeps its alignment.
 */
package support.vx.util;

import android.graphics.Canvas;
import android.graphics.Paint;

public class TextUtil {

    /**
     * 获取指定字符串的绘制的宽度（像素）
     */
    public static float getTextWidth(String string, Paint paint) {
        return paint.measureText(string);
    }

    /**
     * 获取指定Paint的文字高度
     */
    public static float getTextHeight(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Ascent is negative, so e.g. ascent -30 and descent 10 give a height of 40.
        return fontMetrics.descent - fontMetrics.ascent;
    }

    /**
     * 在指定位置绘制左对齐的文字，参数点表示文字左上角的位置
     */
    public static void drawText(Canvas canvas, String string, float textLeft, float textTop, Paint paint) {
        Paint.Align oldAlign = paint.getTextAlign();
        boolean isAlignChanged = false;
        if (oldAlign != Paint.Align.LEFT) {
            isAlignChanged = true;
            paint.setTextAlign(Paint.Align.LEFT);
        }
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float textX = textLeft;
        // The baseline sits -ascent below the top, e.g. top 10 with ascent -30 draws at y 40.
        float textY = textTop - fontMetrics.ascent;
        canvas.drawText(string, textX, textY, paint);
        if (isAlignChanged) {
            paint.setTextAlign(oldAlign);
        }
    }

    /**
     * 在指定的区域内部绘制居中的文字
     */
    public static void drawTextCenter(Canvas canvas, String string, float textLeft, float textTop, float textRight, float textBottom, Paint paint) {
        Paint.Align oldAlign = paint.getTextAlign();
        boolean isAlignChanged = false;
        if (oldAlign != Paint.Align.CENTER) {
            isAlignChanged = true;
            paint.setTextAlign(Paint.Align.CENTER);
        }
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // With CENTER alignment, x is the horizontal middle of the box.
        float textX = textLeft + (textRight - textLeft) / 2;
        // Offset from top to baseline: half the leftover height plus -ascent, e.g. a 100-pixel box
        // with ascent -30 and descent 10 gives 30 + 30 = 60.
        float textY = (textBottom - textTop - (fontMetrics.descent - fontMetrics.ascent)) / 2 + (-fontMetrics.ascent);
        canvas.drawText(string, textX, textTop + textY, paint);
        if (isAlignChanged) {
            paint.setTextAlign(oldAlign);
        }
    }

}

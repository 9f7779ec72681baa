/*
 * Keeps a bitmask of which load phases to show, and paints each phase onto a View's background.
 * HttpViewImageResponseListener checks a phase's flag with isFlagShowSet before it posts the
 * matching hook to the UI thread. Loading shows the given bitmap or opaque grey. End shows the
 * final bitmap or opaque black. Progress does nothing unless a subclass overrides it.
 */
package support.vx.imageloader;

import android.graphics.Bitmap;
import android.view.View;

import support.vx.lang.ProgressInfo;
import support.vx.soup.http.image.From;
import support.vx.util.ViewUtil;

/**
 * 图片显示器
 * 提供通用Bitmap显示效果,以背景方式显示
 */
public class Displayer<T extends View> {
    /*显示加载中*/
    public static final int FLAG_SHOW_LOADING = 1;
    /*显示时进度*/
    public static final int FLAG_SHOW_PROGRESS = 1 << 1;
    /*显示结束*/
    public static final int FLAG_SHOW_END = 1 << 2;

    /**
     * Low 20 bits; removeFlagShow also clears every bit above them.
     */
    private static final int FLAG_SHOW_MASK = (1 << 20) - 1;

    /**
     * Progress is off by default.
     */
    private int mFlagShow = FLAG_SHOW_LOADING | FLAG_SHOW_END;

    public void setFlagShow(int flagShow){
        mFlagShow = flagShow;
    }

    public void addFlagShow(int flagShow){
        mFlagShow |= flagShow;
    }

    public void removeFlagShow(int flagShow){
        // Example: flags 0b101 minus FLAG_SHOW_END (0b100) leaves 0b001.
        mFlagShow &= (FLAG_SHOW_MASK) & (~flagShow);
    }

    public boolean isFlagShowSet(int flagShow){
        // True only when every bit of the argument is set, so an argument of 0 always gives true.
        return (mFlagShow & flagShow ) == flagShow;
    }

    protected void onShowLoading(T view, Bitmap fromBitmap, Exception e, From from)
    {
        if (fromBitmap != null)
        {
            ViewUtil.setBackgroundWidthPadding(view, fromBitmap);
        } else
        {
            ViewUtil.setBackgroundColorWidthPadding(view,0xff888888);
        }
    }

    protected void onShowProgress(T view, ProgressInfo info,Bitmap fromBitmap, Exception e,From from)
    {

    }

    protected void onShowEnd(T view, Bitmap toBitmap, Exception e, From from)
    {
        if (toBitmap != null)
        {
            ViewUtil.setBackgroundWidthPadding(view, toBitmap);
        } else
        {

            ViewUtil.setBackgroundColorWidthPadding(view, 0xff000000);
        }
    }
}

/*
 * Lets ImageView measure itself first, then replaces one measured side so the size matches a ratio
 * read from XML attributes. The fixed edge keeps its measured value and the other side is computed
 * from it. If either ratio part is zero or negative, the ImageView's own measurement is kept.
 */
package support.vx.widget.aspectr;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import support.vx.R;

/**
 * 固定宽高比的ImageView
 * <br/>属性(AspectRatioView)：aspectRatioWidth、aspectRatioHeight 为宽高比(默认1:1)，
 * aspectRatioFixedEdge 为由布局决定的边(width 默认 / height)，另一边按比例计算。
 * <br/>例如 宽 300px、比例 4:3、固定宽 -> 高 225px
 */
public class AspectRatioImageView extends ImageView {

    private static final int FIXED_EDGE_WIDTH = 0;
    private static final int FIXED_EDGE_HEIGHT = 1;

    private float mRatioWidth = 1;
    private float mRatioHeight = 1;
    private int mFixedEdge = FIXED_EDGE_WIDTH;

    /**
     * A view created from code keeps the 1:1 ratio and the width-fixed default.
     */
    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioView, defStyle, 0);
        mRatioWidth = a.getFloat(R.styleable.AspectRatioView_aspectRatioWidth, 1);
        mRatioHeight = a.getFloat(R.styleable.AspectRatioView_aspectRatioHeight, 1);
        // Any value other than FIXED_EDGE_HEIGHT is handled as width-fixed in onMeasure.
        mFixedEdge = a.getInt(R.styleable.AspectRatioView_aspectRatioFixedEdge, FIXED_EDGE_WIDTH);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mRatioWidth <= 0 || mRatioHeight <= 0) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (mFixedEdge == FIXED_EDGE_HEIGHT) {
            // For example, height 200 with a 16:9 ratio gives width round(355.56) = 356.
            width = Math.round(height * mRatioWidth / mRatioHeight);
        } else {
            height = Math.round(width * mRatioHeight / mRatioWidth);
        }
        // The computed side does not consult the parent's measure spec, so it can be larger than
        // an AT_MOST or EXACTLY limit.
        setMeasuredDimension(width, height);
    }
}

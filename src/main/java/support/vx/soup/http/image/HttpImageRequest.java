/*
 * Carries what the image handlers need for one load: the URL to fetch, the id used as the memory
 * cache key, and the decode options forwarded to BitmapUtil.decode. It also inherits the
 * availability check from SimpleRequest. Set these fields before dispatchRequest, because the
 * handlers read them later on other threads.
 */
package support.vx.soup.http.image;

import android.graphics.Bitmap;

import support.vx.lang.Available;
import support.vx.soup.SimpleRequest;
import support.vx.util.BitmapUtil;

public class HttpImageRequest extends SimpleRequest {
    // fields
    private String mUrl;
    /**
     * Key for reads and writes of the shared bitmap memory cache. The dispatcher's locks use the
     * URL instead, so two requests for one URL with different ids each decode on their own.
     */
    private String mId;
    /**
     * mRx and mRy are passed unchanged to BitmapUtil.decode, after the scale type.
     */
    private int mRx;
    private int mRy;
    /**
     * Target decode size, passed to BitmapUtil.decode along with the scale type.
     */
    private int mBestWidth;
    private int mBestHeight;
    private BitmapUtil.ScaleType mScaleType;
    /**
     * Bitmap configuration passed to BitmapUtil.decode.
     */
    private Bitmap.Config mConfig;

    // constructor
    public HttpImageRequest(Available available) {
        super(available);
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public int getBestWidth() {
        return mBestWidth;
    }

    public void setBestWidth(int bestWidth) {
        mBestWidth = bestWidth;
    }

    public int getBestHeight() {
        return mBestHeight;
    }

    public void setBestHeight(int bestHeight) {
        mBestHeight = bestHeight;
    }

    public BitmapUtil.ScaleType getScaleType() {
        return mScaleType;
    }

    public void setScaleType(BitmapUtil.ScaleType scaleType) {
        mScaleType = scaleType;
    }

    public Bitmap.Config getConfig() {
        return mConfig;
    }

    public void setConfig(Bitmap.Config config) {
        mConfig = config;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public int getRx() {
        return mRx;
    }

    public void setRx(int rx) {
        mRx = rx;
    }

    public int getRy() {
        return mRy;
    }

    public void setRy(int ry) {
        mRy = ry;
    }
}

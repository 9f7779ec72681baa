/*
 * Holds one message to a ResponseListener: a bitmap, a progress snapshot or an exception, each
 * tagged with the stage that produced it. Any of these may be null; empty responses carry only the
 * stage tag.
 */
package support.vx.soup.http.image;

import android.graphics.Bitmap;

import support.vx.lang.ProgressInfo;
import support.vx.soup.Response;

public class HttpImageResponse implements Response {
    // fields
    private Bitmap mBitmap;
    /**
     * Set only on the non-final responses sent while an image is being decoded.
     */
    private ProgressInfo mProgressInfo;
    private From mFrom;
    /**
     * Set only in the handlers' exception callbacks, on a final response.
     */
    private Exception mException;

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public ProgressInfo getProgressInfo() {
        return mProgressInfo;
    }

    public void setProgressInfo(ProgressInfo progressInfo) {
        mProgressInfo = progressInfo;
    }

    public From getFrom() {
        return mFrom;
    }

    public void setFrom(From from) {
        mFrom = from;
    }

    public Exception getException() {
        return mException;
    }

    public void setException(Exception exception) {
        mException = exception;
    }
}

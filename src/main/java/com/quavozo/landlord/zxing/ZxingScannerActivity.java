/*
 * Runs a QR scanning loop while the screen is resumed. The main-thread handler triggers
 * requestDecode, which pulls one camera preview frame, decodes it on a background pool thread and
 * posts the text back to the main thread. A miss schedules another attempt after a short delay,
 * while a hit stops the loop and passes the text to handleDecode. mScanning gates the loop across
 * onResume and onPause, and mDecoding keeps at most one frame in flight; both are touched only on
 * the main thread, while mReader is shared with the decoding thread under its own lock.
 */
package com.quavozo.landlord.zxing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.quavozo.landlord.R;
import com.quavozo.landlord.zxing.camera.CameraManager;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Logx;
import support.vx.thread.ThreadPoolFactory;

/**
 * 二维码扫描页面
 * <p/>
 * 页面显示时不断从相机取预览帧, 在后台线程用 zxing 解码; 解出二维码后把文字交给 handleDecode,
 * 默认把文字放在 Intent.EXTRA_TEXT 里作为 RESULT_OK 返回并关闭页面。
 */
public class ZxingScannerActivity extends SupportActivity {

    /**
     * 没取到帧或没解出二维码时, 隔多久再试
     */
    private static final long RETRY_DELAY_MILLIS = 300;

    /**
     * Bound to the main looper, so frame requests and decode results both run on the UI thread.
     */
    private final Handler mScanHandler = new Handler(Looper.getMainLooper());
    private final MultiFormatReader mReader = new MultiFormatReader();
    private SupportBar mSupportBar;
    private TextView mStatusText;
    private boolean mScanning;
    private boolean mDecoding;

    private final Runnable mRequestFrame = new Runnable() {
        @Override
        public void run() {
            requestDecode();
        }
    };

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.zxing_scanner_activity);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("扫一扫");
        mStatusText = findViewByID(R.id.zxingStatusText);
        mStatusText.setText("将二维码放入框内，即可自动扫描");

        // Limits decoding to QR codes, trades speed for accuracy with TRY_HARDER, and decodes text
        // content as UTF-8.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        mReader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mScanning = true;
        // Posted rather than called, so the first request runs after onResume returns.
        mScanHandler.post(mRequestFrame);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScanning = false;
        // Cancels only a request still waiting in the queue; a decode already running still posts
        // its result, which onFrameDecoded drops because mScanning is now false.
        mScanHandler.removeCallbacks(mRequestFrame);
    }

    /**
     * 取一帧在后台线程解码; 同一时间只解一帧
     */
    private void requestDecode() {
        if (!mScanning || mDecoding || !isAvailable()) {
            return;
        }
        // Cleared only inside the posted result runnable, so a new request is refused until the
        // previous frame's result has been handled on the main thread.
        mDecoding = true;
        ThreadPoolFactory.postBackgroundRunnable(new Runnable() {
            @Override
            public void run() {
                final String text = decodeFrame(CameraManager.requestPreviewFrame());
                mScanHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mDecoding = false;
                        onFrameDecoded(text);
                    }
                });
            }
        });
    }

    /**
     * @return 二维码的文字, 没有帧或帧里没有二维码时为 null
     */
    private String decodeFrame(CameraManager.PreviewFrame frame) {
        if (frame == null) {
            return null;
        }
        // Wraps the whole frame, offset 0,0 at full width and height, without mirroring; the
        // luminance source reads the Y (brightness) plane of the YUV data.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame.data, frame.width, frame.height,
                0, 0, frame.width, frame.height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            Result result;
            // Consecutive pool tasks share one reader, so decode and reset each run under its
            // lock.
            synchronized (mReader) {
                result = mReader.decodeWithState(bitmap);
            }
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        } catch (ReaderException e) {
            Logx.d("ZxingScannerActivity decode failed:" + e);
            return null;
        } finally {
            synchronized (mReader) {
                mReader.reset();
            }
        }
    }

    private void onFrameDecoded(String text) {
        if (!mScanning || !isAvailable()) {
            return;
        }
        if (text == null) {
            // Each retry waits 300 ms after the previous result, so attempts come at most a little
            // over three times a second.
            mScanHandler.postDelayed(mRequestFrame, RETRY_DELAY_MILLIS);
        } else {
            Logx.d("ZxingScannerActivity decoded:" + text);
            // Cleared before handleDecode so no further frame is requested even if the activity
            // stays open.
            mScanning = false;
            handleDecode(text);
        }
    }

    /**
     * 解出二维码后调用; 默认以 RESULT_OK 返回文字(Intent.EXTRA_TEXT)并关闭页面
     */
    protected void handleDecode(String text) {
        Intent data = new Intent();
        data.putExtra(Intent.EXTRA_TEXT, text);
        setResult(RESULT_OK, data);
        finish();
    }
}

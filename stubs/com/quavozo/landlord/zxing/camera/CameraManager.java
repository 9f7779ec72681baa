package com.quavozo.landlord.zxing.camera;

import android.util.Log;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stand-in for the device camera the QR scanner (zxing/ZxingScannerActivity) reads. The camera
 * "sees" the picture file named by one setting, the Java system property {@value #SETTING} (a PNG,
 * JPEG, GIF or BMP path); with the setting unset, or the file missing or unreadable, the camera
 * sees nothing. The API, one call:
 * <pre>
 *   CameraManager.PreviewFrame frame = CameraManager.requestPreviewFrame(); // null: nothing seen
 *   LuminanceSource source = new PlanarYUVLuminanceSource(frame.data, frame.width, frame.height,
 *           0, 0, frame.width, frame.height, false);
 * </pre>
 * A frame is what a camera preview hands over: NV21 bytes, the luminance (Y) plane of
 * width x height first, then the colour plane (grey, as zxing reads only luminance). The setting is
 * read again on every call, so a test can change the picture between frames.
 */
public final class CameraManager {

    public static final String SETTING = "landlord.camera.picture";

    private static final String TAG = "CameraManager";

    public static final class PreviewFrame {
        public final byte[] data;
        public final int width;
        public final int height;

        PreviewFrame(byte[] data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
        }
    }

    private CameraManager() {
    }

    public static PreviewFrame requestPreviewFrame() {
        String path = System.getProperty(SETTING);
        if (path == null || path.trim().length() == 0) {
            return null;
        }
        BufferedImage image;
        try {
            image = ImageIO.read(new File(path.trim()));
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + path + ": " + e);
            return null;
        }
        if (image == null) {
            Log.w(TAG, "not a picture: " + path);
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int lumaSize = width * height;
        byte[] data = new byte[lumaSize + 2 * ((width + 1) / 2) * ((height + 1) / 2)];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = image.getRGB(x, y);
                int r = (rgb >> 16) & 0xff;
                int g = (rgb >> 8) & 0xff;
                int b = rgb & 0xff;
                int alpha = (rgb >>> 24) & 0xff;
                // A transparent pixel shows the white behind the picture.
                int luma = (r * 299 + g * 587 + b * 114) / 1000;
                luma = (luma * alpha + 255 * (255 - alpha)) / 255;
                data[y * width + x] = (byte) luma;
            }
        }
        for (int i = lumaSize; i < data.length; i++) {
            data[i] = (byte) 128;
        }
        return new PreviewFrame(data, width, height);
    }
}

/*
 * Wraps android.hardware.Camera for the scanner as a process-wide singleton, which init must
 * create before getInstance returns non-null. The expected order is openDriver and startPreview,
 * then repeated requestPreviewFrame calls that each deliver one frame to a Handler. Last comes
 * closeDriver, which stops preview and releases the camera. buildLuminanceSource rotates each
 * frame and crops it to the square from getFramingRect, so the decoder sees only the viewfinder
 * area. The previewing flag makes repeated start and stop calls do nothing.
 */
package com.bratelio.cashier.google.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * 扫码相机：打开/关闭相机，预览，取预览帧，闪光灯和取景框
 */
public final class CameraManager {

    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private Point previewSize;
    private Rect framingRect;
    private boolean previewing;

    public static void init(Context context) {
        if (cameraManager == null) {
            // Storing the application context means the singleton keeps no reference to any
            // Activity passed in.
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager getInstance() {
        // Returns null until init has run.
        return cameraManager;
    }

    private CameraManager(Context context) {
        this.context = context;
    }

    /**
     * 打开相机并把预览输出到 holder；竖屏显示，预览帧仍是横向的
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        // A second call while the camera is open does nothing, so the holder and parameters from
        // the first call stay in effect.
        if (camera != null) {
            return;
        }
        // Camera.open() opens the first back-facing camera and returns null when the device has
        // none.
        camera = Camera.open();
        if (camera == null) {
            throw new IOException("no camera");
        }
        camera.setPreviewDisplay(holder);
        Camera.Parameters parameters = camera.getParameters();
        // If no size qualifies, the camera keeps its default preview size.
        Camera.Size size = findPreviewSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        // Rotates only the on-screen preview; the frame bytes given to callbacks keep the sensor
        // layout, which is why buildLuminanceSource rotates them itself.
        camera.setDisplayOrientation(90);
        // Reads back the size the camera actually applied, which requestPreviewFrame later reports
        // as the frame width and height.
        Camera.Size used = camera.getParameters().getPreviewSize();
        previewSize = new Point(used.width, used.height);
    }

    public void closeDriver() {
        if (camera != null) {
            // Stopping preview before release also clears any pending one-shot callback.
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Clearing the callback first keeps a frame requested earlier from being delivered
            // after preview stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * 下一帧预览数据以 message 发给 handler：obj 为数据，arg1/arg2 为帧宽高
     */
    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            // One-shot: each call delivers a single frame, so the decoder must call again after
            // every frame it could not read.
            camera.setOneShotPreviewCallback((data, c) ->
                    handler.obtainMessage(message, previewSize.x, previewSize.y, data).sendToTarget());
        }
    }

    public void setTorch(boolean on) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    /**
     * 取景框：屏幕中间的正方形，边长为屏幕宽的 5/8
     */
    public Rect getFramingRect() {
        // Computed once and cached, so later changes to the display metrics do not move it.
        if (framingRect == null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Uses the shorter screen side. Example: a 1080x1920 screen gives side 675, left 202
            // and top 622, so the rect runs from (202,622) to (877,1297).
            int side = Math.min(dm.widthPixels, dm.heightPixels) * 5 / 8;
            int left = (dm.widthPixels - side) / 2;
            int top = (dm.heightPixels - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * 把横向的预览帧转成竖向，再裁出取景框对应的部分
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // Only the first width*height bytes are read, the luminance plane of the default NV21
        // preview format; the chroma data after it is ignored.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Source pixel (x, y) goes to row x, column height-1-y of a frame that is height
                // wide. Example: with width 4 and height 2, (0,0) lands at index 1 and (0,1) at
                // index 0.
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Rect frame = getFramingRect();
        // 竖向后宽为 height，高为 width
        int left = frame.left * height / dm.widthPixels;
        int top = frame.top * width / dm.heightPixels;
        int right = frame.right * height / dm.widthPixels;
        int bottom = frame.bottom * width / dm.heightPixels;
        // The data width and height passed here are swapped (height, width) to match the rotated
        // buffer; no horizontal mirroring is applied.
        return new PlanarYUVLuminanceSource(rotated, height, width, left, top, right - left, bottom - top, false);
    }

    /**
     * 选最接近屏幕宽高比、不超过 1920 宽的预览尺寸
     */
    private Camera.Size findPreviewSize(List<Camera.Size> sizes) {
        // A null list leaves the camera's default size in place.
        if (sizes == null) {
            return null;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Long side over short side, e.g. 1920/1080 ≈ 1.78, compared below with each size's
        // width/height.
        float screenRatio = (float) Math.max(dm.widthPixels, dm.heightPixels) / Math.min(dm.widthPixels, dm.heightPixels);
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            if (size.width > 1920) {
                continue;
            }
            float diff = Math.abs((float) size.width / size.height - screenRatio);
            // Ties on ratio go to the larger width, using exact float equality. Example: 1280x720
            // and 1920x1080 both give 16/9, so 1920x1080 wins, while 2560x1440 is already skipped
            // by the width cap.
            if (best == null || diff < bestDiff || (diff == bestDiff && size.width > best.width)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }
}

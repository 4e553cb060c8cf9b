/*
 * Runs the scan loop between the main thread and a private decode thread. Here the handler asks
 * CameraManager for one preview frame addressed to decodeHandler. The decode thread builds a
 * cropped luminance source, runs MultiFormatReader, and posts DECODE_SUCCEEDED or DECODE_FAILED
 * back. A failure requests the next frame while the state is still PREVIEW. A success stops the
 * loop until R.id.restart_preview arrives, and quitSynchronously sets DONE so no further frame is
 * requested.
 */
package com.bratelio.cashier.google.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.generic_oem.cashier.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.bratelio.cashier.google.zxing.activity.CaptureActivity;
import com.bratelio.cashier.google.zxing.camera.CameraManager;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * 扫码界面的消息处理：在解码线程里用 MultiFormatReader 解预览帧，结果交回 CaptureActivity
 */
public final class CaptureActivityHandler extends Handler {

    /**
     * What-codes used only between this handler and its decode thread; restarts use a resource id
     * instead.
     */
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final CaptureActivity activity;
    private final MultiFormatReader multiFormatReader;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private State state;

    public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        // The main looper makes handleMessage, and so the activity callbacks, run on the UI thread
        // whatever thread builds this handler.
        super(Looper.getMainLooper());
        this.activity = activity;
        // A null or empty format list falls back to these eleven formats.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<>(Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
                    BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
                    BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
                    BarcodeFormat.CODABAR, BarcodeFormat.ITF));
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        // Without a character-set hint, zxing uses its own guess of the text encoding.
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        multiFormatReader = new MultiFormatReader();
        // Hints are set once here; decodeWithState reuses them for every frame.
        multiFormatReader.setHints(hints);

        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        // Decoding runs on this thread's looper, so frame processing does not block the UI.
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == DECODE) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };

        // Starting as SUCCESS lets restartPreviewAndDecode pass its guard and request the first
        // frame. Preview must already be running, since requestPreviewFrame does nothing unless
        // the camera is open and previewing.
        state = State.SUCCESS;
        CameraManager.getInstance().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == DECODE_SUCCEEDED) {
            state = State.SUCCESS;
            // With the state at SUCCESS, no further frame is requested until a restart message
            // arrives.
            activity.handleDecode((Result) message.obj, null);
        } else if (message.what == DECODE_FAILED) {
            // 没解出来，继续取下一帧
            if (state == State.PREVIEW) {
                // After quitSynchronously the state is DONE, so a late failure requests nothing.
                CameraManager.getInstance().requestPreviewFrame(decodeHandler, DECODE);
            }
        }
    }

    public void quitSynchronously() {
        state = State.DONE;
        CameraManager.getInstance().stopPreview();
        // join waits at most 500 ms for the decode thread to finish its current frame; an
        // interruption is ignored and shutdown continues.
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        // Drops any results the decode thread has already queued.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    /**
     * 只在上一次解码成功之后重新开始，正在解码时收到的重启消息被忽略
     */
    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.getInstance().requestPreviewFrame(decodeHandler, DECODE);
            // The viewfinder is redrawn only when a new scan cycle actually starts.
            activity.drawViewfinder();
        }
    }

    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                    CameraManager.getInstance().buildLuminanceSource(data, width, height)));
            rawResult = multiFormatReader.decodeWithState(bitmap);
        } catch (ReaderException re) {
            // 本帧没有码
        } finally {
            // reset in finally clears the reader's per-frame state whether or not a code was
            // found.
            multiFormatReader.reset();
        }
        // Sent from the decode thread to this handler, so the result is handled on the main
        // looper.
        if (rawResult != null) {
            obtainMessage(DECODE_SUCCEEDED, rawResult).sendToTarget();
        } else {
            obtainMessage(DECODE_FAILED).sendToTarget();
        }
    }
}

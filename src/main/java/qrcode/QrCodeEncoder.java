/*
 * Turns text into a QR code bitmap: zxing builds a bit matrix using UTF-8 and an error correction
 * level that depends on whether a logo is given, the matrix is copied pixel by pixel into an ARGB
 * bitmap, and a logo, when present, is drawn over the center. The four public methods only choose
 * between a margin and a logo and all pass through createQrCode; none of them takes both.
 */
package qrcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * 生成二维码图片（黑码白底）；margin 为四周留白的模块数，null 用 zxing 默认的 4；logo 画在中间
 */
public class QrCodeEncoder {

    /**
     * Same result as encodeQrCode with a margin; no logo is drawn.
     */
    public static Bitmap encode(String content, int width, int height, String margin) {
        return createQrCode(content, width, height, margin, null);
    }

    public static Bitmap encodeQrCode(String content, int width, int height, String margin) {
        return createQrCode(content, width, height, margin, null);
    }

    /**
     * With a logo the margin hint is never set, so the writer's default quiet zone is used.
     */
    public static Bitmap encodeQrCode(String content, int width, int height, Bitmap logo) {
        return createQrCode(content, width, height, null, logo);
    }

    public static Bitmap encodeAsBitmap(String content, int width, int height, Bitmap logo) {
        return createQrCode(content, width, height, null, logo);
    }

    /**
     * 内容为空或编码失败时返回 null
     */
    private static Bitmap createQrCode(String content, int width, int height, String margin, Bitmap logo) {
        // Null or empty content returns null before any encoding work.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // 中间盖了 logo 时用最高纠错级别
        hints.put(EncodeHintType.ERROR_CORRECTION, logo == null ? ErrorCorrectionLevel.M : ErrorCorrectionLevel.H);
        // A null or empty margin leaves the hint out; any other string is handed to zxing as the
        // quiet zone width.
        if (!TextUtils.isEmpty(margin)) {
            hints.put(EncodeHintType.MARGIN, margin);
        }
        BitMatrix matrix;
        try {
            // The writer returns a matrix at least width by height; only its top-left width by
            // height cells are read below.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        // One ARGB value per pixel in row order: pixel (x, y) sits at y * width + x, so a 200 by
        // 200 code needs 40000 entries.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals width because the array has no gap between rows.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            // logo 占二维码宽高的 1/5
            int logoW = width / 5;
            int logoH = height / 5;
            int left = (width - logoW) / 2;
            int top = (height - logoH) / 2;
            // A null source rect draws the whole logo, scaled to fit the box.
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + logoW, top + logoH), null);
        }
        return bitmap;
    }
}

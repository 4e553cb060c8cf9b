/*
 * Finds a code of any format MultiFormatReader supports in a bitmap: its pixels become luminance
 * values, HybridBinarizer turns those into black and white, and the reader tries each format in
 * turn.
 */
package scanutil;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.HybridBinarizer;
import com.bratelio.cashier.google.zxing.decoding.BitmapLuminanceSource;

import java.util.EnumMap;
import java.util.Map;

/**
 * 识别图片中的二维码/条码
 */
public class QrCodeUtils {

    /**
     * 返回码的内容，没有识别出码时返回 null
     */
    public static String decode(Bitmap bitmap) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // The charset hint tells the reader to read byte-mode text as UTF-8.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // TRY_HARDER makes the reader spend more time looking for a code before giving up.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(bitmap)));
        try {
            return new MultiFormatReader().decode(binaryBitmap, hints).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}

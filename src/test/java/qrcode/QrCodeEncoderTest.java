/*
 * Encodes a URL with Chinese query text into QR bitmaps with QrCodeEncoder, once plain and once
 * with a logo. It decodes each with zxing's QRCodeReader and checks the text comes back unchanged.
 * NATIVE graphics mode gives the bitmaps real pixels for the reader to scan.
 */
package qrcode;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The QR images the app shows decode back to their text, with or without a logo in the middle. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels
public class QrCodeEncoderTest {

    /**
     * Copies the ARGB pixels row by row, with a stride equal to the width, into a luminance source
     * that HybridBinarizer thresholds. The reader throws if it finds no code, which fails the
     * test.
     */
    private static String read(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void encodedQrCodeReadsBack() throws Exception {
        // The Chinese characters check that multi-byte text survives both encoding and decoding.
        String text = "https://pay.example.test/qr?sn=SN0042&商户=门店1";
        Bitmap plain = QrCodeEncoder.encode(text, 300, 300, "1");
        Bitmap logo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // A solid red 40x40 square is drawn over the 256x256 code. The second read passes only if
        // the code still decodes with those modules covered.
        logo.eraseColor(0xFFFF0000);
        Bitmap withLogo = QrCodeEncoder.encodeQrCode(text, 256, 256, logo);

        // The plain code must come out exactly the requested 300 px wide.
        assertEquals(300, plain.getWidth());
        assertEquals(text, read(plain));
        assertEquals(text, read(withLogo));
    }
}

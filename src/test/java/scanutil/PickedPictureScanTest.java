/*
 * Draws a zxing QR matrix into a 1000x1000 black-and-white bitmap and saves it as a PNG in the app
 * cache. It then loads the file through BitmapUtils.decodeSampledBitmap with a 500x500 request.
 * QrCodeUtils.decode must return the original text from the smaller bitmap.
 */
package scanutil;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** A QR code picked from the gallery is read the way the scanner reads it: sampled bitmap, then zxing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels
public class PickedPictureScanTest {

    @Test
    public void qrCodeInPickedPictureIsRead() throws Exception {
        String text = "https://pay.example.test/qr?sn=SN0042";
        // QRCodeWriter scales the code, quiet zone included, to the requested 1000x1000, so every
        // pixel below has a matrix cell to copy.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 1000, 1000);
        Bitmap picture = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 1000; y++) {
            for (int x = 0; x < 1000; x++) {
                picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "picked.png");
        // Try-with-resources closes the stream, so the whole PNG is on disk before it is read
        // back.
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Requesting 500x500 from a 1000-pixel picture is expected to halve it, which the width
        // check below confirms.
        Bitmap sampled = BitmapUtils.decodeSampledBitmap(app, Uri.fromFile(file), 500, 500);

        assertEquals(500, sampled.getWidth());
        // The halved image must still decode, so the downsampling has to keep the modules
        // distinct.
        assertEquals(text, QrCodeUtils.decode(sampled));
    }
}

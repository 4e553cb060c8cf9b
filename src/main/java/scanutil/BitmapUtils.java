/*
 * Reads an image from a content URI in two passes: first only its size, then its pixels at a
 * power-of-two sample size chosen from that size and the requested width and height. The stream is
 * opened again for the second pass because the first pass has already read it.
 */
package scanutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * 相册图片的读取
 */
public class BitmapUtils {

    /**
     * 按要求的宽高缩小采样读图，读不到时返回 null
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight and
            // allocates no pixels.
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            // 缩小一半仍不小于要求的宽高时继续缩小
            int inSampleSize = 1;
            // For a 4000 by 3000 image and a request of 1000 by 750: sample 2 gives 2000 by 1500,
            // sample 4 gives 1000 by 750, sample 8 would give 500 wide, so the size stays 4.
            while (options.outWidth / (inSampleSize * 2) >= reqWidth
                    && options.outHeight / (inSampleSize * 2) >= reqHeight) {
                inSampleSize *= 2;
            }
            // The result is at least the requested size on both sides unless the image is already
            // smaller, in which case the size stays 1.
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            // Only an IOException turns into null here.
            e.printStackTrace();
            return null;
        }
    }
}

/*
 * Moves Android Bitmaps into shared storage or byte arrays. Two MediaStore writers insert a JPEG
 * row under DCIM/Camera and return its content Uri, while saveBitmapToFile writes a PNG under
 * FileUtils.cameraDir and returns the path; two methods return PNG bytes. scaleBitmap shrinks an
 * image to fit a box turned to its orientation, and overlayBitmap draws one bitmap over a copy of
 * another. No state is shared between calls, and the save methods report failure by returning null
 * or an empty string.
 */
package com.bratelio.cashier.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtil {

    /**
     * Android Q, 保存bitmap到相机路径
     *
     * @param context
     * @param bitmap
     * @param fileName
     * @return
     */
    public static Uri insertImageToGallery(Context context, Bitmap bitmap, String fileName) {

        //配置ContentValues
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.DESCRIPTION, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // RELATIVE_PATH is only put from Q on, so on older releases the row is inserted without a
        // relative path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //设置路径
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + "Camera");
        }

        Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        Uri insertUri = resolver.insert(external, values);
        OutputStream os = null;
        try {
            os = resolver.openOutputStream(insertUri);
            // Quality 100 is passed, and the Uri is returned once the stream closes without an
            // exception.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.close();
            return insertUri;
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the stream is closed quietly and the inserted row is deleted, so no
            // empty entry is left in the gallery.
            IoUtils.closeQuietly(os);
            if (insertUri != null) {
                resolver.delete(insertUri, null, null);
            }
            return null;
        }
    }

    /**
     * 保存图片到系统相册
     *
     * @param context  上下文
     * @param bitmap   图片
     * @param fileName 文件名
     * @return 保存后的Uri
     */
    public static Uri saveImageToGallery(Context context, Bitmap bitmap, String fileName) {
        // Unlike insertImageToGallery, this rejects a null context, a null bitmap or a recycled
        // bitmap up front.
        if (context == null || bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        OutputStream os = null;

        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH,
                    Environment.DIRECTORY_DCIM + "/Camera");

            Uri uri = context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values
            );

            if (uri == null) {
                Log.e("ImageUtil", "MediaStore insert returned null");
                return null;
            }

            os = context.getContentResolver().openOutputStream(uri);
            if (os == null) {
                Log.e("ImageUtil", "Failed to open output stream");
                return null;
            }

            // JPEG quality 90; if compress reports failure, the new row is deleted before
            // returning null.
            boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
            if (!success) {
                Log.e("ImageUtil", "Bitmap compression failed");
                context.getContentResolver().delete(uri, null, null);
                return null;
            }

            return uri;

        } catch (IOException e) {
            Log.e("ImageUtil", "IO error while saving image", e);
            return null;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Log.w("ImageUtil", "Failed to close output stream", e);
                }
            }

        }
    }
    /**
     * 压缩
     *
     * @param bmp
     * @param needRecycle
     * @return
     */
    public static byte[] compressToPng(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // Recycling waits until after compress, since a recycled bitmap can no longer be read; bmp
        // must not be used afterwards when needRecycle is true.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 缩放图像
     *
     * @param src           源图
     * @param desiredWidth
     * @param desiredHeight
     * @return
     */
    public static Bitmap scaleBitmap(Bitmap src, int desiredWidth, int desiredHeight, boolean needRecycle) {
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        // The box is turned to the source's orientation: a portrait or square source gets the
        // larger desired side as height, and a landscape one gets it as width. Example: a
        // 1000x2000 source with desired 800x600 becomes a 600x800 box.
        if (srcWidth <= srcHeight) {
            if (desiredWidth > desiredHeight) {
                int tmp = desiredHeight;
                desiredHeight = desiredWidth;
                desiredWidth = tmp;
            }
        } else {
            if (desiredWidth < desiredHeight) {
                int tmp = desiredHeight;
                desiredHeight = desiredWidth;
                desiredWidth = tmp;
            }
        }

        float scalex = (float) desiredWidth / srcWidth;
        float scaley = (float) desiredHeight / srcHeight;
        // Keeping the smaller ratio fits the whole image in the box with its aspect ratio intact:
        // 600/1000 is 0.6 and 800/2000 is 0.4, so 0.4 is used and the int casts below give
        // 400x800.
        if (Float.compare(scalex, scaley) > 0) {
            scalex = scaley;
        }

        // A ratio of 1 or more means the source already fits, so the same instance is returned
        // without upscaling and without being recycled.
        if (Float.compare(scalex, 1.0f) >= 0) {
            return src;
        }

        int dstWidth = (int) (src.getWidth() * scalex);
        int dstHeight = (int) (src.getHeight() * scalex);
        try {
            Bitmap result = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            // A null source rect draws the whole source, stretched into the destination rect.
            Rect srcRect = null;
            RectF dstRect = new RectF(0, 0, dstWidth, dstHeight);
            canvas.drawBitmap(src, srcRect, dstRect, null);
            if (needRecycle) {
                src.recycle();
            }
            return result;
        } catch (OutOfMemoryError e) {
            // If the ARGB_8888 allocation runs out of memory, the source is returned unscaled and
            // is not recycled.
            e.printStackTrace();
            return src;
        }
    }


    /**
     * Encodes like compressToPng but without the recycle option; closing a ByteArrayOutputStream
     * keeps its buffer, so toByteArray after close still returns every byte.
     */
    public static byte[] toPngBytes(Bitmap bmp) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);


        try {
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] imageBytes = bos.toByteArray();// 返回 byte数组
        return imageBytes;
    }

    /**
     * 合成两个图片<br/>
     * @param backgroundBmp
     * @param overlapBmp
     */
    public static Bitmap overlayBitmap(@Nullable Bitmap backgroundBmp, @Nullable Bitmap overlapBmp, int x, int y) {
        // The result takes the background's size and config. The background is drawn at the origin
        // through an identity Matrix, then the overlay is drawn with its top-left corner at (x,
        // y), and any part past the edges is clipped.
        Bitmap bitmap = Bitmap.createBitmap(backgroundBmp.getWidth(), backgroundBmp.getHeight(), backgroundBmp.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(backgroundBmp, new Matrix(), null);
        canvas.drawBitmap(overlapBmp, x, y, null);
        return bitmap;
    }

    /**
     * 保存bitmap到对应路径
     *
     * @param filename
     * @param bitmap
     * @return
     */
    public static String saveBitmapToFile(String filename, Bitmap bitmap) {
        // The path is a plain concatenation of FileUtils.cameraDir, the name and .png, and
        // createFileByPath runs before the stream is opened.
        String path = FileUtils.cameraDir +
                filename + ".png";
        FileUtils.createFileByPath(path);
        FileOutputStream fileOutput = null;
        try {
            fileOutput = new FileOutputStream(new File(path));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutput);
            fileOutput.flush();
            fileOutput.close();
        } catch (IOException e) {
            e.printStackTrace();
            // An IO failure returns an empty string rather than null.
            return "";
        }
        return path;
    }
}

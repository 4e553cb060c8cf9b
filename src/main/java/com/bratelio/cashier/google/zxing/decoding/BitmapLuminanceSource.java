/*
 * Adapts an Android Bitmap to zxing by copying all its ARGB pixels once into an int array and
 * forwarding row and matrix reads to an RGBLuminanceSource built from that copy. Later changes to
 * the bitmap do not reach this source.
 */
package com.bratelio.cashier.google.zxing.decoding;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;

/**
 * 把一张图片交给 zxing 解码
 */
public class BitmapLuminanceSource extends LuminanceSource {

    private final LuminanceSource source;

    public BitmapLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());
        int[] pixels = new int[getWidth() * getHeight()];
        // A stride of getWidth() packs the rows back to back, matching the width given to
        // RGBLuminanceSource.
        bitmap.getPixels(pixels, 0, getWidth(), 0, 0, getWidth(), getHeight());
        source = new RGBLuminanceSource(getWidth(), getHeight(), pixels);
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        return source.getRow(y, row);
    }

    @Override
    public byte[] getMatrix() {
        return source.getMatrix();
    }
}

/*
 * Renders a fixed 480 by 640 poster with the name, a QR code for url, the description, amount and
 * serial number, and saves it to the gallery. setValue fills the fields; saveToPic then draws and
 * stores the image on a background thread and reports each stage to the handler, which shows a
 * toast. Below Android 10 the image is written to a file and announced to the media scanner; on
 * Android 10 and above it is inserted into the gallery directly.
 */
package com.bratelio.cashier.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.bratelio.cashier.utils.BitmapUtil;
import com.bratelio.cashier.utils.DateUtils;
import com.bratelio.cashier.utils.MoneyUtils;
import com.bratelio.cashier.utils.ToastUtils;

import java.io.File;

import qrcode.QrCodeEncoder;

/**
 * 收款码图片：名称、二维码、说明（金额）和编号画成一张图存到相册
 */
public class MyQRCodeView extends View {
    private static final int WIDTH = 480;
    private static final int HEIGHT = 640;
    private static final int QR_SIZE = 320;

    /**
     * These fields are set by setValue and read by drawPoster on the saving thread; amount is only
     * ever assigned by the six-argument setValue.
     */
    String name;
    String amount;
    String desc;
    String serialNo;
    String url;
    Uri saveUri;

    public MyQRCodeView(Context context) {
        super(context);
    }

    public void setValue(String name, String serialNo, String qrUrl) {
        this.name = name;
        this.serialNo = serialNo;
        this.url = qrUrl;
    }

    /**
     * 与收款码详情页一致：数币设备和没有金额+说明时说明处显示门店名，否则显示说明和金额
     */
    public void setValue(String storeName, String collectionContent, String amt, String serialNo, String qrUrl, boolean dcepDevice) {
        setValue(storeName, serialNo, qrUrl);
        // All three conditions are needed for the amount line: a non-DCEP device with a non-empty
        // amt and content draws both lines, while an empty amt falls back to the store name and
        // leaves amount unassigned.
        if (!dcepDevice && !TextUtils.isEmpty(amt) && !TextUtils.isEmpty(collectionContent)) {
            desc = collectionContent;
            amount = "¥" + MoneyUtils.parseAmount(amt);
        } else {
            desc = storeName;
        }
    }

    /**
     * 先发 1（保存中），在子线程画图并保存，保存后发 2，图建不出来发 0
     */
    public void saveToPic() {
        handler.obtainMessage(1).sendToTarget();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // RGB_565 has no alpha channel, which suits the opaque white poster and uses half
                // the memory of ARGB_8888.
                Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.RGB_565);
                if (bitmap == null) {
                    handler.obtainMessage(0).sendToTarget();
                    return;
                }
                drawPoster(new Canvas(bitmap));
                // VERSION_CODES.Q is Android 10, from which the gallery insert replaces the
                // file-plus-scan branch.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    String filePath = BitmapUtil.saveBitmapToFile("QRCode" + DateUtils.getCurrentMillis(), bitmap);
                    saveUri = Uri.fromFile(new File(filePath));
                    // The scan broadcast asks the media scanner to index the new file so it shows
                    // up in the gallery.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(saveUri);
                    getContext().sendBroadcast(intent);
                } else {
                    saveUri = BitmapUtil.insertImageToGallery(getContext(), bitmap, "QRCode" + DateUtils.getCurrentMillis());
                }
                // Message 2 is sent from both branches; the handler tells success from failure by
                // whether saveUri is null.
                handler.obtainMessage(2).sendToTarget();
            }
        }).start();
    }

    private void drawPoster(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF333333);
        paint.setTextAlign(Paint.Align.CENTER);
        float centerX = WIDTH / 2f;

        // Text sizes are raw pixels on the fixed-size bitmap, not scaled by density, so the poster
        // is the same on every device.
        paint.setTextSize(28);
        if (!TextUtils.isEmpty(name)) {
            canvas.drawText(name, centerX, 70, paint);
        }
        // The 320 px square code is centered at x = 80 and placed at y = 100, so it spans y 100 to
        // 420, above the description baseline at 470.
        Bitmap qrcode = QrCodeEncoder.encode(url, QR_SIZE, QR_SIZE, null);
        if (qrcode != null) {
            canvas.drawBitmap(qrcode, (WIDTH - QR_SIZE) / 2f, 100, null);
        }
        paint.setTextSize(24);
        if (!TextUtils.isEmpty(desc)) {
            canvas.drawText(desc, centerX, 470, paint);
        }
        if (!TextUtils.isEmpty(amount)) {
            paint.setTextSize(36);
            canvas.drawText(amount, centerX, 520, paint);
        }
        paint.setTextSize(20);
        paint.setColor(0xFF999999);
        if (!TextUtils.isEmpty(serialNo)) {
            canvas.drawText("No." + serialNo, centerX, 600, paint);
        }
    }

    /**
     * The handler belongs to the thread that constructs the view, so the toasts run there even
     * though the worker thread sends the messages.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                default:
                    ToastUtils.showContextToast(getContext(), "保存失败，请重试");
                    break;
                case 1:
                    ToastUtils.showContextToast(getContext(), "保存中…");
                    break;
                case 2:
                    if (saveUri == null)
                        ToastUtils.showContextToast(getContext(), "保存失败,存储空间是否已满");
                    else
                        ToastUtils.showContextToast(getContext(), "保存成功,请到相册查看");
                    break;
            }
        }
    };
}

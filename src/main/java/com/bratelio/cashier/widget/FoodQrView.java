/*
 * Shows a single QR code and saves it as a gallery image. Call setValue first so url holds the
 * text to encode. saveToPic encodes it on a worker thread, sizes the view to its content, renders
 * it into a bitmap and stores the bitmap. The Handler reports progress and outcome through toasts,
 * judging the outcome by the saveUri that the worker sets just before message 2.
 */
package com.bratelio.cashier.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.generic_oem.cashier.R;
import com.bratelio.cashier.utils.BitmapUtil;
import com.bratelio.cashier.utils.DateUtils;
import com.bratelio.cashier.utils.ToastUtils;

import java.io.File;

import qrcode.QrCodeEncoder;

/**
 * 美食券的独立二维码view
 */
public class FoodQrView extends FrameLayout {
    ImageView ivQRCode;
    /**
     * Text to encode; null until setValue runs.
     */
    String url;
    /**
     * Result of the latest save; null after a save that returned no Uri, which the Handler reports
     * as full storage.
     */
    Uri saveUri;

    public FoodQrView(@NonNull Context context) {
        super(context);
        iniView(context);
    }

    public FoodQrView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView(context);
    }

    public FoodQrView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniView(context);
    }

    private void iniView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_qr_food, this);
        ivQRCode = view.findViewById(R.id.iv_hb_qrcode);
    }

    public void saveToPic() {

        // Message 1 shows the saving toast at once, before the thread starts.
        handler.obtainMessage(1).sendToTarget();

        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap qrcode = QrCodeEncoder.encode(url, 320, 320, null);
                ivQRCode.setImageBitmap(qrcode);
                // Measuring with UNSPECIFIED and laying out from 0,0 gives the view its natural
                // size, which becomes the bitmap's width and height.
                measure(MeasureSpec.makeMeasureSpec(0,
                        MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
                Bitmap bitmap = Bitmap.createBitmap(getWidth(),
                        getHeight(), Bitmap.Config.RGB_565);
                if (bitmap == null) {
                    handler.obtainMessage(0).sendToTarget();
                    return;
                }
                Canvas canvas = new Canvas(bitmap);
                draw(canvas);
                // Before Android Q the bitmap is written to a file and a media scan broadcast is
                // sent for it. On Q and later it goes through BitmapUtil.insertImageToGallery,
                // whose Uri becomes saveUri.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    String filePath = BitmapUtil.saveBitmapToFile("foodQrImg" + DateUtils.getCurrentMillis(), bitmap);
                    saveUri = Uri.fromFile(new File(filePath));
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(saveUri);
                    getContext().sendBroadcast(intent);
                } else {
                    Uri fileUri = BitmapUtil.insertImageToGallery(getContext(), bitmap, "foodQrImg" + DateUtils
                            .getCurrentMillis());
                    saveUri = fileUri;
                }

                // Sent on both branches; success or failure is decided from saveUri in the
                // Handler.
                handler.obtainMessage(2).sendToTarget();
            }
        }).start();
    }

    public void setValue(String qrurl) {
        url = qrurl;
    }

    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                // Covers every code except 1 and 2, including the 0 sent when bitmap creation
                // yields null.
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

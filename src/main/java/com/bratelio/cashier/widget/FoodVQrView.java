/*
 * Renders a merchant name together with a QR code and saves the result as a gallery image. Call
 * setValue before saveToPic so the name is shown and url holds the text to encode. saveToPic does
 * the encoding, sizing and drawing on a new thread, then writes the bitmap by a path that depends
 * on the Android version. Progress and result reach the user as toasts from the Handler, which
 * reads the saveUri set by the worker before it sends message 2.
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
import android.widget.TextView;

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
 * 美食券区的视图View
 */
public class FoodVQrView extends FrameLayout {
    ImageView ivQRCode;
    TextView tvName;
    /**
     * Text placed into the QR code; null until setValue is called.
     */
    String url;
    /**
     * Uri of the latest saved image. If it is null after message 2, the Handler shows the storage
     * failure toast.
     */
    Uri saveUri;

    public FoodVQrView(@NonNull Context context) {
        super(context);
        iniView(context);
    }

    public FoodVQrView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView(context);
    }

    public FoodVQrView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniView(context);
    }

    private void iniView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_qr_v_food, this);
        ivQRCode = view.findViewById(R.id.iv_hb_qrcode);
        tvName = view.findViewById(R.id.tv_hb_mername);
    }

    public void saveToPic() {
        // Message 1 puts up the saving toast before any work is done.
        handler.obtainMessage(1).sendToTarget();


        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap qrcode = QrCodeEncoder.encode(url, 320, 320, null);
                ivQRCode.setImageBitmap(qrcode);
                // UNSPECIFIED measure specs let the layout choose its content size, and that size
                // becomes the bitmap's size.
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

                // Before Android Q the image is saved to a file and announced with a media scan
                // broadcast. On Q and later BitmapUtil.insertImageToGallery stores it and its
                // returned Uri is kept.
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

                // Sent whether or not a Uri was obtained; the Handler checks saveUri to choose the
                // message.
                handler.obtainMessage(2).sendToTarget();
            }
        }).start();

    }

    public void setValue(String merchantName, String qrurl) {
        tvName.setText(merchantName);
        url = qrurl;
    }


    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                // Handles every code other than 1 and 2, such as the 0 sent when no bitmap was
                // created.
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

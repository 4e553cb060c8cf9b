/*
 * Lays out a merchant name beside a QR code and saves the whole view as a gallery image. Call
 * setValue first to supply the name and the text to encode. saveToPic then encodes that text into
 * the image view, lays the view out at its own content size, draws it into a bitmap and stores it,
 * while the Handler shows progress and result toasts. The worker thread writes saveUri before it
 * sends message 2, and the Handler reads saveUri to pick the toast.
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
 * 美食券区的横版View
 */
public class FoodHQrView extends FrameLayout {
    ImageView ivQRCode;
    TextView tvName;
    /**
     * Text to encode; stays null until setValue is called.
     */
    String url;
    /**
     * Location of the latest save. The Handler treats null here, after message 2, as a storage
     * failure.
     */
    Uri saveUri;

    public FoodHQrView(@NonNull Context context) {
        super(context);
        iniView(context);
    }

    public FoodHQrView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView(context);
    }

    public FoodHQrView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniView(context);
    }

    private void iniView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_qr_h_food, this);
        ivQRCode = view.findViewById(R.id.iv_hb_qrcode);
        tvName = view.findViewById(R.id.tv_hb_mername);
    }

    public void saveToPic() {
        // Message 1 shows the saving toast before the background work starts.
        handler.obtainMessage(1).sendToTarget();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap qrcode = QrCodeEncoder.encode(url, 320, 320, null);
                ivQRCode.setImageBitmap(qrcode);
                // With UNSPECIFIED specs the view takes its natural content size, so the bitmap
                // matches the content whatever size the view has on screen.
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
                // Below Android Q the image goes to a file, and a media scan broadcast makes it
                // appear in the gallery. From Q on, the bitmap goes to
                // BitmapUtil.insertImageToGallery and the returned Uri is kept.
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

                // Sent on both branches; the Handler chooses between success and failure by
                // checking saveUri.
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
                // Any message other than 1 or 2 shows the retry toast, including the 0 sent when
                // no bitmap was created.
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

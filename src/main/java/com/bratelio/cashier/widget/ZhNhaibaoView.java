/*
 * Composite view showing a merchant name and a QR code that can export itself as an image into the
 * device gallery. Callers set the name and link with setValue before calling saveToPic. saveToPic
 * posts a "saving" toast, then on a new thread encodes the link as a QR bitmap, lays the view out
 * at its natural size and renders it into a bitmap. It saves that bitmap and reports through the
 * handler, which reads saveUri to choose the final toast.
 */
package com.bratelio.cashier.widget;

import android.annotation.SuppressLint;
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

public class ZhNhaibaoView extends FrameLayout {
	ImageView ivQRCode;
	TextView tvName;
	String url;
	/**
	 * Set by the worker thread on each save; a null value when code 2 arrives makes the handler
	 * report a storage failure.
	 */
	Uri saveUri;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Code 1 announces saving, 2 reports the save outcome, and any other code, including 0
			// from saveToPic, reports failure.
			switch (msg.what) {
				default:
					ToastUtils.showContextToast(getContext(), "保存失败，请重试");
					break;
				case 1:
					ToastUtils.showContextToast(getContext(), "保存中…");
					break;
				case 2:
					if (saveUri == null) {
						ToastUtils.showContextToast(getContext(), "保存失败,存储空间是否已满");
					} else {
						ToastUtils.showContextToast(getContext(), "保存成功,请到相册查看");
					}
					break;
			}
		}
	};

	public ZhNhaibaoView(@NonNull Context context) {
		super(context);
		iniView(context);
	}

	public ZhNhaibaoView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		iniView(context);
	}

	public ZhNhaibaoView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		iniView(context);
	}


	/**
	 * Every constructor inflates the same layout into this frame and keeps the QR image and name
	 * views for later use.
	 */
	private void iniView(Context context){
		View rootView = LayoutInflater.from(context).inflate(R.layout.view_zhnhb, this);
		ivQRCode = rootView.findViewById(R.id.iv_hb_qrcode);
		tvName = rootView.findViewById(R.id.tv_hb_mername);
	}

	public void saveToPic(){
		// Sent before the thread starts, so the saving toast is queued ahead of any result.
		handler.obtainMessage(1).sendToTarget();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Encodes the link stored by setValue as a 320x320 QR image.
				Bitmap bitmap = QrCodeEncoder.encodeAsBitmap(url, 320, 320, null);
				ivQRCode.setImageBitmap(bitmap);

				// Measuring with UNSPECIFIED specs and laying out at the measured size gives the
				// view concrete dimensions, even if it has not been laid out on screen. getWidth
				// and getHeight below then read those values.
				ZhNhaibaoView.this.measure(View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				ZhNhaibaoView.this.layout(0, 0, ZhNhaibaoView.this.getMeasuredWidth(),
						ZhNhaibaoView.this.getMeasuredHeight());

				Bitmap bm = Bitmap.createBitmap(ZhNhaibaoView.this.getWidth(),
						ZhNhaibaoView.this.getHeight(),
						Bitmap.Config.RGB_565);
				if (bm == null){
					handler.obtainMessage(0).sendToTarget();
					return;
				}
				Canvas bigCanvas = new Canvas(bm);
				// 把布局绘制到bigCanvas上
				ZhNhaibaoView.this.draw(bigCanvas);

				// Below Android 10 the bitmap goes to a file and a media-scan broadcast makes it
				// appear in the gallery. From Android 10 on, BitmapUtil inserts it into the
				// gallery and returns its Uri. The millisecond suffix keeps names distinct between
				// saves.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
					String filePath = BitmapUtil.saveBitmapToFile("ZyHbQRCode" + DateUtils.getCurrentMillis(), bm);
					saveUri = Uri.fromFile(new File(filePath));
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					intent.setData(saveUri);
					getContext().sendBroadcast(intent);
				} else {
					saveUri = BitmapUtil.insertImageToGallery(getContext(), bm, "ZyHbQRCode" + DateUtils.getCurrentMillis());
				}
				// Code 2 makes the handler check saveUri to pick the success or storage-full
				// message.
				handler.obtainMessage(2).sendToTarget();
			}
		}).start();
	}

	/**
	 * Wraps the name in 【】 brackets and stores the link that the next saveToPic encodes.
	 */
	public void setValue(String merName, String url){
		tvName.setText("【" + merName + "】");
		this.url = url;
	}

}

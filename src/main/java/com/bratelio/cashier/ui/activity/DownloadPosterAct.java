/*
 * Shows a store promotion poster whose QR code is built from the StoreCodeBean passed in the
 * intent, and saves poster plus QR as one image. setData reads the bean, sets the title, and
 * schedules a zero-length timer task that encodes the store code URL into a 140dp QR bitmap. The
 * save button requests WRITE_EXTERNAL_STORAGE with request code 100. Because callback(this) is
 * passed, AndPermission answers through the methods annotated with that code, and the granted path
 * calls savePoster. savePoster merges the two views' drawing caches into one bitmap, then writes
 * it after a two-step countdown: through the gallery insert on Android 10+, or to a file followed
 * by a media-scan broadcast on older versions.
 */
package com.bratelio.cashier.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.bean.StoreCodeBean;
import com.bratelio.cashier.infs.ResultConsumer;
import com.bratelio.cashier.infs.ThrowingRunnable;
import com.bratelio.cashier.utils.HandlerTaskTimer;
import com.bratelio.cashier.utils.DensityUtils;
import com.bratelio.cashier.utils.StatusBarUtils;
import com.bratelio.cashier.utils.DateUtils;
import com.bratelio.cashier.utils.ToastUtils;
import com.bratelio.cashier.utils.BitmapUtil;
import com.bratelio.cashier.utils.LogUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import qrcode.QrCodeEncoder;

/**
 下载海报的页面逻辑
 */


public class DownloadPosterAct extends ToolsBarActivity {

    private ImageView mIvPosterBg, mIvQrcode;
    private Button mBtnSavePoster;

    /**
     * Both timer tasks use this tag, so the QR-rendering task and the save task are registered
     * under the same name.
     */
    private String TAG_COUNTDOWN = "TAG_COUNTDOWN";

    /**
     * Empty until setData finds the bean; the QR task encodes whatever value this holds when it
     * runs.
     */
    private String qrContent = "";

    @Override
    public int getLayoutResID() {
        return R.layout.activity_download_poster;
    }

    /**
     * Null when the intent lacks the extra; the save button then only shows a failure toast and
     * never asks for permission.
     */
    private StoreCodeBean mSmartMarketSpreadResponseBean;

    /**
     * Called for request code 100 when permission is refused. It does nothing if the permissions
     * turn out to be held. If the user chose "don't ask again", it offers a dialog that opens the
     * app settings, using code 400.
     */
    @PermissionNo(100)
    private void getPermissionNo(List<String> data) {
        // 权限申请失败回调。
        if (AndPermission.hasPermission(this, data)) {
        } else if (AndPermission.hasAlwaysDeniedPermission(this, data)) {
            AndPermission.defaultSettingDialog(this, 400).setTitle("权限申请失败").setMessage("您拒绝了我们的授权，将不能正常使用收款功能，请在设置中授权！").setPositiveButton("好，去设置").show();
        }
    }

    /**
     * Even on the success callback the permission is re-checked, and the poster is saved only when
     * it is really held; otherwise the user is sent to settings.
     */
    @PermissionYes(100)
    private void getPermissionYes(List<String> data) {
        // 权限申请成功回调。
        if (AndPermission.hasPermission(this, data)) {
            savePoster();
        } else {
            AndPermission.defaultSettingDialog(this, 400).setTitle("权限申请失败").setMessage("请在设置中授权！").setPositiveButton("好，去设置").show();
        }
    }

    @Override
    public void initView() {
        super.initView();
        mIvPosterBg = v(R.id.iv_poster_bg);
        mIvQrcode = v(R.id.iv_download_qrcode);
        mBtnSavePoster = v(R.id.btn_save_poster);
        setOnClickListeners(mBtnSavePoster);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_save_poster) {
            // Permission is only requested when there is a poster to save; the request code 100
            // ties it to the annotated callbacks above.
            if (mSmartMarketSpreadResponseBean != null) {
                AndPermission.with(this)
                        .requestCode(100)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                                AndPermission.rationaleDialog(DownloadPosterAct.this, rationale).show();
                            }
                        })
                        .callback(this)
                        .start();
            } else {
                ToastUtils.showCenterToast("保存失败");
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(this);
    }

    /**
     * 保存海报到相册
     */
    private void savePoster() {
        ToastUtils.showCenterToast(getResources().getString(R.string.save_ing));//提示页面
        // Drawing caches must be enabled before getDrawingCache is called, or the views' rendered
        // bitmaps would not be available for merging.
        mIvPosterBg.setDrawingCacheEnabled(true);
        mIvQrcode.setDrawingCacheEnabled(true);
        // The QR bitmap is drawn over the poster background at offsets of 85dp and 222dp,
        // converted to pixels for the current screen density.
        Bitmap posterBitmap = BitmapUtil.overlayBitmap(mIvPosterBg.getDrawingCache(), mIvQrcode.getDrawingCache(),
                DensityUtils.dp2px(DownloadPosterAct.this, 85), DensityUtils.dp2px(DownloadPosterAct.this, 222));
        // The consumer only logs each tick. The runnable, whose log marks the countdown as
        // complete, performs the actual write once the two-step countdown ends.
        HandlerTaskTimer.getInstance()
                .newTask()
                .tag(TAG_COUNTDOWN)
                .delay(0, TimeUnit.SECONDS)
                .countDown(2)
                .build()
                .subscribe(new ResultConsumer<Long>() {
                    @Override
                    public void accept(Long result) throws Exception {
                        LogUtils.logDebugTag(TAG, result + " 秒后启动（点击暂停）startGoHomeHandlerTaskTimer");
                    }
                }, new ThrowingRunnable() {
                    @Override
                    public void run() throws Exception {
                        // On Android 10+ the image goes through the gallery insert; a null Uri is
                        // treated as a failed save.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//大于等于29 Android 10.0
                            Uri imgUri = BitmapUtil.insertImageToGallery(DownloadPosterAct.this, posterBitmap,
                                    "poster_img" + DateUtils.getCurrentMillis());
                            if (imgUri == null) {
                                showSaveFail(getResources().getString(R.string.save_fail));
                            } else {
                                showSaveSuc(getResources().getString(R.string.save_suc_to_album));
                            }
                        } else {
                            //低版本存储到图库
                            String path = BitmapUtil.saveBitmapToFile("poster_img" + DateUtils.getCurrentMillis(), posterBitmap);
                            LogUtils.logDebugTag(TAG, " 倒计时完成" + path);
                            // Releases the drawing caches enabled at the start of savePoster.
                            mIvPosterBg.setDrawingCacheEnabled(false);
                            mIvQrcode.setDrawingCacheEnabled(false);
                            if (!TextUtils.isEmpty(path)) {
                                String pathTail = path.substring(path.lastIndexOf("/") + 1, path.length());
                                showSaveSuc(getResources().getString(R.string.save_suc_to_album));
                                // The scan broadcast makes the media scanner index the new file,
                                // so it shows up in the gallery.
                                scanPhoto(DownloadPosterAct.this, path);
                            } else {
                                showSaveFail(getResources().getString(R.string.save_fail));
                            }
                        }
                    }
                })
                .start();
    }

    private void scanPhoto(Context ctx, String filepath) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(filepath);//filePath是文件的绝对路径
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        ctx.sendBroadcast(intent);//发送广播
    }

    /**
     * 保存失败
     */
    private void showSaveFail(String txt) {
        Toast.makeText(DownloadPosterAct.this, txt, Toast.LENGTH_LONG).show();
    }

    /**
     * 保存成功
     */
    private void showSaveSuc(String txt) {
        Toast.makeText(DownloadPosterAct.this, txt, Toast.LENGTH_LONG).show();
    }

    @Override
    public void setData() {
        super.setData();
        // This key must match the extra name used by whichever screen starts this activity; a
        // missing or differently typed extra leaves the bean null.
        mSmartMarketSpreadResponseBean = (StoreCodeBean) getIntent().getSerializableExtra("INTENT_PUT_KEY_SMART_MARK_SPREAD_QRCONTENT");

        if (mSmartMarketSpreadResponseBean != null) {
            qrContent = mSmartMarketSpreadResponseBean.getStoreCodeUrl();
            // Background, title and QR rendering are applied only when the bean is present;
            // without it the screen keeps its default look.
            mView.setBackgroundResource(R.color.white);
            setTitle(getResources().getString(R.string.download_poster));
            // countDown(0) means no ticks are waited for, and the runnable renders the QR code as
            // soon as the task completes.
            HandlerTaskTimer.getInstance()
                    .newTask()
                    .tag(TAG_COUNTDOWN)
                    .delay(0, TimeUnit.SECONDS)
                    .countDown(0)
                    .build()
                    .subscribe(new ResultConsumer<Long>() {
                        @Override
                        public void accept(Long result) throws Exception {
                            LogUtils.logDebugTag(TAG, result + " 秒后启动（点击暂停）startGoHomeHandlerTaskTimer");
                        }
                    }, new ThrowingRunnable() {
                        @Override
                        public void run() throws Exception {
                            LogUtils.logDebugTag(TAG, " 倒计时完成");
                            // The QR code is a square 140dp on each side in pixels, built from
                            // qrContent as read from the bean.
                            Bitmap mBitmap = QrCodeEncoder.encodeQrCode(qrContent, DensityUtils.dp2px(DownloadPosterAct.this, 140.0F),
                                    DensityUtils.dp2px(DownloadPosterAct.this, 140.0F), "1");
                            mIvQrcode.setImageBitmap(mBitmap);
                        }
                    })
                    .start();
        }
    }
}

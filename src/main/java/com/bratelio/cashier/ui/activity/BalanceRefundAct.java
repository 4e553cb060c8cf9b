/*
 * A screen for entering a balance refund, with a submit button that stays disabled until both
 * amount fields hold text; each field's MoneyTextWatcher reports changes to callBackEditext.
 * Submitting posts request 90, and on success the screen sets qrContent and opens a dialog that
 * shows it as a QR code. The dialog's buttons go through the same onClick as the screen: one saves
 * the QR image to the gallery after a two-second countdown, another closes the dialog. The dialog
 * views, including mIvQrcode, are bound only when balanceRefundDlg runs, so saving the QR code
 * depends on the dialog having been shown.
 */
package com.bratelio.cashier.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.generic_oem.cashier.R;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.infs.ResultConsumer;
import com.bratelio.cashier.infs.ThrowingRunnable;
import com.bratelio.cashier.utils.HandlerTaskTimer;
import com.bratelio.cashier.utils.MoneyTextWatcher;
import com.bratelio.cashier.utils.DensityUtils;
import com.bratelio.cashier.utils.StatusBarUtils;
import com.bratelio.cashier.utils.DateUtils;
import com.bratelio.cashier.utils.ToastUtils;
import com.bratelio.cashier.utils.BitmapUtil;
import com.bratelio.cashier.utils.LogUtils;
import com.bratelio.cashier.utils.ScreenUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;

import callback.EditTextCallback;

import org.json.JSONObject;

import qrcode.QrCodeEncoder;

public class BalanceRefundAct extends ToolsBarActivity implements EditTextCallback {

    private EditText etRefundBalance;
    private EditText etAmountPay;
    private EditText etHit;
    private Button btnSubmit;
    private TextView tvCalculator;
    private TextView tvBalanceAmt;
    private TextView tvFrozenAmt;
    /**
     * Text encoded into the dialog's QR code; onReqSuccess replaces it before the dialog is built.
     */
    private String qrContent = "666";
    /**
     * Tag under which the save countdown task is registered with HandlerTaskTimer.
     */
    private String  TAG_COUNTDOWN ="TAG_COUNTDOWN";

    /**
     * Holds the dialog shown last; each successful submit builds a new one and overwrites this
     * reference.
     */
    private AlertDialog mDialog;
    private  TextView tvDlgDownloadQrcode;
    private  TextView tvDlgSure;
    private  TextView tvDlgCalculateGuide;
    private  ImageView mIvQrcode  ; //去支付二维码


    private AlertDialog balanceRefundDlg() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.DialogTheme);
        // Because a parent is passed, inflate attaches the layout to the new FrameLayout and
        // returns that FrameLayout, which becomes the dialog content; findViewById still reaches
        // the children.
        View view = getLayoutInflater().inflate(R.layout.dialog_balance_refund, new FrameLayout(this));
        findViewDialog(view);

        // The QR image is drawn before the dialog is shown, so it appears already filled.
        createQrBitmap( mIvQrcode, qrContent);


        //《1》.设置 监听
        setOnClickListeners(tvDlgDownloadQrcode, tvDlgSure, tvDlgCalculateGuide, mIvQrcode);
        //《2》.Dialog 相关参数设置
        builder.setView(view);
        // builder.show() creates and displays the dialog; its window is adjusted afterwards, and a
        // tap outside does not close it.
        mDialog = builder.show();
        mDialog.setCanceledOnTouchOutside(false);
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) window.getAttributes();
        // Multiplying before dividing keeps integer precision: a 1080 px screen gives 1080 * 85 /
        // 100 = 918 px, while 85 / 100 alone would be 0.
        layoutParams.width =  (ScreenUtil.getScreenWidth(this) * 85)/100 ;
        window.setAttributes(layoutParams);
        return mDialog;
    }

    private void changeSubmitBtnBg(boolean isAllFilled) {
        if (isAllFilled) {
            btnSubmit.setBackgroundResource(R.color.colorPrimary);
        } else {
            btnSubmit.setBackgroundResource(R.color.c_FAF2CD);
        }
    }

    /**
     * Callers pass the same flag here and to changeSubmitBtnBg, so colour and enabled state stay
     * in step.
     */
    private void changeSubmitBtnDisabled(boolean isAllFilled) {
        btnSubmit.setEnabled(isAllFilled);
    }

    private void createQrBitmap(@Nullable ImageView v, String content) {
        // Both sides are 110 dp turned into pixels, so the code is square and keeps the same size
        // on any screen density.
        Bitmap memberByQrCodeBitmap = QrCodeEncoder.encode(content,
                DensityUtils.dpToPx(this, 110.0F),
                DensityUtils.dpToPx(this, 110.0F),
                "1");


        v.setImageBitmap(memberByQrCodeBitmap);
    }

    private void findViewDialog(View view) {
        tvDlgDownloadQrcode = view.findViewById(R.id.tv_download_qrcode);
        tvDlgSure = view.findViewById(R.id.tv_sure);
        tvDlgCalculateGuide = view.findViewById(R.id.tv_calculate_guide);
        mIvQrcode  = view.findViewById(R.id.iv_refund_qrcode); //去支付二维码


    }

    private void saveQrcode() {
        ToastUtils.showCenterToast(getResources().getString(R.string.save_ing));

        // The drawing cache captures the view's current pixels right away; the bitmap is taken
        // before the countdown starts and is saved when it ends.
        mIvQrcode.setDrawingCacheEnabled(true);
        final Bitmap bitmap = mIvQrcode.getDrawingCache();

        // 延迟2秒保存
        HandlerTaskTimer.getInstance().newTask().tag(TAG_COUNTDOWN)
                .delay(0L, TimeUnit.SECONDS)
                .countDown(2L)//2秒倒计时
                .build()
                .subscribe(new ResultConsumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                    }
                }, new ThrowingRunnable() {
                    @Override
                    public void run() throws Exception {
                        // Below Android 10 the image is written to a file and announced to the
                        // media scanner; from Android 10 on it is inserted through BitmapUtil, and
                        // a null Uri means failure.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            // The current time in milliseconds is added to the name so each save
                            // gets a distinct file.
                            String saveBitmapPath = BitmapUtil.saveBitmapToFile("refund_order_qrcode" + DateUtils.getCurrentMillis(), bitmap);
                            LogUtils.logDebugTag(TAG, " 倒计时完成" + saveBitmapPath);
                            mIvQrcode.setDrawingCacheEnabled(false);

                            // An empty path means the file could not be written.
                            if (!TextUtils.isEmpty(saveBitmapPath)) {
                                // The name is the part after the last slash, e.g. a path ending in
                                // /pics/a.png gives a.png.
                                String imgName = saveBitmapPath.substring(saveBitmapPath.lastIndexOf("/") + 1, saveBitmapPath.length());
                                String saveSuc =getResources().getString(R.string.save_suc_to_album);
                                showSaveSuc(saveSuc);
                                scanPhoto(BalanceRefundAct.this, saveBitmapPath);
                            } else {
                                String saveFail =getResources().getString(R.string.save_fail);
                                showSaveFail(saveFail);
                            }
                        } else {
                            Uri uri = BitmapUtil.insertImageToGallery(BalanceRefundAct.this, bitmap,  "poster_img" + DateUtils.getCurrentMillis());
                            if (null == uri) {
                                String saveFail =getResources().getString(R.string.save_fail);
                                showSaveFail(saveFail);
                            } else {
                                String saveSuc =getResources().getString(R.string.save_suc_to_album);
                                showSaveSuc(saveSuc);
                            }
                        }
                    }
                }).start();
    }

    private void scanPhoto(Context mContext, String mCurrentPhotoPath) {
        // The scan broadcast with a file Uri asks the media scanner to index the new file so the
        // gallery lists it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        mContext.sendBroadcast(mediaScanIntent);
    }

    private void showSaveFail(String msg){
        Toast.makeText(this,msg ,Toast.LENGTH_LONG).show();
    }
    private void showSaveSuc(String msg){
        Toast.makeText(this,msg ,Toast.LENGTH_LONG).show();
    }

    private void submitRefundInfo() {
        String refundAmt = etRefundBalance.getText().toString();
        String payFee = etAmountPay.getText().toString();
        String commoditoName = etHit.getText().toString();

        JSONObject object = new JSONObject();
        // Request code 90 is matched in onReqSuccess, which opens the QR dialog.
        post(90, object);
    }

    @Override
    public void callBackEditext(String text, int viewId) {
        switch (viewId) {
            case R.id.et_refund_balance:
                String amountPayTemp = etAmountPay.getText().toString();
                // Example: refund text 10.00 with an empty pay field gives false, so the button
                // stays disabled and uses the light background.
                boolean refund1 = TextUtils.isEmpty(text) || TextUtils.isEmpty(amountPayTemp);
                boolean b1 = !refund1;
                changeSubmitBtnBg(b1);
                changeSubmitBtnDisabled(b1);
                break;
            case R.id.et_amount_pay:
                String refundBalanceTemp = etRefundBalance.getText().toString();
                boolean refund = TextUtils.isEmpty(text) || TextUtils.isEmpty(refundBalanceTemp);
                boolean b = !refund;
                changeSubmitBtnBg(b);
                changeSubmitBtnDisabled(b);

                break;
            default:
                LogUtils.logErrorTag(getClass().getName(), "有异常");
                break;
        }
    }

    @Override
    public void initView() {
        super.initView();
        tvBalanceAmt = v(R.id.tv_balanceAmt);
        tvFrozenAmt = v(R.id.tv_frozenAmt);
        etRefundBalance = v(R.id.et_refund_balance);
        etAmountPay = v(R.id.et_amount_pay);
        etHit = v(R.id.et_hit);
        btnSubmit = v(R.id.btn_submit);
        tvCalculator = v(R.id.tv_calculator);
    }

    @Override
    public void onClick(int id) {
        super.onClick(id);
        // The calculator and guide ids fall through to a break and do nothing; the dialog's ids
        // arrive here because balanceRefundDlg registered them with setOnClickListeners.
        switch (id) {
            case R.id.tv_calculator:
            case R.id.tv_calculate_guide:
                break;
            case R.id.btn_submit:
                submitRefundInfo();
                break;

            case R.id.tv_download_qrcode: //保存图片
                saveQrcode();
                break;

            case R.id.tv_sure: //确定
                // mDialog stays null until the first successful submit.
                if(null != mDialog){
                    mDialog.dismiss();
                }
                break;

            default:
                LogUtils.logErrorTag(getClass().getName(), "有异常");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(this);
    }

    @Override
    public void onReqSuccess(int what, ResponseBean responseBean) {
        super.onReqSuccess(what, responseBean);
        if(90 == what){
            // 余额退款
           qrContent = "http://www.baidu.com";
            balanceRefundDlg();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setData() {
        super.setData();
        setTitle(getResources().getString(R.string.balance_refund));
        setRightText(getResources().getString(R.string.balance_refund_record));
        mView.setBackgroundResource(R.color.color_F5F5F5);
        // Each watcher reports back to callBackEditext with its own view id, which selects the
        // case there.
        etRefundBalance.addTextChangedListener(new MoneyTextWatcher(etRefundBalance).setCallBack(this));
        etAmountPay.addTextChangedListener(new MoneyTextWatcher(etAmountPay).setCallBack(this));
        setOnClickListeners(btnSubmit, tvCalculator);
        // Only the enabled state is set at start; the background keeps the layout's own value
        // until the first text change.
        changeSubmitBtnDisabled(false);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_balance_refund;
    }
}

/*
 * Shows a collection QR code for an amount and polls its payment status until the page moves to
 * PayingFragment. reFreshData (also run by the SET_AMOUNT event) or a tap on an empty code posts
 * request 8 with the amount and the saved remark. A successful reply stores the code, starts a
 * 2-second status poll driven by handler message 69, and encodes the bitmap on a worker thread
 * that hands it back through message 10. Polling stops on a final status or after five minutes.
 * onResume and onPause start and stop the poll and raise and restore screen brightness. The
 * accelerometer flips the root layout by 180 degrees.
 */
package com.bratelio.cashier.ui.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.generic_oem.cashier.R;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.QrCodeRequest;
import com.bratelio.cashier.bean.UserInfo;
import com.bratelio.cashier.bean.TradeResult;
import com.bratelio.cashier.google.zxing.activity.CaptureActivity;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.utils.PreferenceUtils;
import com.bratelio.cashier.utils.MoneyUtils;
import com.bratelio.cashier.utils.PlaceholderUtils;
import com.bratelio.cashier.utils.SensorsEventTracker;
import com.bratelio.cashier.utils.DensityUtils;
import com.bratelio.cashier.utils.LogUtils;
import com.bratelio.cashier.widget.MyQRCodeView;

import api.ApiConfig;

import java.lang.ref.WeakReference;
import java.util.Locale;

import qrcode.QrCodeEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;
import org.xutils.common.Callback.Cancelable;
import org.xutils.ex.HttpException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Listens to its own flip animators so that isPlayAnim blocks a second flip while one rotation is
 * still running.
 */
@ContentView(R.layout.frg_qrcode_cashier)
public class QRcodeCashierFrg extends BaseFrg implements Animator.AnimatorListener {

    @ViewInject(R.id.iv_qrcode)
    ImageView ivQRCode;
    @ViewInject(R.id.btn_save_qrcode)
    Button btnSaveQRcode;
    @ViewInject(R.id.ib_close)
    ImageButton ibClose;
    @ViewInject(R.id.tv_qrcode_num)
    TextView tvQRcodeNum;
    @ViewInject(R.id.view_root)
    LinearLayout mViewRoot;
    @ViewInject(R.id.tv_scan)
    TextView tvScan;
    @ViewInject(R.id.tv_merchant_name)
    TextView tvMerchantName;
    @ViewInject(R.id.tv_money)
    TextView tvMoney;
    @ViewInject(R.id.ll_hint)
    View llview;

    @ViewInject(R.id.iv_retry)
    ImageView ivRetry;

    /**
     * Set only when handler message 10 arrives; enlarge and the dialog's dismiss listener reuse
     * it.
     */
    Bitmap mBitmap;

    private MyHandler handler;

    /**
     * Handle of the latest status query; onPause cancels it, and onReqSuccess drops results for a
     * cancelled query.
     */
    private Cancelable mQueryPayStatusCancelable;
    /**
     * Delay between status polls, and the retry delay after a failed or unfinished query.
     */
    private int delayMillis = 2000;

    double amount;

    QrCodeRequest qrCode;

    /**
     * The enlarged image and its dialog are built on the first enlarge call and reused afterwards.
     */
    ImageView qrCodeClone;

    Dialog dialog;

    private SensorManager systemService;
    /**
     * True while the root layout is turned to 180 degrees; the sensor listener reads it to decide
     * which way to rotate.
     */
    private boolean reverse = false;
    private ObjectAnimator animatorReverse;
    private ObjectAnimator animatorReverse2;
    private boolean isPlayAnim = false;

    /**
     * Brightness saved in onResume before it is forced to maximum, and restored in onPause.
     */
    private float screenBrightness;
    Window window;
    WindowManager.LayoutParams layoutParams;

    /**
     * Holds the fragment only weakly, so delayed messages do not keep it alive; once it is
     * collected, messages are ignored. What 69 runs a status check and what 10 delivers an encoded
     * bitmap to the UI.
     */
    private static class MyHandler extends Handler {
        WeakReference<QRcodeCashierFrg> reference;

        public MyHandler(QRcodeCashierFrg frg) {
            reference = new WeakReference<>(frg);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (reference != null) {
                QRcodeCashierFrg frag = reference.get();
                if (frag == null) {
                    return;
                }
                switch (msg.what) {
                    case 69:
                        // 300 * 1000 ms is five minutes, counted from codeCreateTime, which is
                        // reset each time a new code arrives. Past that point the page closes with
                        // TIME_OUT instead of querying.
                        if (System.currentTimeMillis() - frag.codeCreateTime > 300 * 1000) {
                            frag.resultClose("TIME_OUT");
                        } else {
                            // queryPayStatus does not reschedule itself; the next poll is queued
                            // by onReqSuccess or onReqFailure.
                            frag.queryPayStatus();
                        }
                        break;
                    case 10:
                        // Applies the bitmap made on the worker thread, hides the retry spinner
                        // and enables saving.
                        frag.mBitmap = (Bitmap) msg.obj;
                        frag.ivQRCode.setImageBitmap(frag.mBitmap);
                        frag.ivRetry.setVisibility(View.GONE);
                        frag.btnSaveQRcode.setEnabled(true);
                        frag.btnSaveQRcode.setTextColor(frag.getColor(R.color.colorPrimary));
                        break;
                }
            }
        }
    }

    /**
     * Opens PayingFragment with the prepared bundle and finishes the hosting activity, so this
     * page does not remain behind it.
     */
    private void goPayStatusPage(String result, Bundle bundle) {
        FrgActivity.start(getContext(), PayingFragment.class.getName(), bundle);
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    private void sendMessage(int delayMillis) {
        if (handler != null) {
            // Removes any pending poll first, so at most one message 69 is queued at a time.
            handler.removeMessages(69);
            handler.sendEmptyMessageDelayed(69, delayMillis);
        }
    }

    private void queryPayStatus() {
        JSONObject object = new JSONObject();
        try {
            object.put("uuid", code);
            object.put("s", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No request is sent until request 8 has supplied a code; in that case nothing
        // reschedules, and polling starts again from the request 8 success path.
        if (!TextUtils.isEmpty(code)) {
            mQueryPayStatusCancelable = get(69, object);
        }
    }

    @Override
    public void initView() {
        super.initView();
        Bundle bundle = getArguments();
        // initSensor uses the injected mViewRoot and a non-null activity, so it must run after
        // super.initView.
        initSensor();
        handler = new MyHandler(this);
        if (bundle != null) {
            // The amount arrives as a double under "fragment_extra"; when the key is missing,
            // Bundle returns 0.0.
            amount = bundle.getDouble("fragment_extra");
            tvMoney.setText("¥" + MoneyUtils.formatScale(2, String.valueOf(amount)));
        }
        initEventBus();
        tvScan.setOnClickListener(this);
        UserInfo user = Applict.inst().getUserInfo();
        // Falls back to the user's mobile number when the merchant name is empty.
        tvMerchantName.setText(TextUtils.isEmpty(user.merchantName) ? user.mobile : user.merchantName);
        setOnClickListeners(ivQRCode);
        // Endless one-second turns of the retry icon about its centre, shown until request 8
        // answers and clearAnimation stops it.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        ivRetry.startAnimation(rotateAnimation);
        setOnClickListeners(ibClose);
    }

    /**
     * 收到关闭事件时结束页面
     */
    @Subscriber(tag = "CLOSE_CASHIER_FRAGMENT")
    private void closetFragment(ResponseBean responseBean) {
        getActivity().finish();
    }

    /**
     * 设置金额后显示新金额，并获取该金额的收款码
     */
    @Subscriber(tag = "SET_AMOUNT")
    private void setAmount(String amt) {
        // The string is parsed for the request amount and also formatted directly to two decimals
        // for display, then a new code is requested.
        amount = Double.valueOf(amt);
        tvMoney.setText("¥" + MoneyUtils.formatScale(2, amt));
        reFreshData();
    }

    @Override
    public String getTitle() {
        return "收款码";
    }

    Animation rotateAnimation;

    @SuppressLint("ResourceType")
    private void reverseView() {
        ObjectAnimator animator;
        // reverse true runs the 0→180 animator and false runs 180→0. The listener is removed
        // before it is added, so it is attached once.
        if (reverse) {
            animator = animatorReverse;
        } else {
            animator = animatorReverse2;
        }
        animator.removeListener(this);
        animator.addListener(this);
        animator.setDuration(600);
        animator.start();
    }

    @Override
    public void onClick(int id) {
        super.onClick(id);
        switch (id) {
            case R.id.ib_close:
                // Stores closeHint1 = true in preferences and hides the hint row.
                PreferenceUtils.putDefault(mActivity, "closeHint1", true);
                llview.setVisibility(View.GONE);
                break;
            case R.id.iv_qrcode:
                // With no code yet, a tap restarts the spinner and posts request 8 again on the
                // next UI pass; with a code, the tap opens the enlarged view.
                if (qrCode == null) {
                    ivRetry.startAnimation(rotateAnimation);
                    tvMerchantName.post(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("amt", amount);
                                jsonObject.put("remark", PreferenceUtils.getStringDefault(mActivity, "scan_remark"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            postForWeb(8, jsonObject.toString());
                        }
                    });
                } else {
                    enlarge();
                }
                break;
            case R.id.btn_billing_query:
                FrgActivity.start(mActivity, WebFrg.class.getName(),
                        WebFrg.setBundle(ApiConfig.UrlConstants.billingQuery), true);
                break;
            case R.id.tv_scan:
                SensorsEventTracker.getInstance().trackButtonClickDefault(SensorsEventTracker.qrCodeCollectPage, "扫顾客付款码");
                Intent intent = new Intent(mActivity, CaptureActivity.class);
                // Locale.US keeps a dot separator whatever the device locale; for example, 12.5
                // becomes "12.50". This page's activity then finishes.
                intent.putExtra("totalAmount", String.format(Locale.US, "%.2f", amount));
                intent.putExtra("from", "QRcodeCashierFrg");
                startActivity(intent);
                PlaceholderUtils.doNothing(mActivity, "SYT_Scan_ClickCollection");
                getActivity().finish();
                break;
            case R.id.btn_setamount:
                Intent intent2 = new Intent(mActivity, FrgActivity.class);
                intent2.putExtra("fragment_classname", SetAmountFrg.class.getName());
                // Started from the activity, so result code 2 is delivered to the activity and not
                // to this fragment.
                mActivity.startActivityForResult(intent2, 2);
                break;
            case R.id.btn_save_qrcode:
                // Saving needs a loaded code; any exception while drawing or saving the picture is
                // swallowed.
                if (qrCode == null) {
                    return;
                }
                try {
                    MyQRCodeView myQRCodeView = new MyQRCodeView(mActivity);
                    myQRCodeView.setValue(tvMerchantName.getText().toString(), qrCode.serialNo, qrCode.qrUrl);
                    myQRCodeView.saveToPic();
                } catch (Exception e) {

                }
                break;
        }
    }

    String code;
    /**
     * Starts at field creation, so the five-minute check has a base even before request 8 replies.
     */
    long codeCreateTime = System.currentTimeMillis();

    @Override
    public void onResume() {
        if (handler != null) {
            handler.removeMessages(69);
            // On resume the first poll comes after 1 second instead of the usual 2.
            handler.sendEmptyMessageDelayed(69, 1000);
        }
        Activity activity = getActivity();
        if (activity != null) {
            window = activity.getWindow();
            layoutParams = window.getAttributes();
            screenBrightness = layoutParams.screenBrightness;
            // 1f is full brightness, making the code easier to scan; the earlier value is restored
            // in onPause.
            layoutParams.screenBrightness = 1f;
            window.setAttributes(layoutParams);
            LogUtils.logErrorTag("screenBrightness", "======onResume=====" + screenBrightness);
        }
        super.onResume();
        Applict.activityName = SensorsEventTracker.qrCodeCollectPage;
        SensorsEventTracker.getInstance().trackPageShowWithPrepage(SensorsEventTracker.qrCodeCollectPage, "扫一扫页");
    }

    @Override
    public void reFreshData() {
        super.reFreshData();
        LogUtils.logError("====================");
        // Requests a fresh code for the current amount and saved remark; the reply is handled
        // under request code 8 in onReqSuccess.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("amt", amount);
            jsonObject.put("remark", PreferenceUtils.getStringDefault(mActivity, "scan_remark"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postForWeb(8, jsonObject.toString());

    }

    @Override
    public void onPause() {
        if (handler != null) {
            // Stops queued polls and cancels an in-flight query, so the page cannot navigate away
            // while paused; onResume restarts polling.
            handler.removeMessages(69);
        }
        if (mQueryPayStatusCancelable != null) {
            if (!mQueryPayStatusCancelable.isCancelled()) {
                mQueryPayStatusCancelable.cancel();
            }
        }
        if (window != null && layoutParams != null) {
            layoutParams.screenBrightness = screenBrightness;
            window.setAttributes(layoutParams);
        }
        super.onPause();
        SensorsEventTracker.getInstance().trackPageLength(SensorsEventTracker.qrCodeCollectPage, length_time);
    }

    @Override
    public void setData() {
        super.setData();
    }

    @Override
    public void onReqFailure(int requestCode, HttpException exception, String errorInfo) {
        super.onReqFailure(requestCode, exception, errorInfo);
        // A failed status query is retried after delayMillis.
        if (requestCode == 69) {
            sendMessage(delayMillis);
        }
    }

    @Override
    public void onReqSuccess(int requestCode, ResponseBean responseBean) {
        super.onReqSuccess(requestCode, responseBean);
        if (requestCode == 69) {
            // A query cancelled in onPause may still report back; its result is ignored.
            if (mQueryPayStatusCancelable != null) {
                if (mQueryPayStatusCancelable.isCancelled()) {
                    return;
                }
            }
            if (responseBean.reqSuccess()) {
                TradeResult tranSts = (TradeResult) responseBean.data;
                // PAYING moves to the payment page stamped with the current time and stops
                // polling. CLOSED, FAIL, CANCELED and SUCCESS are final and go through
                // resultClose. Any other status, or an unsuccessful reply, polls again in 2
                // seconds.
                if ("PAYING".equals(tranSts.tranSts)) {
                    Bundle bundle = new Bundle();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("amt", amount);
                        jsonObject.put("uuid", code);
                        jsonObject.put("type", "02");
                        jsonObject.put("time", System.currentTimeMillis());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    bundle.putString("fragment_extra", jsonObject.toString());
                    goPayStatusPage(tranSts.tranSts, bundle);
                    if (handler != null) {
                        handler.removeMessages(69);
                    }
                } else if ("CLOSED".equals(tranSts.tranSts) ||
                        "FAIL".equals(tranSts.tranSts) ||
                        "CANCELED".equals(tranSts.tranSts) ||
                        "SUCCESS".equals(tranSts.tranSts)) {
                    resultClose(tranSts.tranSts);
                } else {
                    sendMessage(delayMillis);
                }
            } else {
                sendMessage(delayMillis);
            }
        } else if (requestCode == 8) {
            ivRetry.clearAnimation();
            if (responseBean.reqSuccess()) {
                qrCode = (QrCodeRequest) responseBean.data;
                // The uuid becomes the polling key, and the five-minute window restarts from this
                // moment.
                code = qrCode.uuid;
                codeCreateTime = System.currentTimeMillis();
                sendMessage(delayMillis);
                tvQRcodeNum.setText(qrCode.serialNo);

                // The bitmap is 192 dp square, encoded off the main thread.
                final int width = DensityUtils.dpToPx(getContext(), 192);
                final String qrCodeUrl = qrCode.qrCodeUrl;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = QrCodeEncoder.encode(qrCodeUrl, width, width, null);
                        // Reads handler into a local, because onDestroyView may set the field to
                        // null; once it is null, the bitmap is dropped.
                        MyHandler h = handler;
                        if (h == null) {
                            return;
                        }
                        Message message = h.obtainMessage();
                        message.what = 10;
                        message.obj = bitmap;
                        h.sendMessage(message);
                    }
                }).start();
            }
        }
    }

    /**
     * Unlike the PAYING branch, this bundle carries the final status and the code's creation time
     * instead of the current time.
     */
    private void resultClose(String state) {
        Bundle bundle = new Bundle();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("amt", amount);
            jsonObject.put("uuid", code);
            jsonObject.put("type", "02");
            jsonObject.put("status", state);
            jsonObject.put("time", codeCreateTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bundle.putString("fragment_extra", jsonObject.toString());
        goPayStatusPage(state, bundle);
    }

    private void enlarge() {
        // Nothing can be enlarged before a bitmap exists. An existing dialog that is not showing
        // is reused with the latest bitmap.
        if (mBitmap == null) {
            return;
        }
        if (dialog != null && !dialog.isShowing()) {
            qrCodeClone.setImageBitmap(mBitmap);
            dialog.show();
            return;
        }
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dlg_qrcode, null);
        qrCodeClone = view.findViewById(R.id.iv_qrcode_big);
        qrCodeClone.setImageBitmap(mBitmap);
        dialog = new Dialog(mActivity, R.style.QrcodeDialog);
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        // The dialog content is sized to the full display; tapping the large image dismisses it,
        // and dismissal puts the bitmap back on the small image.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(display.getWidth(), display.getHeight());
        dialog.setContentView(view, params);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ivQRCode.setImageBitmap(mBitmap);
            }
        });
        qrCodeClone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onDestroyView() {
        if (handler != null) {
            // With handler null, sendMessage, onResume and the encoding thread no longer post
            // anything.
            handler = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // While true, the sensor listener starts no new flip.
        isPlayAnim = true;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        isPlayAnim = false;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        isPlayAnim = false;
    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    SensorEventListener orientationEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            LogUtils.logErrorTag("SensorEventListener", event.values.length);
            float[] values = event.values;
            float x = values[0];
            float y = values[1];
            float z = values[2];
            // The accelerometer's y value is about +9.8 when the device is upright and about -9.8
            // when it is upside down. Below -1 flips the view and above 1 flips it back, so the
            // band from -1 to 1 (device lying flat) changes nothing.
            if (y < -1 && !reverse && !isPlayAnim) {
                reverse = true;
                reverseView();
            }
            if (y > 1 && reverse && !isPlayAnim) {
                reverse = false;
                reverseView();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };

    private void initSensor() {
        // Registered here at normal rate and unregistered in onDestroy. Both animators rotate
        // mViewRoot.
        systemService = (SensorManager) getActivity().getSystemService(Activity.SENSOR_SERVICE);
        systemService.registerListener(orientationEventListener, systemService.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        animatorReverse = ObjectAnimator.ofFloat(mViewRoot, "rotation", 0, 180);
        animatorReverse2 = ObjectAnimator.ofFloat(mViewRoot, "rotation", 180, 0);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in initSensor; systemService is set in initView, so it is
        // present here after the view was created.
        systemService.unregisterListener(orientationEventListener);
        super.onDestroy();
    }

}

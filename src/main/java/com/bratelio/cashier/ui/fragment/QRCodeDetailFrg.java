/*
 * Shows one payment QR code passed in as a QrCodeRequest and lets the user save it as a picture.
 * The background, description and optional amount are chosen from the request's fields. initView
 * lays out the static parts and calls showQRCode, which encodes the URL on a worker thread. The
 * bitmap is handed to handler for display on the thread that owns it. An event tagged
 * BINDCODE_SUECCES closes the hosting activity.
 */
package com.bratelio.cashier.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.generic_oem.cashier.R;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.QrCodeRequest;
import com.bratelio.cashier.bean.UserInfo;
import com.bratelio.cashier.utils.DensityUtils;
import com.bratelio.cashier.utils.MoneyUtils;
import com.bratelio.cashier.utils.SensorsEventTracker;
import com.bratelio.cashier.widget.MyQRCodeView;

import java.io.Serializable;

import qrcode.QrCodeEncoder;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.frg_myqrcode)
public class QRCodeDetailFrg extends SingleFrg {

    /**
     * press is never read; any event with this tag finishes the activity.
     */
    @Subscriber(tag = "BINDCODE_SUECCES")
    private void refresh(int press) {
        mActivity.finish();
    }

    QrCodeRequest qrCode;
    ImageView ivQRBg;
    ImageView ivQRCode;
    Button btnConfirm;
    TextView tvStoreName;
    TextView tvQRcodeNum;
    UserInfo mUser;

    private TextView mQrAmt;
    private TextView mQrDesc;
    private LinearLayout mLlDescContainer;

    /**
     * Text fields are filled at once, but the bitmap arrives later, so ivQRCode stays empty until
     * handler receives it.
     */
    private void showQRCode(QrCodeRequest bo) {
        qrCode = bo;

        tvQRcodeNum = (TextView) getView(R.id.tv_qrcode_num);
        tvStoreName = (TextView) getView(R.id.tv_store_name);
        btnConfirm = (Button) getView(R.id.btn_confirm);

        tvStoreName.setText("所属门店:" + bo.storeName);
        tvQRcodeNum.setText(bo.serialNo);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Encodes at 256 by 256 pixels with the decoded logo drawable passed to the
                // encoder. Both the decode and the encode run on this worker thread.
                Bitmap qrcode = QrCodeEncoder.encodeQrCode(bo.qrUrl, 256, 256,
                        BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_qrcode_logo));
                // The message carries only the bitmap, and handler treats every message as one.
                Message msg = handler.obtainMessage();
                msg.obj = qrcode;
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void initView() {
        super.initView();
        initEventBus();
        mUser = Applict.inst().getUserInfo();

        ivQRBg = (ImageView) getView(R.id.iv_qr_bg);
        ivQRCode = (ImageView) getView(R.id.iv_qrcode);
        mQrAmt = (TextView) getView(R.id.qr_amt);
        mQrDesc = (TextView) getView(R.id.qr_desc);
        mLlDescContainer = (LinearLayout) getView(R.id.desc_container);
        Bundle bundle = getArguments();

        if (null != bundle) {
            // With no arguments, or no value under this key, qrCode stays null. The page then
            // keeps its default layout, gets no title and makes no tracking call.
            Serializable serializable = bundle.getSerializable("fragment_extra");
            qrCode = (QrCodeRequest) serializable;

            if (qrCode != null) {
                final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLlDescContainer.getLayoutParams();

                // Three layouts in priority order. dcepDevice wins even when amt is set. Otherwise
                // both amt and collectionContent must be non-empty to show the amount; if not, the
                // store name is shown with no amount. Each branch sets its own top margin for the
                // description block.
                if(qrCode.dcepDevice){
                    // 数币设备
                    ivQRBg.setImageResource(R.drawable.bg_numper_pay);
                    lp.topMargin = DensityUtils.dp2px(getActivity(), 125);
                    mQrAmt.setVisibility(View.GONE);
                    mQrDesc.setText(qrCode.storeName);
                }else if (!TextUtils.isEmpty(qrCode.amt) && !TextUtils.isEmpty(qrCode.collectionContent)) {
                    ivQRBg.setImageResource(R.drawable.img_qrcode_dt);
                    lp.topMargin = DensityUtils.dp2px(getActivity(), 80);
                    mQrDesc.setText(qrCode.collectionContent);
                    // Prefixes a yuan sign to MoneyUtils' formatting of amt.
                    mQrAmt.setText("¥" + MoneyUtils.parseAmount(qrCode.amt));
                    mQrAmt.setVisibility(View.VISIBLE);
                }else {
                    ivQRBg.setImageResource(R.drawable.img_qrcode_dt2);
                    lp.topMargin = DensityUtils.dp2px(getActivity(), 110);
                    mQrAmt.setVisibility(View.GONE);
                    mQrDesc.setText(qrCode.storeName);
                }

                // Example: a trimmed description of 11 or more characters gets 9 sp, and one of 10
                // or fewer gets 15 sp.
                if(mQrDesc.getText().toString().trim().length()>10){
                    mQrDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                }else {
                    mQrDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }
            }

            if (qrCode != null) {
                // Prefers the device remark and falls back to the device name when the remark is
                // empty.
                setTitle(TextUtils.isEmpty(qrCode.devicesRemark) ? qrCode.devicesName : qrCode.devicesRemark);
                showQRCode(qrCode);
            }
        }

        //神策埋点
        if (qrCode != null) {
            SensorsEventTracker.getInstance().trackStorePageShow(SensorsEventTracker.deviceViewPage, qrCode.devicesType
                    , qrCode.storeId, qrCode.storeName);
        }
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. super.dispatchMessage runs
     * first, then the image is replaced with msg.obj.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            ivQRCode.setImageBitmap((Bitmap) msg.obj);
        }
    };

    @Override
    public void onClick(int viewId) {
        super.onClick(viewId);
        switch (viewId) {
            case R.id.btn_confirm:
                // Nothing can be saved until the arguments have supplied a QrCodeRequest.
                if (qrCode == null) return;
                SensorsEventTracker.getInstance().trackStoreButtonClick(SensorsEventTracker.deviceViewPage,
                        "保存按钮", qrCode.storeId, qrCode.storeName, qrCode.devicesType);
                MyQRCodeView myQRCodeView = new MyQRCodeView(getActivity());
                // The saved image is rebuilt in a separate view from the same fields, including
                // dcepDevice, not captured from the screen.
                myQRCodeView.setValue(qrCode.storeName, qrCode.collectionContent, qrCode.amt, qrCode.serialNo, qrCode.qrUrl,qrCode.dcepDevice);
                myQRCodeView.saveToPic();
                break;
        }

    }
}

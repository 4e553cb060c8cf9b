/*
 * Runs a camera barcode scanner that either decodes the live preview or a picked gallery image,
 * then routes the decoded text by the integer "frm" intent extra. Depending on the mode, the text
 * is returned to the caller, opened as a web page, sent as a voucher check, handed to device
 * binding, or built into a payment request. Each onResume calls reScan, which opens the camera
 * through CameraManager once a surface exists and creates the CaptureActivityHandler. onPause
 * calls stopScan, which tears both down again. Preview decodes come back through handleDecode,
 * which the canScan flag gates while the instalment dialog is open. Network replies arrive in
 * onReqSuccess or onReqFailure keyed by request code, and they restart scanning by posting
 * scanRunnable to the handler; event-bus subscribers close the screen or swap the selected store.
 */
package com.bratelio.cashier.google.zxing.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.generic_oem.cashier.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.PoiMatchResultBean;
import com.bratelio.cashier.bean.QrCodeRequest;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.StoreSelectBean;
import com.bratelio.cashier.bean.TransResult;
import com.bratelio.cashier.bean.UserInfo;
import com.bratelio.cashier.bean.VoucherInfo;
import com.bratelio.cashier.bean.FeeInfo;
import com.bratelio.cashier.google.zxing.camera.CameraManager;
import com.bratelio.cashier.google.zxing.decoding.BitmapLuminanceSource;
import com.bratelio.cashier.google.zxing.decoding.CaptureActivityHandler;
import com.bratelio.cashier.google.zxing.decoding.InactivityTimer;
import com.bratelio.cashier.google.zxing.view.ViewfinderView;
import com.bratelio.cashier.ui.activity.BaseActivity;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.ui.dialog.PermissionConfirmDialog;
import com.bratelio.cashier.ui.fragment.DeviceToBeBundFrg;
import com.bratelio.cashier.ui.fragment.PayingFragment;
import com.bratelio.cashier.ui.fragment.QRcodeCashierFrg;
import com.bratelio.cashier.ui.fragment.SingleFrg;
import com.bratelio.cashier.ui.fragment.StoreListFrg;
import com.bratelio.cashier.ui.fragment.TransactionResultsFrg;
import com.bratelio.cashier.ui.fragment.WebFrg;
import com.bratelio.cashier.utils.DlgUtils;
import com.bratelio.cashier.utils.PreferenceUtils;
import com.bratelio.cashier.utils.SensorsEventTracker;
import com.bratelio.cashier.utils.StatusBarUtils;
import com.bratelio.cashier.utils.ToastUtils;
import com.bratelio.cashier.utils.LogUtils;
import com.bratelio.cashier.utils.ScreenUtil;
import com.bratelio.cashier.widget.RoundProgressBarWidthNumber;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;

import api.ApiConfig;

import scanutil.BitmapUtils;
import scanutil.QrCodeUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;
import org.xutils.ex.HttpException;

/**
 * Camera scanning screen. What is done with a scanned code depends on the
 * "frm" mode passed in the intent.
 */
public class CaptureActivity extends BaseActivity implements
        SurfaceHolder.Callback {
    private ViewfinderView viewfinderView;
    /**
     * Set true by surfaceCreated and false by surfaceDestroyed. reScan reads it to choose between
     * opening the camera at once and registering for the surface callback; surfaceCreated reads it
     * so the camera is opened only once per surface.
     */
    private boolean hasSurface;
    /**
     * Created in initView and poked on each call to handleDecode, including calls whose result is
     * ignored; shut down in onDestroy.
     */
    private InactivityTimer inactivityTimer;
    /**
     * Created lazily by initBeepSound. It stays null when beeping is off or preparing the sound
     * fails, and onDestroy releases it and sets it back to null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Recomputed on every reScan: it is true only while the ringer mode is normal, so silent and
     * vibrate modes get no beep.
     */
    private boolean playBeep;
    /**
     * Applied to both the left and right channel of the beep player.
     */
    private static final float BEEP_VOLUME = 0.10f;
    /**
     * Set to true in reScan; while true, each accepted decode vibrates for VIBRATE_DURATION
     * milliseconds.
     */
    private boolean vibrate;
    private ViewStub mViewStub;
    /**
     * Amount string from the "totalAmount" extra, read only in the payment mode. It is parsed as a
     * double for the payment request and the back-to-QR-code page, and sent unparsed as payAmount
     * in the fee query.
     */
    String totalAmount;
    SurfaceView surfaceView;
    private String photo_path;
    private Bitmap scanBitmap;

    private TextView mTvLeftBar, mTvCenterBar, mTvTotalAmount, mTvBackScan;
    /**
     * Mode from the "frm" extra, 0 when absent. The values 1 and 2 are device-binding scans, 3
     * returns the code to the caller, the FRM_CODE_ constants select their documented behaviour,
     * and any other value is the payment scan.
     */
    int frm;

    public static final String INTENT_EXTRA_KEY_QR_SCAN = "qr_scan_result";
    public static final int RESULT_CODE_QR_SCAN = 0xa1;
    /**
     * ibHBFQ opens the instalment choice and is hidden once a choice is confirmed; ibFlash shows
     * the torch state.
     */
    private ImageButton ibFlash, ibHBFQ;

    /**
     * Drives the preview decode loop. It exists only between initCamera and stopScan, which is why
     * every use checks it for null.
     */
    private CaptureActivityHandler handler;
    /**
     * decodeFormats and characterSet are passed unchanged to the CaptureActivityHandler
     * constructor.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    /**
     * Loaded from the application only in modes 1, 2 and 3, so it is null in the other modes; the
     * store-list click checks it for null for that reason.
     */
    UserInfo mUser;

    /**
     * 扫描结果通过 setResult 返回给调用方
     */
    public static final int FRM_CODE_SCAN_PRINT = 501;
    /**
     * 扫描结果用于打开网页
     */
    public static final int FRM_CODE_SCAN_LOGIN = 502;
    /**
     * Voucher-check mode: the scanned code is sent together with the selected platform as request
     * 148.
     */
    public static final int FRM_CODE_SCAN_HXJL = 503;
    /**
     * Shown while a picked gallery image is decoded on a worker thread.
     */
    private ProgressDialog mProgress;

    /**
     * Event-bus handler for "BINDCODE_SUECCES". onReqSuccess posts this tag with 1 after request
     * 19 and with 2 after request 32, so either success closes this screen; the int payload is not
     * read.
     */
    @Subscriber(tag = "BINDCODE_SUECCES")
    private void close(int frm) {
        finish();
    }

    /**
     * Torch state, starting off, so the first press of the flash button turns the torch on.
     */
    boolean flashSwitch;

    /**
     * The flag flips first, and both the torch and the icon follow the flipped value.
     */
    private void flashSwitch() {
        flashSwitch = !flashSwitch;
        CameraManager.getInstance().setTorch(flashSwitch);
        if (flashSwitch) {
            ibFlash.setImageResource(R.drawable.ic_camera_flash_on);
        } else {
            ibFlash.setImageResource(R.drawable.ic_camera_flash_off);
        }
    }


    /**
     * Denial callback for permission request code 300, which the gallery button uses for storage
     * access. The settings dialog (request code 400) appears only if the permissions are still
     * missing and the user has chosen not to be asked again.
     */
    @PermissionNo(300)
    private void getPermissionNo(List<String> grantPermissions) {
        if (!AndPermission.hasPermission(this, grantPermissions) && AndPermission.hasAlwaysDeniedPermission(this, grantPermissions)) {
            AndPermission.defaultSettingDialog(this, 400)
                    .setTitle("权限申请失败")
                    .setMessage("您拒绝了我们的授权，将不能正常使用收款功能，请在设置中授权！")
                    .setPositiveButton("好，去设置").show();
        }
    }

    /**
     * Grant callback for request code 300. It checks the permissions again and still offers the
     * settings dialog if the system reports them as not granted.
     */
    @PermissionYes(300)
    private void getPermissionYes(List<String> grantedPermissions) {
        if (!AndPermission.hasPermission(this, grantedPermissions)) {
            AndPermission.defaultSettingDialog(this, 400)
                    .setTitle("权限申请失败")
                    .setMessage("请在设置中授权！")
                    .setPositiveButton("好，去设置").show();
        }
    }

    /**
     * Store that device binding will use. It is passed to DeviceToBeBundFrg and StoreListFrg, and
     * its storeId is sent as "id" in request 19.
     */
    StoreSelectBean stb;

    /**
     * Handles "SELECT_STORE" events and the initial store in mode 1. An empty id or "HEAD_STORE"
     * is normalised to an empty id named after the merchant. Because stb becomes the same object
     * as bean, this normalisation also changes the bean the sender passed in.
     */
    @Subscriber(tag = "SELECT_STORE")
    private void getStoreDev(StoreSelectBean bean) {
        stb = bean;
        if (TextUtils.isEmpty(bean.storeId) || "HEAD_STORE".equals(bean.storeId)) {
            stb.storeId = "";
            stb.storeName = mUser.merchantName;
            // The title falls back to the user's mobile number when the merchant name is empty;
            // the same fallback is used in modes 1, 2 and 3 below.
            mTvCenterBar.setText(TextUtils.isEmpty(mUser.merchantName) ? mUser.mobile : mUser.merchantName);
        } else {
            mTvCenterBar.setText(bean.storeName);
        }
    }

    @Override
    public void initView() {
        super.initView();
        mTvTotalAmount = v(R.id.tv_money);
        viewfinderView = findViewById(R.id.viewfinder_content);
        mTvLeftBar = v(R.id.tv_bar_left);
        mTvCenterBar = v(R.id.tv_bar_center);
        mTvBackScan = v(R.id.tv_back_scan);
        // This button stays visible only in the payment mode, the one mode that reads totalAmount;
        // every other branch hides it, because parseDouble would throw on a null amount.
        mTvBackScan.setOnClickListener(
                v -> {
                    Bundle bundle1 = new Bundle();
                    // The amount is passed as a double under "fragment_extra". The activity then
                    // finishes, so the QR-code cashier page replaces this screen instead of
                    // stacking on it.
                    bundle1.putDouble("fragment_extra", Double.parseDouble(totalAmount));
                    FrgActivity.start(this,
                            QRcodeCashierFrg.class.getName(),
                            "收款", bundle1);
                    SensorsEventTracker.getInstance().trackButtonClickDefault(SensorsEventTracker.scanPage, "出示收款码");
                    finish();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
        );
        ibFlash = v(R.id.ib_camera_flash);
        vHbLogo = v(R.id.iv_hbfq_img);
        ibHBFQ = v(R.id.ib_hbfq);
        mViewStub = v(R.id.vs_cover);
        frm = getIntent().getIntExtra("frm", 0);
        TextView tvToPage = v(R.id.btn_xc);
        // Mode 3 only retitles the screen and hides the amount and instalment rows; the scanned
        // text is returned in handleDecode.
        if (3 == frm) {
            ((TextView) v(R.id.tv1)).setText("请扫描用户的订单二维码");
            v(R.id.l2).setVisibility(View.INVISIBLE);
            mTvTotalAmount.setVisibility(View.GONE);
            mTvBackScan.setVisibility(View.GONE);
            mUser = Applict.inst().getUserInfo();
            mTvCenterBar.setText(TextUtils.isEmpty(mUser.merchantName) ? mUser.mobile : mUser.merchantName);
        } else if (1 == frm) {
            //终端绑定
            ((TextView) v(R.id.tv1)).setText("请扫描台卡的二维码或终端的 SN 码");
            // Mode 1 shows the manual-entry button. Its click opens the SN input dialog in
            // onClick, which feeds DeviceToBeBundFrg the same way a scan does.
            TextView scan_hand_bind = v(R.id.tv_toentry);
            scan_hand_bind.setVisibility(View.VISIBLE);
            v(R.id.l2).setVisibility(View.INVISIBLE);
            mTvTotalAmount.setVisibility(View.GONE);
            mTvBackScan.setVisibility(View.GONE);
            setOnClickListeners(scan_hand_bind);
            mUser = Applict.inst().getUserInfo();
            mTvCenterBar.setText(TextUtils.isEmpty(mUser.merchantName) ? mUser.mobile : mUser.merchantName);
        } else if (2 == frm) {
            ((TextView) v(R.id.tv1)).setText("请扫描台卡的二维码或终端的 SN 码");
            // Mode 2 matches mode 1 except for the store: it builds one from the user's own store
            // here and does not read the "store" extra.
            TextView scan_hand_unbind = v(R.id.tv_toentry);
            scan_hand_unbind.setVisibility(View.VISIBLE);
            v(R.id.l2).setVisibility(View.INVISIBLE);
            mTvTotalAmount.setVisibility(View.GONE);
            mTvBackScan.setVisibility(View.GONE);
            setOnClickListeners(scan_hand_unbind);
            mUser = Applict.inst().getUserInfo();
            mTvCenterBar.setText(TextUtils.isEmpty(mUser.merchantName) ? mUser.mobile : mUser.merchantName);
            // a page's scan binds to the user's own store (DeviceToBeBundFrg: none is the head store)
            stb = new StoreSelectBean();
            stb.storeId = mUser.storeId;
            stb.storeName = mUser.storeName;
        } else if (FRM_CODE_SCAN_PRINT == frm) {
            mTvCenterBar.setText("扫描");
            mTvBackScan.setVisibility(View.GONE);
            v(R.id.tv1).setVisibility(View.GONE);
            v(R.id.l2).setVisibility(View.GONE);
            tvToPage.setVisibility(View.VISIBLE);
            tvToPage.setOnClickListener(this);
        } else if (FRM_CODE_SCAN_LOGIN == frm) {
            mTvCenterBar.setText("二维码");
            mTvBackScan.setVisibility(View.GONE);
            v(R.id.tv1).setVisibility(View.GONE);
            v(R.id.l2).setVisibility(View.GONE);
            v(R.id.tv_desc_to_page).setVisibility(View.VISIBLE);
            tvToPage.setVisibility(View.VISIBLE);
            tvToPage.setOnClickListener(this);
        } else if (FRM_CODE_SCAN_HXJL == frm) {
            mTvCenterBar.setText("扫描券码");
            mTvBackScan.setVisibility(View.GONE);
            ((TextView) v(R.id.tv1)).setText("扫描顾客出示的团购券码，即可进行核销");
            v(R.id.l2).setVisibility(View.GONE);
            // JSON array of PoiMatchResultBean. When this extra is empty, the tabs and the more
            // button are skipped and platform keeps whatever the "platform" extra held.
            String VerifyMnoBeans = getIntent().getStringExtra("VerifyMnoBeans");
            platform = getIntent().getStringExtra("platform");
            // Computed before platform is changed below: the tabs are shown only when the caller
            // passed no platform.
            boolean showTab = TextUtils.isEmpty(platform);
            if (!TextUtils.isEmpty(VerifyMnoBeans)) {
                Type listType = new TypeToken<List<PoiMatchResultBean>>() {
                }.getType();
                Gson gson = new Gson();
                List<PoiMatchResultBean> beans = gson.fromJson(VerifyMnoBeans, listType);
                List<PoiMatchResultBean> newBeans = new ArrayList<>();
                PoiMatchResultBean selectBean = null;
                // newBeans collects the beans whose matchResult is "1". selectBean ends as the
                // last bean, of any match result, whose platform equals the platform passed in.
                for (PoiMatchResultBean bean : beans) {
                    if ("1".equals(bean.matchResult)) {
                        newBeans.add(bean);
                    }
                    if (bean.platform.equals(platform)) {
                        selectBean = bean;
                    }
                }

                // Exactly one match overrides even a platform passed by the caller. For example, a
                // passed "00" with only "01" matching ends with platform "01".
                if (newBeans.size() == 1) {
                    platform = newBeans.get(0).platform;
                    selectBean = newBeans.get(0);
                }

                // With no platform yet and at least one match, the platform saved under
                // KEY_TGHX_PLATFROM wins if it is among the matches, otherwise the first match
                // wins. Example: matches "00" and "02" with "02" saved give "02"; with "01" saved
                // they give "00".
                if (TextUtils.isEmpty(platform) && newBeans.size() != 0) {
                    String platformLocal = PreferenceUtils.getStringDefault(this, "KEY_TGHX_PLATFROM");
                    if (!TextUtils.isEmpty(platformLocal)) {
                        for (PoiMatchResultBean bean : newBeans) {
                            if (bean.platform.equals(platformLocal)) {
                                platform = bean.platform;
                                selectBean = bean;
                            }
                        }
                    }
                    if (TextUtils.isEmpty(platform)) {
                        platform = newBeans.get(0).platform;
                        selectBean = newBeans.get(0);
                    }
                }

                // With two or more matches, one radio tab is shown per platform "00", "01" or
                // "02", and the resolved platform's tab is checked; other platform values get no
                // tab.
                if (newBeans.size() > 1) {
                    v(R.id.ll_container_tghx).setVisibility(View.VISIBLE);
                    float sp;
                    // applyDimension with COMPLEX_UNIT_PX returns the number unchanged, and
                    // setTextSize(float) reads it as scaled pixels. The tabs therefore get 15 sp
                    // with exactly three matches and 18 sp otherwise.
                    if (newBeans.size() == 3) {
                        sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 15, getResources().getDisplayMetrics());
                    } else {
                        sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 18, getResources().getDisplayMetrics());
                    }
                    for (PoiMatchResultBean bean : newBeans) {
                        switch (bean.platform) {
                            case "00":
                                RadioButton rbTabOne = v(R.id.rb_tab_one);
                                rbTabOne.setVisibility(View.VISIBLE);
                                rbTabOne.setChecked(bean.platform.equals(platform));
                                rbTabOne.setTextSize(sp);
                                break;
                            case "01":
                                RadioButton rbTabTwo = v(R.id.rb_tab_two);
                                rbTabTwo.setVisibility(View.VISIBLE);
                                rbTabTwo.setChecked(bean.platform.equals(platform));
                                rbTabTwo.setTextSize(sp);
                                break;
                            case "02":
                                RadioButton rbTabThree = v(R.id.rb_tab_three);
                                rbTabThree.setVisibility(View.VISIBLE);
                                rbTabThree.setChecked(bean.platform.equals(platform));
                                rbTabThree.setTextSize(sp);
                                break;
                        }
                    }
                }
                ImageView ib = v(R.id.iv_close);
                ib.setVisibility(View.VISIBLE);
                ib.setImageResource(R.drawable.nav_icon_more);
                // The bean is copied into a final local so the listener can capture it. platform
                // is read at click time, so a later tab change alters the platform parameter but
                // not the bean's fields.
                PoiMatchResultBean finalSelectBean = selectBean;
                ib.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        // Without a selected bean, the click only records analytics.
                        if (finalSelectBean != null) {
                            FrgActivity.start(CaptureActivity.this, WebFrg.class.getName(), "授权开通详情", true, SingleFrg.setBundle(
                                    ApiConfig.UrlConstants.POI_AUTH_DETAIL_URL + "?platform=" + platform
                                            + "&matchResult=" + finalSelectBean.matchResult
                                            + "&createTime=" + finalSelectBean.createTime
                                            + "&poiId=" + finalSelectBean.poiId
                                            + "&matchMessage=" + finalSelectBean.matchMessage
                                            + "&poiName=" + finalSelectBean.poiName
                            ), false);
                            SensorsEventTracker.getInstance()
                                    .trackButtonClickDefault("扫码验券页", "更多按钮");
                        }

                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                RadioGroup rgTabTghx = v(R.id.rg_tghx);
                // Persists the resolved platform, so the next visit prefers it in the lookup
                // above.
                PreferenceUtils.putDefault(this, "KEY_TGHX_PLATFROM", platform);
                rgTabTghx.setVisibility(showTab ? View.VISIBLE : View.GONE);
                // A tab change updates the platform that prepareTicket sends and saves it as the
                // preferred platform.
                rgTabTghx.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.rb_tab_one:
                                platform = "00";
                                break;
                            case R.id.rb_tab_two:
                                platform = "01";
                                break;
                            case R.id.rb_tab_three:
                                platform = "02";
                                break;
                        }
                        PreferenceUtils.putDefault(CaptureActivity.this, "KEY_TGHX_PLATFROM", platform);
                        SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
                    }
                });
            }
        } else {
            // Payment mode, chosen for frm 0 or any value not handled above. It marks the scan
            // page as the current activity name for the analytics tracker.
            Applict.activityName = SensorsEventTracker.scanPage;
            totalAmount = getIntent().getStringExtra("totalAmount");
            mTvTotalAmount.setText("￥" + totalAmount);
            ((TextView) v(R.id.tv1)).setText("扫描顾客的“付款码”,即可收款");
            mTvCenterBar.setText("收款");
        }

        // A fresh view starts without a surface, so the first reScan waits for surfaceCreated.
        hasSurface = false;
        setOnClickListeners(mTvLeftBar);
        // Mode 1 takes its store from the "store" extra. The arrow and the store-list click are
        // added only when the user has no own store and the bean's frm is above 0. getStoreDev
        // then normalises the bean and sets the title.
        if (1 == frm) {
            stb = (StoreSelectBean) getIntent().getSerializableExtra("store");
            if (TextUtils.isEmpty(mUser.storeId) && stb.frm > 0) {
                mTvCenterBar.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_bottom_arow, 0);
                setOnClickListeners(mTvCenterBar);
            }
            getStoreDev(stb);
        }
        initEventBus();
        inactivityTimer = new InactivityTimer(this);

        // Camera access is requested only after the rationale dialog is confirmed. The request
        // uses code 500, which onRequestPermissionsResult handles.
        if (!AndPermission.hasPermission(this, Manifest.permission.CAMERA)) {
            PermissionConfirmDialog permissionConfirmDialog = new PermissionConfirmDialog();
            Bundle bundle = new Bundle();
            bundle.putString("msg", "便于您使用该功能拍摄/上传照片、扫码等快捷操作，请您在「系统设置-权限设置」或下一步开启授权，否则无法使用该功能");
            permissionConfirmDialog.setArguments(bundle);
            permissionConfirmDialog.setOnClickItemListener(new PermissionConfirmDialog.OnPermissionConfirmListener() {
                @Override
                public void onConfirm() {
                    ActivityCompat.requestPermissions(CaptureActivity.this, new String[]{Manifest.permission.CAMERA}, 500);
                }
            });
            permissionConfirmDialog.show(getSupportFragmentManager(), PermissionConfirmDialog.class.getSimpleName());
        }
    }

    @Override
    public void onClick(int vId) {
        super.onClick(vId);
        if (R.id.tv_bar_left == vId) {
            finish();
        } else if (R.id.ib_camera_flash == vId) {
            flashSwitch();
        } else if (R.id.ib_hbfq == vId) {
            // The fee list is fetched once. The first tap sends request 54, whose success opens
            // the dialog, and later taps reuse the stored list.
            if (feeBeanList == null) {
                getFee();
            } else {
                showFQ();
            }
        } else if (R.id.tv_toentry == vId) {
            // A null view only records analytics and returns. Otherwise the view's tag text is
            // used as the code, exactly like a scan in modes 1 and 2, and scanning stops while the
            // binding page is open.
            DlgUtils.showInputSnQrNumDialog(this, new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    if (v == null) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("fragment_extra", v.getTag().toString());
                    bundle.putSerializable("fragment_extra1", stb);
                    FrgActivity.start(CaptureActivity.this, DeviceToBeBundFrg.class.getName(), bundle);
                    stopScan();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else if (null != mUser && TextUtils.isEmpty(mUser.storeId) && R.id.tv_bar_center == vId) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_extra", 3);
            bundle.putSerializable("storeBean", stb);
            FrgActivity.start(CaptureActivity.this, StoreListFrg.class.getName(), bundle);
            return;
        } else if (vId == R.id.btn_xc) {
            // The gallery needs storage permission. Without it, the permission is requested with
            // code 300 and the user must tap the button again after granting.
            if (AndPermission.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Intent innerIntent;
                innerIntent = new Intent(Intent.ACTION_GET_CONTENT); //"android.intent.action.GET_CONTENT"
                innerIntent.setType("image/*");
                startActivityForResult(innerIntent, REQUEST_CODE_SCAN_GALLERY);
            } else {
                AndPermission.with(this).requestCode(300).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(this).start();
            }
            return;
        }
    }

    /**
     * Last text scanned in modes 1 and 2.
     */
    String mQRString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatusBarUtils.setStatusBarDarkMode(this);
        this.setContentView(R.layout.act_scanner);
        CameraManager.init(getApplication());
        super.onCreate(savedInstanceState);
    }

    RoundProgressBarWidthNumber rpbTimer;
    /**
     * Seconds left in the countdown dialog, reset to 60 by showTimer and lowered by timerRun.
     */
    private int intTimer;

    AlertDialog mDialog;

    /**
     * Shows a 60-second countdown ring in a non-cancellable dialog. The dialog is built once and
     * reused on later calls. timerRun ticks through mTvLeftBar's message queue, and dismissing the
     * dialog removes any pending tick.
     */
    private void showTimer() {
        intTimer = 60;
        if (null != mDialog) {
            // On reuse the ring keeps its old progress until the first tick, which runs at once,
            // sets it to 59.
            mTvLeftBar.post(timerRun);
            mDialog.show();
            return;
        }
        rpbTimer = new RoundProgressBarWidthNumber(this);
        rpbTimer.setMax(60);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setView(rpbTimer);
        builder.setCancelable(false);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mTvLeftBar.removeCallbacks(timerRun);
            }
        });
        mDialog = builder.show();
        mTvLeftBar.post(timerRun);
    }

    /**
     * Counts down once per second and times out at zero. Example: the first run, posted with no
     * delay, lowers 60 to 59; the run that reaches 0 comes about 59 seconds later and then
     * dismisses the dialog and calls timeOut.
     */
    Runnable timerRun = new Runnable() {
        @Override
        public void run() {
            intTimer -= 1;
            if (intTimer == 0) {
                if (null != mDialog) mDialog.dismiss();
                timeOut();
            } else {
                rpbTimer.setProgress(intTimer);
                mTvLeftBar.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Appends the decoded text unescaped to SCAN_RESULT_URL and opens it in WebFrg.
     */
    private void resultToPage(String result) {
        FrgActivity.start(CaptureActivity.this, WebFrg.class.getName(), "", SingleFrg.setBundle(ApiConfig.UrlConstants.SCAN_RESULT_URL + result), true);
    }

    @Override
    protected void onDestroy() {
        // onDestroy stops the inactivity timer and frees the beep player; the camera was already
        // released by onPause.
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stopping the scan here releases the camera whenever the screen leaves the foreground,
        // and onResume reopens it. length_time is reported as the time spent on the scan page.
        super.onPause();
        stopScan();
        SensorsEventTracker.getInstance().
                trackPageLength(SensorsEventTracker.scanPage, length_time);
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * 扫描二维码结果成功输出
     */
    public void handleDecode(Result obj, Bitmap barcode) {
        // The inactivity timer is poked even when the result is then dropped. While canScan is
        // false the result is ignored without restarting the preview; the instalment dialog's
        // dismiss listener restarts it.
        inactivityTimer.onActivity();
        if (!canScan) return;
        playBeepSoundAndVibrate();
        String result = obj.getText();
        // An empty result shows a toast and asks the handler to restart the preview, so scanning
        // continues.
        if (TextUtils.isEmpty(result)) {
            ToastUtils.showContextToast(this, "扫描失败");
            if (null != handler) {
                handler.obtainMessage(R.id.restart_preview).sendToTarget();
            }
        } else {
            // Mode 3 and print mode both return the text under "scanResult" with RESULT_OK and
            // close.
            if (frm == 3) {
                Intent intent = new Intent();
                intent.putExtra("scanResult", result);
                setResult(RESULT_OK, intent);
                finish();
            } else if (FRM_CODE_SCAN_PRINT == frm) {
                Intent intent = new Intent();
                intent.putExtra("scanResult", result);
                setResult(RESULT_OK, intent);
                finish();
            } else if (FRM_CODE_SCAN_LOGIN == frm) {
                LogUtils.logError("SCAN_CODE:" + result);
                resultToPage(obj.getText());
                finish();
            } else if (FRM_CODE_SCAN_HXJL == frm) {
                LogUtils.logError("SCAN_CODE:" + result);
                prepareTicket(result);
            } else {
                try {
                    JSONObject object = new JSONObject();
                    // Modes 1 and 2 open the binding page without finishing. The
                    // "BINDCODE_SUECCES" event closes this screen after a successful bind.
                    if (1 == frm || 2 == frm) {
                        mQRString = result;
                        //终端绑定
                        Bundle bundle = new Bundle();
                        bundle.putString("fragment_extra", result);
                        bundle.putSerializable("fragment_extra1", stb);
                        FrgActivity.start(CaptureActivity.this, DeviceToBeBundFrg.class.getName(), bundle);
                    } else {
                        //收款
                        object.put("authCd", result);
                        if (0 < fqs) {
                            object.put("hbFqNum", fqs);
                        }
                        object.put("amt", Double.valueOf(totalAmount));
                        String remark = PreferenceUtils.getStringDefault(CaptureActivity.this, "scan_remark");
                        object.put("remark", TextUtils.isEmpty(remark) ? "" : remark);
                        object.put("type", "01");
                        Bundle bundle = new Bundle();
                        bundle.putString("fragment_extra", object.toString());
                        FrgActivity.start(CaptureActivity.this, PayingFragment.class.getName(), bundle);
                        finish();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Fee options from request 54. showFQ needs at least two entries and reads only the first two.
     */
    List<FeeInfo> feeBeanList;
    /**
     * Chosen instalment periods: 0 for none, otherwise 6 or 12. Only the payment request reads it.
     */
    int fqs;
    AlertDialog hbDlg;
    View vHbLogo;
    /**
     * False while the instalment dialog is showing, so handleDecode ignores decodes behind it.
     */
    boolean canScan = true;

    /**
     * Does nothing with fewer than two fee entries. The dialog is built once, stored in hbDlg and
     * reused. It blocks decoding while open, and its dismiss listener restarts scanning.
     */
    private void showFQ() {
        if (null != feeBeanList && feeBeanList.size() >= 2) {
            int k = 12;
            // Reusing the dialog: show it again and block decoding, or just return if it is
            // already showing.
            if (null != this.hbDlg) {
                if (!this.hbDlg.isShowing()) {
                    this.hbDlg.show();
                    canScan = false;
                }
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
            View view = getLayoutInflater().inflate(R.layout.dialog_alipay_hbfq, null);
            view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View view) {
                    if (null != hbDlg && hbDlg.isShowing()) {
                        hbDlg.dismiss();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            TextView tvQS1 = view.findViewById(R.id.tv_qs1);
            TextView tvFQ1 = view.findViewById(R.id.tv_sxf1);
            CheckBox cbChecked1 = view.findViewById(R.id.cb_checked1);
            cbChecked1.setChecked(true);


            TextView tvQS2 = view.findViewById(R.id.tv_qs2);
            TextView tvFQ2 = view.findViewById(R.id.tv_sxf2);
            CheckBox cbChecked2 = view.findViewById(R.id.cb_checked2);
            FeeInfo bean1 = feeBeanList.get(0);
            FeeInfo bean2 = feeBeanList.get(1);
            // The dialog's first row always shows the entry with np 6 when the first entry has np
            // 6, otherwise it swaps the entries. Example: np values [12, 6] put the second entry
            // in the 6 row. The row labels always read 6 and 12.
            if (bean1.np == 6) {
                tvQS1.setText("￥" + bean1.prinAndFee + " x " + "6" + " 期");
                tvFQ1.setText("手续费￥" + bean1.eachFee + "/期");
                tvQS2.setText("￥" + bean2.prinAndFee + " x " + "12" + " 期");
                tvFQ2.setText("手续费￥" + bean2.eachFee + "/期");
            } else {
                tvQS1.setText("￥" + bean2.prinAndFee + " x " + "6" + " 期");
                tvFQ1.setText("手续费￥" + bean2.eachFee + "/期");
                tvQS2.setText("￥" + bean1.prinAndFee + " x " + "12" + " 期");
                tvFQ2.setText("手续费￥" + bean1.eachFee + "/期");
            }
            Button btnConfirm = view.findViewById(R.id.btn_confirm);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View view) {
                    // The second box maps to 12 periods and the first to 6. Confirming shows the
                    // instalment logo when a period is set and hides ibHBFQ, so the choice cannot
                    // be reopened from that button.
                    if (cbChecked2.isChecked()) {
                        fqs = k;
                    } else if (cbChecked1.isChecked()) {
                        fqs = 6;
                    } else {
                        fqs = 0;
                    }
                    if (fqs > 0) {
                        vHbLogo.setVisibility(View.VISIBLE);
                    } else {
                        vHbLogo.setVisibility(View.INVISIBLE);
                    }
                    if (null != hbDlg && hbDlg.isShowing()) {
                        hbDlg.dismiss();
                    }
                    ibHBFQ.setVisibility(View.INVISIBLE);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            // Each box checks itself and unchecks the other when clicked, and the first starts
            // checked, so exactly one stays checked.
            cbChecked1.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View view) {
                    cbChecked2.setChecked(false);
                    cbChecked1.setChecked(true);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            cbChecked2.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View view) {
                    cbChecked1.setChecked(false);
                    cbChecked2.setChecked(true);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            builder.setView(view);
            builder.setCancelable(false);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Dismissal re-enables decoding and restarts the preview after 1 second. With
                    // no handler, the restart is skipped and the next onResume recreates it.
                    canScan = true;
                    if (null != handler) {
                        handler.postDelayed(scanRunnable, 1000);
                    }
                }
            });
            hbDlg = builder.show();
            Window window = hbDlg.getWindow();
            // The dialog is placed at the bottom and widened to the full screen width.
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = ScreenUtil.getScreenWidth(this);
            window.setAttributes(attributes);
            canScan = false;
        }
    }

    private String platform;

    /**
     * Sends request 148 through postForWeb with the current platform and the scanned ticket. The
     * reply is handled in onReqSuccess or onReqFailure.
     */
    private void prepareTicket(String ticket) {
        JSONObject object = new JSONObject();
        try {
            object.put("platform", platform);
            object.put("voucherTicket", ticket);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postForWeb(148, object);
    }

    /**
     * Posted on the handler itself, so stopScan's removeCallbacks cancels any pending restart
     * before the handler is set to null.
     */
    Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            handler.obtainMessage(R.id.restart_preview).sendToTarget();
        }
    };

    /**
     * If opening the camera fails, this returns without a handler, so no preview decoding happens
     * until a later reScan succeeds. An existing handler is kept rather than replaced.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.getInstance().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    /**
     * Runs on every onResume. With a surface present it opens the camera at once; otherwise it
     * registers this activity for surface callbacks so surfaceCreated opens it. It also refreshes
     * the beep and vibrate settings.
     */
    private void reScan() {
        surfaceView = findViewById(R.id.scanner_view);
        SurfaceHolder holder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

    /**
     * Reports the payment as still pending: it opens the result page with tranSts 1 and msgType 1,
     * posts "TRADE_SUECCES" with 1, and closes this screen.
     */
    private void timeOut() {
        TransResult tt = new TransResult();
        tt.tranSts = 1;
        tt.msgType = 1;
        tt.errMsg = "稍等~该笔交易正在处理中,请确认用户已支付后再次查询结果，或稍后前往账单记录确认交易是否成功";
        Bundle bundle = new Bundle();
        bundle.putSerializable("fragment_extra", tt);
        FrgActivity.start(this, TransactionResultsFrg.class.getName(), bundle);
        postEvent(1, "TRADE_SUECCES");
        finish();
    }

    @Override
    public void onReqSuccess(int request, ResponseBean responseBean) {
        // showToast is set before super.onReqSuccess runs, and it is false only for request 19.
        if (19 == request) {
            showToast = false;
        } else {
            showToast = true;
        }
        super.onReqSuccess(request, responseBean);
        // Any reply closes the countdown dialog if it exists.
        if (null != mDialog) mDialog.dismiss();
        if (responseBean.reqSuccess()) {
            // Request 54 carries the fee list; the screen stays open so the instalment dialog can
            // be used before scanning.
            if (54 == request) {
                feeBeanList = (List<FeeInfo>) responseBean.data;
                showFQ();
                return;
            } else if (24 == request) {
                // Request 24 asks for confirmation with the code's serial number. Button index 1
                // restarts scanning. Any other button in mode 1 sends request 19 with the code's
                // id as "storeId" and the selected store's id as "id".
                QrCodeRequest qrCode = (QrCodeRequest) responseBean.data;
                DlgUtils.showInquiryDialog(this, new DialogInterface.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == 1) {
                            if (handler != null) {
                                handler.obtainMessage(R.id.restart_preview).sendToTarget();
                            }
                            SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                            return;
                        }
                        if (frm == 1) {
                            JSONObject object = new JSONObject();
                            try {
                                object.put("storeId", qrCode.id);
                                object.put("id", stb.storeId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            post(19, object);
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                    }
                }, "台卡编号:       " + qrCode.serialNo, "添加", "取消");
                return;
            } else if (10 == request) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("fragment_extra", (TransResult) responseBean.data);
                FrgActivity.start(this, TransactionResultsFrg.class.getName(), bundle);
            } else if (19 == request) {
                Toast.makeText(this, "添加成功", Toast.LENGTH_LONG).show();
                postEvent(1, "BINDCODE_SUECCES");
            } else if (32 == request) {
                Toast.makeText(this, responseBean.msg, Toast.LENGTH_LONG).show();
                postEvent(2, "BINDCODE_SUECCES");
            } else if (148 == request) {
                VoucherInfo info = (VoucherInfo) responseBean.data;
                String a = info.amount;
                String e = info.expireTime;
                String v = info.voucherTicket;
                String p = info.price;
                String c = info.count;
                String t = info.title;
                String ty = info.type;
                FrgActivity.start(
                        CaptureActivity.this,
                        WebFrg.class.getName(), "", SingleFrg.setBundle(ApiConfig.UrlConstants.VOUCHER_PREPARE_URL + "?" + "amount=" + queryValue(a) + "&expireTime=" + queryValue(e) + "&voucherTicket=" + queryValue(v) + "&price=" + queryValue(p) + "&count=" + queryValue(c) + "&title=" + queryValue(t) + "&type=" + queryValue(ty) + "&platform=" + queryValue(platform)), true);
                return;
            }
            // Reached for successful requests other than 54, 24 and 148, which closes this screen.
            finish();
        } else if (24 != request && 19 != request) {
            if (handler != null) {
                handler.postDelayed(scanRunnable, 2000);
            }
        } else {
            DlgUtils.showInquiryDialog(this, new DialogInterface.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (handler != null) {
                        handler.obtainMessage(R.id.restart_preview).sendToTarget();
                    }
                    SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                }
            }, responseBean.msg, "确定");
        }
    }

    @Override
    public void onReqFailure(int requestCode, HttpException e, String msg) {
        // Request 19 skips BaseActivity's failure handling. Every failure still closes the
        // countdown dialog and restarts scanning after 2 seconds when a handler exists.
        if (19 != requestCode)
            super.onReqFailure(requestCode, e, msg);
        if (null != mDialog) mDialog.dismiss();
        if (null != handler) {
            handler.postDelayed(scanRunnable, 2000);
        }
    }

    private void playBeepSoundAndVibrate() {
        // The beep needs both the flag and a prepared player, so a failed initBeepSound only
        // silences the beep and does not affect vibration.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    private void initBeepSound() {
        // Builds the player at most once. Setting the volume control stream makes the hardware
        // volume keys adjust the music stream the beep plays on. An IOException leaves the player
        // null, so no beep is played.
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    private static final long VIBRATE_DURATION = 200L;

    /**
     * Escapes the characters that would end or change a query value; the others stay as they are.
     */
    private static String queryValue(String value) {
        return value == null ? null : value.replace("%", "%25").replace("&", "%26").replace("=", "%3D")
                .replace("+", "%2B").replace("#", "%23").replace(" ", "%20");
    }

    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        // Rewinds after each playback so the next start plays from the beginning.
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    private static final int REQUEST_CODE_SCAN_GALLERY = 100;

    @Override
    protected void onResume() {
        super.onResume();
        reScan();
        if (frm == 1 ||
                frm == 2 ||
                frm == FRM_CODE_SCAN_LOGIN ||
                frm == 3 ||
                frm == FRM_CODE_SCAN_PRINT) {
        } else if (frm == FRM_CODE_SCAN_HXJL) {
            SensorsEventTracker.getInstance()
                    .trackPageShowWithType("扫码验券页", "");
        } else {
            if ("QRcodeCashierFrg".equals(getIntent().getStringExtra("from"))) {
                SensorsEventTracker.getInstance()
                        .trackPageShowWithPrepage(SensorsEventTracker.scanPage, "二维码收款页");
            } else {
                SensorsEventTracker.getInstance()
                        .trackPageShowWithPrepage(SensorsEventTracker.scanPage, "主收款页");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.logError("---------onActivityResult----------" + requestCode + "--" + resultCode);
        // Only a successful gallery pick is handled; cancellations and other request codes just
        // reach the superclass.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SCAN_GALLERY:
                    mProgress = new ProgressDialog(this);
                    mProgress.setMessage("正在扫描...");
                    mProgress.setCancelable(false);
                    mProgress.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Decoding runs off the UI thread and the outcome is applied on the UI
                            // thread. Print mode returns the text as a result, the other modes
                            // open it as a web page, and a failure shows a toast while the screen
                            // stays open.
                            final String text = scanningImageNew(data.getData());
                            if (text != null) {
                                LogUtils.logError("SCAN_CODE" + text);
                            } else {
                                LogUtils.logError("SCAN_CODE:识别错误");
                            }
                            mProgress.dismiss();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (text != null) {
                                        if (frm == FRM_CODE_SCAN_PRINT) {
                                            Intent intent = new Intent();
                                            intent.putExtra("scanResult", text);
                                            setResult(RESULT_OK, intent);
                                        } else {
                                            resultToPage(text);
                                        }
                                        finish();
                                    } else {
                                        ToastUtils.showCenterToast("识别失败");
                                    }
                                }
                            });
                        }
                    }).start();

                    break;

                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * QR-only decode of the image scaled down to about 500 by 500. It returns null for a null uri
     * or when no code, a bad checksum or a bad format is found.
     */
    public Result scanningImage(Uri uri) {
        if (uri == null) {
            return null;
        }
        Bitmap scanBitmap = BitmapUtils.decodeSampledBitmap(CaptureActivity.this, uri, 500, 500);
        BitmapLuminanceSource source = new BitmapLuminanceSource(scanBitmap);
        BinaryBitmap bitmap1 = new BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source));
        com.google.zxing.qrcode.QRCodeReader reader = new com.google.zxing.qrcode.QRCodeReader();
        try {
            return reader.decode(bitmap1);
        } catch (NotFoundException e) {
            e.printStackTrace();
            LogUtils.logError("--------NotFoundException--------");
        } catch (ChecksumException e) {
            e.printStackTrace();
            LogUtils.logError("--------ChecksumException--------");
        } catch (FormatException e) {
            e.printStackTrace();
            LogUtils.logError("--------FormatException--------");
        }
        return null;
    }

    /**
     * Tries the image as loaded, then rotated by 45 degrees, then rotated by 90 degrees. Each
     * rotation starts from the original bitmap, and the first non-null text is returned, or null
     * if all three fail.
     */
    public String scanningImageNew(Uri uri) {
        Bitmap scanBitmap = BitmapUtils.decodeSampledBitmap(CaptureActivity.this, uri, 500, 500);
        String decode = QrCodeUtils.decode(scanBitmap);
        if (decode == null) {
            Matrix m = new Matrix();
            int w = scanBitmap.getWidth();
            int h = scanBitmap.getHeight();
            // 设置旋转角度
            m.postRotate(45);
            // 生成新的 Bitmap
            Bitmap bmp = Bitmap.createBitmap(scanBitmap, 0, 0, w, h, m, true);
            decode = QrCodeUtils.decode(bmp);
        }
        if (decode == null) {
            Matrix m = new Matrix();
            int w = scanBitmap.getWidth();
            int h = scanBitmap.getHeight();
            // 设置旋转角度
            m.postRotate(90);
            // 生成新的 Bitmap
            Bitmap bmp = Bitmap.createBitmap(scanBitmap, 0, 0, w, h, m, true);
            decode = QrCodeUtils.decode(bmp);
        }
        return decode;
    }

    public Result imageDecode(Bitmap bi1) {
        // Any exception during decoding is logged and turned into a null result.
        MultiFormatReader multiFormatReader = new MultiFormatReader();
        BitmapLuminanceSource source1 = new BitmapLuminanceSource(bi1);
        try {
            LogUtils.logError("SCAN_CODE:bitmap大小" + bi1.getByteCount());
            BinaryBitmap binaryBitmap = new BinaryBitmap(
                    new com.google.zxing.common.HybridBinarizer(source1)
            );
            // 构建的解码参数未传给解码器
            Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);

            List<BarcodeFormat> possibleFormats = new ArrayList<BarcodeFormat>();
            possibleFormats.add(BarcodeFormat.DATA_MATRIX);
            possibleFormats.add(BarcodeFormat.MAXICODE);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, possibleFormats);
            Result rawResult = multiFormatReader.decode(binaryBitmap);
            return rawResult;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logError("SCAN_CODE:识别异常" + e.toString());
        }
        return null;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * The order matters: pending restarts are removed and the decode thread is stopped before the
     * handler is set to null, so later null checks skip it, and only then is the camera closed.
     */
    private void stopScan() {
        if (handler != null) {
            handler.removeCallbacks(scanRunnable);
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.getInstance().closeDriver();
    }

    /**
     * Event-bus handler that closes this screen on "FINISH_CAPTURE_ACTIVITY".
     */
    @Subscriber(tag = "FINISH_CAPTURE_ACTIVITY")
    private void close() {
        finish();
    }

    /**
     * Sends request 54 with the amount string; its successful reply stores the fee list and opens
     * the instalment dialog.
     */
    void getFee() {
        JSONObject object = new JSONObject();
        try {
            object.put("payAmount", totalAmount);
            get(54, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 500:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    AndPermission.defaultSettingDialog(this, 400)
                            .setTitle("权限申请失败")
                            .setMessage("请在设置中授权！")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @SensorsDataInstrumented
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finish();
                                    SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                                }
                            })
                            .setPositiveButton("好，去设置").show();
                }
                break;
        }
    }
}

/*
 * Lists the devices tied to a scanned QR URL and binds the one the user picks to the store passed
 * in the arguments. initView reads the URL and store, then request 24 fetches the device list,
 * which onReqSuccess loads into a ToBeBoundDeviceAdapter. The confirm button either opens a web
 * page or sends bind request 19 for the selected device. A successful bind, or an event tagged
 * BINDCODE_SUECCES_RESULT, runs bindResult, which shows a result dialog. selQR is chosen at
 * confirm time and shared by the bind request and the dialog callbacks that later open the
 * card-settings screen.
 */
package com.bratelio.cashier.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.generic_oem.cashier.R;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.QrCodeRequest;
import com.bratelio.cashier.bean.UserInfo;
import com.bratelio.cashier.bean.StoreSelectBean;
import com.bratelio.cashier.bean.BindDevicesResult;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.utils.DlgUtils;
import com.bratelio.cashier.utils.ToastUtils;

import api.ApiConfig;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 选择设备绑定设备
 */
@ContentView(R.layout.frg_device_tobebund)
public class DeviceToBeBundFrg extends SingleFrg {

    @ViewInject(R.id.btn_confirm)
    Button btnConfirm;
    @ViewInject(R.id.rl_device)
    RecyclerView rl_device;
    @ViewInject(R.id.iv_dev_empty)
    ImageView ivDevEpty;
    @ViewInject(R.id.tv_device_empty_hint)
    TextView tvDevEpty;
    @ViewInject(R.id.rl_bind_device)
    LinearLayout rlBind;
    /**
     * Stays null until request 24 returns a non-empty list, so the confirm handler checks it
     * before asking for a selection.
     */
    private ToBeBoundDeviceAdapter mDeviceAdapter;
    UserInfo mUser;
    StoreSelectBean storeBean;
    /**
     * QR URL from the fragment_extra argument, sent as qrUrl in request 24.
     */
    String strValue;
    /**
     * Device picked at confirm time; the dialogs shown after binding read it and fill in its store
     * name and id.
     */
    QrCodeRequest selQR;

    @Override
    public void initView() {
        super.initView();
        // Expects fragment_extra to hold the QR URL and fragment_extra1 the target store;
        // storeBean is later dereferenced without a null check.
        strValue = getArguments().getString("fragment_extra");
        storeBean = (StoreSelectBean) getArguments().getSerializable("fragment_extra1");
        mUser = Applict.inst().getUserInfo();
        setTitle("添加设备");
        getData();
    }

    void getData() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A JSONException from put is only logged, in which case request 24 is never sent and
            // the list stays empty.
            jsonObject.put("qrUrl", strValue);
            get(24, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(int viewId) {
        super.onClick(viewId);
        switch (viewId) {
            case R.id.btn_confirm:
                // Falls through to the toast below when the list has not loaded or nothing is
                // selected; both branches inside return before reaching it.
                if (mDeviceAdapter != null) {
                    selQR = mDeviceAdapter.getSelectedDevice();
                    if (selQR != null) {
                        // collectSchool devices are bound on a web page instead of through request
                        // 19. Example URL:
                        // DEVICE_WEB_URL?id=<id>&storeId=<storeId>&model=<modelNo>&type=add.
                        // String.concat throws NullPointerException if id or modelNo is null. A
                        // null storeId is sent empty.
                        if (selQR.collectSchool) {
                            String urlHtml1 = ApiConfig.UrlConstants.DEVICE_WEB_URL.concat("?id=").concat(selQR.id)
                                    .concat("&storeId=").concat(storeBean.storeId == null ? "" : storeBean.storeId).concat("&model=")
                                    .concat(selQR.modelNo).concat("&type=").concat("add");
                            Bundle bundle = WebFrg.setBundle(urlHtml1);
                            FrgActivity.start(mActivity, WebFrg.class.getName(), bundle, true);
                        } else {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // Binds the chosen device id to the store; the reply arrives in
                                // onReqSuccess under code 19.
                                jsonObject.put("storeId", storeBean.storeId);
                                jsonObject.put("id", selQR.id);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            post(19, jsonObject);
                        }
                        return;
                    }
                }
                ToastUtils.showCenterToast("请选择一台要绑定的设备");
                break;
        }
    }

    @Override
    public void onReqSuccess(int reqCode, ResponseBean bean) {
        super.onReqSuccess(reqCode, bean);
        // Code 19 enters this branch even when the request failed, so its failure can be shown as
        // a dialog below; a failed request 24 goes to the empty-state views at the end instead.
        if (bean.reqSuccess() || 19 == reqCode) {
            if (reqCode == 24) {
                List<QrCodeRequest> listDevice = (List<QrCodeRequest>) bean.data;
                // A null or empty list changes no views here and shows no empty-state message.
                if (listDevice != null && !listDevice.isEmpty()) {
                    btnConfirm.setVisibility(View.VISIBLE);
                    // The rl_bind_device row is shown only for two or more devices; for example, a
                    // list of 1 leaves it at its layout visibility.
                    if (listDevice.size() > 1) {
                        rlBind.setVisibility(View.VISIBLE);
                    }
                    rl_device.setLayoutManager(new LinearLayoutManager(mActivity));
                    // An empty storeId or the HEAD_STORE marker means the head store, labelled as
                    // the merchant name plus (主门店); both dialog callbacks repeat the same rule.
                    if (TextUtils.isEmpty(storeBean.storeId) || "HEAD_STORE".equals(storeBean.storeId)) {
                        UserInfo user = Applict.inst().getUserInfo();
                        mDeviceAdapter = new ToBeBoundDeviceAdapter(mActivity, listDevice, user.merchantName + "(主门店)");
                    } else {
                        mDeviceAdapter = new ToBeBoundDeviceAdapter(mActivity, listDevice, storeBean.storeName);
                    }
                    rl_device.setAdapter(mDeviceAdapter);
                }
            } else if (19 == reqCode) {
                if (bean.reqSuccess()) {
                    BindDevicesResult bindDevicesResult = (BindDevicesResult) bean.data;
                    bindResult(bindDevicesResult);
                } else {
                    DlgUtils.showDevicesBindConfirmDialog(getActivity(), "绑定失败", bean.msg, null);
                }
            }
        } else if (reqCode == 24) {
            ivDevEpty.setVisibility(View.VISIBLE);
            tvDevEpty.setVisibility(View.VISIBLE);
            tvDevEpty.setText(bean.msg);
        }
    }

    /**
     * Shared by all three appletIdStatus dialogs: button index 1 opens PlatformCardSettingsFrg for
     * selQR, with the store name resolved as in onReqSuccess. Every button then finishes the
     * activity.
     */
    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(DialogInterface dialog, int which) {
            if (which == 1) {
                Bundle bundle = new Bundle();
                if (TextUtils.isEmpty(storeBean.storeId) || "HEAD_STORE".equals(storeBean.storeId)) {
                    UserInfo user = Applict.inst().getUserInfo();
                    selQR.storeName = user.merchantName + "(主门店)";
                } else {
                    selQR.storeName = storeBean.storeName;
                }
                selQR.storeId = storeBean.storeId;
                bundle.putSerializable("fragment_extra", selQR);
                FrgActivity.start(mActivity, PlatformCardSettingsFrg.class.getName(), bundle);
            }
            mActivity.finish();
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        }
    };

    /**
     * @param bindDevicesResult 绑定设备的处理结果
     */
    private void bindResult(BindDevicesResult bindDevicesResult) {
        // Announces the bind before any dialog is shown, so subscribers to BINDCODE_SUECCES hear
        // of it whatever the user picks.
        postEvent(1, "BINDCODE_SUECCES");
        // Cloud devices get a prompt to set up the broadcast device instead of the status dialog;
        // here button index 0 leads to PlatformCardSettingsFrg, whereas the shared listener uses
        // index 1.
        if (selQR != null && "云设备".equals(selQR.devicesType)) {
            DlgUtils.showInquiryDialog(mActivity, new DialogInterface.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        Bundle bundle = new Bundle();
                        if (TextUtils.isEmpty(storeBean.storeId) || "HEAD_STORE".equals(storeBean.storeId)) {
                            UserInfo user = Applict.inst().getUserInfo();
                            selQR.storeName = user.merchantName + "(主门店)";
                        } else {
                            selQR.storeName = storeBean.storeName;
                        }
                        selQR.storeId = storeBean.storeId;
                        bundle.putSerializable("fragment_extra", selQR);
                        FrgActivity.start(mActivity, PlatformCardSettingsFrg.class.getName(), bundle);
                    }
                    mActivity.finish();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            }, "是否现在去设置云喇叭的播报设备", "去设置", "下次再说");
        } else {
            // The status code chooses the dialog text: 00 and 01 carry different payment-parameter
            // hints and 02 has none. Any other value shows no dialog and leaves the activity open.
            if ("00".equals(bindDevicesResult.appletIdStatus)) {
                DlgUtils.showDevicesBindConfirmDialog(getActivity(), "绑定成功", "· 系统正在自动配置支付参数，若收款时提示参数错误，可稍后再试", onClickListener);
            } else if ("01".equals(bindDevicesResult.appletIdStatus)) {
                DlgUtils.showDevicesBindConfirmDialog(getActivity(), "绑定成功", "· 刚绑定后若收款提示参数问题，稍等 5-10 分钟再试即可", onClickListener);
            } else if ("02".equals(bindDevicesResult.appletIdStatus)) {
                DlgUtils.showDevicesBindConfirmDialog(getActivity(), "绑定成功", "", onClickListener);
            }
        }
    }

    /**
     * Receives a bind result as JSON from an event and handles it the same way as a successful
     * request 19, with selQR still holding the last confirmed device, if any.
     */
    @Subscriber(tag = "BINDCODE_SUECCES_RESULT")
    private void close(String json) {
        BindDevicesResult bindDevicesResult = new Gson().fromJson(json, BindDevicesResult.class);
        bindResult(bindDevicesResult);
    }
}

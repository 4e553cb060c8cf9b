/*
 * Shows and edits the settings of one payment device, passed in as a serialized QrCodeRequest
 * under "fragment_extra". initView reads the logged-in user and the device, then uses device type,
 * model number and role ids to decide which rows are visible and clickable, and starts the first
 * requests. onClick opens sub-screens or dialogs, and request results come back through
 * onReqSuccess keyed by numeric request codes. Event-bus subscribers take results from other
 * screens and update the shared qrCode and the views. Nearly every method dereferences qrCode and
 * mUser, so initView must have set them first.
 */
package com.bratelio.cashier.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.QrCodeRequest;
import com.bratelio.cashier.bean.UserInfo;
import com.bratelio.cashier.bean.StoreSelectBean;
import com.bratelio.cashier.bean.SwitchInfo;
import com.bratelio.cashier.bean.RefundConfig;
import com.bratelio.cashier.ui.activity.EmployeeAuthorityActivity;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.ui.adapter.RoleAdapter;
import com.bratelio.cashier.utils.DlgUtils;
import com.bratelio.cashier.utils.SensorsEventTracker;
import com.bratelio.cashier.utils.ToastUtils;
import com.bratelio.cashier.utils.LogUtils;
import com.bratelio.cashier.widget.MyQRCodeView;
import com.bratelio.cashier.widget.PwdInputView;

import api.ApiConfig;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import account.ListenModeManager;

@ContentView(R.layout.frg_platform_card_setting)
public class PlatformCardSettingsFrg extends SingleFrg {
    @ViewInject(R.id.iv_qr_bg)
    ImageView mIvDevice;
    @ViewInject(R.id.qr_amt)
    TextView mQrAmt;
    @ViewInject(R.id.qr_desc)
    TextView mQrDesc;
    @ViewInject(R.id.tv_qrcode_num)
    TextView tvQRCodeNum;
    @ViewInject(R.id.tv_platform_store_name)
    TextView tvStoreName;
    @ViewInject(R.id.desc)
    TextView mTvDesc;
    @ViewInject(R.id.desc_container)
    LinearLayout mLlDescContainer;
    @ViewInject(R.id.tv_platform_card_name)
    TextView tvCardName;
    @ViewInject(R.id.tv_remark)
    TextView mTvRemark;
    @ViewInject(R.id.tv_fix_money)
    TextView mTvFixMoney;
    @ViewInject(R.id.tv_reset_psd)
    TextView mTvResetPsd;
    @ViewInject(R.id.tv_device_type)
    TextView tvDeviceType;

    @ViewInject(R.id.ll_pay_remark)
    LinearLayout mLlPayRemark;
    @ViewInject(R.id.ll_fix_money)
    LinearLayout mLlFixMoney;
    @ViewInject(R.id.ll_return_pwd)
    LinearLayout mLlReturnPsd;

    @ViewInject(R.id.tv_switch_sethint)
    TextView tvSwitchSethint;
    @ViewInject(R.id.tv_broadcast_setting)
    TextView tvBroadcastSetting;
    @ViewInject(R.id.tv_switch_sts)
    TextView tvSwitchSts;

    @ViewInject(R.id.rv_staff)
    RecyclerView rvStaff;
    @ViewInject(R.id.tv_setting_hint)
    View tvHint;
    @ViewInject(R.id.tv_account_name)
    TextView mTvAccountName;
    @ViewInject(R.id.ll_belong_account)
    LinearLayout mLlBelongAccount;
    @ViewInject(R.id.ll_permission_manager)
    LinearLayout mLlPermissionManager;
    @ViewInject(R.id.ll_prevent_switch_sts)
    View llPreventSwitchSts;
    @ViewInject(R.id.tv_reset_psd_sethint)
    TextView mTvResetPsdHint;

    @ViewInject(R.id.ll_return_setting)
    LinearLayout mLlRefundSetting;
    @ViewInject(R.id.tv_refund_type)
    TextView mTvRefundType;
    @ViewInject(R.id.tv_refund_desc)
    TextView mTvRefundDesc;
    @ViewInject(R.id.ll_update_devices)
    LinearLayout mLLUpdateDevices;
    /**
     * Device being edited. It is set once in initView and then changed in place by the subscribers
     * and the 63 result, so later calls to disPlay and bundles built in onClick use the updated
     * fields.
     */
    QrCodeRequest qrCode;
    /**
     * Store picked in getStoreDev. Both close and the 63 result read it, so both need a
     * SELECT_STORE event to have been handled first.
     */
    StoreSelectBean selectedStore;
    /**
     * Refund-password dialog, kept so the 85 result can dismiss it.
     */
    private AlertDialog alertDialog;
    UserInfo mUser;
    /**
     * Refund-scope dialog, kept so the adapter callback can dismiss it after a choice.
     */
    private AlertDialog mRefundDialog;

    @Subscriber(tag = "BINDCODE_SUECCES_RESULT")
    private void close(String result) {
        // selectedStore is assigned only in getStoreDev, so this handler relies on a SELECT_STORE
        // event having arrived first. The assignment inside the check copies the new storeId onto
        // qrCode, with "HEAD_STORE" as the empty id. An empty id means the head store, so the
        // merchant name is shown in place of a store name.
        if (TextUtils.isEmpty(qrCode.storeId = "HEAD_STORE".equals(selectedStore.storeId) ? "" : selectedStore.storeId)) {
            qrCode.storeName = mUser.merchantName;
        } else {
            qrCode.storeName = selectedStore.storeName;
        }
        disPlay();
        postEvent(2, "BINDCODE_SUECCES");
    }

    /**
     * Asks for the POS refund settings of this terminal. The 143 result fills the refund-type
     * label and description.
     */
    private void getPosSetupCopyWriter() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", qrCode.modelNo);
            jsonObject.put("trmNo", qrCode.terminalNo);
            jsonObject.put("mno", qrCode.merchantNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is sent even if a put failed, so it can reach the server with only some keys.
        postForWeb(143, jsonObject.toString());
    }

    @Subscriber(tag = "SELECT_STORE")
    private void getStoreDev(final StoreSelectBean storeBean) {

        if (!TextUtils.isEmpty(qrCode.storeId) || !mUser.mno.equals(storeBean.storeId)) {
            selectedStore = storeBean;

            // Devices with collectSchool change store in a web page that gets id, storeId, model,
            // mno and type in the query. All other devices confirm first and then post request 63.
            if (qrCode.collectSchool) {
                Bundle bundle = WebFrg.setBundle(ApiConfig.UrlConstants.CHANGE_STORE_URL.concat("?id=").concat(qrCode.id).concat("&storeId=")
                        .concat(storeBean.storeId).concat("&model=").concat(qrCode.modelNo).concat("&mno=")
                        .concat(Applict.inst().deviceSelectMno).concat("&type=").concat("change"));
                FrgActivity.start(mActivity, WebFrg.class.getName(), bundle, true);
            } else
                DlgUtils.showAskDialog(getActivity(), "更换后该设备之前的交易不会\n在新门店显示,是否继续?", new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        // Only button index 0 sends the rebind request; the other button just
                        // closes the dialog.
                        if (which == 0) {
                            JSONObject jo = new JSONObject();
                            try {
                                jo.put("id", qrCode.id);
                                // "HEAD_STORE" is sent as an empty storeId, the same mapping close
                                // and the 63 handler use.
                                jo.put("storeId", "HEAD_STORE".equals(storeBean.storeId) ? "" : storeBean.storeId);
                                ListenModeManager.getInstance().appendCommonParams(jo);
                                post(63, jo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Dialog tracking runs for every button, not only the confirming one.
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                }, "取消", "确定");
        }
    }

    /**
     * Handles request 25. The staff-permission hint is shown only when the returned list has
     * items. A failed response leaves its visibility as it was.
     */
    private void handlTQ(ResponseBean data) {
        if (data.reqSuccess()) {
            List<QrCodeRequest> list = (List<QrCodeRequest>) data.data;
            if (list == null || list.isEmpty()) {
                tvHint.setVisibility(View.GONE);
            } else {
                tvHint.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handles request 64. switchSts 1 shows the open label and any other value shows the closed
     * one. Exceptions are swallowed, so a bad payload leaves the old text.
     */
    private void handlTimnal(ResponseBean data) {
        if (data.reqSuccess()) {
            try {
                SwitchInfo info = (SwitchInfo) data.data;
                tvSwitchSts.setText(1 == info.switchSts ? "开启状态" : "关闭状态");
            } catch (Exception e) {
            }

        }
    }

    /**
     * Setup for devices that are not collection codes. School flag "01" is checked before device
     * type. NFC devices get both the switch rows and the password row. Cloud devices get only the
     * switch status and never request 25. Any other device only loads the list.
     */
    private void initDataAndView() {
        if ("01".equals(qrCode.schoolMessFlag)) {
            mLlReturnPsd.setVisibility(View.VISIBLE);
            mTvResetPsdHint.setVisibility(View.VISIBLE);
            getData();

        } else if ("NFC设备".equals(qrCode.devicesType)) {
            llPreventSwitchSts.setVisibility(View.VISIBLE);
            tvBroadcastSetting.setVisibility(View.VISIBLE);
            tvSwitchSethint.setVisibility(View.VISIBLE);
            getTermiNamltData();
            mLlReturnPsd.setVisibility(View.VISIBLE);
            mTvResetPsdHint.setVisibility(View.VISIBLE);
            getData();
        } else if ("云设备".equals(qrCode.devicesType)) {
            llPreventSwitchSts.setVisibility(View.VISIBLE);
            tvBroadcastSetting.setVisibility(View.VISIBLE);
            tvSwitchSethint.setVisibility(View.VISIBLE);
            getTermiNamltData();
        } else {
            getData();
        }
    }

    /**
     * refundAuth is the position picked in the refund dialog, prefixed with "0". Position 1 gives
     * "01", which the 143 handler shows as 本终端.
     */
    private void posRefundAuth(int refundAuth) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trmNo", qrCode.terminalNo);
            jsonObject.put("mno", qrCode.merchantNo);
            jsonObject.put("refundAuthority", "0" + refundAuth);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        postForWeb(144, jsonObject.toString());
    }

    /**
     * A new remark becomes the card name, the page title and the stored devicesRemark.
     */
    @Subscriber(tag = "BINDCODE_SUECCES")
    private void refresh(final String text) {
        qrCode.devicesRemark = text;
        tvCardName.setText(text);
        setTitle(text);
    }

    @Subscriber(tag = "FIX_SETTING")
    private void refreshFixMoney(QrCodeRequest bean) {

        if (qrCode != null) {
            qrCode.amt = bean.amt;
            qrCode.collectionContent = bean.collectionContent;
            qrCode.paymentDescr = bean.paymentDescr;
        }
        if (TextUtils.isEmpty(bean.amt)) {
            mTvFixMoney.setText("");
        } else {
            mTvFixMoney.setText(bean.amt + "元");
        }
        if (TextUtils.isEmpty(bean.paymentDescr)) {
            mTvRemark.setText("非必填");
        } else {
            mTvRemark.setText("必填");
        }


    }

    /**
     * Sends request 150 to refresh the device's display info. The result is shown as a toast.
     */
    private void updateDevicesInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", qrCode.id);
            jsonObject.put("modelNo", qrCode.modelNo);
            // The request sits inside the try, so a JSON failure skips it, unlike the requests
            // built in getPosSetupCopyWriter and posRefundAuth.
            postForWeb(150, jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * && binds tighter than ||, so this reads ((not collection code or not AM) and not cloud) or
     * flag "01". An AM collection code does not reload. A cloud device reloads only when the flag
     * is "01".
     */
    void disPlay() {
        tvStoreName.setText(qrCode.storeName);
        if ((!"收款码".equals(qrCode.devicesType) || !"AM".equals(qrCode.modelNo)) && !"云设备".equals(qrCode.devicesType) || "01".equals(qrCode.schoolMessFlag)) {
            getData();
        }
    }


    /**
     * Uses the app-wide deviceSelectMno rather than the device's own merchantNo; the result goes
     * to handlTQ.
     */
    void getData() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", qrCode.id);
            json.put("mno", Applict.inst().deviceSelectMno);
            get(25, json);
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * The body carries only switchType 1. org.json accepts the single-quoted literal, and a parse
     * failure skips the request silently.
     */
    void getTermiNamltData() {
        try {
            get(64, new JSONObject("{'switchType':1}"));

        } catch (JSONException e) {

        }
    }

    @Override
    public void initView() {
        // The user and the event bus are set up before qrCode is read from the arguments.
        super.initView();
        mUser = Applict.inst().getUserInfo();
        initEventBus();
        qrCode = (QrCodeRequest) getArguments().getSerializable("fragment_extra");
        Glide.with(getActivity()).load(qrCode.equipTypePic)
                .into(mIvDevice);

        // Three layouts: AM or BOCDCEP collection codes, other collection codes, and every other
        // device type.
        if ("收款码".equals(qrCode.devicesType) && (
                "AM".equals(qrCode.modelNo) ||
                        "BOCDCEP".equals(qrCode.modelNo))) {
            tvQRCodeNum.setText(qrCode.serialNo);
            tvDeviceType.setVisibility(View.GONE);

            if ("AM".equals(qrCode.modelNo)) {
                mLlFixMoney.setVisibility(View.VISIBLE);
                mLlPayRemark.setVisibility(View.VISIBLE);
                mTvRemark.setText(TextUtils.isEmpty(qrCode.paymentDescr) ? "非必填" : "必填");
                if (!TextUtils.isEmpty(qrCode.amt) && !TextUtils.isEmpty(qrCode.collectionContent)) {
                    mTvFixMoney.setText(qrCode.amt + "元");
                }


                // Without permission the row loses its compound drawables and gets no click
                // listener; the same rule applies to the remark row below.
                if (!qrCode.amCanSetAmt) {
                    mTvFixMoney.setCompoundDrawablesRelative(null, null, null, null);
                } else {
                    setOnClickListeners(mLlFixMoney);

                }

                if (!qrCode.amCanSetPaymentDescr) {
                    mTvRemark.setCompoundDrawablesRelative(null, null, null, null);

                } else {
                    setOnClickListeners(mLlPayRemark);
                }


                // The owning-account row shows only when the device's roleId is not "1".
                if (!"1".equals(qrCode.roleId)) {
                    mLlBelongAccount.setVisibility(View.VISIBLE);
                    mTvAccountName.setText(qrCode.userName);
                } else {
                    mLlBelongAccount.setVisibility(View.GONE);
                }
                // The authorization entry needs a user with roleId "1" or listen-mode authority,
                // and a device whose roleId is "1".
                if (("1".equals(mUser.roleId) || ListenModeManager.getInstance().hasAuthority())
                        && "1".equals(qrCode.roleId)) {
                    mLlPermissionManager.setVisibility(View.VISIBLE);
                    setOnClickListeners(getView(R.id.ll_permission_manager));
                }

            }
            // For role "3" users or authorized devices the name row is not clickable. Otherwise
            // only the name row gets a listener.
            if ("3".equals(mUser.roleId) || qrCode.isAuthorized) {
                tvStoreName.setCompoundDrawablesRelative(null, null, null, null);
                tvCardName.setCompoundDrawablesRelative(null, null, null, null);
                mTvDesc.setVisibility(View.GONE);
            } else {
                tvStoreName.setCompoundDrawablesRelative(null, null, null, null);
                mTvDesc.setVisibility(View.GONE);
                setOnClickListeners(getView(R.id.ll_platform_card_name));
            }
        } else if ("收款码".equals(qrCode.devicesType)) {
            mLlFixMoney.setVisibility(View.VISIBLE);
            mLlPayRemark.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(qrCode.amt) && !TextUtils.isEmpty(qrCode.collectionContent)) {
                mTvFixMoney.setText(qrCode.amt + "元");
            }
            mTvRemark.setText(TextUtils.isEmpty(qrCode.paymentDescr) ? "非必填" : "必填");
            tvQRCodeNum.setText(qrCode.serialNo);
            tvDeviceType.setVisibility(View.GONE);

            // Role "3" gets no listeners and no list request. Role "2" and all other roles load
            // the list and can edit name, amount and remark.
            if ("3".equals(mUser.roleId)) {
                tvStoreName.setCompoundDrawablesRelative(null, null, null, null);
                tvCardName.setCompoundDrawablesRelative(null, null, null, null);
                mTvFixMoney.setCompoundDrawablesRelative(null, null, null, null);
                mTvRemark.setCompoundDrawablesRelative(null, null, null, null);
            } else if ("2".equals(mUser.roleId)) {
                getData();
                tvStoreName.setCompoundDrawablesRelative(null, null, null, null);
                setOnClickListeners(getView(R.id.ll_platform_card_name), mLlFixMoney, mLlPayRemark);
            }  else {
                getData();
                setOnClickListeners(getView(R.id.ll_platform_card_name), mLlFixMoney, mLlPayRemark);
            }
        } else {
            // Non-collection devices show their model and serial number with prefixes.
            tvDeviceType.setText("型号:" + qrCode.modelNo);
            tvQRCodeNum.setText("SN:" + qrCode.serialNo);
            // Role "3" users only see the values. Every other role runs initDataAndView and can
            // open the name, password and broadcast screens.
            if ("3".equals(mUser.roleId)) {
                tvStoreName.setCompoundDrawablesRelative(null, null, null, null);
                tvCardName.setCompoundDrawablesRelative(null, null, null, null);
            } else if ("2".equals(mUser.roleId)) {
                tvStoreName.setCompoundDrawablesRelative(null, null, null, null);
                initDataAndView();
                setOnClickListeners(getView(R.id.ll_platform_card_name), getView(R.id.ll_return_pwd), tvBroadcastSetting);
            } else {
                initDataAndView();
                setOnClickListeners(getView(R.id.ll_platform_card_name), tvBroadcastSetting, getView(R.id.ll_return_pwd));
            }

        }

        // The remark wins over the device name when set, the same rule the title uses.
        tvCardName.setText(TextUtils.isEmpty(qrCode.devicesRemark) ? qrCode.devicesName : qrCode.devicesRemark);

        // Runs after all branches and overrides their store-row setup. Only users without a
        // storeId and with role "1" or "4" can change the store, and then mTvDesc is shown again
        // even if a branch hid it.
        if (TextUtils.isEmpty(mUser.storeId) && ("1".equals(mUser.roleId) || "4".equals(mUser.roleId))) {
            setOnClickListeners(getView(R.id.ll_platform_store_name));
            mTvDesc.setVisibility(View.VISIBLE);
        } else {
            tvStoreName.setCompoundDrawablesRelative(null, null, null, null);
            mTvDesc.setVisibility(View.GONE);
        }
        tvStoreName.setText(qrCode.storeName);

        setTitle(TextUtils.isEmpty(qrCode.devicesRemark) ? qrCode.devicesName : qrCode.devicesRemark);
        // These views always get listeners, but visibility decides whether they can be reached.
        // The refund row shows only for 智能POS, the update row only for N7HD, and the hint only
        // after handlTQ finds items.
        setOnClickListeners(tvHint, getView(R.id.ll_return_setting), mLLUpdateDevices);
        mLlRefundSetting.setVisibility("智能POS".equals(qrCode.devicesType) ? View.VISIBLE : View.GONE);
        mLLUpdateDevices.setVisibility("N7HD".equals(qrCode.modelNo) ? View.VISIBLE : View.GONE);
        SensorsEventTracker.getInstance().trackStorePageShow(SensorsEventTracker.deviceSettingPage, qrCode.devicesType, qrCode.storeId, qrCode.storeName);
    }


    @Override
    public void onClick(int vId) {
        // Both the background and the code image open the full QR detail screen.
        if (R.id.iv_qr_bg == vId || R.id.iv_qrcode == vId) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("fragment_extra", qrCode);
            FrgActivity.start(mActivity, QRCodeDetailFrg.class.getName(), bundle);
            // Analytics for non-AM collection codes uses merchantNo when storeId is empty, as in
            // the other tracking calls here.
            if ("收款码".equals(qrCode.devicesType) && !"AM".equals(qrCode.modelNo)) {
                SensorsEventTracker.getInstance().trackStoreButtonClick(SensorsEventTracker.deviceSettingPage, TextUtils.isEmpty(qrCode.storeId) ? qrCode.merchantNo : qrCode.storeId, qrCode.storeName, "收款码", qrCode.devicesType);
            }
        } else if (R.id.btn_confirm == vId) {
            // Renders the code with store name, content, amount and serial into a view and saves
            // it as an image.
            MyQRCodeView myQRCodeView = new MyQRCodeView(mActivity);
            myQRCodeView.setValue(qrCode.storeName, qrCode.collectionContent, qrCode.amt, qrCode.serialNo, qrCode.qrUrl, qrCode.dcepDevice);
            myQRCodeView.saveToPic();
            if ("收款码".equals(qrCode.devicesType) && !"AM".equals(qrCode.modelNo)) {
                SensorsEventTracker.getInstance().trackBookAddButtonClick((TextUtils.isEmpty(qrCode.devicesRemark) ? qrCode.devicesName : qrCode.devicesRemark) + "页", "保存图片按钮", TextUtils.isEmpty(qrCode.storeId) ? qrCode.merchantNo : qrCode.storeId, qrCode.storeName);
            }
        } else if (R.id.ll_platform_card_name == vId) {

            Bundle bundle = new Bundle();
            bundle.putSerializable("fragment_extra", qrCode);
            FrgActivity.start(mActivity, QRCodenameSettingsFrg.class.getName(), bundle);

        } else if (R.id.tv_broadcast_setting == vId) {
            SensorsEventTracker.getInstance().trackStoreButtonClick(SensorsEventTracker.deviceSettingPage, "播报来源管理按钮", qrCode.storeId, qrCode.storeName, qrCode.devicesType);
            Bundle bundle = new Bundle();
            bundle.putSerializable("fragment_extra", qrCode);
            FrgActivity.start(mActivity, CloudBrstSettingsFrg.class.getName(), bundle);

        } else if (R.id.ll_platform_store_name == vId) {
                // After confirmation opens the store list with the current store preset. A
                // head-store device is given as merchantNo with "(主门店)" added to the name.
                DlgUtils.showAskDialog(getActivity(), "是否要更换设备绑定的门店?", new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("fragment_extra", 1);
                            StoreSelectBean store = new StoreSelectBean();
                            store.storeId = TextUtils.isEmpty(qrCode.storeId) ? qrCode.merchantNo : qrCode.storeId;
                            store.storeName = TextUtils.isEmpty(qrCode.storeId) ? qrCode.storeName + "(主门店)" : qrCode.storeName;
                            bundle.putSerializable("storeBean", store);
                            FrgActivity.start(getContext(), StoreListFrg.class.getName(), bundle);
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                }, "取消", "确定");

            // This tracking runs as soon as the row is tapped, before the dialog is answered.
            if ("收款码".equals(qrCode.devicesType) && !"AM".equals(qrCode.modelNo)) {
                SensorsEventTracker.getInstance().trackStoreButtonClick(SensorsEventTracker.deviceSettingPage, "所属门店按钮", qrCode.storeId, qrCode.storeName, qrCode.devicesType);
            }
        } else if (R.id.ll_fix_money == vId) {

            Bundle bundle = new Bundle();
            bundle.putSerializable("fragment_extra", qrCode);
            FrgActivity.start(getContext(), FixMoneySettingFragment.class.getName(), "固定收款金额", bundle);
            SensorsEventTracker.getInstance().trackStoreButtonClick(SensorsEventTracker.deviceSettingPage, "固定金额按钮", qrCode.storeId, qrCode.storeName, qrCode.devicesType);
        } else if (R.id.ll_pay_remark == vId) {

            Bundle bundle = new Bundle();
            bundle.putSerializable("fragment_extra", qrCode);
            FrgActivity.start(getContext(), PayRemarkFragment.class.getName(), "付款备注", bundle);
            SensorsEventTracker.getInstance().trackStoreButtonClick(SensorsEventTracker.deviceSettingPage, "付款备注按钮", qrCode.storeId, qrCode.storeName, qrCode.devicesType);
        } else if (R.id.ll_return_pwd == vId) {
            // The entered password is posted as request 85, with the device id under "uuid". The
            // dialog is kept so the result can close it.
            alertDialog = DlgUtils.showPasswordDialog("", getActivity(), new PwdInputView.PasswordListener() {
                @Override
                public void onPasswordComplete(String password) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("uuid", qrCode.id);
                        json.put("mno", qrCode.merchantNo);
                        json.put("refundPass", password);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    post(85, json);
                }
            });
        } else if (R.id.ll_permission_manager == vId) {

            SensorsEventTracker.getInstance().trackStoreButtonClick(SensorsEventTracker.deviceSettingPage, "授权管理按钮", qrCode.storeId, qrCode.storeName, qrCode.devicesType);
            Bundle bundle = new Bundle();
            bundle.putSerializable("fragment_extra", qrCode);
            FrgActivity.start(mActivity, AccessAuthorizationFrg.class.getName(), bundle);
        } else if (R.id.tv_setting_hint == vId) {
            SensorsEventTracker.getInstance().trackStoreButtonClick(SensorsEventTracker.deviceSettingPage, "员工查询权限按钮", qrCode.storeId, qrCode.storeName, qrCode.devicesType);
            Intent intent = new Intent(mActivity, EmployeeAuthorityActivity.class);
            intent.putExtra("qrCodeId", qrCode.id);
            startActivity(intent);
        } else if (R.id.ll_return_setting == vId) {
            // The label changes right away to the picked key, before request 144 answers.
            // mRefundDialog is assigned on the next step, before any item can be tapped.
            RoleAdapter mAdapter = new RoleAdapter((position, roleInfo) -> {
                mTvRefundType.setText(roleInfo.key);
                posRefundAuth(position);
               mRefundDialog.dismiss();
            });
            mRefundDialog = DlgUtils.showReturnSettingDialog(getActivity(), mAdapter);
        } else if (R.id.ll_update_devices == vId) {
            // Only button index 0 triggers the update request.
            DlgUtils.showConfirmCancelDialog(mActivity, "是否更新设备显示信息", new DialogInterface.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialogInterface, int i) {
                    if(i==0) {
                        updateDevicesInfo();
                    }
                    SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                }
            }, "取消", "确定");
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        // Stay-time analytics, only for non-AM collection codes; length_time comes from the
        // superclass.
        if ("收款码".equals(qrCode.devicesType) && !"AM".equals(qrCode.modelNo)) {
            SensorsEventTracker.getInstance().trackPageLengthWithMod(SensorsEventTracker.deviceSettingPage, TextUtils.isEmpty(qrCode.storeId) ? qrCode.merchantNo : qrCode.storeId, qrCode.storeName, length_time);
        }
    }

    @Override
    public void onReqSuccess(int reqNo, ResponseBean data) {
        super.onReqSuccess(reqNo, data);
        // Dispatches on the request code. 61 and 26 only trigger a re-fetch on failure: 61 reloads
        // the switch status and 26 reloads the list.
        if (25 == reqNo) {
            handlTQ(data);
        } else if (64 == reqNo) {
            handlTimnal(data);
        } else if (61 == reqNo) {
            if (!data.reqSuccess()) {
                getTermiNamltData();
            }
        } else if (26 == reqNo) {
            if (!data.reqSuccess()) {
                getData();
            }
        } else if (63 == reqNo) {
            if (data.reqSuccess()) {
                // Applies the same store mapping as close, then takes the terminal number from the
                // response. This must happen before getPosSetupCopyWriter, which sends terminalNo.
                if (TextUtils.isEmpty(qrCode.storeId = "HEAD_STORE".equals(selectedStore.storeId) ? "" : selectedStore.storeId)) {
                    qrCode.storeName = mUser.merchantName;
                } else {
                    qrCode.storeName = selectedStore.storeName;
                }
                QrCodeRequest info = (QrCodeRequest) data.data;
                qrCode.terminalNo = info.terminalNo;
                disPlay();
                postEvent(2, "BINDCODE_SUECCES");
                if ("智能POS".equals(qrCode.devicesType)) {
                    getPosSetupCopyWriter();
                }
            }
        }
 else if (85 == reqNo) {
            // The password dialog closes whether or not the request succeeded. Any server message
            // is toasted.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            if (!TextUtils.isEmpty(data.msg)) {
                ToastUtils.showCenterToast(data.msg);
            }
        } else if (143 == reqNo) {
            RefundConfig refundConfig = (RefundConfig)data.data;
            if (refundConfig != null) {
                // A null refundAuth becomes "" and falls to the default, so it shows 本门店, as does
                // any value other than "01" or "02".
                String waterNo  = refundConfig.refundAuth == null ? "" : refundConfig.refundAuth;
                switch (waterNo) {
                    case "01":
                        mTvRefundType.setText("本终端");
                        break;
                    case "02":
                        mTvRefundType.setText("不可退");
                        break;
                    default:
                        mTvRefundType.setText("本门店");

                }
                mTvRefundDesc.setText(refundConfig.copyWriter);
            }
        } else if (144 == reqNo) {
            LogUtils.logErrorTag("posRefundAuth", data.errorType);
            // A null errorType is treated as success, with the toast text in data. Otherwise the
            // message field is shown when it is non-empty.
            if (data.errorType == null) {
                ToastUtils.showCenterToast((String)data.data);
            } else {
                if (!TextUtils.isEmpty(data.message)) {
                    ToastUtils.showCenterToast(data.message);
                }
            }
        } else if (150 == reqNo) {
            if (data.errorType == null) {
                ToastUtils.showCenterToast((String)data.data);
            } else {
                if (!TextUtils.isEmpty(data.message)) {
                    ToastUtils.showCenterToast(data.message);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page-show analytics, only for non-AM collection codes, naming the device list as the
        // previous page.
        if ("收款码".equals(qrCode.devicesType) && !"AM".equals(qrCode.modelNo)) {
            SensorsEventTracker.getInstance().trackPageShowFromPrepage(SensorsEventTracker.deviceSettingPage, TextUtils.isEmpty(qrCode.storeId) ? qrCode.merchantNo : qrCode.storeId, qrCode.storeName, "设备列表页");
        }
    }

    @Override
    public void setData() {
        super.setData();
        // Only smart POS devices fetch refund settings; the result fills the row that initView
        // made visible for them.
        if ("智能POS".equals(qrCode.devicesType)) {
            getPosSetupCopyWriter();
        }
    }
}

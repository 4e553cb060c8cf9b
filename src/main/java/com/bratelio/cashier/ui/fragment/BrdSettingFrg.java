/*
 * Drives the broadcast (voice announcement) settings page. initView reads the local switches from
 * the "tech_shared" preference file and asks the server for the state of two switches (requests 64
 * and 93). Each onResume asks for the merchant and shop sign status (request 89), refreshes the
 * notification, battery and optimize-time rows, and restarts a timed self-check. Local switches
 * are written straight to preferences. The two server switches are mirrored in swSts and
 * cbMerchantVoiceBoxStatus, which are flipped back on failure. The self-check chain is
 * initBroadcastCheck, then startFastOptimization, then setVolume, then initBroadcastCheck again,
 * all delayed through the shared handler that onDestroy empties.
 */
package com.bratelio.cashier.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.JxConfigBean;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.SwitchInfo;
import com.bratelio.cashier.service.SmartService;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.utils.DeviceChecker;
import com.bratelio.cashier.utils.DlgUtils;
import com.bratelio.cashier.utils.LogUtils;
import com.bratelio.cashier.utils.PhoneBrandHelper;
import com.bratelio.cashier.utils.PreferenceUtils;
import com.bratelio.cashier.utils.PushSettings;
import com.bratelio.cashier.utils.SensorsEventTracker;
import com.bratelio.cashier.utils.ToastUtils;

import app.guide.GuideProvider;

import java.util.List;

import eventbus.EventBusHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import enums.MerchantSignStatus;
import enums.ShopSignStatus;

/**
 * 播报设置
 */
@ContentView(R.layout.frg_setting_brd)
public class BrdSettingFrg extends SingleFrg {
    /**
     * Starts as NOT_SIGNED and is replaced only by a non-empty mallSwitch from reply 89.
     * setVisibility is its only reader.
     */
    private String merchantSignStatus = MerchantSignStatus.NOT_SIGNED.getCode();//商户注册状态
    /**
     * Starts as NOT_OPEN and is replaced by the text form of getMarketStatus from reply 89
     * whenever that text is non-empty.
     */
    private String shopSignStatus = ShopSignStatus.NOT_OPEN.getCode();//服务状态
    /**
     * Tracks whether the extra settings container is expanded. It starts false, so the first tap
     * on the arrow or the switch row expands it.
     */
    private boolean isOpen = false;
    /**
     * Shared by the self-check and fast-optimization delays. onDestroy removes every pending
     * callback and then sets the field to null.
     */
    Handler handler = new Handler();
    /**
     * Fallback page name for tracking. onResume overwrites it from the arguments' "prepage_name"
     * whenever arguments exist, and it becomes null if that key is absent.
     */
    String prepage_name = "设置页";

    @ViewInject(R.id.tv_operation_guide)
    TextView tvOperationGuide;
    @ViewInject(R.id.rl_setting_autolancher)
    View viewSet1;
    @ViewInject(R.id.rl_setting_power_saving_mode)
    View viewSet2;
    @ViewInject(R.id.rl_setting_power_consumption_protection)
    View viewSet3;
    @ViewInject(R.id.rl_setting_battery_optimization)
    View viewSet4;
    @ViewInject(R.id.rl_setting_donot_disturb)
    View viewSet5;
    /**
     * Hidden, together with tvLable, for users whose roleId is "3".
     */
    @ViewInject(R.id.r3)
    RelativeLayout rl3;
    @ViewInject(R.id.tv_escaporder_lable)
    TextView tvLable;
    @ViewInject(R.id.tv_app_es)
    TextView tvAppEs;
    @ViewInject(R.id.tv_escaporder_hint)
    TextView tvEscaporderHint;
    @ViewInject(R.id.cb_merchant_voice_box)
    CheckBox cbMerchantVoiceBox;
    @ViewInject(R.id.cb_push_trans)
    CheckBox cbPushTrans;
    @ViewInject(R.id.cb_cell_food_switch)
    CheckBox mCbCellFoodSwitch;
    @ViewInject(R.id.cb_cell_skd_switch)
    CheckBox mCbCellSKDSwitch;
    @ViewInject(R.id.cb_app_escaporder)
    CheckBox cbAppEscapOrder;
    @ViewInject(R.id.cb_cell_jf_switch)
    CheckBox cbCellJfSwitch;
    @ViewInject(R.id.cb_cloud_escaporder)
    CheckBox cbCloudEscapOrder;
    @ViewInject(R.id.btn_znyh)
    Button mBtnZnyh;
    @ViewInject(R.id.iv_img_1)
    ImageView mIvImage1;
    @ViewInject(R.id.iv_img_2)
    ImageView mIvImage2;
    @ViewInject(R.id.tv_title3)
    TextView tvTitle3;
    @ViewInject(R.id.tv_lable3)
    TextView tvLable3;
    /**
     * The merchant voice-box row. setSmartMarketGone and setSmartMarketVisible always switch it
     * together with tvMerchantVoiceBoxRemark.
     */
    @ViewInject(R.id.r4)
    RelativeLayout mRelativeLayout;
    @ViewInject(R.id.rl_setting_switch)
    RelativeLayout mRlSettingSwitch;
    @ViewInject(R.id.ll_setting_container)
    LinearLayout mLlSettingContainer;
    @ViewInject(R.id.iv_arrow)
    ImageView mIvArrow;
    @ViewInject(R.id.tv_open)
    TextView tvOpen;
    @ViewInject(R.id.tv_tips)
    TextView tvTips;
    @ViewInject(R.id.ll_checking)
    LinearLayout mLlChecking;
    @ViewInject(R.id.iv_loading)
    ImageView mIvLoading;
    @ViewInject(R.id.tv_checking)
    TextView mTvChecking;
    @ViewInject(R.id.tv_no_error)
    TextView mTvNoError;
    @ViewInject(R.id.ll_error_container)
    LinearLayout mLlErrorContainer;
    @ViewInject(R.id.tv_error_tip)
    TextView mTvErrorTip;
    @ViewInject(R.id.tv_fast_optimization)
    TextView mTvFastOptimization;
    @ViewInject(R.id.tv_merchant_voice_box_remark)
    TextView tvMerchantVoiceBoxRemark;
    @ViewInject(R.id.ll_error_msg_content)
    LinearLayout mLlErrorMsgContent;
    @ViewInject(R.id.ll_error_one)
    LinearLayout mLlErrorOne;
    @ViewInject(R.id.ll_error_two)
    LinearLayout mLlErrorTwo;
    // ---------自动优化相关-----------
    @ViewInject(R.id.ll_optimized_container)
    LinearLayout mLlOptimizedContainer;
    @ViewInject(R.id.tv_optimize_time)
    TextView tvOptimizeTime;
    @ViewInject(R.id.tv_hint_setting_power_saving_mode)
    TextView tvHintPowerSavingMode;
    @ViewInject(R.id.tv_lable_setting_power_saving_mode)
    TextView tvLablePowerSavingMode;
    @ViewInject(R.id.tv_merchant_voice_box)
    TextView mTVMerchantVoiceBox;
    /**
     * Last known server state of the merchant voice-box switch. onCheckedChanged compares against
     * it so that programmatic setChecked calls do not send request 92 again.
     */
    private boolean cbMerchantVoiceBoxStatus;
    /**
     * Brand string from PhoneBrandHelper.getBrandName, compared against literal brand names.
     * getFormatBrandName turns an empty value into a fallback label for tracking.
     */
    private String brandName;//当前设备品牌名字

    @Override
    public void initView() {
        super.initView();
        // Registration here is paired with the unregister call in onDestroy.
        EventBusHelper.getInstance().register(this);
        setTitle("播报管理");
        brandName = PhoneBrandHelper.getBrandName();
        // The power-saving row's label and hint depend on the brand. The second brand also reveals
        // the consumption-protection and do-not-disturb rows and retitles the third. viewSet5 gets
        // its click listener only here, because setEvents does not register it.
        if ("小米".equals(brandName)) {
            tvLablePowerSavingMode.setText("手机省电策略");
            tvHintPowerSavingMode.setText("请调整为“无限制”状态");
        } else if ("Vivo".equals(brandName)) {
            tvLablePowerSavingMode.setText("手机高耗电");
            tvHintPowerSavingMode.setText("请调整为“允许”状态");

            viewSet3.setVisibility(View.VISIBLE);
            viewSet5.setVisibility(View.VISIBLE);
            tvTitle3.setText("通知锁屏");
            tvLable3.setText("请调整为“允许”状态");
            setOnClickListeners(viewSet5);
        }
        // 通过不同品牌展示不同的设置锁屏后通知的截图
        guideImags = PhoneBrandHelper.getLockGuideImages();
        mIvImage1.setImageResource(guideImags.get(0));
        mIvImage2.setImageResource(guideImags.get(1));
        // Default values when a key is missing: push_trans true, PLAY_FOOD_NEW_ORDER true,
        // push_skd false, push_escaporder false and push_CJ true.
        boolean pushTransState = PreferenceUtils.getBooleanFromFile(mActivity, "tech_shared", "push_trans", true);
        cbPushTrans.setChecked(pushTransState);
        mCbCellFoodSwitch.setChecked(PreferenceUtils.getBooleanFromFile(mActivity, "tech_shared", "PLAY_FOOD_NEW_ORDER", true));
        mCbCellSKDSwitch.setChecked(PreferenceUtils.getBooleanFromFile(mActivity, "tech_shared", "push_skd", false));
        boolean appEsState = PreferenceUtils.getBooleanFromFile(mActivity, "tech_shared", "push_escaporder", false);
        cbAppEscapOrder.setChecked(appEsState);
        boolean cbCellJfSwitchStatus = PreferenceUtils.getBooleanFromFile(mActivity, "tech_shared", "push_CJ", true);
        cbCellJfSwitch.setChecked(cbCellJfSwitchStatus);
        // Role "3" hides the cloud-speaker row and its label and relabels the app row. It never
        // sends request 64, so swSts keeps its default false for that role.
        if ("3".equals(Applict.inst().getUserInfo().roleId)) {
            rl3.setVisibility(View.GONE);
            tvLable.setVisibility(View.GONE);
            tvAppEs.setText("防逃单语音提醒");
            tvEscaporderHint.setText("若顾客扫码后“取消支付”，APP是否提醒");
        } else {
            // The single-quoted JSON is accepted by org.json's lenient parser. A parse failure is
            // swallowed and the cloud switch keeps its layout state.
            try {
                get(64, new JSONObject("{'switchType':1}"));
            } catch (JSONException e) {
            }
        }
        // Only non-cashiers fetch the merchant voice-box switch. Reply 93 sets both the mirror and
        // the box.
        if (!isCashier()) {
            try {
                get(93, new JSONObject("{'switchType':2}"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Sets the first visibility of the voice-box row. For non-cashiers, reply 89 runs
        // setVisibility later and may hide the row again.
        if (isCashier()) {
            setSmartMarketGone();
        } else {
            setSmartMarketVisible();
        }
        // The dialog callback treats which == 0 as the button that opens the notification
        // settings. Any other value is tracked as declining. Both paths forward the click to the
        // analytics helper.
        if (!DeviceChecker.isNotificationEnabled(getContext())) {
            SensorsEventTracker.getInstance().trackModShow(SensorsEventTracker.broadcastManagePage, "系统通知未开启");
            DlgUtils.showAskWithIconDialog(getActivity(), "【收银助手】系统通知未开启", "若不开启将无法听到收款语音播报", new DialogInterface.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        DeviceChecker.openNotificationSettings(getActivity());
                        SensorsEventTracker.getInstance().trackModButtonClick(SensorsEventTracker.broadcastManagePage, "系统通知未开启", "去开启");
                    } else {
                        SensorsEventTracker.getInstance().trackModButtonClick(SensorsEventTracker.broadcastManagePage, "系统通知未开启", "暂不开启");
                    }
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            }, R.drawable.ic_notice, "暂不开启", "立即开启");
        }
        // The auto-optimization block stays visible only when the brand equals the fourth literal.
        // An empty brand also hides it.
        if (TextUtils.isEmpty(brandName) || !"华为".equals(brandName)) {
            mLlOptimizedContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 如果获取了商户注册和服务状态设置隐藏显示
     */
    private void setVisibility() {
        String merchantStatus = merchantSignStatus;//注册状态
        String shopStatus = shopSignStatus;//服务状态
        // Only merchant OPENED together with shop OPENED shows the row. Every other pair,
        // including codes outside the enums, hides it. For example, merchant OPENED with shop
        // TO_BE_SIGNED takes the third branch and hides it.
        if (MerchantSignStatus.OPENED.getCode().equals(merchantStatus) && ShopSignStatus.CLOSED.getCode().equals(shopStatus)) {
            setSmartMarketGone();
        } else if (MerchantSignStatus.OPENED.getCode().equals(merchantStatus) && ShopSignStatus.NOT_OPEN.getCode().equals(shopStatus)) {
            setSmartMarketGone();
        } else if (MerchantSignStatus.OPENED.getCode().equals(merchantStatus) && ShopSignStatus.TO_BE_SIGNED.getCode().equals(shopStatus)) {
            setSmartMarketGone();
        } else if (MerchantSignStatus.OPENED.getCode().equals(merchantStatus) && ShopSignStatus.OPENED.getCode().equals(shopStatus)) {
            setSmartMarketVisible();
        } else if (MerchantSignStatus.NOT_SIGNED.getCode().equals(merchantStatus)) {
            setSmartMarketGone();
        } else if (MerchantSignStatus.TO_BE_SIGNED.getCode().equals(merchantStatus)) {
            setSmartMarketGone();
        } else if (MerchantSignStatus.CLOSED.getCode().equals(merchantStatus)) {
            setSmartMarketGone();
        } else {
            setSmartMarketGone();
        }
    }

    /**
     * 设置隐藏
     */
    private void setSmartMarketGone() {
        // Hiding the row and its remark together keeps the explanatory text from showing without
        // its switch.
        mRelativeLayout.setVisibility(View.GONE);
        tvMerchantVoiceBoxRemark.setVisibility(View.GONE);
    }

    /**
     * 设置显示
     */
    private void setSmartMarketVisible() {
        mRelativeLayout.setVisibility(View.VISIBLE);
        tvMerchantVoiceBoxRemark.setVisibility(View.VISIBLE);
    }


    /**
     * 获取商户注册和服务状态
     */
    private void getJxMerchantSignStatusInfo() {
        // Sends an empty body. The reply lands in onReqSuccess case 89, which updates the sign
        // states and the rows for the two sub-switches.
        post(89, new JSONObject());
    }

    @Override
    public void onResume() {
        super.onResume();
        getJxMerchantSignStatusInfo();//获取商户注册情况
        // When notifications are on, the arrow icon and the click listener are removed, so the
        // label is no longer tappable. When they are off, both are restored.
        if (DeviceChecker.isNotificationEnabled(getContext())) {
            tvTips.setText("如果提高音量仍然无法收到语音播报");
            tvOpen.setText("已开启");
            tvOpen.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            tvOpen.setOnClickListener(null);
        } else {
            tvTips.setText("不开启将影响语音播报和重要通知消息的接收");
            tvOpen.setText("去开启");
            tvOpen.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right, 0);
            tvOpen.setOnClickListener((v) -> {
                DeviceChecker.openNotificationSettings(getActivity());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            prepage_name = bundle.getString("prepage_name");
        }
        SensorsEventTracker.getInstance().trackPageShowWithPrepage(SensorsEventTracker.broadcastManagePage, prepage_name);
        // Re-checks the battery exemption, since the user may have granted it in the system dialog
        // opened from this page.
        showBatteryOptimization();
        // 更新优化时间
        String optimizedTime = PreferenceUtils.getStringDefault(getContext(), "optimize_time");
        if (TextUtils.isEmpty(optimizedTime)) { // 未优化
            tvOptimizeTime.setText("检测到您未进行优化，建议立即优化");
            tvOptimizeTime.setTextColor(getColor(R.color.tpisColor));
        } else {
            tvOptimizeTime.setText(getString(R.string.str_optimize_time, optimizedTime));
            tvOptimizeTime.setTextColor(getColor(R.color.optimize_success_color));
        }
        // Resetting to 0 on every resume means the result-page branch of btn_znyh runs only if the
        // status becomes fail or success after this point while the page stays resumed.
        Applict.OPTIMIZED_STATUS = 0;
        // Each resume starts a fresh 1500 ms self-check.
        initBroadcastCheck();
    }

    /**
     * 电池优化
     */
    void showBatteryOptimization() {
        // isIgnoringBatteryOptimizations needs API 23. On older systems the row keeps its layout
        // visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
            boolean hasPermission = pm.isIgnoringBatteryOptimizations(mActivity.getPackageName());
            // The battery-optimization row is shown only while the app is not exempt.
            viewSet4.setVisibility(hasPermission ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setEvents() {
        super.setEvents();
        // viewSet5 is left out on purpose. It only gets a listener in initView for the brand that
        // reveals it.
        setOnClickListeners(tvOperationGuide, viewSet1, viewSet2, viewSet3, viewSet4, mBtnZnyh, mIvImage1, mIvImage2,mIvArrow,mRlSettingSwitch);
    }

    private List<Integer> guideImags;

    /**
     * super runs first. Every case except the early return in btn_znyh ends at the shared
     * trackViewOnClick call after the switch.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_img_1:
                // Opens the same resource as the thumbnail, using the index shared with initView.
                DlgUtils.showBigImageDialog(getActivity(), guideImags.get(0));
                break;
            case R.id.iv_img_2:
                DlgUtils.showBigImageDialog(getActivity(), guideImags.get(1));
                break;
            case R.id.tv_operation_guide:
                PhoneBrandHelper.openWebGuide(mActivity);
                SensorsEventTracker.getInstance().trackButtonClickWithType(SensorsEventTracker.broadcastManagePage, "操作指引", getFormatBrandName(brandName));
                break;
            case R.id.rl_setting_autolancher:
                PhoneBrandHelper.tryJumpToSetting(mActivity);
                SensorsEventTracker.getInstance().trackButtonClickTypeMod(SensorsEventTracker.broadcastManagePage, "去检查", getFormatBrandName(brandName), "自启动");
                break;
            case R.id.rl_setting_battery_optimization:
                PhoneBrandHelper.requestIgnoreBattery(mActivity);
                SensorsEventTracker.getInstance().trackButtonClickTypeMod(SensorsEventTracker.broadcastManagePage, "去检查", getFormatBrandName(brandName), "电池优化");
                break;
            case R.id.rl_setting_power_saving_mode:
                // When GuideProvider.isHarmonyOs() is true, a dialog is shown instead of a direct
                // jump, and which == 0 opens the web guide. The tracking label uses the same brand
                // split as the labels in initView, so the event name matches the text on screen.
                if (GuideProvider.isHarmonyOs()) {
                    DlgUtils.showAskDialog(getActivity(), "该机型暂不支持一键跳转\n 请尝试按照指引操作", (dialog, which) -> {
                        if (which == 0) {
                            PhoneBrandHelper.openWebGuide(mActivity);
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }, "先不解决", "操作指引");
                } else {
                    PhoneBrandHelper.jumpToAutoStartSetting(mActivity);
                }
                if ("小米".equals(brandName)) {
                    SensorsEventTracker.getInstance().trackButtonClickTypeMod(SensorsEventTracker.broadcastManagePage, "去检查", getFormatBrandName(brandName), "手机省电策略");
                } else if ("Vivo".equals(brandName)) {
                    SensorsEventTracker.getInstance().trackButtonClickTypeMod(SensorsEventTracker.broadcastManagePage, "去检查", getFormatBrandName(brandName), "手机高耗电");
                } else {
                    SensorsEventTracker.getInstance().trackButtonClickTypeMod(SensorsEventTracker.broadcastManagePage, "去检查", getFormatBrandName(brandName), "手机省电模式");
                }
                break;
            case R.id.rl_setting_power_consumption_protection:
                if (GuideProvider.isHarmonyOs()) {
                    DlgUtils.showAskDialog(getActivity(), "该机型暂不支持一键跳转\n 请尝试按照指引操作", (dialog, which) -> {
                        if (which == 0) {
                            PhoneBrandHelper.openWebGuide(mActivity);
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }, "先不解决", "操作指引");
                } else {
                    PhoneBrandHelper.jumpToPowerSetting(mActivity);
                }
                // The tracked name is tvTitle3's current text, so it reflects the brand-specific
                // title set in initView.
                SensorsEventTracker.getInstance().trackButtonClickTypeMod(SensorsEventTracker.broadcastManagePage, "去检查", getFormatBrandName(brandName), tvTitle3.getText().toString());
                break;
            case R.id.rl_setting_donot_disturb:
                if (GuideProvider.isHarmonyOs()) {
                    DlgUtils.showAskDialog(getActivity(), "该机型暂不支持一键跳转\n 请尝试按照指引操作", (dialog, which) -> {
                        if (which == 0) {
                            PhoneBrandHelper.openWebGuide(mActivity);
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }, "先不解决", "操作指引");
                } else {
                    PhoneBrandHelper.jumpToBackgroundSetting(mActivity);
                }
                SensorsEventTracker.getInstance().trackButtonClickTypeMod(SensorsEventTracker.broadcastManagePage, "去检查", getFormatBrandName(brandName), "手机勿扰模式");
                break;
            case R.id.iv_arrow:
            case R.id.rl_setting_switch:
                // The visible state is chosen from the old isOpen value, and the flag is flipped
                // afterwards. Starting from false, the first tap shows the container with the up
                // icon and sets isOpen to true.
                if (isOpen) {
                    mIvArrow.setBackgroundResource(R.drawable.ic_arrow_right);
                    mLlSettingContainer.setVisibility(View.GONE);
                } else {
                    mIvArrow.setBackgroundResource(R.drawable.icon_up);
                    mLlSettingContainer.setVisibility(View.VISIBLE);
                }
                isOpen = !isOpen;
                SensorsEventTracker.getInstance().trackButtonClickTypeMod(SensorsEventTracker.broadcastManagePage, "更多优化方案", getFormatBrandName(brandName), "电池优化");

                break;
            case R.id.btn_znyh:
                // This local variable shadows the brandName field. Both the empty check and the
                // tracking in this case use the manufacturer name.
                String brandName = PhoneBrandHelper.getManufacturerName();
                if (TextUtils.isEmpty(brandName)) {
                    ToastUtils.showSimpleToast("当前设备暂不支持");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // There are three outcomes. If the service has not started, a guide dialog leads
                // to the accessibility settings and resets the status. If a fail or success status
                // is recorded, the result page opens and the status resets to 0, so the next tap
                // optimizes again. Otherwise optimization starts.
                if (!SmartService.isStart()) {
                    DlgUtils.showGuideDialog(getActivity(), new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                            Applict.OPTIMIZED_STATUS = 0;
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                } else if (Applict.OPTIMIZED_STATUS == SmartService.OPTIMIZED_FAIL || Applict.OPTIMIZED_STATUS == SmartService.OPTIMIZED_SUCCESS) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("OPTIMIZED_STATUS", Applict.OPTIMIZED_STATUS);
                    FrgActivity.start(mActivity, OptimizedResultFragment.class.getName(), bundle);
                    Applict.OPTIMIZED_STATUS = 0;
                } else {
                    beginOptimize();
                }
                SensorsEventTracker.getInstance().trackButtonClickTypeMod(SensorsEventTracker.broadcastManagePage, "一键优化", getFormatBrandName(brandName), "电池优化");
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    /**
     * xUtils binds this method to all seven boxes. Five boxes only write to tech_shared. The cloud
     * and merchant voice-box boxes send server requests and use their mirrors to tell user taps
     * from programmatic setChecked calls.
     */
    @Event(type = CompoundButton.OnCheckedChangeListener.class, value = {R.id.cb_app_escaporder, R.id.cb_cell_food_switch,
            R.id.cb_cloud_escaporder, R.id.cb_push_trans, R.id.cb_cell_skd_switch, R.id.cb_merchant_voice_box, R.id.cb_cell_jf_switch})
    private void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_cell_food_switch:
                PreferenceUtils.putToFile(mActivity, "tech_shared", "PLAY_FOOD_NEW_ORDER", isChecked);
                break;
            case R.id.cb_app_escaporder:
                PreferenceUtils.putToFile(mActivity, "tech_shared", "push_escaporder", isChecked);
                SensorsEventTracker.getInstance().trackButtonState(SensorsEventTracker.broadcastManagePage, "APP播报", isChecked ? "打开" : "关闭");
                break;
            case R.id.cb_cloud_escaporder:
                // Reply 64 and the rollbacks assign swSts before calling setChecked. The call that
                // comes back here then sees equal values and returns, so no extra request 65 is
                // sent.
                if (swSts == isChecked) {
                    return;
                }
                // The mirror is updated before the request so the guard can recognise later
                // echoes. switchSts is sent as 1 for on and 2 for off.
                this.swSts = isChecked;
                SensorsEventTracker.getInstance().trackButtonState(SensorsEventTracker.broadcastManagePage, "云音箱播报", isChecked ? "打开" : "关闭");
                try {
                    get(65, new JSONObject("{'switchType':1,'switchSts':" + (isChecked ? 1 : 2) + "}"));
                } catch (JSONException e) {
                }
                break;
            case R.id.cb_push_trans:
                // Changing this box restarts the self-check, whose result appears 1500 ms later,
                // and then stores the new value under push_trans.
                initBroadcastCheck();
                PreferenceUtils.putToFile(mActivity, "tech_shared", "push_trans", isChecked);
                SensorsEventTracker.getInstance().trackButtonState(SensorsEventTracker.broadcastManagePage, "收款语音提醒", isChecked ? "打开" : "关闭");
                break;
            case R.id.cb_cell_skd_switch:
                PreferenceUtils.putToFile(mActivity, "tech_shared", "push_skd", isChecked);
                break;
            case R.id.cb_cell_jf_switch:
                PreferenceUtils.putToFile(mActivity, "tech_shared", "push_CJ", isChecked);
                break;
            case R.id.cb_merchant_voice_box:
                // The same echo guard as the cloud switch, with the mirror kept in step by replies
                // 92 and 93.
                if (cbMerchantVoiceBoxStatus == isChecked) {
                    return;
                }
                cbMerchantVoiceBoxStatus = isChecked;
                try {
                    JSONObject param = new JSONObject();
                    param.put("switchType", "2");
                    // 1 means on and 2 means off, the same encoding that replies 92 and 93 read
                    // back through switchSts.
                    param.put("switchSts", isChecked ? 1 : 2);
                    get(92, param);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                SensorsEventTracker.getInstance().trackButtonState(SensorsEventTracker.broadcastManagePage, "商户全部音箱营销前置播报", isChecked ? "打开" : "关闭");
                break;
        }
    }

    /**
     * Last known state of the cloud-speaker switch. It is set by reply 64, set early by a tap, and
     * confirmed or flipped back by the outcome of request 65.
     */
    boolean swSts;

    @Override
    public void onReqSuccess(int reqType, ResponseBean bean) {
        super.onReqSuccess(reqType, bean);
        // Dispatches by request code. Only the server switches and the sign status are handled,
        // and other codes fall through.
        switch (reqType) {
            case 64:
                if (bean.reqSuccess()) {
                    try {
                        // A switchSts of 1 means on, and any other value means off. A failed cast
                        // is swallowed, which leaves both the mirror and the box as they were.
                        swSts = 1 == ((SwitchInfo) bean.data).switchSts;
                        cbCloudEscapOrder.setChecked(swSts);
                    } catch (Exception e) {
                    }
                }

                break;
            case 65:
                // The reply to 65 updates swSts only on success. On failure, swSts, which the tap
                // already flipped, is flipped back and the box follows it.
                if (!bean.reqSuccess()) {
                    ToastUtils.showSimpleToast("设置失败");
                    swSts = !swSts;
                    cbCloudEscapOrder.setChecked(swSts);
                } else {
                    ToastUtils.showSimpleToast("设置成功");
                    // On success the mirror takes the server's value. The box is not touched and
                    // keeps the state the user chose.
                    swSts = 1 == ((SwitchInfo) bean.data).switchSts;
                }
                break;
            case 89://获取商户注册和服务状态，判断前置播报是否显示
                // Success here is judged by errorType being null, not by reqSuccess. On error the
                // server message is shown and every row stays as it was.
                if (bean.errorType == null) {
                    JxConfigBean jxMerchantSignStatusInfoResponseBody = (JxConfigBean) bean.data;
                    if (jxMerchantSignStatusInfoResponseBody != null) {
                        // An empty mallSwitch keeps the earlier merchant state, so a partial reply
                        // does not reset it to the default.
                        String mallSwitch = jxMerchantSignStatusInfoResponseBody.getMallSwitch();//商户注册状态
                        if (!TextUtils.isEmpty(mallSwitch)) {
                            merchantSignStatus = mallSwitch;
                        }
                        String marketStatus = String.valueOf(jxMerchantSignStatusInfoResponseBody.getMarketStatus());//商家服务状态
                        if (!TextUtils.isEmpty(marketStatus)) {
                            shopSignStatus = marketStatus;
                        }
                        // This runs after both states are updated. For non-cashier users it can
                        // override the visibility chosen in initView. It runs on every resume,
                        // because request 89 is sent from onResume.
                        if (!isCashier()) {
                            setVisibility();
                        }
                        // 按申请状态显示对应开关
                        boolean isShowSDK = jxMerchantSignStatusInfoResponseBody.isSdApplyStatus();
                        v(R.id.rl_skd_switch).setVisibility(isShowSDK ? View.VISIBLE : View.GONE);
                        boolean cjApplyStatus = jxMerchantSignStatusInfoResponseBody.isCjApplyStatus();
                        v(R.id.rl_jf_switch).setVisibility(cjApplyStatus ? View.VISIBLE : View.GONE);
                    }
                } else {
                    ToastUtils.showSimpleToast(bean.message);
                }
                break;
            case 92:
                if (bean.reqSuccess()) {
                    ToastUtils.showSimpleToast("设置成功");
                    // Stores the server's value without calling setChecked, so the box keeps the
                    // user's choice.
                    cbMerchantVoiceBoxStatus = 1 == ((SwitchInfo) bean.data).switchSts;
                } else {
                    ToastUtils.showSimpleToast("设置失败");
                    // The mirror is flipped first and the box then follows it. The listener call
                    // this causes hits the echo guard and sends nothing.
                    cbMerchantVoiceBoxStatus = !cbMerchantVoiceBoxStatus;
                    cbMerchantVoiceBox.setChecked(cbMerchantVoiceBoxStatus);
                }
                break;
            case 93:
                if (bean.reqSuccess()) {
                    try {
                        // Sets the mirror before the box, so the resulting onCheckedChanged call
                        // returns early and does not send request 92.
                        cbMerchantVoiceBoxStatus = 1 == ((SwitchInfo) bean.data).switchSts;
                        cbMerchantVoiceBox.setChecked(cbMerchantVoiceBoxStatus);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onReqFailure(int reqType, HttpException ex, String errMsg) {
        super.onReqFailure(reqType, ex, errMsg);
        // Only the two server switches need a rollback on a network failure. Other requests leave
        // the page unchanged.
        switch (reqType) {
            case 65:
                // A network failure flips swSts back and the box follows it, the same as a failed
                // reply in onReqSuccess.
                swSts = !swSts;
                cbCloudEscapOrder.setChecked(swSts);
                break;
            case 92:
                // Flips the mirror and the box back, the same as a failed reply 92, and the echo
                // guard again stops a new request.
                cbMerchantVoiceBoxStatus = !cbMerchantVoiceBoxStatus;
                cbMerchantVoiceBox.setChecked(cbMerchantVoiceBoxStatus);
                break;
            default:
                break;
        }
    }

    //-----------------播报自检相关--------------------


    /**
     * 播报自检初始化
     */
    private void initBroadcastCheck() {
        // Shows the spinner and hides both result views, then decides the outcome after 1500 ms.
        // There are three outcomes. If PushSettings.isPrinterAvailable() is true and the count is
        // above zero, the error list is shown. If it is true with a count of zero, the no-error
        // text is shown. If it is false, a generic tip is shown without the list.
        mLlChecking.setVisibility(View.VISIBLE);
        mTvNoError.setVisibility(View.GONE);
        mLlErrorContainer.setVisibility(View.GONE);

        startRotateAnimation(mIvLoading);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIvLoading.clearAnimation();
                mLlChecking.setVisibility(View.GONE);

                // Runs on the handler's thread after the delay. The views must still exist then,
                // which onDestroy ensures by clearing the handler.
                if (PushSettings.isPrinterAvailable()) {
                    if (PushSettings.getNotifyCount() > 0) {
                        mLlErrorMsgContent.setVisibility(View.VISIBLE);
                        ((ImageView) mLlErrorOne.getChildAt(0)).setImageResource(R.drawable.icon_broadcast_check_item);
                        ((ImageView) mLlErrorTwo.getChildAt(0)).setImageResource(R.drawable.icon_broadcast_check_item);

                        // Row one is shown when push is disabled, and row two when the volume is
                        // silent. The count in the tip comes from getNotifyCount, not from these
                        // two flags.
                        boolean isShow1 = PushSettings.isPushEnabled() ? false : true;
                        mLlErrorOne.setVisibility(isShow1 ? View.VISIBLE : View.GONE);
                        boolean isShow2 = PushSettings.isSilentVolume();
                        mLlErrorTwo.setVisibility(isShow2 ? View.VISIBLE : View.GONE);
                        LogUtils.logInfo("BrdSettingFrg:" + isShow1 + isShow2);

                        mLlErrorContainer.setVisibility(View.VISIBLE);
                        mTvErrorTip.setText("收款到账无法播报，有" + PushSettings.getNotifyCount() + "项需要优化");
                        // The listener is set again on each check that finds problems, so fast
                        // optimization always starts from the current state.
                        mTvFastOptimization.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                SensorsEventTracker.getInstance().trackPageButtonClick(SensorsEventTracker.broadcastManagePage, prepage_name, "自动检测", "快速优化");
                                startFastOptimization();
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                    } else {
                        mTvNoError.setVisibility(View.VISIBLE);
                    }
                } else {
                    mTvErrorTip.setText("收款到账无法播报，请开启系统通知和收款语音提醒");
                    mLlErrorContainer.setVisibility(View.VISIBLE);
                    mLlErrorMsgContent.setVisibility(View.GONE);
                }
            }
        }, 1500);
    }

    /**
     * 启动旋转动画
     *
     * @param view 要旋转的视图
     */
    public static void startRotateAnimation(View view) {
        // Rotates around the view's centre at 1000 ms per turn with linear speed and repeats
        // forever. Callers must call clearAnimation to stop it.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        rotateAnimation.setRepeatMode(RotateAnimation.RESTART);

        view.startAnimation(rotateAnimation);
    }

    private void startFastOptimization() {
        // Fixes run in order, push first and then volume, each behind a 1000 ms spinner, and a new
        // self-check follows. With both problems present, the push fix lands at 1000 ms, the
        // volume fix at 2000 ms and the new result at 3500 ms.
        if (!PushSettings.isPushEnabled()) {
            ImageView view = (ImageView) mLlErrorOne.getChildAt(0);
            view.setImageResource(R.drawable.icon_loading);
            startRotateAnimation(view);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // setChecked(true) goes through onCheckedChanged if the box was off. That
                    // stores push_trans and restarts the self-check before setVolume runs.
                    cbPushTrans.setChecked(true);
                    view.clearAnimation();
                    view.setImageResource(R.drawable.icon_choice);
                    setVolume();
                }
            }, 1000);
        } else {
            setVolume();
        }
    }

    private void setVolume() {
        // When the volume is not silent, the self-check restarts at once without a spinner.
        if (PushSettings.isSilentVolume()) {
            ImageView view = (ImageView) mLlErrorTwo.getChildAt(0);
            view.setImageResource(R.drawable.icon_loading);
            startRotateAnimation(view);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Raises the media stream to its maximum with FLAG_PLAY_SOUND, so a feedback
                    // sound plays. getActivity must still be non-null when this delayed task runs.
                    AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                            AudioManager.FLAG_PLAY_SOUND);
                    ToastUtils.showSimpleToast("音量已调到最大");
                    view.clearAnimation();
                    view.setImageResource(R.drawable.icon_choice);
                    // The check restarts after the volume change so the list reflects the fixed
                    // state.
                    initBroadcastCheck();
                }
            }, 1000);
        } else {
            initBroadcastCheck();
        }
    }

    private String getFormatBrandName(String brandName) {
        // Empty or null brand names are reported as the fallback label, so tracking events never
        // carry an empty brand.
        return TextUtils.isEmpty(brandName) ? "其他Android" : brandName;
    }

    /**
     * Opens KeepAliveSolutionFrg with no arguments and records a default button click.
     */
    void lookSolution() {
        FrgActivity.start(mActivity, KeepAliveSolutionFrg.class.getName(), null);

        SensorsEventTracker.getInstance().trackButtonClickDefault(SensorsEventTracker.broadcastManagePage, "查看解决办法");
    }

    @Override
    public void onDestroy() {
        // Removing all pending callbacks stops the self-check and fix tasks from touching views
        // after the page is destroyed. The handler is set to null only after that.
        handler.removeCallbacksAndMessages(null);
        handler = null;

        // Stops the spinner's endless animation before the view is torn down.
        mIvLoading.clearAnimation();
        super.onDestroy();
        EventBusHelper.getInstance().unregister(this);
    }

    private void beginOptimize() {
        // Uses the static service instance. onClick reaches this only after SmartService.isStart()
        // returns true.
        SmartService.mService.startWorkTask();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports length_time, the stay duration from the parent class, each time the page pauses,
        // so each visit is recorded separately.
        SensorsEventTracker.getInstance().trackPageLength(SensorsEventTracker.broadcastManagePage, length_time);
    }
}

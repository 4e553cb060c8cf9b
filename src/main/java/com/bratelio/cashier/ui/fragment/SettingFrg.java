/*
 * Settings screen for the cashier app. On setup it shows the size of the app's external storage
 * folder, hides the payment-management row for non-admins, hides the broadcast row when
 * broadcasting is disabled, and shows a red dot from a stored flag. A click either opens another
 * fragment inside FrgActivity, clears that storage folder, or sends request 49 to log out. The
 * reply to 49 lands in onReqSuccess, which clears the repeat-id file, opens LoginAct and exits the
 * app. The pageName label is shared by the page-show, button-click and page-length tracking calls.
 */
package com.bratelio.cashier.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.UserInfo;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.ui.activity.LoginAct;
import com.bratelio.cashier.utils.BluetoothEnabler;
import com.bratelio.cashier.utils.DlgUtils;
import com.bratelio.cashier.utils.FileUtils;
import com.bratelio.cashier.utils.PreferenceUtils;
import com.bratelio.cashier.utils.SensorsEventTracker;
import com.bratelio.cashier.utils.ToastUtils;
import com.tencent.smtt.sdk.QbSdk;

import api.ApiConfig;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import account.ListenModeManager;
import account.RepeatIdManager;

/**
 * 设置
 */
@ContentView(R.layout.frg_setting)
public class SettingFrg extends SingleFrg {
    /**
     * Same label in every tracking call, so show, click and page-length events all group under one
     * page.
     */
    private final String pageName = "设置页";//添加埋点

    @Override
    protected int getColor(int res) {
        return super.getColor(res);
    }

    @ViewInject(R.id.tv_cache_size)
    TextView tvCacheSize;
    @ViewInject(R.id.v_broadcast_manager)
    RelativeLayout mBroadcastManager;//播报设置
    @ViewInject(R.id.v_cash_setting)
    RelativeLayout mRlCashSetting;//收款管理
    @ViewInject(R.id.iv_dot)
    ImageView mIvDot;//新版本小红点

    @Override
    public void initView() {
        super.initView();
        SensorsEventTracker.getInstance().trackPageShowWithType(pageName, "");//添加埋点

        setTitle("设置");
        // The size is taken from the parent of getExternalFilesDir(""), not from the files folder
        // alone. The clear-cache branch deletes the children of the same directory, so the number
        // shown matches what gets deleted.
        tvCacheSize.setText("" + FileUtils.formatFileSize(FileUtils.getDirSize(mActivity.getExternalFilesDir("").getParentFile())));
        //如果是不是管理员,则隐藏收款管理
        mRlCashSetting.setVisibility(isAdmin() ? View.VISIBLE : View.GONE);
        //不需要播报时隐藏播报设置
        if (ListenModeManager.getInstance().isBroadcastDisabled()) mBroadcastManager.setVisibility(View.GONE);
        //红点
        boolean tip = PreferenceUtils.getBooleanFromFile(mActivity, "setting", "SP_FILE_NAME_SETTING_UPDATE_TIP_SHOW_KEY", false);
        // The dot shows only when the key in the "setting" preference file is true. An absent key
        // reads as false and keeps it hidden.
        mIvDot.setVisibility(tip ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(int id) {
        super.onClick(id);
        switch (id) {
            case R.id.v_clear_chache://清理缓存
                // The toast, the label reset and the WebView cache clear run only when
                // deleteChildren reports success. Otherwise the old size stays on screen.
                if (FileUtils.deleteChildren(mActivity.getExternalFilesDir("").getParentFile())) {
                    ToastUtils.showContextToast(mActivity, "清除完毕");
                    // Set to a fixed "0.0B" instead of measuring the directory again.
                    tvCacheSize.setText("0.0B");
                    QbSdk.clearAllWebViewCache(getContext(), true);
                }
                break;
            case R.id.v_cash_setting://收款管理
                SensorsEventTracker.getInstance().trackButtonClickDefault(pageName, "收款管理按钮");//添加埋点
                FrgActivity.start(mActivity, CashierSetFrg.class.getName(), null);
                break;
            case R.id.v_printer_setting://打印设置
                SensorsEventTracker.getInstance().trackButtonClickDefault(pageName, "打印设置按钮");//添加埋点
                // Printer settings open only when requestEnable returns true. Otherwise nothing is
                // started from this click.
                if (BluetoothEnabler.requestEnable(this))
                    FrgActivity.start(mActivity, PrintSetFrg.class.getName(), null);
                break;
            case R.id.v_modify_pw://修改密码
                SensorsEventTracker.getInstance().trackButtonClickDefault(pageName, "修改密码按钮");//添加埋点
                UserInfo user = Applict.inst().getUserInfo();
                // A null user skips the prompt and goes to the password page through the else
                // branch. Only a known user with an empty mobile gets the bind-phone dialog.
                if (user != null && TextUtils.isEmpty(user.mobile)) {
                    DlgUtils.showAskDialog(mActivity, "您的账号尚未绑定手机，为了您的使用方便和账号安全，建议尽快绑定手机号", (dialog, which) -> {
                        // Only which == 0 opens the bind-phone page. Any other answer is just
                        // tracked and dismissed.
                        if (which == 0) {
                            FrgActivity.start(mActivity, WebFrg.class.getName(), WebFrg.setBundle(ApiConfig.UrlConstants.BIND_PHONE_URL), true);
                        }
                        // Runs after either answer, so both choices are reported.
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }, "下次再说", "去绑定");
                } else {
                    FrgActivity.start(mActivity, WebFrg.class.getName(), WebFrg.setBundle(ApiConfig.UrlConstants.modifyPwdUrl), true);
                }
                break;
            case R.id.v_broadcast_manager://播报设置
                FrgActivity.start(mActivity, BrdSettingFrg.class.getName(), null);
                break;
            case R.id.btn_exit://安全退出
                SensorsEventTracker.getInstance().trackButtonClickDefault(pageName, "安全退出按钮");//添加埋点
                // Nothing is logged out here. Request 49 goes out with an empty body, and the
                // logout steps run in onReqSuccess once the reply succeeds.
                post(49, "");
                break;
            case R.id.v_about_app://关于会生活
                SensorsEventTracker.getInstance().trackButtonClickDefault(pageName, "关于会生活按钮");//添加埋点
                FrgActivity.start(mActivity, WebFrg.class.getName(), WebFrg.setBundle(ApiConfig.UrlConstants.aboutUrl), true);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // length_time is an inherited value, reported on every pause.
        SensorsEventTracker.getInstance().trackPageLength(pageName, length_time);//添加埋点

    }

    @Override
    public void onReqSuccess(int method, ResponseBean data) {
        super.onReqSuccess(method, data);
        // Only a successful reply to request 49 triggers logout. Other replies stop at the base
        // handling.
        if (data.reqSuccess() && method == 49) {
            RepeatIdManager.getInstance().clearFile();
            startActivity(LoginAct.class);
            // The text view serves only as a handler. The 200 ms delay lets the LoginAct start go
            // out before the app exits.
            tvCacheSize.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Applict.inst().exit();
                }
            }, 200);
        }
    }

    @Override
    void postEvent(Object event) {
        super.postEvent(event);
    }
}

/*
 * Printer settings screen that covers receipt copy counts, automatic printing, automatic order
 * accepting, choosing a printer and printing a test page. Settings live in the "sxp" and
 * "tech_shared" preference files: setData loads them into the views, and listeners write changes
 * back. Opening PrinterListFrg first needs Bluetooth through BluetoothEnabler, then GPS and fine
 * location permission through checkGPS. When a denied permission comes back, the request-code-300
 * handlers show a settings dialog. For users whose roleId is not "3", request 59 runs, and its
 * response can reveal the auto-accept section. onResume refreshes the connected-printer label each
 * time the screen returns.
 */
package com.bratelio.cashier.ui.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.DredgeStatusBean;
import com.bratelio.cashier.service.PrintService;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.ui.dialog.PermissionConfirmDialog;
import com.bratelio.cashier.utils.DlgUtils;
import com.bratelio.cashier.utils.PreferenceUtils;
import com.bratelio.cashier.utils.BluetoothEnabler;
import com.bratelio.cashier.utils.SensorsEventTracker;
import com.bratelio.cashier.utils.ToastUtils;
import com.bratelio.cashier.widget.AddSubView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;

import api.ApiConfig;

import java.util.List;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.frg_print_set)
public class PrintSetFrg extends SingleFrg {
    @ViewInject(R.id.asv_shangjia)
    AddSubView asvSJ;
    @ViewInject(R.id.asv_guke)
    AddSubView asvGK;
    @ViewInject(R.id.tv_print_connect)
    TextView tvPrtConct;
    @ViewInject(R.id.cb_auto_print)
    CheckBox cbAutoPrt;
    @ViewInject(R.id.cb_auto_rcv_ord)
    CheckBox cbAutoRcvOrd;
    @ViewInject(R.id.tv_lable_auto_rcv_ord)
    TextView tvLableAutoRcvOrd;
    @ViewInject(R.id.rl3)
    View rl3;
    @ViewInject(R.id.ll_wsc_lable)
    View llwsc;

    /**
     * This label is used for every analytics event and for page length on this screen.
     */
    private final String pageName = "打印设置页";

    @Override
    public void initView() {
        super.initView();
        SensorsEventTracker.getInstance().trackPageShow(pageName);
        setTitle("打印设置");
        // Customer copies may go down to 0, and both counters are capped at 10.
        asvGK.setMixValue(0);
        asvGK.setMaxValue(10);
        asvSJ.setMaxValue(10);
        mActivity.tvBarR.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_right_help, 0, 0, 0);
        initEventBus();

        // Users with roleId "3" never send request 59, so the reveal in onReqSuccess is not
        // triggered for them.
        boolean admin = !"3".equals(Applict.inst().getUserInfo().roleId);
        if (admin){
            // The request body is an empty JSON object, and onReqSuccess reads its response as a
            // DredgeStatusBean.
            post(59, "{}");
        }

    }

    @Override
    public void setEvents() {
        super.setEvents();
        asvSJ.setValueBackLis(new AddSubView.ValueChangeListener() {
            @Override
            public void onValueChanged(int value) {
                //设置神策事件
                if (value > PreferenceUtils.getIntDefault(mActivity, "sxp", "print_sj", 1)) {
                    SensorsEventTracker.getInstance().trackButtonClickDefault(pageName, "商家联+按钮");
                } else {
                    SensorsEventTracker.getInstance().trackButtonClickDefault(pageName, "商家联-按钮");
                }
                PreferenceUtils.putToFile(mActivity, "sxp", "print_sj", value);
            }
        });
        asvGK.setValueBackLis(new AddSubView.ValueChangeListener() {
            @Override
            public void onValueChanged(int value) {
                //设置神策事件
                if (value > PreferenceUtils.getIntDefault(mActivity, "sxp", "print_gk", 1)) {
                    SensorsEventTracker.getInstance().trackButtonClickDefault(pageName, "顾客联+按钮");
                } else {
                    SensorsEventTracker.getInstance().trackButtonClickDefault(pageName, "顾客联-按钮");
                }
                PreferenceUtils.putToFile(mActivity, "sxp", "print_gk", value);
            }
        });
    }

    @Override
    public void setData() {
        super.setData();
        boolean print_auto = PreferenceUtils.getBooleanFromFile(mActivity, "sxp", "print_auto", false);
        cbAutoPrt.setChecked(print_auto);

        // Both counts default to one copy when nothing is stored.
        int print_sj = PreferenceUtils.getIntDefault(mActivity, "sxp", "print_sj", 1);
        int print_gk = PreferenceUtils.getIntDefault(mActivity, "sxp", "print_gk", 1);
        asvSJ.setValue(print_sj);
        asvGK.setValue(print_gk);
    }

    @Override
    public void onClick(int id) {
        super.onClick(id);
        if (R.id.rl_printer == id ) {
            // Because of short-circuit evaluation, the GPS check only runs once requestEnable
            // returns true.
            if (BluetoothEnabler.requestEnable(this) && checkGPS()) {
                FrgActivity.start(mActivity, PrinterListFrg.class.getName(), null);
            }
        }
        else if (R.id.btn_confirm == id) {
            SensorsEventTracker.getInstance().trackButtonClickDefault(pageName, "打印测试页按钮");
            if (BluetoothEnabler.requestEnable(this)) {
                // An empty stored printer string means no printer is connected.
                String printer = PreferenceUtils.getStringFromFile(mActivity, "sxp", "myPrinter", "");
                if (TextUtils.isEmpty(printer)) {//打印机未连接的状况
                    toConnectPrinter(1);
                } else {
                    ToastUtils.showCenterToast("正在连接设备,准备打印");
                    Intent intent = new Intent(mActivity, PrintService.class);
                    // The service is started with printType 1 and the custom action string.
                    intent.putExtra("printType", 1);
                    intent.setAction("com.bratelio.cashier.Printer");
                    mActivity.startService(intent);
                }
            }
        } else if (R.id.tv_bar_right == id) {
            SensorsEventTracker.getInstance().trackButtonClickDefault(pageName, "常见问题按钮");
            FrgActivity.start(mActivity, WebFrg.class.getName(), WebFrg.setBundle(ApiConfig.UrlConstants.PRINT_HELP), true);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // length_time comes from the base class and is reported when the page pauses.
        SensorsEventTracker.getInstance().trackPageLength(pageName, length_time);
    }

    private boolean checkGPS() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(getActivity().LOCATION_SERVICE);
        // If the GPS provider is off, the system location settings open and false is returned.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // If fine location is not granted, an explanation dialog appears. Confirming it sends
            // requestPermissions with code 300, which is answered in onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                PermissionConfirmDialog dialog = new PermissionConfirmDialog();
                Bundle bundle = new Bundle();
                bundle.putString("msg", "使用该功帮助您快速定位最近的设备，请在「系统设置-权限设置」或下一步开启授权，否则无法使用该功能");
                dialog.setArguments(bundle);
                dialog.setOnClickItemListener(new PermissionConfirmDialog.OnPermissionConfirmListener() {
                    @Override
                    public void onConfirm() {//请求权限
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 300);
                    }
                });
                dialog.show(getFragmentManager(), "PermissionConfirmDialog");
                // False is returned at once; opening the printer list waits for the permission
                // result.
                return false;
            } else {
                return true;
            }
        } else {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
            ToastUtils.showTextToast("系统检测到未开启GPS定位服务,请开启后重试");
            return false;
        }
    }

    @Override
    public void onReqSuccess(int action, ResponseBean bean) {
        super.onReqSuccess(action, bean);
        if (!bean.reqSuccess()) {
            return;
        }
        // The cast relies on request 59 being the only request this class posts.
        DredgeStatusBean statusBean = (DredgeStatusBean)bean.data;
        // Any status other than 1 leaves the auto-accept section untouched.
        if (1 != statusBean.dredgeStatus){
            return;
        }

        rl3.setVisibility(View.VISIBLE);
        llwsc.setVisibility(View.VISIBLE);
        // Tapping the label opens an explanatory dialog.
        tvLableAutoRcvOrd.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                DlgUtils.showAutoPrintDialog(mActivity);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        boolean auto = PreferenceUtils.getBooleanFromFile(mActivity, "tech_shared",
                "auto_rcv_ord", false);
        String myPrinter = PreferenceUtils.getStringFromFile(Applict.inst(), "sxp", "myPrinter", "");
        // The box is ticked only when the stored flag is on and a printer is saved.
        if (auto && !TextUtils.isEmpty(myPrinter)) {
            // setChecked fires the checked-change handler, which stores the flag as true again.
            cbAutoRcvOrd.setChecked(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String printer = PreferenceUtils.getStringFromFile(mActivity, "sxp", "myPrinter", "");
        // The label shows the first space-separated token of the stored string, so "Printer-A 01"
        // shows "Printer-A".
        tvPrtConct.setText(TextUtils.isEmpty(printer) ? "未连接" : printer.split(" ")[0]);
    }

    /**
     * This runs from the event bus tag "PRINTER_STATUS" and directly from the test-print path.
     */
    @Subscriber(tag = "PRINTER_STATUS")
    private void toConnectPrinter(int event) {
        DlgUtils.showAskDialog(mActivity, "请先连接打印机", new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialogInterface, int i) {
                // Index 0 starts the same Bluetooth and GPS checks that the printer row uses
                // before opening the list.
                if (i == 0) {
                    if (BluetoothEnabler.requestEnable(PrintSetFrg.this)) {
                        if (checkGPS()) {
                            FrgActivity.start(mActivity, PrinterListFrg.class.getName(), null);
                        }
                    }
                }
                SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
            }
        }, "暂不打印", "去连接");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 300 matches the request sent from checkGPS.
        if (requestCode == 300) {//定位权限
            // Once granted, the list opens directly without checking Bluetooth again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                FrgActivity.start(mActivity, PrinterListFrg.class.getName(), null);
            } else {
                AndPermission.defaultSettingDialog(this, 300).setTitle("权限申请失败").setMessage("请在设置中授权！").setPositiveButton("好，去设置").show();
            }
        }
    }

    @PermissionNo(300)
    private void getPermissionNo(List<String> refuseList) {
        if (!AndPermission.hasPermission(getContext(), refuseList)) {
            // The settings dialog shows only when a still-missing permission was permanently
            // denied.
            if (AndPermission.hasAlwaysDeniedPermission(this, refuseList)) {
                AndPermission.defaultSettingDialog(this, 300).setTitle("权限申请失败").setMessage("您拒绝了我们的授权，将不能正常使用打印功能，请在设置中授权！").setPositiveButton("好，去设置").show();
            }
        }
    }

    @PermissionYes(300)
    private void getPermissionYes(List<String> grantedList) {
        // Even on the granted callback, the permission is checked again and the settings dialog
        // shows if it is still missing.
        if (!AndPermission.hasPermission(getContext(), grantedList)) {
            AndPermission.defaultSettingDialog(this, 300).setTitle("权限申请失败").setMessage("请在设置中授权！").setPositiveButton("好，去设置").show();
        }
    }

    /**
     * The xUtils binding routes both checkboxes to this handler.
     */
    @Event(type = CompoundButton.OnCheckedChangeListener.class, value = {R.id.cb_auto_print, R.id.cb_auto_rcv_ord})
    private void onCheckedChanged(CompoundButton view, boolean isChecked) {
        switch (view.getId()) {
            case R.id.cb_auto_print:
                SensorsEventTracker.getInstance().trackButtonClickDefault(pageName, "自动打印小票开关按钮");
                PreferenceUtils.putToFile(mActivity, "sxp", "print_auto", isChecked);
                break;
            case R.id.cb_auto_rcv_ord:
                String myPrinter = PreferenceUtils.getStringFromFile(Applict.inst(), "sxp", "myPrinter", "");
                // Turning auto-accept on with no saved printer is refused: Bluetooth is requested,
                // a toast shows and the box is unticked. The break skips saving. The untick fires
                // this handler again with false, and that call stores false.
                if (isChecked && TextUtils.isEmpty(myPrinter)) {
                    BluetoothEnabler.requestEnable(this);
                    ToastUtils.showCenterToast("请先连接蓝牙打印机");
                    cbAutoRcvOrd.setChecked(false);
                    break;
                }
                PreferenceUtils.putToFile(mActivity, "tech_shared", "auto_rcv_ord", isChecked);
                break;
            default:
                break;
        }
    }
}

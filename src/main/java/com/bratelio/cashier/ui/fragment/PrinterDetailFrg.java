/*
 * Shows one Bluetooth device passed in by PrinterListFrg and offers two actions: forget it as the
 * saved printer, or remove its pairing. initView reads the device and compares it with the printer
 * value stored in the "sxp" preference file. The disconnect row is hidden unless they match.
 * onClick then clears that stored value, closes the BluetoothPrinter connection and, on success,
 * posts a "Printer" event and finishes the activity so the list screen rescans.
 */
package com.bratelio.cashier.ui.fragment;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.view.View;

import com.generic_oem.cashier.R;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.utils.BluetoothPrinter;
import com.bratelio.cashier.utils.PreferenceUtils;
import com.bratelio.cashier.utils.ToastUtils;

import java.lang.reflect.Method;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.frg_printer_detail)
public class PrinterDetailFrg extends SingleFrg {

    @ViewInject(R.id.v_disconnect)
    View vDisConnect;
    @ViewInject(R.id.v_ignore)
    View vIgnore;

    BluetoothDevice device;
    /**
     * Set in initView and true only when this device's label equals the stored myPrinter value;
     * ignoring clears the stored printer only in that case.
     */
    boolean isConnected; // 是否为当前保存的打印机

    /**
     * Calls the hidden BluetoothDevice method of this name by reflection and casts its Boolean
     * result, so a missing method or failed call reaches the caller as an Exception.
     */
    public static boolean cancelBondProcess(Class<?> btClass, BluetoothDevice btDevice)
            throws Exception {
        Method cancelBondMethod = btClass.getMethod("cancelBondProcess");
        return (Boolean) cancelBondMethod.invoke(btDevice);
    }

    /**
     * Same reflective pattern as above for removeBond; onClick catches whatever it throws.
     */
    static boolean removeBond(Class btClass, BluetoothDevice btDevice) throws Exception {
        Method removeBondMethod = btClass.getMethod("removeBond");
        return (Boolean) removeBondMethod.invoke(btDevice);
    }

    @Override
    public void initView() {
        super.initView();

        // The key matches the bundle PrinterListFrg builds when a row's status label is tapped.
        device = getArguments().getParcelable("fragment_extra2");

        setTitle(device.getName());

        // 与已保存的打印机名称比较
        isConnected = (TextUtils.isEmpty(device.getName()) ? "未知"
                : device.getName() + " (" + device.getAddress() + ")")
                .equals(PreferenceUtils.getStringFromFile(Applict.inst().getContext(), "sxp", "myPrinter", ""));

        // The label compared above is "name (address)", or the fixed placeholder when the name is
        // empty. Without a match only the ignore row stays visible.
        if (!isConnected) vDisConnect.setVisibility(View.GONE);

    }

    @Override
    public void onClick(int viewId) {
        super.onClick(viewId);
        switch (viewId) {
            case R.id.v_disconnect:
                PreferenceUtils.putToFile(Applict.inst().getContext(), "sxp", "myPrinter", "");
                ToastUtils.showTextToast("已断开连接");

                BluetoothPrinter.disconnect();

                break;

            case R.id.v_ignore:
                try {
                    // A false result and an exception show the same fallback toast and return
                    // early, so neither posts the event nor closes the screen.
                    boolean ret = removeBond(device.getClass(), device);
                    if (!ret) {
                        ToastUtils.showCenterToast("               操作失败\n请前往手机系统设置中忽略");
                        return;
                    }
                    if (isConnected) {
                        PreferenceUtils.putToFile(Applict.inst().getContext(), "sxp", "myPrinter", "");
                        BluetoothPrinter.disconnect();
                    }

                    ToastUtils.showTextToast("已忽略");
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showCenterToast("               操作失败\n请前往手机系统设置中忽略");
                    return;
                }
                break;
        }

        // Reached after disconnect, or after a successful ignore. PrinterListFrg subscribes to the
        // "Printer" tag and restarts its scan.
        postEvent(1, "Printer");
        mActivity.finish();

    }

    @Override
    public void setEvents() {
        super.setEvents();

        setOnClickListeners(vDisConnect, vIgnore);
    }
}

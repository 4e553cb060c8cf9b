/*
 * Wraps a discovered BluetoothDevice as a list entry. The constructor copies the device's address,
 * display name, pairing flag and device class once, and the getters then build the labels a list
 * shows. Connection state is not stored on the object: isConnect re-reads the saved printer name
 * from preferences on every call. getDeviceType also sets the selected state of the view it is
 * given. Equality and hashing use only the address and the raw device name.
 */
package com.bratelio.cashier.bean;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.view.View;

import com.bratelio.cashier.Applict;
import com.bratelio.cashier.utils.LogUtils;
import com.bratelio.cashier.utils.PreferenceUtils;

import java.util.Objects;

public class BluetoothPrinter extends BaseBean {

    public static final int PRINT_TYPE = 1664;
    public String name;
    public String address;
    public int type;
    public String deviceName;
    public boolean isBonded;//是否配对过

    public BluetoothPrinter(BluetoothDevice device) {
        address = device.getAddress();
        // A nameless device gets the placeholder 未知 with no address; a named one gets "name
        // (address)", so name P with address A gives "P (A)".
        name = TextUtils.isEmpty(device.getName()) ? "未知" : device.getName() + " (" + address + ")";
        isBonded = device.getBondState() == 12;
        type = device.getBluetoothClass().getDeviceClass();
        deviceName = device.getName();
        this.device = device;
        LogUtils.logErrorTag("ZCL", "deviceType---->" + name + ":" + type);
    }

    public boolean isConnect() {
        // Matches only when the saved value is exactly this display string, including the address
        // suffix that the constructor appends.
        return name.equals(PreferenceUtils.getStringFromFile(Applict.inst().getContext(), "sxp", "myPrinter", ""));
    }

    public String getConnectSts() {
        return isConnect() ? "已连接" : "未连接";
    }

    public boolean isPrinter() {
        // The placeholder name arises only for nameless devices, so this rejects those and any
        // device whose class is 0.
        return type != 0 && !"未知".equals(name);
    }

    public int getType() {
        return type;
    }

    public int getTypeIcon() {
        return -1;
    }

    public String getDeviceType(View v) {
        // The view's selected state is changed as a side effect, so the same call drives both the
        // label text and the view's highlight.
        if (getType() == BluetoothPrinter.PRINT_TYPE) {
            v.setSelected(true);
            return isConnect() ? "选择打印" : "点击连接";
        } else {
            v.setSelected(false);
            return "非打印设备";
        }
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    BluetoothDevice device;

    public BluetoothDevice getDevice() {
        return device;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        BluetoothPrinter printer = (BluetoothPrinter) o;
        return address.equals(printer.address) &&
                Objects.equals(deviceName, printer.deviceName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(address, deviceName);
    }
}

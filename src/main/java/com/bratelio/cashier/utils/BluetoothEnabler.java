/*
 * Checks whether Bluetooth is on and, if it is off, asks the system to enable it through the given
 * fragment.
 */
package com.bratelio.cashier.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import androidx.fragment.app.Fragment;

public class BluetoothEnabler {
    public static boolean requestEnable(Fragment fragment) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            // Returns false only when the request was launched; the fragment gets the result with
            // request code 100. Any exception, including a null adapter, ends in true.
            if(!bluetoothAdapter.isEnabled()) { //蓝牙未打开
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                fragment.startActivityForResult(intent, 100);
                return false;
            }
        } catch (Exception e) { }
        return true;
    }
}

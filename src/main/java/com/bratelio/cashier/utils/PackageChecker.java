/*
 * Tells whether a package of the given name is installed by scanning the installed-package list
 * and comparing names one by one.
 */
package com.bratelio.cashier.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;

public class PackageChecker {

    public static boolean isPackageInstalled(Context context, String packageName) {
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(8192);
        for (PackageInfo info : packageInfos) {
            if (packageName.equals(info.packageName)) {
                return true;
            }
        }

        return false;
    }
}

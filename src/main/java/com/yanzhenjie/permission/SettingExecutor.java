/*
 * Implements SettingService by opening the system details screen of this app through the target,
 * so the result comes back under the stored request code; cancel does nothing.
 */
package com.yanzhenjie.permission;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import target.ActivityTarget;

/**
 * <p>打开本应用的系统设置页，让用户手动授权。</p>
 * */
class SettingExecutor implements SettingService {
    
    private ActivityTarget target;
    private int requestCode;
    
    SettingExecutor(ActivityTarget target, int requestCode) {
        this.target = target;
        this.requestCode = requestCode;
    }
    
    @Override
    public void execute() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds the URI package:<name> that tells the details screen which app to show.
        intent.setData(Uri.fromParts("package", target.getContext().getPackageName(), null));
        target.startActivityForResult(intent, requestCode);
    }
    
    @Override
    public void cancel() {
    }
    
}

/*
 * Combines three checks: the saved push switch, whether music volume is zero, and whether
 * notifications are enabled. getNotifyCount and shouldMute derive their answers from these checks.
 */
package com.bratelio.cashier.utils;

import android.content.Context;
import android.media.AudioManager;

import com.bratelio.cashier.Applict;

public class PushSettings {

    public static boolean isPushEnabled() {
        // Returns true when the preference has never been written.
        return PreferenceUtils.getBooleanFromFile(Applict.inst(), "tech_shared", "push_trans", true);
    }

    public static int getNotifyCount() {
        int tip_notify = 0;

        // The count runs from 0 to 2; notification permission is not counted.
        if (isSilentVolume()) {
            tip_notify++;
        }

        if (!isPushEnabled()) {
            tip_notify++;
        }

        return tip_notify;
    }

    public static boolean shouldMute() {

        // Returns false only when notifications are enabled, volume is above zero and push is on;
        // any single failed check mutes.
        if (PushSettings.isPrinterAvailable()) {

            if (!PushSettings.isSilentVolume()) {

                if (PushSettings.isPushEnabled()) {

                    return false;
                }
            }
        }

        return true;
    }

    public static boolean isPrinterAvailable() {
        return DeviceChecker.isNotificationEnabled(Applict.inst());
    }

    // 是否静音
    public static  boolean isSilentVolume() {
		AudioManager am = (AudioManager) Applict.inst().getSystemService(Context.AUDIO_SERVICE);
        return am.getStreamVolume(AudioManager.STREAM_MUSIC) < 1;
	}
}

/*
 * Switches the status bar to dark icons and text, or sets its color, for an AppCompatActivity's
 * window. setStatusBarDarkMode picks one path and reports it as 0 to 3: the standard
 * light-status-bar flag on API 23+, otherwise the two reflection-based helpers in turn, otherwise
 * a gray status bar or a full-screen window. The reflection helpers swallow their exceptions and
 * report success only through their boolean result.
 */
package com.bratelio.cashier.utils;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.generic_oem.cashier.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {

    public static boolean setMeizuDarkStatusBar(Window window, boolean dark) {
        boolean success = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Reads a hidden static flag and an instance flags field from LayoutParams by
                // reflection; if either field is absent, getDeclaredField throws and the method
                // returns false.
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                // Only the flag bit is changed: OR sets it, AND with its complement clears it, and
                // every other bit of the flags field is kept.
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // setAttributes is needed because the change was made on the LayoutParams object
                // and is not yet applied to the window.
                window.setAttributes(lp);
                success = true;
            } catch (Exception e) {
            }
        }
        return success;
    }

    /**
     * 设置状态栏字体图标为深色（MIUI）
     *
     * @param dark 是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    public static boolean setMiuiDarkStatusBar(final AppCompatActivity appCompatActivity, boolean dark) {
        boolean result = false;
        Window window = appCompatActivity.getWindow();
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                // setExtraFlags(value, mask) updates only the bits in mask: passing the flag as
                // both arguments sets it, and passing 0 with the flag as mask clears it.
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    //状态栏透明且黑色字体
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    //清除黑色字体
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
                result = true;
            } catch (Exception e) {
                // A reflection failure returns false right away, skipping the system API step
                // below.
                return false;
            }

            //同时通过系统API设置浅色状态栏标志
            try {
                // Runs only after the reflection call succeeded; a failure here is ignored and
                // result stays true.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (dark) {
                        appCompatActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    } else {
                        appCompatActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 将状态栏图标和字体设置为深色
     * <p>
     * return 0：其他情况，不支持修改字体颜色的手机
     * return 1：MIUI系统
     * return 2：Flyme系统
     * return 3：Android>=6.0
     */
    public static int setStatusBarDarkMode(final AppCompatActivity appCompatActivity) {
        int type = 0;
        // On API 23 and above only the standard flag is used, so the reflection helpers run only
        // on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            appCompatActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            type = 3;
        } else if (setMiuiDarkStatusBar(appCompatActivity, true)) {
            type = 1;
        } else if (setMeizuDarkStatusBar(appCompatActivity.getWindow(), true)) {
            type = 2;
        } else {
            // The fallback returns 0. On API 21-22 the status bar is painted with the c_cccccc
            // color; below that, the title is removed and the window is made full screen.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window window = appCompatActivity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                int color = appCompatActivity.getResources().getColor(R.color.c_cccccc);
                window.setStatusBarColor(color);
            } else {
                // Requesting a window feature only takes effect before the activity's content view
                // is set.
                appCompatActivity.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                appCompatActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        return type;
    }

    /**
     * 设置状态栏颜色
     *
     * @param color 状态栏颜色的资源id
     */
    public static void setStatusBarColor(final AppCompatActivity appCompatActivity, int color) {
        // Below API 21 the call does nothing; the color argument is a resource id that is resolved
        // to a color here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appCompatActivity.getWindow().setStatusBarColor(appCompatActivity.getResources().getColor(color));
        }
    }

}

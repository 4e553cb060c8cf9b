/*
 * Maps the device brand to a display name and drives brand-specific guidance. This covers
 * lock-screen guide images and steps, a web guide page, and jumps into vendor settings screens
 * through IntentUtils, with a dialog that offers the web guide when no jump is available.
 * getBrandName or getManufacturerName must run first, because they set the static brand that the
 * other methods switch on. A switch on a null String throws NullPointerException.
 */
package com.bratelio.cashier.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.generic_oem.cashier.R;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.ui.fragment.WebFrg;

import java.util.Arrays;
import java.util.List;

import api.ApiConfig;

/**
 * 获取手机品牌工具类
 */
public class PhoneBrandHelper {
    /**
     * Shared by every switch below. After a lookup it holds a value from brandNames or "".
     */
    static String brand;
    /**
     * Keys are lowercase Build.BRAND values. Two keys map to the same display name, so both get
     * identical flows.
     */
    public static ArrayMap<String,String> brandNames=new ArrayMap<>();

    static {
        brandNames.put("oppo","OPPO");
        brandNames.put("xiaomi","小米");
        brandNames.put("vivo","Vivo");
        brandNames.put("huawei","华为");
        brandNames.put("honor","华为");//荣耀的操作和华为一样

    }



    /**
     * 从build里面获取
     * @return
     */
    public static String getBrandName()
    {
        // BRAND is lowercased to match the keys. An unmatched brand leaves "" after the emptiness
        // check.
        brand=brandNames.get(android.os.Build.BRAND.toLowerCase());
        if(TextUtils.isEmpty(brand))
        {
            brand="";
        }
        LogUtils.logError("手机厂商="+brand);
        return brand;
    }

    /**
     * 从build里面获取，取不到时从系统属性ro.product.manufacturer获取
     * @return
     */
    public static String getManufacturerName()
    {
        brand=brandNames.get(android.os.Build.BRAND.toLowerCase());
        if(TextUtils.isEmpty(brand))
        {
            // Only when Build.BRAND is unmapped is the manufacturer system property, read through
            // getprop, lowercased and looked up.
            brand=brandNames.get(DeviceUtils.getSystemProperty("ro.product.manufacturer").toLowerCase());
        }
        if(TextUtils.isEmpty(brand))
        {
            brand="";
        }
        LogUtils.logError("手机厂商="+brand);
        return brand;
    }


    /**
     * Returns a raw List of two drawable ids. The default case reuses the images of the last named
     * case.
     */
    public static List getLockGuideImages()
    {
        switch (brand)
        {
            case "华为":
                return Arrays.asList(new Integer[]{R.drawable.img_huawei_suoding_first,R.drawable.img_huawei_suoding_second2});
            case "小米":
                return Arrays.asList(new Integer[]{R.drawable.img_xiaomi_suoding_first, R.drawable.img_xiaomi_suoding_second});
            case "Vivo":
                return Arrays.asList(new Integer[]{R.drawable.img_vivo_suoding_first, R.drawable.img_vivo_suoding_second});
            case "OPPO":
                return Arrays.asList(new Integer[]{R.drawable.img_oppo_suoding_first, R.drawable.img_oppo_suoding_second});
            default:
                return Arrays.asList(new Integer[]{R.drawable.img_oppo_suoding_first, R.drawable.img_oppo_suoding_second});
        }
    }



    /**
     * Each case returns two step strings. The last two named cases and the default share the same
     * text.
     */
    public static List<String> getLockGuideSteps()
    {
        switch (brand)
        {
            case "华为":
                return Arrays.asList(new String[]{"第一步：点击手机任务键或在底部手势上滑——唤出后台应用", "第二步：找到【会生活】——下滑APP来锁定程序"});

            case "小米":
                return Arrays.asList(new String[]{"第一步：点击手机菜单键或底部手势上滑——唤出后台应用", "第二步：找到【会生活】——长按或下滑APP后点击锁定图标"});

            case "Vivo":
                return Arrays.asList(new String[]{"第一步：点击手机菜单键或底部手势上滑——唤出后台应用", "第二步：找到【会生活】——长按APP后点击“加入白名单”或下滑APP后点击锁定图标"});

            case "OPPO":
                return Arrays.asList(new String[]{"第一步：点击手机菜单键或底部手势上滑——唤出后台应用", "第二步：找到【会生活】——长按APP后点击“加入白名单”或下滑APP后点击锁定图标"});

            default:
                return Arrays.asList(new String[]{"第一步：点击手机菜单键或底部手势上滑——唤出后台应用", "第二步：找到【会生活】——长按APP后点击“加入白名单”或下滑APP后点击锁定图标"});
        }


    }

    private static void onGuideDialogClick(Activity activity, DialogInterface dialog, int which) {
        // Only which == 0 opens the web guide; any other value does nothing.
        if (which == 0) {
            openWebGuide(activity);
        }
    }

    private static void onContextDialogClick(Context context, DialogInterface dialog, int which) {
        if (which == 0) {
            // Same handling as onGuideDialogClick, but takes a Context so non-Activity callers can
            // use it.
            openWebGuide(context);
        }
    }

    private static void onPowerDialogClick(Context context, DialogInterface dialog, int which) {
        // Identical to onContextDialogClick; used by the auto-start fallback dialog.
        if (which == 0) {
            openWebGuide(context);
        }
    }

    /**
     * 打开对应品牌的网页操作指引
     *
     * @param context
     */
    public static void openWebGuide(Context context) {
        String suffix = "";
        // The suffix is appended to BRAND_GUIDE_URL. Any unmapped brand, including "", gets the
        // generic "ANDROID" page.
        switch (brand) {

            case "小米":
                suffix = "XIAOMI";
                break;

            case "Vivo":
                suffix = "VIVO";
                break;

            case "OPPO":
                suffix = "OPPO";
                break;

            case "华为":
                suffix = "HUAWEI";
                break;

            default:
                //"部分机型给与通用的厂商操作指引；"
                suffix = "ANDROID";
                break;
        }

        // The URL is passed to WebFrg through its bundle and opened inside FrgActivity.
        FrgActivity.start(context, WebFrg.class.getName(), WebFrg.setBundle(ApiConfig.UrlConstants.BRAND_GUIDE_URL + suffix), true);
    }

    /**
     * 真正跳转到品牌手机的权限页面
     *
     * @param activity
     */
    public static void tryJumpToSetting(Activity activity) {
        // Stays false for unmapped brands and whenever the IntentUtils jump reports failure.
        // Either case shows the guide dialog.
        boolean b = false;
        switch (brand) {

            case "小米":
                b = IntentUtils.jumpXiaomiSettings(activity);
                break;

            case "Vivo":
                b = IntentUtils.jumpVivoSettings(activity);
                break;

            case "OPPO":
                b = IntentUtils.jumpOppoSettings(activity);
                break;

            case "华为":
                b = IntentUtils.jumpHuaweiSettings(activity);
                break;

            default:
                //不跳转
                break;
        }

        if (!b) {
            DlgUtils.showAskDialog(activity,"该机型暂不支持一键跳转\n 请尝试按照指引操作", (dialog, which) -> onGuideDialogClick(activity, dialog, which), "先不解决", "操作指引");
        }
    }


    // 通过系统方式获取白名单权限
    public static void requestIgnoreBattery(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        // The "package:" URI names this app as the one to exempt from battery optimizations.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }


    public static void jumpToBackgroundSetting(Context context) {
        switch (brand) {
            case "Vivo":
                IntentUtils.jumpVivoBackground(context);
                break;
            default:
                // The cast needs an Activity context; any other Context throws ClassCastException.
                DlgUtils.showAskDialog((Activity) context, "该机型暂不支持一键跳转\n 请尝试按照指引操作", (dialog, which) -> {
                    onContextDialogClick(context, dialog, which);
                }, "先不解决", "操作指引");
                break;
        }
    }

    public static void jumpToAutoStartSetting(Context context) {
        switch (brand) {
            case "小米":
                IntentUtils.jumpXiaomiAutoStart(context);
                break;

            case "Vivo":
                IntentUtils.jumpVivoAutoStart(context);
                break;
            default:
                // Any brand without an auto-start jump gets the same guide dialog instead.
                DlgUtils.showAskDialog((Activity) context, "该机型暂不支持一键跳转\n 请尝试按照指引操作", (dialog, which) -> onPowerDialogClick(context, dialog, which), "先不解决", "操作指引");
                break;

        }
    }

    /**
     * 跳转到电池/耗电管理设置，其他机型打开系统耗电概览
     */
    public static void jumpToPowerSetting(Context context) {
        switch (brand) {
            case "小米":
                IntentUtils.jumpXiaomiPower(context);
                break;

            case "Vivo":
                IntentUtils.jumpVivoPower(context);
                break;

            case "华为":
                IntentUtils.jumpHuaweiPower(context);
                break;
            default:
                // Unlike the other jump methods, unmapped brands get the system power-usage
                // summary, not the guide dialog.
                context.startActivity(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY));
                break;

        }
    }

}

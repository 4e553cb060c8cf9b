/*
 * Builds, for each supported phone manufacturer, the pages that open this app's detail settings,
 * tap or toggle named items, and then go back. Every page starts with the same details step. It
 * ends with one back step, or two when the page first clicks into a sub-screen with action 1. Any
 * manufacturer name not matched returns null rather than an empty list, so callers must check for
 * null. isHarmonyOs probes a vendor build class by reflection and reports false whenever it is
 * missing.
 */
package app.guide;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import com.bratelio.cashier.utils.PhoneBrandHelper;

import java.util.LinkedList;

/**
 * 按手机品牌给出一键优化的操作页：打开本应用的应用详情页，再按系统界面上的文字点击或打开开关，最后返回。
 * 没有指引的品牌返回null（未适配机型）。
 */
public class GuideProvider {

    public static LinkedList<GuidePage> getPages(Context context) {
        GuidePage.Step details = new GuidePage.Step(4, Settings.ACTION_APPLICATION_DETAILS_SETTINGS, false,
                Uri.parse("package:" + context.getPackageName()));
        // A single back Step is reused across pages and twice within a page, which works because
        // nothing here changes a Step after it is built.
        GuidePage.Step back = new GuidePage.Step(10, "", false, null);
        LinkedList<GuidePage> pages = new LinkedList<>();
        // Matches exact strings from PhoneBrandHelper; any other spelling falls to default.
        switch (PhoneBrandHelper.getManufacturerName()) {
            case "小米":
                pages.add(new GuidePage(details, new GuidePage.Step(2, "自启动", true, null), back));
                pages.add(new GuidePage(details, new GuidePage.Step(1, "省电策略", false, null),
                        new GuidePage.Step(5, "无限制", false, null), back, back));
                break;
            case "Vivo":
                pages.add(new GuidePage(details, new GuidePage.Step(1, "电池", false, null),
                        new GuidePage.Step(3, "允许后台高耗电", true, null), back, back));
                break;
            case "OPPO":
                pages.add(new GuidePage(details, new GuidePage.Step(2, "允许自动启动", true, null), back));
                pages.add(new GuidePage(details, new GuidePage.Step(1, "耗电保护", false, null),
                        new GuidePage.Step(3, "允许后台运行", true, null), back, back));
                break;
            default:
                return null;
        }
        return pages;
    }

    /**
     * 鸿蒙系统：华为的BuildEx.getOsBrand()为"harmony"
     */
    public static boolean isHarmonyOs() {
        try {
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            // invoke gets the Class as its target; for a static method the target is ignored. Any
            // failure, such as the class or method being absent, lands in the catch and gives
            // false.
            return "harmony".equals(buildEx.getMethod("getOsBrand").invoke(buildEx));
        } catch (Exception e) {
            return false;
        }
    }
}

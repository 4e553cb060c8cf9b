/*
 * Builds and sends analytics data through the Sensors Data SDK's shared instance, which is the
 * only state touched. profileSet gathers a profile JSON from a UserInfo: the private lookups turn
 * merchant type, channel and organization codes into display names, the user name is masked unless
 * roleId is "1", and the user is logged in before the profile is submitted. track and onEvent
 * forward events straight to the SDK.
 */
package com.bratelio.cashier.utils;

import android.content.Context;
import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.bratelio.cashier.bean.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class AnalyticsUtils {

    /**
     * Unknown codes in these three lookups map to an empty string. A null code also
     * maps to an empty string.
     */
    private static String roleTypeName(String type) {
        String ret = "";
        // Switching on a null String throws NullPointerException, so null is first mapped to "".
        // That matches no case and leaves ret empty, as does any code outside "1" to "4".
        switch (type == null ? "" : type) {
            case "1":
                ret = "服务商";
                break;

            case "2":
                ret = "代理商";
                break;

            case "3":
                ret = "OEM";
                break;

            case "4":
                ret = "KA客户";
                break;
        }
        return ret;
    }

    /**
     * Codes are two-digit strings "01" to "06", so a single-digit "1" matches nothing and yields
     * "".
     */
    private static String merchantTypeName(String type) {
        String ret = "";
        switch (type == null ? "" : type) {
            case "01":
                ret = "线上平台入驻";
                break;

            case "02":
                ret = "普通商户";
                break;

            case "03":
                ret = "连锁总店";
                break;

            case "04":
                ret = "连锁分店";
                break;

            case "05":
                ret = "1+n总";
                break;

            case "06":
                ret = "1+n分";
                break;
        }
        return ret;
    }

    /**
     * Codes "00" to "10" are matched as exact strings, so a code with different padding yields "".
     */
    private static String passWayName(String type) {
        String ret = "";
        switch (type == null ? "" : type) {
            case "00":
                ret = "示例通道";
                break;

            case "01":
                ret = "'网商银行";
                break;

            case "02":
                ret = "新生";
                break;

            case "03":
                ret = "腾讯微校";
                break;

            case "04":
                ret = "瑞银信";
                break;

            case "05":
                ret = "交通银行";
                break;

            case "06":
                ret = "直连支付宝";
                break;

            case "07":
                ret = "数字货币-中银智慧付";
                break;

            case "08":
                ret = "数字货币-交通银行";
                break;

            case "09":
                ret = "数字货币-中国银行";
                break;

            case "10":
                ret = "数字货币-中国建设银行";
                break;

        }
        return ret;
    }

    /**
     * profileSet calls this before submitting the profile, so the profile is attached to this
     * logged-in id.
     */
    public static void login(String userId) {
        SensorsDataAPI.sharedInstance().login(userId);
        LogUtils.logErrorTag("SensorsData", "login" + userId);
    }

    /**
     * With null userInfo only openTime, _date, _time, is_login=0 and org_type "未知" are sent, and
     * login is not called.
     */
    public static void profileSet(UserInfo userInfo) {

        try {
            JSONObject profile = new JSONObject();

            // 签约时间，可以取值为当前日期
            profile.put("openTime", DateUtils.getNowDateTime());

            if (userInfo != null) {
                // 角色：roleId 为 1 时显示完整用户名，否则只保留最后一个字
                String role = "";
                if (!TextUtils.isEmpty(userInfo.userName)) {
                    if ("1".equals(userInfo.roleId)) {
                        role = userInfo.userName;
                    } else {
                        // A name of n characters becomes n-1 asterisks followed by its last
                        // character, so "abcd" becomes "***d". A one-character name is kept as is.
                        int n = userInfo.userName.length();
                        if (n > 1) {
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < n - 1; i++) {
                                sb.append("*");
                            }

                            role = sb.toString() + userInfo.userName.substring(n - 1);
                        } else {
                            role = userInfo.userName;
                        }
                    }
                }
                profile.put("role", role);

                // 商户编号
                profile.put("merchant_id", userInfo.mno);

                // 门店编号
                profile.put("store_id", userInfo.storeId);

                // 用户编号
                profile.put("manage_id", userInfo.userId);

                // 商户类型
                profile.put("merchant_type", merchantTypeName(userInfo.merchantType));

                // 角色
                profile.put("role_name", SensorsEventTracker.getInstance().getRoleName(userInfo.roleId));

                // 商户业务类型
                String businessType = "普通商户";
                // The community flag takes priority over mallAuth, so a user with both gets
                // "结行社区商户".
                if (userInfo.jxsqIsOpen) { // 结行社区
                    businessType = "结行社区商户";
                } else if ("1".equals(userInfo.mallAuth)) { // 菜市场
                    businessType = "菜市场商户";
                }
                profile.put("business_type", businessType);

                // 通道类型
                profile.put("pass_way", passWayName(userInfo.thirdPartyId));

                // 登录login
                login(userInfo.userId);
            }
            profile.put("_date", DateUtils.getToday());
            profile.put("_time", DateUtils.getNowDateTime());
            // These keys are set with or without a user, so an anonymous profile still carries
            // them; is_login is 1 exactly when userInfo was given.
            profile.put("is_login", userInfo != null ? 1 : 0);

            // 机构类型
            profile.put("org_type", userInfo != null ? roleTypeName(userInfo.orgType) : "未知");
            // 设定profile
            SensorsDataAPI.sharedInstance().profileSet(profile);
            // The log line holds the full JSON, including merchant and user ids.
            LogUtils.logErrorTag("SensorsData", "profileSet-" + profile.toString());
        } catch (JSONException e) {
            // A JSONException skips the SDK profileSet call and, if it was not yet reached, the
            // login call.
            e.printStackTrace();
        }
    }

    /**
     * Unlike onEvent, this carries a property object and needs no Context.
     */
    public static void track(String event, JSONObject properties) {
        SensorsDataAPI.sharedInstance().track(event, properties);
    }

    /**
     * 无属性的埋点事件，eventId 即事件名
     */
    public static void onEvent(Context context, String eventId) {
        // The context parameter is not used; only eventId reaches the SDK.
        SensorsDataAPI.sharedInstance().track(eventId);
    }
}

/*
 * Builds analytics events for page views, module views, clicks, login attempts and page dwell
 * time, each as a JSONObject of snake_case properties. Every track method hands its object to
 * sendEvent, either directly or through trackButtonEvent. sendEvent logs the event and forwards it
 * to AnalyticsUtils.track while trackingEnabled is true. The static strings hold page names that
 * can be passed as page_name; trackTabClick uses firstPage. Each track method catches exceptions
 * itself, some any Exception and some only JSONException, so a failed event is dropped.
 */
package com.bratelio.cashier.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类描述：神策埋点事件跟踪类
 */
public class SensorsEventTracker {

    /**
     * Shared instance returned by getInstance. It is a public, non-final static field, so
     * assigning it replaces what every later getInstance call returns.
     */
    public static SensorsEventTracker INSTANCE = new SensorsEventTracker();

    //是否上报埋点
    public boolean trackingEnabled = true;
    //日志tag
    private String sensorsEventName = "SensorsEvent";

    /**
     * These values are reported verbatim as property values. Like every static string here they
     * are non-final, so reassigning one changes what all later events report.
     */
    public static String loginPage = "登录页";
    public static String selectAccountLoginPage = "选择账号登录页";
    public static String accountManagePage = "账号管理页";

    //首页
    public static String firstPage = "first_page";
    //消息页
    public static String messagePage = "message_page";
    //我的页
    public static String minePage = "mine_page";

    /**
     * Renaming one of these changes the string the analytics side receives for that page or
     * module.
     */
    public static String mainCollectPage = "主收款页";
    public static String scanPage = "扫一扫页";
    public static String qrCodeCollectPage = "二维码收款页";
    public static String collectResultPage = "收款结果页";
    public static String realTimeBookPage = "实时账本页";
    public static String broadcastManagePage = "播报管理页";
    public static String broadcastSettingPage = "播报设置页";
    public static String solutionPage = "解决办法页";
    public static String deviceSettingPage = "设备设置页";
    public static String realTimeBookListenPage = "实时账本听单页";
    public static String collectDevicePage = "收款设备页";
    public static String deviceListPage = "设备列表页";
    public static String optimizeSuccessPage = "优化完成页";
    public static String optimizeFailPage = "优化失败页";
    public static String smartMarketing = "智慧营销";
    public static String scanOrder = "扫码点单";
    public static String smartMarketingBusinessPage = "智慧营销经营页";
    public static String paymentRemarkPage = "付款备注页";
    public static String authManagePage = "授权管理页";
    public static String deviceViewPage = "设备查看页";

    /**
     * Returns the eagerly created INSTANCE, with no lazy creation or locking.
     */
    public static SensorsEventTracker getInstance() {
        return INSTANCE;
    }

    /**
     * 打印日志并上报埋点事件
     * @param eventName eventName
     * @param jsonObejct jsonObejct
     */
    public void sendEvent(String eventName,JSONObject jsonObejct) throws JSONException {
        // The log call runs before the enabled check, so events still appear in the log when
        // tracking is off. The event name is concatenated directly with the JSON text, e.g.
        // button_click{"page_name":"x"}. A null jsonObejct throws NullPointerException here, and
        // nothing is tracked.
        LogUtils.logErrorTag(sensorsEventName,eventName + jsonObejct.toString());
        // This is the only place trackingEnabled is read, so clearing it stops
        // AnalyticsUtils.track for every track method at once.
        if(trackingEnabled){
            AnalyticsUtils.track(eventName,jsonObejct);
        }
    }

    /**
     * 埋点：按钮点击
     * @param page_name  页面名
     * @param prepage_name 上一页面名
     * @param select_module 模块名
     * @param button_name 按钮名
     */
    public void trackPageButtonClick(String page_name, String prepage_name, String select_module, String button_name) {
        // Android's JSONObject.put removes the key when the value is null, so a null argument
        // leaves its property out instead of sending JSON null. select_module is reported under
        // mod_name.
        JSONObject sensorsEventMap = new JSONObject();
        try {
            sensorsEventMap.put("page_name", page_name);
            sensorsEventMap.put("mod_name", select_module);
            sensorsEventMap.put("prepage_name", prepage_name);
            sensorsEventMap.put("button_name", button_name);
            sendEvent("button_click",sensorsEventMap);
        } catch (JSONException e) {
            // Only JSONException is caught here, so a runtime exception from sendEvent or
            // AnalyticsUtils.track reaches the caller.
            e.printStackTrace();
        }
    }

    /**
     * 门店按钮点击
     *
     * @param page_name
     * @param button_name
     * @param store_id
     * @param store_name
     */
    public void trackBookAddButtonClick(String page_name, String button_name, String store_id, String store_name) {
        // Any exception is ignored and the event is silently dropped.
        try {
            JSONObject sensorsEventMap = new JSONObject();
            sensorsEventMap.put("page_name", page_name);
            sensorsEventMap.put("button_name", button_name);
            sensorsEventMap.put("store_id", store_id);
            JSONArray jsonArray = new JSONArray();
            // store_name is wrapped in a one-element JSONArray, so it goes out as ["name"] while
            // store_id stays a plain string.
            jsonArray.put(store_name);
            sensorsEventMap.put("store_name", jsonArray);

            sendEvent("button_click", sensorsEventMap);
        } catch (Exception e) {
        }
    }

    /**
     * 页面展示，page_type为空时不上报
     *
     * @param page_name
     * @param pageType
     */
    public void trackPageShowWithType(String page_name, String pageType) {
        try {
            JSONObject sensorsEventMap = new JSONObject();
            sensorsEventMap.put("page_name", page_name);
            // TextUtils.isEmpty treats null and "" alike, so for either value page_show carries
            // only page_name.
            if (!TextUtils.isEmpty(pageType)) {
                sensorsEventMap.put("page_type", pageType);
            }
            sendEvent("page_show", sensorsEventMap);
        } catch (Exception e) {
        }
    }

    /**
     * 模块展示（收款信息）
     * @param page_name
     * @param select_module
     * @param pay_date
     * @param pay_time
     * @param pay_money
     * @param pay_type
     */
    public void trackModShowPay(String page_name,String select_module ,String pay_date, String pay_time,String pay_money,String pay_type ) {
        // All six values are sent as the caller's strings, with no numeric or date formatting.
        // select_module goes under mod_name.
        JSONObject sensorsEventMap = new JSONObject();
        try {
            sensorsEventMap.put("page_name", page_name);
            sensorsEventMap.put("mod_name", select_module);
            sensorsEventMap.put("pay_date", pay_date);
            sensorsEventMap.put("pay_time", pay_time);
            sensorsEventMap.put("pay_money", pay_money);
            sensorsEventMap.put("pay_type", pay_type);
            sendEvent("mod_show",sensorsEventMap);
        } catch (Exception e) {

        }
    }
    /**
     * 埋点：页面展示
     * @param page_name  页面名
     */
    public void trackPageShow(String page_name) {
        // This is the smallest page_show payload. A null page_name leaves an empty object, which
        // is still sent.
        try {
            JSONObject sensorsEventMap = new JSONObject();
            sensorsEventMap.put("page_name", page_name);
            sendEvent("page_show",sensorsEventMap);
        } catch (Exception e) {

        }
    }

    /**
     * 门店页面展示
     *
     * @param page_name
     * @param page_type
     * @param store_id
     * @param store_name
     */
    public void trackStorePageShow(String page_name, String page_type, String store_id, String store_name) {
        try {
            JSONObject sensorsEventMap = new JSONObject();
            sensorsEventMap.put("page_name", page_name);
            sensorsEventMap.put("store_id", store_id);
            // Uses the same single-element store_name array as the store button events, and
            // page_type is added only when non-empty.
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(store_name);
            sensorsEventMap.put("store_name", jsonArray);
            if (!TextUtils.isEmpty(page_type)) {
                sensorsEventMap.put("page_type", page_type);
            }
            sendEvent("page_show", sensorsEventMap);
        } catch (Exception e) {
        }
    }

    /**
     * 按钮点击（金额）
     *
     * @param page_name
     * @param button_name
     * @param money
     */
    public void trackButtonClickMoney(String page_name, String button_name, String money) {
        JSONObject sensorsEventMap = new JSONObject();
        try {
            sensorsEventMap.put("page_name", page_name);
            sensorsEventMap.put("button_name", button_name);
            // money is put as the caller's string rather than a number, so whatever formatting the
            // caller used is what gets reported.
            sensorsEventMap.put("money", money);
            sendEvent("button_click", sensorsEventMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 页面展示，prepage_name为空时不上报
     *
     * @param page_name
     * @param prepage_name
     */
    public void trackPageShowWithPrepage(String page_name, String prepage_name) {
        try {
            JSONObject sensorsEventMap = new JSONObject();
            sensorsEventMap.put("page_name", page_name);
            // A null or empty prepage_name is left out, so the event may carry page_name alone.
            if (!TextUtils.isEmpty(prepage_name)) {
                sensorsEventMap.put("prepage_name", prepage_name);
            }
            sendEvent("page_show", sensorsEventMap);
        } catch (Exception e) {
        }
    }

    /**
     * 页面展示，page_type为空时不上报
     *
     * @param page_name
     * @param page_type
     * @param prepage_name
     */
    public void trackPageShowWithTypePrepage(String page_name, String page_type, String prepage_name) {
        try {
            JSONObject sensorsEventMap = new JSONObject();
            sensorsEventMap.put("page_name", page_name);
            if (!TextUtils.isEmpty(page_type)) {
                sensorsEventMap.put("page_type", page_type);
            }
            // Unlike page_type, prepage_name is put unconditionally: "" is sent as an empty value,
            // while null drops the key.
            sensorsEventMap.put("prepage_name", prepage_name);
            sendEvent("page_show", sensorsEventMap);
        } catch (Exception e) {
        }
    }

    /**
     * 页面展示，只上报页面名和不为空的prepage_name
     *
     * @param page_name
     * @param page_type
     * @param mod_name
     * @param prepage_name
     */
    public void trackPageShowFromPrepage(String page_name, String page_type, String mod_name, String prepage_name) {
        try {
            JSONObject sensorsEventMap = new JSONObject();
            // Produces the same payload as trackPageShowWithPrepage(page_name, prepage_name).
            sensorsEventMap.put("page_name", page_name);
            if (!TextUtils.isEmpty(prepage_name)) {
                sensorsEventMap.put("prepage_name", prepage_name);
            }
            sendEvent("page_show", sensorsEventMap);
        } catch (Exception e) {
        }
    }

    /**
     * 门店按钮点击，store_id为空时上报空字符串
     *
     * @param page_name
     * @param button_name
     * @param store_id
     * @param store_name
     * @param page_type
     */
    public void trackStoreButtonClick(String page_name, String button_name, String store_id, String store_name, String page_type) {
        try {
            JSONObject sensorsEventMap = new JSONObject();
            sensorsEventMap.put("page_name", page_name);
            // Both null and "" become "", so store_id is present in every event from this method.
            sensorsEventMap.put("store_id", TextUtils.isEmpty(store_id) ? "" : store_id);
            JSONArray jsonArray = new JSONArray();
            // store_name is sent as a one-element array, matching trackBookAddButtonClick and
            // trackStorePageShow.
            jsonArray.put(store_name);
            sensorsEventMap.put("store_name", jsonArray);
            sensorsEventMap.put("button_name", button_name);
            if (!TextUtils.isEmpty(page_type)) {
                sensorsEventMap.put("page_type", page_type);
            }
            sendEvent("button_click", sensorsEventMap);
        } catch (Exception e) {
        }
    }

    /**
     * 按钮点击（状态）
     *
     * @param page_name
     * @param button_name
     * @param button_state
     */
    public void trackButtonState(String page_name, String button_name, String button_state) {
        JSONObject sensorsEventMap = new JSONObject();
        try {
            sensorsEventMap.put("page_name", page_name);
            sensorsEventMap.put("button_name", button_name);
            // button_state is whatever string the caller passes; no set of values is enforced.
            sensorsEventMap.put("button_state", button_state);
            sendEvent("button_click", sensorsEventMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 按钮点击（位置、状态）
     *
     * @param page_name
     * @param button_name
     * @param position
     * @param button_state
     */
    public void trackButtonPositionState(String page_name, String button_name, String position, String button_state) {
        JSONObject sensorsEventMap = new JSONObject();
        try {
            sensorsEventMap.put("page_name", page_name);
            sensorsEventMap.put("button_name", button_name);
            // position is a string here, while trackRoleButtonClick converts an int position with
            // String.valueOf, so both report position as text.
            sensorsEventMap.put("position", position);
            sensorsEventMap.put("button_state", button_state);
            sendEvent("button_click", sensorsEventMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 模块按钮点击，button_id为空时不上报
     *
     * @param page_name
     * @param mod_name
     * @param button_name
     * @param button_id
     * @param position
     * @param button_state
     */
    public void trackModButtonStateClick(String page_name, String mod_name, String button_name, String button_id,
                                         String position, String button_state) {
        JSONObject sensorsEventMap = new JSONObject();
        try {
            sensorsEventMap.put("page_name", page_name);
            sensorsEventMap.put("mod_name", mod_name);
            sensorsEventMap.put("button_name", button_name);
            // button_id is the only conditional property here. The other keys are put
            // unconditionally, so only a null value drops them.
            if (!TextUtils.isEmpty(button_id)) {
                sensorsEventMap.put("button_id", button_id);
            }
            sensorsEventMap.put("position", position);
            sensorsEventMap.put("button_state", button_state);
            sendEvent("button_click", sensorsEventMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 模块按钮点击
     *
     * @param page_name
     * @param mod_name
     * @param button_name
     */
    public void trackModButtonClick(String page_name, String mod_name, String button_name) {
        JSONObject sensorsEventMap = new JSONObject();
        try {
            sensorsEventMap.put("page_name", page_name);
            sensorsEventMap.put("mod_name", mod_name);
            // Same three-key payload as trackTabClick and trackBottomTabClick, which fix page_name
            // or mod_name to set values.
            sensorsEventMap.put("button_name", button_name);
            sendEvent("button_click", sensorsEventMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录按钮点击
     *
     * @param page_name
     * @param button_name
     * @param page_type
     */
    public void trackLoginButtonClick(String page_name, String button_name, String page_type, String login_result, String login_fail_reason) {
        // Any exception is caught, including runtime ones from sendEvent, so a login event that
        // fails is dropped without a trace.
        try {
            JSONObject sensorsEventMap = new JSONObject();
            sensorsEventMap.put("page_name", page_name);
            sensorsEventMap.put("button_name", button_name);
            sensorsEventMap.put("page_type", page_type);
            sensorsEventMap.put("login_result", login_result);
            sensorsEventMap.put("login_fail_reason", login_fail_reason);
            // Uses its own event name, login_button_click, rather than button_click, so login
            // attempts are counted apart from other clicks.
            sendEvent("login_button_click", sensorsEventMap);
        } catch (Exception e) {

        }

    }

    /**
     * 埋点：模块按钮点击，只上报页面名、模块名和按钮名
     * @param page_name  页面名
     * @param selectModule  模块名
     * @param button_name  按钮名
     */
    public void trackModButtonClickSimple(String page_name, String selectModule, String button_name,String button_state, String position,String amount, String pageId) {
        JSONObject sensorsEventMap = new JSONObject();
        try {
            // Builds the same three-key payload as trackModButtonClick.
            sensorsEventMap.put("page_name", page_name);
            sensorsEventMap.put("mod_name",selectModule);
            sensorsEventMap.put("button_name", button_name);
            sendEvent("button_click",sensorsEventMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * @param page_name
     * @param mod_name 为空时不上报
     * @param button_name
     * @param position
     * @param pay_date
     * @param pay_number
     * @param pay_money
     */
    public void trackPayDetailClick(String page_name, String mod_name, String button_name, String position,
            String pay_date, String pay_number, String pay_money) {
        JSONObject sensorsEventMap = new JSONObject();
        try {
            sensorsEventMap.put("page_name", page_name);
            // mod_name is left out when null or empty. The pay_* keys and position are put as
            // given.
            if(!TextUtils.isEmpty(mod_name)){
                sensorsEventMap.put("mod_name", mod_name);
            }
            sensorsEventMap.put("button_name", button_name);
            sensorsEventMap.put("pay_date", pay_date);
            sensorsEventMap.put("position", position);
            sensorsEventMap.put("pay_money", pay_money);
            sensorsEventMap.put("pay_number", pay_number);
            sendEvent("button_click",sensorsEventMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 首页中间tab点击
     *
     * @param label
     */
    public void trackTabClick(String label) {
        JSONObject sensorsEventMap = new JSONObject();
        try {
            // page_name is the firstPage constant and mod_name a fixed label, so only the tab
            // label varies between these events.
            sensorsEventMap.put("page_name", firstPage);
            sensorsEventMap.put("mod_name", "中间tab");
            sensorsEventMap.put("button_name", label);
            sendEvent("button_click",sensorsEventMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * @param page_name
     * @param button_name
     */

    public void trackButtonClickDefault(String page_name,String button_name) {
        // Passing "" as page_type makes trackButtonEvent leave that key out, so only page_name and
        // button_name are sent.
        trackButtonEvent("button_click",page_name, button_name,"");
    }

    /**
     * The int position is sent as text, e.g. 3 becomes "3", and roleId goes through getRoleName. A
     * null roleId makes that switch throw NullPointerException, which reaches the caller because
     * only JSONException is caught.
     */
    public void trackRoleButtonClick(String page_name, String button_name, int position, String storeIdOrMno, String storeName, String roleId) {
        JSONObject sensorsEventMap = new JSONObject();
        try {
            sensorsEventMap.put("page_name", page_name);
            sensorsEventMap.put("button_name", button_name);
            sensorsEventMap.put("position", String.valueOf(position));
            sensorsEventMap.put("role_name", getRoleName(roleId));
            sendEvent("button_click",sensorsEventMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Delegates to trackButtonEvent, so a null or empty page_type is omitted, as in
     * trackButtonClickDefault.
     */
    public void trackButtonClickWithType(String page_name, String button_name,String page_type) {
        trackButtonEvent("button_click", page_name, button_name, page_type);
    }

    /**
     * banner点击
     */
    public void trackBannerClick(String page_name,  String mod_name, String position, String banner_id) {
        // Sends button_click with the same keys that trackBannerShow sends as mod_show.
        JSONObject sensorsEventMap = new JSONObject();
        try {
            sensorsEventMap.put("page_name", page_name);
            sensorsEventMap.put("mod_name", mod_name);
            sensorsEventMap.put("position", position);
            sensorsEventMap.put("banner_id", banner_id);
            sendEvent("button_click",sensorsEventMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * amountType is reported under position and state under button_state. No key is conditional,
     * so only null arguments drop out.
     */
    public void trackModButtonState(String page_name, String button_name, String selectModule, String state, String amountType) {
        JSONObject sensorsEventMap = new JSONObject();
        try {
            sensorsEventMap.put("page_name", page_name);
            sensorsEventMap.put("mod_name", selectModule);
            sensorsEventMap.put("button_name",button_name);
            sensorsEventMap.put("button_state",state);
            sensorsEventMap.put("position", amountType);
            sendEvent("button_click",sensorsEventMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 
     * @param page_name
     * @param button_name
     * @param prepage_name
     */
    public void trackButtonClickPrepage(String page_name, String button_name, String prepage_name){
        // prepage_name is put unconditionally here, unlike trackPageShowWithPrepage, which omits
        // it when empty.
        JSONObject sensorsEventMap = new JSONObject();
        try {
            sensorsEventMap.put("page_name", page_name);
            sensorsEventMap.put("button_name",button_name);
            sensorsEventMap.put("prepage_name",prepage_name);
            sendEvent("button_click",sensorsEventMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 按钮点击（内容）
     * @param page_name
     * @param button_name
     * @param page_type 上报为content
     */
    public void trackButtonClickContent(String page_name, String button_name, String page_type){
        JSONObject sensorsEventMap = new JSONObject();
        try {
            sensorsEventMap.put("page_name", page_name);
            sensorsEventMap.put("content",page_type);
            sensorsEventMap.put("button_name",button_name);
            sendEvent("button_click",sensorsEventMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * @param page_name
     * @param button_name
     * @param page_type
     * @param mod_name
     */
    public void trackButtonClickTypeMod(String page_name,String button_name, String page_type, String mod_name) {
        // page_type is put without an emptiness check, so "" is sent as an empty value, unlike in
        // trackButtonEvent.
        JSONObject sensorsEventMap = new JSONObject();
        try {
            sensorsEventMap.put("page_name", page_name);
            sensorsEventMap.put("button_name",button_name);
            sensorsEventMap.put("page_type",page_type);
            sensorsEventMap.put("mod_name",mod_name);
            sendEvent("button_click",sensorsEventMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报按钮事件，page_type为空时不上报
     *
     * @param eventName
     * @param page_name
     * @param button_name
     * @param page_type
     */
    public void trackButtonEvent(String eventName,String page_name, String button_name, String page_type) {
        // Shared by trackButtonClickDefault and trackButtonClickWithType. eventName goes straight
        // to sendEvent, so this payload can be sent under event names other than button_click.
        try {
            JSONObject sensorsEventMap = new JSONObject();
            sensorsEventMap.put("page_name", page_name);
            sensorsEventMap.put("button_name", button_name);
            if(!TextUtils.isEmpty(page_type)){
                sensorsEventMap.put("page_type", page_type);
            }
            sendEvent(eventName,sensorsEventMap);
        } catch (Exception e) {
        }
    }
    /**
     * 按钮点击（金额、内容）
     *
     * @param page_name
     * @param button_name
     * @param page_type 上报为money
     * @param store_name 上报为content
     */
    public void trackButtonClickMoneyContent(String page_name, String button_name, String page_type,
                                             String store_name) {
        JSONObject sensorsEventMap = new JSONObject();
        try {
            sensorsEventMap.put("page_name", page_name);
            sensorsEventMap.put("button_name",button_name);
            sensorsEventMap.put("money",page_type);
            sensorsEventMap.put("content",store_name);
            sendEvent("button_click",sensorsEventMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the role codes "1" to "4" to display names, and any other code gives "". A null
     * roleType throws NullPointerException, because a switch on a String evaluates it before
     * matching.
     */
    public String getRoleName(String roleType) {
        String position = "";
        switch (roleType) {
            case "1":
                position = "老板";
                break;
            case "2":
                position = "店长";
                break;
            case "3":
                position = "收银员";
                break;
            case "4":
                position = "自定义角色";
                break;
        }
        return position;
    }
    /**
     * 底部tab点击
     * @param page_name
     * @param button_name
     */
    public void trackBottomTabClick(String page_name, String button_name) {
        // mod_name is fixed to the bottom-tab label, so only page_name and button_name vary.
        JSONObject sensorsEventMap = new JSONObject();
        try {
            sensorsEventMap.put("page_name", page_name);
            sensorsEventMap.put("mod_name", "底部tab");
            sensorsEventMap.put("button_name", button_name);
            sendEvent("button_click",sensorsEventMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 格式化页面停留时长long值（毫秒），生成X.XX样式的字符串
     *
     * @param amount
     *            long值
     * @return String
     */
    public String formatDuration(long amount) {
        // Splits milliseconds into whole seconds and a remainder, then keeps the remainder's first
        // two digits, truncating instead of rounding. For example, 12345 becomes 12 and 345,
        // reported as "12.34".
        long mill = amount % 1000;
        long second = amount / 1000;

        String millstr = "00";
        // A remainder of 100 to 999 divides by 10 to two digits (345 gives "34"). A remainder of
        // 10 to 99 gives one digit and needs a leading zero (50 gives "05", so 1050 ms becomes
        // "1.05"). A remainder of 0 to 9 keeps "00" (1005 ms becomes "1.00").
        if (mill > 99) {
            millstr = mill / 10 + "";
        } else if (mill <= 99 && mill > 9) {// 只超过1位数
            millstr = "0" + mill / 10;
        }

        // A negative amount leaves a negative remainder, which keeps "00", so -1500 gives "-1.00".
        return "" + second + "." + millstr;
    }

    /**
     * 埋点：页面停留时长
     */
    public void trackPageLength(String pageName,long length) {
        try {
            JSONObject sensorsEventMap = new JSONObject();
            sensorsEventMap.put("page_name", pageName);
            // length_time is the formatted string rather than the raw count, e.g. 2500 ms is sent
            // as "2.50".
            sensorsEventMap.put("length_time", formatDuration(length));
            sendEvent("length_time",sensorsEventMap);
        } catch (Exception e) {

        }
    }


    /**
     * 埋点：页面停留时长，只上报页面名和时长
     * @param pageName
     * @param moduleName
     * @param duration
     * @param length
     */
    public void trackPageLengthWithMod(String pageName,String moduleName,String duration,long length) {
        try {
            JSONObject sensorsEventMap = new JSONObject();
            sensorsEventMap.put("page_name", pageName);
            // Produces the same payload as trackPageLength(pageName, length).
            sensorsEventMap.put("length_time", formatDuration(length));
            sendEvent("length_time",sensorsEventMap);
        } catch (Exception e) {

        }
    }

    /**
     *
     * @param page_name
     * @param select_module 上报为button_name
     * @param page_type  上报为pay_date
     * @param page_label 上报为pay_time
     * @param pay_money
     * @param pay_number 上报为pay_type
     */
    public void trackPayClick(String page_name,String select_module , String page_type, String page_label, String pay_money, String pay_number
    ) {
        JSONObject sensorsEventMap = new JSONObject();
        try {
            sensorsEventMap.put("page_name", page_name);
            // Shares the pay_date, pay_time, pay_money and pay_type keys with the mod_show event
            // of trackModShowPay. Here, however, the event is button_click and the second argument
            // goes to button_name instead of mod_name.
            sensorsEventMap.put("button_name", select_module);
            sensorsEventMap.put("pay_date", page_type);
            sensorsEventMap.put("pay_time", page_label);
            sensorsEventMap.put("pay_money", pay_money);
            sensorsEventMap.put("pay_type", pay_number);
            sendEvent("button_click",sensorsEventMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The only mod_show builder that adds mod_type. None of its properties is conditional.
     */
    public void trackModShowType(String page_name,String mod_name,String mod_type) {
        try {
            JSONObject sensorsEventMap = new JSONObject();
            sensorsEventMap.put("page_name",page_name);
            sensorsEventMap.put("mod_name",mod_name);
            sensorsEventMap.put("mod_type",mod_type);
            sendEvent("mod_show",sensorsEventMap);
        } catch (Exception e) {
        }
    }

    /**
     * @param page_name
     * @param mod_name
     */
    public void trackModShow(String page_name,String mod_name) {
        // Same payload as trackModClick, which differs only in sending mod_click.
        try {
            JSONObject sensorsEventMap = new JSONObject();
            sensorsEventMap.put("page_name",page_name);
            sensorsEventMap.put("mod_name",mod_name);
            sendEvent("mod_show",sensorsEventMap);
        } catch (Exception e) {

        }
    }

    /**
     * @param page_name
     * @param mod_name
     */
    public void trackModClick(String page_name,String mod_name) {
        try {
            JSONObject sensorsEventMap = new JSONObject();
            sensorsEventMap.put("page_name",page_name);
            sensorsEventMap.put("mod_name",mod_name);
            sendEvent("mod_click",sensorsEventMap);
        } catch (Exception e) {

        }
    }

    /**
     * banner展示
     * @param page_name
     * @param mod_name
     * @param position
     * @param banner_id
     */
    public void trackBannerShow(String page_name, String mod_name, String position, String banner_id) {
        // Same keys as trackBannerClick, sent as mod_show instead of button_click.
        try {
            JSONObject sensorsEventMap = new JSONObject();
            sensorsEventMap.put("page_name", page_name);
            sensorsEventMap.put("mod_name", mod_name);
            sensorsEventMap.put("position", position);
            sensorsEventMap.put("banner_id",banner_id);
            sendEvent("mod_show",sensorsEventMap);
        } catch (Exception e) {
        }
    }

}

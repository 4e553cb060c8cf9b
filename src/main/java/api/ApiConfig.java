/*
 * Builds every server address the app uses from one base URL. A static block fills a code-to-path
 * table once at class load, putting each request code under "api/<group>/<code>". urlFor joins
 * BASE_URL with that path, or with "api/<code>" for codes not in the table. init reads the base
 * from a system property and derives all H5 page addresses under BASE_URL + "h5/" into the two
 * nested holder classes. Until init runs, BASE_URL and every H5 field are null, so string
 * concatenation in urlFor would start with "null"; init must run first.
 */
package api;

import androidx.collection.SimpleArrayMap;

/**
 * 服务端地址、各请求码的接口路径和 H5 页面地址。
 * 地址取系统属性 cashier.baseUrl（默认本机 http://localhost:8080/），由 init() 在 Applict.onCreate 时读取；
 * 换服务端时先设该属性再调用 init()。
 */
public class ApiConfig {

    /**
     * 服务端根地址，以 / 结尾
     */
    public static String BASE_URL;

    /**
     * 请求码 -> 接口路径（相对 BASE_URL）。只在静态块里写入，按业务分组："api/分组/请求码"。
     */
    private static SimpleArrayMap<Integer, String> pathsByCode = new SimpleArrayMap<>();
    static {
        // Example: this call maps code 1 to "api/auth/1". put replaces, so a code listed in two
        // groups would take the later group's path.
        group("auth", 1, 56, 57, 49, 52);
        group("account", 83, 84, 123, 124, 120, 122);
        group("user", 41, 42, 43, 44, 45, 47, 29);
        group("app", 2, 131, 104, 105, 108, 118, 126, 149, 111, 112, 82, 102, 201);
        group("home", 66, 67, 68);
        group("store", 62, 94, 119, 121, 145);
        group("trade", 8, 69, 10, 55, 54, 132, 134, 135, 125);
        group("bill", 1000, 1001, 1002, 1003, 127, 128, 86, 87, 88, 71, 72);
        group("device", 18, 24, 19, 50, 63, 25, 26, 106, 107, 60, 61, 64, 65, 92, 93, 85, 143, 144, 150, 59);
        group("marketing", 89, 90, 129, 130, 146, 147, 148, 91, 95, 110, 103, 113, 114, 115);
        group("member", 96, 98, 109, 97, 99, 100, 101);
        group("settings", 116, 117, 140, 142);
        group("sign", 23, 6, 17);
        group("order", 58);
        group("merchant", 12, 13);
    }

    private static void group(String name, int... codes) {
        for (int code : codes) {
            // The int code is boxed to an Integer key, and urlFor boxes the same way, so equal
            // codes find each other.
            pathsByCode.put(code, "api/" + name + "/" + code);
        }
    }

    /**
     * 请求码对应的完整接口地址；表里没有的请求码用 "api/请求码"
     */
    public static String urlFor(int code) {
        // Example: code 58 gives BASE_URL + "api/order/58", and an unlisted code such as 7 gives
        // BASE_URL + "api/7".
        String path = pathsByCode.get(code);
        return BASE_URL + (path == null ? "api/" + code : path);
    }

    public static void init() {
        BASE_URL = System.getProperty("cashier.baseUrl", "http://localhost:8080/");
        // Every H5 address below shares this prefix, and calling init again re-derives all of them
        // from the current property.
        String h5 = BASE_URL + "h5/";

        UrlConstants.AGREEMENT_URL = h5 + "agreement";
        UrlConstants.FIRST_LOGIN_URL = h5 + "firstLogin";
        UrlConstants.FORGOT_PASSWORD_URL = h5 + "forgotPassword";
        UrlConstants.modifyPwdUrl = h5 + "modifyPwd";
        UrlConstants.BIND_PHONE_URL = h5 + "bindPhone";
        UrlConstants.aboutUrl = h5 + "about";
        UrlConstants.MESSAGE_URL = h5 + "jsy/message/index";
        UrlConstants.MINE_URL = h5 + "mine";
        UrlConstants.APP_SIGN_URL = h5 + "appSign";
        UrlConstants.RENEWAL_URL = h5 + "renewal";
        UrlConstants.AI_ASSISTANT_URL = h5 + "assistant";
        // The lower-case names copy their upper-case counterparts, so both names of a pair hold
        // the same string.
        UrlConstants.assistantUrl = UrlConstants.AI_ASSISTANT_URL;
        UrlConstants.SOFT_URL = h5 + "soft";
        UrlConstants.softUrl = UrlConstants.SOFT_URL;
        UrlConstants.reportUrl = h5 + "report";
        UrlConstants.staffUrl = h5 + "staff";
        UrlConstants.storeUrl = h5 + "store";
        UrlConstants.settlementUrl = h5 + "settlement";
        // Addresses ending in "=" or "?" are left open so that a value or query string can be
        // appended directly.
        UrlConstants.verifyUrl = h5 + "verify?platforms=";
        UrlConstants.inProgressUrl = h5 + "scanOrder/inProgress";
        UrlConstants.completedUrl = h5 + "scanOrder/completed";
        UrlConstants.FOOD_ORDER_URL = h5 + "foodOrder";
        UrlConstants.TRADE_DETAIL_URL = h5 + "tradeDetail";
        UrlConstants.BILL_DETAIL_URL = h5 + "billDetail";
        UrlConstants.BILL_DETAILS_URL = h5 + "billDetails";
        UrlConstants.billDetailUrl = h5 + "billDetailOld";
        UrlConstants.BILL_FILTER_URL = h5 + "billFilter";
        UrlConstants.STORE_SELECT_URL = h5 + "storeSelect";
        UrlConstants.MERCHANT_AREA_URL = h5 + "merchantArea";
        UrlConstants.refundUrl = h5 + "refund";
        UrlConstants.orderQueryUrl = h5 + "orderQuery";
        UrlConstants.billingQuery = h5 + "billingQuery";
        UrlConstants.ORDER_DETAIL_URL = h5 + "orderDetail";
        UrlConstants.SCAN_RESULT_URL = h5 + "scanResult?result=";
        UrlConstants.POI_AUTH_DETAIL_URL = h5 + "poiAuthDetail";
        UrlConstants.VOUCHER_PREPARE_URL = h5 + "voucherPrepare";
        UrlConstants.DEVICE_SHOP_URL = h5 + "deviceShop";
        UrlConstants.THINGS_RENEW_URL = h5 + "thingsRenew";
        UrlConstants.DEVICE_WEB_URL = h5 + "deviceBind";
        UrlConstants.CHANGE_STORE_URL = h5 + "deviceChangeStore";
        UrlConstants.JD_SIGN_AGREEMENT = h5 + "jdSignAgreement";
        UrlConstants.PRINT_HELP = h5 + "printHelp";
        UrlConstants.BRAND_GUIDE_URL = h5 + "brandGuide?brand=";
        UrlConstants.MARKET_PARAM_URL = h5 + "marketParam";
        UrlConstants.MARKETING_PARAMS_URL = h5 + "marketingParams";
        UrlConstants.RIGHTS_RELATION_URL = h5 + "rightsRelation";
        UrlConstants.BALANCE_RECORD_DETAIL_URL = h5 + "member/balanceRecordDetail";
        UrlConstants.STORED_VALUE_LIST_ITEM_ITEM_CODE = h5 + "member/storedRecordDetail";
        UrlConstants.BALANCE_REFUND_URL = h5 + "member/balanceRefund?";
        UrlConstants.COUPON_URL = h5 + "member/coupon?";
        UrlConstants.DEFAULT_URL = h5 + "index";
        UrlConstants.NO_DIALOG_URL = h5 + "noDialog";

        // These fields sit in Url rather than UrlConstants and are mostly under the "smart/" and
        // "food/" segments.
        Url.SMART_MARKET_URL = h5 + "smart/market";
        Url.SMART_MARKET_ADMIN_URL = h5 + "smart/marketAdmin";
        Url.RECEIPT_URL = h5 + "smart/receipt";
        Url.SCAN_ORDER_URL = h5 + "smart/scanOrder";
        Url.GROUP_BUY_VERIFY_URL = h5 + "smart/groupBuyVerify";
        Url.VERIFY_RECORD_URL = h5 + "smart/verifyRecord?platforms=";
        Url.AUTH_DETAIL_URL = h5 + "smart/authDetail";
        Url.ELECTRON_INVOICE_URL = h5 + "smart/electronInvoice";
        Url.INVOICE_SETTING_URL = h5 + "smart/invoiceSetting";
        Url.FOOD_WEB_URL = h5 + "food?";
        Url.MNO_GOODS_MANAGE_URL = h5 + "food/goods";
        Url.MNO_ORDER_MANAGE_URL = h5 + "food/orders";
        Url.MNO_BUSINESS_SETTING_URL = h5 + "food/setting";
        Url.MNO_TABLE_CODE_URL = h5 + "food/tableCode";
        Url.MNO_CLOUD_PRINTER_URL = h5 + "food/cloudPrinter";
    }

    /**
     * H5 页面地址（init() 填入）
     */
    public static class UrlConstants {
        /**
         * Mutable statics with no initializer: each is null until init assigns it, and init
         * overwrites all of them on every call.
         */
        public static String AGREEMENT_URL, FIRST_LOGIN_URL, FORGOT_PASSWORD_URL, modifyPwdUrl,
                BIND_PHONE_URL, aboutUrl, MESSAGE_URL, MINE_URL, APP_SIGN_URL, RENEWAL_URL, AI_ASSISTANT_URL,
                assistantUrl, SOFT_URL, softUrl, reportUrl, staffUrl, storeUrl, settlementUrl, verifyUrl,
                inProgressUrl, completedUrl, FOOD_ORDER_URL, TRADE_DETAIL_URL, BILL_DETAIL_URL, BILL_DETAILS_URL,
                billDetailUrl, BILL_FILTER_URL, STORE_SELECT_URL, MERCHANT_AREA_URL, refundUrl, orderQueryUrl,
                billingQuery, ORDER_DETAIL_URL, SCAN_RESULT_URL, POI_AUTH_DETAIL_URL, VOUCHER_PREPARE_URL,
                DEVICE_SHOP_URL, THINGS_RENEW_URL, DEVICE_WEB_URL, CHANGE_STORE_URL, JD_SIGN_AGREEMENT, PRINT_HELP,
                BRAND_GUIDE_URL, MARKET_PARAM_URL, MARKETING_PARAMS_URL, RIGHTS_RELATION_URL,
                BALANCE_RECORD_DETAIL_URL, STORED_VALUE_LIST_ITEM_ITEM_CODE, BALANCE_REFUND_URL, COUPON_URL,
                DEFAULT_URL, NO_DIALOG_URL;
    }

    /**
     * 智慧经营相关 H5 页面地址（init() 填入）
     */
    public static class Url {
        /**
         * Same lifecycle as UrlConstants: null before init, reassigned on each init call.
         */
        public static String SMART_MARKET_URL, SMART_MARKET_ADMIN_URL, RECEIPT_URL, SCAN_ORDER_URL,
                GROUP_BUY_VERIFY_URL, VERIFY_RECORD_URL, AUTH_DETAIL_URL, ELECTRON_INVOICE_URL, INVOICE_SETTING_URL,
                FOOD_WEB_URL, MNO_GOODS_MANAGE_URL, MNO_ORDER_MANAGE_URL, MNO_BUSINESS_SETTING_URL,
                MNO_TABLE_CODE_URL, MNO_CLOUD_PRINTER_URL;
    }
}

/*
 * Maps integer codes to the Gson type used to parse a response wrapped in ResponseBean, so a
 * caller can pick the payload class for a code before deserializing. The static block builds each
 * Type once at class initialization, and typeFor looks the code up in that shared table. Codes
 * without an entry fall back to ResponseBean<Object>, so a lookup never yields null. ResponseFlags
 * keeps a separate table over integer codes, and the two overlap only partly: 16 is listed there
 * but has no type here, while 1 has a type here but no flag there.
 */
package api;

import androidx.collection.SimpleArrayMap;

import com.bratelio.cashier.bean.PageResult;
import com.bratelio.cashier.bean.VoucherInfo;
import com.bratelio.cashier.bean.PollConfig;
import com.bratelio.cashier.bean.TotalSummary;
import com.bratelio.cashier.bean.TransResult;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.SignInfo;
import com.bratelio.cashier.bean.UserInfoList;
import com.bratelio.cashier.bean.QrCodeRequest;
import com.bratelio.cashier.bean.QrBindFlag;
import com.bratelio.cashier.bean.SignStatusBean;
import com.bratelio.cashier.bean.ListPairBean;
import com.bratelio.cashier.bean.TranQueryInfo;
import com.bratelio.cashier.bean.VersionInfo;
import com.bratelio.cashier.bean.HomeBill;
import com.bratelio.cashier.bean.MsgPage;
import com.bratelio.cashier.bean.UserInfo;
import com.bratelio.cashier.bean.TradeSummary;
import com.bratelio.cashier.bean.UnreadCount;
import com.bratelio.cashier.bean.CheckCode;
import com.bratelio.cashier.bean.TradeListPage;
import com.bratelio.cashier.bean.PoiMatchResultBean;
import com.bratelio.cashier.bean.ManagerContactBean;
import com.bratelio.cashier.bean.JumpLinkBean;
import com.bratelio.cashier.bean.VipIncreaseBean;
import com.bratelio.cashier.bean.ElectronInvoiceBean;
import com.bratelio.cashier.bean.ScannerRoleBean;
import com.bratelio.cashier.bean.DredgeStatusBean;
import com.bratelio.cashier.bean.ContractSignBean;
import com.bratelio.cashier.bean.StoreInfoBean;
import com.bratelio.cashier.bean.TradeSerialBean;
import com.bratelio.cashier.bean.BillDateGroupBean;
import com.bratelio.cashier.bean.JxConfigBean;
import com.bratelio.cashier.bean.MarketingStatBean;
import com.bratelio.cashier.bean.CouponStatBean;
import com.bratelio.cashier.bean.BillPageBean;
import com.bratelio.cashier.bean.ChainBoxBean;
import com.bratelio.cashier.bean.StoreCodeBean;
import com.bratelio.cashier.bean.BillPageResponse;
import com.bratelio.cashier.bean.UserPrivilegeBean;
import com.bratelio.cashier.bean.MemberPageBean;
import com.bratelio.cashier.bean.StoreSelectBean;
import com.bratelio.cashier.bean.BillItemBean;
import com.bratelio.cashier.bean.RechargeValueBean;
import com.bratelio.cashier.bean.TradeListPageBean;
import com.bratelio.cashier.bean.BindDevicesResult;
import com.bratelio.cashier.bean.request.AccountInfo;
import com.bratelio.cashier.bean.OpenStatusBean;
import com.bratelio.cashier.bean.UrlBean;
import com.bratelio.cashier.bean.DeviceCodeLists;
import com.bratelio.cashier.bean.SummaryBean;
import com.bratelio.cashier.bean.LoginInfo;
import com.bratelio.cashier.bean.SwitchInfo;
import com.bratelio.cashier.bean.SalesmanInfo;
import com.bratelio.cashier.bean.MessageItem;
import com.bratelio.cashier.bean.MerchantFlags;
import com.bratelio.cashier.bean.BankListInfo;
import com.bratelio.cashier.bean.DefaultStore;
import com.bratelio.cashier.bean.TradeResult;
import com.bratelio.cashier.bean.ShopInfo;
import com.bratelio.cashier.bean.PopWindowBean;
import com.bratelio.cashier.bean.IncomeExpenseStats;
import com.bratelio.cashier.bean.RefundConfig;
import com.bratelio.cashier.bean.FeeInfo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class ResponseTypes {

    /**
     * Each value is a fully parameterized Type such as ResponseBean<List<UserInfo>>, which a plain
     * Class object cannot express because generic arguments are erased at runtime.
     */
    private static SimpleArrayMap<Integer, Type> typesByCode = new SimpleArrayMap<>();
    static {
        // Each new TypeToken<...>() {} is an anonymous subclass whose generic superclass signature
        // keeps the type argument, which is how getType() can return the full parameterized type.
        // Dropping the {} would not compile, because TypeToken's constructor is protected.
        typesByCode.put(2, new TypeToken<ResponseBean<VersionInfo>>() {}.getType());
        // Fully qualified names here and below refer to bean classes that are not imported at the
        // top; codes 1 and 57 both resolve to ResponseBean<UserAccount>.
        typesByCode.put(1, new TypeToken<ResponseBean<com.bratelio.cashier.bean.UserAccount>>() {}.getType());
        // Declaring the payload as List<UserInfo> makes Gson build a list of UserInfo objects
        // instead of maps; code 83 below uses the single-object form of the same bean.
        typesByCode.put(84, new TypeToken<ResponseBean<List<UserInfo>>>() {}.getType());
        typesByCode.put(123, new TypeToken<ResponseBean<String>>() {}.getType());
        typesByCode.put(124, new TypeToken<ResponseBean<UserInfoList>>() {}.getType());
        typesByCode.put(83, new TypeToken<ResponseBean<UserInfo>>() {}.getType());
        typesByCode.put(57, new TypeToken<ResponseBean<com.bratelio.cashier.bean.UserAccount>>() {}.getType());
        // Codes 10 and 55 share TransResult, and ResponseFlags lists both, so the two codes also
        // agree on flagFor, which returns false for each.
        typesByCode.put(10, new TypeToken<ResponseBean<TransResult>>() {}.getType());
        typesByCode.put(55, new TypeToken<ResponseBean<TransResult>>() {}.getType());
        typesByCode.put(8, new TypeToken<ResponseBean<QrCodeRequest>>() {}.getType());
        typesByCode.put(9, new TypeToken<ResponseBean<QrCodeRequest>>() {}.getType());
        // ResponseBean<Object> entries, like this one for 11, parse exactly as an unknown code
        // would, since typeFor's fallback is the same type. With Object as the payload, Gson
        // produces maps, lists, strings, doubles or booleans rather than a bean, so callers must
        // cast or inspect the data themselves.
        typesByCode.put(11, new TypeToken<ResponseBean<Object>>() {}.getType());
        typesByCode.put(12, new TypeToken<ResponseBean<com.bratelio.cashier.bean.MerchantStatus>>() {}.getType());
        typesByCode.put(13, new TypeToken<ResponseBean<OpenStatusBean>>() {}.getType());
        typesByCode.put(14, new TypeToken<ResponseBean<Object>>() {}.getType());
        typesByCode.put(15, new TypeToken<ResponseBean<Object>>() {}.getType());
        typesByCode.put(18, new TypeToken<ResponseBean<DeviceCodeLists>>() {}.getType());
        typesByCode.put(22, new TypeToken<ResponseBean<UserInfo>>() {}.getType());
        typesByCode.put(25, new TypeToken<ResponseBean<List<UserPrivilegeBean>>>() {}.getType());
        typesByCode.put(29, new TypeToken<ResponseBean<BankListInfo>>() {}.getType());
        typesByCode.put(30, new TypeToken<ResponseBean<Object>>() {}.getType());
        typesByCode.put(31, new TypeToken<ResponseBean<Object>>() {}.getType());
        typesByCode.put(23, new TypeToken<ResponseBean<QrBindFlag>>() {}.getType());
        typesByCode.put(35, new TypeToken<ResponseBean<Object>>() {}.getType());
        typesByCode.put(24, new TypeToken<ResponseBean<List<QrCodeRequest>>>() {}.getType());
        typesByCode.put(34, new TypeToken<ResponseBean<Object>>() {}.getType());
        typesByCode.put(36, new TypeToken<ResponseBean<Object>>() {}.getType());
        typesByCode.put(38, new TypeToken<ResponseBean<Object>>() {}.getType());
        // Several codes share one payload type, here ManagerContactBean for 42, 21, 44, 43 and 53.
        // Each entry still builds its own Type object, with an equal structure.
        typesByCode.put(42, new TypeToken<ResponseBean<ManagerContactBean>>() {}.getType());
        typesByCode.put(21, new TypeToken<ResponseBean<ManagerContactBean>>() {}.getType());
        typesByCode.put(44, new TypeToken<ResponseBean<ManagerContactBean>>() {}.getType());
        typesByCode.put(43, new TypeToken<ResponseBean<ManagerContactBean>>() {}.getType());
        typesByCode.put(53, new TypeToken<ResponseBean<ManagerContactBean>>() {}.getType());
        typesByCode.put(19, new TypeToken<ResponseBean<BindDevicesResult>>() {}.getType());
        typesByCode.put(47, new TypeToken<ResponseBean<CheckCode>>() {}.getType());
        typesByCode.put(41, new TypeToken<ResponseBean<CheckCode>>() {}.getType());
        typesByCode.put(51, new TypeToken<ResponseBean<com.bratelio.cashier.bean.AdvertisementInfo>>() {}.getType());
        typesByCode.put(54, new TypeToken<ResponseBean<List<FeeInfo>>>() {}.getType());
        typesByCode.put(59, new TypeToken<ResponseBean<DredgeStatusBean>>() {}.getType());
        typesByCode.put(60, new TypeToken<ResponseBean<ShopInfo>>() {}.getType());
        typesByCode.put(62, new TypeToken<ResponseBean<List<StoreSelectBean>>>() {}.getType());
        typesByCode.put(64, new TypeToken<ResponseBean<SwitchInfo>>() {}.getType());
        typesByCode.put(65, new TypeToken<ResponseBean<SwitchInfo>>() {}.getType());
        typesByCode.put(66, new TypeToken<ResponseBean<HomeBill>>() {}.getType());
        typesByCode.put(68, new TypeToken<ResponseBean<ListPairBean>>() {}.getType());
        typesByCode.put(67, new TypeToken<ResponseBean<SummaryBean>>() {}.getType());
        typesByCode.put(69, new TypeToken<ResponseBean<TradeResult>>() {}.getType());
        typesByCode.put(70, new TypeToken<ResponseBean<TradeResult>>() {}.getType());
        typesByCode.put(71, new TypeToken<ResponseBean<List<BillItemBean>>>() {}.getType());
        typesByCode.put(73, new TypeToken<ResponseBean<List<BillItemBean>>>() {}.getType());
        // BillPageResponse serves 72, 200, 127, 128 and 74. The four-digit codes parse
        // differently: 1001 and 1002 below use BillPageBean, and 1000 and 1003 use
        // List<BillDateGroupBean>. Changing one entry changes parsing for that code only.
        typesByCode.put(72, new TypeToken<ResponseBean<BillPageResponse>>() {}.getType());
        typesByCode.put(200, new TypeToken<ResponseBean<BillPageResponse>>() {}.getType());
        typesByCode.put(127, new TypeToken<ResponseBean<BillPageResponse>>() {}.getType());
        typesByCode.put(128, new TypeToken<ResponseBean<BillPageResponse>>() {}.getType());

        typesByCode.put(1002, new TypeToken<ResponseBean<BillPageBean>>() {}.getType());
        typesByCode.put(1001, new TypeToken<ResponseBean<BillPageBean>>() {}.getType());

        typesByCode.put(74, new TypeToken<ResponseBean<BillPageResponse>>() {}.getType());
        // Scalar payloads use wrapper types, Boolean here and Integer for 109, so a JSON null in
        // the data field parses to null rather than failing on a primitive.
        typesByCode.put(80, new TypeToken<ResponseBean<Boolean>>() {}.getType());
        typesByCode.put(81, new TypeToken<ResponseBean<Object>>() {}.getType());
        typesByCode.put(82, new TypeToken<ResponseBean<UnreadCount>>() {}.getType());
        // String payloads (85, 105, 112, 116, 117, 123, 134, 135, 141, 142, 144, 147, 150, 201)
        // make Gson expect a JSON string. Its String adapter also accepts a number or boolean and
        // returns its text, but an object or array there throws.
        typesByCode.put(85, new TypeToken<ResponseBean<String>>() {}.getType());
        typesByCode.put(86, new TypeToken<ResponseBean<PageResult>>() {}.getType());
        typesByCode.put(87, new TypeToken<ResponseBean<TotalSummary>>() {}.getType());
        typesByCode.put(88, new TypeToken<ResponseBean<TranQueryInfo>>() {}.getType());
        typesByCode.put(92, new TypeToken<ResponseBean<SwitchInfo>>() {}.getType());
        typesByCode.put(94, new TypeToken<ResponseBean<List<StoreInfoBean>>>() {}.getType());
        typesByCode.put(95, new TypeToken<ResponseBean<CouponStatBean>>() {}.getType());
        typesByCode.put(96, new TypeToken<ResponseBean<MemberPageBean>>() {}.getType());
        typesByCode.put(98, new TypeToken<ResponseBean<AccountInfo>>() {}.getType());
        typesByCode.put(97, new TypeToken<ResponseBean<TradeListPage>>() {}.getType());
        typesByCode.put(99, new TypeToken<ResponseBean<TradeSummary>>() {}.getType());
        typesByCode.put(100, new TypeToken<ResponseBean<TradeListPageBean>>() {}.getType());
        typesByCode.put(101, new TypeToken<ResponseBean<RechargeValueBean>>() {}.getType());
        typesByCode.put(89, new TypeToken<ResponseBean<JxConfigBean>>() {}.getType());
        typesByCode.put(90, new TypeToken<ResponseBean<JxConfigBean>>() {}.getType());
        typesByCode.put(93, new TypeToken<ResponseBean<SwitchInfo>>() {}.getType());
        typesByCode.put(102, new TypeToken<ResponseBean<MsgPage>>() {}.getType());
        typesByCode.put(91, new TypeToken<ResponseBean<SalesmanInfo>>() {}.getType());
        typesByCode.put(103, new TypeToken<ResponseBean<StoreCodeBean>>() {}.getType());
        typesByCode.put(104, new TypeToken<ResponseBean<MerchantFlags>>() {}.getType());
        typesByCode.put(105, new TypeToken<ResponseBean<String>>() {}.getType());
        typesByCode.put(106, new TypeToken<ResponseBean<com.bratelio.cashier.bean.PrivilegeList>>() {}.getType());
        typesByCode.put(107, new TypeToken<ResponseBean<com.bratelio.cashier.bean.PrivilegeList>>() {}.getType());
        typesByCode.put(108, new TypeToken<ResponseBean<SignStatusBean>>() {}.getType());
        typesByCode.put(109, new TypeToken<ResponseBean<Integer>>() {}.getType());
        typesByCode.put(110, new TypeToken<ResponseBean<CouponStatBean>>() {}.getType());
        typesByCode.put(111, new TypeToken<ResponseBean<List<MessageItem>>>() {}.getType());
        typesByCode.put(112, new TypeToken<ResponseBean<String>>() {}.getType());
        typesByCode.put(117, new TypeToken<ResponseBean<String>>() {}.getType());
        typesByCode.put(116, new TypeToken<ResponseBean<String>>() {}.getType());
        typesByCode.put(113, new TypeToken<ResponseBean<MarketingStatBean>>() {}.getType());
        typesByCode.put(114, new TypeToken<ResponseBean<IncomeExpenseStats>>() {}.getType());
        typesByCode.put(115, new TypeToken<ResponseBean<VipIncreaseBean>>() {}.getType());
        typesByCode.put(118, new TypeToken<ResponseBean<SignInfo>>() {}.getType());
        // Code 201 sits among the hundred-range codes but is keyed by its value like any other.
        // ResponseFlags also lists 201, so a 201 response parses its data as a String, and
        // flagFor(201) returns false.
        typesByCode.put(201, new TypeToken<ResponseBean<String>>() {}.getType());
        typesByCode.put(119, new TypeToken<ResponseBean<ChainBoxBean>>() {}.getType());
        typesByCode.put(120, new TypeToken<ResponseBean<LoginInfo>>() {}.getType());
        typesByCode.put(121, new TypeToken<ResponseBean<List<StoreSelectBean>>>() {}.getType());
        typesByCode.put(122, new TypeToken<ResponseBean<LoginInfo>>() {}.getType());
        typesByCode.put(125, new TypeToken<ResponseBean<JumpLinkBean>>() {}.getType());
        typesByCode.put(126, new TypeToken<ResponseBean<ScannerRoleBean>>() {}.getType());
        typesByCode.put(129, new TypeToken<ResponseBean<List<PoiMatchResultBean>>>() {}.getType());
        typesByCode.put(130, new TypeToken<ResponseBean<UrlBean>>() {}.getType());
        typesByCode.put(131, new TypeToken<ResponseBean<PollConfig>>() {}.getType());
        typesByCode.put(132, new TypeToken<ResponseBean<TradeSerialBean>>() {}.getType());
        typesByCode.put(133, new TypeToken<ResponseBean<Object>>() {}.getType());
        typesByCode.put(134, new TypeToken<ResponseBean<String>>() {}.getType());
        typesByCode.put(135, new TypeToken<ResponseBean<String>>() {}.getType());
        typesByCode.put(141, new TypeToken<ResponseBean<String>>() {}.getType());
        typesByCode.put(140, new TypeToken<ResponseBean<ContractSignBean>>() {}.getType());
        typesByCode.put(142, new TypeToken<ResponseBean<String>>() {}.getType());
        // Codes 1000 and 1003 expect data to be a JSON array of BillDateGroupBean. If data is an
        // object instead, Gson throws a JsonSyntaxException rather than falling back.
        typesByCode.put(1000, new TypeToken<ResponseBean<List<BillDateGroupBean>>>() {}.getType());
        typesByCode.put(1003, new TypeToken<ResponseBean<List<BillDateGroupBean>>>() {}.getType());
        typesByCode.put(143, new TypeToken<ResponseBean<RefundConfig>>() {}.getType());
        typesByCode.put(144, new TypeToken<ResponseBean<String>>() {}.getType());
        typesByCode.put(145, new TypeToken<ResponseBean<DefaultStore>>() {}.getType());
        typesByCode.put(146, new TypeToken<ResponseBean<ElectronInvoiceBean>>() {}.getType());
        typesByCode.put(147, new TypeToken<ResponseBean<String>>() {}.getType());
        typesByCode.put(148, new TypeToken<ResponseBean<VoucherInfo>>() {}.getType());
        // Entry order has no effect on lookup, so 63, placed after 149, is found the same way as
        // any other key through SimpleArrayMap's sorted binary search.
        typesByCode.put(63, new TypeToken<ResponseBean<QrCodeRequest>>() {}.getType());
        typesByCode.put(149, new TypeToken<ResponseBean<List<PopWindowBean>>>() {}.getType());
        typesByCode.put(150, new TypeToken<ResponseBean<String>>() {}.getType());
    }

    /**
     * Example: typeFor(2) returns ResponseBean<VersionInfo>, while typeFor(3), with no entry,
     * returns ResponseBean<Object>. For the flag-only code 16 it likewise returns the Object
     * fallback, while flagFor(16) returns false.
     */
    public static Type typeFor(Integer code) {
        Type type = typesByCode.get(code);
        // The fallback builds a fresh TypeToken on each miss instead of reusing a stored one. The
        // resulting type is equal either way, so callers can pass it straight to Gson, and an
        // unknown code parses its data loosely rather than failing.
        return type == null ? new TypeToken<ResponseBean<Object>>(){}.getType() : type;
    }
}

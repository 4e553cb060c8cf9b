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

import java.lang.reflect.Type;
import java.util.List;

/**
 * Maps an integer response code to the full generic Type of the ResponseBean that the code's body
 * is read into. In this class the code is only a lookup key. A code without an entry still gets a
 * usable Type from typeFor.
 */
public class ResponseTypes {

    /**
     * Written only inside the static block below and read only through typeFor. The JVM makes
     * everything a static initializer wrote visible before any thread can use the class. So
     * concurrent typeFor calls see the complete table, even though SimpleArrayMap itself is not
     * synchronized. A put made anywhere else would lose that guarantee.
     */
    private static SimpleArrayMap<Integer, Type> typesByCode = new SimpleArrayMap<>();
    static {
        // Each entry writes out the complete parameterized type, such as
        // ResponseBean<List<UserInfo>>, in an anonymous subclass declaration. That is the form in
        // which Java keeps generic arguments available at run time; a plain class literal like
        // ResponseBean.class would drop them. Put order does not matter, because SimpleArrayMap
        // arranges keys by hash. A second put with a key already present replaces the first, so
        // each code should appear once with the type its response really has.
        typesByCode.put(2, new h0.a_2<ResponseBean<VersionInfo>>() {}.e());
        typesByCode.put(1, new h0.a_2<ResponseBean<com.bratelio.cashier.bean.UserAccount>>() {}.e());
        // The element type matters: this code maps to List<UserInfo>, while 83 maps to a single
        // UserInfo. Swapping the two would read one response shape as the other.
        typesByCode.put(84, new h0.a_2<ResponseBean<List<UserInfo>>>() {}.e());
        typesByCode.put(123, new h0.a_2<ResponseBean<String>>() {}.e());
        typesByCode.put(124, new h0.a_2<ResponseBean<UserInfoList>>() {}.e());
        typesByCode.put(83, new h0.a_2<ResponseBean<UserInfo>>() {}.e());
        typesByCode.put(57, new h0.a_2<ResponseBean<com.bratelio.cashier.bean.UserAccount>>() {}.e());
        typesByCode.put(10, new h0.a_2<ResponseBean<TransResult>>() {}.e());
        typesByCode.put(55, new h0.a_2<ResponseBean<TransResult>>() {}.e());
        typesByCode.put(8, new h0.a_2<ResponseBean<QrCodeRequest>>() {}.e());
        typesByCode.put(9, new h0.a_2<ResponseBean<QrCodeRequest>>() {}.e());
        // Object is the same payload type that typeFor falls back to for unmapped codes. This
        // entry and a missing one therefore yield the same parameterized type.
        typesByCode.put(11, new h0.a_2<ResponseBean<Object>>() {}.e());
        typesByCode.put(12, new h0.a_2<ResponseBean<com.bratelio.cashier.bean.MerchantStatus>>() {}.e());
        typesByCode.put(13, new h0.a_2<ResponseBean<OpenStatusBean>>() {}.e());
        typesByCode.put(14, new h0.a_2<ResponseBean<Object>>() {}.e());
        typesByCode.put(15, new h0.a_2<ResponseBean<Object>>() {}.e());
        typesByCode.put(18, new h0.a_2<ResponseBean<DeviceCodeLists>>() {}.e());
        typesByCode.put(22, new h0.a_2<ResponseBean<UserInfo>>() {}.e());
        typesByCode.put(25, new h0.a_2<ResponseBean<List<UserPrivilegeBean>>>() {}.e());
        typesByCode.put(29, new h0.a_2<ResponseBean<BankListInfo>>() {}.e());
        typesByCode.put(30, new h0.a_2<ResponseBean<Object>>() {}.e());
        typesByCode.put(31, new h0.a_2<ResponseBean<Object>>() {}.e());
        typesByCode.put(23, new h0.a_2<ResponseBean<QrBindFlag>>() {}.e());
        typesByCode.put(35, new h0.a_2<ResponseBean<Object>>() {}.e());
        typesByCode.put(24, new h0.a_2<ResponseBean<List<QrCodeRequest>>>() {}.e());
        typesByCode.put(34, new h0.a_2<ResponseBean<Object>>() {}.e());
        typesByCode.put(36, new h0.a_2<ResponseBean<Object>>() {}.e());
        typesByCode.put(38, new h0.a_2<ResponseBean<Object>>() {}.e());
        typesByCode.put(42, new h0.a_2<ResponseBean<ManagerContactBean>>() {}.e());
        typesByCode.put(21, new h0.a_2<ResponseBean<ManagerContactBean>>() {}.e());
        typesByCode.put(44, new h0.a_2<ResponseBean<ManagerContactBean>>() {}.e());
        typesByCode.put(43, new h0.a_2<ResponseBean<ManagerContactBean>>() {}.e());
        typesByCode.put(53, new h0.a_2<ResponseBean<ManagerContactBean>>() {}.e());
        typesByCode.put(19, new h0.a_2<ResponseBean<BindDevicesResult>>() {}.e());
        typesByCode.put(47, new h0.a_2<ResponseBean<CheckCode>>() {}.e());
        typesByCode.put(41, new h0.a_2<ResponseBean<CheckCode>>() {}.e());
        typesByCode.put(51, new h0.a_2<ResponseBean<com.bratelio.cashier.bean.AdvertisementInfo>>() {}.e());
        typesByCode.put(54, new h0.a_2<ResponseBean<List<FeeInfo>>>() {}.e());
        typesByCode.put(59, new h0.a_2<ResponseBean<DredgeStatusBean>>() {}.e());
        typesByCode.put(60, new h0.a_2<ResponseBean<ShopInfo>>() {}.e());
        typesByCode.put(62, new h0.a_2<ResponseBean<List<StoreSelectBean>>>() {}.e());
        typesByCode.put(64, new h0.a_2<ResponseBean<SwitchInfo>>() {}.e());
        typesByCode.put(65, new h0.a_2<ResponseBean<SwitchInfo>>() {}.e());
        typesByCode.put(66, new h0.a_2<ResponseBean<HomeBill>>() {}.e());
        typesByCode.put(68, new h0.a_2<ResponseBean<ListPairBean>>() {}.e());
        typesByCode.put(67, new h0.a_2<ResponseBean<SummaryBean>>() {}.e());
        typesByCode.put(69, new h0.a_2<ResponseBean<TradeResult>>() {}.e());
        typesByCode.put(70, new h0.a_2<ResponseBean<TradeResult>>() {}.e());
        typesByCode.put(71, new h0.a_2<ResponseBean<List<BillItemBean>>>() {}.e());
        typesByCode.put(73, new h0.a_2<ResponseBean<List<BillItemBean>>>() {}.e());
        typesByCode.put(72, new h0.a_2<ResponseBean<BillPageResponse>>() {}.e());
        // Five codes share BillPageResponse: 72, 74, 127, 128 and 200. Each line binds only its
        // own code, so a change to that response shape has to be made on every line that carries
        // it.
        typesByCode.put(200, new h0.a_2<ResponseBean<BillPageResponse>>() {}.e());
        typesByCode.put(127, new h0.a_2<ResponseBean<BillPageResponse>>() {}.e());
        typesByCode.put(128, new h0.a_2<ResponseBean<BillPageResponse>>() {}.e());

        // These 1000-range codes sit next to the bill-page codes but map to different beans. 1001
        // and 1002 map to BillPageBean, while 1000 and 1003 map to List<BillDateGroupBean>.
        typesByCode.put(1002, new h0.a_2<ResponseBean<BillPageBean>>() {}.e());
        typesByCode.put(1001, new h0.a_2<ResponseBean<BillPageBean>>() {}.e());

        typesByCode.put(74, new h0.a_2<ResponseBean<BillPageResponse>>() {}.e());
        typesByCode.put(80, new h0.a_2<ResponseBean<Boolean>>() {}.e());
        typesByCode.put(81, new h0.a_2<ResponseBean<Object>>() {}.e());
        typesByCode.put(82, new h0.a_2<ResponseBean<UnreadCount>>() {}.e());
        typesByCode.put(85, new h0.a_2<ResponseBean<String>>() {}.e());
        typesByCode.put(86, new h0.a_2<ResponseBean<PageResult>>() {}.e());
        typesByCode.put(87, new h0.a_2<ResponseBean<TotalSummary>>() {}.e());
        typesByCode.put(88, new h0.a_2<ResponseBean<TranQueryInfo>>() {}.e());
        typesByCode.put(92, new h0.a_2<ResponseBean<SwitchInfo>>() {}.e());
        typesByCode.put(94, new h0.a_2<ResponseBean<List<StoreInfoBean>>>() {}.e());
        typesByCode.put(95, new h0.a_2<ResponseBean<CouponStatBean>>() {}.e());
        typesByCode.put(96, new h0.a_2<ResponseBean<MemberPageBean>>() {}.e());
        typesByCode.put(98, new h0.a_2<ResponseBean<AccountInfo>>() {}.e());
        typesByCode.put(97, new h0.a_2<ResponseBean<TradeListPage>>() {}.e());
        typesByCode.put(99, new h0.a_2<ResponseBean<TradeSummary>>() {}.e());
        typesByCode.put(100, new h0.a_2<ResponseBean<TradeListPageBean>>() {}.e());
        typesByCode.put(101, new h0.a_2<ResponseBean<RechargeValueBean>>() {}.e());
        typesByCode.put(89, new h0.a_2<ResponseBean<JxConfigBean>>() {}.e());
        typesByCode.put(90, new h0.a_2<ResponseBean<JxConfigBean>>() {}.e());
        typesByCode.put(93, new h0.a_2<ResponseBean<SwitchInfo>>() {}.e());
        typesByCode.put(102, new h0.a_2<ResponseBean<MsgPage>>() {}.e());
        typesByCode.put(91, new h0.a_2<ResponseBean<SalesmanInfo>>() {}.e());
        typesByCode.put(103, new h0.a_2<ResponseBean<StoreCodeBean>>() {}.e());
        typesByCode.put(104, new h0.a_2<ResponseBean<MerchantFlags>>() {}.e());
        typesByCode.put(105, new h0.a_2<ResponseBean<String>>() {}.e());
        typesByCode.put(106, new h0.a_2<ResponseBean<com.bratelio.cashier.bean.PrivilegeList>>() {}.e());
        typesByCode.put(107, new h0.a_2<ResponseBean<com.bratelio.cashier.bean.PrivilegeList>>() {}.e());
        typesByCode.put(108, new h0.a_2<ResponseBean<SignStatusBean>>() {}.e());
        typesByCode.put(109, new h0.a_2<ResponseBean<Integer>>() {}.e());
        typesByCode.put(110, new h0.a_2<ResponseBean<CouponStatBean>>() {}.e());
        typesByCode.put(111, new h0.a_2<ResponseBean<List<MessageItem>>>() {}.e());
        typesByCode.put(112, new h0.a_2<ResponseBean<String>>() {}.e());
        typesByCode.put(117, new h0.a_2<ResponseBean<String>>() {}.e());
        typesByCode.put(116, new h0.a_2<ResponseBean<String>>() {}.e());
        typesByCode.put(113, new h0.a_2<ResponseBean<MarketingStatBean>>() {}.e());
        typesByCode.put(114, new h0.a_2<ResponseBean<IncomeExpenseStats>>() {}.e());
        typesByCode.put(115, new h0.a_2<ResponseBean<VipIncreaseBean>>() {}.e());
        typesByCode.put(118, new h0.a_2<ResponseBean<SignInfo>>() {}.e());
        typesByCode.put(201, new h0.a_2<ResponseBean<String>>() {}.e());
        typesByCode.put(119, new h0.a_2<ResponseBean<ChainBoxBean>>() {}.e());
        typesByCode.put(120, new h0.a_2<ResponseBean<LoginInfo>>() {}.e());
        typesByCode.put(121, new h0.a_2<ResponseBean<List<StoreSelectBean>>>() {}.e());
        typesByCode.put(122, new h0.a_2<ResponseBean<LoginInfo>>() {}.e());
        typesByCode.put(125, new h0.a_2<ResponseBean<JumpLinkBean>>() {}.e());
        typesByCode.put(126, new h0.a_2<ResponseBean<ScannerRoleBean>>() {}.e());
        typesByCode.put(129, new h0.a_2<ResponseBean<List<PoiMatchResultBean>>>() {}.e());
        typesByCode.put(130, new h0.a_2<ResponseBean<UrlBean>>() {}.e());
        typesByCode.put(131, new h0.a_2<ResponseBean<PollConfig>>() {}.e());
        typesByCode.put(132, new h0.a_2<ResponseBean<TradeSerialBean>>() {}.e());
        typesByCode.put(133, new h0.a_2<ResponseBean<Object>>() {}.e());
        typesByCode.put(134, new h0.a_2<ResponseBean<String>>() {}.e());
        typesByCode.put(135, new h0.a_2<ResponseBean<String>>() {}.e());
        typesByCode.put(141, new h0.a_2<ResponseBean<String>>() {}.e());
        typesByCode.put(140, new h0.a_2<ResponseBean<ContractSignBean>>() {}.e());
        typesByCode.put(142, new h0.a_2<ResponseBean<String>>() {}.e());
        typesByCode.put(1000, new h0.a_2<ResponseBean<List<BillDateGroupBean>>>() {}.e());
        typesByCode.put(1003, new h0.a_2<ResponseBean<List<BillDateGroupBean>>>() {}.e());
        typesByCode.put(143, new h0.a_2<ResponseBean<RefundConfig>>() {}.e());
        typesByCode.put(144, new h0.a_2<ResponseBean<String>>() {}.e());
        typesByCode.put(145, new h0.a_2<ResponseBean<DefaultStore>>() {}.e());
        typesByCode.put(146, new h0.a_2<ResponseBean<ElectronInvoiceBean>>() {}.e());
        typesByCode.put(147, new h0.a_2<ResponseBean<String>>() {}.e());
        typesByCode.put(148, new h0.a_2<ResponseBean<VoucherInfo>>() {}.e());
        typesByCode.put(63, new h0.a_2<ResponseBean<QrCodeRequest>>() {}.e());
        typesByCode.put(149, new h0.a_2<ResponseBean<List<PopWindowBean>>>() {}.e());
        typesByCode.put(150, new h0.a_2<ResponseBean<String>>() {}.e());
    }

    /**
     * Never returns null. A code with no entry, including one added to the API without a line
     * above, resolves to ResponseBean<Object>. Callers always get a Type, but must handle an
     * untyped payload for unmapped codes.
     */
    public static Type typeFor(Integer code) {
        Type type = typesByCode.get(code);
        // The fallback is built fresh on each miss rather than stored. Repeated lookups of unknown
        // codes each create a new anonymous instance, and the table never grows.
        return type == null ? new h0.a_2<ResponseBean<Object>>(){}.e() : type;
    }
}

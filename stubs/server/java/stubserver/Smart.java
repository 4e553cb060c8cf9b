// Part of the stand-in backend (no server of the app's maker can be had): the codes of smart management, marketing and members,
// written from what the app sends and reads. Its state (each merchant's marketing contract, switches, invoice and group-buy
// platforms; the stores' marketing status; members with their accounts, records and coupons; group-buy vouchers) is seeded from
// smart.json on every start.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Smart implements Backend.Group {

    /** smart.json */
    private static final class State {
        Map<String, Contract> merchants;
        Map<String, Integer> storeMarketStatus;
        List<Member> members = new ArrayList<>();
        List<Record> memberRecords = new ArrayList<>();
        List<Coupon> coupons = new ArrayList<>();
        List<Voucher> vouchers = new ArrayList<>();
    }

    /** a merchant's marketing contract and switches (JxConfigBean), invoice and group-buy platforms */
    private static final class Contract {
        boolean jxSwitch;
        /** MerchantSignStatus: 0 not signed, 1 opened, 2 closed, 3 to be signed */
        String mallSwitch;
        /** ShopSignStatus of a merchant-level user */
        int marketStatus;
        boolean ticketStatus;
        boolean sdApplyStatus;
        boolean cjApplyStatus;
        boolean electronInvoiceStatus;
        boolean mnoFoodSwitch;
        boolean orgFoodSwitch;
        int openedDaysAgo;
        String salesmanMobile;
        Invoice invoice;
        List<Platform> platforms = new ArrayList<>();
    }

    private static final class Invoice {
        /** 00 not opened, 01 in service, 02 about to expire, 03 expired */
        String openDzInvoice;
        Integer startDaysAgo;
        Integer expireInDays;
    }

    private static final class Platform {
        /** 00 美团餐饮, 01 美团非餐, 02 抖音 */
        String platform;
        /** -2 not bound, 1 bound and usable, other: under review or refused */
        String matchResult;
        String poiId;
        String poiName;
        Integer createDaysAgo;
        String matchMessage;
    }

    /** a member account: one card, or several cards sharing one balance */
    private static final class Member {
        String accountId;
        String storeId;
        int joinDaysAgo;
        String balance;
        String frozenAmt;
        List<Card> cards = new ArrayList<>();
    }

    private static final class Card {
        String vipUserId;
        String mobile;
        String hasMain;
    }

    /** a change of a member's balance: RECHARGE (stored value) or CONSUME (paid with the balance) */
    private static final class Record {
        String id;
        String accountId;
        String kind;
        String amt;
        String payType;
        int daysAgo;
        String hhmmss;
        String deviceName;
        /** yuan after this record */
        transient BigDecimal balanceAfter;
        transient LocalDateTime time;
    }

    private static final class Coupon {
        String storeId;
        String accountId;
        String sellAmt;
        boolean used;
        String orderAmt;
    }

    private static final class Voucher {
        String platform;
        String mno;
        String voucherTicket;
        String title;
        String type;
        String price;
        String amount;
        String count;
        int expireInDays;
        boolean used;
    }

    private static final String RECHARGE = "RECHARGE";
    private static final String ALL = "all";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Backend b;
    private final State st;

    Smart(Backend b) {
        this.b = b;
        try (InputStream in = Smart.class.getResourceAsStream("/smart.json");
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            st = new Gson().fromJson(reader, State.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        LocalDate today = LocalDate.now();
        int n = 1;
        for (Record r : st.memberRecords) {
            r.id = String.format("MR%08d", n++);
            r.time = today.minusDays(r.daysAgo).atTime(LocalTime.parse(r.hhmmss, DateTimeFormatter.ofPattern("HHmmss")));
        }
        // 余额倒推：每条记录之后的余额 = 当前余额 减去其后各笔的变动
        for (Member m : st.members) {
            BigDecimal after = new BigDecimal(m.balance);
            List<Record> own = records(m, null);
            for (Record r : own) {
                r.balanceAfter = after;
                after = RECHARGE.equals(r.kind) ? after.subtract(new BigDecimal(r.amt)) : after.add(new BigDecimal(r.amt));
            }
        }
    }

    @Override
    public Backend.Ok call(int code, Backend.Session s, JsonObject p) {
        switch (code) {
            case 89:
            case 90:
                return new Backend.Ok("成功", config(s));
            case 91:
                return salesman(s, Backend.str(p, "mno"));
            case 94:
                return stores(s);
            case 95:
                return storedValueStats(s, Backend.str(p, "storeId"));
            case 96:
                return memberPage(s, p);
            case 97:
                return balanceRecords(s, p);
            case 98:
                return accountInfo(s, p);
            case 99:
                return balanceSummary(s, p);
            case 100:
                return storedRecords(s, p);
            case 101:
                return storedSummary(s, p);
            case 103:
                return storeCode(s, Backend.str(p, "storeId"));
            case 109:
                return couponCount(s, p);
            case 110:
                return couponStats(s, Backend.str(p, "storeId"), Backend.str(p, "mno"));
            case 113:
                return marketingStats(s);
            case 114:
                return incomeDetail(s);
            case 115:
                return newMembers(s);
            case 125:
                return receiptLink(s);
            case 129:
                return platforms(s);
            case 130:
                return bindPlatform(s, Backend.str(p, "platform"));
            case 145:
                return defaultStore(s);
            case 146:
                return invoice(s);
            case 147:
                return invoiceAccountLink(s);
            case 148:
                return checkVoucher(s, Backend.str(p, "platform"), Backend.str(p, "voucherTicket"));
            default:
                return null;
        }
    }

    /*--------------- 商户签约与开关 ---------------*/

    private Contract contract(Backend.Session s) {
        Contract c = st.merchants.get(b.merchant(s.user).mno);
        if (c == null) {
            throw new Backend.Fail("1100", "该商户暂未开通智慧经营");
        }
        return c;
    }

    private int marketStatus(Backend.Session s) {
        if (isStoreUser(s)) {
            Integer status = st.storeMarketStatus.get(s.user.storeId);
            return status == null ? 0 : status;
        }
        return contract(s).marketStatus;
    }

    private JsonObject config(Backend.Session s) {
        Contract c = contract(s);
        JsonObject o = new JsonObject();
        o.addProperty("jxSwitch", c.jxSwitch);
        o.addProperty("mallSwitch", c.mallSwitch);
        o.addProperty("ticketStatus", c.ticketStatus);
        o.addProperty("marketStatus", marketStatus(s));
        o.addProperty("cjApplyStatus", c.cjApplyStatus);
        o.addProperty("sdApplyStatus", c.sdApplyStatus);
        o.addProperty("electronInvoiceStatus", c.electronInvoiceStatus);
        o.addProperty("mnoFoodSwitch", c.mnoFoodSwitch);
        o.addProperty("orgFoodSwitch", c.orgFoodSwitch);
        return o;
    }

    private Backend.Ok salesman(Backend.Session s, String mno) {
        Seed.Merchant m = b.merchant(s.user);
        if (!mno.equals(m.mno) && !mno.equals(b.ownMno(s.user))) {
            throw new Backend.Fail("1101", "无权查看该商户");
        }
        JsonObject o = new JsonObject();
        o.addProperty("mobile", contract(s).salesmanMobile);
        return new Backend.Ok("成功", o);
    }

    /*--------------- 门店 ---------------*/

    private boolean isStoreUser(Backend.Session s) {
        return s.user.storeId != null && !s.user.storeId.isEmpty();
    }

    /** the stores a request may look at: "all", "" or a merchant number mean every store the user may see */
    private List<Seed.Store> scope(Backend.Session s, String storeId) {
        Seed.Merchant m = b.merchant(s.user);
        List<Seed.Store> list = new ArrayList<>();
        boolean every = storeId.isEmpty() || ALL.equals(storeId) || storeId.equals(m.mno) || storeId.equals(b.ownMno(s.user));
        for (Seed.Store x : m.stores) {
            if ((every || x.storeId.equals(storeId)) && (!isStoreUser(s) || x.storeId.equals(s.user.storeId))) {
                list.add(x);
            }
        }
        if (list.isEmpty()) {
            throw new Backend.Fail("1102", "无权查看该门店");
        }
        return list;
    }

    private static boolean in(List<Seed.Store> stores, String storeId) {
        for (Seed.Store x : stores) {
            if (x.storeId.equals(storeId)) {
                return true;
            }
        }
        return false;
    }

    private Backend.Ok stores(Backend.Session s) {
        JsonArray list = new JsonArray();
        for (Seed.Store x : scope(s, ALL)) {
            JsonObject o = new JsonObject();
            o.addProperty("storeId", x.storeId);
            o.addProperty("storeName", x.storeName);
            o.addProperty("mno", x.mno);
            Integer status = st.storeMarketStatus.get(x.storeId);
            o.addProperty("marketStatus", status == null ? 0 : status);
            list.add(o);
        }
        return new Backend.Ok("成功", list);
    }

    private Backend.Ok defaultStore(Backend.Session s) {
        Seed.Store x = scope(s, ALL).get(0);
        JsonObject o = new JsonObject();
        o.addProperty("storeId", x.storeId);
        o.addProperty("storeName", x.storeName);
        return new Backend.Ok("成功", o);
    }

    private Backend.Ok storeCode(Backend.Session s, String storeId) {
        if (storeId.isEmpty() || ALL.equals(storeId)) {
            throw new Backend.Fail("1103", "请先选择要推广的门店");
        }
        Seed.Store x = scope(s, storeId).get(0);
        JsonObject o = new JsonObject();
        o.addProperty("storeCodeUrl", b.baseUrl + "h5/store/code?storeId=" + x.storeId);
        o.addProperty("storeName", x.storeName);
        o.addProperty("storeId", x.storeId);
        return new Backend.Ok("成功", o);
    }

    /*--------------- 营销统计 ---------------*/

    private List<Member> members(List<Seed.Store> stores) {
        List<Member> list = new ArrayList<>();
        for (Member m : st.members) {
            if (in(stores, m.storeId)) {
                list.add(m);
            }
        }
        return list;
    }

    /** a member's records of one kind (null = every kind), newest first */
    private List<Record> records(Member m, String kind) {
        List<Record> list = new ArrayList<>();
        for (Record r : st.memberRecords) {
            if (r.accountId.equals(m.accountId) && (kind == null || kind.equals(r.kind))) {
                list.add(r);
            }
        }
        list.sort((x, y) -> y.time.compareTo(x.time));
        return list;
    }

    private List<Record> records(List<Member> members, Predicate<Record> filter) {
        List<Record> list = new ArrayList<>();
        for (Member m : members) {
            for (Record r : records(m, null)) {
                if (filter.test(r)) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    private static BigDecimal sum(List<Record> records) {
        BigDecimal total = BigDecimal.ZERO;
        for (Record r : records) {
            total = total.add(new BigDecimal(r.amt));
        }
        return total.setScale(2, RoundingMode.HALF_UP);
    }

    private static String avg(BigDecimal total, int n) {
        return n == 0 ? "0.00" : total.divide(BigDecimal.valueOf(n), 2, RoundingMode.HALF_UP).toPlainString();
    }

    private Backend.Ok storedValueStats(Backend.Session s, String storeId) {
        List<Member> members = members(scope(s, storeId));
        List<Record> recharges = records(members, r -> RECHARGE.equals(r.kind));
        int payers = 0;
        BigDecimal balance = BigDecimal.ZERO;
        for (Member m : members) {
            balance = balance.add(new BigDecimal(m.balance));
            if (!records(m, RECHARGE).isEmpty()) {
                payers++;
            }
        }
        BigDecimal amount = sum(recharges);
        JsonObject o = new JsonObject();
        o.addProperty("memberNum", payers);
        o.addProperty("rechargeValueAmount", amount.toPlainString());
        o.addProperty("rechargeValueNum", recharges.size());
        o.addProperty("rechargeValueAvg", avg(amount, recharges.size()));
        o.addProperty("totalBalance", balance.setScale(2, RoundingMode.HALF_UP).toPlainString());
        return new Backend.Ok("成功", o);
    }

    private Backend.Ok couponStats(Backend.Session s, String storeId, String mno) {
        if (!mno.isEmpty() && !mno.equals(b.merchant(s.user).mno) && !mno.equals(b.ownMno(s.user))) {
            throw new Backend.Fail("1101", "无权查看该商户");
        }
        List<Seed.Store> stores = scope(s, storeId);
        int sold = 0;
        int used = 0;
        BigDecimal sellAmt = BigDecimal.ZERO;
        BigDecimal orderAmt = BigDecimal.ZERO;
        for (Coupon c : st.coupons) {
            if (in(stores, c.storeId)) {
                sold++;
                sellAmt = sellAmt.add(new BigDecimal(c.sellAmt));
                if (c.used) {
                    used++;
                    orderAmt = orderAmt.add(new BigDecimal(c.orderAmt));
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("couponSellNum", String.valueOf(sold));
        o.addProperty("couponSellAmt", sellAmt.setScale(2, RoundingMode.HALF_UP).toPlainString());
        o.addProperty("couponUsedNum", String.valueOf(used));
        o.addProperty("couponOrderAmt", orderAmt.setScale(2, RoundingMode.HALF_UP).toPlainString());
        o.addProperty("couponAmtAvg", avg(orderAmt, used));
        return new Backend.Ok("成功", o);
    }

    /** MarketingStatBean: the merchant's (a store user's: the store's) members, their records and the trades of the last 30 days */
    private Backend.Ok marketingStats(Backend.Session s) {
        Contract c = contract(s);
        List<Seed.Store> stores = scope(s, ALL);
        List<Member> members = members(stores);
        LocalDate today = LocalDate.now();
        LocalDateTime monthAgo = today.minusDays(30).atStartOfDay();
        List<Record> recharges = records(members, r -> RECHARGE.equals(r.kind));
        List<Record> spent = records(members, r -> !RECHARGE.equals(r.kind));
        List<Record> recentSpent = records(members, r -> !RECHARGE.equals(r.kind) && r.time.isAfter(monthAgo));
        int active = 0;
        int newcomers = 0;
        List<Record> newcomerSpent = new ArrayList<>();
        for (Member m : members) {
            boolean isActive = false;
            for (Record r : records(m, null)) {
                isActive |= r.time.isAfter(monthAgo);
            }
            active += isActive ? 1 : 0;
            if (m.joinDaysAgo <= 30) {
                newcomers++;
                for (Record r : records(m, null)) {
                    if (!RECHARGE.equals(r.kind) && r.time.isAfter(monthAgo)) {
                        newcomerSpent.add(r);
                    }
                }
            }
        }
        long since = monthAgo.atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        List<Trades.Trade> others = b.trades.find(t -> Trades.PAID.equals(t.status) && t.time >= since
                && in(stores, t.storeId) && (t.memberId == null || t.memberId.isEmpty()));
        BigDecimal othersAmt = BigDecimal.ZERO;
        for (Trades.Trade t : others) {
            othersAmt = othersAmt.add(t.amt);
        }
        BigDecimal balance = BigDecimal.ZERO;
        for (Member m : members) {
            balance = balance.add(new BigDecimal(m.balance));
        }
        BigDecimal income = sum(recharges);
        BigDecimal increase = sum(recentSpent);
        JsonObject o = new JsonObject();
        o.addProperty("days", String.valueOf(c.openedDaysAgo));
        o.addProperty("totalIncome", income.toPlainString());
        o.addProperty("todayIncome", sum(records(members, r -> RECHARGE.equals(r.kind) && r.time.toLocalDate().equals(today))).toPlainString());
        o.addProperty("totalExpenses", sum(spent).toPlainString());
        o.addProperty("todayExpenses", sum(records(members, r -> !RECHARGE.equals(r.kind) && r.time.toLocalDate().equals(today))).toPlainString());
        o.addProperty("vipCount", String.valueOf(members.size()));
        o.addProperty("beforeAvgOrd", String.valueOf(others.size()));
        o.addProperty("beforeAvgPrice", avg(othersAmt, others.size()));
        o.addProperty("statAvgOrd", avg(BigDecimal.valueOf(recentSpent.size()), active));
        o.addProperty("statAvgPrice", avg(increase, recentSpent.size()));
        o.addProperty("promoteAvgOrd", avg(BigDecimal.valueOf(newcomerSpent.size()), newcomers));
        o.addProperty("promoteAvgPrice", avg(sum(newcomerSpent), newcomerSpent.size()));
        o.addProperty("statActiveVip", String.valueOf(active));
        o.addProperty("statIncrease", increase.toPlainString());
        o.addProperty("merFundsAmt", balance.setScale(2, RoundingMode.HALF_UP).toPlainString());
        o.addProperty("merFundsClac", income.toPlainString());
        o.addProperty("statYear", today.getYear() + "年");
        o.addProperty("statMonth", today.getMonthValue() + "月");
        o.addProperty("enableMarketingOneMonth", c.openedDaysAgo >= 30);
        o.addProperty("enableStorage", !recharges.isEmpty());
        return new Backend.Ok("成功", o);
    }

    /** income (stored value) and expenses (paid with the balance) by month, the last six months */
    private Backend.Ok incomeDetail(Backend.Session s) {
        List<Member> members = members(scope(s, ALL));
        JsonArray list = new JsonArray();
        BigDecimal totalIn = BigDecimal.ZERO;
        BigDecimal totalOut = BigDecimal.ZERO;
        for (int i = 5; i >= 0; i--) {
            YearMonth month = YearMonth.now().minusMonths(i);
            BigDecimal in = sum(records(members, r -> RECHARGE.equals(r.kind) && YearMonth.from(r.time).equals(month)));
            BigDecimal out = sum(records(members, r -> !RECHARGE.equals(r.kind) && YearMonth.from(r.time).equals(month)));
            JsonObject item = new JsonObject();
            item.addProperty("key", month.getMonthValue() + "月");
            item.addProperty("income", in.toPlainString());
            item.addProperty("expenses", out.toPlainString());
            list.add(item);
            totalIn = totalIn.add(in);
            totalOut = totalOut.add(out);
        }
        JsonObject o = new JsonObject();
        o.addProperty("totalIncome", totalIn.toPlainString());
        o.addProperty("totalExpenses", totalOut.toPlainString());
        o.add("list", list);
        return new Backend.Ok("成功", o);
    }

    /** members who joined, by month, the last six months */
    private Backend.Ok newMembers(Backend.Session s) {
        List<Member> members = members(scope(s, ALL));
        LocalDate today = LocalDate.now();
        JsonArray list = new JsonArray();
        for (int i = 5; i >= 0; i--) {
            YearMonth month = YearMonth.now().minusMonths(i);
            int n = 0;
            for (Member m : members) {
                n += YearMonth.from(today.minusDays(m.joinDaysAgo)).equals(month) ? 1 : 0;
            }
            JsonObject item = new JsonObject();
            item.addProperty("key", month.getMonthValue() + "月");
            item.addProperty("value", String.valueOf(n));
            list.add(item);
        }
        JsonObject o = new JsonObject();
        o.addProperty("vipCount", String.valueOf(members.size()));
        o.add("vipIncreaseList", list);
        return new Backend.Ok("成功", o);
    }

    /*--------------- 收款单、团购、发票 ---------------*/

    private Backend.Ok receiptLink(Backend.Session s) {
        if (!contract(s).sdApplyStatus) {
            throw new Backend.Fail("1104", "暂未开通收款单");
        }
        JsonObject o = new JsonObject();
        o.addProperty("jumpUrl", b.baseUrl + "h5/receipt/list?mno=" + b.ownMno(s.user));
        return new Backend.Ok("成功", o);
    }

    private Backend.Ok platforms(Backend.Session s) {
        JsonArray list = new JsonArray();
        for (Platform x : contract(s).platforms) {
            JsonObject o = new JsonObject();
            o.addProperty("platform", x.platform);
            o.addProperty("matchResult", x.matchResult);
            o.addProperty("createTime", x.createDaysAgo == null ? "" : LocalDate.now().minusDays(x.createDaysAgo).format(DAY));
            o.addProperty("poiId", x.poiId == null ? "" : x.poiId);
            o.addProperty("poiName", x.poiName == null ? "" : x.poiName);
            o.addProperty("matchMessage", x.matchMessage == null ? "" : x.matchMessage);
            list.add(o);
        }
        return new Backend.Ok("成功", list);
    }

    private Platform platform(Backend.Session s, String platform) {
        for (Platform x : contract(s).platforms) {
            if (x.platform.equals(platform)) {
                return x;
            }
        }
        throw new Backend.Fail("1105", "不支持的团购平台");
    }

    /** the platform's authorisation page for this merchant (the page itself binds) */
    private Backend.Ok bindPlatform(Backend.Session s, String platform) {
        Platform x = platform(s, platform);
        if (!"-2".equals(x.matchResult)) {
            throw new Backend.Fail("1106", "该平台已提交授权");
        }
        JsonObject o = new JsonObject();
        o.addProperty("url", b.baseUrl + "h5/groupbuy/auth?platform=" + x.platform + "&mno=" + b.merchant(s.user).mno);
        return new Backend.Ok("成功", o);
    }

    private Backend.Ok checkVoucher(Backend.Session s, String platform, String ticket) {
        Platform x = platform(s, platform);
        if (!"1".equals(x.matchResult)) {
            throw new Backend.Fail("1107", "该平台尚未完成授权");
        }
        Voucher v = null;
        for (Voucher y : st.vouchers) {
            if (y.platform.equals(platform) && y.mno.equals(b.merchant(s.user).mno) && y.voucherTicket.equals(ticket)) {
                v = y;
            }
        }
        if (v == null) {
            throw new Backend.Fail("1108", "券码不存在，请核对后重试");
        }
        if (v.used) {
            throw new Backend.Fail("1109", "该券已核销");
        }
        LocalDate expire = LocalDate.now().plusDays(v.expireInDays);
        if (expire.isBefore(LocalDate.now())) {
            throw new Backend.Fail("1110", "该券已过期");
        }
        JsonObject o = new JsonObject();
        o.addProperty("voucherTicket", v.voucherTicket);
        o.addProperty("amount", v.amount);
        o.addProperty("price", v.price);
        o.addProperty("title", v.title);
        o.addProperty("type", v.type);
        o.addProperty("count", v.count);
        o.addProperty("expireTime", expire.format(DAY));
        return new Backend.Ok("成功", o);
    }

    private Backend.Ok invoice(Backend.Session s) {
        Invoice inv = contract(s).invoice;
        JsonObject o = new JsonObject();
        o.addProperty("openDzInvoice", inv.openDzInvoice);
        if (inv.startDaysAgo != null) {
            o.addProperty("startTime", LocalDate.now().minusDays(inv.startDaysAgo).format(DAY));
            o.addProperty("expireTime", LocalDate.now().plusDays(inv.expireInDays).format(DAY));
        }
        return new Backend.Ok("成功", o);
    }

    private Backend.Ok invoiceAccountLink(Backend.Session s) {
        if ("00".equals(contract(s).invoice.openDzInvoice)) {
            throw new Backend.Fail("1111", "电子发票未开通，请联系业务员");
        }
        return new Backend.Ok("成功", new JsonPrimitive(b.baseUrl + "h5/invoice/mElectricityAccountManage?mno=" + b.merchant(s.user).mno));
    }

    /*--------------- 会员 ---------------*/

    private static int pageNum(JsonObject p) {
        String n = Backend.str(p, "pageNum");
        return n.isEmpty() ? 1 : Math.max(1, (int) Double.parseDouble(n));
    }

    private static int pageSize(JsonObject p) {
        String n = Backend.str(p, "pageSize");
        return n.isEmpty() ? 10 : Math.max(1, (int) Double.parseDouble(n));
    }

    private static <T> List<T> page(List<T> all, int pageNum, int pageSize) {
        int from = Math.min(all.size(), (pageNum - 1) * pageSize);
        return all.subList(from, Math.min(all.size(), from + pageSize));
    }

    private Backend.Ok memberPage(Backend.Session s, JsonObject p) {
        String storeId = Backend.str(p, "storeId");
        List<Seed.Store> stores = scope(s, storeId);
        String mobile = Backend.str(p, "mobile");
        List<Member> found = new ArrayList<>();
        for (Member m : members(stores)) {
            boolean match = mobile.isEmpty();
            for (Card c : m.cards) {
                match |= c.mobile.contains(mobile);
            }
            if (match) {
                found.add(m);
            }
        }
        found.sort((x, y) -> Integer.compare(x.joinDaysAgo, y.joinDaysAgo));
        int pageNum = pageNum(p);
        int pageSize = pageSize(p);
        JsonArray list = new JsonArray();
        for (Member m : page(found, pageNum, pageSize)) {
            Card main = m.cards.get(0);
            JsonObject o = new JsonObject();
            o.addProperty("holderVipUserId", main.vipUserId);
            o.addProperty("holderMobile", main.mobile);
            o.addProperty("acctCbal", m.balance);
            o.addProperty("hasMain", main.hasMain);
            // 布局：0 单卡，1 多卡共享余额
            o.addProperty("accType", m.cards.size() > 1 ? 1 : 0);
            JsonArray vips = new JsonArray();
            for (Card c : m.cards) {
                JsonObject v = new JsonObject();
                v.addProperty("vipUserId", c.vipUserId);
                v.addProperty("mobile", c.mobile);
                v.addProperty("hasMain", c.hasMain);
                vips.add(v);
            }
            o.add("vips", vips);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("pageNum", pageNum);
        o.addProperty("totalCount", found.size());
        o.addProperty("totalPage", (found.size() + pageSize - 1) / pageSize);
        o.addProperty("defaultStoreId", stores.get(0).storeId);
        o.addProperty("defaultStoreName", stores.get(0).storeName);
        o.add("list", list);
        return new Backend.Ok("成功", o);
    }

    /** the member account that holds this card, in a store the user may see */
    private Member member(Backend.Session s, JsonObject p) {
        String vipUserId = Backend.str(p, "vipUserId");
        for (Member m : members(scope(s, Backend.str(p, "storeId")))) {
            for (Card c : m.cards) {
                if (c.vipUserId.equals(vipUserId)) {
                    return m;
                }
            }
        }
        throw new Backend.Fail("1112", "会员不存在");
    }

    private Backend.Ok accountInfo(Backend.Session s, JsonObject p) {
        Member m = member(s, p);
        String vipUserId = Backend.str(p, "vipUserId");
        String mobile = "";
        for (Card c : m.cards) {
            if (c.vipUserId.equals(vipUserId)) {
                mobile = c.mobile;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("useMobile", mobile);
        o.addProperty("acctCbal", m.balance);
        // 0 个人账户，1 多卡共享账户
        o.addProperty("accType", m.cards.size() > 1 ? 1 : 0);
        o.addProperty("frozenAmt", m.frozenAmt);
        return new Backend.Ok("成功", o);
    }

    private Backend.Ok couponCount(Backend.Session s, JsonObject p) {
        Member m = member(s, p);
        int n = 0;
        for (Coupon c : st.coupons) {
            n += c.accountId.equals(m.accountId) && !c.used ? 1 : 0;
        }
        return new Backend.Ok("成功", new JsonPrimitive(n));
    }

    /** DeviceTradeBean rows: every change of the balance; tradeType 20 paid with the balance, 10 stored value */
    private Backend.Ok balanceRecords(Backend.Session s, JsonObject p) {
        List<Record> all = records(member(s, p), null);
        JsonArray list = new JsonArray();
        for (Record r : page(all, pageNum(p), pageSize(p))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", r.id);
            o.addProperty("tradeDate", r.time.format(TIME));
            o.addProperty("deviceName", r.deviceName);
            o.addProperty("amt", r.amt);
            o.addProperty("payBalance", r.balanceAfter.setScale(2, RoundingMode.HALF_UP).toPlainString());
            o.addProperty("payType", r.payType);
            o.addProperty("tradeType", RECHARGE.equals(r.kind) ? 10 : 20);
            o.addProperty("tranIdent", RECHARGE.equals(r.kind) ? "CZ" : "XF");
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("count", all.size());
        o.add("tradeListVoPage", list);
        return new Backend.Ok("成功", o);
    }

    private Backend.Ok balanceSummary(Backend.Session s, JsonObject p) {
        List<Record> all = records(member(s, p), null);
        JsonObject o = new JsonObject();
        o.addProperty("tradeAmount", sum(all).toPlainString());
        o.addProperty("tradeNum", all.size());
        return new Backend.Ok("成功", o);
    }

    /** TradeRecordItem rows: the member's stored-value payments */
    private Backend.Ok storedRecords(Backend.Session s, JsonObject p) {
        List<Record> all = records(member(s, p), RECHARGE);
        JsonArray list = new JsonArray();
        for (Record r : page(all, pageNum(p), pageSize(p))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", r.id);
            o.addProperty("creDt", r.time.format(DateTimeFormatter.BASIC_ISO_DATE));
            o.addProperty("tradeDate", r.time.format(TIME));
            o.addProperty("amt", r.amt);
            o.addProperty("payType", r.payType);
            o.addProperty("deviceName", r.deviceName);
            o.addProperty("tradeType", 10);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("count", all.size());
        o.add("tradeListVoPage", list);
        return new Backend.Ok("成功", o);
    }

    private Backend.Ok storedSummary(Backend.Session s, JsonObject p) {
        List<Record> all = records(member(s, p), RECHARGE);
        JsonObject o = new JsonObject();
        o.addProperty("rechargeValueAmount", sum(all).toPlainString());
        o.addProperty("rechargeValueNum", all.size());
        return new Backend.Ok("成功", o);
    }
}

// Part of the stand-in backend (no server of the app's maker can be had): the codes of the bills (real-time ledger, filters, listen mode),
// written from what the app sends and reads. Every answer is read from the shared trade store (Trades): the seeded trades and those
// that the collecting codes book.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.function.Predicate;

final class Bills implements Backend.Group {
    private static final ZoneId ZONE = ZoneId.systemDefault();
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HHmmss");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** the ledger goes back this many days (today included) */
    private static final int LEDGER_DAYS = 180;
    /** days in one answer of 1000 */
    private static final int DAYS_A_PAGE = 10;

    private final Backend b;

    Bills(Backend b) {
        this.b = b;
    }

    @Override
    public Backend.Ok call(int code, Backend.Session s, JsonObject p) {
        switch (code) {
            case 1000:
                return dayGroups(s, p);
            case 1001:
            case 1002:
                return dayPage(s, p);
            case 1003:
                return dayTotals(s, p);
            case 201:
                return syncTip(s);
            case 127:
                return filterPage(s, p);
            case 128:
                return filterTotals(s, p);
            case 86:
                return listenPage(s, p);
            case 87:
                return listenTotals(s, p);
            case 88:
                return tradeDetail(s, p);
            default:
                return null;
        }
    }

    /*--------------- 实时账本 ---------------*/

    /** the days (newest first) from endDt back, every day with its totals, no further than 180 days back */
    private Backend.Ok dayGroups(Backend.Session s, JsonObject p) {
        LocalDate end = day(Backend.str(p, "endDt"), "endDt");
        LocalDate today = LocalDate.now(ZONE);
        LocalDate oldest = today.minusDays(LEDGER_DAYS - 1);
        if (end.isAfter(today)) {
            end = today;
        }
        JsonArray days = new JsonArray();
        for (LocalDate d = end; !d.isBefore(oldest) && days.size() < DAYS_A_PAGE; d = d.minusDays(1)) {
            days.add(group(s, d));
        }
        return new Backend.Ok("成功", days);
    }

    private Backend.Ok dayTotals(Backend.Session s, JsonObject p) {
        LocalDate start = day(Backend.str(p, "startDt"), "startDt");
        JsonArray days = new JsonArray();
        for (LocalDate d = day(Backend.str(p, "endDt"), "endDt"); !d.isBefore(start); d = d.minusDays(1)) {
            days.add(group(s, d));
        }
        return new Backend.Ok("成功", days);
    }

    private JsonObject group(Backend.Session s, LocalDate d) {
        List<Trades.Trade> list = b.trades.find(t -> visible(s, t) && Trades.day(t).equals(d));
        JsonObject o = new JsonObject();
        o.addProperty("creDt", DAY.format(d));
        o.addProperty("tranCount", String.valueOf(count(list)));
        o.addProperty("tranSum", sum(list));
        return o;
    }

    /**
     * 1002 (a page of a day) and 1001 (the trades since a time): the trades of startDt between startTm and endTm, newest first;
     * dataLastTime (given back on a day's first page) keeps later pages to the trades that were there when it was read.
     */
    private Backend.Ok dayPage(Backend.Session s, JsonObject p) {
        LocalDate d = day(Backend.str(p, "startDt"), "startDt");
        long from = at(d, time(Backend.str(p, "startTm"), "000000"));
        long to = at(d, time(Backend.str(p, "endTm"), "235959")) + 999;
        String last = Backend.str(p, "dataLastTime");
        long until = last.isEmpty() ? Long.MAX_VALUE : millis(LocalDateTime.parse(last, STAMP)) + 999;
        List<Trades.Trade> list = b.trades.find(t -> visible(s, t) && listed(t) && t.time >= from && t.time <= to && t.time <= until);
        int size = positive(p, "pageSize", 20);
        int num = positive(p, "pageNum", 1);
        JsonArray rows = new JsonArray();
        boolean stored = false;
        for (Trades.Trade t : page(list, num, size)) {
            rows.add(detail(t));
            stored |= "MEMBER".equals(t.payType);
        }
        JsonObject o = new JsonObject();
        o.add("list", rows);
        o.addProperty("dataLastTime", last.isEmpty() ? STAMP.format(Instant.ofEpochMilli(Backend.now()).atZone(ZONE)) : last);
        o.addProperty("hasCredit", stored ? "1" : "0");
        return new Backend.Ok("成功", o);
    }

    /** the tip above the ledger: trades of today still being paid, whose result may yet change the figures */
    private Backend.Ok syncTip(Backend.Session s) {
        LocalDate today = LocalDate.now(ZONE);
        int paying = b.trades.find(t -> visible(s, t) && Trades.PAYING.equals(t.status) && Trades.day(t).equals(today)).size();
        return new Backend.Ok("成功", paying == 0 ? null : new com.google.gson.JsonPrimitive("有" + paying + "笔交易正在支付中，结果确认后将同步到账本"));
    }

    /** a ledger row (BillDetailBean) */
    private JsonObject detail(Trades.Trade t) {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", t.ordNo);
        o.addProperty("amt", money(t.amt));
        o.addProperty("creDt", DAY.format(zoned(t)));
        o.addProperty("creTm", SHOWN.format(zoned(t)));
        o.addProperty("payType", payCode(t.payType));
        o.addProperty("payBalance", "");
        o.addProperty("deviceType", source(t));
        o.addProperty("tranIdent", ident(t));
        o.addProperty("tranStsDesc", statusText(t));
        return o;
    }

    /*--------------- 筛选 ---------------*/

    /**
     * The filter page's keys: startDt/endDt (yyyyMMdd, default today), payType (the app's pay codes, comma separated), mno (a
     * branch), storeId, minAmt/maxAmt (yuan). Page 1 fixes the end of the query (queryDate/queryTime), which the app sends back
     * as endDt/endTm with the later pages, so trades booked meanwhile do not shift them.
     */
    private Backend.Ok filterPage(Backend.Session s, JsonObject p) {
        String today = DAY.format(LocalDate.now(ZONE));
        String endDt = Backend.str(p, "endDt").isEmpty() ? today : Backend.str(p, "endDt");
        String endTm = !Backend.str(p, "endTm").isEmpty() ? Backend.str(p, "endTm")
                : endDt.equals(today) ? TIME.format(LocalTime.now(ZONE)) : "235959";
        List<Trades.Trade> list = b.trades.find(filter(s, p, endDt, endTm));
        int size = positive(p, "pageSize", 30);
        int num = positive(p, "pageNum", 1);
        JsonArray rows = new JsonArray();
        boolean stored = false;
        Trades.Trade lastRow = null;
        boolean jxsq = b.merchant(s.user).jxsqIsOpen;
        for (Trades.Trade t : page(list, num, size)) {
            JsonObject row = jxsq ? jxsqRow(t) : detail(t);
            row.addProperty("orderNo", t.ordNo);
            rows.add(row);
            stored |= "MEMBER".equals(t.payType);
            lastRow = t;
        }
        JsonObject o = new JsonObject();
        o.add("list", rows);
        o.addProperty("beginDateRange", startDt(p, endDt));
        o.addProperty("endDateRange", endDt);
        o.addProperty("queryDate", endDt);
        o.addProperty("queryTime", endTm);
        o.addProperty("oracleSize", list.size());
        o.addProperty("lastTime", lastRow == null ? Backend.str(p, "lastTime") : STAMP.format(zoned(lastRow)));
        o.addProperty("hasCredit", stored ? "1" : "0");
        return new Backend.Ok("成功", o);
    }

    /** a 结行社区 merchant's filter row: the trade's time, tranResult "01" for a refund, and the amount */
    private JsonObject jxsqRow(Trades.Trade t) {
        JsonObject o = new JsonObject();
        o.addProperty("tradeTime", SHOWN.format(zoned(t)));
        o.addProperty("tranResult", Trades.REFUNDED.equals(t.status) ? "01" : "00");
        o.addProperty("amt", money(t.amt));
        return o;
    }

    private Backend.Ok filterTotals(Backend.Session s, JsonObject p) {
        String endDt = Backend.str(p, "endDt").isEmpty() ? DAY.format(LocalDate.now(ZONE)) : Backend.str(p, "endDt");
        List<Trades.Trade> list = b.trades.find(filter(s, p, endDt, "235959"));
        JsonObject sum = new JsonObject();
        sum.addProperty("tranCount", String.valueOf(count(list)));
        sum.addProperty("tranSum", sum(list));
        JsonObject o = new JsonObject();
        o.add("sum", sum);
        o.addProperty("beginDateRange", startDt(p, endDt));
        o.addProperty("endDateRange", endDt);
        return new Backend.Ok("成功", o);
    }

    private Predicate<Trades.Trade> filter(Backend.Session s, JsonObject p, String endDt, String endTm) {
        LocalDate end = day(endDt, "endDt");
        LocalDate start = day(startDt(p, endDt), "startDt");
        if (start.isAfter(end)) {
            throw new Backend.Fail("1001", "开始日期不能晚于结束日期");
        }
        if (ChronoUnit.DAYS.between(start, LocalDate.now(ZONE)) >= LEDGER_DAYS) {
            throw new Backend.Fail("1001", "仅支持查询近" + LEDGER_DAYS + "天的交易");
        }
        long from = at(start, LocalTime.MIDNIGHT);
        long to = at(end, time(endTm, "235959")) + 999;
        String payTypes = "," + Backend.str(p, "payType") + ",";
        String mno = Backend.str(p, "mno");
        String storeId = Backend.str(p, "storeId");
        BigDecimal min = amount(p, "minAmt");
        BigDecimal max = amount(p, "maxAmt");
        if (min != null && max != null && min.compareTo(max) > 0) {
            throw new Backend.Fail("1001", "最低金额不能大于最高金额");
        }
        return t -> visible(s, t) && listed(t) && t.time >= from && t.time <= to
                && (payTypes.length() == 2 || payTypes.contains("," + payCode(t.payType) + ","))
                && (mno.isEmpty() || mno.equals(t.mno)) && (storeId.isEmpty() || storeId.equals(t.storeId))
                && (min == null || t.amt.compareTo(min) >= 0) && (max == null || t.amt.compareTo(max) <= 0);
    }

    private static String startDt(JsonObject p, String endDt) {
        return Backend.str(p, "startDt").isEmpty() ? endDt : Backend.str(p, "startDt");
    }

    /*--------------- 听单模式 ---------------*/

    /** the day's money movements, newest first; later pages continue before pageLastTime (the last row the app holds) */
    private Backend.Ok listenPage(Backend.Session s, JsonObject p) {
        LocalDate start = day(Backend.str(p, "startDate"), "startDate");
        LocalDate end = day(Backend.str(p, "endDate"), "endDate");
        String last = Backend.str(p, "pageLastTime");
        long before = last.isEmpty() ? Long.MAX_VALUE : millis(LocalDateTime.parse(last, SHOWN));
        List<Trades.Trade> list = b.trades.find(t -> visible(s, t) && counted(t) && !Trades.day(t).isBefore(start)
                && !Trades.day(t).isAfter(end) && t.time < before);
        int size = positive(p, "pageSize", 20);
        JsonArray content = new JsonArray();
        for (Trades.Trade t : page(list, last.isEmpty() ? positive(p, "pageNum", 1) : 1, size)) {
            content.add(record(t));
        }
        JsonObject o = new JsonObject();
        o.add("content", content);
        o.addProperty("totalElements", list.size());
        o.addProperty("numberOfElements", content.size());
        o.addProperty("size", size);
        o.addProperty("number", positive(p, "pageNum", 1) - 1);
        return new Backend.Ok("成功", o);
    }

    private Backend.Ok listenTotals(Backend.Session s, JsonObject p) {
        LocalDate start = day(Backend.str(p, "startDate"), "startDate");
        LocalDate end = day(Backend.str(p, "endDate"), "endDate");
        List<Trades.Trade> list = b.trades.find(t -> visible(s, t) && !Trades.day(t).isBefore(start) && !Trades.day(t).isAfter(end));
        JsonObject o = new JsonObject();
        o.addProperty("total", String.valueOf(count(list)));
        o.addProperty("resultSum", sum(list));
        return new Backend.Ok("成功", o);
    }

    /** a listen-mode record (TradeRecordBean); the websocket sends the same */
    JsonObject record(Trades.Trade t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.ordNo);
        o.addProperty("uuid", t.ordNo);
        o.addProperty("amt", money(t.amt));
        o.addProperty("createTime", SHOWN.format(zoned(t)));
        o.addProperty("payTimeStamp", t.time);
        o.addProperty("payTime", DateTimeFormatter.ofPattern("HH:mm:ss").format(zoned(t)));
        o.addProperty("creDtStamp", DateTimeFormatter.ofPattern("yyyyMMdd HHmmss").format(zoned(t)));
        o.addProperty("payType", payCode(t.payType));
        o.addProperty("tradeType", 1);
        o.addProperty("tranSts", Trades.REFUNDED.equals(t.status) ? "REFUND" : "SUCCESS");
        o.addProperty("tranIdent", ident(t));
        o.addProperty("trmNo", t.deviceSn == null ? "" : t.deviceSn);
        o.addProperty("trmName", source(t));
        return o;
    }

    /** TranQueryInfo.voInfo: what the detail dialog shows, and the refund page reads back */
    private Backend.Ok tradeDetail(Backend.Session s, JsonObject p) {
        Trades.Trade t = b.trades.byOrdNo(Backend.str(p, "uuid"));
        if (t == null || !visible(s, t)) {
            throw new Backend.Fail("2001", "交易不存在");
        }
        Seed.Merchant m = b.merchant(s.user);
        Seed.Store store = Backend.store(m, t.storeId);
        JsonObject vo = new JsonObject();
        vo.addProperty("uuid", t.ordNo);
        vo.addProperty("orderNo", t.ordNo);
        vo.addProperty("refundNo", t.ordNo);
        vo.addProperty("transactionId", "CH" + t.ordNo);
        vo.addProperty("payType", payLabel(t.payType));
        vo.addProperty("payTypePc", payCode(t.payType));
        vo.addProperty("payWay", channelText(t));
        vo.addProperty("payTime", SHOWN.format(zoned(t)));
        vo.addProperty("creDt", DAY.format(zoned(t)));
        vo.addProperty("creTm", TIME.format(zoned(t)));
        vo.addProperty("amt", money(t.amt));
        vo.addProperty("tranSts", Trades.PAID.equals(t.status) ? "01" : Trades.FAILED.equals(t.status) ? "02" : Trades.PAYING.equals(t.status) ? "00" : "04");
        vo.addProperty("tranStsDesc", statusText(t));
        vo.addProperty("tranIdent", ident(t));
        vo.addProperty("isRefund", Trades.PAID.equals(t.status) && !"CASH".equals(t.payType) ? "1" : "0");
        vo.addProperty("zeroActiveFlg", "00");
        vo.addProperty("mno", t.mno);
        vo.addProperty("storeId", t.storeId);
        vo.addProperty("storeName", store == null ? "" : store.storeName);
        vo.addProperty("deviceName", t.deviceSn == null ? "" : t.deviceSn);
        vo.addProperty("userName", userName(t.userId));
        vo.addProperty("remark", t.remark == null ? "" : t.remark);
        vo.addProperty("maxRefundAmt", Trades.PAID.equals(t.status) ? t.amt.doubleValue() : 0);
        JsonObject o = new JsonObject();
        o.add("voInfo", vo);
        o.add("relatedList", new JsonArray());
        return new Backend.Ok("成功", o);
    }

    /*--------------- 共用 ---------------*/

    /** a store's users see their store; a merchant's users the branch that they picked (120), else all its branches */
    boolean visible(Backend.Session s, Trades.Trade t) {
        Seed.User u = s.user;
        if (u.storeId != null && !u.storeId.isEmpty()) {
            return u.storeId.equals(t.storeId);
        }
        if (s.boundMno != null) {
            return s.boundMno.equals(t.mno);
        }
        for (Seed.Branch br : b.merchant(u).branches) {
            if (br.mno.equals(t.mno)) {
                return true;
            }
        }
        return u.mno.equals(t.mno);
    }

    /** a trade that the lists show: a finished one (paid, refunded or failed) */
    private static boolean listed(Trades.Trade t) {
        return !Trades.PAYING.equals(t.status);
    }

    /** a trade that the totals count: money that came in, and what went back out when it was refunded */
    private static boolean counted(Trades.Trade t) {
        return Trades.PAID.equals(t.status) || Trades.REFUNDED.equals(t.status);
    }

    private static int count(List<Trades.Trade> list) {
        int n = 0;
        for (Trades.Trade t : list) {
            n += counted(t) ? 1 : 0;
        }
        return n;
    }

    /** the paid amounts (a refunded trade came in and went back out) */
    private static String sum(List<Trades.Trade> list) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Trades.Trade t : list) {
            if (Trades.PAID.equals(t.status)) {
                sum = sum.add(t.amt);
            }
        }
        return money(sum);
    }

    private static <T> List<T> page(List<T> list, int num, int size) {
        int from = Math.min((num - 1) * size, list.size());
        return list.subList(from, Math.min(from + size, list.size()));
    }

    private static String ident(Trades.Trade t) {
        return Trades.REFUNDED.equals(t.status) ? "-" : "+";
    }

    private static String statusText(Trades.Trade t) {
        switch (t.status) {
            case Trades.PAID:
                return "交易成功";
            case Trades.REFUNDED:
                return "已退款";
            case Trades.FAILED:
                return "交易失败";
            default:
                return "支付中";
        }
    }

    /** the app's pay codes (PayViewUtils) */
    static String payCode(String payType) {
        switch (payType) {
            case "WX":
                return "WECHAT";
            case "ALI":
                return "ALIPAY";
            case "UNION":
                return "UNIONPAY";
            case "CASH":
                return "XJJZ";
            default:
                return payType;
        }
    }

    private static String payLabel(String payType) {
        switch (payType) {
            case "WX":
                return "微信支付";
            case "ALI":
                return "支付宝";
            case "UNION":
                return "银联二维码";
            case "CASH":
                return "现金";
            default:
                return payType;
        }
    }

    private static String channelText(Trades.Trade t) {
        if ("QR".equals(t.channel)) {
            return "收款码收款";
        }
        return "CASH".equals(t.channel) ? "现金记账" : "扫码收款";
    }

    /** where the trade came from: the device that took it, else the way it was taken */
    private static String source(Trades.Trade t) {
        return t.deviceSn != null && !t.deviceSn.isEmpty() ? "收款码 " + t.deviceSn : channelText(t);
    }

    private String userName(String userId) {
        for (Seed.Account a : b.seed.accounts) {
            Seed.User u = userId == null ? null : Backend.userOf(a, userId);
            if (u != null) {
                return u.userName;
            }
        }
        return "";
    }

    private static String money(BigDecimal amt) {
        return amt.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    private static BigDecimal amount(JsonObject p, String key) {
        String v = Backend.str(p, key);
        try {
            return v.isEmpty() ? null : new BigDecimal(v);
        } catch (NumberFormatException e) {
            throw new Backend.Fail("1001", "金额格式错误");
        }
    }

    private static LocalDate day(String v, String key) {
        try {
            return LocalDate.parse(v, DAY);
        } catch (RuntimeException e) {
            throw new Backend.Fail("1001", "日期格式错误: " + key);
        }
    }

    private static LocalTime time(String v, String dflt) {
        try {
            return LocalTime.parse(v.isEmpty() ? dflt : v, TIME);
        } catch (RuntimeException e) {
            throw new Backend.Fail("1001", "时间格式错误");
        }
    }

    private static int positive(JsonObject p, String key, int dflt) {
        try {
            int n = Backend.str(p, key).isEmpty() ? dflt : Integer.parseInt(Backend.str(p, key));
            return n > 0 ? n : dflt;
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static long at(LocalDate d, LocalTime t) {
        return d.atTime(t).atZone(ZONE).toInstant().toEpochMilli();
    }

    private static long millis(LocalDateTime t) {
        return t.atZone(ZONE).toInstant().toEpochMilli();
    }

    private static java.time.ZonedDateTime zoned(Trades.Trade t) {
        return Instant.ofEpochMilli(t.time).atZone(ZONE);
    }
}

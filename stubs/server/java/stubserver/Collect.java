// Part of the stand-in backend (no server of the app's maker can be had): the codes of collecting money (pay codes, QR orders, cash bookkeeping),
// written from what the app sends and reads. The customers' wallets (keyed by pay code) and the fee rates come from collect.json;
// every payment is booked in the shared trade store. The customer's side of a QR order is the pay page (StubServer "pay/<uuid>").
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

final class Collect implements Backend.Group {

    /** the shape of collect.json */
    private static final class Config {
        List<Wallet> wallets = new ArrayList<>();
        /** instalments (np) -> fee rate of the whole amount */
        TreeMap<Integer, String> huabeiRates = new TreeMap<>();
        int qrOrderMinutes;
        String cashMaxAmt;
    }

    /** a customer's wallet, found by the pay code that the customer shows */
    private static final class Wallet {
        String payCode;
        String owner;
        /** WX, ALI, UNION */
        String payType;
        String balance;
        /** Alipay Huabei instalments allowed */
        boolean huabei;
        /** the customer confirms a charge on the phone this many seconds later (0 = pays at once) */
        int confirmSeconds;
        /** a refused code: the reason */
        String frozen;
    }

    /** a dynamic QR order (code 8) until the customer pays it on the pay page */
    private static final class QrOrder {
        String uuid;
        String serialNo;
        BigDecimal amt;
        String remark;
        String shopName;
        String mno;
        String storeId;
        long created;
        Backend.Session session;
        /** booked when the customer opens the pay page */
        Trades.Trade trade;
    }

    /** a pay-code charge waiting for the customer's confirmation */
    private static final class Pending {
        Wallet wallet;
        long confirmAt;
    }

    private final Backend b;
    private final Config config;
    private final Map<String, QrOrder> qrOrders = new HashMap<>();
    private final Map<String, Pending> pending = new HashMap<>();
    /** users who ticked "don't remind again" in the cash bookkeeping dialog (135) */
    private final Set<String> cashNoticeOff = new HashSet<>();
    private int serial = 1;
    /** this server's address, for the links it hands out (set by StubServer) */
    String baseUrl = "http://localhost:8080/";

    Collect(Backend b) {
        this.b = b;
        b.collect = this;
        try (InputStream in = Collect.class.getResourceAsStream("/collect.json");
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            config = new Gson().fromJson(reader, Config.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public Backend.Ok call(int code, Backend.Session s, JsonObject p) {
        switch (code) {
            case 10:
                return payByCode(s, p);
            case 55:
                return queryOrder(s, Backend.str(p, "ordNo"));
            case 54:
                return fees(Backend.str(p, "payAmount"));
            case 8:
                return newQrOrder(s, p);
            case 69:
                return qrStatus(s, Backend.str(p, "uuid"));
            case 134:
                return new Backend.Ok("成功", new JsonPrimitive(cashNoticeOff.contains(s.user.userId) ? "01" : "00"));
            case 135:
                cashNoticeOff.add(s.user.userId);
                return new Backend.Ok("设置成功", new JsonPrimitive("01"));
            case 132:
                return cashBooking(s, p);
            default:
                return null;
        }
    }

    /*--------------- 扫顾客付款码 (10, 55, 54) ---------------*/

    private Backend.Ok payByCode(Backend.Session s, JsonObject p) {
        String authCd = Backend.str(p, "authCd");
        if (authCd.isEmpty()) {
            throw new Backend.Fail("2001", "付款码不能为空");
        }
        BigDecimal amt = amount(Backend.str(p, "amt"));
        String hbFqNum = Backend.str(p, "hbFqNum");
        Wallet w = wallet(authCd);
        Trades.Trade t = newTrade(s, amt, w != null ? w.payType : payTypeOf(authCd), "SCAN", Backend.str(p, "remark"));
        if (w == null) {
            refuse(t, "付款码无效，请顾客刷新付款码后重试");
        } else if (w.frozen != null) {
            refuse(t, w.frozen);
        } else if (!hbFqNum.isEmpty() && (!w.huabei || !config.huabeiRates.containsKey(Integer.valueOf(hbFqNum)))) {
            refuse(t, "该付款码不支持花呗分期");
        } else if (w.confirmSeconds > 0) {
            t.status = Trades.PAYING;
            Pending pd = new Pending();
            pd.wallet = w;
            pd.confirmAt = Backend.now() + w.confirmSeconds * 1000L;
            b.trades.book(t);
            pending.put(t.ordNo, pd);
        } else {
            charge(t, w);
            b.trades.book(t);
        }
        return new Backend.Ok(t.status.equals(Trades.PAID) ? "交易成功" : t.status.equals(Trades.PAYING) ? "交易处理中" : "交易失败", transResult(t));
    }

    /** 55: the order's state now; a charge the customer has confirmed by now is settled first */
    private Backend.Ok queryOrder(Backend.Session s, String ordNo) {
        Trades.Trade t = ordNo.isEmpty() ? null : b.trades.byOrdNo(ordNo);
        if (t == null || !visible(s, t.storeId, t.mno)) {
            throw new Backend.Fail("2004", "订单不存在");
        }
        Pending pd = pending.get(t.ordNo);
        if (pd != null && Trades.PAYING.equals(t.status) && pd.confirmAt <= Backend.now()) {
            pending.remove(t.ordNo);
            charge(t, pd.wallet);
            b.trades.changed(t);
        }
        return new Backend.Ok("查询成功", transResult(t));
    }

    /** Huabei fees: for each number of instalments, the fee and the sum paid each instalment */
    private Backend.Ok fees(String payAmount) {
        BigDecimal amt = amount(payAmount);
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, String> e : config.huabeiRates.entrySet()) {
            BigDecimal np = BigDecimal.valueOf(e.getKey());
            BigDecimal fee = amt.multiply(new BigDecimal(e.getValue())).setScale(2, RoundingMode.HALF_UP);
            JsonObject o = new JsonObject();
            o.addProperty("np", e.getKey());
            o.addProperty("eachFee", fee.divide(np, 2, RoundingMode.HALF_UP).toPlainString());
            o.addProperty("prinAndFee", amt.add(fee).divide(np, 2, RoundingMode.HALF_UP).toPlainString());
            list.add(o);
        }
        return new Backend.Ok("成功", list);
    }

    /*--------------- 出示收款码 (8, 69) and the customer's pay page ---------------*/

    private Backend.Ok newQrOrder(Backend.Session s, JsonObject p) {
        QrOrder q = new QrOrder();
        // no amount (the cashier desk's QR tab): the customer types it on the pay page
        String amt = Backend.str(p, "amt");
        q.amt = amt.isEmpty() || amt.matches("0*(\\.0*)?") ? BigDecimal.ZERO.setScale(2) : amount(amt);
        q.remark = Backend.str(p, "remark");
        q.uuid = UUID.randomUUID().toString().replace("-", "");
        q.serialNo = String.format("DQ%08d", serial++);
        q.created = Backend.now();
        q.session = s;
        q.mno = mnoOf(s);
        Seed.Store st = storeOf(s, q.mno);
        q.storeId = st == null ? "" : st.storeId;
        q.shopName = st != null ? st.storeName : b.merchant(s.user).merchantName;
        qrOrders.put(q.uuid, q);
        JsonObject o = new JsonObject();
        o.addProperty("uuid", q.uuid);
        o.addProperty("serialNo", q.serialNo);
        o.addProperty("amt", q.amt.toPlainString());
        o.addProperty("qrCodeUrl", payUrl(q));
        o.addProperty("qrUrl", payUrl(q));
        return new Backend.Ok("成功", o);
    }

    private String payUrl(QrOrder q) {
        return baseUrl + "pay/" + q.uuid;
    }

    /** 69: NOTPAY until the customer opens the pay page, then PAYING, SUCCESS or FAIL; CLOSED once unpaid too long */
    private Backend.Ok qrStatus(Backend.Session s, String uuid) {
        QrOrder q = qrOrders.get(uuid);
        if (q == null || !visible(s, q.storeId, q.mno)) {
            throw new Backend.Fail("2004", "订单不存在");
        }
        String sts;
        String msg = "";
        closeIfExpired(q);
        if (q.trade == null) {
            sts = expired(q) ? "CLOSED" : "NOTPAY";
        } else if (Trades.PAID.equals(q.trade.status)) {
            sts = "SUCCESS";
        } else if (Trades.PAYING.equals(q.trade.status)) {
            sts = "PAYING";
        } else {
            sts = expired(q) ? "CLOSED" : "FAIL";
            msg = q.trade.errMsg;
        }
        JsonObject o = new JsonObject();
        o.addProperty("tranSts", sts);
        o.addProperty("tradeMsg", msg);
        o.addProperty("amt", (q.trade != null ? q.trade.amt : q.amt).toPlainString());
        return new Backend.Ok("查询成功", o);
    }

    private boolean expired(QrOrder q) {
        return q.created + Backend.minutes(config.qrOrderMinutes) < Backend.now();
    }

    private void closeIfExpired(QrOrder q) {
        if (expired(q) && q.trade != null && Trades.PAYING.equals(q.trade.status)) {
            refuse(q.trade, "订单已关闭");
            b.trades.changed(q.trade);
        }
    }

    /**
     * The customer's phone opens the QR code's address (GET: the order becomes a paying trade) and pays it from the
     * wallet of a pay code (POST payCode=..., and amt=... for an order without amount). Returns the page's HTML, or
     * null for an unknown order.
     */
    String customerPage(String uuid, String userAgent, Map<String, String> form) {
        QrOrder q = qrOrders.get(uuid);
        if (q == null) {
            return null;
        }
        closeIfExpired(q);
        if (q.trade == null && expired(q)) {
            return page(q, "该订单已关闭");
        }
        if (q.trade == null) {
            String ua = userAgent == null ? "" : userAgent;
            q.trade = b.trades.book(newTrade(q.session, q.amt,
                    ua.contains("MicroMessenger") ? "WX" : ua.contains("AlipayClient") ? "ALI" : "UNION", "QR", q.remark));
        }
        Trades.Trade t = q.trade;
        boolean openAmount = q.amt.signum() == 0;
        if (form != null && Trades.PAYING.equals(t.status)) {
            if (openAmount) {
                try {
                    t.amt = new BigDecimal(form.getOrDefault("amt", "")).setScale(2, RoundingMode.HALF_UP);
                } catch (NumberFormatException | ArithmeticException e) {
                    t.amt = BigDecimal.ZERO;
                }
            }
            Wallet w = wallet(form.getOrDefault("payCode", ""));
            if (t.amt.signum() <= 0) {
                return page(q, "请输入正确的金额" + payForm(true));
            } else if (w == null) {
                refuse(t, "付款码无效");
            } else if (w.frozen != null) {
                refuse(t, w.frozen);
            } else {
                t.payType = w.payType;
                charge(t, w);
            }
            b.trades.changed(t);
        }
        if (Trades.PAID.equals(t.status)) {
            return page(q, "支付成功");
        }
        if (!Trades.PAYING.equals(t.status)) {
            return page(q, "支付失败：" + t.errMsg);
        }
        return page(q, payForm(openAmount));
    }

    private static String payForm(boolean withAmount) {
        return "<form method=\"post\">" + (withAmount ? "<input name=\"amt\" placeholder=\"金额\">" : "")
                + "<input name=\"payCode\" placeholder=\"钱包付款码\"><button type=\"submit\">确认付款</button></form>";
    }

    private static String page(QrOrder q, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>付款</title></head><body><h1>"
                + q.shopName.replace("&", "&amp;").replace("<", "&lt;") + "</h1><p>"
                + (q.trade != null && q.trade.amt.signum() > 0 ? "¥" + q.trade.amt.toPlainString() : q.amt.signum() > 0 ? "¥" + q.amt.toPlainString() : "") + "</p>"
                + body + "</body></html>\n";
    }

    /*--------------- 现金记账 (132) and 收款单 (125) ---------------*/

    private Backend.Ok cashBooking(Backend.Session s, JsonObject p) {
        if (!"XJJZ".equals(Backend.str(p, "payType"))) {
            throw new Backend.Fail("2001", "记账方式错误");
        }
        BigDecimal amt = amount(Backend.str(p, "amt"));
        if (amt.compareTo(new BigDecimal(config.cashMaxAmt)) > 0) {
            throw new Backend.Fail("2003", "现金记账支持最大金额 ¥" + config.cashMaxAmt);
        }
        Trades.Trade t = newTrade(s, amt, "CASH", "CASH", Backend.str(p, "remark"));
        t.status = Trades.PAID;
        b.trades.book(t);
        JsonObject o = new JsonObject();
        o.addProperty("serialNo", t.ordNo);
        o.addProperty("tranSts", "PT");
        o.addProperty("tradeType", "C01");
        // XJPayResultFragment shows "¥" + amt as it comes: yuan, as the app sent it
        o.addProperty("amt", t.amt.toPlainString());
        return new Backend.Ok("记账成功", o);
    }


    /*--------------- trades ---------------*/

    /** yuan, two decimals, more than 0 */
    private static BigDecimal amount(String s) {
        BigDecimal amt;
        try {
            amt = new BigDecimal(s).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            amt = BigDecimal.ZERO;
        }
        if (amt.signum() <= 0) {
            throw new Backend.Fail("2002", "请输入正确的金额");
        }
        return amt;
    }

    private Wallet wallet(String payCode) {
        for (Wallet w : config.wallets) {
            if (w.payCode.equals(payCode)) {
                return w;
            }
        }
        return null;
    }

    /** the scheme a pay code belongs to, by its first two digits */
    private static String payTypeOf(String payCode) {
        int head = payCode.length() >= 2 && Character.isDigit(payCode.charAt(0)) && Character.isDigit(payCode.charAt(1))
                ? Integer.parseInt(payCode.substring(0, 2)) : 0;
        return head >= 10 && head <= 15 ? "WX" : head >= 25 && head <= 30 ? "ALI" : "UNION";
    }

    /** takes the amount from the wallet, or refuses when it holds too little */
    private static void charge(Trades.Trade t, Wallet w) {
        BigDecimal balance = new BigDecimal(w.balance);
        if (balance.compareTo(t.amt) < 0) {
            refuse(t, "余额不足");
            return;
        }
        w.balance = balance.subtract(t.amt).toPlainString();
        t.status = Trades.PAID;
        t.errMsg = null;
    }

    private static void refuse(Trades.Trade t, String errMsg) {
        t.status = Trades.FAILED;
        t.errMsg = errMsg;
    }

    private Trades.Trade newTrade(Backend.Session s, BigDecimal amt, String payType, String channel, String remark) {
        Trades.Trade t = new Trades.Trade();
        t.mno = mnoOf(s);
        Seed.Store st = storeOf(s, t.mno);
        t.storeId = st == null ? "" : st.storeId;
        t.userId = s.user.userId;
        t.amt = amt;
        t.payType = payType;
        t.channel = channel;
        t.status = Trades.PAYING;
        t.remark = remark;
        return t;
    }

    /** TransResult of codes 10 and 55: tranSts 0 paid, 1 paying, 2 failed */
    private static JsonObject transResult(Trades.Trade t) {
        JsonObject o = new JsonObject();
        o.addProperty("tranSts", Trades.PAID.equals(t.status) ? 0 : Trades.PAYING.equals(t.status) ? 1 : 2);
        o.addProperty("ordNo", t.ordNo);
        o.addProperty("uuid", t.ordNo);
        o.addProperty("amt", t.amt.toPlainString());
        o.addProperty("payType", t.payType);
        o.addProperty("transTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t.time)));
        o.addProperty("errMsg", t.errMsg == null ? "" : t.errMsg);
        return o;
    }

    /** the merchant number the session collects for: the branch bound with 120, else the user's own */
    private String mnoOf(Backend.Session s) {
        return s.boundMno != null ? s.boundMno : b.ownMno(s.user);
    }

    private Seed.Store storeOf(Backend.Session s, String mno) {
        Seed.Merchant m = b.merchant(s.user);
        if (s.user.storeId != null && !s.user.storeId.isEmpty()) {
            return Backend.store(m, s.user.storeId);
        }
        for (Seed.Store st : m.stores) {
            if (st.mno.equals(mno)) {
                return st;
            }
        }
        return null;
    }

    /** a trade is seen by the users of its store, and by merchant-level users of every branch */
    private boolean visible(Backend.Session s, String storeId, String mno) {
        if (s.user.storeId != null && !s.user.storeId.isEmpty()) {
            return s.user.storeId.equals(storeId);
        }
        return b.merchant(s.user).stores.stream().anyMatch(st -> st.storeId.equals(storeId) || st.mno.equals(mno));
    }
}

// Part of the stand-in backend (no server of the app's maker can be had): the codes of what the H5 pages' bridge opens (signature, page-only screens),
// written from what the app sends and reads. Its own seed is bridge.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Bridge implements Backend.Group {

    private static final class Salesman {
        String salesmanCode;
        String name;
        /** 1: the merchant binds its QR code after signing; 0: it has one */
        int toBindQrCode;
    }

    private static final class Account {
        String mno;
        String cashingHint;
        /** instant cash: "01" opened, else not */
        String instantCash;
    }

    private static final class Data {
        List<Salesman> salesmen;
        List<Account> accounts;
        int legacyBillDays;
    }

    /** a signed e-agreement: the PNG the merchant drew and the salesman it was signed with */
    static final class Agreement {
        final byte[] png;
        final String salesmanCode;
        final String userId;

        Agreement(byte[] png, String salesmanCode, String userId) {
            this.png = png;
            this.salesmanCode = salesmanCode;
            this.userId = userId;
        }
    }

    private static final byte[] PNG_MAGIC = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HHmmss");

    private final Backend b;
    private final Data data;
    /** mno -> its signed agreement */
    private final Map<String, Agreement> agreements = new HashMap<>();

    Bridge(Backend b) {
        this.b = b;
        try (InputStream in = Bridge.class.getResourceAsStream("/bridge.json");
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, Data.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public Backend.Ok call(int code, Backend.Session s, JsonObject p) {
        switch (code) {
            case 23:
                return sign(s, Backend.str(p, "agreementBaseImg"), Backend.str(p, "salesmanCode"));
            case 12:
                return merchantStatus(s);
            case 13:
                return instantCash(s);
            case 71:
                return dayGroups(s, Backend.str(p, "endDt"));
            case 72:
                return dayPage(s, p);
            default:
                return null;
        }
    }

    synchronized Agreement agreement(String mno) {
        return agreements.get(mno);
    }

    private String mno(Backend.Session s) {
        return s.boundMno == null ? b.ownMno(s.user) : s.boundMno;
    }

    /*--------------- 23 电子协议签名 ---------------*/

    private synchronized Backend.Ok sign(Backend.Session s, String img, String salesmanCode) {
        Salesman man = null;
        for (Salesman x : data.salesmen) {
            if (x.salesmanCode.equals(salesmanCode)) {
                man = x;
            }
        }
        if (man == null) {
            throw new Backend.Fail("2301", "业务员编号不存在");
        }
        byte[] png;
        try {
            png = Base64.getMimeDecoder().decode(img);
        } catch (IllegalArgumentException e) {
            png = new byte[0];
        }
        if (png.length <= PNG_MAGIC.length || !Arrays.equals(Arrays.copyOf(png, PNG_MAGIC.length), PNG_MAGIC)) {
            throw new Backend.Fail("2302", "签名图片无效，请重新签名");
        }
        agreements.put(mno(s), new Agreement(png, salesmanCode, s.user.userId));
        JsonObject o = new JsonObject();
        o.addProperty("toBindQrCode", man.toBindQrCode);
        return new Backend.Ok("签署成功", o);
    }

    /*--------------- 12/13 账户总览 ---------------*/

    private Account account(Backend.Session s) {
        for (Account a : data.accounts) {
            if (a.mno.equals(mno(s))) {
                return a;
            }
        }
        throw new Backend.Fail("1201", "该商户未开通账户");
    }

    /** MerchantStatus: the balance is today's paid takings (settled the next day) */
    private Backend.Ok merchantStatus(Backend.Session s) {
        Account a = account(s);
        String mno = mno(s);
        LocalDate today = LocalDate.now();
        BigDecimal total = BigDecimal.ZERO.setScale(2);
        for (Trades.Trade t : b.trades.find(t -> mno.equals(t.mno) && Trades.PAID.equals(t.status) && today.equals(Trades.day(t)))) {
            total = total.add(t.amt);
        }
        JsonObject o = new JsonObject();
        o.addProperty("mno", mno);
        o.addProperty("mecSts", "01");
        o.addProperty("totalAmt", total.toPlainString());
        o.addProperty("cashingHint", a.cashingHint);
        return new Backend.Ok("成功", o);
    }

    private Backend.Ok instantCash(Backend.Session s) {
        JsonObject o = new JsonObject();
        o.addProperty("status", account(s).instantCash);
        return new Backend.Ok("成功", o);
    }

    /*--------------- 71/72 流水记录（旧） ---------------*/

    /** the day groups from endDt back: date, count and sum of the paid trades of each day */
    private Backend.Ok dayGroups(Backend.Session s, String endDt) {
        LocalDate end;
        try {
            end = LocalDate.parse(endDt, DAY);
        } catch (RuntimeException e) {
            throw new Backend.Fail("7101", "日期格式错误");
        }
        String mno = mno(s);
        JsonArray groups = new JsonArray();
        for (int i = 0; i < data.legacyBillDays; i++) {
            LocalDate day = end.minusDays(i);
            List<Trades.Trade> paid = b.trades.find(t -> mno.equals(t.mno) && Trades.PAID.equals(t.status) && day.equals(Trades.day(t)));
            JsonObject g = summary(paid);
            g.addProperty("creDt", DAY.format(day));
            groups.add(g);
        }
        return new Backend.Ok("成功", groups);
    }

    /** BillPageResponse: the trades of one day between startTm and endTm, newest first, a page at a time */
    private Backend.Ok dayPage(Backend.Session s, JsonObject p) {
        LocalDate day;
        String startTm = Backend.str(p, "startTm");
        String endTm = Backend.str(p, "endTm");
        try {
            day = LocalDate.parse(Backend.str(p, "startDt"), DAY);
        } catch (RuntimeException e) {
            throw new Backend.Fail("7101", "日期格式错误");
        }
        int pageNum = Math.max(1, p.has("pageNum") ? p.get("pageNum").getAsInt() : 1);
        int pageSize = Math.max(1, p.has("pageSize") ? p.get("pageSize").getAsInt() : 20);
        String mno = mno(s);
        List<Trades.Trade> window = b.trades.find(t -> {
            String tm = time(t);
            return mno.equals(t.mno) && day.equals(Trades.day(t)) && tm.compareTo(startTm) >= 0 && tm.compareTo(endTm) <= 0;
        });
        JsonObject o = new JsonObject();
        o.add("sum", summary(paidOf(window)));
        JsonArray list = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(window.size(), pageNum * pageSize); i++) {
            Trades.Trade t = window.get(i);
            JsonObject r = new JsonObject();
            r.addProperty("uuid", t.ordNo);
            r.addProperty("orderNo", t.ordNo);
            r.addProperty("creDt", DAY.format(day));
            r.addProperty("creTm", time(t));
            r.addProperty("amt", t.amt.toPlainString());
            r.addProperty("payType", t.payType);
            r.addProperty("tranStsDesc", statusText(t.status));
            list.add(r);
        }
        o.add("list", list);
        o.addProperty("queryDate", DAY.format(day));
        return new Backend.Ok("成功", o);
    }

    private static String time(Trades.Trade t) {
        return TIME.format(Instant.ofEpochMilli(t.time).atZone(ZoneId.systemDefault()));
    }

    private static List<Trades.Trade> paidOf(List<Trades.Trade> trades) {
        List<Trades.Trade> paid = new ArrayList<>();
        for (Trades.Trade t : trades) {
            if (Trades.PAID.equals(t.status)) {
                paid.add(t);
            }
        }
        return paid;
    }

    private static JsonObject summary(List<Trades.Trade> paid) {
        BigDecimal sum = BigDecimal.ZERO.setScale(2);
        for (Trades.Trade t : paid) {
            sum = sum.add(t.amt);
        }
        JsonObject o = new JsonObject();
        o.addProperty("tranCount", String.valueOf(paid.size()));
        o.addProperty("tranSum", sum.toPlainString());
        return o;
    }

    private static String statusText(String status) {
        switch (status) {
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
}

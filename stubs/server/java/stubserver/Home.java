// Part of the stand-in backend (no server of the app's maker can be had): the codes of the main shell and the home pages (start-up prompts, badges, dashboards),
// written from what the app sends and reads. Messages, notices, pop-ups and the merchants' flags come from home.json;
// the home figures are computed from the shared trade store, the scan-to-order counts from the stores' food orders of today.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class Home implements Backend.Group {

    /** home.json */
    private static final class Data {
        Map<String, List<JsonObject>> banners = new HashMap<>();
        List<Message> messages = new ArrayList<>();
        List<Popup> popups = new ArrayList<>();
        Map<String, MerchantFlags> merchants = new HashMap<>();
        Map<String, JsonObject> scannerRoles = new HashMap<>();
        List<FoodOrder> foodOrders = new ArrayList<>();
    }

    /** a store's scan-to-order food order of today */
    private static final class FoodOrder {
        String orderNo;
        /** the store's merchant number */
        String mno;
        /** NEW (not yet accepted), DOING (in progress), DONE (completed); a NEW order accepted with 58 is in progress */
        String status;
    }

    private static final class Message {
        String uuid;
        String mno;
        /** only this user's; null = every user of the merchant */
        String userId;
        String msgTitle;
        String msgType;
        String content;
        String activitySkipLink;
        int daysAgo;
        String hhmmss;
        /** also shown as a notice pop-up (111) while unread */
        boolean popup;
        long time;
    }

    private static final class Popup {
        String mno;
        List<String> roles = new ArrayList<>();
        String popType;
        JsonObject data;
    }

    private static final class MerchantFlags {
        JsonObject renewal;
        JsonObject withdrawalSign;
        boolean contractSigned;
    }

    private static final ZoneId ZONE = ZoneId.systemDefault();
    private static final DateTimeFormatter PAY_DATE = DateTimeFormatter.ofPattern("yyyyMMdd HHmmss");

    private final Backend b;
    private final Data data;
    /** userId -> uuids of the messages that user has read (112) */
    private final Map<String, Set<String>> read = new HashMap<>();
    /** "<what>:<userId>" -> the day the server last asked the app to show that pop-up */
    private final Map<String, LocalDate> shown = new HashMap<>();

    Home(Backend b) {
        this.b = b;
        try (InputStream in = Home.class.getResourceAsStream("/home.json");
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, Data.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        LocalDate today = LocalDate.now(ZONE);
        for (Message m : data.messages) {
            m.time = today.minusDays(m.daysAgo).atTime(LocalTime.parse(m.hhmmss, DateTimeFormatter.ofPattern("HHmmss")))
                    .atZone(ZONE).toInstant().toEpochMilli();
        }
        data.messages.sort((x, y) -> Long.compare(y.time, x.time));
    }

    @Override
    public Backend.Ok call(int code, Backend.Session s, JsonObject p) {
        switch (code) {
            case 66:
                return homeBill(s);
            case 67:
                return summary(s, p.has("recentDay") ? p.get("recentDay").getAsInt() : 6);
            case 68:
                return banners(p);
            case 82:
                return unread(s);
            case 102:
                return quickMessages(s);
            case 104:
                return merchantFlags(s);
            case 108:
                return signStatus(s);
            case 111:
                return notices(s);
            case 112:
                return markRead(s, p);
            case 118:
                return withdrawalSign(s);
            case 126:
                return scannerRole(s);
            case 149:
                return popups(s, p);
            default:
                return null;
        }
    }

    /*--------------- 首页数据（来自交易） ---------------*/

    /** the trades the home shows: those of the merchant number the token looks at (own, or the branch picked with 120) */
    private Predicate<Trades.Trade> ofStore(Backend.Session s) {
        String mno = s.boundMno == null ? b.ownMno(s.user) : s.boundMno;
        return t -> mno.equals(t.mno);
    }

    private Backend.Ok homeBill(Backend.Session s) {
        LocalDate today = LocalDate.now(ZONE);
        Predicate<Trades.Trade> store = ofStore(s);
        List<Trades.Trade> todays = b.trades.find(store.and(t -> Trades.day(t).equals(today)
                && (Trades.PAID.equals(t.status) || Trades.REFUNDED.equals(t.status))));
        BigDecimal amt = BigDecimal.ZERO;
        int count = 0;
        Set<String> members = new HashSet<>();
        JsonArray list = new JsonArray();
        for (Trades.Trade t : todays) {
            if (Trades.PAID.equals(t.status)) {
                amt = amt.add(t.amt);
                count++;
                if (t.memberId != null && !t.memberId.isEmpty()) {
                    members.add(t.memberId);
                }
            }
            list.add(tranItem(t));
        }
        // 新会员：今天第一次在本店交易的会员
        for (Trades.Trade t : b.trades.find(store.and(t -> t.memberId != null && Trades.day(t).isBefore(today)))) {
            members.remove(t.memberId);
        }
        JsonObject o = new JsonObject();
        o.addProperty("date", today.format(DateTimeFormatter.BASIC_ISO_DATE));
        o.addProperty("tranAmt", amt.setScale(2).toPlainString());
        o.addProperty("tranCount", String.valueOf(count));
        o.add("tranList", list);
        o.addProperty("newMemeberNum", String.valueOf(members.size()));
        o.addProperty("resultTip", list.size() == 0 ? "今日暂无交易" : "");
        String mno = s.boundMno == null ? b.ownMno(s.user) : s.boundMno;
        int doing = 0;
        int finish = 0;
        for (FoodOrder f : data.foodOrders) {
            if (f.mno.equals(mno)) {
                boolean accepted = b.group(Settings.class).acceptedOrder(f.orderNo) != null;
                doing += "DOING".equals(f.status) || "NEW".equals(f.status) && accepted ? 1 : 0;
                finish += "DONE".equals(f.status) ? 1 : 0;
            }
        }
        o.addProperty("doingNum", doing);
        o.addProperty("finishNum", finish);
        return new Backend.Ok("成功", o);
    }

    /** a new food order that the server pushes (msgType 9) joins the store's orders */
    void newFoodOrder(String mno, String orderNo) {
        FoodOrder f = new FoodOrder();
        f.mno = mno;
        f.orderNo = orderNo;
        f.status = "NEW";
        data.foodOrders.add(f);
    }

    private static JsonObject tranItem(Trades.Trade t) {
        JsonObject o = new JsonObject();
        boolean refunded = Trades.REFUNDED.equals(t.status);
        o.addProperty("uuid", t.ordNo);
        o.addProperty("payAmt", t.amt.setScale(2).toPlainString());
        o.addProperty("payDate", PAY_DATE.format(Instant.ofEpochMilli(t.time).atZone(ZONE)));
        o.addProperty("payImag", payImag(t.payType));
        o.addProperty("deviceType", t.deviceSn != null ? "收款码 " + t.deviceSn : "收银APP");
        o.addProperty("tranIdent", refunded ? "-" : "+");
        o.addProperty("tradeTypeDesc", "");
        o.addProperty("tradeSourceType", 0);
        o.addProperty("payStsString", refunded ? "已退款" : "支付成功");
        o.addProperty("tranStsDesc", refunded ? "已退款" : "支付成功");
        return o;
    }

    /** the pay type names the app's icons know */
    private static String payImag(String payType) {
        switch (payType == null ? "" : payType) {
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

    /** the last recentDay days before today, oldest first (the app adds today from 66) */
    private Backend.Ok summary(Backend.Session s, int recentDay) {
        LocalDate today = LocalDate.now(ZONE);
        Predicate<Trades.Trade> store = ofStore(s);
        JsonArray list = new JsonArray();
        BigDecimal total = BigDecimal.ZERO;
        for (int i = recentDay; i >= 1; i--) {
            LocalDate day = today.minusDays(i);
            List<Trades.Trade> paid = b.trades.find(store.and(t -> Trades.PAID.equals(t.status) && Trades.day(t).equals(day)));
            BigDecimal amt = BigDecimal.ZERO;
            for (Trades.Trade t : paid) {
                amt = amt.add(t.amt);
            }
            total = total.add(amt);
            JsonObject o = new JsonObject();
            o.addProperty("tradeDate", day.format(DateTimeFormatter.ofPattern("MM-dd")));
            o.addProperty("positiveTradeAmount", amt.setScale(2).toPlainString());
            o.addProperty("positiveTradeTotal", String.valueOf(paid.size()));
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("remark", "近" + recentDay + "日收款 " + total.setScale(2).toPlainString() + " 元");
        o.add("summaryList", list);
        return new Backend.Ok("成功", o);
    }

    private Backend.Ok banners(JsonObject p) {
        JsonObject o = new JsonObject();
        JsonElement codes = p.get("codes");
        if (codes == null || !codes.isJsonArray()) {
            throw new Backend.Fail("1001", "参数错误");
        }
        for (JsonElement c : codes.getAsJsonArray()) {
            JsonArray list = new JsonArray();
            for (JsonObject ad : data.banners.getOrDefault(c.getAsString(), new ArrayList<>())) {
                JsonObject x = ad.deepCopy();
                x.addProperty("adPicUrl", b.baseUrl + Backend.str(ad, "adPicUrl"));
                x.addProperty("jumpLink", b.baseUrl + Backend.str(ad, "jumpLink"));
                list.add(x);
            }
            o.add(c.getAsString(), list);
        }
        return new Backend.Ok("成功", o);
    }

    /*--------------- 消息与公告 ---------------*/

    private List<Message> messagesOf(Backend.Session s) {
        List<Message> list = new ArrayList<>();
        for (Message m : data.messages) {
            if (m.mno.equals(s.user.mno) && (m.userId == null || m.userId.equals(s.user.userId))) {
                list.add(m);
            }
        }
        return list;
    }

    private boolean isRead(Backend.Session s, Message m) {
        return read.getOrDefault(s.user.userId, new HashSet<>()).contains(m.uuid);
    }

    private Backend.Ok unread(Backend.Session s) {
        int n = 0;
        for (Message m : messagesOf(s)) {
            n += isRead(s, m) ? 0 : 1;
        }
        JsonObject o = new JsonObject();
        o.addProperty("unReadCount", n);
        return new Backend.Ok("成功", o);
    }

    /** the newest messages, as the first page of the message list */
    private Backend.Ok quickMessages(Backend.Session s) {
        JsonArray content = new JsonArray();
        for (Message m : messagesOf(s)) {
            JsonObject o = new JsonObject();
            o.addProperty("uuid", m.uuid);
            o.addProperty("msgTitle", m.msgTitle);
            o.addProperty("msgType", m.msgType);
            o.addProperty("readSts", isRead(s, m) ? "01" : "00");
            o.addProperty("releaseTime", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(Instant.ofEpochMilli(m.time).atZone(ZONE)));
            content.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("numberOfElements", content.size());
        o.add("content", content);
        return new Backend.Ok("成功", o);
    }

    /** the unread notices to pop up, oldest first */
    private Backend.Ok notices(Backend.Session s) {
        JsonArray list = new JsonArray();
        List<Message> mine = messagesOf(s);
        for (int i = mine.size() - 1; i >= 0; i--) {
            Message m = mine.get(i);
            if (m.popup && !isRead(s, m)) {
                JsonObject o = new JsonObject();
                o.addProperty("uuid", m.uuid);
                o.addProperty("msgTitle", m.msgTitle);
                o.addProperty("msgType", m.msgType);
                o.addProperty("content", m.content);
                o.addProperty("isSkipMaterial", m.activitySkipLink == null ? "0" : "1");
                if (m.activitySkipLink != null) {
                    o.addProperty("activitySkipLink", b.baseUrl + m.activitySkipLink);
                }
                list.add(o);
            }
        }
        return new Backend.Ok("成功", list);
    }

    private Backend.Ok markRead(Backend.Session s, JsonObject p) {
        JsonElement ids = p.get("msgIds");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
            throw new Backend.Fail("1001", "请选择消息");
        }
        Set<String> mine = read.computeIfAbsent(s.user.userId, k -> new HashSet<>());
        int n = 0;
        for (JsonElement id : ids.getAsJsonArray()) {
            for (Message m : messagesOf(s)) {
                if (m.uuid.equals(id.getAsString()) && mine.add(m.uuid)) {
                    n++;
                }
            }
        }
        return new Backend.Ok("成功", new JsonPrimitive(String.valueOf(n)));
    }

    /*--------------- 启动弹窗 ---------------*/

    private MerchantFlags flags(Backend.Session s) {
        MerchantFlags f = data.merchants.get(s.user.mno);
        return f != null ? f : new MerchantFlags();
    }

    /** true the first time this day that the server asks this user to see that pop-up */
    private boolean firstToday(String what, Backend.Session s) {
        LocalDate today = LocalDate.now(ZONE);
        return !today.equals(shown.put(what + ":" + s.user.userId, today));
    }

    private Backend.Ok merchantFlags(Backend.Session s) {
        JsonObject r = flags(s).renewal;
        JsonObject o = new JsonObject();
        o.addProperty("showFlag", r == null ? "0" : Backend.str(r, "showFlag"));
        o.addProperty("merFlag", r == null ? "0" : Backend.str(r, "merFlag"));
        return new Backend.Ok("成功", o);
    }

    private Backend.Ok signStatus(Backend.Session s) {
        boolean signed = flags(s).contractSigned;
        JsonObject o = new JsonObject();
        o.addProperty("signStatus", signed ? "1" : "0");
        o.addProperty("popUpSignStatus", !signed && firstToday("sign", s) ? "0" : "1");
        return new Backend.Ok("成功", o);
    }

    private Backend.Ok withdrawalSign(Backend.Session s) {
        JsonObject w = flags(s).withdrawalSign;
        JsonObject o = new JsonObject();
        boolean toSee = w != null && w.get("toSeeFlag").getAsBoolean();
        o.addProperty("toSeeFlag", toSee);
        o.addProperty("url", toSee ? b.baseUrl + Backend.str(w, "url") : "");
        return new Backend.Ok("成功", o);
    }

    private Backend.Ok scannerRole(Backend.Session s) {
        JsonObject r = data.scannerRoles.get(s.user.roleId);
        JsonObject o = new JsonObject();
        o.addProperty("status", r == null ? "1" : Backend.str(r, "status"));
        o.addProperty("configStatus", r == null ? "1" : Backend.str(r, "configStatus"));
        return new Backend.Ok("成功", o);
    }

    /** the marketing pop-ups of the types asked for, once a day for each user */
    private Backend.Ok popups(Backend.Session s, JsonObject p) {
        JsonElement types = p.get("popTypeList");
        Set<String> wanted = new HashSet<>();
        if (types != null && types.isJsonArray()) {
            types.getAsJsonArray().forEach(t -> wanted.add(t.getAsString()));
        }
        JsonArray list = new JsonArray();
        for (Popup pop : data.popups) {
            if (pop.mno.equals(s.user.mno) && pop.roles.contains(s.user.roleId) && wanted.contains(pop.popType)
                    && firstToday("popup" + data.popups.indexOf(pop), s)) {
                JsonObject d = pop.data.deepCopy();
                d.addProperty("url", b.baseUrl + Backend.str(pop.data, "url"));
                JsonObject o = new JsonObject();
                o.addProperty("popType", pop.popType);
                o.add("data", d);
                list.add(o);
            }
        }
        return new Backend.Ok("成功", list);
    }
}

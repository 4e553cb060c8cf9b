// Part of the stand-in backend (no server of the app's maker can be had): what its push service
// sends. A trade that is paid, and a message that the server makes, go to the users of that store
// through both channels, JPush and GeTui, in the payload that the app's receivers read (TransResult
// JSON with alias and repeatId; GeTui wraps it as {pushType, jPushSubForm, title, content}). The
// two SDK stand-ins' LocalPush hand it to the app, which runs in the same JVM (a test's Robolectric
// app); standalone, with no app in the JVM, nothing is delivered.
package stubserver;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

final class Push {
    private final Backend b;
    /** where the messages' pages are (msgUrl) */
    private final String baseUrl;
    private final AtomicInteger notificationId = new AtomicInteger(1);

    Push(Backend b, String baseUrl) {
        this.b = b;
        this.baseUrl = baseUrl;
        b.trades.onChange(this::trade);
    }

    /** a paid trade: the live trade for the home (custom message 2) and the message centre's notice (msgType 1) */
    private void trade(Trades.Trade t) {
        if (!Trades.PAID.equals(t.status)) {
            return;
        }
        JsonArray alias = audience(t.mno, t.storeId);
        JsonObject live = tradeFields(t);
        live.addProperty("customMsgType", 2);
        send(alias, live, null, null);
        JsonObject notice = tradeFields(t);
        notice.addProperty("msgType", 1);
        send(alias, notice, "收款到账", "收款" + t.amt.toPlainString() + "元");
    }

    private static JsonObject tradeFields(Trades.Trade t) {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", t.ordNo);
        o.addProperty("ordNo", t.ordNo);
        o.addProperty("amt", t.amt.toPlainString());
        o.addProperty("payType", t.payType);
        o.addProperty("payWay", t.channel);
        o.addProperty("payDate", new SimpleDateFormat("yyyyMMdd HHmmss").format(new Date(t.time)));
        o.addProperty("transTime", new SimpleDateFormat("HH:mm:ss").format(new Date(t.time)));
        o.addProperty("deviceType", t.deviceType == null ? "" : t.deviceType);
        o.addProperty("tranIdent", "+");
        o.addProperty("tranSts", 1);
        o.addProperty("deviceSn", t.deviceSn == null ? "" : t.deviceSn);
        return o;
    }

    /**
     * A message of the message centre for the users of a store: msgType 2 message, 3 order (scene
     * "01" new, "03" paid), 4 escape order, 5 verified coupon, 8 stored value (scene "01" spent, "02"
     * recharged), 9 food order (it joins the store's food orders, numbered by its orderNo or
     * uuid). fields adds what the type carries (amt, scene, orderInfo ...).
     */
    void message(String mno, String storeId, int msgType, JsonObject fields, String title, String content) {
        JsonObject o = fields.deepCopy();
        o.addProperty("msgType", msgType);
        if (!o.has("uuid")) {
            o.addProperty("uuid", UUID.randomUUID().toString().replace("-", ""));
        }
        if (msgType == 9) {
            b.group(Home.class).newFoodOrder(mno, o.has("orderNo") ? Backend.str(o, "orderNo") : o.get("uuid").getAsString());
        }
        if (!o.has("msgUrl") && msgType != 1 && msgType != 4 && msgType != 8) {
            o.addProperty("msgUrl", baseUrl + "h5/jsy/message/detail?id=" + o.get("uuid").getAsString());
        }
        send(audience(mno, storeId), o, title, content);
    }

    /** the users who see a store's trades: its own users and the merchant-level users of its merchant */
    private JsonArray audience(String mno, String storeId) {
        JsonArray alias = new JsonArray();
        for (Seed.Account a : b.seed.accounts) {
            for (Seed.User u : a.users) {
                boolean merchantLevel = u.storeId == null || u.storeId.isEmpty();
                boolean sees = merchantLevel
                        ? b.ownMno(u).equals(mno) || b.branches(u).stream().anyMatch(x -> x.mno.equals(mno))
                        : u.storeId.equals(storeId);
                if (sees) {
                    alias.add(u.userId);
                }
            }
        }
        return alias;
    }

    /** title null: a custom message (GeTui pushType 2); else a notification (pushType 1) */
    private void send(JsonArray alias, JsonObject payload, String title, String content) {
        payload.add("alias", alias);
        JsonObject extras = new JsonObject();
        extras.add("alias", alias);
        payload.add("jsonExtras", extras);
        payload.addProperty("repeatId", UUID.randomUUID().toString());
        String json = payload.toString();
        JsonObject getui = new JsonObject();
        getui.addProperty("pushType", title == null ? 2 : 1);
        getui.addProperty("jPushSubForm", json);
        getui.addProperty("title", title == null ? "" : title);
        getui.addProperty("content", content == null ? "" : content);
        byte[] getuiBytes = getui.toString().getBytes(StandardCharsets.UTF_8);
        int id = notificationId.getAndIncrement();
        if (b.verbose) {
            System.out.println("[stub] push " + json);
        }
        Context app = app();
        if (app == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (title == null) {
                cn.jpush.android.api.LocalPush.customMessage(app, "", json);
            } else {
                cn.jpush.android.api.LocalPush.notification(app, id, title, content, json);
            }
            com.igexin.sdk.LocalPush.transmit(app, getuiBytes);
        });
    }

    /** the app in this JVM, if one runs (under Robolectric) */
    private static Context app() {
        try {
            return org.robolectric.RuntimeEnvironment.getApplication();
        } catch (Throwable noApp) {
            return null;
        }
    }
}

// Part of the stand-in backend (no server of the app's maker can be had): every trade of every
// merchant, seeded from trades.json (days counted back from today) and booked by the collecting
// codes. Home, bills, members and push read them; each group turns a Trade into its own reply bean.
package stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;

final class Trades {

    static final String PAYING = "PAYING";
    static final String PAID = "PAID";
    static final String FAILED = "FAILED";
    static final String REFUNDED = "REFUNDED";

    static final class Trade {
        String ordNo;
        /** merchant number of the store (branch) that took it */
        String mno;
        String storeId;
        /** the user who took it; empty for a device's own trade */
        String userId;
        /** device serial number and type, where a device took it */
        String deviceSn;
        String deviceType;
        /** yuan, two decimals */
        BigDecimal amt;
        /** WX, ALI, UNION, CASH */
        String payType;
        /** SCAN (the customer's pay code), QR (the merchant's code), CASH (bookkeeping) */
        String channel;
        /** PAYING, PAID, FAILED, REFUNDED */
        String status;
        String errMsg;
        String remark;
        String memberId;
        /** epoch millis */
        long time;
    }

    /** a seeded trade: when it was, counted back from today */
    private static final class SeedTrade {
        int daysAgo;
        String hhmmss;
        String mno;
        String storeId;
        String userId;
        String deviceSn;
        String deviceType;
        String amt;
        String payType;
        String channel;
        String status;
        String remark;
        String memberId;
    }

    private static final ZoneId ZONE = ZoneId.systemDefault();

    private final List<Trade> all = new ArrayList<>();
    private final List<Consumer<Trade>> listeners = new CopyOnWriteArrayList<>();
    private int next = 1;

    Trades(Backend b) {
        try (InputStream in = Trades.class.getResourceAsStream("/trades.json");
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            LocalDate today = LocalDate.now(ZONE);
            for (SeedTrade st : new Gson().fromJson(reader, SeedTrade[].class)) {
                Trade t = new Trade();
                t.mno = st.mno;
                t.storeId = st.storeId;
                t.userId = st.userId;
                t.deviceSn = st.deviceSn;
                t.deviceType = st.deviceType;
                t.amt = new BigDecimal(st.amt);
                t.payType = st.payType;
                t.channel = st.channel;
                t.status = st.status;
                t.remark = st.remark;
                t.memberId = st.memberId;
                t.time = today.minusDays(st.daysAgo).atTime(LocalTime.parse(st.hhmmss, DateTimeFormatter.ofPattern("HHmmss")))
                        .atZone(ZONE).toInstant().toEpochMilli();
                t.ordNo = newOrdNo(t.time);
                all.add(t);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // today's seeded trades at an hour still to come move, in their order, into the part of today that has passed
        long midnight = LocalDate.now(ZONE).atStartOfDay(ZONE).toInstant().toEpochMilli();
        long latest = 0;
        for (Trade t : all) {
            latest = t.time >= midnight ? Math.max(latest, t.time) : latest;
        }
        for (Trade t : all) {
            if (latest > Backend.now() && t.time >= midnight) {
                t.time = midnight + (t.time - midnight) * Math.max(0, Backend.now() - 60_000 - midnight) / (latest - midnight);
            }
        }
    }

    /** a new order number: the trade's time and a running number */
    String newOrdNo(long time) {
        return DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(java.time.Instant.ofEpochMilli(time).atZone(ZONE))
                + String.format("%06d", next++);
    }

    /** records a new trade (time and order number are given here when unset) and tells the listeners */
    Trade book(Trade t) {
        if (t.time == 0) {
            t.time = Backend.now();
        }
        if (t.ordNo == null) {
            t.ordNo = newOrdNo(t.time);
        }
        all.add(t);
        changed(t);
        return t;
    }

    /** tells the listeners (push, listen mode) that a trade is new or its status changed */
    void changed(Trade t) {
        for (Consumer<Trade> l : listeners) {
            l.accept(t);
        }
    }

    void onChange(Consumer<Trade> listener) {
        listeners.add(listener);
    }

    Trade byOrdNo(String ordNo) {
        for (Trade t : all) {
            if (t.ordNo.equals(ordNo)) {
                return t;
            }
        }
        return null;
    }

    /** the trades that match, newest first */
    List<Trade> find(Predicate<Trade> filter) {
        List<Trade> list = new ArrayList<>();
        for (Trade t : all) {
            if (filter.test(t)) {
                list.add(t);
            }
        }
        list.sort((x, y) -> Long.compare(y.time, x.time));
        return list;
    }

    static LocalDate day(Trade t) {
        return java.time.Instant.ofEpochMilli(t.time).atZone(ZONE).toLocalDate();
    }
}

package com.bratelio.cashier.ui.activity;

import static com.bratelio.cashier.testing.Backend.tap;
import static com.bratelio.cashier.testing.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bratelio.cashier.Applict;
import com.bratelio.cashier.testing.Backend;
import com.bratelio.cashier.widget.LoadingDialog;
import com.bratelio.cashier.testing.ShadowGifInfoHandle;
import com.bratelio.cashier.testing.ShadowGifLibraryLoader;
import com.bratelio.cashier.ui.bill.BillListenActivity;
import com.bratelio.cashier.ui.fragment.BillRecordFilterFrg;
import com.bratelio.cashier.ui.fragment.WebFrg;
import com.generic_oem.cashier.R;
import com.robinhood.ticker.TickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import api.ApiConfig;
import stubserver.StubServer;

/** The bills: the real-time ledger, the filter's results, listen mode over the websocket, and the detail pages they open. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGifInfoHandle.class, ShadowGifLibraryLoader.class})
public class BillsTest {
    private StubServer server;
    private ActivityController<BillListenActivity> listenMode;
    private final Intent[] started = new Intent[1];

    /** each test books its own trades: a fresh server for each */
    @Before
    public void startBackend() throws Exception {
        server = Backend.start();
        // the app reads the setting when it starts, which Robolectric did before this test's server existed
        ApiConfig.init();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        // listen mode's breathing light restarts itself: frames come only as the test lets time pass
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void stopBackend() {
        // an open listen mode stays on the app-wide event bus: one left from a failed attempt would take the next attempt's refresh
        if (listenMode != null) listenMode.destroy();
        server.stop();
    }

    private Intent awaitStarted(Activity activity) {
        await("a screen to open", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static String day(int daysAgo) {
        return DateTimeFormatter.ofPattern("yyyyMMdd").format(LocalDate.now().minusDays(daysAgo));
    }

    /** logs in as the app does and returns MainAct */
    private MainAct logIn(String account, String password) {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_account)).setText(account);
        ((EditText) login.findViewById(R.id.edt_psw)).setText(password);
        tap(login.findViewById(R.id.btn_confirm));
        return Robolectric.buildActivity(MainAct.class, awaitStarted(login)).setup().get();
    }

    /** the ledger, as the home's "实时账本" opens it */
    private BillContainerActivity openLedger(String account, String password) {
        MainAct main = logIn(account, password);
        return Robolectric.buildActivity(BillContainerActivity.class,
                new Intent(main, BillContainerActivity.class).putExtra("from", "首页")).setup().get();
    }

    private static RecyclerView laidOut(Activity activity, int id) {
        return Backend.laidOut((RecyclerView) activity.findViewById(id));
    }

    /** the texts that a view shows, in order */
    private static String shown(View v) {
        if (v instanceof TextView) {
            return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + "|" : "";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(shown(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private static String row(RecyclerView rows, int position) {
        return shown(Backend.row(rows, position));
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static FrgActivity open(Intent intent) {
        return Robolectric.buildActivity(FrgActivity.class, intent).setup().get();
    }

    @Test
    public void ledgerGroupsTheStoresTradesByDayAndShowsANewOne() {
        BillContainerActivity ledger = openLedger("cashier", "Cashier@123");
        RecyclerView rows = laidOut(ledger, R.id.myrv_bill_record);
        // today: the store's two seeded trades, newest first
        await("today's trades", () -> rows.getAdapter().getItemCount() > 3 && row(rows, 1).contains("+36.00"));
        assertEquals(day(0).substring(0, 4) + "-" + day(0).substring(4, 6) + "-" + day(0).substring(6) + "|2|54.50|", row(rows, 0));
        assertTrue(row(rows, 2), row(rows, 2).contains("+18.50"));
        // yesterday, collapsed: a paid and a refunded trade count, only the paid one sums
        assertTrue(row(rows, 3), row(rows, 3).endsWith("|2|120.00|"));

        // close the listen-mode guide, let the older days load, then open yesterday
        tap(ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.iv_close) != null)
                .findFirst().get().findViewById(R.id.iv_close));
        await("the older days", () -> {
            Backend.laidOut(rows);
            return ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d instanceof LoadingDialog);
        });
        tap(Backend.row(rows, 3).findViewById(R.id.rl_group));
        await("yesterday's trades", () -> row(rows, 5).contains("+120.00"));
        assertTrue(row(rows, 4), row(rows, 4).contains("-9.90"));

        // a payment taken at the counter while the ledger is open comes with the next poll; the list is not at the top
        server.bookTrade("U0003", "12.00", "WX");
        View badge = ledger.findViewById(R.id.iv_new_trade);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Applict.inst().tranPollConf.tranPollFrequency));
        await("the new-trades badge", () -> badge.getVisibility() == View.VISIBLE);
        tap(badge);
        await("the new trade on top", () -> row(rows, 0).endsWith("|3|66.50|"));
        assertTrue(row(rows, 1), row(rows, 1).contains("+12.00"));

        // a row opens its detail page with the trade's query
        tap(Backend.row(rows, 1));
        String url = fragment(open(awaitStarted(ledger)), WebFrg.class).webUrl;
        assertTrue(url, url.startsWith(ApiConfig.UrlConstants.BILL_DETAIL_URL + "?uuid=" + day(0)));
        assertTrue(url, url.endsWith("&payType=WECHAT&tranIdent=+&payBalance=&creDt=" + day(0)));
    }

    @Test
    public void leftLedgerStopsPollingUntilItIsBack() throws InterruptedException {
        MainAct main = logIn("cashier", "Cashier@123");
        ActivityController<BillContainerActivity> ledger = Robolectric.buildActivity(BillContainerActivity.class,
                new Intent(main, BillContainerActivity.class).putExtra("from", "首页")).setup();
        RecyclerView rows = laidOut(ledger.get(), R.id.myrv_bill_record);
        await("today's trades", () -> rows.getAdapter().getItemCount() > 3 && row(rows, 1).contains("+36.00"));

        // a poll goes out and the ledger is left before its reply; a payment then comes in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Applict.inst().tranPollConf.tranPollFrequency));
        ledger.pause();
        server.bookTrade("U0003", "12.00", "WX");
        for (int i = 0; i < 3; i++) {
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Applict.inst().tranPollConf.tranPollFrequency));
        }
        assertTrue(row(rows, 1), row(rows, 1).contains("+36.00"));

        ledger.resume();
        await("the new trade", () -> row(rows, 1).contains("+12.00"));
    }

    @Test
    public void filterPageShowsTheResultsAndTotalsOfItsFilter() {
        BillContainerActivity ledger = openLedger("boss", "Boss@123");
        tap(ledger.findViewById(R.id.iv_select_condition));
        FrgActivity filterPage = open(awaitStarted(ledger));
        tap(ledger.findViewById(R.id.tv_title));
        assertEquals(ApiConfig.UrlConstants.STORE_SELECT_URL + "?from=1&current=ALL",
                fragment(open(awaitStarted(ledger)), WebFrg.class).webUrl);
        WebFrg page = fragment(filterPage, WebFrg.class);
        assertEquals(ApiConfig.UrlConstants.BILL_FILTER_URL + "?isVip=00&isAreaAva=1", page.webUrl);

        // the page stores the merchant area for the title, then sends its filter: WeChat Pay over the last 7 days
        page.stepTo(45, "{\"title\":\"示例便利店全部门店\",\"current\":\"ALL\"}");
        page.stepTo(36, "{\"startDt\":\"" + day(7) + "\",\"endDt\":\"" + day(0) + "\",\"payType\":\"WECHAT\"}");
        shadowOf(Looper.getMainLooper()).idle();
        FrgActivity results = open(awaitStarted(filterPage));
        fragment(results, BillRecordFilterFrg.class);
        TextView total = results.findViewById(R.id.tv_total_amount);
        await("the totals", () -> "1156.50".equals(total.getText().toString()));
        assertEquals("4", ((TextView) results.findViewById(R.id.tv_total_num)).getText().toString());
        assertEquals("示例便利店全部门店", results.tvBarC.getText().toString());
        RecyclerView rows = laidOut(results, R.id.rv_bill_record);
        await("the rows", () -> rows.getAdapter().getItemCount() == 4);
        assertTrue(row(rows, 3), row(rows, 3).contains("+888.00"));

        tap(Backend.row(rows, 3));
        String url = fragment(open(awaitStarted(results)), WebFrg.class).webUrl;
        assertTrue(url, url.startsWith(ApiConfig.UrlConstants.BILL_DETAIL_URL + "?uuid=" + day(7)));
        assertTrue(url, url.endsWith("&payType=WECHAT&tranIdent=+&payBalance=&creDt=" + day(7)));

        // a 结行社区 merchant's rows: the time and the amount, a refund in red with a minus; a row opens its own detail page
        BillContainerActivity jxsq = openLedger("jxsqboss", "Jxsqboss@123");
        tap(jxsq.findViewById(R.id.iv_select_condition));
        FrgActivity jxsqFilter = open(awaitStarted(jxsq));
        fragment(jxsqFilter, WebFrg.class).stepTo(36, "{\"startDt\":\"" + day(7) + "\",\"endDt\":\"" + day(0) + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
        FrgActivity jxsqResults = open(awaitStarted(jxsqFilter));
        RecyclerView jxsqRows = laidOut(jxsqResults, R.id.rv_bill_record);
        await("the 结行社区 rows", () -> jxsqRows.getAdapter().getItemCount() == 2);
        // today's seeded 08:05 stays at 08:05 only once that hour has passed (Trades moves it into the part of today that has)
        assertTrue(row(jxsqRows, 0), row(jxsqRows, 0).matches(LocalDate.now() + " \\d\\d:\\d\\d:\\d\\d\\|\\+26\\.00\\|"));
        assertEquals(LocalDate.now().minusDays(2) + " 17:30:00|-15.80|", row(jxsqRows, 1));
        TextView refund = Backend.row(jxsqRows, 1).findViewById(R.id.tv_money);
        assertEquals(jxsq.getColor(R.color.c_ff3b30), refund.getCurrentTextColor());
        tap(Backend.row(jxsqRows, 1));
        String detail = fragment(open(awaitStarted(jxsqResults)), WebFrg.class).webUrl;
        assertTrue(detail, detail.startsWith(ApiConfig.UrlConstants.BILL_DETAILS_URL + "?uuid=" + day(2)));
    }

    @Test
    public void filterThatTheServerRefusesShowsItsMessage() {
        MainAct main = logIn("boss", "Boss@123");
        Intent filter = new Intent(main, FrgActivity.class)
                .putExtra("fragment_classname", WebFrg.class.getName())
                .putExtra("fragment_args", WebFrg.setBundle(ApiConfig.UrlConstants.BILL_FILTER_URL + "?isVip=00&isAreaAva=1"));
        FrgActivity filterPage = open(filter);
        fragment(filterPage, WebFrg.class).stepTo(36, "{\"minAmt\":\"50\",\"maxAmt\":\"10\"}");
        shadowOf(Looper.getMainLooper()).idle();
        FrgActivity results = open(awaitStarted(filterPage));
        await("the server's refusal", () -> "最低金额不能大于最高金额".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) results.findViewById(R.id.rv_bill_record)).getAdapter().getItemCount());
    }

    @Test
    public void listenModeStreamsTheTradesThatTheServerBooks() throws Exception {
        BillContainerActivity ledger = openLedger("cashier", "Cashier@123");
        tap(ledger.findViewById(R.id.tv_listen_mode));
        Intent intent = awaitStarted(ledger);
        listenMode = Robolectric.buildActivity(BillListenActivity.class, intent).setup();
        BillListenActivity listen = listenMode.get();
        TickerView sum = listen.findViewById(R.id.tv_sum_money);
        TickerView count = listen.findViewById(R.id.tv_sum_count);
        View header = listen.findViewById(R.id.rl_container);
        await("today's totals", () -> "54.50".equals(sum.getText()) && "2".equals(count.getText()));
        await("the newest trade on top", () -> shown(header).contains("+36.00"));

        // the websocket brings a payment that the server books while listen mode is open
        Thread.sleep(500); // the socket connects on the app's pool
        server.bookTrade("U0003", "7.50", "ALI");
        await("the streamed trade", () -> shown(header).contains("+7.50"));
        assertEquals("62.00", sum.getText());
        assertEquals("3", count.getText());
        RecyclerView rows = laidOut(listen, R.id.recycle_view);
        await("the older trades below", () -> rows.getAdapter().getItemCount() == 2);
        assertTrue(row(rows, 0), row(rows, 0).contains("+36.00"));

        // hide the amounts
        tap(listen.findViewById(R.id.ll_is_show_data));
        assertEquals(View.GONE, sum.getVisibility());
        assertEquals("*****", ((TextView) listen.findViewById(R.id.tv_sum_money_hide)).getText().toString());

        // a trade's detail (88), and its refund page reads the trade back
        tap(Backend.row(rows, 0).findViewById(R.id.rl_container));
        await("the detail dialog", () -> listen.getSupportFragmentManager().findFragmentByTag("ListenBillDetailDialog") != null);
        View dialog = listen.getSupportFragmentManager().findFragmentByTag("ListenBillDetailDialog").getView();
        assertTrue(shown(dialog), shown(dialog).contains("营业金额|36.00|"));
        assertTrue(shown(dialog), shown(dialog).contains("|收款设备|QR0001|"));
        tap(dialog.findViewById(R.id.tv_return));
        WebFrg refund = fragment(open(awaitStarted(listen)), WebFrg.class);
        listenMode.pause(); // the refund page covers listen mode
        assertEquals(ApiConfig.UrlConstants.refundUrl, refund.webUrl);
        assertTrue(refund.getCurOrderDetaiData(), refund.getCurOrderDetaiData().contains("\"amt\":\"36.00\""));
        // after a refund the page has listen mode load its list again (86, under the loading dialog)
        refund.stepTo(43, "");
        await("the list loaded again", () -> ShadowDialog.getLatestDialog() instanceof LoadingDialog
                && !ShadowDialog.getLatestDialog().isShowing());
        // back in listen mode, one socket brings each new trade once
        listenMode.resume();
        Thread.sleep(500); // the socket connects on the app's pool
        server.bookTrade("U0003", "2.00", "ALI");
        await("the streamed trade", () -> "4".equals(count.getText()));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("4", count.getText());

        // exit asks first; "确认" leaves
        tap(listen.findViewById(R.id.ll_exit_listen));
        Dialog confirm = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.tv_msg) != null).reduce((a, b) -> b).get();
        assertEquals("是否确认退出？", ((TextView) confirm.findViewById(R.id.tv_msg)).getText().toString());
        assertFalse(listen.isFinishing());
        tap(confirm.findViewById(R.id.btn_confirm));
        assertTrue(listen.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}

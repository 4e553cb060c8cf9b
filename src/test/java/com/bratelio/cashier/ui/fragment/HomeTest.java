/*
 * Checks the home page for several roles against a server started once for the class. Each test
 * logs in through MainShellTest.loginToMain, waits for the figures and menu to load, then taps
 * entries and reads the intents they start through awaitStarted and pageOf. The ticker and list
 * helpers read the shown figures and lay lists out before their children are counted. The main
 * screen a test opened is closed afterwards through MainShellTest.closeLastMain, while the server
 * keeps running, with its data, from one test to the next.
 */
package com.bratelio.cashier.ui.fragment;

import static com.bratelio.cashier.testing.Backend.tap;
import static com.bratelio.cashier.testing.Backend.await;
import static com.bratelio.cashier.ui.activity.MainShellTest.awaitStarted;
import static com.bratelio.cashier.ui.activity.MainShellTest.holds;
import static com.bratelio.cashier.ui.activity.MainShellTest.loginToMain;
import static com.bratelio.cashier.ui.activity.MainShellTest.pageOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratelio.cashier.testing.Backend;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.ui.activity.MainAct;
import com.bratelio.cashier.ui.activity.MainShellTest;
import com.generic_oem.cashier.R;
import com.robinhood.ticker.TickerView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** The home pages: dashboards computed from the store's trades, shortcuts by role, branch switch. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Shared by all tests; its baseUrl prefixes the web pages the home opens.
     */
    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
    }

    @After
    public void closeMain() {
        MainShellTest.closeLastMain();
    }

    /**
     * Reads the figure a ticker view shows as text, so it compares as a string such as 54.50.
     */
    private static String ticker(View home, int id) {
        return ((TickerView) home.findViewById(id)).getText();
    }

    /**
     * Lays the list out first, so getChildAt finds row views.
     */
    private static RecyclerView rows(View parent, int id) {
        return Backend.laidOut((RecyclerView) parent.findViewById(id));
    }

    @Test
    public void bossDashboardShowsTodaysTradesOfTheStore() {
        MainAct main = loginToMain("boss", "Boss@123").get();
        View home = main.findViewById(R.id.view_page);
        // Today's total, 54.50, over the store's two trades of the day.
        await("today's figures", () -> "54.50".equals(ticker(home, R.id.tranAmt)));
        assertEquals("2", ticker(home, R.id.tranCount));
        await("the 7-day report", () -> "近6日收款 120.00 元".equals(((TextView) home.findViewById(R.id.tv_report_msg)).getText().toString()));
        RecyclerView trades = rows(home, R.id.recycle_view);
        assertEquals(2, trades.getAdapter().getItemCount());
        assertTrue(holds(trades.getChildAt(0), "+36.00"));
        await("the role's menu (89)", () -> home.findViewById(R.id.item_1).isShown() && home.findViewById(R.id.item_3).isShown());

        tap(home.findViewById(R.id.item_1));
        // The first shortcut opens the staff web page.
        assertEquals(server.baseUrl() + "h5/staff", pageOf(awaitStarted(main)));
    }

    @Test
    public void managerSeesOnlyTheShortcutsOfTheRole() {
        MainAct main = loginToMain("manager", "Manager@123").get();
        View home = main.findViewById(R.id.view_page);
        // Awaited because the menu is filtered once the role has loaded; hidden entries are GONE,
        // not INVISIBLE.
        await("the role's menu", () -> home.findViewById(R.id.item_3).getVisibility() == View.GONE);
        assertEquals(View.GONE, home.findViewById(R.id.item_4).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.item_1).getVisibility());
    }

    @Test
    public void cashierHomeListsTradesThatOpenTheirDetail() {
        MainAct main = loginToMain("cashier", "Cashier@123").get();
        View home = main.findViewById(R.id.view_page);
        await("today's figures", () -> "54.50".equals(ticker(home, R.id.tranAmt)));
        RecyclerView trades = rows(home, R.id.recycle_view);
        assertEquals(2, trades.getAdapter().getItemCount());
        tap(trades.getChildAt(1));
        String detail = pageOf(awaitStarted(main));
        // The address starts with the trade detail page and its uuid and ends with the pay type
        // WECHAT and tranIdent=+; the uuid between is not fixed.
        assertTrue(detail, detail.startsWith(server.baseUrl() + "h5/tradeDetail?uuid=") && detail.endsWith("&payType=WECHAT&tranIdent=+"));

        tap(home.findViewById(R.id.ll_sk));
        assertEquals(ScanCashierFrg.class.getName(), awaitStarted(main).getStringExtra("fragment_classname"));
    }

    @Test
    public void cashierOfAFoodMerchantSwitchesToItsFoodOrders() {
        MainAct main = loginToMain("teacashier", "Teacashier@123").get();
        View home = main.findViewById(R.id.view_page);
        // The food tab appears only for a food merchant.
        await("the food tab (89)", () -> home.findViewById(R.id.fl_tab_b).isShown());
        assertTrue(home.findViewById(R.id.ll_tran_desc).isShown());
        tap(home.findViewById(R.id.fl_tab_b));
        // Switching tab swaps the trade summary for the food order summary.
        assertFalse(home.findViewById(R.id.ll_tran_desc).isShown());
        assertTrue(home.findViewById(R.id.tv_food_desc).isShown());
        await("the store's orders in progress", () -> "1".equals(ticker(home, R.id.foodNum)));
        tap(home.findViewById(R.id.tv_food_desc));
        // The food order page's address comes in the INTENT_PUT_KEY_WEB_URL extra, not in
        // fragment_args.
        assertEquals(server.baseUrl() + "h5/foodOrder", awaitStarted(main).getStringExtra("INTENT_PUT_KEY_WEB_URL"));
    }

    @Test
    public void pickingABranchShowsThatBranchsFigures() {
        MainAct main = loginToMain("boss", "Boss@123").get();
        View home = main.findViewById(R.id.view_page);
        await("today's figures", () -> "54.50".equals(ticker(home, R.id.tranAmt)));
        tap(home.findViewById(R.id.title));
        Intent list = awaitStarted(main);
        assertEquals(LSStoreListFrg.class.getName(), list.getStringExtra("fragment_classname"));
        FrgActivity branches = Robolectric.buildActivity(FrgActivity.class, list).setup().get();
        RecyclerView rows = rows(branches.findViewById(android.R.id.content), R.id.rv_store);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertTrue(holds(rows.getChildAt(0), "全部分店"));
        assertTrue(holds(rows.getChildAt(2), "示例便利店（东区分店）"));
        // Picking the third row, the east branch, returns to home with that branch's title and
        // figures.
        tap(rows.getChildAt(2).findViewById(R.id.tv_store_name));

        await("the branch's title", () -> "示例便利店（东区分店）".equals(((TextView) home.findViewById(R.id.title)).getText().toString()));
        // The branch has no trades today: 0.00, the empty text and no rows.
        await("the branch's figures", () -> "0.00".equals(ticker(home, R.id.tranAmt)));
        assertEquals("今日暂无交易", ((TextView) home.findViewById(R.id.tv_empty_bill)).getText().toString());
        assertEquals(0, rows(home, R.id.recycle_view).getChildCount());

        // the picker opened again and rebuilt, as when the phone is turned, lists "全部分店" once
        tap(home.findViewById(R.id.title));
        ActivityController<FrgActivity> again = Robolectric.buildActivity(FrgActivity.class, awaitStarted(main)).setup();
        // recreate tears the picker down and builds it again, which runs its list setup a second
        // time.
        again.recreate();
        rows = rows(again.get().findViewById(android.R.id.content), R.id.rv_store);
        assertEquals(3, rows.getAdapter().getItemCount());
    }
}

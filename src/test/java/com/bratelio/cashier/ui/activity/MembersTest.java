/*
 * Covers member management by walking from login through MainAct's "智慧经营" tile into SmartManageAct
 * and MemberManageAct, then into a member card and its record screens, against the server from
 * Backend.start(). The test carries the user from screen to screen itself: next takes the intent a
 * screen started, and open builds that activity with Robolectric. The shell field keeps the
 * MainAct controller so closeMain can end it after each test, and JUnit's fresh instance per test
 * leaves it null until hub runs.
 */
package com.bratelio.cashier.ui.activity;

import static com.bratelio.cashier.testing.Backend.tap;
import static com.bratelio.cashier.testing.Backend.await;
import static com.bratelio.cashier.testing.Backend.pageOf;
import static com.bratelio.cashier.testing.Backend.screenOf;
import static com.bratelio.cashier.testing.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratelio.cashier.testing.Backend;
import com.generic_oem.cashier.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Member management from the smart-management hub: the store's members, paging, search, a card and its records. */
@RunWith(RobolectricTestRunner.class)
public class MembersTest {
    private static StubServer server;
    /**
     * One-slot holder that next's lambda writes into, shared by every call, so it holds the last
     * intent taken.
     */
    private final Intent[] started = new Intent[1];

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

    private Intent next(Activity activity) {
        // Each call removes the intent it returns, so a chain of calls follows the screens in the
        // order they were started.
        await("a screen to open", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }



    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume with the intent's extras
        // before it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }


    private static RecyclerView laidOut(Activity a, int id) {
        // Finds the view by id, casts it and passes it through Backend.laidOut before its rows are
        // read or tapped.
        return Backend.laidOut((RecyclerView) a.findViewById(id));
    }

    private org.robolectric.android.controller.ActivityController<MainAct> shell;

    /** ends the home screen, so that its polls do not outlive the test */
    @org.junit.After
    public void closeMain() {
        // Null when a test failed before hub built MainAct.
        if (shell != null) {
            shell.pause().stop().destroy();
        }
    }

    /** logs in, opens the home screen and taps "智慧经营" */
    private SmartManageAct hub(String account, String password) {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_account)).setText(account);
        ((EditText) login.findViewById(R.id.edt_psw)).setText(password);
        tap(login.findViewById(R.id.btn_confirm));
        // The intent login started is the one MainAct is built from, so login's extras reach it.
        shell = Robolectric.buildActivity(MainAct.class, next(login)).setup();
        MainAct main = shell.get();
        // The tile only shows once the home data has arrived, so tapping before this would hit a
        // hidden view.
        await("智慧经营 on the home (89)", () -> main.findViewById(R.id.rel_item5).isShown());
        tap(main.findViewById(R.id.rel_item5));
        Intent intent = next(main);
        // Fails unless the tile opened SmartManageAct, before that screen is built from the same
        // intent.
        assertEquals(SmartManageAct.class.getName(), screenOf(intent));
        return open(SmartManageAct.class, intent);
    }

    private MemberManageAct members(String account, String password) {
        // The hub comes first, because MemberManageAct is only reached from its member tile.
        SmartManageAct hub = hub(account, password);
        tap(hub.findViewById(R.id.rel_member_manage));
        return open(MemberManageAct.class, next(hub));
    }

    @Test
    public void bossPagesTheDefaultStoresMembersAndOpensACard() {
        MemberManageAct members = members("boss", "Boss@123");
        // 145 names the default store, 96 its first page of ten
        await("the first page", () -> "共12位会员".equals(text(members, R.id.tv_member_num)));
        assertEquals("人民路店", text(members, R.id.tv_select_store));
        RecyclerView rows = laidOut(members, R.id.recycleView);
        // The first page holds ten rows.
        assertEquals(10, rows.getAdapter().getItemCount());
        // scrolled to the end: page 2 holds a shared account (two cards) and one more, then the footer
        members.onScroll();
        // Fourteen counts the ten first-page rows, the shared account's two cards, one more member
        // and the footer.
        await("the second page", () -> rows.getAdapter().getItemCount() == 14);
        // a search starts again from page 1, and the next page follows it
        tap(members.findViewById(R.id.tv_search));
        // Falling back to ten shows that the search replaced the list rather than appending to it.
        await("the first page again", () -> rows.getAdapter().getItemCount() == 10);
        members.onScroll();
        await("the second page again", () -> rows.getAdapter().getItemCount() == 14);

        // Row index 10 is the first entry that came with page 2.
        tap(Backend.row(laidOut(members, R.id.recycleView), 10));
        MemberCardDetailAct card = open(MemberCardDetailAct.class, next(members));
        // The null check keeps the poll from failing while the card screen's view is not yet
        // found.
        await("the card's balance", () -> card.findViewById(R.id.tv_frozenAmt) != null
                && "¥100.00".equals(text(card, R.id.tv_frozenAmt)));
        assertEquals("¥1200.00", text(card, R.id.tv_balance));
        assertEquals("13700000002", text(card, R.id.tv_iphone_number));
        await("the coupons", () -> "1张".equals(text(card, R.id.tv_coupon_number)));

        tap(card.findViewById(R.id.rel_balance_record));
        BalanceRecordAct balance = open(BalanceRecordAct.class, next(card));
        await("the balance records", () -> "4".equals(text(balance, R.id.tv_total_num)));
        assertEquals("1800.00", text(balance, R.id.tv_total_amount));

        tap(card.findViewById(R.id.rel_stored_record));
        StoredRecordAct stored = open(StoredRecordAct.class, next(card));
        await("the stored-value records", () -> "2".equals(text(stored, R.id.tv_total_num))
                && laidOut(stored, R.id.rv_stored_record).getChildCount() > 0);
        assertEquals("1500.00", text(stored, R.id.tv_total_amount));
        tap(Backend.row(laidOut(stored, R.id.rv_stored_record), 0));
        // A stored-value row opens an H5 page. The query has to carry the pay type, with tranIdent
        // and payBalance empty.
        assertTrue(pageOf(next(stored)).contains("&payType=WECHAT&tranIdent=&payBalance=&creDt="));

        tap(card.findViewById(R.id.rel_balance_refund));
        String refund = pageOf(next(card));
        // The URL is the assertion message, so a failure shows which address was built.
        assertTrue(refund, refund.contains("vipUserId=V1002") && refund.contains("storeId=S0001"));
    }

    @Test
    public void managerSearchesOnlyHisStoreByPhone() {
        // The manager sees his own store's twelve members.
        MemberManageAct members = members("manager", "Manager@123");
        await("the store's members", () -> "共12位会员".equals(text(members, R.id.tv_member_num)));
        // 东区店's member is not in his store
        ((EditText) members.findViewById(R.id.editText)).setText("13700000021");
        tap(members.findViewById(R.id.tv_search));
        await("no member", () -> "共0位会员".equals(text(members, R.id.tv_member_num)));
        ((EditText) members.findViewById(R.id.editText)).setText("0000005");
        tap(members.findViewById(R.id.tv_search));
        await("one member", () -> "共1位会员".equals(text(members, R.id.tv_member_num)));

        tap(members.findViewById(R.id.tv_select_store));
        // For a manager the store selector opens no screen.
        assertNull(shadowOf(members).getNextStartedActivity());
    }
}

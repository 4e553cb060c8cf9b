package com.bratelio.cashier.ui.activity;

import static com.bratelio.cashier.testing.Backend.await;
import static org.junit.Assert.assertEquals;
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

import com.bratelio.cashier.google.zxing.activity.CaptureActivity;
import com.bratelio.cashier.testing.Backend;
import com.bratelio.cashier.ui.fragment.WebFrg;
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

/** Smart management, marketing, the poster, the salesman and group-buy vouchers, from home's "智慧经营". */
@RunWith(RobolectricTestRunner.class)
public class SmartManageTest {
    private static StubServer server;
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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private Intent next(Activity activity) {
        await("a screen to open", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static String screenOf(Intent intent) {
        String fragment = intent.getStringExtra("fragment_classname");
        return fragment != null ? fragment : intent.getComponent().getClassName();
    }

    /** the address a WebFrg screen was opened with */
    private static String pageOf(Intent intent) {
        Bundle args = intent.getBundleExtra("fragment_args");
        String[] extra = args == null ? null : args.getStringArray("fragment_extra");
        return extra != null ? extra[0] : intent.getStringExtra("INTENT_PUT_KEY_WEB_URL");
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static RecyclerView laidOut(Activity a, int id) {
        RecyclerView rows = a.findViewById(id);
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), 0);
        rows.layout(0, 0, 720, 4000);
        return rows;
    }

    /** logs in, opens the home screen and taps "智慧经营" */
    private SmartManageAct hub(String account, String password) {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_account)).setText(account);
        ((EditText) login.findViewById(R.id.edt_psw)).setText(password);
        login.findViewById(R.id.btn_confirm).performClick();
        MainAct main = open(MainAct.class, next(login));
        main.findViewById(R.id.rel_item5).performClick();
        Intent intent = next(main);
        assertEquals(SmartManageAct.class.getName(), screenOf(intent));
        return open(SmartManageAct.class, intent);
    }

    @Test
    public void hubShowsTheMerchantsModulesAndRoutesItsTiles() {
        SmartManageAct hub = hub("boss", "Boss@123");
        // 146: invoice in service, about to expire
        await("the invoice status", () -> text(hub, R.id.tv_invoice_desc).startsWith("服务周期："));
        RecyclerView tiles = laidOut(hub, R.id.recycle_view);
        await("the platforms", () -> tiles.getAdapter().getItemCount() == 4);
        laidOut(hub, R.id.recycle_view);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.group_coupon).getVisibility());

        // 01 is not bound: 130 gives its authorisation page
        tiles.getChildAt(1).findViewById(R.id.tv_open).performClick();
        assertTrue(pageOf(next(hub)).contains("h5/groupbuy/auth?platform=01&mno=M100000001&isShowNavBar=false"));
        // 02 was refused: the detail page with the server's message
        tiles.getChildAt(2).findViewById(R.id.tv_open).performClick();
        assertTrue(pageOf(next(hub)).contains("smart/authDetail?platform=02&matchResult=2"));
        // 00 is usable: the voucher scanner
        tiles.getChildAt(0).findViewById(R.id.tv_open).performClick();
        Intent scan = next(hub);
        assertEquals(CaptureActivity.class.getName(), screenOf(scan));
        assertEquals(503, scan.getIntExtra("frm", 0));

        hub.findViewById(R.id.rl_receipt).performClick();
        assertTrue(pageOf(next(hub)).contains("h5/receipt/list?mno=M100000001"));
        hub.findViewById(R.id.rl_invoice_manager).performClick();
        assertTrue(pageOf(next(hub)).contains("h5/invoice/mElectricityAccountManage"));
        hub.findViewById(R.id.rel_smart_manage).performClick();
        assertEquals(SmartMarketBossActivity.class.getName(), screenOf(next(hub)));
    }
}

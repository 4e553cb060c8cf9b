/*
 * Runs the real login and logout screens under Robolectric against a StubServer that
 * Backend.start() brings up once for the whole class and that is stopped after the last test. Each
 * test builds an activity, types into its fields and taps its buttons. It then uses awaitStarted
 * to wait for the next activity that screen starts, and either checks that intent with screenOf or
 * builds the next screen from it. Results are read from Applict.inst(), the app-wide object that
 * holds the logged-in user and its role. Every test talks to the same server object, so anything
 * it keeps, such as issued SMS codes or sessions, stays in place between tests.
 */
package com.bratelio.cashier.ui.activity;

import static com.bratelio.cashier.testing.Backend.tap;
import static com.bratelio.cashier.testing.Backend.await;
import static com.bratelio.cashier.testing.Backend.screenOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.bratelio.cashier.Applict;
import com.bratelio.cashier.testing.Backend;
import com.bratelio.cashier.ui.fragment.AccountListFrg;
import com.bratelio.cashier.ui.fragment.SettingFrg;
import com.generic_oem.cashier.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Logging in and out against the stand-in backend, through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static StubServer server;
    /**
     * A one-element array lets the lambda in awaitStarted store the intent it finds, since a
     * lambda cannot assign a local variable.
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

    /**
     * Robolectric gives each test a fresh application, so this grant is repeated before every test
     * instead of once beside the server.
     */
    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
    }

    /**
     * Polls until the activity has started another one. getNextStartedActivity removes the intent
     * it returns, so repeated calls yield the started screens in order.
     */
    private Intent awaitStarted(Activity activity) {
        await("a screen to open", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }


    /**
     * Returns as soon as confirm is tapped, without waiting; each caller awaits whatever outcome
     * it expects.
     */
    private LoginAct typeLogin(String account, String password) {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_account)).setText(account);
        ((EditText) login.findViewById(R.id.edt_psw)).setText(password);
        tap(login.findViewById(R.id.btn_confirm));
        return login;
    }

    @Test
    public void passwordLoginReachesMain() {
        LoginAct login = typeLogin("boss", "Boss@123");
        assertEquals(MainAct.class.getName(), screenOf(awaitStarted(login)));
        assertEquals("1", Applict.inst().getUserInfo().roleId);
    }

    @Test
    public void savedAccountsKeepANameInsideAnother() {
        // Each awaitStarted makes sure one login has finished before the next begins, so the
        // saved-account order is fixed.
        awaitStarted(typeLogin("fruitboss", "Fruitboss@123"));
        awaitStarted(typeLogin("boss", "Boss@123"));
        // the next login screen offers both, the latest first
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        // Because "boss" is a substring of "fruitboss", this checks that the shorter name is kept
        // as its own entry rather than being merged into the longer one.
        assertEquals("boss", ((EditText) login.findViewById(R.id.edt_account)).getText().toString());
        tap(login.findViewById(R.id.ib_drop));
        // The popup list only exists after ib_drop has been tapped.
        ListAdapter names = login.popupWindow.getListView().getAdapter();
        assertEquals(2, names.getCount());
        // Position 0 holds the latest login, "boss", so the earlier account comes second.
        assertEquals("fruitboss", names.getItem(1));
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        typeLogin("boss", "wrong");
        await("the server's answer", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Applict.inst().getUserInfo());
    }

    @Test
    public void emptyPasswordIsRefusedByTheApp() {
        LoginAct login = typeLogin("boss", "");
        // With an empty password the button stays disabled, so the tap starts nothing.
        assertFalse(login.findViewById(R.id.btn_confirm).isEnabled());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void smsCodeLoginReachesMain() {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        tap(login.findViewById(R.id.tv_changelogin));
        ((EditText) login.findViewById(R.id.edt_phone)).setText("13800000003");
        tap(login.findViewById(R.id.tv_getvercode1));
        // The server records each code it issues, so the test reads the code from the server
        // instead of receiving an SMS.
        await("the SMS code", () -> server.smsCodeFor("13800000003") != null);
        ((EditText) login.findViewById(R.id.edt_vercode)).setText(server.smsCodeFor("13800000003"));
        tap(login.findViewById(R.id.btn_confirm));
        assertEquals(MainAct.class.getName(), screenOf(awaitStarted(login)));
        assertEquals("3", Applict.inst().getUserInfo().roleId);
    }

    @Test
    public void accountWithSeveralRolesChoosesOne() {
        LoginAct login = typeLogin("multi", "Multi@123");
        Intent chooser = awaitStarted(login);
        assertEquals(AccountListFrg.class.getName(), screenOf(chooser));

        FrgActivity list = Robolectric.buildActivity(FrgActivity.class, chooser).setup().get();
        RecyclerView rows = Backend.laidOut((RecyclerView) list.findViewById(R.id.myrv_account_list));
        assertEquals(3, rows.getAdapter().getItemCount());
        // The third of the three rows carries role "3".
        tap(rows.getChildAt(2).findViewById(R.id.rl_account));
        assertEquals(MainAct.class.getName(), screenOf(awaitStarted(list)));
        assertEquals("3", Applict.inst().getUserInfo().roleId);
    }

    @Test
    public void logoutFromSettingsReturnsToLogin() {
        // Reuses the password test to get a logged-in user.
        passwordLoginReachesMain();
        FrgActivity settings = Robolectric.buildActivity(FrgActivity.class,
                new Intent().putExtra("fragment_classname", SettingFrg.class.getName())).setup().get();
        tap(settings.findViewById(R.id.btn_exit));
        assertEquals(LoginAct.class.getName(), screenOf(awaitStarted(settings)));
        await("the user to be cleared", () -> Applict.inst().getUserInfo() == null);
    }

    @Test
    public void expiredSessionReturnsToLogin() {
        passwordLoginReachesMain();
        // From here on, the server rejects every existing session, so the account list's first
        // request comes back as expired.
        server.expireAllSessions();
        Bundle manage = new Bundle();
        manage.putInt("fragment_extra1", 1);
        FrgActivity accounts = Robolectric.buildActivity(FrgActivity.class, new Intent()
                .putExtra("fragment_classname", AccountListFrg.class.getName())
                .putExtra("fragment_args", manage)).setup().get();
        assertEquals(LoginAct.class.getName(), screenOf(awaitStarted(accounts)));
        await("the session to be dropped", () -> !Applict.inst().isLogin());
    }
}

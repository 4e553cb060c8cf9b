/*
 * Exercises the account screens of the cashier app under Robolectric against one stub backend that
 * is started before all tests of the class and stopped after them. It covers first login and its
 * password page, forgotten password, a restart in the middle of first login, switching and hiding
 * roles, changing the bound phone, and auto-login from a web page. Each flow types into real
 * views, taps them through the window, then waits on the main looper for the next started
 * activity, which the test opens itself as FrgActivity with that intent's extras. Web pages are
 * driven by calling the WebFrg object a page's script sees as Sxp, and a page's own backend calls
 * are sent straight to the stub with HttpURLConnection.
 */
package com.bratelio.cashier.ui.activity;

import static com.bratelio.cashier.testing.Backend.await;
import static com.bratelio.cashier.testing.Backend.screenOf;
import static com.bratelio.cashier.testing.Backend.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratelio.cashier.Applict;
import com.bratelio.cashier.testing.Backend;
import com.bratelio.cashier.utils.PreferenceUtils;
import com.bratelio.cashier.ui.fragment.AccountListFrg;
import com.bratelio.cashier.ui.fragment.HiddenSetFrg;
import com.bratelio.cashier.ui.fragment.VerInfoFrg;
import com.bratelio.cashier.ui.fragment.VerOrModifyPhoneFrg;
import com.bratelio.cashier.ui.fragment.WebFrg;
import com.generic_oem.cashier.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** The account jobs after logging in: first login, forgotten password, roles, bound phone, a page's auto-login. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    private static StubServer server;
    /**
     * One-slot holder that lets the await lambda hand out the intent; every awaitStarted call
     * reuses it.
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
        // Granted again before each test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
    }

    private Intent awaitStarted(Activity activity) {
        // getNextStartedActivity pops, so each call returns the next screen the activity opened
        // after the last one taken.
        await("a screen to open", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }


    /**
     * Returns the login screen without waiting, so callers can check what it opened or whether it
     * finished.
     */
    private LoginAct typeLogin(String account, String password) {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_account)).setText(account);
        ((EditText) login.findViewById(R.id.edt_psw)).setText(password);
        tap(login.findViewById(R.id.btn_confirm));
        return login;
    }

    /** logs in through LoginAct and, for an account with several roles, picks the first in the chooser */
    private void login(String account, String password) {
        Intent next = awaitStarted(typeLogin(account, password));
        // An account with several roles goes to AccountListFrg first; tapping the first row's
        // account area picks that role, and the chooser then opens MainAct.
        if (AccountListFrg.class.getName().equals(screenOf(next))) {
            FrgActivity chooser = open(next);
            tap(rows(chooser, R.id.myrv_account_list).getChildAt(0).findViewById(R.id.rl_account));
            next = awaitStarted(chooser);
        }
        // Any other route, such as the first-login page, fails here.
        assertEquals(MainAct.class.getName(), screenOf(next));
    }

    private static FrgActivity open(Intent intent) {
        // Robolectric does not launch started intents, so FrgActivity is built from the intent;
        // its fragment_classname and fragment_args extras decide the fragment.
        return Robolectric.buildActivity(FrgActivity.class, intent).setup().get();
    }

    private static FrgActivity openPage(String url) {
        return open(new Intent().putExtra("fragment_classname", WebFrg.class.getName()).putExtra("fragment_args", WebFrg.setBundle(url)));
    }

    private static RecyclerView rows(Activity activity, int id) {
        RecyclerView rows = activity.findViewById(id);
        // Pending main-thread work runs before the list is checked as shown.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue("the list is on screen", rows.isShown());
        return rows;
    }

    /**
     * Depth-first search of the view tree for the first platform WebView, returning null when
     * there is none.
     */
    private static android.webkit.WebView webView(View v) {
        if (v instanceof android.webkit.WebView) {
            return (android.webkit.WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.webkit.WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    /** the object that WebFrg gave the page's script as "Sxp" */
    private static WebFrg sxp(Activity page) {
        return (WebFrg) shadowOf(webView(page.getWindow().getDecorView())).getJavascriptInterface("Sxp");
    }

    private static String loadedUrl(Activity page) {
        // webUrl is the fragment's own field, read directly to learn which address the page was
        // given.
        return sxp(page).webUrl;
    }

    /** what a page's own script sends to the backend */
    private JsonObject pageRequest(int code, String token, String body) throws Exception {
        // Posts to "api/" plus the code, so 9001 goes to baseUrl + "api/9001"; like the h5
        // addresses checked below, this relies on baseUrl ending with a slash.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "api/" + code).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The token header is sent only when given; the code 1 login call sends none.
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The reply body is parsed as UTF-8 JSON; for an error status, HttpURLConnection's
        // getInputStream throws and the test fails.
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** the dialog now showing that holds this view */
    private static Dialog awaitDialog(int viewId) {
        // Every shown dialog is scanned on each poll, and the last showing match in the list wins.
        Dialog[] found = new Dialog[1];
        await("a dialog", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(viewId) != null) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void awaitToast(String text) {
        // Waits until the latest toast has exactly this text, since the toast follows a reply that
        // arrives asynchronously.
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void forgotPasswordOpensItsPage() {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        tap(login.findViewById(R.id.tv_forgot_pw));
        FrgActivity page = open(awaitStarted(login));
        // The forgotten-password link opens a web page at the stub's h5/forgotPassword address.
        assertEquals(server.baseUrl() + "h5/forgotPassword", loadedUrl(page));
    }

    @Test
    public void firstLoginChangesPasswordThenOpensMain() throws Exception {
        LoginAct login = typeLogin("newbie", "Newbie@123");
        Intent next = awaitStarted(login);
        // newbie's first login opens the WebFrg password page instead of MainAct.
        assertEquals(WebFrg.class.getName(), screenOf(next));
        FrgActivity page = open(next);
        assertEquals(server.baseUrl() + "h5/firstLogin", loadedUrl(page));

        // The token was stored by the login and is sent with the page's requests.
        String token = Applict.inst().getUserInfo().token;
        // A too-short new password is refused with code 1015 and a valid one accepted with 0000,
        // posted as the page's own script would send them.
        assertEquals("1015", pageRequest(9001, token, "{\"newPwd\":\"short1\"}").get("code").getAsString());
        assertEquals("0000", pageRequest(9001, token, "{\"newPwd\":\"Changed@2024\"}").get("code").getAsString());
        // Once the page reports step 10 with 1, the app opens MainAct and finishes the login
        // screen it came from.
        sxp(page).stepTo(10, "1");
        assertEquals(MainAct.class.getName(), screenOf(awaitStarted(page)));
        assertTrue(login.isFinishing());
        // The stored firstLogin flag changes to 02.
        assertEquals("02", Applict.inst().getUserInfo().firstLogin);

        // Logging in again directly with the new password shows that the server kept both the
        // password and the changed flag.
        JsonObject again = pageRequest(1, null, "{\"loginAcc\":\"newbie\",\"loginPwd\":\"Changed@2024\"}");
        assertEquals("02", again.getAsJsonObject("data").get("firstLogin").getAsString());
    }

    @Test
    public void laterStartBeforeThePasswordChangeReturnsToItsPage() {
        // what a login that left before changing the password stored
        PreferenceUtils.putToFile(RuntimeEnvironment.getApplication(), "tech_shared", "user_info", "{\"token\":\"t6\",\"firstLogin\":\"00\",\"roleId\":\"3\"}");
        // Both application flags are preset so that the splash's next screen is the page under
        // test.
        PreferenceUtils.putToFile(RuntimeEnvironment.getApplication(), "application", "userAgreement", false);
        PreferenceUtils.putToFile(RuntimeEnvironment.getApplication(), "application", "guide", false);
        // The splash reads the stored user whose firstLogin is 00 and reopens the first-login
        // page.
        SplashAct splash = Robolectric.buildActivity(SplashAct.class).setup().get();
        FrgActivity page = open(awaitStarted(splash));
        assertEquals(server.baseUrl() + "h5/firstLogin", loadedUrl(page));
    }

    @Test
    public void switchRoleFromAccountManagement() {
        login("multi", "Multi@123");
        String before = Applict.inst().getUserInfo().userId;
        FrgActivity page = openPage(server.baseUrl() + "h5/mine");
        // Step 40 on the mine page opens account management as AccountListFrg.
        sxp(page).stepTo(40, "");
        Intent manage = awaitStarted(page);
        assertEquals(AccountListFrg.class.getName(), screenOf(manage));
        FrgActivity list = open(manage);
        // Waits for the three roles to load; the rows are fetched again on each poll.
        await("the roles", () -> rows(list, R.id.myrv_account_list).getAdapter().getItemCount() == 3);
        RecyclerView rows = rows(list, R.id.myrv_account_list);
        assertTrue(list.findViewById(R.id.tv_hidden_set2).isShown());
        tap(rows.getChildAt(0).findViewById(R.id.rl_account));
        // Tapping the role already in use only shows a toast and opens nothing.
        assertEquals("当前账号无需切换", ShadowToast.getTextOfLatestToast());

        // The third role asks for confirmation naming its store; confirming opens MainAct as role
        // 3 with a different userId.
        tap(rows.getChildAt(2).findViewById(R.id.rl_account));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) ask.findViewById(R.id.tv_msg)).getText().toString().contains("东区店"));
        tap(ask.findViewById(R.id.btn_confirm));
        assertEquals(MainAct.class.getName(), screenOf(awaitStarted(list)));
        assertEquals("3", Applict.inst().getUserInfo().roleId);
        assertTrue(!before.equals(Applict.inst().getUserInfo().userId));
    }

    @Test
    public void accountWithoutPhoneIsAskedToBindOne() {
        login("nophone", "Nophone@123");
        FrgActivity page = openPage(server.baseUrl() + "h5/mine");
        // The same step 40, but an account without a bound phone gets a dialog instead of the
        // list.
        sxp(page).stepTo(40, "");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) ask.findViewById(R.id.tv_msg)).getText().toString().contains("尚未绑定手机"));
        // Confirming the dialog opens the bind-phone page.
        tap(ask.findViewById(R.id.btn_confirm));
        FrgActivity bind = open(awaitStarted(page));
        assertEquals(server.baseUrl() + "h5/bindPhone", loadedUrl(bind));
    }

    @Test
    public void hiddenRoleLeavesTheChooser() {
        login("multi", "Multi@123");
        Bundle manage = new Bundle();
        manage.putInt("fragment_extra1", 1);
        // Opens AccountListFrg directly with fragment_extra1 set to 1 and uses its hidden-set
        // link.
        FrgActivity list = open(new Intent().putExtra("fragment_classname", AccountListFrg.class.getName()).putExtra("fragment_args", manage));
        tap(list.findViewById(R.id.tv_hidden_set2));
        Intent hidden = awaitStarted(list);
        assertEquals(HiddenSetFrg.class.getName(), screenOf(hidden));
        FrgActivity set = open(hidden);
        await("the roles", () -> rows(set, R.id.myrv_account_list).getAdapter().getItemCount() == 3);
        // Hiding the third role adds a separator row, so three roles become four rows.
        tap(rows(set, R.id.myrv_account_list).getChildAt(2).findViewById(R.id.btn_set));
        // two shown, the separator, one hidden
        await("the hidden role", () -> rows(set, R.id.myrv_account_list).getAdapter().getItemCount() == 4);
        // Hiding the second row as well; the wait ends once row 1 is the separator, which has no
        // btn_set.
        tap(rows(set, R.id.myrv_account_list).getChildAt(1).findViewById(R.id.btn_set));
        // one shown, the separator, two hidden
        await("a second hidden role", () -> rows(set, R.id.myrv_account_list).getChildAt(1).findViewById(R.id.btn_set) == null);
        // Row 3, the last hidden role, now offers to unhide.
        assertEquals("取消隐藏", ((TextView) rows(set, R.id.myrv_account_list).getChildAt(3).findViewById(R.id.btn_set)).getText().toString());
        // Hiding the only role still shown is refused.
        tap(rows(set, R.id.myrv_account_list).getChildAt(0).findViewById(R.id.btn_set));
        assertEquals("至少保留1个角色", ShadowToast.getTextOfLatestToast());

        // the next login goes straight in with the one role left; then both come back
        login("multi", "Multi@123");
        // With one role left, the login skips the chooser and lands on role 1.
        assertEquals("1", Applict.inst().getUserInfo().roleId);
        // The saved hidden-set intent is opened again as a new screen.
        FrgActivity again = open(hidden);
        await("the hidden roles", () -> rows(again, R.id.myrv_account_list).getAdapter().getItemCount() == 4);
        // Unhiding one role moves the separator to row 2.
        tap(rows(again, R.id.myrv_account_list).getChildAt(3).findViewById(R.id.btn_set));
        await("one role back", () -> rows(again, R.id.myrv_account_list).getChildAt(2).findViewById(R.id.btn_set) == null);
        // Unhiding the other removes the separator, leaving three rows.
        tap(rows(again, R.id.myrv_account_list).getChildAt(3).findViewById(R.id.btn_set));
        await("both roles back", () -> rows(again, R.id.myrv_account_list).getAdapter().getItemCount() == 3);
    }

    @Test
    public void changeBoundPhoneInTwoSteps() throws Exception {
        login("boss", "Boss@123");
        String userId = Applict.inst().getUserInfo().userId;
        FrgActivity page = openPage(server.baseUrl() + "h5/mine");
        // Opens the phone-change fragment the way a page does, by class name with a platformList
        // of extras, passing fragment_extra as 1.
        sxp(page).openPageFromClass("{\"Android\":\"" + VerOrModifyPhoneFrg.class.getName()
                + "\",\"platformList\":[{\"name\":\"fragment_extra\",\"value\":\"1\"}]}");
        FrgActivity step1 = open(awaitStarted(page));
        // Step one shows the original phone the stub holds for boss.
        assertEquals("原手机号: 13800000001", ((TextView) step1.findViewById(R.id.tv_oriphone)).getText().toString());
        // A seven-digit number is refused before any SMS code is asked for.
        type(step1, R.id.edt_phone, "1380000");
        tap(step1.findViewById(R.id.btn_vercode));
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(step1, R.id.edt_phone, "13800000001");
        tap(step1.findViewById(R.id.btn_vercode));
        // The stub records the SMS code it issued for each phone.
        await("the SMS code", () -> server.smsCodeFor("13800000001") != null);
        // A wrong code is refused before the second step opens.
        type(step1, R.id.edt_vercode, "123");
        tap(step1.findViewById(R.id.btn_confirm));
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        type(step1, R.id.edt_vercode, server.smsCodeFor("13800000001"));
        tap(step1.findViewById(R.id.btn_confirm));

        FrgActivity step2 = open(awaitStarted(step1));
        type(step2, R.id.edt_phone, "13800000002"); // the manager's phone
        tap(step2.findViewById(R.id.btn_vercode));
        // The new number already belongs to another account; the app asks, and the test confirms.
        Dialog ask = awaitDialog(R.id.tv_msg);
        assertTrue(((TextView) ask.findViewById(R.id.tv_msg)).getText().toString().contains("已绑定其他账号"));
        tap(ask.findViewById(R.id.btn_confirm));
        // the second SMS of the session needs the server's picture code
        Dialog captcha = awaitDialog(R.id.ib_vercode);
        ((EditText) captcha.findViewById(R.id.edt_vercode)).setText(server.captchaFor(userId));
        // The picture code is read from the stub for this user.
        tap(captcha.findViewById(R.id.btn_confirm));
        await("the new phone's SMS code", () -> server.smsCodeFor("13800000002") != null);
        type(step2, R.id.edt_vercode, server.smsCodeFor("13800000002"));
        tap(step2.findViewById(R.id.btn_confirm));
        // The success dialog appears and the stored mobile is masked.
        assertEquals("修改手机号成功", ((TextView) awaitDialog(R.id.tv_content).findViewById(R.id.tv_content)).getText().toString());
        assertEquals("138****0002", Applict.inst().getUserInfo().mobile);

        // Code 84 lists the roles with their phones; the first role's mobile must be the new
        // number, so the change reached the server.
        JsonObject roles = pageRequest(84, Applict.inst().getUserInfo().token, "{}");
        assertEquals("13800000002", roles.getAsJsonArray("data").get(0).getAsJsonObject().get("mobile").getAsString());
    }

    @Test
    public void unusableOldPhoneIsReplacedByTheHoldersIdentity() {
        login("boss", "Boss@123");
        Bundle step = new Bundle();
        // The same fragment_extra of 1 as the page passes, set on a Bundle directly.
        step.putInt("fragment_extra", 1);
        FrgActivity step1 = open(new Intent().putExtra("fragment_classname", VerOrModifyPhoneFrg.class.getName()).putExtra("fragment_args", step));
        // The link for an unusable old phone opens VerInfoFrg.
        tap(step1.findViewById(R.id.tv_oriphone_noable));
        Intent ver = awaitStarted(step1);
        assertEquals(VerInfoFrg.class.getName(), screenOf(ver));
        FrgActivity info = open(ver);
        // Waits for the card label that the stub returns.
        await("the card", () -> ((TextView) info.findViewById(R.id.tv_mec)).getText().toString().equals("农业银行(622848)"));
        tap(info.findViewById(R.id.btn_confirm));
        // An empty name is refused before any request.
        assertEquals("户名不能为空", ShadowToast.getTextOfLatestToast());
        type(info, R.id.edt_name, "王小明");
        type(info, R.id.edt_bankno, "6228481234567890123");
        type(info, R.id.edt_idno, "110101198001010012");
        tap(info.findViewById(R.id.btn_confirm));
        // A mismatching ID number gets the server's failure toast.
        awaitToast("身份信息验证失败，请核对后重试");
        type(info, R.id.edt_idno, "110101198001010011");
        tap(info.findViewById(R.id.btn_confirm));
        Intent step2 = awaitStarted(info);
        assertEquals(VerOrModifyPhoneFrg.class.getName(), screenOf(step2));
        // With the matching number the second step opens, carrying a non-empty fragment_extra2.
        assertTrue(step2.getBundleExtra("fragment_args").getString("fragment_extra2").length() > 0);
    }

    @Test
    public void pageAutoLoginOpensMain() {
        FrgActivity page = openPage(server.baseUrl() + "h5/register");
        // Step 20 takes "account,password" and logs in from the page without any login screen.
        sxp(page).stepTo(20, "cashier,Cashier@123");
        assertEquals(MainAct.class.getName(), screenOf(awaitStarted(page)));
        assertEquals("3", Applict.inst().getUserInfo().roleId);
        // The app ends up on role 3 and finishes the page.
        assertTrue(page.isFinishing());
    }
}

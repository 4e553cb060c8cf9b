/*
 * Drives a logged-in app under Robolectric against one StubServer shared by the whole class.
 * loggedIn logs in through the login screen and then follows the splash screen to the main screen;
 * the server then books trades or makes messages, and the tests wait for what shows up in
 * notifications, the home list and started services. started collects started-service intents
 * across calls, so each check sees only the starts of one class since the last check. Preferences
 * are written at the start of a test, before the screens that read them run.
 */
package com.bratelio.cashier.receiver;

import static com.bratelio.cashier.testing.Backend.tap;
import static com.bratelio.cashier.testing.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratelio.cashier.Applict;
import com.bratelio.cashier.service.PrintService;
import com.bratelio.cashier.service.VoiceAnnounceService;
import com.bratelio.cashier.testing.Backend;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.ui.activity.LoginAct;
import com.bratelio.cashier.ui.activity.MainAct;
import com.bratelio.cashier.ui.activity.SplashAct;
import com.bratelio.cashier.ui.fragment.WebFrg;
import com.bratelio.cashier.utils.DateUtils;
import com.bratelio.cashier.utils.PreferenceUtils;
import com.generic_oem.cashier.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.listener.SAEventListener;

import netstate.NetStateObserver;
import stubserver.StubServer;

/** The background jobs of a logged-in app: pushed trades and messages, the network state, the data ping. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Started once for the class, so every test's requests go to the same server.
     */
    private static StubServer server;
    /**
     * Assigned before each test from the application Robolectric provides for it.
     */
    private Application app;

    /**
     * Runs before any test, so the server is up before any screen sends a request.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        // Stops the server once all tests of the class have run.
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before any screen starts, so checks for the Wi-Fi state permission pass in every
        // test.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
    }

    /** logs in through LoginAct (which stops push), then starts the app again as a later start does; the MainAct it opens */
    private Intent loggedIn(String account, String password) {
        // Both flags are stored as false in the "application" preference file before any screen
        // starts, so the login and splash screens read a known state.
        PreferenceUtils.putToFile(app, "application", "userAgreement", false);
        PreferenceUtils.putToFile(app, "application", "guide", false);
        // setup() runs LoginAct through create, start and resume, so its fields exist and can be
        // filled in.
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_account)).setText(account);
        ((EditText) login.findViewById(R.id.edt_psw)).setText(password);
        // The login finishes later, so await repeats its check until Applict reports a logged-in
        // user.
        tap(login.findViewById(R.id.btn_confirm));
        await("the login", () -> Applict.inst().isLogin());
        Applict.inst().initJPushInterface(); // what Applict.onCreate does when a later start finds the consent stored
        // A second start: with a user now logged in, SplashAct must move on to MainAct.
        SplashAct splash = Robolectric.buildActivity(SplashAct.class).setup().get();
        Intent[] next = new Intent[1];
        // The lambda writes into next[0] because a lambda cannot assign a local variable; the wait
        // ends once SplashAct has started an activity.
        await("the main screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // The intent must target MainAct; it is returned so the caller builds MainAct with the
        // extras SplashAct gave it.
        assertEquals(MainAct.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * Intents already taken from the shadow but not yet claimed; started() leaves intents of other
     * classes here for a later call.
     */
    private final List<Intent> services = new ArrayList<>();

    /** the services of one class that the app started since the last call */
    private List<Intent> started(Class<?> service) {
        // Each getNextStartedService call removes the intent from Robolectric's queue, so all of
        // them are moved into services before filtering.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            services.add(i);
        }
        List<Intent> list = new ArrayList<>();
        for (Intent i : services) {
            if (service.getName().equals(i.getComponent().getClassName())) {
                list.add(i);
            }
        }
        // Returned intents are removed, so a second call right away gives an empty list; tests
        // call started() and ignore the result to clear earlier starts.
        services.removeAll(list);
        return list;
    }

    private List<Notification> notifications() {
        // Reads the notifications currently posted, as recorded by the shadow NotificationManager.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** the page that tapping the notification opens */
    private static String pageOf(Notification n) {
        // getSavedIntent reads the intent inside the notification's PendingIntent without sending
        // it.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // Fails the test for a notification that opens anything other than WebFrg, so only call
        // this for notifications that open a page.
        assertEquals(WebFrg.class.getName(), tap.getStringExtra("fragment_classname"));
        return tap.getBundleExtra("fragment_args").getStringArray("fragment_extra")[0];
    }

    /**
     * A paid trade for the cashier's store must appear once on the home list, once as a
     * notification, and start one announcement and one print.
     */
    @Test
    public void paidTradeIsPushedToItsStoreOnce() {
        // Builds MainAct from the intent loggedIn returned and runs it through to the resumed
        // state.
        ActivityController<MainAct> main = Robolectric.buildActivity(MainAct.class, loggedIn("cashier", "Cashier@123")).setup(); // 张收银, store S0001
        RecyclerView homeTrades = main.get().findViewById(R.id.recycle_view);
        // The home list starts with the two trades the server returns for this store; the later
        // wait for three shows that exactly one pushed trade was added.
        await("the cashier home's trades (66)", () -> homeTrades.getAdapter().getItemCount() == 2);
        // Auto-print and a printer address are stored under "sxp" so that a pushed trade also
        // starts PrintService.
        PreferenceUtils.putToFile(app, "sxp", "print_auto", true);
        PreferenceUtils.putToFile(app, "sxp", "myPrinter", "00:11:22:33:44:55");
        // Clears announcer starts left from the login, so only starts caused by the push are
        // counted below.
        started(VoiceAnnounceService.class);
        // the login screen's stop request runs the announcer, which sets up its silent channel first;
        // it ends, so that its own notification goes
        Robolectric.buildService(VoiceAnnounceService.class,
                new Intent(app, VoiceAnnounceService.class).putExtra("action", "stop")).create().startCommand(0, 1).destroy();

        // A trade under U0053 comes first; the counts of exactly one below show that it produced
        // nothing for this user.
        server.bookTrade("U0053", "8.00", "ALI"); // another store's trade: not for this user
        // The returned order number is checked later in the print data, in the notification's page
        // link and in the time shown on the home row.
        String ordNo = server.bookTrade("U0003", "12.50", "WX");
        // Exactly one notification: the U0053 trade adds none.
        await("the pushed trade", () -> notifications().size() == 1);
        // the cashier's home lists it on top (PUSH_DATA), with its time: MM-dd HH:mm:ss, which the order number starts with
        await("the pushed trade on the home", () -> homeTrades.getAdapter().getItemCount() == 3);
        // Lays the list out so its rows exist as child views before getChildAt reads them.
        Backend.laidOut(homeTrades);
        assertEquals("+12.50", ((TextView) homeTrades.getChildAt(0).findViewById(R.id.tv_monty)).getText().toString());
        // Characters 4 to 13 of the order number hold month, day, hour, minute and second in two
        // digits each, which are cut apart again into the displayed form.
        String time = ordNo.substring(4, 6) + "-" + ordNo.substring(6, 8) + " " + ordNo.substring(8, 10) + ":" + ordNo.substring(10, 12) + ":" + ordNo.substring(12, 14);
        assertEquals(time, ((TextView) homeTrades.getChildAt(0).findViewById(R.id.tv_time)).getText().toString());

        // both channels carried each push; the repeat was dropped: one announcement, one receipt
        List<Intent> voice = started(VoiceAnnounceService.class);
        assertEquals(1, voice.size());
        // amt carries the amount as booked, without the plus sign the home row shows.
        assertEquals("12.50", voice.get(0).getStringExtra("amt"));
        List<Intent> prints = started(PrintService.class);
        assertEquals(1, prints.size());
        // Only the presence of the order number in the print data is checked, not its layout.
        assertTrue(prints.get(0).getStringExtra("data").contains(ordNo));

        Notification n = notifications().get(0);
        assertEquals("收款到账", shadowOf(n).getContentTitle().toString());
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // The link joins the server's base URL, the order number, the pay type given to bookTrade
        // and creDt, which is today's date as yyyyMMdd, so the trade is taken as booked on the day
        // the test runs.
        assertEquals(server.baseUrl() + "h5/orderDetail?uuid=" + ordNo + "&payType=WX&creDt=" + today, pageOf(n));
        // and the push is seen: its channel is not the announcer's silent one
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, manager.getNotificationChannel(n.getChannelId()).getImportance());
        // Runs MainAct's teardown so it does not stay alive into later tests.
        main.pause().stop().destroy();
    }

    /**
     * Messages of each type must each produce a notification, and the announced types must start
     * the announcer with their own mode.
     */
    @Test
    public void messagesAnnounceByTheirType() {
        loggedIn("manager", "Manager@123");
        // push_escaporder is switched on before any message arrives; the type 4 message is among
        // those announced below.
        PreferenceUtils.putToFile(app, "tech_shared", "push_escaporder", true);
        // Clears announcer starts left from the login.
        started(VoiceAnnounceService.class);
        // The type 3 message carries its own page URL in msgUrl, which the page check below looks
        // for.
        server.makeMessage("U0002", 3, "{\"scene\":\"01\",\"amt\":\"30.00\",\"msgUrl\":\"" + server.baseUrl() + "h5/order?id=7\"}", "新订单", "您有新的订单");
        server.makeMessage("U0002", 4, "{\"amt\":\"18.00\"}", "逃单提醒", "有一笔订单未支付");
        server.makeMessage("U0002", 5, "{\"amt\":\"50.00\"}", "核销成功", "团购券已核销");
        server.makeMessage("U0002", 8, "{\"scene\":\"02\",\"amt\":\"100.00\"}", "会员充值", "会员充值100元");
        server.makeMessage("U0002", 9, "{\"amt\":\"42.00\"}", "点餐订单", "您有新的点餐订单");
        server.makeMessage("U0002", 2, "{}", "系统消息", "新功能上线");
        // All six messages produce a notification, the system message included, although only five
        // are announced.
        await("six notifications", () -> notifications().size() == 6);

        List<String> modes = new ArrayList<>();
        for (Intent voice : started(VoiceAnnounceService.class)) {
            modes.add(voice.getStringExtra("inMod"));
        }
        // Modes follow the order the messages were made: types 3, 4, 5, 8 and 9 give 111, 222,
        // 223, recharge and 333, and type 2 starts no announcement.
        assertEquals(List.of("111", "222", "223", "recharge", "333"), modes);
        List<String> pages = new ArrayList<>();
        for (Notification n : notifications()) {
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            // Notifications that carry no page are skipped here, since pageOf would fail on them.
            if (tap.hasExtra("fragment_args") && tap.getBundleExtra("fragment_args").containsKey("fragment_extra")) {
                pages.add(pageOf(n));
            }
        }
        // For this manager login msgUrl gains roleName=2; the pages of the other notifications are
        // not checked.
        assertTrue(pages.contains(server.baseUrl() + "h5/order?id=7&roleName=2"));
    }

    /**
     * While the network is down the no-network dialog must stay open, and once Wi-Fi is back the
     * same tap must close it.
     */
    @Test
    public void noNetworkDialogWaitsForTheNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both values are of Wi-Fi type and differ only in their state.
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Counts calls per observer method: index 0 for disconnected, 1 for mobile, 2 for Wi-Fi.
        int[] seen = new int[3];
        NetworkChangeReceiver.registerObserver(new NetStateObserver() {
            @Override public void onWifiConnected() { seen[2]++; }
            @Override public void onMobileConnected() { seen[1]++; }
            @Override public void onNetworkDisconnected() { seen[0]++; }
        });
        shadowOf(cm).setActiveNetworkInfo(down);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast before the count is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, seen[0]);

        // A page hosting WebFrg is opened while the network is down, and the no-network dialog
        // must already be showing.
        FrgActivity screen = Robolectric.buildActivity(FrgActivity.class,
                new Intent().putExtra("fragment_classname", WebFrg.class.getName()).putExtra("fragment_args", WebFrg.setBundle(server.baseUrl() + "h5/about"))).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Without a network the tap only shows a toast and leaves the dialog open.
        tap(dialog.findViewById(R.id.tv_sure));
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        shadowOf(cm).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The Wi-Fi broadcast reached the observer exactly once before the dialog is tried again.
        assertEquals(1, seen[2]);
        // With Wi-Fi up the same tap closes the dialog, and the page behind it stays open.
        tap(dialog.findViewById(R.id.tv_sure));
        assertFalse(dialog.isShowing());
        assertFalse(screen.isFinishing());
    }

    /**
     * Closing a page must send the data ping while a user is logged in.
     */
    @Test
    public void closingAPageSendsTheDataPing() {
        loggedIn("boss", "Boss@123");
        ActivityController<FrgActivity> page = Robolectric.buildActivity(FrgActivity.class,
                new Intent().putExtra("fragment_classname", WebFrg.class.getName()).putExtra("fragment_args", WebFrg.setBundle(server.baseUrl() + "h5/about"))).setup();
        // Taking the page down to destroy is what sends the ping; its result is seen only through
        // the date it stores.
        page.pause().stop().destroy();
        // Waits until the date stored under SaveMobileDate equals today's date from DateUtils.
        await("the data ping", () -> DateUtils.getToday().equals(PreferenceUtils.getStringDefault(app, "SaveMobileDate")));
    }

    /**
     * Giving consent on the splash screen must start analytics, and the later login must send both
     * the screen's own event and the user's sign-up event.
     */
    @Test
    public void consentStartsAnalyticsAndLoginSetsTheProfile() {
        SplashAct splash = Robolectric.buildActivity(SplashAct.class).setup().get();
        // Tapping the confirm button of the dialog SplashAct shows gives the consent that starts
        // analytics.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        SensorsDataAPI.sharedInstance().logout(); // the SDK outlives a test: drop a login of an earlier one
        // A copy-on-write list lets await iterate the events while the listener keeps adding to
        // them.
        List<JSONObject> events = new CopyOnWriteArrayList<>();
        SensorsDataAPI.sharedInstance().addEventListener(new SAEventListener() {
            @Override public void trackEvent(JSONObject event) { events.add(event); }
            // Only trackEvent is used; the other callbacks are left empty.
            @Override public void login() { }
            @Override public void logout() { }
            @Override public void identify() { }
            @Override public void resetAnonymousId() { }
        });
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_account)).setText("boss");
        ((EditText) login.findViewById(R.id.edt_psw)).setText("Boss@123");
        tap(login.findViewById(R.id.btn_confirm));
        // the screen's own tracker event, then the profile of the logged-in user (AnalyticsUtils.profileSet logs in as the user)
        await("the events", () -> {
            boolean click = false, signUp = false;
            for (JSONObject e : events) {
                click |= "login_button_click".equals(e.optString("event"));
                // $SignUp with login_id U0001 belongs to the boss account; both events must have
                // arrived, in any order.
                signUp |= "$SignUp".equals(e.optString("event")) && "U0001".equals(e.optString("login_id"));
            }
            return click && signUp;
        });
    }
}

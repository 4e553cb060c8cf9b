/*
 * Drives MainAct after login under Robolectric, against the server that Backend.start() brings up
 * once for the class. Each test logs in through LoginAct with a fixture account and builds the
 * MainAct from the intent the login starts. It then uses await to wait for effects the server
 * drives: tab pages, start-up dialogs, the update download, overlays, the unread dot and the poll
 * handler. The static lastMain holds the controller of the MainAct most recently started, so
 * closeMain can take it through pause, stop and destroy after every test.
 */
package com.bratelio.cashier.ui.activity;

import static com.bratelio.cashier.testing.Backend.tap;
import static com.bratelio.cashier.testing.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bratelio.cashier.Applict;
import com.bratelio.cashier.testing.Backend;
import com.bratelio.cashier.ui.fragment.WebFrg;
import com.bratelio.cashier.widget.AppRadioButton;
import com.generic_oem.cashier.R;
import com.igexin.sdk.PushManager;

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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import eventbus.EventBusHelper;
import stubserver.StubServer;

/** MainAct after login: tabs, update check, start-up prompts, renewal overlay, unread badge, poll loop. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {
    /**
     * Shared by every test in the class: created in startBackend, stopped in stopBackend, and read
     * through baseUrl() to build the addresses the assertions expect.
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
        // Robolectric gives each test a fresh application, so this grant has to be made again
        // before each test rather than once for the class.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
    }

    /**
     * Static so the static closeLastMain can reach it; null when no MainAct is live. Each
     * loginToMain overwrites it, so only the latest MainAct is ended.
     */
    private static ActivityController<MainAct> lastMain;

    /** ends the test's MainAct as Android would, so its requests and polls stop with the test */
    @After
    public void closeMain() {
        closeLastMain();
    }

    public static void closeLastMain() {
        // Steps through pause, stop and destroy in lifecycle order, then clears the field so a
        // second call does nothing.
        if (lastMain != null) {
            lastMain.pause().stop().destroy();
            lastMain = null;
        }
    }

    /** logs in through LoginAct and starts the MainAct that the login opens */
    public static ActivityController<MainAct> loginToMain(String account, String password) {
        // setup() runs create, start and resume, so the account fields exist before they are
        // filled.
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_account)).setText(account);
        ((EditText) login.findViewById(R.id.edt_psw)).setText(password);
        // The login request is answered asynchronously, so await keeps polling until LoginAct has
        // recorded an activity start.
        tap(login.findViewById(R.id.btn_confirm));
        // One-slot array because the lambda can only capture effectively final locals, yet it has
        // to hand the intent back.
        Intent[] started = new Intent[1];
        await("MainAct to open", () -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(MainAct.class.getName(), started[0].getComponent().getClassName());
        // MainAct is built from the intent login started, so any extras login put there reach it.
        // The controller is kept in lastMain for teardown.
        lastMain = Robolectric.buildActivity(MainAct.class, started[0]).setup();
        return lastMain;
    }

    /**
     * Unwraps ContextWrapper layers (dialogs are often given a theme wrapper) until an Activity is
     * reached. It returns null when the chain ends at a non-Activity, such as the application.
     */
    private static Activity activityOf(Context c) {
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    /** the showing dialog of this screen that holds this text */
    public static Dialog awaitDialog(Activity screen, String text) {
        Dialog[] found = new Dialog[1];
        // Each poll scans every dialog Robolectric has seen shown and keeps one that is still
        // showing, belongs to this screen and holds the text. Dismissed dialogs and dialogs of
        // other activities never match.
        await("a dialog with " + text, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && activityOf(d.getContext()) == screen && holds(d.getWindow().getDecorView(), text)) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Depth-first search over the view tree. Only a shown TextView counts (buttons and edit fields
     * are TextViews too), and a substring is enough, so "v4.3.4" also matches a longer title.
     */
    public static boolean holds(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (holds(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** the H5 address of a started WebFrg */
    public static String pageOf(Intent intent) {
        // Fails unless the intent hosts WebFrg, then reads the first entry of the "fragment_extra"
        // string array from the "fragment_args" bundle.
        assertEquals(WebFrg.class.getName(), intent.getStringExtra("fragment_classname"));
        return intent.getBundleExtra("fragment_args").getStringArray("fragment_extra")[0];
    }

    public static Intent awaitStarted(Activity activity) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so successive calls see successive
        // screens, and an intent read here is not seen again.
        await("a screen to open", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses, so the
        // field must be declared there.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static boolean dot(AppRadioButton tab) throws Exception {
        // Reads AppRadioButton's private showSmallDot flag; the Object result is unboxed by the
        // cast.
        return (boolean) field(tab, "showSmallDot");
    }

    @Test
    public void tabsSwitchPagesAndPushAliasIsBound() throws Exception {
        MainAct main = loginToMain("manager", "Manager@123").get();
        ViewPager pages = main.findViewById(R.id.view_page);
        tap(main.findViewById(R.id.rb_personal));
        // The personal tab maps to page index 2 of the ViewPager.
        assertEquals(2, pages.getCurrentItem());
        // Posting the tag on the event bus, as the H5 "goHome" call does, has to bring the pager
        // back to page 0.
        EventBusHelper.getInstance().post("H5 goHome", "MSG_QUICK_SWITCH_HOME_TAG");
        assertEquals(0, pages.getCurrentItem());
        // Waits until the quick-message strip shows a notice from the server before tapping it;
        // the tap must then move to page 1.
        await("the quick messages", () -> holds(main.findViewById(R.id.rel_msg_quick), "系统升级公告"));
        tap(main.findViewById(R.id.rel_msg_quick));
        assertEquals(1, pages.getCurrentItem());

        // JPushInterface's alias and tags are static fields, so get(null) reads them. The
        // manager's push alias is expected as U0002 with the "tech" tag, and the same alias on the
        // PushManager instance.
        Field alias = JPushInterface.class.getDeclaredField("alias");
        Field tags = JPushInterface.class.getDeclaredField("tags");
        alias.setAccessible(true);
        tags.setAccessible(true);
        assertEquals("U0002", alias.get(null));
        assertTrue(((Set<?>) tags.get(null)).contains("tech"));
        assertEquals("U0002", field(PushManager.getInstance(), "alias"));
    }

    @Test
    public void newerVersionOffersUpdateAndInstallsTheDownload() throws Exception {
        MainAct main = loginToMain("manager", "Manager@123").get();
        // The update dialog names the server's newer version, and the same check sets the dot on
        // the personal tab.
        Dialog update = awaitDialog(main, "v4.3.4");
        assertTrue(holds(update.getWindow().getDecorView(), "修复已知问题"));
        assertTrue(dot(main.findViewById(R.id.rb_personal)));
        // Confirming starts a DownloadManager request and shows the toast checked next.
        tap(update.findViewById(R.id.btn_confirm));
        assertEquals("正在下载,请在通知栏查看进度~", ShadowToast.getTextOfLatestToast());

        Application app = RuntimeEnvironment.getApplication();
        ShadowDownloadManager downloads = Shadow.extract(app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        // The request id is not returned to the test, so ids are tried from 0 upward. With exactly
        // one request asserted just above, the loop stops at that request.
        long id = 0;
        while (downloads.getRequest(id) == null) {
            id++;
        }
        ShadowDownloadManager.ShadowRequest shadowRequest = Shadow.extract(downloads.getRequest(id));
        assertEquals(server.baseUrl() + "h5/soft", shadowRequest.getUri().toString());
        // Marking the request successful and broadcasting its id is what makes the app start the
        // installer view intent with the APK MIME type.
        shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Intent[] install = new Intent[1];
        // The installer is started from the application context, so it is read from the
        // application's shadow, not from main.
        await("the installer", () -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // the prompt chain goes on
        awaitDialog(main, "会员储值上线");
    }

    @Test
    public void versionBelowTheMerchantsMinimumForcesTheUpdate() {
        // This account's version is below the merchant's minimum, so the dialog has no cancel
        // button.
        MainAct main = loginToMain("oldboss", "Oldboss@123").get();
        Dialog update = awaitDialog(main, "v4.3.4");
        assertEquals(View.GONE, update.findViewById(R.id.btn_cancel).getVisibility());
        tap(update.findViewById(R.id.btn_confirm));
        // The forced path shows a ProgressDialog carrying the download message instead of a toast.
        android.app.ProgressDialog progress = (android.app.ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("正在下载,请在通知栏查看进度~", shadowOf(progress).getMessage().toString());
        tap(progress.getButton(Dialog.BUTTON_POSITIVE));
        // Idling the main looper runs what the button posted; afterwards MainAct must be
        // finishing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void startUpPromptsRunInTurnAndReadNoticesClearTheBadge() throws Exception {
        // The controller is kept so the activity can be paused and resumed later, when the test
        // comes back from the member page.
        ActivityController<MainAct> controller = loginToMain("boss", "Boss@123");
        MainAct main = controller.get();
        AppRadioButton msgTab = main.findViewById(R.id.rb_tiding);
        // dot declares Exception, so the lambda rethrows failures unchecked to fit await's
        // condition.
        await("the unread dot", () -> {
            try {
                return dot(msgTab);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The start-up prompts appear one at a time: update, member stored value, withdrawal
        // signing, the agreement, the rate promotion and then the system notice. Each is dismissed
        // before the next is awaited.
        tap(awaitDialog(main, "v4.3.4").findViewById(R.id.btn_cancel));

        tap(awaitDialog(main, "会员储值上线").findViewById(R.id.btn_confirm));
        assertEquals(server.baseUrl() + "h5/activity/member", pageOf(awaitStarted(main)));
        controller.pause().resume(); // back from the page: the chain goes on

        tap(awaitDialog(main, "开通【提现】服务待签约").findViewById(R.id.btn_cancel));
        // The agreement prompt's text is taken from the app's string resource, so the match
        // follows the resource.
        String sign = main.getString(R.string.app_sign_tianque_agreement);
        tap(awaitDialog(main, sign).findViewById(R.id.btn_cancel));

        Dialog first = awaitDialog(main, "收款费率优惠活动");
        // The promotion prompt's confirm button is relabelled "了解更多".
        assertEquals("了解更多", ((TextView) first.findViewById(R.id.btn_confirm)).getText().toString());
        tap(first.findViewById(R.id.btn_cancel));
        tap(awaitDialog(main, "系统升级公告").findViewById(R.id.btn_confirm));

        // every tab change asks for the unread count again: switch until the count that follows the 112s arrives
        int[] tab = {R.id.rb_personal, R.id.rb_home};
        // Counter in a one-slot array so the lambda can advance it: poll 0 taps personal, poll 1
        // taps home, poll 2 taps personal, and so on.
        int[] taps = {0};
        await("the dot to clear", () -> {
            try {
                tap(main.findViewById(tab[taps[0]++ % 2]));
                return !dot(msgTab);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void renewalOverlayLeadsToRenewalPage() {
        MainAct main = loginToMain("boss", "Boss@123").get();
        ViewGroup content = main.findViewById(android.R.id.content);
        // The overlay text comes from a string resource, so the search follows the resource.
        String text = main.getString(R.string.sound_flow_expiration);
        await("the renewal overlay", () -> holds(content, text));
        // btn_open_setting is the overlay's button; it removes the overlay at once and opens the
        // h5/renewal page.
        tap(main.findViewById(R.id.btn_open_setting));
        assertFalse(holds(content, text));
        assertEquals(server.baseUrl() + "h5/renewal", pageOf(awaitStarted(main)));
    }

    @Test
    public void notificationsOffBringTheHint() {
        // Notifications are switched off before login, so MainAct finds them off when it starts.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        MainAct main = loginToMain("fruitboss", "Fruitboss@123").get(); // a merchant with no renewal overlay
        ViewGroup content = main.findViewById(android.R.id.content);
        await("the notification hint", () -> holds(content, "系统通知未开启"));
    }

    @Test
    public void pollConfigDrivesTheLoopAndScreenOffPausesIt() throws Exception {
        MainAct main = loginToMain("manager", "Manager@123").get();
        // Waits until the poll config the server sends is stored in the Applict singleton with a
        // selfFrequency of 60.
        await("the poll config", () -> Applict.inst().tranPollConf.selfFrequency == 60);
        // The loop is read through MainAct's private mHandler: a queued message 1002 means the
        // next poll is scheduled.
        Handler handler = (Handler) field(main, "mHandler");
        assertTrue(handler.hasMessages(1002));
        Application app = RuntimeEnvironment.getApplication();
        // After each broadcast, idling the main looper lets the receiver run. Screen off must
        // clear message 1002, and user present must queue it again.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(handler.hasMessages(1002));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(handler.hasMessages(1002));
    }
}

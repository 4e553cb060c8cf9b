/*
 * Robolectric tests of SettingFrg and the screens it opens, each starting a fresh stub server and
 * logging in as one of its accounts. The settings screen is always reached the way the app reaches
 * it: the mine page's Sxp bridge is called with stepTo(25). Navigation is followed by polling the
 * last started intent and building the next FrgActivity from it. Values saved on the server are
 * checked by reopening a screen, which reads them again. The printer test drives Robolectric's
 * Bluetooth shadows and reads the bytes written to the printer socket as GBK text.
 */
package com.bratelio.cashier.ui.fragment;

import static com.bratelio.cashier.testing.Backend.await;
import static com.bratelio.cashier.testing.Backend.screenOf;
import static com.bratelio.cashier.testing.Backend.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.app.NotificationManager;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.media.AudioManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.bratelio.cashier.testing.Backend;
import com.bratelio.cashier.utils.PreferenceUtils;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.ui.activity.LoginAct;
import com.bratelio.cashier.ui.activity.MainAct;
import com.generic_oem.cashier.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.bratelio.cashier.service.PrintService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.nio.file.Files;

import api.ApiConfig;
import stubserver.StubServer;

/** The settings page and what it opens from the page's stepTo(25), against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static StubServer server;
    /**
     * A field-level holder, so the await lambda can hand out the intent it polled.
     */
    private final Intent[] started = new Intent[1];

    /** a fresh server for each test, so that what one test saves is not the next one's start */
    @Before
    public void startBackend() throws Exception {
        server = Backend.start();
        ApiConfig.init();
        // The shadow application reports these as granted, so the app's Wi-Fi and Bluetooth
        // permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    }

    @After
    public void stopBackend() {
        // Closes the main screen that login opened, before the server stops.
        com.bratelio.cashier.ui.activity.MainShellTest.closeLastMain();
        server.stop();
    }

    private Intent awaitStarted(Activity activity) {
        await("a screen to open", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }


    private void login(String account, String password) {
        // -1 means the account has a single role, and no chooser is expected.
        login(account, password, -1);
    }

    /** logs in; an account with several roles picks the role in that row of the chooser */
    private void login(String account, String password, int role) {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_account)).setText(account);
        ((EditText) login.findViewById(R.id.edt_psw)).setText(password);
        tap(login.findViewById(R.id.btn_confirm));
        Activity from = login;
        if (role >= 0) {
            // An account with several roles gets a chooser screen between login and the main
            // screen.
            FrgActivity chooser = next(login);
            // Backend.laidOut is applied first, so rows exist before one is picked by index.
            RecyclerView rows = Backend.laidOut((RecyclerView) chooser.findViewById(R.id.myrv_account_list));
            tap(rows.getChildAt(role).findViewById(R.id.rl_account));
            from = chooser;
        }
        // Whichever screen came last, login or chooser, must be the one that opens MainAct.
        assertEquals(MainAct.class.getName(), screenOf(awaitStarted(from)));
    }

    /** the screen that the previous one opened */
    private FrgActivity next(Activity from) {
        // Consumes the previous screen's next started intent and runs the new screen through
        // setup.
        return Robolectric.buildActivity(FrgActivity.class, awaitStarted(from)).setup().get();
    }

    /** the "mine" page, whose script calls Sxp.stepTo(25) */
    private FrgActivity settingsFromPage() {
        FrgActivity page = Robolectric.buildActivity(FrgActivity.class, new Intent()
                .putExtra("fragment_classname", WebFrg.class.getName())
                .putExtra("fragment_args", WebFrg.setBundle(ApiConfig.UrlConstants.MINE_URL))).setup().get();
        // Unwraps the page's own WebView type to the platform WebView underneath, which is the one
        // Robolectric's shadow keeps the Sxp interface on.
        WebView web = (WebView) ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.webview)).getView();
        ((WebFrg) shadowOf(web).getJavascriptInterface("Sxp")).stepTo(25, "");
        FrgActivity settings = next(page);
        // The settings screen is a FrgActivity whose first fragment is SettingFrg.
        assertTrue(settings.getSupportFragmentManager().getFragments().get(0) instanceof SettingFrg);
        return settings;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void setBluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    @Test
    public void settingsPageClearsCacheAndOpensItsPages() throws Exception {
        login("boss", "Boss@123");
        File cached = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(""), "page.cache");
        // 2048 zero bytes, which the page shows as 2048 / 1024 = 2.00 KB, with two decimals.
        Files.write(cached.toPath(), new byte[2048]);
        FrgActivity settings = settingsFromPage();
        assertEquals("2.00KB", text(settings, R.id.tv_cache_size));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.v_cash_setting).getVisibility());

        tap(settings.findViewById(R.id.v_clear_chache));
        assertFalse(cached.exists());
        // Once emptied, the size is shown with one decimal and no K.
        assertEquals("0.0B", text(settings, R.id.tv_cache_size));
        assertEquals("清除完毕", ShadowToast.getTextOfLatestToast());

        tap(settings.findViewById(R.id.v_modify_pw));
        Intent page = awaitStarted(settings);
        assertEquals(ApiConfig.UrlConstants.modifyPwdUrl,
                page.getBundleExtra("fragment_args").getStringArray("fragment_extra")[0]);

        // 蓝牙未开：先请求打开，不进入打印设置
        setBluetooth(false);
        // With Bluetooth off, the printer row asks the system to turn it on and does not open the
        // printer settings.
        tap(settings.findViewById(R.id.v_printer_setting));
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, awaitStarted(settings).getAction());
        setBluetooth(true);
        tap(settings.findViewById(R.id.v_printer_setting));
        assertEquals(PrintSetFrg.class.getName(), screenOf(awaitStarted(settings)));
    }

    @Test
    public void changingThePasswordWithoutAPhoneAsksToBindOne() {
        // This account has no phone, so changing the password first offers to bind one.
        login("nophone", "Nophone@123");
        FrgActivity settings = settingsFromPage();
        tap(settings.findViewById(R.id.v_modify_pw));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        assertEquals(ApiConfig.UrlConstants.BIND_PHONE_URL,
                awaitStarted(settings).getBundleExtra("fragment_args").getStringArray("fragment_extra")[0]);
    }

    @Test
    public void collectionSettingsAreSavedOnTheServer() {
        login("boss", "Boss@123");
        FrgActivity settings = settingsFromPage();
        tap(settings.findViewById(R.id.v_cash_setting));
        FrgActivity cashier = next(settings);
        CheckBox qrCredit = cashier.findViewById(R.id.cb_qr_credit_switch);
        CheckBox instalment = cashier.findViewById(R.id.cb_switch);
        // The contract status text is the last thing the screen fills, so the checkboxes are read
        // only after it shows.
        await("the settings (116, 140)", () -> "已签约".equals(text(cashier, R.id.tv_jd_sign_status)));
        assertFalse(qrCredit.isChecked());
        assertTrue(instalment.isChecked());

        // r1 flips the QR credit switch and saves it at once.
        tap(cashier.findViewById(R.id.r1));
        await("the switch to be saved", () -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // 关闭分期需确认
        tap(cashier.findViewById(R.id.r2));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要关闭京东白条分期吗?", text(confirm, R.id.tv_msg));
        tap(confirm.findViewById(R.id.btn_cancel));
        await("the instalment switch to turn off", () -> !instalment.isChecked());

        // Reopening reads the settings from the server again, so the two checked states show what
        // was saved.
        tap(settings.findViewById(R.id.v_cash_setting));
        FrgActivity again = next(settings);
        await("the saved settings", () -> "已签约".equals(text(again, R.id.tv_jd_sign_status))
                && ((CheckBox) again.findViewById(R.id.cb_qr_credit_switch)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.cb_switch)).isChecked());

        // a merchant with no settings of its own yet: the defaults, and what its boss sets is kept
        login("newboss", "Newboss@123");
        FrgActivity own = settingsFromPage();
        tap(own.findViewById(R.id.v_cash_setting));
        FrgActivity fresh = next(own);
        await("the defaults (116, 140)", () -> "未签约".equals(text(fresh, R.id.tv_jd_sign_status)));
        assertFalse(((CheckBox) fresh.findViewById(R.id.cb_qr_credit_switch)).isChecked());
        // The latest toast already reads as a success from earlier, so only a toast shown after
        // this count proves the new save.
        int toasts = ShadowToast.shownToastCount();
        tap(fresh.findViewById(R.id.r1));
        await("the switch to be saved", () -> ShadowToast.shownToastCount() > toasts && "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // Reopened from the same settings screen to read the merchant's switch back from the
        // server.
        tap(own.findViewById(R.id.v_cash_setting));
        FrgActivity reread = next(own);
        await("the saved switch", () -> ((CheckBox) reread.findViewById(R.id.cb_qr_credit_switch)).isChecked());
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void collectionSettingRefusedByTheServerIsRolledBack() {
        // Row 0 of this account's role chooser.
        login("multi", "Multi@123", 0);
        FrgActivity settings = settingsFromPage();
        tap(settings.findViewById(R.id.v_cash_setting));
        FrgActivity cashier = next(settings);
        CheckBox qrCredit = cashier.findViewById(R.id.cb_qr_credit_switch);
        await("the settings (116, 140)", () -> "已签约".equals(text(cashier, R.id.tv_jd_sign_status)));
        int[] polls = {0};
        // The predicate only becomes true on its 26th call, which gives replies still in flight
        // time to land before the listener is attached.
        await("116's reply, sent with 140", () -> ++polls[0] > 25); // it shows nothing of its own
        // The listener can fire during the tap itself, so every change is recorded and not just
        // the final state.
        List<Boolean> states = new ArrayList<>(); // the reply may come back within the tap
        // Attached after loading, so only changes caused by the tap are recorded.
        qrCredit.setOnCheckedChangeListener((box, on) -> states.add(on));
        tap(cashier.findViewById(R.id.r1));
        await("the switch to be rolled back", () -> !qrCredit.isChecked()
                && "仅商户负责人可修改收款设置".equals(ShadowToast.getTextOfLatestToast()));
        // The box first turns on when tapped, then turns back off when the server refuses.
        assertEquals(Arrays.asList(true, false), states);
    }

    /** a device as the Bluetooth stack knows it */
    private static BluetoothDevice device(String mac, String name, int deviceClass, boolean bonded) {
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(d).setName(name);
        // BluetoothClass has no public int constructor, so it is built by reflection.
        shadowOf(d).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, deviceClass)));
        shadowOf(d).setBondState(bonded ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
        // Also marks the bond as created, alongside the bond state set above.
        shadowOf(d).setCreatedBond(bonded);
        return d;
    }

    @Test
    public void printerIsPairedSavedAndForgotten() {
        login("boss", "Boss@123");
        setBluetooth(true);
        // A device that is already paired and listed as bonded, so the printer list shows it under
        // its paired group.
        BluetoothDevice printer = device("11:22:33:44:55:66", "P58", 0x0680, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        FrgActivity settings = settingsFromPage();
        tap(settings.findViewById(R.id.v_printer_setting));
        ActivityController<FrgActivity> shown = Robolectric.buildActivity(FrgActivity.class, awaitStarted(settings)).setup();
        FrgActivity printSet = shown.get();
        assertEquals("未连接", text(printSet, R.id.tv_print_connect));
        // The auto-accept row only appears once the server's reply has arrived.
        await("the auto-accept rows (59)", () -> printSet.findViewById(R.id.rl3).getVisibility() == View.VISIBLE);
        CheckBox autoAccept = printSet.findViewById(R.id.cb_auto_rcv_ord);
        tap(autoAccept);
        // Auto-accept cannot be switched on until a printer is connected. The box stays unchecked.
        assertEquals("请先连接蓝牙打印机", ShadowToast.getTextOfLatestToast());
        assertFalse(autoAccept.isChecked());

        // GPS is reported on and fine location is granted before the printer list opens.
        shadowOf((LocationManager) printSet.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tap(printSet.findViewById(R.id.rl_printer));
        FrgActivity list = next(printSet);
        ExpandableListView printers = list.findViewById(R.id.elv_printer);
        ExpandableListAdapter rows = printers.getExpandableListAdapter();
        // Group 0 holds the bonded devices.
        await("the paired printer", () -> rows.getChildrenCount(0) == 1);
        for (BluetoothDevice found : new BluetoothDevice[]{device("22:33:44:55:66:77", "BT-80", 0x0680, false),
                device("33:44:55:66:77:88", "手机", 0x020C, false)}) {
            // Each device is announced through the same broadcast a Bluetooth discovery sends.
            list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Only the device of class 0x0680 is listed under group 1; the one of class 0x020C is left
        // out.
        assertEquals(1, rows.getChildrenCount(1));
        assertEquals("BT-80 (22:33:44:55:66:77)", ((com.bratelio.cashier.bean.BluetoothPrinter) rows.getChild(1, 0)).name);

        // Position 1 of the flattened list is the only child of group 0, since the group header
        // sits at 0.
        tap(printers.getChildAt(1)); // the paired printer, under its group
        // The connected printer is saved as "name (mac)" under myPrinter in the sxp preference
        // file.
        await("the printer to connect", () -> "P58 (11:22:33:44:55:66)".equals(
                PreferenceUtils.getStringFromFile(list, "sxp", "myPrinter", "")));
        View row = Backend.laidOut(printers).getChildAt(1);
        assertEquals("已连接", ((TextView) row.findViewById(R.id.tv_connect_sts)).getText().toString());
        // Pause and resume make the printer settings screen show the saved printer.
        shown.pause().resume();
        assertEquals("P58", text(printSet, R.id.tv_print_connect));

        // 打印测试页：示例小票写到打印机
        tap(printSet.findViewById(R.id.btn_confirm));
        Intent job = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Other services may have been started before it, so they are skipped until the
        // PrintService intent comes up.
        while (!PrintService.class.getName().equals(job.getComponent().getClassName())) {
            job = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals(1, job.getIntExtra("printType", 0));
        // The service is run by hand with start id 1, since Robolectric does not run started
        // services by itself.
        Robolectric.buildService(PrintService.class, job).create().startCommand(0, 1);
        ByteArrayOutputStream paper = new ByteArrayOutputStream();
        // Each poll drains what the socket has received so far and appends it to paper, because a
        // read consumes those bytes.
        await("the test page", () -> {
            try {
                InputStream sink = shadowOf(com.bratelio.cashier.utils.BluetoothPrinter.socket).getOutputStreamSink();
                byte[] buf = new byte[sink.available()];
                paper.write(buf, 0, sink.read(buf, 0, buf.length));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            // The whole output so far is decoded as GBK, so text that was split across polls still
            // matches.
            return new String(paper.toByteArray(), Charset.forName("GBK")).contains("付款时间: 8888-88-88 88:88:88");
        });

        tap(row.findViewById(R.id.tv_connect_sts));
        FrgActivity detail = next(list);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.v_disconnect).getVisibility());
        // Ignoring the printer removes its bond and clears the saved printer.
        tap(detail.findViewById(R.id.v_ignore));
        assertEquals("已忽略", ShadowToast.getTextOfLatestToast());
        assertEquals(BluetoothDevice.BOND_NONE, printer.getBondState());
        assertEquals("", PreferenceUtils.getStringFromFile(list, "sxp", "myPrinter", ""));
    }

    @Test
    public void broadcastSettingsFollowTheServerAndOptimise() {
        login("boss", "Boss@123");
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Volume 0 is one of the problems the self-check then finds.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        FrgActivity settings = settingsFromPage();
        tap(settings.findViewById(R.id.v_broadcast_manager));
        FrgActivity brd = next(settings);
        CheckBox cloud = brd.findViewById(R.id.cb_cloud_escaporder);
        CheckBox marketing = brd.findViewById(R.id.cb_merchant_voice_box);
        await("the speaker switches (64, 93, 89)", () -> marketing.isChecked()
                && brd.findViewById(R.id.rl_skd_switch).getVisibility() == View.VISIBLE);
        assertFalse(cloud.isChecked());
        assertEquals(View.VISIBLE, brd.findViewById(R.id.r4).getVisibility());
        assertEquals(View.GONE, brd.findViewById(R.id.rl_jf_switch).getVisibility());

        CheckBox voice = brd.findViewById(R.id.cb_push_trans);
        tap(voice);
        // Turning voice off is written at once to push_trans in the tech_shared preferences; the
        // default of true shows the value was really written.
        assertFalse(PreferenceUtils.getBooleanFromFile(brd, "tech_shared", "push_trans", true));
        // Two problems are found: the voice switch off and the volume at 0, the two that the quick
        // optimisation is then seen to fix.
        await("the self-check", () -> "收款到账无法播报，有2项需要优化".equals(text(brd, R.id.tv_error_tip)));
        tap(brd.findViewById(R.id.tv_fast_optimization));
        await("the quick optimisation", () -> brd.findViewById(R.id.tv_no_error).getVisibility() == View.VISIBLE);
        assertTrue(voice.isChecked());
        // The optimisation raises music volume to the maximum.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        tap(brd.findViewById(R.id.tv_operation_guide));
        // The guide URL takes the platform name as a suffix.
        assertEquals(ApiConfig.UrlConstants.BRAND_GUIDE_URL + "ANDROID",
                awaitStarted(brd).getBundleExtra("fragment_args").getStringArray("fragment_extra")[0]);

        tap(cloud);
        // The cloud switch is saved on the server, and reopening the screen reads it back.
        await("the cloud speaker switch (65)", () -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        tap(settings.findViewById(R.id.v_broadcast_manager));
        FrgActivity again = next(settings);
        await("the saved switch", () -> ((CheckBox) again.findViewById(R.id.cb_cloud_escaporder)).isChecked());
    }

    @Test
    public void notificationsOffOnlyAskToTurnThemOn() {
        login("boss", "Boss@123");
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        FrgActivity settings = settingsFromPage();
        tap(settings.findViewById(R.id.v_broadcast_manager));
        FrgActivity brd = next(settings);
        await("the self-check", () -> "收款到账无法播报，请开启系统通知和收款语音提醒".equals(text(brd, R.id.tv_error_tip)));
        // With notifications off, only the message asking to turn them on shows, and no quick
        // optimisation is offered.
        assertFalse(brd.findViewById(R.id.tv_fast_optimization).isShown());
    }

    @Test
    public void cashierSeesNoAdminSettings() {
        login("cashier", "Cashier@123");
        FrgActivity settings = settingsFromPage();
        // A cashier gets no collection settings, and the broadcast screen hides r3 and labels
        // tv_app_es differently.
        assertEquals(View.GONE, settings.findViewById(R.id.v_cash_setting).getVisibility());
        tap(settings.findViewById(R.id.v_broadcast_manager));
        FrgActivity brd = next(settings);
        assertEquals(View.GONE, brd.findViewById(R.id.r3).getVisibility());
        assertEquals("防逃单语音提醒", text(brd, R.id.tv_app_es));
    }

    @Test
    public void unsignedInstalmentOpensTheSignPage() {
        login("fruitboss", "Fruitboss@123");
        FrgActivity settings = settingsFromPage();
        tap(settings.findViewById(R.id.v_cash_setting));
        FrgActivity cashier = next(settings);
        // This merchant has no contract, so instalment starts off.
        await("the contract (140)", () -> "未签约".equals(text(cashier, R.id.tv_jd_sign_status)));
        assertFalse(((CheckBox) cashier.findViewById(R.id.cb_switch)).isChecked());
        tap(cashier.findViewById(R.id.r2));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("开通该功能需签署协议，是否继续", text(ask, R.id.tv_msg));
        // Confirming the dialog opens the agreement page rather than changing the switch.
        tap(ask.findViewById(R.id.btn_confirm));
        assertEquals(ApiConfig.UrlConstants.JD_SIGN_AGREEMENT,
                awaitStarted(cashier).getBundleExtra("fragment_args").getStringArray("fragment_extra")[0]);
    }

    @Test
    public void newerVersionOnTheServerDotsTheSettingsAndAboutOpens() {
        MainAct main = com.bratelio.cashier.ui.activity.MainShellTest.loginToMain("manager", "Manager@123").get();
        // Waits until the main screen has shown its dialog for the newer version, so the settings
        // screen already knows about it.
        com.bratelio.cashier.ui.activity.MainShellTest.awaitDialog(main, "v4.3.4");
        FrgActivity settings = settingsFromPage();
        // The dot on the settings screen marks that a newer version is available.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.iv_dot).getVisibility());
        tap(settings.findViewById(R.id.v_about_app));
        assertEquals(ApiConfig.UrlConstants.aboutUrl,
                awaitStarted(settings).getBundleExtra("fragment_args").getStringArray("fragment_extra")[0]);
    }
}

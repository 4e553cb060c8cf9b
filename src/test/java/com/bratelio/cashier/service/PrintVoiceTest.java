/*
 * Drives the cashier app under Robolectric against a stub backend to check receipt printing on a
 * paired Bluetooth printer and the voice announcements. Printing tests log in through the real
 * login screen, fake a paired printer in the shadow Bluetooth adapter, then call the WebFrg object
 * that a web page's script sees as Sxp to request a step. The resulting service starts are pulled
 * off the application's started-service queue, PrintService is run by the test itself, and the
 * bytes written to the shadow socket are decoded as GBK. Voice tests drive a VoiceAnnounceService
 * instance directly and advance its own looper to read which clips the shadow SoundPool played, in
 * order.
 */
package com.bratelio.cashier.service;

import static com.bratelio.cashier.testing.Backend.tap;
import static com.bratelio.cashier.testing.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bratelio.cashier.testing.Backend;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.ui.activity.LoginAct;
import com.bratelio.cashier.ui.activity.MainAct;
import com.bratelio.cashier.ui.fragment.WebFrg;
import com.bratelio.cashier.utils.BluetoothPrinter;
import com.bratelio.cashier.utils.PreferenceUtils;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import api.ApiConfig;
import stubserver.StubServer;

/** Printing receipts on the paired Bluetooth printer and the voice announcements. */
@RunWith(RobolectricTestRunner.class)
public class PrintVoiceTest {
    /**
     * Saved printer preference value, a name followed by the address in parentheses; the address
     * is the same one pairedPrinter registers as the bonded device.
     */
    private static final String PRINTER = "P58 (11:22:33:44:55:66)";
    private StubServer server;
    private Application app;
    /**
     * Collects every byte drained from the printer socket across polls, because each read empties
     * the shadow sink; JUnit makes a new instance for each test, so it starts empty every time.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        // A fresh stub server for each test, stopped in stopBackend; ApiConfig.init is called only
        // after Backend.start has set the cashier.baseUrl system property.
        server = Backend.start();
        ApiConfig.init();
        app = RuntimeEnvironment.getApplication();
        // Granted before any screen is built, so login and printing run with these permissions
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.BLUETOOTH_CONNECT);
        // The shadow adapter is switched on so the app's Bluetooth code sees an enabled adapter.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // BluetoothPrinter keeps its socket in a static field; disconnecting here keeps a
        // connection from an earlier test out of this one.
        BluetoothPrinter.disconnect();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** logs in as the boss; the MainAct that the login opens */
    private Intent login() {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_account)).setText("boss");
        ((EditText) login.findViewById(R.id.edt_psw)).setText("Boss@123");
        // The tap goes through the window, so a view lying over the button would take it instead.
        tap(login.findViewById(R.id.btn_confirm));
        Intent[] main = new Intent[1];
        // Polls until LoginAct has started its next activity; the one-slot array lets the lambda
        // hand the intent back, because a lambda cannot assign a local variable.
        await("the login", () -> (main[0] = shadowOf(login).getNextStartedActivity()) != null);
        // Drains every service start queued so far, so later startedService calls only see starts
        // caused by the test's own steps.
        while (shadowOf(app).getNextStartedService() != null) {
            // the services that logging in starts are not this test's
        }
        return main[0];
    }

    /** the printer that the printer settings paired and saved */
    private void pairedPrinter() {
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");
        shadowOf(d).setName("P58");
        // BluetoothClass has no public constructor, so it is built by reflection from a raw class
        // value.
        shadowOf(d).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, 0x0680)));
        // Marked bonded and then set as the adapter's only bonded device, so a lookup of paired
        // devices finds exactly this one.
        shadowOf(d).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(d));
        // The same string as PRINTER, stored under myPrinter in the sxp preference file.
        PreferenceUtils.putToFile(app, "sxp", "myPrinter", PRINTER);
    }

    /** an H5 page calls Sxp.stepTo(step, param) */
    private FrgActivity pageStep(int step, String param) {
        // Opens WebFrg inside FrgActivity on the mine page, by the fragment_classname and
        // fragment_args extras.
        FrgActivity page = Robolectric.buildActivity(FrgActivity.class, new Intent()
                .putExtra("fragment_classname", WebFrg.class.getName())
                .putExtra("fragment_args", WebFrg.setBundle(ApiConfig.UrlConstants.MINE_URL))).setup().get();
        // The layout's webview is a wrapper class; getView returns the android.webkit.WebView
        // whose shadow records the fragment registered as the Sxp interface.
        WebView web = (WebView) ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.webview)).getView();
        ((WebFrg) shadowOf(web).getJavascriptInterface("Sxp")).stepTo(step, param);
        // Runs the main-thread work that stepTo posted, such as dialogs and service starts, before
        // the page is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** the next service the app started, of that class */
    private Intent startedService(Class<?> service) {
        Intent[] next = new Intent[1];
        await("a " + service.getSimpleName() + " start", () -> {
            // Each call pops from the started-service queue, so starts of other classes scanned
            // here are discarded, and a second call finds the next start of the class rather than
            // the same one.
            for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
                if (i.getComponent().getClassName().equals(service.getName())) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    /** runs the print service on the intent and reads what reached the printer's socket, as GBK text */
    private String print(Intent intent, String lastText, int times) {
        // Robolectric only records a started service, so the test builds a new PrintService with
        // the captured intent and starts it itself.
        Robolectric.buildService(PrintService.class, intent).create().startCommand(0, 1);
        String[] text = new String[1];
        await("the receipt", () -> {
            try {
                // The socket is null until the service has connected; until then each poll just
                // re-decodes what is already buffered.
                if (BluetoothPrinter.socket != null) {
                    InputStream sink = shadowOf(BluetoothPrinter.socket).getOutputStreamSink();
                    // Reads what is available and appends it, bounded by the count read rather
                    // than the buffer size; the read drains the sink, so the next poll gets only
                    // new bytes.
                    byte[] buf = new byte[sink.available()];
                    printed.write(buf, 0, sink.read(buf, 0, buf.length));
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // The whole buffer is decoded again on each poll, so a two-byte GBK character split
            // across two reads is decoded once both halves are in.
            text[0] = new String(printed.toByteArray(), Charset.forName("GBK"));
            // Done when the last line has appeared exactly times times; a count above that also
            // keeps waiting until the wait fails.
            return count(text[0], lastText) == times;
        });
        return text[0];
    }

    private static int count(String text, String part) {
        // With limit -1 trailing empty pieces are kept, so n matches give n+1 pieces: "abab" split
        // on "ab" gives three empty strings and a count of 2. Quoting makes the part match
        // literally.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void orderTicketIsPrintedAndTheOrderAccepted() {
        // Queues a message for user U0001 at the stub before MainAct starts.
        server.makeMessage("U0001", 9, "{\"orderNo\":\"WX20261216001\",\"amt\":\"25.00\"}", "点餐订单", "您有新的点餐订单");
        ActivityController<MainAct> main = Robolectric.buildActivity(MainAct.class, login()).setup();
        View home = main.get().findViewById(R.id.view_page);
        // The home must first show 2 in progress and 3 completed, so the later rise to 3 in
        // progress is measured from a known start.
        await("the home's order counts (66)", () -> "2".equals(ticker(home, R.id.tv_in_progress_value))
                && "3".equals(ticker(home, R.id.tv_have_completed_value)));
        pairedPrinter();
        pageStep(19, "{\"orderNo\":\"WX20261216001\",\"merName\":\"示例便利店\",\"ticNum\":\"A12\",\"time\":\"2026-12-16 12:00:00\","
                + "\"remark\":\"少辣\",\"ssAmt\":\"25.00\",\"consignee\":\"\",\"merMapId\":\"MAP001\","
                + "\"prdts\":[{\"prdName\":\"牛肉面\",\"quantity\":\"2\",\"price\":\"12.50\",\"subTotal\":\"25.00\"}]}");
        // startedService discards other classes while it scans, so looking for the voice start
        // (inMod 113) first only works if the PrintService start is queued after it.
        assertEquals("113", startedService(VoiceAnnounceService.class).getStringExtra("inMod"));
        Intent job = startedService(PrintService.class);
        // This order payload is sent as print type 2.
        assertEquals(2, job.getIntExtra("printType", 0));

        // The wait ends once the line closing with ticket number A12 has printed once.
        String ticket = print(job, "A12完", 1);
        assertTrue(ticket, ticket.contains("平台单号:WX20261216001"));
        assertTrue(ticket, ticket.contains("备注:少辣"));
        // A product row has the name on its own line, then price, quantity and subtotal in
        // fixed-width columns; the exact spaces pin that layout.
        assertTrue(ticket, ticket.contains("牛肉面\n          12.50     2      25.00\n"));
        assertTrue(ticket, ticket.contains("实收:25.00"));
        // After printing, the app reports the order as accepted with the payload's merMapId, which
        // the stub records under the order number.
        await("the order to be accepted (58)", () -> "MAP001".equals(server.acceptedOrder("WX20261216001")));
        // A second announcement start, with inMod 112, follows the acceptance.
        assertEquals("112", startedService(VoiceAnnounceService.class).getStringExtra("inMod"));
        // Pausing and resuming stands for coming back to the home; in-progress is then expected to
        // rise from 2 to 3 while completed stays 3.
        main.pause().resume(); // back on the home: the accepted order is in progress
        await("the order in progress", () -> "3".equals(ticker(home, R.id.tv_in_progress_value)));
        assertEquals("3", ticker(home, R.id.tv_have_completed_value));
        main.pause().stop().destroy();
    }

    private static String ticker(View home, int id) {
        return ((TickerView) home.findViewById(id)).getText();
    }

    @Test
    public void refundReceiptIsPrintedInTheCopiesSet() {
        login();
        pairedPrinter();
        // The print_gk preference is set to 2 before the step runs.
        PreferenceUtils.putToFile(app, "sxp", "print_gk", 2);
        pageStep(34, "{\"amt\":\"30.00\",\"tranIdent\":\"-\",\"payWay\":\"退款\",\"payType\":\"微信\",\"orderNo\":\"R0001\","
                + "\"origOrderNo\":\"P0001\",\"mercName\":\"示例便利店\",\"mno\":\"M100000001\",\"payTime\":\"2026-12-16 12:30:00\"}");
        Intent job = startedService(PrintService.class);
        // The refund payload of step 34 is sent as print type 3.
        assertEquals(3, job.getIntExtra("printType", 0));
        // With print_gk at 2, the closing line appears three times, the merchant-stub divider
        // twice and the cardholder-stub divider four times; the wait ends on the third closing
        // line.
        String receipt = print(job, "全国客服电话", 3);
        assertEquals(2, count(receipt, "------------商户存根------------"));
        assertEquals(4, count(receipt, "-----------持卡人存根-----------"));
        assertTrue(receipt, receipt.contains("原交易单号: P0001"));
        assertTrue(receipt, receipt.contains("退款时间: 2026-12-16 12:30:00"));
        // The refund amount is printed negated.
        assertTrue(receipt, receipt.contains("-30.00"));
    }

    @Test
    public void foreignCardReceiptCarriesEnglishCaptions() {
        login();
        pairedPrinter();
        // Same step 19 as the order ticket, but with foreignCardFlg set the payload becomes print
        // type 4, so the payload decides the type.
        pageStep(19, "{\"foreignCardFlg\":\"01\",\"amt\":\"100.00\",\"cardNo\":\"4000****0002\",\"mercName\":\"示例便利店\","
                + "\"serviceFee\":\"2.00\",\"tranSumStr\":\"102.00\"}");
        Intent job = startedService(PrintService.class);
        assertEquals(4, job.getIntExtra("printType", 0));
        // The cardholder-copy heading, newline included, must appear twice before the wait ends.
        String receipt = print(job, "--持卡人存根(CARDHOLDER COPY)--\n", 2);
        // Each English caption is printed on its own line after the Chinese label.
        assertTrue(receipt, receipt.contains("卡号: 4000****0002\nCARD NO.\n"));
        assertTrue(receipt, receipt.contains("持卡人服务费:"));
        assertTrue(receipt, receipt.contains("CNY:102.00"));
    }

    @Test
    public void printingWithoutAPrinterAsksToConnectOne() {
        login();
        // No pairedPrinter call, so there is no bonded device and no saved printer; the step shows
        // the not-found dialog instead of printing.
        FrgActivity page = pageStep(34, "{\"amt\":\"30.00\"}");
        assertEquals("未搜到打印机设备\n请检查打印设备是否在可连接范围内", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
        // No socket was opened.
        assertNull(BluetoothPrinter.socket);
    }

    /** the service as the app's start of it creates it */
    private VoiceAnnounceService voice() {
        // Created without an intent; the tests then call onStartCommand themselves with rising
        // start ids.
        return Robolectric.buildService(VoiceAnnounceService.class).create().get();
    }

    private static Intent announce(String inMod, String amt) {
        return new Intent().putExtra("inMod", inMod).putExtra("amt", amt);
    }

    /** the clips played so far, in order, by the service's own names for them */
    private static List<String> played(VoiceAnnounceService voice, long forMs) {
        // the clips are timed on the service's own thread
        shadowOf((Looper) ReflectionHelpers.getField(voice, "mServiceLooper")).idleFor(Duration.ofMillis(forMs));
        // playedSounds is read by reflection and holds the whole history, so each call returns
        // every clip since the service was created, not only the new ones.
        List<ShadowSoundPool.Playback> all = ReflectionHelpers.getField(shadowOf(voice.soundPool), "playedSounds");
        List<String> clips = new ArrayList<>();
        for (ShadowSoundPool.Playback p : all) {
            // Each played soundId is mapped back to the key it was loaded under in soundMap, with
            // the boxed value unboxed for the comparison; an id without a key is dropped.
            for (Map.Entry<String, Integer> e : voice.soundMap.entrySet()) {
                if (e.getValue() == p.soundId) {
                    clips.add(e.getKey());
                }
            }
        }
        return clips;
    }

    @Test
    public void paymentIsAnnouncedWithItsAmountThenTheQueuedRecharge() {
        login();
        // A type-1 push for user U0001 goes through the app's message manager as a delivered push
        // would.
        account.MessageManager.getInstance().handleMessageCenterPush("jpush", app,
                "{\"msgType\":1,\"amt\":\"12.5\",\"alias\":[\"U0001\"],\"repeatId\":\"V001\"}", "收款通知", "收款12.5元");
        VoiceAnnounceService voice = voice();
        // The announcement start that the push produced is replayed on the test's own service
        // instance, then a recharge is queued behind it as start id 2.
        voice.onStartCommand(startedService(VoiceAnnounceService.class), 0, 1);
        voice.onStartCommand(announce("recharge", "8"), 0, 2);
        // Nothing has played after 1900 ms.
        assertEquals(Collections.emptyList(), played(voice, 1900));
        // By 5400 ms in all, the payment has been spoken, with 12.5 played as the clips 十, 2, .
        // and 5 before 元.
        assertEquals(List.of("yb", "hshsk", "十", "2", ".", "5", "元"), played(voice, 3500));
        // By 8400 ms the queued recharge of 8 follows; because the history is cumulative, the
        // payment clips come first again.
        assertEquals(List.of("yb", "hshsk", "十", "2", ".", "5", "元", "yb", "hshcz", "8", "元"), played(voice, 3000));
    }

    @Test
    public void voiceSwitchOffAnnouncesNothing() {
        login();
        // Setting push_trans to false in tech_shared turns announcements off.
        PreferenceUtils.putToFile(app, "tech_shared", "push_trans", false);
        account.MessageManager.getInstance().handleMessageCenterPush("jpush", app,
                "{\"msgType\":1,\"amt\":\"9.9\",\"alias\":[\"U0001\"],\"repeatId\":\"V002\"}", "收款通知", "收款9.9元");
        shadowOf(Looper.getMainLooper()).idle();
        // Every queued service start is checked and none may be VoiceAnnounceService; an empty
        // queue passes as well.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            assertTrue(i.toString(), !VoiceAnnounceService.class.getName().equals(i.getComponent().getClassName()));
        }
    }

    @Test
    public void newOrdersRepeatAndTheQueueClearsOrStops() {
        VoiceAnnounceService voice = voice();
        voice.onStartCommand(announce("111", "0"), 0, 1);
        // A single 111 plays neworder three times within 15 s.
        assertEquals(List.of("neworder", "neworder", "neworder"), played(voice, 15000));
        voice.onStartCommand(announce("111", "0"), 0, 2);
        voice.onStartCommand(announce("222", "0"), 0, 3);
        played(voice, 400);
        voice.onStartCommand(announce("113", "113"), 0, 4);
        // The history holds four neworder plays in all, three from the first 111, so everything
        // queued after it added only one more.
        assertEquals(4, Collections.frequency(played(voice, 20000), "neworder"));
        // An idle of 0 ms only reads the history: no canceltrade clip has played.
        assertTrue(!played(voice, 0).contains("canceltrade"));

        voice.onStartCommand(announce("223", "0"), 0, 5);
        voice.onStartCommand(new Intent().putExtra("action", "stop"), 0, 6);
        // A 223 followed at once by a stop action leaves no hx clip played within 5 s.
        assertTrue(!played(voice, 5000).contains("hx"));
    }
}

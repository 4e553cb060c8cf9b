/*
 * Robolectric tests drive the cashier app end to end against a local stub server: each test logs
 * in, opens the amount keypad and then follows one collection path (scanning a pay code, showing a
 * QR code, cash bookkeeping, payment order or re-querying a result), checking screen texts and the
 * trades the server recorded for the merchant. Screens are followed by taking an activity's next
 * started intent and building a FrgActivity or CaptureActivity from it. Camera frames are faked by
 * drawing a QR code into a preview buffer, and shown QR codes are decoded with ZXing and fetched
 * over HTTP the way a customer's phone would. One server serves all tests, and
 * server.trades(MNO).get(0) is read as the newest trade.
 */
package com.bratelio.cashier.ui.fragment;

import static com.bratelio.cashier.testing.Backend.tap;
import static com.bratelio.cashier.testing.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bratelio.cashier.bean.TransResult;
import com.bratelio.cashier.google.zxing.activity.CaptureActivity;
import com.bratelio.cashier.google.zxing.camera.CameraManager;
import com.bratelio.cashier.testing.Backend;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.ui.activity.LoginAct;
import com.bratelio.cashier.ui.activity.MainAct;
import com.generic_oem.cashier.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import qrcode.QrCodeEncoder;
import stubserver.StubServer;

/** Collecting money (pay code, QR code, cash bookkeeping, payment order, result) from the cashier's home. */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {
    /** pay codes of the stand-in's wallets (collect.json) */
    private static final String WX_PAYS = "134567890123456781";
    /**
     * Tests expect this code's order to stay PAYING ("交易处理中") at first and turn PAID only on a
     * later poll or re-query.
     */
    private static final String ALI_CONFIRMS_LATER = "284567890123456782";
    /**
     * Tests expect this code to be refused, with the reason "余额不足" and a FAILED trade.
     */
    private static final String WX_LOW_BALANCE = "134567890123456783";
    /**
     * Merchant number whose trades are checked; it also ends the payment-order page URL.
     */
    private static final String MNO = "M100000001";

    private static StubServer server;
    /**
     * Holds the intent that awaitStarted's polling lambda finds, so the lambda can both test and
     * keep it.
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
        // Grants Wi-Fi state, camera (scanner) and external storage (saving the QR picture) so the
        // app's permission checks pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** the scanner's beep: the media player stand-in plays any clip for 200 ms */
    @Before
    public void beepClip() {
        // MediaInfo(200, 0) gives every clip a 200 ms duration and no preparation delay, so the
        // scanner's beep can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @After
    public void releaseCamera() {
        // The manager is null when a test never opened the scanner; closing the driver otherwise
        // keeps the camera from staying open into the next test.
        if (CameraManager.getInstance() != null) {
            CameraManager.getInstance().closeDriver();
        }
    }

    /*--------------- amount and the customer's pay code ---------------*/

    @Test
    public void payCodePaysAtOnceAndConfirmResetsKeypad() {
        FrgActivity keypad = openKeypad();
        // "12.5+3" sums to 15.5, which the total shows with two decimals.
        type(keypad, "1", "2", ".", "5", "+", "3");
        assertEquals("12.5+3", text(keypad, R.id.tv_input_amount1));
        assertEquals("￥15.50", text(keypad, R.id.tv_total_amount));

        CaptureActivity scanner = openScanner(keypad);
        assertEquals("￥15.50", text(scanner, R.id.tv_money));
        // the flash button lights the torch
        await("the camera", () -> ReflectionHelpers.getField(CameraManager.getInstance(), "camera") != null);
        tap(scanner.findViewById(R.id.ib_camera_flash));
        Camera camera = ReflectionHelpers.getField(CameraManager.getInstance(), "camera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        // This code pays at once, so the paying screen should reach "收款成功" without a re-query.
        FrgActivity paying = open(showPayCode(scanner, WX_PAYS));
        await("the payment", () -> "收款成功".equals(text(paying, R.id.tv_pay_status)));
        assertEquals("¥15.50", text(paying, R.id.tv_pay_money));
        // A trade line starts with state, amount, mode and wallet, in that order.
        assertTrue(server.trades(MNO).get(0).startsWith("PAID 15.50 SCAN WX"));

        tap(paying.findViewById(R.id.tv_sure));
        // Lets the keypad handle the result screen's confirm, which clears the input, before the
        // texts are read.
        shadowOf(keypad.getMainLooper()).idle();
        assertEquals("", text(keypad, R.id.tv_input_amount1));
        assertEquals("￥0.00", text(keypad, R.id.tv_total_amount));
    }

    @Test
    public void remarkAndInstalmentsThenCustomerConfirmsWhilePolled() {
        FrgActivity keypad = openKeypad();
        tap(keypad.findViewById(R.id.tv_remark));
        // Runs the main looper 400 ms ahead so the dialog fragment tagged "remarkDialog" is added
        // before it is looked up.
        shadowOf(keypad.getMainLooper()).idleFor(Duration.ofMillis(400));
        DialogFragment remark = (DialogFragment) keypad.getSupportFragmentManager().findFragmentByTag("remarkDialog");
        ((EditText) remark.getDialog().findViewById(R.id.et_remark)).setText("8号桌");
        tap(remark.getDialog().findViewById(R.id.btn_sure));
        shadowOf(keypad.getMainLooper()).idle();
        assertEquals("8号桌", text(keypad, R.id.tv_remark));
        // "6" then "00" types 600.
        type(keypad, "6", "00");

        CaptureActivity scanner = openScanner(keypad);
        // The instalment button is shown for this 600.00 order.
        assertTrue(scanner.findViewById(R.id.ib_hbfq).isShown());
        tap(scanner.findViewById(R.id.ib_hbfq));
        await("the instalment fees", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_qs1) != null);
        Dialog fees = ShadowDialog.getLatestDialog();
        assertEquals("￥104.50 x 6 期", ((TextView) fees.findViewById(R.id.tv_qs1)).getText().toString());
        assertEquals("手续费￥3.75/期", ((TextView) fees.findViewById(R.id.tv_sxf2)).getText().toString());
        // Picks the second instalment option; after confirming, iv_hbfq_img shows that instalments
        // were chosen.
        tap(fees.findViewById(R.id.cb_checked2));
        tap(fees.findViewById(R.id.btn_confirm));
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.iv_hbfq_img).getVisibility());

        FrgActivity paying = open(showPayCode(scanner, ALI_CONFIRMS_LATER));
        // The remark typed earlier follows the wallet in the trade line.
        await("the order to be paying", () -> server.trades(MNO).get(0).startsWith("PAYING 600.00 SCAN ALI 8号桌"));
        assertEquals("交易处理中", text(paying, R.id.tv_pay_status));
        // The order turns PAID while the paying screen keeps polling, without any tap.
        await("the customer's confirmation", () -> "收款成功".equals(text(paying, R.id.tv_pay_status)));
        assertEquals("¥600.00", text(paying, R.id.tv_pay_money));
        assertTrue(server.trades(MNO).get(0).startsWith("PAID 600.00 SCAN ALI 8号桌"));
    }

    @Test
    public void refusedPayCodeShowsTheReason() {
        FrgActivity keypad = openKeypad();
        // "9","9" types 99.
        type(keypad, "9", "9");
        FrgActivity paying = open(showPayCode(openScanner(keypad), WX_LOW_BALANCE));
        await("the refusal", () -> "收款失败".equals(text(paying, R.id.tv_pay_status)));
        assertEquals("余额不足", text(paying, R.id.tv_msg));
        assertTrue(server.trades(MNO).get(0).startsWith("FAILED 99.00 SCAN WX"));
    }

    @Test
    public void keypadChecksTheAmount() {
        FrgActivity keypad = openKeypad();
        // An empty amount only toasts and starts no screen.
        tap(keypad.findViewById(R.id.btn_key_confirm));
        assertEquals("请输入正确的金额!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(keypad).getNextStartedActivity());

        // The "4" after two decimals and the second "+" are both ignored, leaving 1.23+5, which
        // totals 6.23.
        type(keypad, "1", ".", "2", "3", "4", "+", "+", "5");
        assertEquals("1.23+5", text(keypad, R.id.tv_input_amount1));
        assertEquals("￥6.23", text(keypad, R.id.tv_total_amount));
        tap(keypad.findViewById(R.id.ib_key_clear));
        // Nine 9s are accepted; the tenth is refused with a toast and the input keeps 999999999.
        type(keypad, "9", "9", "9", "9", "9", "9", "9", "9", "9", "9");
        assertEquals("输入金额过大", ShadowToast.getTextOfLatestToast());
        assertEquals("999999999", text(keypad, R.id.tv_input_amount1));

        // backspace into a term that has a point keeps it
        tap(keypad.findViewById(R.id.ib_key_clear));
        // Backspace removes the "+", so the term 1.5 is current again; it already has a point, so
        // the next "." is ignored and the total stays 1.50.
        type(keypad, "1", ".", "5", "+");
        tap(keypad.findViewById(R.id.ib_key_back));
        type(keypad, ".");
        assertEquals("1.5", text(keypad, R.id.tv_input_amount1));
        assertEquals("￥1.50", text(keypad, R.id.tv_total_amount));
    }

    /*--------------- show a dynamic QR code ---------------*/

    @Test
    public void customerPaysTheShownQrCode() throws Exception {
        FrgActivity keypad = openKeypad();
        type(keypad, "2", "8");
        CaptureActivity scanner = openScanner(keypad);
        // The scanner offers the switch to the QR screen and hides btn_xc.
        assertTrue(scanner.findViewById(R.id.tv_back_scan).isShown());
        assertFalse(scanner.findViewById(R.id.btn_xc).isShown());
        tap(scanner.findViewById(R.id.tv_back_scan));
        FrgActivity qr = open(awaitStarted(scanner));
        assertEquals("¥28.00", text(qr, R.id.tv_money));
        ImageView code = qr.findViewById(R.id.iv_qrcode);
        await("the QR code", () -> code.getDrawable() instanceof BitmapDrawable);

        // The pay URL is what a phone reads from the shown code.
        String payUrl = decode(((BitmapDrawable) code.getDrawable()).getBitmap());
        // Opening the page without a form gets the page that shows the fixed amount.
        assertTrue(customer(payUrl, null).contains("¥28.00"));
        // After the customer opens the page, the server records a PAYING QR trade and the app
        // moves on to the paying screen.
        FrgActivity paying = open(awaitStarted(qr));
        assertTrue(server.trades(MNO).get(0).startsWith("PAYING 28.00 QR ALI"));
        // Posting the customer's pay code completes the order, and the page answers "支付成功".
        assertTrue(customer(payUrl, "payCode=" + ALI_CONFIRMS_LATER).contains("支付成功"));
        await("the payment", () -> "收款成功".equals(text(paying, R.id.tv_pay_status)));
        assertEquals("¥28.00", text(paying, R.id.tv_pay_money));
        assertTrue(server.trades(MNO).get(0).startsWith("PAID 28.00 QR ALI"));
    }

    @Test
    public void qrScreenSavesTheCodeSetsAnAmountAndSwitchesToScannerWithIt() throws Exception {
        FrgActivity keypad = openKeypad();
        type(keypad, "7");
        CaptureActivity scanner = openScanner(keypad);
        tap(scanner.findViewById(R.id.tv_back_scan));
        FrgActivity qr = open(awaitStarted(scanner));
        ImageView code = qr.findViewById(R.id.iv_qrcode);
        await("the QR code", () -> code.getDrawable() instanceof BitmapDrawable);
        // Saving inserts the picture into MediaStore's external images and toasts "保存成功,请到相册查看".
        tap(qr.findViewById(R.id.btn_save_qrcode));
        await("the saved picture", () -> "保存成功,请到相册查看".equals(ShadowToast.getTextOfLatestToast()));
        java.util.List<org.robolectric.shadows.ShadowContentResolver.InsertStatement> saved =
                shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements();
        assertTrue(saved.stream().anyMatch(s -> android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(s.getUri())));

        tap(qr.findViewById(R.id.btn_setamount));
        FrgActivity setAmount = open(awaitStarted(qr));
        EditText amount = setAmount.findViewById(R.id.edt_amount);
        amount.setText("19.37");
        // The second child beside the amount field is the control that confirms the amount; it
        // closes the set-amount screen.
        tap(((ViewGroup) amount.getParent()).getChildAt(1));
        assertTrue(setAmount.isFinishing());
        // The old drawable is kept so the wait can tell when the code for 19.37 replaces it.
        android.graphics.drawable.Drawable old = code.getDrawable();
        await("the new amount's code", () -> code.getDrawable() != old);
        assertEquals("¥19.37", text(qr, R.id.tv_money));
        assertTrue(customer(decode(((BitmapDrawable) code.getDrawable()).getBitmap()), null).contains("¥19.37"));

        // Switching back to the scanner passes the amount set here as the "totalAmount" extra.
        tap(qr.findViewById(R.id.tv_scan));
        Intent next = awaitStarted(qr);
        assertEquals(CaptureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("19.37", next.getStringExtra("totalAmount"));
    }

    @Test
    public void cashierDeskQrTabLetsTheCustomerTypeTheAmount() throws Exception {
        // Only logs in and reaches the keypad; the desk screen is opened by an intent built here.
        openKeypad();
        // what the H5 bridge's stepTo(24) opens: the cashier desk on its QR tab, no amount
        android.os.Bundle qrTab = new android.os.Bundle();
        // Under "fragment_extra", false selects the desk's QR tab, which carries no amount.
        qrTab.putBoolean("fragment_extra", false);
        // FrgActivity reads the fragment class from "fragment_classname" and its arguments from
        // "fragment_args".
        FrgActivity desk = open(new Intent(RuntimeEnvironment.getApplication(), FrgActivity.class)
                .putExtra("fragment_classname", CashierDeskFrg.class.getName()).putExtra("fragment_args", qrTab));
        ImageView code = desk.findViewById(R.id.iv_qrcode);
        await("the QR code", () -> code.getDrawable() instanceof BitmapDrawable);
        String payUrl = decode(((BitmapDrawable) code.getDrawable()).getBitmap());

        // With no amount in the code, the page asks the customer for it in an "amt" field.
        assertTrue(customer(payUrl, null).contains("name=\"amt\""));
        FrgActivity paying = open(awaitStarted(desk));
        // The customer posts both the amount and a pay code; 45.5 comes back shown as ¥45.50.
        assertTrue(customer(payUrl, "amt=45.5&payCode=" + WX_PAYS).contains("¥45.50"));
        await("the payment", () -> "收款成功".equals(text(paying, R.id.tv_pay_status)));
        assertTrue(server.trades(MNO).get(0).startsWith("PAID 45.50 QR WX"));
    }

    /*--------------- cash bookkeeping ---------------*/

    @Test
    public void cashBookkeepingRemembersDontRemind() {
        FrgActivity keypad = openKeypad();
        ((android.widget.CheckBox) keypad.findViewById(R.id.cb_bill)).setChecked(true);
        type(keypad, "8", "8");
        tap(keypad.findViewById(R.id.btn_key_confirm));
        await("the confirm dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.ll_check_container) != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Ticks the dialog's "don't remind" box before confirming, so later cash entries skip this
        // dialog.
        tap(confirm.findViewById(R.id.ll_check_container));
        tap(confirm.findViewById(R.id.btn_confirm));
        // Cash bookkeeping opens the result screen straight away, already at "收款成功", with no
        // paying screen.
        FrgActivity result = open(awaitStarted(keypad));
        assertEquals("收款成功", text(result, R.id.tv_pay_status));
        assertEquals("¥88.00", text(result, R.id.tv_pay_money));
        assertTrue(server.trades(MNO).get(0).startsWith("PAID 88.00 CASH CASH"));

        tap(result.findViewById(R.id.tv_sure));
        shadowOf(keypad.getMainLooper()).idle();
        assertEquals("￥0.00", text(keypad, R.id.tv_total_amount));
        ((android.widget.CheckBox) keypad.findViewById(R.id.cb_bill)).setChecked(true);
        type(keypad, "5");
        tap(keypad.findViewById(R.id.btn_key_confirm));
        assertEquals(XJPayResultFragment.class.getName(), awaitStarted(keypad).getStringExtra("fragment_classname"));
        // Counts every dialog shown during the test that has the check box; exactly one means the
        // second entry showed none.
        int confirms = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            confirms += d.findViewById(R.id.ll_check_container) != null ? 1 : 0;
        }
        assertEquals(1, confirms);
        // The 5.00 trade sits at index 0, ahead of the earlier 88.00 one.
        assertTrue(server.trades(MNO).toString(), server.trades(MNO).get(0).startsWith("PAID 5.00 CASH CASH"));
    }

    @Test
    public void cashBookkeepingRefusesTooLargeAmount() {
        FrgActivity keypad = openKeypad();
        ((android.widget.CheckBox) keypad.findViewById(R.id.cb_bill)).setChecked(true);
        // 1000000 is above the 999999.99 cash cap, so confirming only toasts and starts nothing.
        type(keypad, "1", "0", "0", "0", "0", "0", "0");
        tap(keypad.findViewById(R.id.btn_key_confirm));
        assertEquals("现金记账支持最大金额 ¥999999.99", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(keypad).getNextStartedActivity());
    }

    /*--------------- payment order ---------------*/

    @Test
    public void paymentOrderOpensItsPage() {
        FrgActivity keypad = openKeypad();
        // The payment-order row shows only after the server's reply arrives, so its visibility is
        // awaited.
        await("the payment-order row that code 90 shows", () -> keypad.findViewById(R.id.rl_skd).isShown());
        tap(keypad.findViewById(R.id.rl_skd));
        Intent web = awaitStarted(keypad);
        assertEquals(WebFrg.class.getName(), web.getStringExtra("fragment_classname"));
        // The page URL is the first element of the string array kept under "fragment_extra" in the
        // "fragment_args" bundle.
        String url = web.getBundleExtra("fragment_args").getStringArray("fragment_extra")[0];
        assertEquals(server.baseUrl() + "h5/receipt/list?mno=" + MNO, url);
    }

    /*--------------- result and re-query ---------------*/

    @Test
    public void resultPageRequeriesThePayingOrder() throws Exception {
        FrgActivity keypad = openKeypad();
        type(keypad, "3", "0");
        FrgActivity paying = open(showPayCode(openScanner(keypad), ALI_CONFIRMS_LATER));
        // Finds the PayingFragment among the screen's fragments; its final copy in frg is what the
        // lambda below can capture.
        PayingFragment payingFrg = null;
        for (androidx.fragment.app.Fragment f : paying.getSupportFragmentManager().getFragments()) {
            if (f instanceof PayingFragment) {
                payingFrg = (PayingFragment) f;
            }
        }
        PayingFragment frg = payingFrg;
        // The fragment's "results" field is set once the paying order's reply arrives, while the
        // status still reads "交易处理中".
        await("code 10's reply", () -> ReflectionHelpers.getField(frg, "results") != null);
        assertEquals("交易处理中", text(paying, R.id.tv_pay_status));
        TransResult sent = ReflectionHelpers.getField(payingFrg, "results");

        // CaptureActivity's code-10 branch opens the result page with the reply as it came
        android.os.Bundle args = new android.os.Bundle();
        args.putSerializable("fragment_extra", sent);
        FrgActivity.start(paying, TransactionResultsFrg.class.getName(), args);
        FrgActivity result = open(awaitStarted(paying));
        await("the result page", () -> "交易处理中".equals(text(result, R.id.tv_results_status)));
        assertTrue(result.findViewById(R.id.btn_slct_again).isShown());
        Thread.sleep(6100); // the customer confirms on the phone
        // Re-querying fetches the order's new state; the not-success block hides and the amount
        // and order number are filled in.
        tap(result.findViewById(R.id.btn_slct_again));
        await("the order's new state", () -> "交易成功".equals(text(result, R.id.tv_results_status)));
        assertFalse(result.findViewById(R.id.ll_nosuccess).isShown());
        assertEquals("30.00", text(result, R.id.tv_total_amount));
        assertEquals(sent.ordNo, text(result, R.id.tv_transaction_num));

        assertTrue(result.findViewById(R.id.btn_query).isShown());
        Thread.sleep(400); // xUtils drops a second tap within 300 ms
        tap(result.findViewById(R.id.btn_query));
        Intent web = awaitStarted(result);
        String url = web.getBundleExtra("fragment_args").getStringArray("fragment_extra")[0];
        // The query page's URL ends with the order number as its uuid.
        assertTrue(url, url.endsWith("orderQuery?uuid=" + sent.ordNo));
    }

    /*--------------- the app's path ---------------*/

    /** logs in as the cashier and taps "快速收款" on the cashier's home */
    private FrgActivity openKeypad() {
        // Each activity goes through setup, so it is created, started and resumed before its views
        // are used.
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_account)).setText("cashier");
        ((EditText) login.findViewById(R.id.edt_psw)).setText("Cashier@123");
        tap(login.findViewById(R.id.btn_confirm));
        // MainAct is built from the intent the login started, so it receives what the login passed
        // on.
        MainAct main = Robolectric.buildActivity(MainAct.class, awaitStarted(login)).setup().get();
        tap(main.findViewById(R.id.ll_sk));
        return open(awaitStarted(main));
    }

    /**
     * Confirming the amount starts CaptureActivity, which is built from that intent.
     */
    private CaptureActivity openScanner(FrgActivity keypad) {
        tap(keypad.findViewById(R.id.btn_key_confirm));
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, awaitStarted(keypad)).setup().get();
        // Robolectric's SurfaceView never creates a surface, so the callbacks are called by hand;
        // the scanner opens the camera from surfaceCreated.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scanner.findViewById(R.id.scanner_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return scanner;
    }

    /** the customer holds the pay code up to the camera: the preview frame holds its QR picture */
    private Intent showPayCode(CaptureActivity scanner, String payCode) {
        Camera camera = ReflectionHelpers.getField(CameraManager.getInstance(), "camera");
        ShadowCamera shadow = shadowOf(camera);
        // The scanner must have registered its preview callback before a frame can be delivered.
        await("the scanner to ask for a frame", () -> ReflectionHelpers.getField(shadow, "previewCallback") != null);
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width;
        int h = size.height;
        // The code's side is a third of the preview's shorter side.
        int side = Math.min(w, h) / 3;
        Bitmap code = QrCodeEncoder.encode(payCode, side, side, null);
        // the frame is landscape (w x h); upright, the code stands in the middle of h x w
        byte[] frame = new byte[w * h * 3 / 2];
        // A white background: luma 255 everywhere.
        Arrays.fill(frame, 0, w * h, (byte) 255);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Maps frame pixel (x, y) into the upright code turned a quarter turn; for a
                // 640x480 preview, side is 160, so frame pixel (240, 319) gives col 480-1-319-160
                // = 0 and row 240-240 = 0, the code's top-left.
                int col = h - 1 - y - (h - side) / 2;
                int row = x - (w - side) / 2;
                if (col >= 0 && col < side && row >= 0 && row < side && code.getPixel(col, row) == Color.BLACK) {
                    // Black code pixels become luma 0.
                    frame[x + y * w] = 0;
                }
            }
        }
        // Hands the frame to the scanner's callback; once it decodes the code, it starts the
        // paying screen.
        shadow.invokePreviewCallback(frame);
        return awaitStarted(scanner);
    }

    /** what the customer's phone reads from the QR code on the screen */
    private static String decode(Bitmap bitmap) throws Exception {
        // Reads every pixel as ARGB, row by row, for ZXing's RGB luminance source.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // PURE_BARCODE tells the reader the image is only an upright code, so it decodes the
        // bitmap as it stands.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** the customer's phone (Alipay) opens the pay address, or pays there (form: payCode=...[&amt=...]) */
    private static String customer(String url, String form) throws Exception {
        // The URL is the pay address decoded from the screen, served by the local stub server.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Marks the request as coming from the wallet app named in the agent string, as a scanning
        // phone would.
        c.setRequestProperty("User-Agent", "Mozilla/5.0 AlipayClient/10.5");
        // With a form, writing a body turns the request into a POST; without one it stays a GET.
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status other than 200 fails the test here, before the body is read.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            in.transferTo(out);
            // The page is read whole as UTF-8, so the amount and status texts can be matched.
            return out.toString("UTF-8");
        }
    }

    private FrgActivity open(Intent intent) {
        // Builds the screen through setup so it is resumed and its fragment is attached before the
        // caller reads it.
        return Robolectric.buildActivity(FrgActivity.class, intent).setup().get();
    }

    private Intent awaitStarted(Activity activity) {
        // Cleared first so a previous call's intent can't satisfy this wait.
        started[0] = null;
        // getNextStartedActivity takes intents in the order they were started and removes each one
        // it returns, so repeated calls on one activity step through its screens.
        await("a screen to open", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static String text(Activity activity, int id) {
        // Fails with a ClassCastException if the view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** taps keypad keys: digits, "00", "." and "+" */
    private static void type(Activity activity, String... keys) {
        for (String key : keys) {
            // The plus key is labelled "加", so "+" is translated before the search.
            View v = key("+".equals(key) ? "加" : key, activity.getWindow().getDecorView());
            tap(v);
        }
    }

    /**
     * Searches the view tree depth first: a Button matches by its text, an ImageButton by its
     * content description, and the first match in child order wins; returns null when no view
     * matches.
     */
    private static View key(String label, View v) {
        if (v instanceof Button && label.equals(((Button) v).getText().toString())
                || v instanceof ImageButton && label.equals(String.valueOf(v.getContentDescription()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = key(label, ((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

/*
 * Robolectric tests that log in as the boss before each test, then drive the web page's Sxp bridge
 * or the scanner directly, and check what reaches the stub server or comes back to the page. The
 * server is started once for the whole class, so data it keeps carries from one test to the next.
 * Signatures are drawn on the pad with synthetic MotionEvents. Codes reach the scanner in one of
 * two ways: as NV21 preview frames built from QrCodeEncoder bitmaps, or as PNG files returned from
 * a gallery pick. scanner() must run before showToCamera, because only the surface it hands over
 * opens the camera that the frame is sent to. Each @After closes the scanners opened and
 * unregisters from EventBus.
 */
package com.bratelio.cashier.ui.fragment;

import static com.bratelio.cashier.testing.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceView;

import com.bratelio.cashier.google.zxing.activity.CaptureActivity;
import com.bratelio.cashier.google.zxing.camera.CameraManager;
import com.bratelio.cashier.testing.Backend;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.ui.activity.LoginAct;
import com.bratelio.cashier.ui.activity.MakeSignatureAct;
import com.bratelio.cashier.widget.PaintView;
import com.generic_oem.cashier.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import api.ApiConfig;
import qrcode.QrCodeEncoder;
import stubserver.StubServer;

/** What the pages ask of the scanner and the signature pad, from login on, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels: the drawn signature and the scanned codes
public class ScanSignTest {
    /**
     * Shared by every test of the class, so a test that checks server state first captures what is
     * already there rather than assuming an empty store.
     */
    private static StubServer server;
    /**
     * An instance field, so JUnit's fresh instance per test starts it empty. onTradeSign fills it,
     * only while the instance is registered on EventBus.
     */
    private final List<Integer> tradeSign = new ArrayList<>();

    /**
     * EventBus delivers each int posted under this tag. Registration happens at the end of logIn,
     * so anything posted during login is not recorded.
     */
    @Subscriber(tag = "TRADE_SIGN")
    private void onTradeSign(int type) {
        tradeSign.add(type);
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Before
    public void logIn() {
        // Granted before LoginAct is built, so permission checks during its setup and login see
        // them as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the scanner's beep clip, as the phone's media player knows it
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        // setup() runs create, start and resume, so the form fields exist for the lines that fill
        // them.
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_account)).setText("boss");
        ((EditText) login.findViewById(R.id.edt_psw)).setText("Boss@123");
        // This class's own tap, which waits before clicking.
        tap(login.findViewById(R.id.btn_confirm));
        // Blocks until login opens its next screen. The intent is consumed and dropped; only the
        // finished login matters here.
        awaitStarted(login);
        // Registered after login, so the test's own events land in tradeSign and login's do not.
        EventBus.getDefault().register(this);
    }

    /** the scanners a test opened: closed after it, as a user leaves them */
    private static final List<ActivityController<CaptureActivity>> scanners = new ArrayList<>();

    @After
    public void stopListening() {
        // Runs the rest of each scanner's lifecycle, so its camera and callbacks do not outlive
        // the test.
        for (ActivityController<CaptureActivity> c : scanners) {
            c.pause().stop().destroy();
        }
        // The list is static and outlives the test instance, so it must be emptied for the next
        // test.
        scanners.clear();
        EventBus.getDefault().unregister(this);
    }

    private static Intent awaitStarted(Activity activity) {
        // A one-slot array, because the lambda may only capture effectively final locals but must
        // hand the intent out.
        Intent[] started = new Intent[1];
        // Each poll takes the next started intent off the shadow's queue, so an intent seen here
        // is gone for later callers.
        await("a screen to open", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** a page of the stand-in in WebFrg, as the app opens it */
    private static FrgActivity openPage(String url) {
        // Builds the same two extras that pageOf reads back: the fragment class name and WebFrg's
        // own argument bundle for the URL.
        Intent page = new Intent(RuntimeEnvironment.getApplication(), FrgActivity.class)
                .putExtra("fragment_classname", WebFrg.class.getName())
                .putExtra("fragment_args", WebFrg.setBundle(url));
        return Robolectric.buildActivity(FrgActivity.class, page).setup().get();
    }

    /** the object the page's script reaches as window.Sxp */
    static WebFrg bridgeOf(Activity page) {
        // Takes the first WebView found depth first from the window's root view.
        android.webkit.WebView web = find(page.getWindow().getDecorView(), android.webkit.WebView.class);
        // Robolectric keeps the object registered with addJavascriptInterface under its name; the
        // cast holds because WebFrg registers itself.
        return (WebFrg) shadowOf(web).getJavascriptInterface("Sxp");
    }

    static String lastLoaded(Activity page) {
        // The URL last given to loadUrl, which is how the tests read javascript: callbacks sent to
        // the page.
        return shadowOf(find(page.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl();
    }

    /**
     * Depth-first, pre-order search that also tests the root itself and returns the first match.
     * Returns null when no view in the tree is of the type.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** a user's tap on a view on screen, later than the 300 ms in which xUtils drops a repeated click */
    private static void tap(View button) {
        // The wait comes before every tap, including the first, so any two taps in a row are at
        // least 350 ms apart.
        java.util.concurrent.locks.LockSupport.parkNanos(350_000_000L);
        Backend.tap(button);
    }

    private static void stroke(PaintView pad, float x, float y, float dx, float dy) {
        // Every event of a stroke shares one down time, and event times rise by 1 ms, from t to t
        // + 11.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves along the line, with 8 px added to y on odd steps, so the path zig-zags.
            // For stroke(20, 40, 200, 30), step 1 lands at (40, 51) and step 10 at (220, 70).
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10 + (i % 2) * 8, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private MakeSignatureAct signaturePad(Intent intent) {
        // A pad that is not laid out yet would drop the strokes' coordinates outside its area, so
        // the width check fails early instead.
        MakeSignatureAct pad = Robolectric.buildActivity(MakeSignatureAct.class, intent).setup().get();
        PaintView paint = pad.findViewById(R.id.auth_signature_canvas);
        assertTrue("the pad is laid out", paint.getWidth() > 100);
        return pad;
    }

    private static void sign(MakeSignatureAct pad) {
        PaintView paint = pad.findViewById(R.id.auth_signature_canvas);
        // Four separate down-to-up strokes, one more than the three-stroke minimum the pad
        // enforces in signaturePadChecksTheDrawing.
        stroke(paint, 20, 40, 200, 30);
        stroke(paint, 60, 20, 20, 180);
        stroke(paint, 150, 30, -60, 160);
        stroke(paint, 200, 60, 80, 90);
        tap(pad.findViewById(R.id.confirm_btn));
    }

    @Test
    public void signedAgreementIsKeptByTheServer() {
        // The page is opened at the sign URL, and its script's stepTo call is then made directly
        // on the bridge.
        FrgActivity page = openPage(ApiConfig.UrlConstants.APP_SIGN_URL);
        bridgeOf(page).stepTo(6, "YW1001");
        // Runs the main-thread work that stepTo posted, so the started intent is there to read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(MakeSignatureAct.class.getName(), opened.getComponent().getClassName());

        MakeSignatureAct pad = signaturePad(opened);
        sign(pad);
        await("the signature to be sent", () -> "签名成功".equals(ShadowToast.getTextOfLatestToast()));
        // The PNG the server keeps for this merchant. More than 2000 bytes means real drawn
        // content was uploaded.
        byte[] png = server.signedAgreement("M100000001");
        assertNotNull(png);
        assertTrue(png.length > 2000);
        assertEquals(Integer.valueOf(11), tradeSign.get(0)); // this salesman's merchants bind a QR code next
        // The pad finishes itself after a successful upload.
        assertTrue(pad.isFinishing());
    }

    @Test
    public void signatureGoesBackToThePage() {
        // Read before the test acts. assertSame at the end then shows that no new upload replaced
        // it.
        byte[] kept = server.signedAgreement("M100000001");
        FrgActivity page = openPage(ApiConfig.UrlConstants.APP_SIGN_URL);
        // With 17, the pad is opened for a result and does not upload.
        bridgeOf(page).stepTo(17, "");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Unlike stepTo(6), this start is expected on the for-result queue.
        Intent opened = shadowOf(page).getNextStartedActivityForResult().intent;
        MakeSignatureAct pad = signaturePad(opened);
        sign(pad);
        Intent result = shadowOf(pad).getResultIntent();
        // Hands the pad's result to the page as the system would. The page answers by loading a
        // javascript: URL that carries the image.
        shadowOf(page).receiveResult(opened, shadowOf(pad).getResultCode(), result);
        // The drawing comes back as a Base64 string in the result extras.
        String img = result.getStringExtra("signImg");
        assertTrue(Base64.decode(img, Base64.DEFAULT).length > 2000);
        // The callback id is 8, and the image goes in as the second quoted argument, unchanged.
        assertEquals("javascript:onjavacall('8','" + img + "')", lastLoaded(page));
        assertSame(kept, server.signedAgreement("M100000001"));
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp") // the size rule reads a copy of the pad's bitmap: its strokes are sized for this pad
    public void signaturePadChecksTheDrawing() {
        // Opened directly, without a page, with a salesman code the server does not know.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MakeSignatureAct.class)
                .putExtra("frm", 2).putExtra("salesmanCode", "YW9999");
        MakeSignatureAct pad = signaturePad(intent);
        byte[] kept = server.signedAgreement("M100000001");
        // Confirming a pad with no strokes is refused with a toast.
        tap(pad.findViewById(R.id.confirm_btn));
        assertEquals("签名不能为空！", ShadowToast.getTextOfLatestToast());
        PaintView paint = pad.findViewById(R.id.auth_signature_canvas);
        // Two strokes only, so the stroke-count rule refuses them.
        stroke(paint, 20, 40, 200, 30);
        stroke(paint, 60, 20, 20, 180);
        tap(pad.findViewById(R.id.confirm_btn));
        assertEquals("签名无效，请楷体书写，至少包括三画（连笔算一画）", ShadowToast.getTextOfLatestToast());
        // Wipes the earlier strokes, so the next check sees only the new ones.
        paint.clearCanvas();
        // Three strokes, each moving 1 px plus the 8 px zig-zag. The whole drawing spans about x
        // 20 to 41 and y 20 to 29, which passes the count but fails the size rule.
        stroke(paint, 20, 20, 1, 1);
        stroke(paint, 30, 20, 1, 1);
        stroke(paint, 40, 20, 1, 1);
        tap(pad.findViewById(R.id.confirm_btn));
        assertEquals("您的字体过小，系统无法识别，请重新尝试！", ShadowToast.getTextOfLatestToast());
        // a salesman code that the server does not know: its refusal shows, and the pad stays
        paint.clearCanvas();
        // A full valid signature, so the request does reach the server, which refuses the salesman
        // code.
        sign(pad);
        await("the server's answer", () -> "业务员编号不存在".equals(ShadowToast.getTextOfLatestToast()));
        // A refused upload leaves the pad open, posts no TRADE_SIGN event and stores nothing new.
        assertFalse(pad.isFinishing());
        assertSame(kept, server.signedAgreement("M100000001"));
        assertTrue(tradeSign.isEmpty());
    }

    /*--------------- 扫一扫 ---------------*/

    private static CaptureActivity scanner(Intent intent) {
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        // Recorded before the surface is handed over, so teardown closes the scanner even if a
        // later step throws.
        scanners.add(controller);
        CaptureActivity scanner = controller.get();
        // the system hands the preview surface over, and the scanner opens the camera on it
        SurfaceView preview = scanner.findViewById(R.id.scanner_view);
        // Robolectric creates no surface on its own, so the callback is called by hand.
        scanner.surfaceCreated(preview.getHolder());
        return scanner;
    }

    /** the camera shows the code: a preview frame (NV21) whose luminance is the app's own QR picture of the text */
    private static void showToCamera(String text) {
        // Reads CameraManager's private camera field. It is only set once surfaceCreated has
        // opened the camera.
        Camera camera = ReflectionHelpers.getField(CameraManager.getInstance(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code's side is 2/5 of the shorter preview edge: a 640x480 preview gives 480 * 2 / 5
        // = 192 px.
        int side = Math.min(size.width, size.height) * 2 / 5;
        Bitmap qr = QrCodeEncoder.encode(text, side, side, "1");
        // NV21 is a full-size luma plane followed by interleaved chroma at a quarter resolution.
        // That is w*h*3/2 bytes, or 460800 for 640x480.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so only the luma carries the picture.
        Arrays.fill(frame, (byte) 128);
        // The luma plane starts all white, giving the code a quiet zone around it.
        Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
        // Centres the code. For 640x480 and side 192, left is 224 and top is 144.
        int left = (size.width - side) / 2;
        int top = (size.height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // The low byte of the ARGB pixel, which is its blue channel, is thresholded at 128
                // to pure black or pure white in the luma plane, row by row.
                frame[(top + y) * size.width + left + x] = (byte) ((qr.getPixel(x, y) & 0xff) < 128 ? 0 : 255);
            }
        }
        // Delivers the frame to the preview callback the scanner registered on the camera.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** a picture of the code, or of nothing, in the gallery */
    private static Uri picture(String text) throws IOException {
        // With null text, the picture is a blank 400x400 bitmap with no code in it.
        Bitmap bitmap = text == null ? Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888) : QrCodeEncoder.encode(text, 400, 400, "1");
        if (text == null) {
            // A new ARGB bitmap is transparent, so it is filled opaque white first.
            bitmap.eraseColor(0xFFFFFFFF);
        }
        // The nanoTime suffix keeps two pictures made in one test from overwriting each other.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** taps "相册" and picks the picture */
    private static void pick(CaptureActivity scanner, Uri picture) {
        tap(scanner.findViewById(R.id.btn_xc));
        // The first start for a result is the content chooser, whose request the reply must match.
        Intent chooser = shadowOf(scanner).getNextStartedActivityForResult().intent;
        // Drained here, so that a later awaitStarted on this scanner returns the screen opened by
        // the result and not this one.
        shadowOf(scanner).getNextStartedActivity(); // the gallery, as the next screen
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        // Returns the picture's file Uri as the picked content.
        shadowOf(scanner).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
    }

    private static String[] pageOf(Intent intent) {
        assertEquals(WebFrg.class.getName(), intent.getStringExtra("fragment_classname"));
        // Element 0 of the page arguments is the URL the WebFrg loads.
        return intent.getBundleExtra("fragment_args").getStringArray("fragment_extra");
    }

    @Test
    public void scannedCodeOpensTheScanResultPage() {
        // the home "+" menu's 扫一扫 starts the scanner so
        CaptureActivity scanner = scanner(new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("frm", 502));
        showToCamera("LOGIN-8F3A21");
        Intent opened = awaitStarted(scanner);
        // The decoded text is appended to the scan-result URL as it stands.
        assertEquals(ApiConfig.UrlConstants.SCAN_RESULT_URL + "LOGIN-8F3A21", pageOf(opened)[0]);
        assertTrue(scanner.isFinishing());
        FrgActivity page = Robolectric.buildActivity(FrgActivity.class, opened).setup().get();
        // The page resolves the URL against the server's base, with the text as the result query
        // parameter.
        assertEquals(server.baseUrl() + "h5/scanResult?result=LOGIN-8F3A21", bridgeOf(page).webUrl);
    }

    @Test
    public void pickedPictureOpensTheScanResultPageOrSaysItFailed() throws IOException {
        CaptureActivity scanner = scanner(new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("frm", 502));
        // A blank picture has no code in it. The failure toast shows, and the scanner stays open
        // for another try.
        pick(scanner, picture(null));
        await("the picture to be read", () -> "识别失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!scanner.isFinishing());

        // The same scanner is reused, which is why it must still be open.
        pick(scanner, picture("LOGIN-77C0"));
        assertEquals(ApiConfig.UrlConstants.SCAN_RESULT_URL + "LOGIN-77C0", pageOf(awaitStarted(scanner))[0]);
    }

    @Test
    public void pageScansAnOrderCodeAndAPrinterSn() throws IOException {
        FrgActivity page = openPage(ApiConfig.UrlConstants.MINE_URL);
        bridgeOf(page).stepTo(32, "");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With 32, the scanner is started for a result, so the code goes back to the page and not
        // to a new screen.
        Intent scan = shadowOf(page).getNextStartedActivityForResult().intent;
        CaptureActivity scanner = scanner(scan);
        showToCamera("ORDER20261216001");
        // The scanner finishes itself after setting its result.
        await("the scanner to answer", scanner::isFinishing);
        shadowOf(page).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // Order codes come back under callback id 111.
        assertEquals("javascript:onjavacall('111','ORDER20261216001')", lastLoaded(page));

        bridgeOf(page).getPrintSn();
        scan = shadowOf(page).getNextStartedActivityForResult().intent;
        // getPrintSn marks its scan with FRM_CODE_SCAN_PRINT, and the reply then goes back with an
        // empty callback id.
        assertEquals(CaptureActivity.FRM_CODE_SCAN_PRINT, scan.getIntExtra("frm", 0));
        scanner = scanner(scan);
        pick(scanner, picture("PSN0099"));
        // An effectively final copy, since scanner was reassigned and the lambda cannot capture
        // it.
        CaptureActivity answering = scanner;
        await("the scanner to answer", answering::isFinishing);
        shadowOf(page).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("javascript:onjavacall('','PSN0099')", lastLoaded(page));
    }

    @Test
    public void pageScansADeviceToBind() {
        FrgActivity page = openPage(ApiConfig.UrlConstants.MINE_URL);
        // With 15, the scanner is started without a result, and a scan opens the bind screen
        // itself.
        bridgeOf(page).stepTo(15, "YW1001");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        CaptureActivity scanner = scanner(shadowOf(page).getNextStartedActivity());
        showToCamera("TK90010001"); // the table card's SN
        Intent opened = awaitStarted(scanner);
        assertEquals(DeviceToBeBundFrg.class.getName(), opened.getStringExtra("fragment_classname"));
        FrgActivity bind = Robolectric.buildActivity(FrgActivity.class, opened).setup().get();
        View confirm = bind.findViewById(R.id.btn_confirm);
        // The confirm button only shows once the device has been loaded from the server.
        await("the table card", confirm::isShown);
        // the boss has no store of his own: the head store
        assertEquals("绑定门店:示例便利店(主门店)", Backend.text(bind, R.id.tv_store_name));
        tap(confirm);
        // The result is read from the title view of the latest dialog; the checks before it skip
        // dialogs that are missing or have no title.
        await("the bind result", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_title) != null
                && "绑定成功".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString()));

        // With 2, the device list opens as a new screen.
        bridgeOf(page).stepTo(2, "");
        ActivityController<FrgActivity> listScreen = Robolectric.buildActivity(FrgActivity.class, awaitStarted(page)).setup();
        FrgActivity list = listScreen.get();
        await("the device list", () -> Backend.text(list, R.id.tv_top_count).startsWith("共有"));
        tap(list.findViewById(R.id.tv_bar_center));
        // Tapping the title bar opens the store picker.
        FrgActivity stores = Robolectric.buildActivity(FrgActivity.class, awaitStarted(list)).setup().get();
        androidx.recyclerview.widget.RecyclerView picker = stores.findViewById(R.id.rv_store);
        await("the stores", () -> picker.getChildCount() > 0);
        // Row 0 is the first store listed.
        tap(picker.getChildAt(0).findViewById(R.id.tv_store_name));
        // Pausing and resuming the list makes it reload with the store just chosen.
        listScreen.pause().resume();
        // the head store is listed under 全部门店 only: its card and the new one, and the stores' three
        await("the bound card in the list", () -> Backend.text(list, R.id.tv_top_count).equals("共有收款码设备5个"));
    }
}

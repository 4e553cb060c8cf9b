/*
 * Checks the page-callable methods of WebFrg against a StubServer started once for the class. Each
 * call must reach its native effect: started Intents, toasts, dialogs, window flags, EventBus
 * posts or pictures inserted into the gallery. Before every test the fixture logs in through
 * LoginAct with a fixed account, so Applict holds a session the server knows. The test object then
 * registers with EventBus, and its @Subscriber methods record each post in events, in arrival
 * order. Pages are FrgActivity hosts of WebFrg built from a URL; a screen a page asks for comes
 * back as an Intent and is built by hand. Slow network work is waited for with Backend.await
 * polling; main-thread work is run by idling the main looper.
 */
package com.bratelio.cashier.ui.fragment;

import static com.bratelio.cashier.testing.Backend.tap;
import static com.bratelio.cashier.testing.Backend.await;
import static com.bratelio.cashier.ui.fragment.ScanSignTest.bridgeOf;
import static com.bratelio.cashier.ui.fragment.ScanSignTest.find;
import static com.bratelio.cashier.ui.fragment.ScanSignTest.lastLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bratelio.cashier.Applict;
import com.bratelio.cashier.testing.Backend;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.ui.activity.LoginAct;
import com.bratelio.cashier.ui.activity.SmartMarketStoreAct;
import com.bratelio.cashier.ui.activity.WelcomeAct;
import com.bratelio.cashier.utils.PreferenceUtils;
import com.bratelio.cashier.wxapi.WXEntryActivity;
import com.generic_oem.cashier.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.ArrayList;
import java.util.List;

import api.ApiConfig;
import stubserver.StubServer;

/** The page bridge Sxp: each call a page makes reaches its native result, from login on, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels: the pictures saved to the gallery
public class BridgeTest {
    /**
     * The server is shared by all tests: it starts before the first and stops after the last.
     * Sessions issued to earlier tests may therefore still be on it.
     */
    private static StubServer server;
    /**
     * JUnit makes a new instance per test, so this list starts empty in each test.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Each subscriber appends a readable line, so a test can compare the whole sequence of posts
     * as one string.
     */
    @Subscriber(tag = "MINE_SHOW_RED_POINT_UPDATE_HIT")
    private void onRedPoint(Boolean red) {
        events.add("red point " + red);
    }

    @Subscriber(tag = "REFRESH_MESSAGE")
    private void onRefreshMessage(int value) {
        // The posted value is ignored; only the fact of the post is recorded.
        events.add("refresh messages");
    }

    @Subscriber(tag = "MERCHANT_SIGN_STATUS_OPEN_TAG")
    private void onSigned(String text) {
        events.add(text);
    }

    @Subscriber(tag = "SET_AMOUNT")
    private void onAmount(String amount) {
        events.add("amount " + amount);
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
        // These permissions are granted up front, so the code's permission checks for Wi-Fi state
        // and gallery storage pass without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_account)).setText("boss");
        ((EditText) login.findViewById(R.id.edt_psw)).setText("Boss@123");
        // Login completes asynchronously. awaitStarted polls until LoginAct starts the next
        // screen, which marks the session as stored.
        tap(login.findViewById(R.id.btn_confirm));
        awaitStarted(login);
        // Registering only after login keeps posts made during login out of events.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        // Unregistering stops this instance from receiving posts made after its test has ended.
        EventBus.getDefault().unregister(this);
    }

    private static Intent awaitStarted(Activity activity) {
        // getNextStartedActivity removes the Intent it returns, so the first non-null result must
        // be kept in this holder for the lambda to hand back.
        Intent[] started = new Intent[1];
        await("a screen to open", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static FrgActivity openPage(String url) {
        // FrgActivity reads the fragment class to create and its arguments from these two extras;
        // WebFrg.setBundle packs the URL into those arguments.
        Intent page = new Intent(RuntimeEnvironment.getApplication(), FrgActivity.class)
                .putExtra("fragment_classname", WebFrg.class.getName())
                .putExtra("fragment_args", WebFrg.setBundle(url));
        return Robolectric.buildActivity(FrgActivity.class, page).setup().get();
    }

    /** the page asks for a screen by its class name, as openPageFromClass({"Android": ...}) */
    private static Intent openPageFromClass(FrgActivity page, String json) {
        // Returns null when the bridge started nothing, as happens for an unknown class name.
        bridgeOf(page).openPageFromClass(json);
        return shadowOf(page).getNextStartedActivity();
    }

    private static FrgActivity screen(Intent intent) {
        return Robolectric.buildActivity(FrgActivity.class, intent).setup().get();
    }

    @Test
    public void pageReadsTheSessionAndTheApp() throws Exception {
        WebFrg sxp = bridgeOf(openPage(ApiConfig.UrlConstants.MINE_URL));
        JSONObject user = new JSONObject(sxp.getUser());
        assertEquals("示例便利店", user.getString("merchantName"));
        JSONObject pub = new JSONObject(sxp.getPubParam());
        assertEquals("android", pub.getString("sysType"));
        // appVer is checked as an integer, not as a version string.
        assertEquals(433, pub.getInt("appVer"));
        assertFalse(pub.getString("devId").isEmpty());
        String secret = sxp.encryptRsa("Boss@123");
        // The length check is worked from the key size: 1024 bits divided by 8 gives 128 bytes
        // once the Base64 is decoded.
        assertEquals(128, Base64.decode(secret, Base64.DEFAULT).length); // one RSA-1024 block
        assertNotEquals(secret, sxp.encryptRsa("Boss@123")); // PKCS#1 padding is random
        // Empty input gives an empty string rather than ciphertext.
        assertEquals("", sxp.encryptRsa(""));
        assertFalse(sxp.getUpdateTip());
        // the token is the live session of the server's
        assertTrue(server.expireToken(sxp.getToken()));
    }

    @Test
    public void pageNavigates() {
        FrgActivity page = openPage(ApiConfig.UrlConstants.MINE_URL);
        WebFrg sxp = bridgeOf(page);
        // stepTo takes an action code and an argument. Codes 26 and 30 both open the URL in a new
        // FrgActivity, carried as the first entry of "fragment_extra".
        sxp.stepTo(26, ApiConfig.UrlConstants.RENEWAL_URL);
        // Idling runs whatever the call posted to the main looper before the started Intent is
        // read.
        idle();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ApiConfig.UrlConstants.RENEWAL_URL, next.getBundleExtra("fragment_args").getStringArray("fragment_extra")[0]);
        assertTrue(next.getBooleanExtra("fragment_flag", false)); // 26 opens it full screen, 30 not
        sxp.stepTo(30, ApiConfig.UrlConstants.RENEWAL_URL);
        idle();
        assertFalse(shadowOf(page).getNextStartedActivity().getBooleanExtra("fragment_flag", true));

        sxp.stepTo(3, "");
        idle();
        // Code 3 ignores its argument and dials a fixed number.
        assertEquals("tel:4000000000", shadowOf(page).getNextStartedActivity().getDataString());
        sxp.stepTo(21, server.baseUrl() + "h5/guide.mp4");
        idle();
        assertEquals("video/*", shadowOf(page).getNextStartedActivity().getType());
        sxp.openURL("https://example.com/help");
        idle();
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/help", browser.getDataString());
        sxp.stepTo(1, "");
        idle();
        // Code 1 reopens the guide.
        assertEquals(WelcomeAct.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        sxp.reloadWeb();
        idle();
        // lastLoaded reports the last URL given to the page's WebView; reloadWeb loads the page's
        // original URL again.
        assertEquals(ApiConfig.UrlConstants.MINE_URL, lastLoaded(page));

        // 42: the page handles back itself
        sxp.stepTo(42, "1");
        idle();
        // After code 42 with "1", back is handed to the page's onGoBackByStatus with an empty
        // argument and the activity stays open.
        sxp.goBack();
        idle();
        assertEquals("javascript:onGoBackByStatus('')", lastLoaded(page));
        assertFalse(page.isFinishing());
        // 9 "2": leaving asks first
        sxp.stepTo(9, "2");
        // After code 9 with "2", back first shows a confirm dialog, and only its positive button
        // finishes the page.
        idle();
        sxp.goBack();
        idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("退出将丢失已填写内容，是否继续?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        tap(((androidx.appcompat.app.AlertDialog) ask).getButton(Dialog.BUTTON_POSITIVE));
        idle();
        assertTrue(page.isFinishing());

        // 44 "true": the page keeps its own dialog open, back stays on the page
        FrgActivity other = openPage(ApiConfig.UrlConstants.MINE_URL);
        // A second page is needed because the first is already finishing. Code 44 with "true"
        // keeps back from leaving it, and "false" lifts that hold again.
        bridgeOf(other).stepTo(44, "true");
        idle();
        bridgeOf(other).goBack();
        idle();
        assertFalse(other.isFinishing());
        bridgeOf(other).stepTo(44, "false");
        idle();
        // Code 22 brings up the soft keyboard for the page.
        bridgeOf(other).stepTo(22, "");
        idle();
        assertTrue(shadowOf((android.view.inputmethod.InputMethodManager) other.getSystemService(Activity.INPUT_METHOD_SERVICE)).isSoftInputVisible());

        FrgActivity top = openPage(ApiConfig.UrlConstants.RENEWAL_URL);
        // popPage(1) finishes only the topmost page, leaving the page below it open until
        // closePage.
        bridgeOf(top).popPage(1);
        assertTrue(top.isFinishing());
        assertFalse(other.isFinishing());
        bridgeOf(other).closePage();
        idle();
        assertTrue(other.isFinishing());
    }

    @Test
    public void pageLogsOut() {
        FrgActivity page = openPage(ApiConfig.UrlConstants.MINE_URL);
        // logout shows the session-expired toast, opens login and clears the stored user, so
        // getUserInfo returns null.
        bridgeOf(page).logout();
        idle();
        assertEquals("登录失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginAct.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertNull(Applict.inst().getUserInfo());
    }

    @Test
    public void pageWorksTheScreenAndTellsTheApp() throws Exception {
        FrgActivity page = openPage(ApiConfig.UrlConstants.MINE_URL);
        WebFrg sxp = bridgeOf(page);
        sxp.showMsg("已复制");
        idle();
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        // toggleWakey treats "1" as setting FLAG_KEEP_SCREEN_ON and "0" as clearing it.
        sxp.toggleWakey("1");
        idle();
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        sxp.toggleWakey("0");
        idle();
        assertEquals(0, page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        sxp.changeStatusBarColor("#000000"); // black is shown translucent
        idle();
        // The expected alpha is 0x66, which is 102 of 255, about 40 percent over black.
        assertEquals(0x66000000, page.getWindow().getStatusBarColor());

        sxp.setMineRedPoint(true);
        sxp.refreshMessageStatus();
        sxp.smartMarketSignSuccess();
        idle();
        // One joined string checks both that each call posted on its own tag and that the posts
        // arrived in call order.
        assertEquals("[red point true, refresh messages, 商户智慧营销已签约]", events.toString());

        sxp.showAppUpdateDlg("{\"hasUpdate\":true,\"vrsnName\":\"4.4.0\",\"info\":\"修复已知问题\"}");
        idle();
        Dialog update = ShadowDialog.getLatestDialog();
        // The dialog title is the version name with a leading "v".
        assertEquals("v4.4.0", ((TextView) update.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void pageSavesPicturesToTheGallery() throws Exception {
        FrgActivity page = openPage(ApiConfig.UrlConstants.MINE_URL);
        WebFrg sxp = bridgeOf(page);
        // Code 28 with qrFlag "1" renders the URL as a QR picture and saves it. Success shows only
        // as a toast, so the test polls for that text.
        sxp.stepTo(28, "{\"qrFlag\":\"1\",\"url\":\"" + server.baseUrl() + "h5/pay?sn=QR0001\"}");
        await("the QR picture to be saved", () -> "保存成功,请到相册查看".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(savedPicture("QRCode"));

        sxp.saveFoodQr("{\"serialNo\":\"T01\",\"mSelectTab\":\"one\",\"qrUrl\":\"" + server.baseUrl() + "h5/food?t=T01\"}");
        // Each kind of saved picture is told apart by the prefix of its display name in the
        // gallery.
        await("the table code to be saved", () -> savedPicture("foodQrImg"));
        sxp.stepTo(35, server.baseUrl() + "h5/invite?mno=M100000001");
        await("the poster to be saved", () -> savedPicture("ZyHbQRCode"));

        // A data URI of a 40-pixel square PNG supplies a picture without any download.
        String picture = "data:image/png;base64," + Base64.encodeToString(pngOf(40), Base64.NO_WRAP);
        // Toasts are reset so an earlier success toast cannot satisfy the next wait.
        ShadowToast.reset();
        sxp.downloadImageWithUrl(picture);
        await("the page's picture to be saved", () -> "保存成功,请到相册查看".equals(ShadowToast.getTextOfLatestToast()));
        // Insert statements add up within one test, so counts of 1, 2 and 3 show one more save
        // each time. downloadImageWithUrl saves at once, while saveImageWithUrl first asks through
        // a dialog.
        assertEquals(1, saved("HSHWebImg"));

        ShadowToast.reset();
        sxp.saveImageWithUrl(picture);
        idle();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_photograph));
        await("the picture to be saved", () -> "保存成功,请到相册查看".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, saved("HSHWebImg"));

        // 39 "1": a long press on a picture of the page offers to save it
        sxp.stepTo(39, "1");
        // Code 39 with "1" makes a long press on a picture offer to save it.
        idle();
        android.webkit.WebView web = find(page.getWindow().getDecorView(), android.webkit.WebView.class);
        // The hit-test result says an image was pressed and gives its URL, which the listener
        // reads to know what to save.
        shadowOf(web).setHitTestResult(org.robolectric.shadows.ShadowWebView.createHitTestResult(
                android.webkit.WebView.HitTestResult.IMAGE_TYPE, picture));
        ShadowToast.reset();
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        // a phone's WebView calls its long-click listener when it detects the press
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        // A different latest dialog proves the long press opened a new one.
        assertNotSame(before, ShadowDialog.getLatestDialog());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_photograph));
        await("the picture to be saved", () -> "保存成功,请到相册查看".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, saved("HSHWebImg"));
    }

    private static byte[] pngOf(int side) {
        // The square is a single solid colour. Native graphics mode makes compress write real PNG
        // bytes.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(side, side, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static boolean savedPicture(String prefix) {
        return saved(prefix) > 0;
    }

    /**
     * Counts the inserts recorded by the shadow content resolver that target external images and
     * whose display name starts with the prefix.
     */
    private static int saved(String prefix) {
        int n = 0;
        for (org.robolectric.shadows.ShadowContentResolver.InsertStatement s
                : shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements()) {
            ContentValues v = s.getContentValues();
            if (MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(s.getUri())
                    && v.getAsString(MediaStore.Images.Media.DISPLAY_NAME).startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }

    /*--------------- 微信 ---------------*/

    @Test
    public void sharingWithoutWeChatSaysSo() {
        // No WeChat client is installed in the test environment, so codes 31 and 33, and
        // shareImgToWx, each end in the same not-installed toast.
        FrgActivity page = openPage(ApiConfig.UrlConstants.MINE_URL);
        WebFrg sxp = bridgeOf(page);
        String card = "{\"title\":\"邀请开通\",\"descr\":\"扫码收款\",\"url\":\"" + server.baseUrl() + "h5/invite\",\"imgUrl\":\""
                + server.baseUrl() + "h5/logo.png\",\"userName\":\"gh_0001\",\"path\":\"pages/index\",\"scene\":0}";
        sxp.stepTo(31, card);
        idle();
        assertEquals("您还未安装微信客户端，请先安装", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        sxp.stepTo(33, card);
        idle();
        assertEquals("您还未安装微信客户端，请先安装", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        sxp.shareImgToWx("{\"scene\":1,\"imgUrl\":\"" + server.baseUrl() + "h5/poster.png\"}");
        idle();
        assertEquals("您还未安装微信客户端，请先安装", ShadowToast.getTextOfLatestToast());

        // 4: a share button in the title bar opens the share sheet
        ShadowToast.reset();
        // Code 4 puts a share button in the title bar (tvBarR). Picking a target in its sheet
        // closes the sheet even when sharing cannot proceed.
        sxp.stepTo(4, card);
        idle();
        tap(page.tvBarR);
        Dialog sheet = ShadowDialog.getLatestDialog();
        tap(sheet.findViewById(R.id.tv_share_hy));
        assertEquals("您还未安装微信客户端，请先安装", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());

        // A call with only userName is rejected with a missing-parameter toast before any attempt
        // to open the app.
        sxp.openMiniProgram("{\"userName\":\"gh_0001\"}");
        assertEquals("缺少参数", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatShareResultIsShown() {
        // The Intent mimics a reply coming back from WeChat: the response with ERR_OK is written
        // into the extras alongside the message fields.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        int sdkVersion = 0x27000D00;
        // The checksum extra is computed from the same content, sdkVersion and package placed in
        // the other extras, so all four must change together.
        Intent fromWeChat = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_wxapi_command_type", resp.getType())
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
        // WXEntryActivity turns ERR_OK into a success toast and finishes at once.
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }

    /*--------------- openPageFromClass ---------------*/

    /** what the stand-in answers to the code for the logged-in user, asked directly */
    private static JSONObject serverAnswer(int code) throws Exception {
        // Asks the server directly for the expected values, so the assertions do not depend on
        // what the UI already shows.
        return serverAnswer(code, "");
    }

    private static JSONObject serverAnswer(int code, String body) throws Exception {
        // ApiConfig.urlFor maps the numeric code to its endpoint. The request is a POST carrying
        // the logged-in token as a header and a UTF-8 body. An HTTP error status makes
        // getInputStream throw an IOException, which fails the test.
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(ApiConfig.urlFor(code)).openConnection();
        http.setRequestMethod("POST");
        http.setRequestProperty("token", Applict.inst().getUserInfo().token);
        http.setDoOutput(true);
        try (java.io.OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        try (java.io.InputStream in = http.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    @Test
    public void accountOverviewShowsTheBalance() throws Exception {
        FrgActivity page = openPage(ApiConfig.UrlConstants.MINE_URL);
        FrgActivity overview = screen(openPageFromClass(page, "{\"Android\":\"" + AccountInfoFrg.class.getName() + "\"}"));
        TextView balance = overview.findViewById(R.id.tv_account_balance);
        // Code 12 answers with the totalAmt the overview screen must end up showing.
        String held = serverAnswer(12).getJSONObject("data").getString("totalAmt");
        assertNotEquals("0.00", held); // the seed's trades of today
        await("the balance", () -> held.equals(balance.getText().toString()));
        assertEquals("提现T+0到账，单笔最低1元", ((TextView) overview.findViewById(R.id.tv_tixian_prs)).getText().toString());

        // An unknown class name starts nothing, so the helper returns null and the page is told to
        // upgrade.
        assertNull(openPageFromClass(page, "{\"Android\":\"com.bratelio.cashier.ui.fragment.NoSuchFrg\"}"));
        assertEquals("APP版本太低，请升级到最新版后查看", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void amountAndRemarkScreens() {
        FrgActivity page = openPage(ApiConfig.UrlConstants.MINE_URL);
        FrgActivity amount = screen(openPageFromClass(page, "{\"Android\":\"" + SetAmountFrg.class.getName() + "\"}"));
        EditText edit = amount.findViewById(R.id.edt_amount);
        Button ok = find(amount.findViewById(R.id.layout_container), Button.class);
        // An empty amount is rejected with a toast and posts nothing.
        tap(ok);
        assertEquals("请输入正确的金额!", ShadowToast.getTextOfLatestToast());
        edit.setText("12.345");
        tap(ok);
        // An input of 12.345 is posted as 12.34: only two decimals are kept.
        assertEquals("[amount 12.34]", events.toString());
        assertTrue(amount.isFinishing());

        FrgActivity remark = screen(openPageFromClass(page, "{\"Android\":\"" + RemarkFrg.class.getName() + "\"}"));
        ((EditText) remark.findViewById(R.id.edt_context)).setText("二号桌 少辣");
        tap(remark.findViewById(R.id.btn_confirm));
        // The remark is kept in preferences under RemarkFrg.SCANREMARK, and the screen closes.
        assertEquals("二号桌 少辣", PreferenceUtils.getStringDefault(remark, RemarkFrg.SCANREMARK));
        assertTrue(remark.isFinishing());
    }

    @Test
    public void otherScreensOpenByTheirClassName() {
        FrgActivity page = openPage(ApiConfig.UrlConstants.MINE_URL);
        // Each platformList entry becomes an extra with its name and value. ScanResultFrg shows
        // the fragment_extra text as a toast.
        FrgActivity result = screen(openPageFromClass(page, "{\"Android\":\"" + ScanResultFrg.class.getName()
                + "\",\"platformList\":[{\"name\":\"fragment_extra\",\"value\":\"请在新设备上确认\"}]}"));
        assertEquals("请在新设备上确认", ShadowToast.getTextOfLatestToast());
        assertEquals("设备绑定确认", ((TextView) result.findViewById(R.id.tv_type_sure)).getText().toString());
        tap(result.findViewById(R.id.tv_close));
        assertTrue(result.isFinishing());

        FrgActivity keepAlive = screen(openPageFromClass(page, "{\"Android\":\"" + KeepAliveSolutionFrg.class.getName() + "\"}"));
        assertTrue(((TextView) keepAlive.findViewById(R.id.tv_bar_center)).getText().toString().endsWith("手机解决办法"));

        // Class names of activities are opened too, not only fragments hosted in FrgActivity.
        Intent store = openPageFromClass(page, "{\"Android\":\"" + SmartMarketStoreAct.class.getName() + "\"}");
        assertEquals(SmartMarketStoreAct.class.getName(), store.getComponent().getClassName());
    }

    @Test
    public void storeMarketingScreenShowsTheStoresFigures() throws Exception {
        FrgActivity page = openPage(ApiConfig.UrlConstants.MINE_URL);
        String store = "{\"storeId\":\"S0001\",\"storeName\":\"人民路店\",\"mno\":\"M100000001\"}";
        // The store is passed as a JSON string; JSONObject.quote escapes it so it sits inside the
        // outer JSON as a string value.
        Intent intent = openPageFromClass(page, "{\"Android\":\"" + SmartMarketStoreAct.class.getName()
                + "\",\"platformList\":[{\"name\":\"INTENT_PUT_KEY_SELECT_STORE_BEAN\",\"value\":" + JSONObject.quote(store) + "}]}");
        SmartMarketStoreAct screen = Robolectric.buildActivity(SmartMarketStoreAct.class, intent).setup().get();
        // The same store body is sent for codes 95 and 110, giving the figures the screen should
        // show for that store.
        JSONObject stored = serverAnswer(95, store).getJSONObject("data");
        JSONObject coupons = serverAnswer(110, store).getJSONObject("data");
        TextView payers = screen.findViewById(R.id.tv_all_stored_person);
        TextView used = screen.findViewById(R.id.tv_write_off_num);
        // Both texts are polled together, since the two requests may finish in either order.
        await("the store's figures (95, 110)", () -> String.valueOf(stored.optInt("memberNum")).equals(payers.getText().toString())
                && coupons.optString("couponUsedNum").equals(used.getText().toString()));
        assertEquals(String.valueOf(stored.getInt("rechargeValueNum")), ((TextView) screen.findViewById(R.id.tv_all_stored_trade_num)).getText().toString());
        assertEquals(coupons.getString("couponOrderAmt"), ((TextView) screen.findViewById(R.id.tv_all_coupon_trade_value)).getText().toString());
        assertNotEquals("0", coupons.getString("couponUsedNum"));
        // The not-consumed section stays hidden once the store's figures are shown.
        assertFalse(screen.findViewById(R.id.ll_all_not_consume).isShown());
    }

    @Test
    public void balanceRefundShowsTheQrCodeOnceTheServerAccepts() {
        FrgActivity page = openPage(ApiConfig.UrlConstants.MINE_URL);
        Intent intent = openPageFromClass(page, "{\"Android\":\"" + com.bratelio.cashier.ui.activity.BalanceRefundAct.class.getName() + "\"}");
        Activity refund = Robolectric.buildActivity(com.bratelio.cashier.ui.activity.BalanceRefundAct.class, intent).setup().get();
        Button submit = refund.findViewById(R.id.btn_submit);
        ((EditText) refund.findViewById(R.id.et_refund_balance)).setText("20");
        // Submit stays disabled until both amounts are entered; here 20 alone is not enough, and
        // adding 18 enables it.
        assertFalse(submit.isEnabled());
        ((EditText) refund.findViewById(R.id.et_amount_pay)).setText("18");
        assertTrue(submit.isEnabled());
        tap(submit);
        // The code appears only after the server accepts the refund (code 90). Until then the
        // latest dialog may be absent, hidden, or one without the QR image.
        await("the refund code (90)", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.iv_refund_qrcode) != null);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertNotNull(((android.widget.ImageView) shown.findViewById(R.id.iv_refund_qrcode)).getDrawable());
        // tv_sure dismisses the dialog.
        tap(shown.findViewById(R.id.tv_sure));
        assertFalse(shown.isShowing());
    }
}

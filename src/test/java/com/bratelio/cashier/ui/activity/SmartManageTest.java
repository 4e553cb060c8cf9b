/*
 * Covers the smart-management hub and what it leads to, starting from home's "智慧经营" tile, against
 * the server from Backend.start(). Its tiles route to the group-buy platforms, marketing
 * dashboards, the store poster, the salesman contact and the voucher scanner. Each test logs in
 * with a fixture account through hub, then moves on by taking the intent a screen started (next)
 * and building it with open. When a screen is opened for a result, the picked store is handed back
 * by hand with receiveResult. frame builds the camera preview bytes the scanner test feeds in,
 * from CameraManager's framing rectangle and the preview size.
 */
package com.bratelio.cashier.ui.activity;

import static com.bratelio.cashier.testing.Backend.tap;
import static com.bratelio.cashier.testing.Backend.await;
import static com.bratelio.cashier.testing.Backend.pageOf;
import static com.bratelio.cashier.testing.Backend.screenOf;
import static com.bratelio.cashier.testing.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratelio.cashier.bean.StoreCodeBean;
import com.bratelio.cashier.google.zxing.activity.CaptureActivity;
import com.bratelio.cashier.google.zxing.camera.CameraManager;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import api.ApiConfig;
import qrcode.QrCodeEncoder;
import stubserver.StubServer;

/** Smart management, marketing, the poster, the salesman and group-buy vouchers, from home's "智慧经营". */
@RunWith(RobolectricTestRunner.class)
public class SmartManageTest {
    private static StubServer server;
    /**
     * One-slot holder that next's lambda fills. voucherFromTheCameraIsCheckedByTheServer also
     * writes into it directly from its own await.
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
        // CAMERA is for the voucher scanner, WRITE_EXTERNAL_STORAGE for saving the poster; all
        // three are granted again for each test's fresh application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private Intent next(Activity activity) {
        // Each call removes the intent it returns, so calls follow the screens in start order.
        await("a screen to open", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }



    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start and resume, so the screen's views and first requests exist
        // when it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }


    private static RecyclerView laidOut(Activity a, int id) {
        // Finds the view, casts it to RecyclerView and passes it through Backend.laidOut before
        // rows are taken from it.
        return Backend.laidOut((RecyclerView) a.findViewById(id));
    }

    /**
     * Null until hub runs. JUnit makes a new instance per test, so closeMain never ends another
     * test's MainAct.
     */
    private ActivityController<MainAct> shell;

    /** ends the home screen, so that its polls do not outlive the test */
    @org.junit.After
    public void closeMain() {
        if (shell != null) {
            shell.pause().stop().destroy();
        }
    }

    /** logs in, opens the home screen and taps "智慧经营" */
    private SmartManageAct hub(String account, String password) {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_account)).setText(account);
        ((EditText) login.findViewById(R.id.edt_psw)).setText(password);
        tap(login.findViewById(R.id.btn_confirm));
        shell = Robolectric.buildActivity(MainAct.class, next(login)).setup();
        MainAct main = shell.get();
        // The tile only shows after the home data arrives, so tapping earlier would hit a hidden
        // view.
        await("智慧经营 on the home (89)", () -> main.findViewById(R.id.rel_item5).isShown());
        tap(main.findViewById(R.id.rel_item5));
        Intent intent = next(main);
        // Fails unless the tile opened SmartManageAct, before that screen is built from the same
        // intent.
        assertEquals(SmartManageAct.class.getName(), screenOf(intent));
        return open(SmartManageAct.class, intent);
    }

    @Test
    public void hubShowsTheMerchantsModulesAndRoutesItsTiles() {
        SmartManageAct hub = hub("boss", "Boss@123");
        // 146: invoice in service, about to expire
        await("the invoice status", () -> text(hub, R.id.tv_invoice_desc).startsWith("服务周期："));
        RecyclerView tiles = laidOut(hub, R.id.recycle_view);
        // Waits for the four platform tiles the server lists for this merchant.
        await("the platforms", () -> tiles.getAdapter().getItemCount() == 4);
        // Backend.laidOut runs again now that the four items are in, before rows are taken from
        // the list.
        laidOut(hub, R.id.recycle_view);
        // The coupon group is visible for this merchant, unlike newboss, whose group is GONE.
        assertEquals(View.VISIBLE, hub.findViewById(R.id.group_coupon).getVisibility());

        // 01 is not bound: 130 gives its authorisation page
        tap(Backend.row(tiles, 1).findViewById(R.id.tv_open));
        assertTrue(pageOf(next(hub)).contains("h5/groupbuy/auth?platform=01&mno=M100000001&isShowNavBar=false"));
        // 02 was refused: the detail page with the server's message
        tap(Backend.row(tiles, 2).findViewById(R.id.tv_open));
        assertTrue(pageOf(next(hub)).contains("smart/authDetail?platform=02&matchResult=2"));
        // 00 is usable: the voucher scanner
        tap(Backend.row(tiles, 0).findViewById(R.id.tv_open));
        // Tile 0 opens CaptureActivity with "frm" set to 503; getIntExtra reads 0 when the extra
        // is missing.
        Intent scan = next(hub);
        assertEquals(CaptureActivity.class.getName(), screenOf(scan));
        assertEquals(503, scan.getIntExtra("frm", 0));

        // Tapping the record row itself, not its open button, lists verify records for platform 00
        // only, the one usable platform.
        tap(Backend.row(tiles, 3));
        assertTrue(pageOf(next(hub)).endsWith("smart/verifyRecord?platforms=00"));
        tap(hub.findViewById(R.id.rl_cell_1));
        assertTrue(pageOf(next(hub)).endsWith("title=商品管理&url=scanCodeManageGoods"));
        tap(hub.findViewById(R.id.rl_receipt));
        assertTrue(pageOf(next(hub)).contains("h5/receipt/list?mno=M100000001"));
        tap(hub.findViewById(R.id.rl_invoice_manager));
        assertTrue(pageOf(next(hub)).contains("h5/invoice/mElectricityAccountManage"));
        tap(hub.findViewById(R.id.rel_smart_manage));
        assertEquals(SmartMarketBossActivity.class.getName(), screenOf(next(hub)));
    }

    @Test
    public void bossDashboardShowsTheMerchantsFiguresAndDetails() {
        SmartManageAct hub = hub("boss", "Boss@123");
        await("the module switches", () -> text(hub, R.id.tv_invoice_desc).startsWith("服务周期："));
        tap(hub.findViewById(R.id.rel_smart_manage));
        SmartMarketBossActivity boss = open(SmartMarketBossActivity.class, next(hub));
        // Waits for the member figures before reading the stored-value and coupon totals.
        await("the figures", () -> text(boss, R.id.tv_member_days).contains("420"));
        // 95 over every store: seven stored-value payments, 2850.00 in all
        await("the stored value", () -> "2850.00".equals(text(boss, R.id.tv_all_stored_value)));
        assertEquals("7", text(boss, R.id.tv_all_stored_person));
        // 110: three coupons used on 272.00 of orders
        await("the coupons", () -> "3".equals(text(boss, R.id.tv_all_not_consume_money)));
        assertEquals("272.00", text(boss, R.id.tv_all_stored_trade_num));

        tap(boss.findViewById(R.id.tv_increase_money));
        // The amount link opens the income detail, whose expenditure cell ends with "元" once
        // loaded.
        SmartMarketIncreaseAmountDetailActivity income = open(SmartMarketIncreaseAmountDetailActivity.class, next(boss));
        await("the income detail", () -> text(income, R.id.tv_cell_value_expenditure).endsWith("元"));
        tap(boss.findViewById(R.id.tv_increase_people));
        SmartMarketIncreaseMemberDetailActivity joined = open(SmartMarketIncreaseMemberDetailActivity.class, next(boss));
        await("the new members", () -> "13人".equals(text(joined, R.id.tv_number_people)));

        // 会员查询: every store first, then the store the admin picks
        tap(boss.findViewById(R.id.tv_more_data));
        // The controller is kept so SmartMarketAct can be paused while the store picker is in
        // front and resumed after the result arrives.
        ActivityController<SmartMarketAct> shown = Robolectric.buildActivity(SmartMarketAct.class, next(boss)).setup();
        SmartMarketAct market = shown.get();
        await("every store's stored value", () -> "2850.00".equals(text(market, R.id.tv_all_stored_value)));
        tap(market.findViewById(R.id.rel_smart_market_top));
        Intent pick = next(market);
        // Pausing mirrors the picker covering this screen.
        shown.pause();
        SelectStoreAct stores = open(SelectStoreAct.class, pick);
        RecyclerView rows = laidOut(stores, R.id.rv_store_new);
        await("the stores", () -> rows.getAdapter().getItemCount() == 3);
        tap(Backend.row(laidOut(stores, R.id.rv_store_new), 1));
        // The picker's result code and intent are delivered by hand to the request that started
        // it. pick must be that same intent so the request matches.
        shadowOf(market).receiveResult(pick, shadowOf(stores).getResultCode(), shadowOf(stores).getResultIntent());
        shown.resume();
        // After picking 人民路店 the total drops from 2850.00 over every store to that store's
        // 2650.00.
        await("the store's stored value", () -> "2650.00".equals(text(market, R.id.tv_all_stored_value)));
        assertEquals("人民路店", text(market, R.id.tv_top_store_name));
        // Back on the boss dashboard, row 0 opens the marketingParams page.
        tap(Backend.row(laidOut(boss, R.id.recycler_view), 0));
        assertTrue(pageOf(next(boss)).endsWith("h5/marketingParams"));
    }

    @Test
    public void managerSeesTheStoresFigures() {
        SmartManageAct hub = hub("manager", "Manager@123");
        await("the module switches", () -> text(hub, R.id.tv_invoice_desc).startsWith("服务周期："));
        tap(hub.findViewById(R.id.rel_smart_manage));
        // A manager goes straight to SmartMarketAct rather than the boss dashboard.
        SmartMarketAct market = open(SmartMarketAct.class, next(hub));
        // 人民路店 only: 2650.00 of stored value from five members, two coupons used
        await("the store's figures", () -> "2650.00".equals(text(market, R.id.tv_all_stored_value))
                && "2".equals(text(market, R.id.tv_write_off_num)));
        // Five stored-value members, all in his own store.
        assertEquals("5", text(market, R.id.tv_all_stored_person));
        assertEquals("人民路店", text(market, R.id.tv_top_store_name));
    }

    @Test
    public void adminPicksAStoreForThePosterSavesAndSharesIt() {
        SmartManageAct hub = hub("boss", "Boss@123");
        await("the module switches", () -> text(hub, R.id.tv_invoice_desc).startsWith("服务周期："));
        tap(hub.findViewById(R.id.rel_smart_manage));
        SmartMarketBossActivity boss = open(SmartMarketBossActivity.class, next(hub));
        tap(Backend.row(laidOut(boss, R.id.recycler_view), 0));
        WebActivity page = open(WebActivity.class, next(boss));
        // the page's script: 营销推广
        ((WebFrg) page.getSupportFragmentManager().getFragments().get(0)).goSmartMarketSpread();
        // goSmartMarketSpread starts SmartMarketSpreadAct from the web page, and the spread screen
        // is built from that intent.
        SmartMarketSpreadAct spread = open(SmartMarketSpreadAct.class, next(page));

        // Before any store is picked, the server answers the spread request with a refusal that
        // shows as a toast.
        await("the server's refusal (103)", () -> "请先选择要推广的门店".equals(ShadowToast.getTextOfLatestToast()));
        tap(spread.findViewById(R.id.rel_download_poster));
        // Without a store the download is refused locally with a different toast.
        assertEquals("请选择门店", ShadowToast.getTextOfLatestToast());
        tap(spread.findViewById(R.id.tv_bar_center));
        Intent pick = next(spread);
        SelectStoreAct stores = open(SelectStoreAct.class, pick);
        RecyclerView rows = laidOut(stores, R.id.rv_store_new);
        // The poster picker lists two stores, not the three of the query picker.
        await("the stores", () -> rows.getAdapter().getItemCount() == 2);
        tap(Backend.row(laidOut(stores, R.id.rv_store_new), 1));
        assertFalse("东区店 is still to be signed", stores.isFinishing());
        // Only the signed store, row 0, finishes the picker and sets a result.
        tap(Backend.row(rows, 0));
        assertTrue(stores.isFinishing());
        // The result is delivered by hand to the request that started the picker, after which the
        // title shows the store.
        shadowOf(spread).receiveResult(pick, shadowOf(stores).getResultCode(), shadowOf(stores).getResultIntent());
        assertEquals("人民路店", text(spread, R.id.tv_bar_center));
        // Waits until the server's answer for the store is kept in the private response bean; the
        // download needs it.
        await("the store's code", () -> ReflectionHelpers.getField(spread, "mSmartMarketSpreadResponseBean") != null);

        tap(spread.findViewById(R.id.rel_download_poster));
        Intent download = next(spread);
        // The store code travels as a serialized StoreCodeBean extra whose URL names store S0001.
        StoreCodeBean code = (StoreCodeBean) download.getSerializableExtra("INTENT_PUT_KEY_SMART_MARK_SPREAD_QRCONTENT");
        assertTrue(code.getStoreCodeUrl().endsWith("h5/store/code?storeId=S0001"));
        DownloadPosterAct poster = open(DownloadPosterAct.class, download);
        tap(poster.findViewById(R.id.btn_save_poster));
        await("the poster to be saved", () -> "已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        // The first insert the poster screen made through its content resolver must have a display
        // name starting with "poster_img".
        ContentValues saved = shadowOf(poster.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertTrue(saved.getAsString(MediaStore.Images.Media.DISPLAY_NAME).startsWith("poster_img"));

        tap(spread.findViewById(R.id.rel_share_poster));
        // Idling the looper lets the share dialog appear before its button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_hy));
        // No such client is installed in the Robolectric environment, so sharing stops with this
        // toast.
        assertEquals("您还未安装微信客户端，请先安装", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unsignedMerchantContactsTheSalesman() {
        SmartManageAct hub = hub("newboss", "Newboss@123");
        // newboss has not opened the modules, so the hint asks to contact the salesman and the
        // coupon group is hidden.
        await("the module switches", () -> text(hub, R.id.tv_invoice_desc).startsWith("需联系业务员开通"));
        assertEquals(View.GONE, hub.findViewById(R.id.group_coupon).getVisibility());
        tap(hub.findViewById(R.id.rel_smart_manage));
        ContactSalesmanAct contact = open(ContactSalesmanAct.class, next(hub));
        // Waits until the salesman lookup has filled phoneNum before tapping contact.
        await("the salesman", () -> ReflectionHelpers.getField(contact, "phoneNum") != null);
        tap(contact.findViewById(R.id.btn_contact_sale));
        Intent dial = next(contact);
        // The contact button opens the dialler with the salesman's number as a tel: URI.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000066", dial.getDataString());
    }

    @Test
    public void merchantWaitingToSignSeesTheBadgeAndTheSignPage() {
        SmartManageAct hub = hub("signboss", "Signboss@123");
        // Sign status "3" comes from the server and shows the sign badge on the hub.
        await("the sign status", () -> "3".equals(ReflectionHelpers.getField(hub, "merchantSignStatus")));
        assertTrue(hub.findViewById(R.id.iv_icon_sign).isShown());
        tap(hub.findViewById(R.id.rel_smart_manage));
        // In that state the smart-manage tile opens the admin sign page given by
        // SMART_MARKET_ADMIN_URL.
        assertEquals(ApiConfig.Url.SMART_MARKET_ADMIN_URL, next(hub).getStringExtra("INTENT_PUT_KEY_WEB_URL"));
    }

    @Test
    public void merchantWithoutSalesmanPhoneIsTold() {
        SmartManageAct hub = hub("fruitboss", "Fruitboss@123");
        await("the module switches", () -> text(hub, R.id.tv_invoice_desc).startsWith("需联系业务员开通"));
        tap(hub.findViewById(R.id.rel_smart_manage));
        ContactSalesmanAct contact = open(ContactSalesmanAct.class, next(hub));
        // phoneNum set marks only that the lookup answered; the tap still yields the no-phone
        // dialog.
        await("the salesman (91)", () -> ReflectionHelpers.getField(contact, "phoneNum") != null);
        tap(contact.findViewById(R.id.btn_contact_sale));
        assertEquals("暂无业务员电话", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        // No dialler is started for this merchant.
        assertNull(shadowOf(contact).getNextStartedActivity());
    }

    @Test
    public void closedMarketingBlocksTheDashboardsPages() {
        SmartManageAct hub = hub("closedboss", "Closedboss@123");
        // Waits for both the banner and sign status "2", so the hub has its data before the tile
        // is tapped.
        await("the module switches", () -> hub.findViewById(R.id.home_banner).getVisibility() == View.VISIBLE
                && ReflectionHelpers.getField(hub, "merchantSignStatus").equals("2"));
        tap(hub.findViewById(R.id.rel_smart_manage));
        SmartMarketBossActivity boss = open(SmartMarketBossActivity.class, next(hub));
        // The dashboard loads its own sign status, which has to be "2" before row 0 is tapped.
        await("the sign status", () -> ReflectionHelpers.getField(boss, "shopSignStatus").equals("2"));
        tap(Backend.row(laidOut(boss, R.id.recycler_view), 0));
        // Row 0 starts nothing while status is "2"; a dialog explains the lack of permission
        // instead.
        assertNull(shadowOf(boss).getNextStartedActivity());
        TextView hint = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        assertEquals("暂无权限查看，请联系门店管理员开通", hint.getText().toString());
    }

    /** a preview frame (landscape luminance, as the camera gives it) that shows the code inside the scanner's frame */
    private static byte[] frame(Camera camera, String code) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width;
        int h = size.height;
        Rect box = CameraManager.getInstance().getFramingRect();
        DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // the upright picture is h wide and w high
        int left = box.left * h / dm.widthPixels;
        int top = box.top * w / dm.heightPixels;
        int side = Math.min(box.width() * h / dm.widthPixels, box.height() * w / dm.heightPixels);
        Bitmap qr = QrCodeEncoder.encode(code, side, side, "1");
        // Every byte starts at 0xff, white, so only the code's square is dark.
        byte[] data = new byte[w * h];
        Arrays.fill(data, (byte) 0xff);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Each upright pixel (x, y) is turned back into the landscape buffer: column
                // top+y, row h-1-left-x. With the numbers above, pixel (0, 0) lands at 160 +
                // 419*640 = 268320. The low byte of the colour is taken as luminance.
                data[(top + y) + (h - 1 - left - x) * w] = (byte) (qr.getPixel(x, y) & 0xff);
            }
        }
        return data;
    }

    @Test
    public void voucherFromTheCameraIsCheckedByTheServer() {
        SmartManageAct hub = hub("boss", "Boss@123");
        RecyclerView tiles = laidOut(hub, R.id.recycle_view);
        await("the platforms", () -> tiles.getAdapter().getItemCount() == 4);
        tap(Backend.row(laidOut(hub, R.id.recycle_view), 0).findViewById(R.id.tv_open));
        // the beep clip plays for 0.3 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Tile 0's intent opens the scanner.
        CaptureActivity scanner = open(CaptureActivity.class, next(hub));
        // surfaceCreated is called by hand so CameraManager holds a camera before its private
        // camera field is read.
        scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.scanner_view)).getHolder());
        Camera camera = ReflectionHelpers.getField(CameraManager.getInstance(), "camera");

        // a voucher that was used already: the server's message, then the scanner scans again
        shadowOf(camera).invokePreviewCallback(frame(camera, "MT8800445566"));
        // A voucher the server reports as used brings its message as a toast.
        await("the server's answer", () -> "该券已核销".equals(ShadowToast.getTextOfLatestToast()));
        // Built once and fed on every poll rather than once, so the scanner receives it after it
        // is scanning again.
        byte[] good = frame(camera, "MT8800112233");
        await("the voucher page", () -> {
            shadowOf(camera).invokePreviewCallback(good);
            return (started[0] = shadowOf(scanner).getNextStartedActivity()) != null;
        });
        // The lambda left the started intent in started[0].
        String url = pageOf(started[0]);
        // The voucher page carries the server's amount, price, count, title, type and platform
        // next to the scanned ticket.
        assertTrue(url, url.contains("h5/voucherPrepare?amount=88.00&expireTime="));
        assertTrue(url, url.endsWith("&voucherTicket=MT8800112233&price=59.90&count=1&title=双人下午茶套餐&type=01&platform=00"));
    }
}

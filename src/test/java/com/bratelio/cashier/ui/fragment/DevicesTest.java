/*
 * Drives the device screens under Robolectric against an HTTP server started by Backend: each test
 * logs in, opens home's device entry and then walks the list, store picker, scanner, candidate
 * list and settings screens by tapping views and following the intents each tap starts. Screens
 * built through build or openList are recorded in controllers and torn down newest first after the
 * test. The server is then stopped, and setUp starts it again on the same port, so each test sees
 * the seeded data. started consumes the next intent the application recorded, so helper calls must
 * follow the order in which screens open, and listController keeps the list so a test can pause
 * and resume it to make it reload.
 */
package com.bratelio.cashier.ui.fragment;

import static com.bratelio.cashier.testing.Backend.tap;
import static com.bratelio.cashier.testing.Backend.await;
import static com.bratelio.cashier.testing.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratelio.cashier.Applict;
import com.bratelio.cashier.google.zxing.activity.CaptureActivity;
import com.bratelio.cashier.google.zxing.camera.CameraManager;
import com.bratelio.cashier.testing.Backend;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.ui.activity.LoginAct;
import com.bratelio.cashier.ui.activity.MainAct;
import com.generic_oem.cashier.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import qrcode.QrCodeEncoder;

import java.util.ArrayList;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stubserver.StubServer;

/** The device jobs: the list, binding a device and its settings, from login on, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    /**
     * Null between a test's teardown and the next setUp, which then starts a fresh server.
     */
    private static StubServer server;

    /**
     * Port of the first server; every later server started in setUp binds this same port.
     */
    private static int port;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
        port = server.port();
    }

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = StubServer.start(port); // each test starts from the seed's devices, where the app looks
        }
        // Grants Wi-Fi state, camera and external storage up front, so no screen stops at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the scanner's beep: every sound file plays for 100 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void closeScreens() {
        // Newest first, so a screen opened from another goes before the one that opened it.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                // setup left each screen resumed, so its controller walks it down through pause
                // and stop before destroy.
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // a screen that finished itself
            }
        }
        controllers.clear();
        // Stopping and nulling the server makes setUp start a fresh one, so changes a test made on
        // the server do not reach the next test.
        server.stop();
        server = null;
    }

    /**
     * Controllers of the screens a test opened, in opening order; static so the static helpers can
     * record into it, and emptied after each test.
     */
    private static final List<ActivityController<?>> controllers = new ArrayList<>();

    /**
     * setup takes the screen through create, start and resume; the controller is kept so teardown
     * can close the screen.
     */
    private static <T extends Activity> T build(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /**
     * Polls until the application records a started activity; getNextStartedActivity removes the
     * intent it returns, so consecutive calls yield the intents in the order they were started.
     * The one-element array carries the value out of the lambda, which may only read effectively
     * final locals.
     */
    private static Intent started() {
        Intent[] next = new Intent[1];
        await("a screen to open", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Fragment screens are all FrgActivity; the intent's fragment_classname extra says which
     * fragment it hosts.
     */
    private static FrgActivity open(Intent intent) {
        return build(FrgActivity.class, intent);
    }

    /** logs in and taps home's "收款设备": the device list of the first store */
    private static FrgActivity deviceList(String account, String password) {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_account)).setText(account);
        ((EditText) login.findViewById(R.id.edt_psw)).setText(password);
        // Confirm sends the login to the server; the next started intent must be the main screen.
        tap(login.findViewById(R.id.btn_confirm));
        Intent main = started();
        assertEquals(MainAct.class.getName(), main.getComponent().getClassName());
        MainAct home = build(MainAct.class, main);
        // Drops any intents home started while being set up, so the started call below returns the
        // list's intent and not one of those.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The entry is shown only once home has loaded its menu, so it is awaited before the tap.
        await("收款设备 on the home (89)", () -> home.findViewById(R.id.item_2).isShown());
        tap(home.findViewById(R.id.item_2));
        Intent list = started();
        assertEquals(MyReceiptCodeFrg.class.getName(), list.getStringExtra("fragment_classname"));
        // Opened through openList so that listController refers to this very screen.
        return openList(list);
    }

    /** "添加" on the list, then a store picked: the scanner for binding to that store */
    private static Intent scannerFor(FrgActivity list, int storeRow) {
        tap(list.findViewById(R.id.tv_bar_right));
        FrgActivity stores = open(started());
        // The adapter is set once the stores have loaded; before that there is no row to tap.
        // storeRow is an adapter position in the picker.
        await("the stores", () -> ((RecyclerView) stores.findViewById(R.id.rv_store)).getAdapter() != null);
        tap(row(stores, R.id.rv_store, storeRow).itemView.findViewById(R.id.tv_store_name));
        Intent scanner = started();
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        return scanner;
    }

    /** the scanner's "手动输入" with a number typed in */
    private static void typeNumber(CaptureActivity scanner, String number) {
        tap(scanner.findViewById(R.id.tv_toentry));
        // Manual entry opens as a dialog, so its views are looked up through the newest dialog
        // rather than the activity.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_snorqrnum)).setText(number);
        tap(dialog.findViewById(R.id.btn_confirm));
    }

    private static FrgActivity candidates(String what) {
        Intent intent = started();
        assertEquals(DeviceToBeBundFrg.class.getName(), intent.getStringExtra("fragment_classname"));
        FrgActivity bind = open(intent);
        // Confirm is shown only once candidates for the number have loaded, so its being shown
        // marks the screen as ready; a test that expects no candidate opens the intent itself
        // instead.
        await(what, () -> bind.findViewById(R.id.btn_confirm).isShown());
        return bind;
    }

    /**
     * Set by each openList: the current test's list, paused and resumed to make it reload.
     */
    private static ActivityController<FrgActivity> listController;

    /** the list's screen, kept so that a test can leave it and come back */
    private static FrgActivity openList(Intent intent) {
        listController = Robolectric.buildActivity(FrgActivity.class, intent).setup();
        controllers.add(listController);
        return listController.get();
    }

    /**
     * Holder at an adapter position, or null while the list has no adapter or fewer items; callers
     * that poll check for null first.
     */
    private static RecyclerView.ViewHolder row(Activity a, int listId, int position) {
        return row(a.findViewById(listId), position);
    }

    private static RecyclerView.ViewHolder row(View list, int position) {
        RecyclerView rv = (RecyclerView) list;
        if (rv.getAdapter() == null || position >= rv.getAdapter().getItemCount()) {
            return null;
        }
        // The view Backend.row returns for the position is turned into its holder.
        return rv.getChildViewHolder(Backend.row(rv, position));
    }

    /**
     * Names of the attached rows after Backend.laidOut, in screen order.
     */
    private static List<String> rows(Activity a) {
        RecyclerView rv = Backend.laidOut((RecyclerView) a.findViewById(R.id.recycle_view));
        List<String> names = new ArrayList<>();
        // getChildCount counts laid-out children, not the adapter's items, so rows outside the
        // laid-out area are not listed.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = rv.getChildAt(i).findViewById(R.id.tv_device_type);
            // A row without a device type view is reported as "staff codes", which is why the
            // expected lists below mix device types with that label.
            names.add(name != null ? name.getText().toString() : "staff codes");
        }
        return names;
    }

    /**
     * Depth-first search of the view tree for the first android.webkit.WebView, or null when there
     * is none; the page's JavaScript interface is read from the web view it finds.
     */
    private static android.webkit.WebView systemWebView(View v) {
        if (v instanceof android.webkit.WebView) {
            return (android.webkit.WebView) v;
        }
        // The loop condition also checks the type, so a leaf view ends the search at once.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.webkit.WebView w = systemWebView(((android.view.ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }


    /**
     * Checks the per-tab counts, the first store's name and rows, and that the renew and shop
     * links open their web pages.
     */
    @Test
    public void deviceListShowsTheStoresDevicesInTabs() {
        FrgActivity list = deviceList("boss", "Boss@123");
        // The count text is set after the devices load; startsWith waits for any count before the
        // exact one is asserted.
        await("the devices", () -> text(list, R.id.tv_top_count).startsWith("共有收款码设备"));
        assertEquals("共有收款码设备2个", text(list, R.id.tv_top_count));
        assertEquals("人民路店", text(list, R.id.tv_bar_center));
        assertEquals(List.of("电子收款码", "数字人民币收款码", "staff codes"), rows(list));
        TabLayout tabs = list.findViewById(R.id.tabLayout);
        // Tab 1 holds the speakers and tab 2 the NFC and smart POS devices, as the assertions
        // show.
        tabs.getTabAt(1).select();
        assertEquals("共有云音箱设备1个", text(list, R.id.tv_top_count));
        tabs.getTabAt(2).select();
        assertEquals(List.of("NFC碰一碰", "智能POS"), rows(list));
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_things_renew).getVisibility());
        tap(list.findViewById(R.id.tv_things_renew));
        // The web address travels inside the fragment_args bundle, so the bundle's string form is
        // searched for the page path.
        assertTrue(String.valueOf(started().getBundleExtra("fragment_args")).contains("h5/thingsRenew"));
        tap(list.findViewById(R.id.tv_device_shop));
        assertTrue(String.valueOf(started().getBundleExtra("fragment_args")).contains("h5/deviceShop"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the QR picture's real pixels
    public void scanningATableCardBindsItToTheStore() {
        FrgActivity list = deviceList("boss", "Boss@123");
        await("the devices", () -> text(list, R.id.tv_top_count).equals("共有收款码设备2个"));
        CaptureActivity scanner = build(CaptureActivity.class, scannerFor(list, 0));
        SurfaceView view = scanner.findViewById(R.id.scanner_view);
        SurfaceHolder holder = view.getHolder();
        // Robolectric's fake surface holder does not notify its callbacks by itself, so each is
        // told the surface exists, which lets the scanner start its camera and decoder; a copy is
        // iterated in case a callback changes the list.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // the camera sees the table card: the sensor's landscape frame holds the card's QR turned a quarter
        // to the left, as a phone held upright sees it; the scanner turns the frame back
        assertTrue("the scanner's decoder runs", ReflectionHelpers.getField(scanner, "handler") != null);
        // camera and previewSize are private fields of the camera manager, read by reflection to
        // feed a frame and to size it.
        Camera camera = ReflectionHelpers.getField(CameraManager.getInstance(), "camera");
        Point size = ReflectionHelpers.getField(CameraManager.getInstance(), "previewSize");
        // The code is a third of the preview's shorter side: a 1920×1080 preview gives side 360.
        int side = Math.min(size.x, size.y) / 3;
        Bitmap qr = QrCodeEncoder.encode("https://qr.cashier.example/q/TK90010001", side, side, "1");
        // One byte per pixel, the luminance plane only, filled white so the card stands on a blank
        // background.
        byte[] frame = new byte[size.x * size.y];
        java.util.Arrays.fill(frame, (byte) 0xff);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Frame pixel (x, y) takes the QR pixel at column side-1-y, row x; for side 360,
                // frame (0, 0) gets QR (359, 0), its top-right corner. & 0xff keeps the lowest
                // colour channel, which for black and white pixels equals the luminance.
                int luminance = qr.getPixel(side - 1 - y, x) & 0xff;
                // The square is centred: for 1920×1080 and side 360 it starts at row 360, column
                // 780.
                frame[((size.y - side) / 2 + y) * size.x + (size.x - side) / 2 + x] = (byte) luminance;
            }
        }
        // Hands the frame to the preview callback the scanner registered, as if the camera had
        // produced it.
        shadowOf(camera).invokePreviewCallback(frame);

        // The decoded address leads to the candidates screen, which shows the serial at the end of
        // that address.
        FrgActivity bind = candidates("the table card");
        assertEquals("SN:TK90010001", text(bind, R.id.tv_device_sn));
        tap(bind.findViewById(R.id.btn_confirm));
        // Polls the newest dialog until it is the success dialog; an earlier dialog, or one
        // without a title, does not count.
        await("the bind result", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_title) != null
                && "绑定成功".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString()));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_go_setting));
        Intent settings = started();
        assertEquals(PlatformCardSettingsFrg.class.getName(), settings.getStringExtra("fragment_classname"));

        listController.pause().resume(); // back on the list, which reloads after a binding
        await("the new device in the list", () -> text(list, R.id.tv_top_count).equals("共有收款码设备3个"));
        assertTrue(rows(list).contains("台卡收款码"));
    }

    @Test
    public void manualNumberFindsAKitAndOneDeviceOfItIsPicked() {
        FrgActivity list = deviceList("boss", "Boss@123");
        await("the devices", () -> text(list, R.id.tv_top_count).equals("共有收款码设备2个"));
        CaptureActivity scanner = build(CaptureActivity.class, scannerFor(list, 1));
        // An empty number is refused on the spot with a toast, and the scanner stays open.
        typeNumber(scanner, "");
        assertEquals("请输入正确的编号", ShadowToast.getTextOfLatestToast());
        typeNumber(scanner, "KIT0000");
        // A number with no bindable devices still opens the candidates screen, with the empty hint
        // and confirm hidden; it is opened directly because candidates would wait for confirm
        // forever.
        FrgActivity none = open(started());
        await("the server's answer", () -> "未查询到可绑定的设备".equals(text(none, R.id.tv_device_empty_hint)));
        assertFalse(none.findViewById(R.id.btn_confirm).isShown());
        typeNumber(scanner, "KIT9002");
        FrgActivity bind = candidates("the kit's devices");
        // A kit lists several devices; confirm without a choice only shows a toast.
        assertEquals(View.VISIBLE, bind.findViewById(R.id.rl_bind_device).getVisibility());
        tap(bind.findViewById(R.id.btn_confirm));
        assertEquals("请选择一台要绑定的设备", ShadowToast.getTextOfLatestToast());

        // Picks the second device of the kit; after binding it, the app asks whether to set up the
        // cloud speaker's broadcast.
        tap(row(bind, R.id.rl_device, 1).itemView);
        tap(bind.findViewById(R.id.btn_confirm));
        await("the speaker prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_title) != null
                && "是否现在去设置云喇叭的播报设备".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString()));
        TabLayout tabs = list.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        // The list's title opens the store picker.
        tap(((FrgActivity) list).findViewById(R.id.tv_bar_center));
        FrgActivity stores = open(started());
        await("the stores", () -> ((RecyclerView) stores.findViewById(R.id.rv_store)).getAdapter() != null);
        tap(row(stores, R.id.rv_store, 2).itemView.findViewById(R.id.tv_store_name)); // 东区店, after 全部门店
        // Resuming makes the list load the chosen store, on the speaker tab still selected.
        listController.pause().resume();
        await("the 东区店 speakers", () -> text(list, R.id.tv_top_count).equals("共有云音箱设备2个"));
        assertEquals("东区店", text(list, R.id.tv_bar_center));
    }

    @Test
    public void schoolDeviceBindsOnItsPage() throws Exception {
        FrgActivity list = deviceList("boss", "Boss@123");
        await("the devices", () -> text(list, R.id.tv_top_count).equals("共有收款码设备2个"));
        CaptureActivity scanner = build(CaptureActivity.class, scannerFor(list, 1));
        // This number gives a device whose binding is finished on a web page rather than by the
        // app.
        typeNumber(scanner, "XW90040004");
        FrgActivity bind = candidates("the school device");
        tap(bind.findViewById(R.id.btn_confirm));
        Intent page = started();
        android.os.Bundle args = page.getBundleExtra("fragment_args");
        assertTrue(String.valueOf(args), String.valueOf(args).contains("h5/deviceBind?id=D9004&storeId=S0002&model=XW01&type=add"));

        // the page binds the device with the app's token, then tells the app
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "api/device/19").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The logged-in user's token, so the server binds the device for this account.
        c.setRequestProperty("token", Applict.inst().getUserInfo().token);
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"id\":\"D9004\",\"storeId\":\"S0002\"}".getBytes(StandardCharsets.UTF_8));
        }
        // Reading the reply sends the request; its data member, written back out as JSON text, is
        // what the page hands to the app.
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String data = com.google.gson.JsonParser.parseString(reply).getAsJsonObject().get("data").toString();
        FrgActivity web = open(page);
        // Sxp is the name under which the app registered its JavaScript interface on the web view;
        // the shadow returns the registered object.
        Object sxp = shadowOf(systemWebView(web.getWindow().getDecorView())).getJavascriptInterface("Sxp");
        // The interface's class is not visible to the test, so bindEquipComplete is found and
        // called by reflection with the data text.
        sxp.getClass().getMethod("bindEquipComplete", String.class).invoke(sxp, data);
        await("the bind result", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_title) != null
                && "绑定成功".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString()));

        // its store changes on a page too
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_go_setting));
        FrgActivity settings = open(started());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_return_pwd).getVisibility());
        tap(settings.findViewById(R.id.ll_platform_store_name));
        // Changing the store asks for confirmation before the picker opens.
        confirmDialog();
        FrgActivity stores = open(started());
        await("the stores", () -> ((RecyclerView) stores.findViewById(R.id.rv_store)).getAdapter() != null);
        tap(row(stores.findViewById(R.id.rv_store), 0).itemView.findViewById(R.id.tv_store_name));
        // For this device the picked store goes to a web page, with the new storeId in its
        // address.
        assertTrue(String.valueOf(started().getBundleExtra("fragment_args")).contains("h5/deviceChangeStore?id=D9004&storeId=S0001&model=XW01"));
    }

    /** the list of the first store, a tab, and the "设置" of one of its rows */
    private static FrgActivity settingsOf(FrgActivity list, int tab, int position) {
        // Waits for the first store's code-device count, so this helper only works while the list
        // shows that store with 2 code devices.
        await("the devices", () -> text(list, R.id.tv_top_count).equals("共有收款码设备2个"));
        ((TabLayout) list.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        // position is a row on the chosen tab; its detail view opens the settings screen.
        tap(row(list, R.id.recycle_view, position).itemView.findViewById(R.id.tv_device_detail));
        Intent intent = started();
        assertEquals(PlatformCardSettingsFrg.class.getName(), intent.getStringExtra("fragment_classname"));
        return open(intent);
    }

    private static FrgActivity tapOpen(Activity a, int id) {
        tap(a.findViewById(id));
        return open(started());
    }

    private static void confirmDialog() {
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
    }

    /**
     * Polls because the toast follows a server reply; a toast with other text keeps the wait
     * going.
     */
    private static void awaitToast(String text) {
        await("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void renamingADeviceShowsInSettingsAndList() {
        FrgActivity list = deviceList("boss", "Boss@123");
        FrgActivity settings = settingsOf(list, 0, 0);
        FrgActivity rename = tapOpen(settings, R.id.ll_platform_card_name);
        EditText name = rename.findViewById(R.id.edt_platform_card_name);
        assertEquals("电子收款码", name.getText().toString());
        name.setText("");
        tap(rename.findViewById(R.id.btn_confirm));
        assertEquals("设备名称不可为空", text(rename, R.id.tv_error));
        // 33 characters: the 8-character phrase four times plus X, one over the 32 limit.
        name.setText("收银台一号收款码收银台一号收款码收银台一号收款码收银台一号收款码X");
        tap(rename.findViewById(R.id.btn_confirm));
        assertEquals("不可超过32个字", text(rename, R.id.tv_error));
        name.setText("前台收款码");
        tap(rename.findViewById(R.id.btn_confirm));
        // The settings screen shows the new name at once; the list needs a resume before it
        // reloads.
        await("the new name", () -> text(settings, R.id.tv_platform_card_name).equals("前台收款码"));
        listController.pause().resume();
        await("the list's new name", () -> rows(list).contains("前台收款码"));
    }

    @Test
    public void fixedAmountIsCheckedSavedAndCancelled() {
        FrgActivity list = deviceList("boss", "Boss@123");
        FrgActivity settings = settingsOf(list, 0, 0);
        FrgActivity fix = tapOpen(settings, R.id.ll_fix_money);
        ((EditText) fix.findViewById(R.id.et_fix_money)).setText("0");
        tap(fix.findViewById(R.id.tv_sure));
        assertEquals("收款金额必须大于0", ShadowToast.getTextOfLatestToast());
        ((EditText) fix.findViewById(R.id.et_fix_money)).setText("12.5");
        tap(fix.findViewById(R.id.tv_sure));
        assertEquals("请输入收款内容", ShadowToast.getTextOfLatestToast());
        ((EditText) fix.findViewById(R.id.et_cashier_content)).setText("咖啡");
        tap(fix.findViewById(R.id.tv_sure));
        // Shown with two decimals: 12.5 becomes 12.50元.
        await("the amount", () -> text(settings, R.id.tv_fix_money).equals("12.50元"));
        // The list row takes the amount without a resume.
        await("the list's amount", () -> "12.50元".equals(((TextView) row(list, R.id.recycle_view, 0).itemView.findViewById(R.id.tv_fix_money)).getText().toString()));

        FrgActivity again = tapOpen(settings, R.id.ll_fix_money);
        assertEquals("12.50", ((EditText) again.findViewById(R.id.et_fix_money)).getText().toString());
        // Cancelling asks for confirmation; afterwards the settings text is empty and the list row
        // hides its amount block.
        tap(again.findViewById(R.id.tv_cancel_fix_money));
        confirmDialog();
        await("no amount", () -> text(settings, R.id.tv_fix_money).isEmpty());
        await("the list without amount", () -> row(list, R.id.recycle_view, 0).itemView.findViewById(R.id.ll_fix_money).getVisibility() == View.GONE);
    }

    @Test
    public void paymentRemarkBecomesRequired() {
        FrgActivity list = deviceList("boss", "Boss@123");
        FrgActivity settings = settingsOf(list, 0, 0);
        assertEquals("非必填", text(settings, R.id.tv_remark));
        FrgActivity remark = tapOpen(settings, R.id.ll_pay_remark);
        tap(remark.findViewById(R.id.tv_sure));
        assertEquals("请输入备注内容", ShadowToast.getTextOfLatestToast());
        ((EditText) remark.findViewById(R.id.et_cashier_content)).setText("请备注桌号");
        tap(remark.findViewById(R.id.tv_sure));
        await("the remark", () -> text(settings, R.id.tv_remark).equals("必填"));
        // Reloading the list and reopening the settings shows the value came back from the server,
        // not just from the screen that set it.
        listController.pause().resume();
        await("the reloaded list", () -> text(list, R.id.tv_top_count).equals("共有收款码设备2个"));
        FrgActivity reopened = settingsOf(list, 0, 0);
        assertEquals("必填", text(reopened, R.id.tv_remark));
    }

    @Test
    public void smartPosRefundAuthorityDisplayAndStore() {
        FrgActivity list = deviceList("boss", "Boss@123");
        // Tab 2, row 1: the smart POS device.
        FrgActivity settings = settingsOf(list, 2, 1);
        await("the refund authority", () -> text(settings, R.id.tv_refund_type).equals("本门店"));
        tap(settings.findViewById(R.id.ll_return_setting));
        // The choices open in a dialog; row 1 sets the authority to the terminal.
        tap(row(ShadowDialog.getLatestDialog().findViewById(R.id.recycle_view), 1).itemView);
        awaitToast("退款权限已设置为本终端");

        tap(settings.findViewById(R.id.ll_update_devices));
        confirmDialog();
        awaitToast("设备显示信息已更新");

        // Moving the device to 东区店 takes two confirmations, one before the picker and one after
        // the pick.
        tap(settings.findViewById(R.id.ll_platform_store_name));
        confirmDialog();
        FrgActivity stores = open(started());
        await("the stores", () -> ((RecyclerView) stores.findViewById(R.id.rv_store)).getAdapter() != null);
        tap(row(stores.findViewById(R.id.rv_store), 1).itemView.findViewById(R.id.tv_store_name));
        confirmDialog();
        await("the new store", () -> text(settings, R.id.tv_platform_store_name).equals("东区店"));
        await("the refund authority of the new terminal", () -> text(settings, R.id.tv_refund_type).equals("本终端"));
    }

    /** digits on the password dialog's own keyboard */
    private static void typeOnKeyboard(android.app.Dialog dialog, String digits) {
        // The keypad is a group of rows of three keys: digit d from 1 to 9 sits at index d-1, so
        // '1' is row 0 key 0 and '9' row 2 key 2; '0' maps to index 10, row 3 key 1.
        android.view.ViewGroup keys = dialog.findViewById(R.id.keyboard_view);
        for (char c : digits.toCharArray()) {
            int i = c == '0' ? 10 : c - '1';
            tap(((android.view.ViewGroup) keys.getChildAt(i / 3)).getChildAt(i % 3));
        }
    }

    @Test
    public void nfcDeviceRefundPasswordAndStaffQueryPermission() {
        FrgActivity list = deviceList("boss", "Boss@123");
        FrgActivity settings = settingsOf(list, 2, 0);
        tap(settings.findViewById(R.id.ll_return_pwd));
        android.app.Dialog pwd = ShadowDialog.getLatestDialog();
        // The first six digits set the password and the next six repeat it; 135791 does not match
        // 135790, so the error shows.
        typeOnKeyboard(pwd, "135790");
        typeOnKeyboard(pwd, "135791");
        assertEquals(View.VISIBLE, pwd.findViewById(R.id.tv_error_msg).getVisibility());
        // Twelve digits: a fresh entry and its matching repeat.
        typeOnKeyboard(pwd, "135790135790");
        awaitToast("退款密码设置成功");

        await("the staff permission entry", () -> settings.findViewById(R.id.tv_setting_hint).getVisibility() == View.VISIBLE);
        tap(settings.findViewById(R.id.tv_setting_hint));
        Intent intent = started();
        // The staff screen gets the device's id as qrCodeId.
        assertEquals("D1005", intent.getStringExtra("qrCodeId"));
        Activity staff = build(com.bratelio.cashier.ui.activity.EmployeeAuthorityActivity.class, intent);
        await("the cashiers", () -> ((RecyclerView) staff.findViewById(R.id.rv_staff)).getAdapter().getItemCount() == 1);
        android.widget.CheckBox allowed = row(staff, R.id.rv_staff, 0).itemView.findViewById(R.id.cb_switch);
        assertEquals("张收银", ((TextView) row(staff, R.id.rv_staff, 0).itemView.findViewById(R.id.tv_staff_name)).getText().toString());
        assertEquals(false, allowed.isChecked());
        tap(allowed);
        // Each poll builds a fresh staff screen and reads its switch, since only a new load shows
        // what the server stored; every one is recorded for teardown.
        await("the permission from the server", () -> {
            Activity again = build(com.bratelio.cashier.ui.activity.EmployeeAuthorityActivity.class, intent);
            await("the cashiers", () -> ((RecyclerView) again.findViewById(R.id.rv_staff)).getAdapter().getItemCount() == 1);
            return ((android.widget.CheckBox) row(again, R.id.rv_staff, 0).itemView.findViewById(R.id.cb_switch)).isChecked();
        });
    }

    @Test
    public void amCodeAuthorisesAStoreManager() {
        FrgActivity list = deviceList("boss", "Boss@123");
        FrgActivity settings = settingsOf(list, 0, 0);
        // A code device has no broadcast setting entry.
        assertFalse(settings.findViewById(R.id.tv_broadcast_setting).isShown());
        FrgActivity auth = tapOpen(settings, R.id.ll_permission_manager);
        await("the store managers", () -> ((RecyclerView) auth.findViewById(R.id.rv_device)).getAdapter().getItemCount() == 2);
        View first = row(auth, R.id.rv_device, 0).itemView;
        assertEquals("李店长", ((TextView) first.findViewById(R.id.tv_user_name)).getText().toString());
        tap(first.findViewById(R.id.cb_switch));
        // Reopened on each poll, as in the staff permission test, because the tap shows nothing on
        // screen.
        await("the authorisation from the server", () -> {
            FrgActivity again = tapOpen(settings, R.id.ll_permission_manager);
            await("the store managers", () -> ((RecyclerView) again.findViewById(R.id.rv_device)).getAdapter().getItemCount() == 2);
            return ((android.widget.CompoundButton) row(again, R.id.rv_device, 0).itemView.findViewById(R.id.cb_switch)).isChecked();
        });
    }

    @Test
    public void cloudSpeakerBroadcastSources() {
        FrgActivity list = deviceList("boss", "Boss@123");
        FrgActivity settings = settingsOf(list, 1, 0);
        // Speaker settings show the anti-escape switch off and hide the staff and account entries.
        await("the anti-escape switch", () -> text(settings, R.id.tv_switch_sts).equals("关闭状态"));
        assertFalse(settings.findViewById(R.id.tv_setting_hint).isShown());
        assertFalse(settings.findViewById(R.id.ll_belong_account).isShown());
        FrgActivity sources = tapOpen(settings, R.id.tv_broadcast_setting);
        await("the table cards", () -> ((RecyclerView) sources.findViewById(R.id.rv_device)).getAdapter() != null);
        View card = row(sources, R.id.rv_device, 0).itemView;
        assertEquals("数字人民币收款码", ((TextView) card.findViewById(R.id.tv_staff_name)).getText().toString());
        android.widget.CheckBox on = card.findViewById(R.id.cb_switch);
        assertTrue(on.isChecked());
        tap(on);
        ((TabLayout) sources.findViewById(R.id.tabLayout)).getTabAt(1).select();
        assertEquals(2, ((RecyclerView) sources.findViewById(R.id.rv_device)).getAdapter().getItemCount());
        // the switch goes to the server without a sign on screen: reopen until the server's answer shows it
        await("the switch from the server", () -> {
            FrgActivity again = tapOpen(settings, R.id.tv_broadcast_setting);
            await("the table cards", () -> ((RecyclerView) again.findViewById(R.id.rv_device)).getAdapter() != null);
            return !((android.widget.CheckBox) row(again, R.id.rv_device, 0).itemView.findViewById(R.id.cb_switch)).isChecked();
        });

        // the 东区店 speaker: its third-party source on a tab of its own, the micro-mall heading the electronic codes
        tap(list.findViewById(R.id.tv_bar_center));
        FrgActivity stores = open(started());
        await("the stores", () -> ((RecyclerView) stores.findViewById(R.id.rv_store)).getAdapter() != null);
        tap(row(stores, R.id.rv_store, 2).itemView.findViewById(R.id.tv_store_name)); // 东区店, after 全部门店
        listController.pause().resume();
        // row is null until the reloaded list has a row, so that is checked before the serial is
        // read.
        await("the 东区店 speaker", () -> row(list, R.id.recycle_view, 0) != null
                && "SN:2002".equals(((TextView) row(list, R.id.recycle_view, 0).itemView.findViewById(R.id.tv_device_num)).getText().toString()));
        tap(row(list, R.id.recycle_view, 0).itemView.findViewById(R.id.tv_device_detail));
        FrgActivity east = open(started());
        FrgActivity eastSources = tapOpen(east, R.id.tv_broadcast_setting);
        TabLayout tabs = eastSources.findViewById(R.id.tabLayout);
        // This speaker's sources have three tabs, the third for third-party payments.
        await("its sources", () -> tabs.getTabCount() == 3);
        assertEquals("第三方", tabs.getTabAt(2).getText().toString());
        tabs.getTabAt(1).select();
        assertEquals("微商城", ((TextView) row(eastSources, R.id.rv_device, 0).itemView.findViewById(R.id.tv_staff_name)).getText().toString());
        tabs.getTabAt(2).select();
        View third = row(eastSources, R.id.rv_device, 0).itemView;
        assertEquals("外卖平台收款", ((TextView) third.findViewById(R.id.tv_staff_name)).getText().toString());
        assertTrue(((android.widget.CheckBox) third.findViewById(R.id.cb_switch)).isChecked());
        tap(third.findViewById(R.id.cb_switch));
        await("the third-party switch from the server", () -> {
            FrgActivity again = tapOpen(east, R.id.tv_broadcast_setting);
            TabLayout againTabs = again.findViewById(R.id.tabLayout);
            await("its sources", () -> againTabs.getTabCount() == 3);
            againTabs.getTabAt(2).select();
            return !((android.widget.CheckBox) row(again, R.id.rv_device, 0).itemView.findViewById(R.id.cb_switch)).isChecked();
        });
    }

    @Test
    public void deviceQrCodeIsShownAndSavedToTheGallery() {
        FrgActivity list = deviceList("boss", "Boss@123");
        await("the devices", () -> text(list, R.id.tv_top_count).equals("共有收款码设备2个"));
        // The row's cashier view opens the code's detail screen.
        tap(row(list, R.id.recycle_view, 0).itemView.findViewById(R.id.tv_cashier));
        Intent intent = started();
        assertEquals(QRCodeDetailFrg.class.getName(), intent.getStringExtra("fragment_classname"));
        FrgActivity qr = open(intent);
        assertEquals("所属门店:人民路店", text(qr, R.id.tv_store_name));
        // The picture is set after loading, so the image view's drawable is awaited.
        await("the QR picture", () -> ((android.widget.ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable() != null);
        tap(qr.findViewById(R.id.btn_confirm));
        awaitToast("保存成功,请到相册查看");
        // Saving inserts into the gallery's external images; String.valueOf turns a missing
        // display name into text, so startsWith cannot throw.
        assertTrue("the picture in the gallery", shadowOf(qr.getContentResolver()).getInsertStatements().stream().anyMatch(insert ->
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(insert.getUri())
                        && String.valueOf(insert.getContentValues().getAsString(android.provider.MediaStore.Images.Media.DISPLAY_NAME)).startsWith("QRCode")));
    }
}

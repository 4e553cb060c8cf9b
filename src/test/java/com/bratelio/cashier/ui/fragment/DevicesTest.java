package com.bratelio.cashier.ui.fragment;

import static com.bratelio.cashier.testing.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratelio.cashier.testing.Backend;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.ui.activity.LoginAct;
import com.bratelio.cashier.ui.activity.MainAct;
import com.generic_oem.cashier.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The device jobs: the list, binding a device and its settings, from login on, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static Intent started() {
        Intent[] next = new Intent[1];
        await("a screen to open", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    private static FrgActivity open(Intent intent) {
        return Robolectric.buildActivity(FrgActivity.class, intent).setup().get();
    }

    /** logs in and taps home's "收款设备": the device list of the first store */
    private static FrgActivity deviceList(String account, String password) {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_account)).setText(account);
        ((EditText) login.findViewById(R.id.edt_psw)).setText(password);
        login.findViewById(R.id.btn_confirm).performClick();
        Intent main = started();
        assertEquals(MainAct.class.getName(), main.getComponent().getClassName());
        MainAct home = Robolectric.buildActivity(MainAct.class, main).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        home.findViewById(R.id.item_2).performClick();
        Intent list = started();
        assertEquals(MyReceiptCodeFrg.class.getName(), list.getStringExtra("fragment_classname"));
        return open(list);
    }

    private static List<String> rows(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recycle_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = rv.getChildAt(i).findViewById(R.id.tv_device_type);
            names.add(name != null ? name.getText().toString() : "staff codes");
        }
        return names;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void deviceListShowsTheStoresDevicesInTabs() {
        FrgActivity list = deviceList("boss", "Boss@123");
        await("the devices", () -> text(list, R.id.tv_top_count).startsWith("共有收款码设备"));
        assertEquals("共有收款码设备2个", text(list, R.id.tv_top_count));
        assertEquals("人民路店", text(list, R.id.tv_bar_center));
        assertEquals(List.of("电子收款码", "数字人民币收款码", "staff codes"), rows(list));
        TabLayout tabs = list.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        assertEquals("共有云音箱设备1个", text(list, R.id.tv_top_count));
        tabs.getTabAt(2).select();
        assertEquals(List.of("NFC碰一碰", "智能POS"), rows(list));
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_things_renew).getVisibility());
    }
}

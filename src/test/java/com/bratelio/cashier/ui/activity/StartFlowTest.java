/*
 * Drives the app's launch under Robolectric with SplashAct as the launcher. On a fresh install a
 * consent dialog must be answered before the push and analytics SDKs start, and accepting leads
 * through the three-page guide to login. Later launches, with stored flags, skip consent and go to
 * login or main. Tests share state through the "application" preferences file and its keys
 * "userAgreement" and "guide". Reading them with a default of true tells an unset flag from one
 * stored false. Started screens are captured as Intents from the activity's shadow, so each
 * following screen is built by hand from that Intent.
 */
package com.bratelio.cashier.ui.activity;

import static com.bratelio.cashier.testing.Backend.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratelio.cashier.BaseApplication;
import com.bratelio.cashier.utils.PreferenceUtils;
import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.LocalPush;

/** First start (consent, guide, login) and later starts, through SplashAct as the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Without this reset, the first push check in the consent test could see push already
        // running from an earlier test and wrongly pass or fail.
        JPushInterface.stopPush(app); // push state of the stand-in outlives a test
    }

    /**
     * setup() runs create, start and resume, so any consent dialog is already showing when this
     * returns.
     */
    private SplashAct startSplash() {
        return Robolectric.buildActivity(SplashAct.class).setup().get();
    }

    /**
     * The main looper is paused in Robolectric tests, so its clock is advanced by waitMs to run
     * delayed posts. Then the next Intent the activity tried to start is popped, or null if none
     * was started within that time.
     */
    private static Intent nextStarted(Activity activity, long waitMs) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(waitMs));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void acceptingConsentStartsSdksAndGuideLeadsToLogin() {
        SplashAct splash = startSplash();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // A false result here shows the push SDK was not initialised while the consent dialog is
        // still open.
        assertFalse("push waits for consent", LocalPush.customMessage(app, "{}", "{}"));

        tap(consent.findViewById(R.id.btn_confirm));

        // A stored false, not the default true, proves the answer was written on confirm.
        assertFalse(PreferenceUtils.getBooleanFromFile(app, "application", "userAgreement", true));
        assertTrue("JPush started", LocalPush.customMessage(app, "{}", "{}"));
        assertTrue("GeTui started", com.igexin.sdk.LocalPush.transmit(app, "{}".getBytes()));
        // The analytics SDK receives its server address as part of the same consent step.
        assertEquals("https://sa.example/sa?project=we_life", SensorsDataAPI.sharedInstance().getServerUrl());
        // 200 ms of looper time covers the delay between consent and opening the guide.
        Intent guide = nextStarted(splash, 200);
        assertEquals(WelcomeAct.class.getName(), guide.getComponent().getClassName());
        // The default of 0 makes a missing "frm" extra fail rather than pass.
        assertEquals(1, guide.getIntExtra("frm", 0));

        WelcomeAct welcome = Robolectric.buildActivity(WelcomeAct.class, guide).setup().get();
        assertEquals(3, welcome.mViewpager.getAdapter().getCount());
        // The guide jumps to its last page without animation, and idling lets the pager create and
        // lay out that page.
        welcome.mViewpager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView lastPage = null;
        // The pager's child order is not its page order, so the last page is found by the drawable
        // resource it was created from.
        for (int i = 0; i < welcome.mViewpager.getChildCount(); i++) {
            ImageView page = (ImageView) welcome.mViewpager.getChildAt(i);
            if (shadowOf(page.getDrawable()).getCreatedFromResId() == R.drawable.img_guide3) {
                lastPage = page;
            }
        }
        // The release point is three quarters down the screen; with a screen height of 1920 it
        // would be y = 1440 at x = 10. An ACTION_UP there on the last guide page is what sends the
        // user to login.
        float y = 0.75f * BaseApplication.mScreenHeight;
        long now = SystemClock.uptimeMillis();
        lastPage.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));

        assertEquals(LoginAct.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PreferenceUtils.getBooleanFromFile(app, "application", "guide", true));
        // The guide finishes itself, so back from login does not return to it.
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void policyLinkOpensAgreement() {
        SplashAct splash = startSplash();
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.wv_ys);
        Spanned spanned = (Spanned) text.getText();
        // The policy text in the dialog carries clickable spans. Calling the first span's onClick
        // directly avoids hit-testing the text layout.
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        links[0].onClick(text);
        assertEquals(AgreementAct.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusingTwiceEndsTheApp() {
        startSplash();
        // The first refusal does not end the app. It shows a second dialog whose cancel button
        // reads 拒绝, and the agreement flag stays unset.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
        assertEquals("拒绝", ((TextView) second.findViewById(R.id.btn_cancel)).getText().toString());
        assertTrue(PreferenceUtils.getBooleanFromFile(app, "application", "userAgreement", true));

        SecurityManager before = System.getSecurityManager();
        // This is a one-element array so the anonymous manager can write to it. A value of -1
        // means System.exit was never reached.
        int[] status = {-1};
        // The temporary SecurityManager allows every permission, so restoring the old manager
        // still works, but vetoes exit. It records the exit code and throws, so the test JVM keeps
        // running.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission perm) { }
            @Override public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            tap(second.findViewById(R.id.btn_cancel));
        } catch (SecurityException expected) {
            // System.exit was called
        } finally {
            // Restoring the manager in finally keeps the exit veto from leaking into later tests,
            // even if the tap throws something unexpected.
            System.setSecurityManager(before);
        }
        // Status 0 proves the second refusal called System.exit(0).
        assertEquals(0, status[0]);
    }

    @Test
    public void refusingThenAcceptingStartsPush() {
        startSplash();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));
        // agree in the second dialog
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        // Confirming in the second dialog stores consent just as the first dialog would, and
        // starts push.
        assertFalse(PreferenceUtils.getBooleanFromFile(app, "application", "userAgreement", true));
        assertTrue("JPush started", LocalPush.customMessage(app, "{}", "{}"));
    }

    @Test
    public void laterStartSkipsConsent() {
        // Storing both flags as false before launch reproduces a start after consent and guide
        // were done.
        PreferenceUtils.putToFile(app, "application", "userAgreement", false);
        PreferenceUtils.putToFile(app, "application", "guide", false);
        SplashAct splash = startSplash();
        // getLatestDialog may be null if no dialog was created at all in this test.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(LoginAct.class.getName(), nextStarted(splash, 900).getComponent().getClassName());
    }

    @Test
    public void laterStartWithStoredUserGoesToMain() {
        PreferenceUtils.putToFile(app, "application", "userAgreement", false);
        PreferenceUtils.putToFile(app, "application", "guide", false);
        // A stored user with a token in "tech_shared" under "user_info" is what sends a later
        // start to MainAct instead of LoginAct.
        PreferenceUtils.putToFile(app, "tech_shared", "user_info", "{\"token\":\"t1\",\"firstLogin\":\"01\",\"roleId\":\"1\"}");
        SplashAct splash = startSplash();
        Intent next = nextStarted(splash, 900);
        assertNotNull(next);
        assertEquals(MainAct.class.getName(), next.getComponent().getClassName());
    }
}

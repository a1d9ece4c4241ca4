/*
 * Robolectric tests that drive the app's launch path: the splash screen, the intro slides, the
 * dashboard and phone sign-in. Each step is checked by the activity it starts, by what it writes
 * to shared preferences and by what lands in backend.Backend.db. Every test starts from
 * Device.boot(), builds activities with Robolectric and reads each started intent back through
 * Device.next(). Asynchronous work is polled with Device.await, either directly or through the
 * local await, which also moves the main looper clock forward. splashSessions counts logged splash
 * visits, and byText finds a button in a dialog by its label.
 */
package com.quarira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.quarira.Authentication.AuthenticationPhoneActivity;
import com.quarira.Classes.PrefManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs before each test, so every test begins from the state Device.boot() sets up rather than
     * from what an earlier test left behind.
     */
    @Before
    public void boot() {
        Device.boot();
    }

    @Test
    public void splashOpensSlidersWithoutSessionAndDashboardWithOne() {
        // The device locale is French, so the Arabic assertion below shows that the splash screen
        // applies its own language instead of inheriting the system one.
        RuntimeEnvironment.setQualifiers("fr");
        // Counts the splash entries before launch, so the later check needs a new entry and does
        // not depend on rows left by seed data or earlier tests.
        int logged = splashSessions();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("ar", splash.getResources().getConfiguration().locale.getLanguage());
        // A one-element array lets the lambda keep the intent it polled, since a lambda may only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        assertTrue(Device.await(() -> (next[0] = Device.next()) != null));
        assertEquals(SlidersActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(Device.await(() -> splashSessions() > logged));

        // With a session stored, the same splash screen must lead to the dashboard instead of the
        // slides.
        Device.signedIn();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(Device.await(() -> (next[0] = Device.next()) != null));
        assertEquals(DashboardActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void slidesThenDashboardWhoseRegisterDialogLeadsToSignIn() {
        SlidersActivity sliders = Robolectric.buildActivity(SlidersActivity.class).setup().get();
        ViewPager pager = sliders.findViewById(R.id.view_pager);
        LinearLayout dots = sliders.findViewById(R.id.layoutDots);
        // Three dots, one per slide. Two Next clicks move the pager from index 0 to index 2, the
        // third slide.
        assertEquals(3, dots.getChildCount());
        assertTrue(Device.texts(pager).contains(sliders.getString(R.string.slide_1)));
        View btnNext = sliders.findViewById(R.id.btnNext);
        btnNext.performClick();
        btnNext.performClick();
        // Runs the tasks queued on the main looper so the page change is applied before the pager
        // and dots are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(Device.texts(pager).contains(sliders.getString(R.string.slide_3)));
        // Both colours are taken from entry [2], the current page: the active dot and the inactive
        // dots are coloured by page, not by dot position.
        assertEquals(sliders.getResources().getIntArray(R.array.array_dot_active)[2], ((TextView) dots.getChildAt(2)).getCurrentTextColor());
        assertEquals(sliders.getResources().getIntArray(R.array.array_dot_inactive)[2], ((TextView) dots.getChildAt(0)).getCurrentTextColor());

        // A third Next click on the last slide ends the slides, clears the first-launch flag and
        // opens the dashboard.
        btnNext.performClick();
        assertTrue(sliders.isFinishing());
        assertFalse(new PrefManager(sliders).isFirstTimeLaunch());
        Intent next = Device.next();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());

        // Without a signed-in session, the dashboard opens a register dialog, and its sign-in
        // button must lead to phone authentication.
        Robolectric.buildActivity(DashboardActivity.class, next).setup();
        Dialog register = ShadowDialog.getLatestDialog();
        assertTrue(register.isShowing());
        byText(register.getWindow().getDecorView(), sliders.getString(R.string.sign_in)).performClick();
        assertEquals(AuthenticationPhoneActivity.class.getName(), Device.next().getComponent().getClassName());
    }

    @Test
    public void slidesShownOnlyOnceSkipEndsThem() {
        SlidersActivity sliders = Robolectric.buildActivity(SlidersActivity.class).setup().get();
        sliders.findViewById(R.id.btnSkip).performClick();
        assertTrue(sliders.isFinishing());
        assertEquals(DashboardActivity.class.getName(), Device.next().getComponent().getClassName());
        assertFalse(new PrefManager(sliders).isFirstTimeLaunch());

        // On a second launch the slides activity finishes at once without inflating the pager
        // (view_pager is null) and goes straight to the dashboard.
        SlidersActivity again = Robolectric.buildActivity(SlidersActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertNull(again.findViewById(R.id.view_pager));
        assertEquals(DashboardActivity.class.getName(), Device.next().getComponent().getClassName());
    }

    @Test
    public void signInStoresSessionThenDashboardLoadsAccountAndWelcomes() {
        // Signing back in: sign-out keeps CL_LEVEL; on a first sign-in the level-up notification (also id 1) replaces the welcome.
        Device.prefs().edit().putInt("CL_LEVEL", 2).commit();
        // The number is typed with surrounding spaces; the stored PHONE_NUMBER is expected without
        // them, which checks that the input is trimmed.
        AuthenticationPhoneActivity auth = Robolectric.buildActivity(AuthenticationPhoneActivity.class).setup().get();
        ((EditText) auth.findViewById(R.id.editPhone)).setText(" " + Device.PHONE + " ");
        auth.findViewById(R.id.btnConfirm).performClick();
        Intent[] next = new Intent[1];
        // Uses the local await so Volley replies delivered on the main looper are actually
        // processed while polling.
        assertTrue(await(() -> (next[0] = Device.next()) != null));
        assertEquals(DashboardActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getBooleanExtra("CONFIGURATION", false));
        assertTrue(auth.isFinishing());
        assertTrue(Device.prefs().getBoolean("SESSION", false));
        assertEquals(Device.PHONE, Device.prefs().getString("PHONE_NUMBER", null));

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next[0]).setup().get();
        // Waits until the dashboard has fetched account 1 and stored a positive LAST_COMMAND_ID
        // before the name, logo and notification are checked.
        assertTrue(await(() -> Device.prefs().getInt("CLIENT_ID", 0) == 1 && Device.prefs().getInt("LAST_COMMAND_ID", 0) > 0));
        assertEquals("Amine Benali", Device.prefs().getString("CLIENT_NAME", null));
        assertEquals("logo_1", Device.prefs().getString("LOGO", null));
        assertEquals("Amine Benali", ((TextView) dashboard.findViewById(R.id.txtClientName)).getText().toString());
        NotificationManager nm = (NotificationManager) dashboard.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(dashboard.getString(R.string.welcomeNotificationTitle), shadowOf(nm).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void signInRefusesEmptyOrMalformedNumberAndOffline() {
        AuthenticationPhoneActivity auth = Robolectric.buildActivity(AuthenticationPhoneActivity.class).setup().get();
        EditText phone = auth.findViewById(R.id.editPhone);
        View confirm = auth.findViewById(R.id.btnConfirm);
        // The cases are empty, too short with an inner space, ten digits starting 08, and eleven
        // digits. Each must toast invalid_phone and leave confirm enabled.
        for (String number : new String[]{"", "0555 123", "0855123456", "05551234567"}) {
            phone.setText(number);
            confirm.performClick();
            assertEquals(auth.getString(R.string.invalid_phone), ShadowToast.getTextOfLatestToast());
            assertTrue(confirm.isEnabled());
        }
        // A null active network makes the app see no connection. A valid number then gets the
        // no-internet toast, with no dialog, no started intent and no session stored.
        shadowOf((ConnectivityManager) auth.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        phone.setText(Device.PHONE);
        confirm.performClick();
        assertEquals(auth.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertTrue(confirm.isEnabled());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(Device.next());
        assertFalse(Device.prefs().getBoolean("SESSION", false));
    }

    /**
     * Takes the lock on backend.Backend.class, the same one the other table helpers use, while
     * walking db. Returns 0 when there is no session_log table.
     */
    private static int splashSessions() {
        synchronized (backend.Backend.class) {
            int n = 0;
            if (backend.Backend.db.has("session_log")) {
                for (JsonElement e : backend.Backend.db.getAsJsonArray("session_log")) {
                    n += "SplashActivity".equals(e.getAsJsonObject().get("state").getAsString()) ? 1 : 0;
                }
            }
            return n;
        }
    }

    // Runs the main looper with the clock moving, so Volley replies and the counters' animations end.
    static boolean await(BooleanSupplier condition) {
        // Each poll advances the main looper by 100 ms of virtual time before testing the
        // condition; Device.await decides how often to retry.
        return Device.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /**
     * Depth-first, pre-order search: the root is checked before its children, and the first
     * TextView whose whole text equals the label wins. Returns null when nothing matches.
     */
    static View byText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = byText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}

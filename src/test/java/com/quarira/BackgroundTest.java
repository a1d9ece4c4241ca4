/*
 * Exercises, under Robolectric, the app's background notifications and the dashboard's startup
 * checks against an in-memory backend whose rows the tests edit directly. Each test that edits the
 * backend snapshots the tables it touches and restores them in a finally block, so the seeded rows
 * survive for the other tests. Order news is tracked by each notification row's st field (the last
 * step told) and payment news by each request's seen flag. The tests set these rows, start
 * NotificationService or DashboardActivity, and wait for the expected rows and posted
 * notifications. Advancing the main looper by one minute runs the next poll, so later checks see
 * only what changed since the last one.
 */
package com.quarira;

import static com.quarira.WalletTest.row;
import static com.quarira.WalletTest.setField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.quarira.Service.FcmMessagingService;
import com.quarira.Service.NotificationService;
import com.quarira.Service.ServiceReceiver;
import com.quarira.Service.SingletonRequestQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    /**
     * Set fresh in boot before every test; manager is used to cancel posted notifications between
     * polls, and notifications is its shadow, used to count and read them.
     */
    Application app;
    NotificationManager manager;
    ShadowNotificationManager notifications;

    @Before
    public void boot() {
        // Runs before the application is fetched, and the notification manager and its shadow are
        // then looked up again for this test.
        Device.boot();
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
    }

    @Test
    public void bootStartsTheServiceThatNotifiesOrderAndPaymentNewsEveryMinute() {
        // The three tables edited below are restored in finally even when an assertion fails.
        JsonObject saved = Device.snapshot("notification", "payment_request", "command");
        try {
            // Three items are left untold here: order 4 and both payment requests, so the first
            // poll must post three notifications.
            unannounced();
            Device.signedIn();
            // The boot broadcast must start NotificationService, and that same intent is then used
            // to build the service.
            new ServiceReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
            Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
            // The wait ends only when all three are posted and the rows are marked: st of row 4
            // goes from 3 to 4, and seen of both requests goes from 0 to 1.
            assertTrue(Device.await(() -> notifications.size() == 3 && st(4) == 4 && seen(1) == 1 && seen(2) == 1));
            assertTrue(posted("تهانينا 👏", "تم تسليم طلبك رقم 10052 بنجاح"));
            assertTrue(posted("يوجد جديد في الصفقة 5026", "نعتذر، تم رفض طلبك لسحب العمولة وسيتم الاتصال بك قريبا لإعلامك بالسبب.\nNuméro CCP incorrect"));
            assertTrue(posted("يوجد جديد في الصفقة 2513", "تم إرسال أموالك إلى حساب الـ CCP بنجاح\nVirement envoyé sur votre CCP"));

            // The admin confirms order 1; the next minute's poll tells it, and only it.
            setField("command", "command_id", 1, "state", 2);
            // With state_2 set on row 1, the poll tells the confirmation step and moves st(1) to
            // 2.
            setField("notification", "notification_id", 1, "state_2", 1);
            // Clearing what was posted lets the size check count only this poll's output.
            manager.cancelAll();
            // Advancing one minute runs the delayed next poll on the main looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            // A size of 1 shows that row 4 and the two requests, already marked as told, are not
            // announced again.
            assertTrue(Device.await(() -> st(1) == 2 && notifications.size() == 1));
            assertTrue(posted("يوجد جديد حول طلبك رقم 2513", "تم تأكيد طلبك بنجاح"));
        } finally {
            Device.restore(saved);
        }
    }

    @Test
    public void serviceNotifiesEachNewOrderStepOnceAndSkipsCancelledOrders() {
        JsonObject saved = Device.snapshot("notification", "payment_request", "command");
        try {
            // notification rows 1-6 (orders 1-6): flags as the admin side leaves them, st = the last step told.
            int[][] rows = {{1, 0, 0, 0, 1}, {0, 1, 0, 0, 1}, {0, 1, 1, 0, 2}, {0, 1, 1, 1, 4}, {1, 0, 0, 0, 1}, {0, 1, 0, 0, 1}};
            String[] keys = {"state_0", "state_2", "state_3", "state_4", "st"};
            for (int n = 0; n < rows.length; n++) {
                for (int k = 0; k < keys.length; k++) setField("notification", "notification_id", n + 1, keys[k], rows[n][k]);
            }
            // Command 5 at state -2 is what keeps row 5 from being told, even though it is flagged
            // like row 1.
            setField("command", "command_id", 5, "state", -2);
            // Request 1 is neither paid nor seen, and request 2 is both paid and seen; neither one
            // posts a notification, and seen(1) stays 0.
            setField("payment_request", "request_id", 1, "payed", 0);
            setField("payment_request", "request_id", 1, "seen", 0);
            setField("payment_request", "request_id", 2, "payed", 1);
            setField("payment_request", "request_id", 2, "seen", 1);
            // This text is expected after a line break in the refusal for order 1.
            setField("notification", "notification_id", 1, "message", "Rupture de stock");
            Device.signedIn();
            Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
            assertTrue(Device.await(() -> st(1) == 0 && st(2) == 2 && st(3) == 3 && notifications.size() == 3));
            // posted matches the text by substring, so the leading spaces and the trailing newline
            // are part of what must appear.
            assertTrue(posted("يوجد جديد حول طلبك رقم 2513", " تم رفض طلبك\nRupture de stock"));
            assertTrue(posted("يوجد جديد حول طلبك رقم 5026", "  تم تأكيد طلبك بنجاح\n"));
            assertTrue(posted("يوجد جديد حول طلبك رقم 7539", " طلبك قيد الشحن\n"));
            assertEquals(List.of(4, 1, 1), List.of(st(4), st(5), st(6)));
            assertEquals(0, seen(1));

            // Order 2 goes into delivery: the next poll tells that step alone, not the ones already told.
            setField("notification", "notification_id", 2, "state_3", 1);
            manager.cancelAll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            assertTrue(Device.await(() -> st(2) == 3 && notifications.size() == 1));
            assertTrue(posted("يوجد جديد حول طلبك رقم 5026", " طلبك قيد الشحن\n"));
        } finally {
            Device.restore(saved);
        }
    }

    @Test
    public void serviceStartsOnceAndPollsOnlyWhileSignedInAndOnline() {
        JsonObject saved = Device.snapshot("notification", "payment_request");
        try {
            // Reporting NotificationService as already running makes the boot receiver start
            // nothing, so no started service is found.
            ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
            running.service = new ComponentName(app, NotificationService.class);
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
            new ServiceReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
            assertNull(shadowOf(app).getNextStartedService());

            unannounced();
            // The user is not signed in yet, so the started service must post nothing within the
            // shorter wait passed as the second argument.
            Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
            assertFalse(Device.await(() -> notifications.size() > 0, 2000));

            Device.signedIn();
            // Device.network(null) hands back the current network info, which is kept so it can be
            // put back; while offline, the minute's poll posts nothing and st(4) stays 3.
            NetworkInfo online = Device.network(null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            assertFalse(Device.await(() -> notifications.size() > 0, 2000));
            assertEquals(3, st(4));

            // Once the network is back, the next minute's poll announces all three items.
            Device.network(online);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            assertTrue(Device.await(() -> st(4) == 4 && seen(1) == 1 && seen(2) == 1 && notifications.size() == 3));
        } finally {
            Device.restore(saved);
        }
    }

    @Test
    public void aSecondStartKeepsOnePollAMinute() {
        JsonObject saved = Device.snapshot("notification", "payment_request");
        RequestQueue queue = SingletonRequestQueue.getInstance(app).getRequestQueue();
        List<String> asked = new ArrayList<>();
        // Records the URL of every request queued on the shared Volley queue.
        RequestQueue.RequestEventListener count = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) asked.add(request.getUrl());
        };
        try {
            Device.signedIn();
            // Two start commands go to one service instance; a single minute must still queue the
            // notification list request only once.
            Robolectric.buildService(NotificationService.class).create().startCommand(0, 1).startCommand(0, 2);
            // The listener is added after both starts, so only requests queued during the minute
            // are counted.
            queue.addRequestEventListener(count);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            assertEquals(1, Collections.frequency(asked, "https://service.example/index.php/Api/selectAllNotification"));
        } finally {
            queue.removeRequestEventListener(count);
            Device.restore(saved);
        }
    }

    @Test
    public void orderAndPaymentNewsOfOnePollEachKeepTheirNotification() {
        JsonObject saved = Device.snapshot("notification", "payment_request");
        try {
            unannounced();
            // Order 1's confirmation comes in the same poll as the three untold items; a count of
            // 4 shows that each keeps its own notification instead of replacing another.
            setField("notification", "notification_id", 1, "state_2", 1);
            Device.signedIn();
            Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
            assertTrue(Device.await(() -> st(1) == 2 && st(4) == 4 && seen(1) == 1 && seen(2) == 1));
            assertEquals(4, notifications.size());
            assertTrue(posted("يوجد جديد حول طلبك رقم 2513", "تم تأكيد طلبك بنجاح"));
        } finally {
            Device.restore(saved);
        }
    }

    @Test
    public void pushMessageBecomesANotification() {
        // The data payload carries the title and the message; the sender address is needed only by
        // the builder.
        RemoteMessage message = new RemoteMessage.Builder("x@gcm.googleapis.com")
                .addData("title", "عرض جديد").addData("message", "تخفيضات على كل المنتجات").build();
        Robolectric.buildService(FcmMessagingService.class).create().get().onMessageReceived(message);
        assertEquals(1, notifications.size());
        assertTrue(posted("عرض جديد", "تخفيضات على كل المنتجات"));
        // The notification's pending intent must open DashboardActivity, read from the intent
        // saved in its shadow.
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dashboardAnnouncesTheNewLevelAndADeliveredOrdersCommissionOnce() {
        JsonObject saved = Device.snapshot("notification");
        try {
            Device.signedIn();
            // The stored level starts at 1, so the dashboard must announce level 2 and store 2.
            Device.prefs().edit().putInt("CL_LEVEL", 1).commit();
            // st 4 marks order 4 as delivered and already told by the service; the dashboard moves
            // it to 5 when it shows the commission dialog, so the dialog is not shown twice.
            setField("notification", "notification_id", 4, "st", 4);
            ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
            assertTrue(Device.await(() -> st(4) == 5 && notifications.size() == 1));
            assertTrue(posted("تهانينا", "لقد بلغت المستوى  2"));
            assertEquals(2, Device.prefs().getInt("CL_LEVEL", 0));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(" + 350 رصيد ", text(dialog, R.id.txtCredit));
            assertEquals("تم تسليم طلبك بنجاح", text(dialog, R.id.txtContant));
            // btnSend must close the commission dialog.
            dialog.findViewById(R.id.btnSend).performClick();
            assertFalse(dialog.isShowing());

            // Back on the dashboard: the account is checked again, nothing is announced twice.
            manager.cancelAll();
            TextView name = controller.get().findViewById(R.id.txtClientName);
            // The name is cleared so that seeing it filled again proves the restart reloaded the
            // account.
            name.setText("");
            controller.pause().stop().restart().resume();
            assertTrue(Device.await(() -> name.getText().length() > 0));
            // For 1500 ms, neither a new notification nor a different dialog may appear.
            assertFalse(Device.await(() -> notifications.size() > 0 || ShadowDialog.getLatestDialog() != dialog, 1500));
        } finally {
            Device.restore(saved);
        }
    }

    @Test
    public void blockedOrUnknownAccountGetsAnExitOnlyDialog() {
        Device.signedIn();
        // Both phone numbers are tried with client id 2, and each must get the same dialog that
        // cannot be cancelled.
        for (String phone : new String[]{"0666000000", "0999999999"}) {
            Device.prefs().edit().putString("PHONE_NUMBER", phone).putInt("CLIENT_ID", 2).commit();
            // The previous dialog is kept so the wait can tell when a new one appears.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
            assertTrue(Device.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("تم حظر حسابك من طرف إدارة التطبيق.", shadowOf(dialog).getTitle().toString());
            assertFalse(shadowOf(dialog).isCancelable());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling runs the work posted by the click before the finishing state is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(dashboard.isFinishing());
        }
    }

    @Test
    public void newerVersionRequiresAnUpdateFromTheStore() {
        JsonObject saved = Device.snapshot("company");
        try {
            // The backend's data is edited while holding the Backend class lock, so the edit does
            // not interleave with other code that holds that lock.
            synchronized (backend.Backend.class) {
                // The first company row's version is raised so that the dashboard treats the store
                // version as newer.
                backend.Backend.db.getAsJsonArray("company").get(0).getAsJsonObject().addProperty("version", "1.1");
            }
            Device.signedIn();
            DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
            assertTrue(Device.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(dashboard.getString(R.string.update), shadowOf(dialog).getTitle().toString());
            assertEquals(dashboard.getString(R.string.update_text), shadowOf(dialog).getMessage().toString());
            assertFalse(shadowOf(dialog).isCancelable());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The intent started by the positive button must view the app's store page.
            Intent store = Device.next();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=com.quarira", store.getDataString());
        } finally {
            Device.restore(saved);
        }
    }

    // As seeded: order 4 delivered but not told (st 3), both payment decisions not told.
    private static void unannounced() {
        setField("notification", "notification_id", 4, "st", 3);
        setField("payment_request", "request_id", 1, "seen", 0);
        setField("payment_request", "request_id", 2, "seen", 0);
    }

    /**
     * The title must match exactly, while the text only has to contain the expected string;
     * String.valueOf turns a missing extra into "null" instead of throwing.
     */
    private boolean posted(String title, String text) {
        for (Notification n : notifications.getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    && String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text)) return true;
        }
        return false;
    }

    /**
     * Reads the last step told for a notification row from the backend.
     */
    private static int st(int notification) {
        return row("notification", "notification_id", notification).get("st").getAsInt();
    }

    /**
     * Reads whether a payment request's decision has been told, as 0 or 1.
     */
    private static int seen(int request) {
        return row("payment_request", "request_id", request).get("seen").getAsInt();
    }

    /**
     * Expects the view with this id in the dialog to be a TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}

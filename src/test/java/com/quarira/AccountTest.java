/*
 * Robolectric tests that drive the account menu, profile editing, FAQ, problem report,
 * notification box and about screens against an in-process backend. The backend's tables are JSON
 * arrays in backend.Backend.db. Device, booted before each test, supplies the signed-in state, the
 * preferences, a switchable network and the next started Intent. Replies arrive asynchronously, so
 * await polls each expected condition. Every read or write of db takes the Backend class lock.
 * Tests that change rows copy them first and put them back in finally, so later tests see the seed
 * data.
 */
package com.quarira;

import static com.quarira.StartTest.await;
import static com.quarira.StartTest.byText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.quarira.Authentication.AuthenticationPhoneActivity;
import com.quarira.Classes.Config;
import com.quarira.Classes.PrefManager;
import com.quarira.Setting.BalanceActivity;
import com.quarira.Setting.NotificationBoxActivity;
import com.quarira.Setting.ReportActivity;
import com.quarira.Setting.ValleycomActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void boot() {
        Device.boot();
    }

    @Test
    public void accountMenuShowsAccountContactsAndLinks() {
        Device.signedIn();
        // The first dashboard is built, and its location row clicked, while this block holds the
        // Backend lock. The null from Device.next() then proves that a click with no stored shop
        // coordinates starts nothing.
        synchronized (backend.Backend.class) { // the shop's place has not come yet
            DashboardActivity early = Robolectric.buildActivity(DashboardActivity.class).setup().get();
            early.findViewById(R.id.layLocation).performClick();
        }
        assertNull(Device.next());
        // Waits until the level-2 client and the admin contact name are in the preferences. The
        // second dashboard reads them at creation.
        assertTrue(await(() -> Device.prefs().getInt("CL_LEVEL", 0) == 2 && Device.prefs().contains("ADMIN_MOB_NAME")));
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        d.findViewById(R.id.layMenu).performClick();
        assertTrue(d.findViewById(R.id.layMenuPage).isShown());
        // The balance is shown as its integer part: the cast truncates, so 1234.75 would read
        // 1234.
        String balance = String.valueOf((int) Double.parseDouble(client1("cl_balance")));
        // Balance text, admin mobile and a decoded logo bitmap each arrive through their own
        // request, so all three are awaited together.
        assertTrue(await(() -> balance.equals(text(d, R.id.txtBalance)) && !d.adminMob.isEmpty() && logoColour(d) != 0));
        assertEquals("Amine Benali", text(d, R.id.txtClientName));
        // The seeded client has CL_LEVEL 2, and its type label is the type2 string.
        assertEquals(d.getString(R.string.type2), text(d, R.id.txtClientType));
        // The expected centre pixel comes from the name logo_1: its String.hashCode with 0x40 set
        // in each of the red, green and blue bytes, and alpha forced fully opaque.
        assertEquals(0xFF000000 | ("logo_1".hashCode() | 0x404040), logoColour(d));

        d.findViewById(R.id.layContactUs).performClick();
        // Numbers are shown grouped: ten digits as 4-2-2-2, nine digits as 3-2-2-2.
        assertEquals("Service client", text(d, R.id.txtMobName));
        assertEquals("0555 11 22 33", text(d, R.id.txtMob));
        assertEquals("021 45 67 89", text(d, R.id.txtTel));
        d.findViewById(R.id.layMob).performClick();
        // The dial intent carries the digits with the display spaces removed.
        assertIntent(Intent.ACTION_DIAL, "tel:0555112233");
        d.findViewById(R.id.layTel).performClick();
        assertIntent(Intent.ACTION_DIAL, "tel:021456789");

        d.findViewById(R.id.layDelivery).performClick();
        assertEquals("التوصيل إلى 58 ولاية خلال 24 إلى 72 ساعة.", text(d, R.id.txtDelivery));
        d.findViewById(R.id.layLocation).performClick();
        // The maps intent is pinned to the maps app package and carries the shop's latitude and
        // longitude from the backend.
        assertEquals("com.google.android.apps.maps", assertIntent(Intent.ACTION_VIEW, "http://maps.google.com/maps?q=loc:36.7538,3.0588").getPackage());
        click(d, R.string.terms);
        assertIntent(Intent.ACTION_VIEW, "https://drive.google.com/file/d/1_SAADtce1GUrdIAK1i4lEyrP0gXxHZPK/view");
        click(d, R.string.how_to_use);
        assertIntent(Intent.ACTION_VIEW, "https://app.example/formation");
        click(d, R.string.invite);
        // The share text is the invitation string, a newline, then the store link.
        assertEquals(d.getString(R.string.invitation) + "\nhttps://play.google.com/store/apps/details?id=com.quarira",
                assertIntent(Intent.ACTION_SEND, null).getStringExtra(Intent.EXTRA_TEXT));
        d.findViewById(R.id.layExit).performClick();
        assertTrue(d.isFinishing());
    }

    @Test
    public void contactNumbersOfOtherLengthsOrNullAndNoMapsApp() {
        // The company row is changed in place, under the lock, before signing in: a JSON null
        // mobile and a six-digit phone.
        JsonObject company = rows("company").get(0).getAsJsonObject();
        JsonObject saved = company.deepCopy();
        DashboardActivity d;
        try {
            synchronized (backend.Backend.class) {
                company.add("mob", JsonNull.INSTANCE);
                company.addProperty("tel", "661234");
            }
            Device.signedIn();
            d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
            // A JSON null mobile reaches the app as the four-letter text "null".
            assertTrue(await(() -> d.adminMob.equals("null")));
        } finally {
            // Restored before the assertions below, so a failing check cannot leave the row
            // changed for later tests.
            restore(company, saved);
        }
        d.findViewById(R.id.layContactUs).performClick();
        // A mobile of "null" hides the mobile row entirely.
        assertEquals(View.GONE, d.findViewById(R.id.layMob).getVisibility());
        // Six digits get a leading 0 and no grouping, so 661234 shows as 0661234.
        assertEquals("0661234", text(d, R.id.txtTel));
        assertEquals("021 45 67 90", text(d, R.id.txtFax));
        // A second click on the contact row collapses the section, so the phone row reads GONE.
        d.findViewById(R.id.layContactUs).performClick();
        assertEquals(View.GONE, d.findViewById(R.id.layTel).getVisibility());

        // With checkActivities on, starting an Intent that no app resolves throws. The location
        // click then takes its no-maps branch and toasts.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        d.findViewById(R.id.layLocation).performClick();
        assertEquals(d.getString(R.string.there_is_no_google_maps), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void languageToggleStoresFrThenAr() {
        Device.signedIn();
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals("ar", text(d, R.id.txtLanguage));
        // One click switches ar to fr. It stores LANGUAGE, applies the locale, finishes, restarts
        // the dashboard, and sends the language to the backend client row.
        d.findViewById(R.id.layLanguage).performClick();
        assertEquals("fr", Device.prefs().getString("LANGUAGE", null));
        assertEquals("fr", d.getResources().getConfiguration().locale.getLanguage());
        assertEquals("Quitter", d.getString(R.string.exit));
        assertTrue(d.isFinishing());
        Intent next = Device.next();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(await(() -> "fr".equals(client1("language"))));

        // Built from the exact restart Intent, so any extras it carries take effect.
        DashboardActivity again = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        assertEquals("fr", text(again, R.id.txtLanguage));
        again.findViewById(R.id.layLanguage).performClick();
        assertEquals("ar", Device.prefs().getString("LANGUAGE", null));
        assertEquals("ar", again.getResources().getConfiguration().locale.getLanguage());
        assertTrue(await(() -> "ar".equals(client1("language"))));
    }

    @Test
    public void signOutAsksThenClearsSessionAndOpensSignIn() {
        Device.signedIn();
        // The first-launch flag is set to false beforehand, so finding it true later proves that
        // sign-out reset it.
        new PrefManager(RuntimeEnvironment.getApplication()).setFirstTimeLaunch(false);
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        d.findViewById(R.id.layLogOut).performClick();
        // The negative button must keep the session. Idling the main looper runs any posted work
        // before the check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Device.prefs().getBoolean("SESSION", false));

        d.findViewById(R.id.layLogOut).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(d.getString(R.string.would_you_like_to_sign_out), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Device.prefs().getBoolean("SESSION", true));
        // CLIENT_ID must be present and 0, not removed. A missing key would return the -1 default.
        assertEquals(0, Device.prefs().getInt("CLIENT_ID", -1));
        assertFalse(Device.prefs().contains("PHONE_NUMBER"));
        assertTrue(new PrefManager(d).isFirstTimeLaunch());
        assertEquals(AuthenticationPhoneActivity.class.getName(), Device.next().getComponent().getClassName());
    }

    @Test
    public void ordersTabWithoutSessionAsksToSignIn() {
        // No signedIn call, so there is no session and the orders page shows its sign-in prompt
        // instead of a spinner.
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        d.findViewById(R.id.layOrder).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.txtCheckAccess).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.layProOrder).getVisibility());
        d.findViewById(R.id.txtCheckAccess).performClick();
        assertEquals(AuthenticationPhoneActivity.class.getName(), Device.next().getComponent().getClassName());

        // The VALUE extra of 1 opens the dashboard straight on the orders page, as when coming
        // from the cart.
        Intent fromCart = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class).putExtra("VALUE", 1);
        DashboardActivity orders = Robolectric.buildActivity(DashboardActivity.class, fromCart).setup().get();
        assertTrue(orders.findViewById(R.id.layOrderPage).isShown());
        orders.findViewById(R.id.txtCheckAccess).performClick();
        assertEquals(AuthenticationPhoneActivity.class.getName(), Device.next().getComponent().getClassName());
    }

    @Test
    public void editProfileLoadsAndSavesTheFields() {
        // client1() returns the live row, so the deep copy is what restore puts back.
        JsonObject client = client1();
        JsonObject saved = client.deepCopy();
        try {
            Device.signedIn();
            DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
            click(d, R.string.profile);
            // start also checks that the menu click targeted EditProfileActivity, and builds the
            // screen from that Intent.
            EditProfileActivity edit = start(EditProfileActivity.class);
            assertTrue(await(() -> "Amine Benali".equals(text(edit, R.id.editName))));
            assertEquals("amine.benali@mail.example", text(edit, R.id.editEmail));
            assertEquals("12 Rue Didouche Mourad, Alger", text(edit, R.id.editAddress));
            assertEquals("Commerçant", text(edit, R.id.editJob));
            assertEquals("0012345678 clé 90", text(edit, R.id.editCCP));
            ((EditText) edit.findViewById(R.id.editJob)).setText("Grossiste");
            ((EditText) edit.findViewById(R.id.editCCP)).setText("0099887766 clé 11");
            edit.findViewById(R.id.btnSave).performClick();
            // Finishing happens only after a SUCCESS reply, so awaiting it also awaits the server
            // update.
            assertTrue(await(edit::isFinishing));
            assertEquals(edit.getString(R.string.sent_successfully), ShadowToast.getTextOfLatestToast());
            // Job and CCP are changed on the server while the untouched name keeps its value.
            assertEquals("Grossiste", client1("cl_job"));
            assertEquals("0099887766 clé 11", client1("cl_ccp"));
            assertEquals("Amine Benali", client1("cl_name"));
            // CCP is also cached locally, as the save path stores it under the CCP key.
            assertEquals("0099887766 clé 11", Device.prefs().getString("CCP", null));
        } finally {
            restore(client, saved);
        }
    }

    @Test
    public void editProfileRefusesEmptyNameAndOffline() {
        Device.signedIn();
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        assertTrue(await(() -> "Amine Benali".equals(text(edit, R.id.editName))));
        ((EditText) edit.findViewById(R.id.editName)).setText("  ");
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals(edit.getString(R.string.fill_name), ShadowToast.getTextOfLatestToast());
        assertTrue(edit.findViewById(R.id.btnSave).isEnabled());
        assertFalse(edit.isFinishing());
        assertEquals("Amine Benali", client1("cl_name"));

        // Passing null removes the connection and returns the previous NetworkInfo, which is put
        // back at the end.
        NetworkInfo network = Device.network(null);
        EditProfileActivity off = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        assertEquals(View.GONE, off.findViewById(R.id.layPro).getVisibility());
        assertEquals(off.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        // Offline, the load never runs, so the name field stays empty.
        assertEquals("", text(off, R.id.editName));
        Device.network(network);
    }

    @Test
    public void faqQuestionsWithAnswersThatOpenAndClose() {
        Device.signedIn();
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        click(d, R.string.faq);
        FaqActivity faq = start(FaqActivity.class);
        RecyclerView list = faq.findViewById(R.id.recyclerViewFAQ);
        assertTrue(await(() -> list.getChildCount() == 3));
        List<String> shown = Device.texts(list);
        // Rows appear in backend order, mixing Arabic and French entries.
        assertEquals(List.of("كيف أرسل طلبا؟", "متى أحصل على عمولتي؟", "Comment retirer mon solde ?"), shown);
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        // layOpen toggles only its own row's answer; the second row stays closed.
        first.findViewById(R.id.layOpen).performClick();
        assertTrue(first.findViewById(R.id.txtAnswer).isShown());
        assertEquals("أضف المنتجات إلى السلة، ثم اضغط على طلب وأدخل معلومات الزبون.", text(first, R.id.txtAnswer));
        assertFalse(second.findViewById(R.id.txtAnswer).isShown());
        first.findViewById(R.id.layOpen).performClick();
        assertFalse(first.findViewById(R.id.txtAnswer).isShown());

        // The open state follows the row position, not the holder. Row 1 opened, rebound to row 2
        // reads GONE, and rebound to row 1 reads VISIBLE again.
        RecyclerView.Adapter adapter = list.getAdapter(); // one holder bound to a row, then recycled for another
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 1);
        holder.itemView.findViewById(R.id.layOpen).performClick();
        adapter.bindViewHolder(holder, 2);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.txtAnswer).getVisibility());
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.txtAnswer).getVisibility());
    }

    @Test
    public void faqOfflineRetryAndNoDataPanels() {
        NetworkInfo network = Device.network(null);
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
        // Offline, the retry panel shows instead of the spinner. A retry while still offline only
        // toasts.
        assertTrue(faq.findViewById(R.id.layCheckFAQ).isShown());
        assertFalse(faq.findViewById(R.id.layProFAQ).isShown());
        faq.findViewById(R.id.txtCheckFAQ).performClick();
        assertEquals(faq.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        Device.network(network);
        faq.findViewById(R.id.txtCheckFAQ).performClick();
        assertTrue(faq.findViewById(R.id.layProFAQ).isShown());
        RecyclerView list = faq.findViewById(R.id.recyclerViewFAQ);
        assertTrue(await(() -> list.getChildCount() == 3 && list.isShown()));
        assertFalse(faq.findViewById(R.id.layCheckFAQ).isShown());

        JsonElement rows = rows("faq").deepCopy();
        try {
            synchronized (backend.Backend.class) {
                // Marking every FAQ row deleted makes a fresh screen show its no-data panel in
                // place of the list.
                for (JsonElement r : rows("faq")) r.getAsJsonObject().addProperty("faq_deleted", 1);
            }
            FaqActivity empty = Robolectric.buildActivity(FaqActivity.class).setup().get();
            assertTrue(await(() -> empty.findViewById(R.id.layNoDataFAQ).isShown()));
            assertFalse(empty.findViewById(R.id.recyclerViewFAQ).isShown());
        } finally {
            synchronized (backend.Backend.class) {
                // The whole saved array replaces the table, undoing the deleted flags.
                backend.Backend.db.add("faq", rows);
            }
        }
    }

    @Test
    public void reportIsSentThenTheScreenCloses() {
        Device.signedIn();
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        click(d, R.string.report_problem);
        ReportActivity report = start(ReportActivity.class);
        // nanoTime makes the message unique, so the last report row can only be this test's.
        String message = "L'export Excel ne s'ouvre pas " + System.nanoTime();
        ((EditText) report.findViewById(R.id.editMessage)).setText(message);
        report.findViewById(R.id.btnSubmit).performClick();
        assertTrue(await(report::isFinishing));
        assertEquals(report.getString(R.string.thank_you_for_your_interest), ShadowToast.getTextOfLatestToast());
        synchronized (backend.Backend.class) {
            JsonObject last = rows("report").get(rows("report").size() - 1).getAsJsonObject();
            assertEquals(message, last.get("report").getAsString());
            // The report carries the signed-in client's id, 1, posted as text.
            assertEquals("1", last.get("client_id").getAsString());
        }
    }

    @Test
    public void reportRefusesEmptyMessageAndOffline() {
        Device.signedIn();
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
        ((EditText) report.findViewById(R.id.editMessage)).setText("   ");
        // Whitespace-only text counts as empty: a toast shows, and the button stays enabled.
        report.findViewById(R.id.btnSubmit).performClick();
        assertEquals(report.getString(R.string.fill_report), ShadowToast.getTextOfLatestToast());
        assertTrue(report.findViewById(R.id.btnSubmit).isEnabled());
        assertFalse(report.isFinishing());

        NetworkInfo network = Device.network(null);
        ((EditText) report.findViewById(R.id.editMessage)).setText("Message");
        report.findViewById(R.id.btnSubmit).performClick();
        assertEquals(report.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertTrue(report.findViewById(R.id.btnSubmit).isEnabled());
        assertFalse(report.isFinishing());
        Device.network(network);
    }

    @Test
    public void notificationBadgeOpensTheBoxWhichMarksThemSeen() {
        JsonElement saved = rows("notification_box").deepCopy();
        try {
            synchronized (backend.Backend.class) {
                // Every notification is marked unseen, so the badge must count all three.
                for (JsonElement r : rows("notification_box")) r.getAsJsonObject().addProperty("seen", 0);
            }
            Device.signedIn();
            ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
            DashboardActivity d = controller.get();
            assertTrue(await(() -> "3".equals(text(d, R.id.txtConNotification))));
            d.findViewById(R.id.layNotification).performClick();
            NotificationBoxActivity box = start(NotificationBoxActivity.class);
            RecyclerView list = box.findViewById(R.id.recyclerView);
            assertTrue(await(() -> list.getChildCount() == 3));
            assertEquals("تخفيضات", text(list.getChildAt(0), R.id.txtNotificationTitle));
            assertEquals("عمولة إضافية على منتجات التجميل هذا الأسبوع.", text(list.getChildAt(0), R.id.txtNotification));
            assertEquals("Nouveaux produits", text(list.getChildAt(1), R.id.txtNotificationTitle));
            assertEquals("مرحبا بك", text(list.getChildAt(2), R.id.txtNotificationTitle));
            // Opening the box marks every row seen on the server, asynchronously, so the table is
            // polled under the lock.
            assertTrue(await(() -> {
                synchronized (backend.Backend.class) {
                    for (JsonElement r : rows("notification_box")) if (r.getAsJsonObject().get("seen").getAsInt() == 0) return false;
                    return true;
                }
            }));
            // A full pause, stop, restart and resume cycle makes the dashboard re-read the count,
            // which drops to 0.
            controller.pause().stop().restart().resume();
            assertTrue(await(() -> "0".equals(text(d, R.id.txtConNotification))));
        } finally {
            synchronized (backend.Backend.class) {
                backend.Backend.db.add("notification_box", saved);
            }
        }
    }

    @Test
    public void notificationBoxOfflineRetryAndNoDataPanels() {
        Device.signedIn();
        // Switches to client 2, for whom the notification table yields the no-data panel.
        Device.prefs().edit().putInt("CLIENT_ID", 2).commit();
        NetworkInfo network = Device.network(null);
        NotificationBoxActivity box = Robolectric.buildActivity(NotificationBoxActivity.class).setup().get();
        assertTrue(box.findViewById(R.id.layCheck).isShown());
        assertFalse(box.findViewById(R.id.layPro).isShown());
        box.findViewById(R.id.txtCheck).performClick();
        assertEquals(box.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        Device.network(network);
        box.findViewById(R.id.txtCheck).performClick();
        assertTrue(box.findViewById(R.id.layPro).isShown());
        assertTrue(await(() -> box.findViewById(R.id.layNoData).isShown()));
        assertFalse(box.findViewById(R.id.layCheck).isShown());
        assertFalse(box.findViewById(R.id.recyclerView).isShown());
    }

    @Test
    public void aboutShowsShopTextAndVersionFromMenuAndWallet() {
        Device.signedIn();
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The about screen reads only the cached text, so the dashboard must have stored
        // ADMIN_ABOUT first.
        assertTrue(await(() -> Device.prefs().contains("ADMIN_ABOUT")));
        click(d, R.string.about);
        ValleycomActivity about = start(ValleycomActivity.class);
        assertEquals("متجر للبيع بالعمولة: اختر المنتجات، أرسل طلبات زبائنك واربح عمولة على كل طلب يتم تسليمه.", text(about, R.id.txtAbout));
        assertEquals(about.getString(R.string.version) + " " + Config.VERSION, text(about, R.id.txtVersion));

        // The wallet screen offers the same About entry and opens the same activity.
        BalanceActivity wallet = Robolectric.buildActivity(BalanceActivity.class).setup().get();
        click(wallet, R.string.about);
        assertEquals(ValleycomActivity.class.getName(), Device.next().getComponent().getClassName());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Finds the view by its visible text, resolved from the string resource, anywhere in the
     * window, then clicks it.
     */
    private static void click(Activity a, int text) {
        byText(a.getWindow().getDecorView(), a.getString(text)).performClick();
    }

    /**
     * Returns 0 while the logo is not yet a decoded bitmap; await uses that as "not loaded".
     * Otherwise it returns the centre pixel.
     */
    private static int logoColour(DashboardActivity d) {
        ImageView logo = d.findViewById(R.id.circleImageClient);
        if (!(logo.getDrawable() instanceof BitmapDrawable)) return 0;
        Bitmap bitmap = ((BitmapDrawable) logo.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Consumes the next started Intent. A null data argument skips the data check, as for
     * ACTION_SEND.
     */
    private static Intent assertIntent(String action, String data) {
        Intent intent = Device.next();
        assertEquals(action, intent.getAction());
        if (data != null) assertEquals(data, intent.getDataString());
        return intent;
    }

    /**
     * Fails unless the next Intent targets this class, then builds and sets up the activity from
     * it.
     */
    private static <T extends Activity> T start(Class<T> type) {
        Intent intent = Device.next();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Creates an empty table when it is missing, so callers always get the live array stored in
     * db.
     */
    private static com.google.gson.JsonArray rows(String table) {
        synchronized (backend.Backend.class) {
            if (!backend.Backend.db.has(table)) backend.Backend.db.add(table, new com.google.gson.JsonArray());
            return backend.Backend.db.getAsJsonArray(table);
        }
    }

    /**
     * Returns the live row for client 1, or throws when it is absent.
     */
    private static JsonObject client1() {
        for (JsonElement r : rows("client")) if (r.getAsJsonObject().get("client_id").getAsInt() == 1) return r.getAsJsonObject();
        throw new IllegalStateException("client 1");
    }

    private static String client1(String field) {
        synchronized (backend.Backend.class) {
            return client1().get(field).getAsString();
        }
    }

    /**
     * Copies each saved key back onto the live row. Keys added to the row after the copy are left
     * as they are.
     */
    private static void restore(JsonObject row, JsonObject saved) {
        synchronized (backend.Backend.class) {
            saved.entrySet().forEach(e -> row.add(e.getKey(), e.getValue()));
        }
    }
}

/*
 * Robolectric tests of the wallet screen (BalanceActivity): the balance and transaction history
 * loaded from the in-process backend, the withdrawal bottom sheet and its form rules, the 3000
 * minimum, and offline retry. Tests that change backend rows take Device.snapshot of those tables
 * first and call Device.restore in finally, so later tests see the seeded data. The helpers row,
 * last and setField read and write backend.Backend.db tables while holding the lock on
 * backend.Backend.class. row and last return deep copies, so assertions never share objects with
 * live table data. open builds a wallet and waits until its balance text is filled.
 */
package com.quarira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.graphics.Paint;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quarira.Setting.BalanceActivity;
import com.quarira.Setting.LocationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Before
    public void boot() {
        Device.boot();
    }

    @Test
    public void withdrawalRequestSendsTheBalanceAccountAndStoredPlace() {
        // Saves the client and payment_request tables, because this test posts a request and the
        // client's balance then drops to zero.
        JsonObject saved = Device.snapshot("client", "payment_request");
        try {
            Device.signedIn();
            DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
            // Waits for the stored LATITUDE_ADDRESS, part of the place the withdrawal later sends
            // (latitude 36.7650).
            assertTrue(Device.await(() -> Device.prefs().contains("LATITUDE_ADDRESS")));
            // Calls the click handler directly with a null view. The intent it starts is then used
            // to open the wallet.
            dashboard.Balance(null);
            Intent intent = Device.next();
            assertEquals(BalanceActivity.class.getName(), intent.getComponent().getClassName());
            BalanceActivity wallet = Robolectric.buildActivity(BalanceActivity.class, intent).setup().get();
            View root = wallet.getWindow().getDecorView();
            // The history label shows 2513 times the request id, so 5026 is request 2. The wait
            // covers both the balance and that row.
            assertTrue(Device.await(() -> text(wallet, R.id.txtBalance).length() > 0 && Device.texts(root).contains("الطلب رقم 5026")));
            // The screen shows the balance with one decimal and the currency ("3500.0 دج"), and
            // the commission as a grouped integer ("5,500").
            assertEquals("3500.0 دج", text(wallet, R.id.txtBalance));
            assertEquals("5,500", text(wallet, R.id.txtCommissionPaid));
            RecyclerView list = wallet.findViewById(R.id.recyclerView);
            assertEquals(2, list.getAdapter().getItemCount());
            // Two history rows. The refused one carries its reason and "+1,500", and the first
            // row's amount is drawn struck through.
            assertTrue(Device.texts(root).containsAll(List.of("Numéro CCP incorrect", "+1,500")));
            TextView refused = list.getChildAt(0).findViewById(R.id.txtBalance);
            assertTrue((refused.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

            wallet.findViewById(R.id.layRequest).performClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
            // The sheet title formats the same balance with two decimals, "3500.00", unlike the
            // screen's "3500.0".
            assertTrue(((TextView) sheet.findViewById(R.id.txtTitle)).getText().toString().contains("3500.00 دج"));
            assertEquals("Amine Benali", ((EditText) sheet.findViewById(R.id.editClientNameCCP)).getText().toString());
            Button confirm = sheet.findViewById(R.id.btnConfirm);
            assertTrue(confirm.isEnabled());
            confirm.performClick();
            // After confirming, a new dialog shows the thank-you text and the sheet is dismissed.
            assertTrue(Device.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtContant) != null
                    && text(ShadowDialog.getLatestDialog(), R.id.txtContant).startsWith("شكرا لك، لقد تم إرسال طلبك")));
            assertFalse(sheet.isShowing());
            // The last payment_request row is the one just sent. It must carry the whole balance
            // (3500), transfer mode 1, the CCP details and the stored place as 4-decimal strings.
            JsonObject sent = last("payment_request");
            assertEquals(1, sent.get("client_id").getAsInt());
            assertEquals(3500, sent.get("value").getAsInt());
            assertEquals(1, sent.get("mode_payment").getAsInt());
            assertEquals("0012345678 clé 90", sent.get("ccp_account").getAsString());
            assertEquals("Amine Benali", sent.get("name_ccp").getAsString());
            assertEquals("12 Rue Didouche Mourad, Alger", sent.get("address").getAsString());
            assertEquals("36.7650", sent.get("latitude").getAsString());
            assertEquals("3.0500", sent.get("longitude").getAsString());
            // The balance reloads to "0.0 دج" and the new request is listed under 2513 ×
            // request_id; for example, an id of 3 would show as 7539.
            assertTrue(Device.await(() -> text(wallet, R.id.txtBalance).equals("0.0 دج")
                    && Device.texts(root).contains("الطلب رقم " + 2513 * sent.get("request_id").getAsInt())));
        } finally {
            Device.restore(saved);
        }
    }

    @Test
    public void withdrawalNeedsABalanceOfAtLeast3000() {
        JsonObject saved = Device.snapshot("client");
        try {
            Device.signedIn();
            // Writes the balance straight into client 1's backend row; open() then loads it. 2999
            // gets the plain "insufficient balance" dialog, while 3000 opens the sheet, so the
            // bound is inclusive.
            setField("client", "client_id", 1, "cl_balance", 2999);
            BalanceActivity wallet = open();
            wallet.findViewById(R.id.layRequest).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertFalse(dialog instanceof BottomSheetDialog);
            assertEquals("رصيدك غير كافي", text(dialog, R.id.txt));
            dialog.findViewById(R.id.btnSend).performClick();
            assertFalse(dialog.isShowing());

            setField("client", "client_id", 1, "cl_balance", 3000);
            wallet = open();
            wallet.findViewById(R.id.layRequest).performClick();
            dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof BottomSheetDialog && dialog.isShowing());
            assertTrue(text(dialog, R.id.txtTitle).contains("3000.00 دج"));
        } finally {
            Device.restore(saved);
        }
    }

    @Test
    public void confirmNeedsCcpAndNameByTransferAndAnAddressByHandOrOnTheMap() {
        Device.signedIn();
        // Name and CCP are stored as the literal "NULL". The next check expects both fields empty,
        // so that literal is not copied into the form.
        Device.prefs().edit().putInt("MODE_PAYMENT", 1).putString("CLIENT_NAME", "NULL").putString("CCP", "NULL").putString("ADDRESS", "").commit();
        BalanceActivity wallet = open();
        wallet.findViewById(R.id.layRequest).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText ccp = sheet.findViewById(R.id.editClientCCP);
        EditText name = sheet.findViewById(R.id.editClientNameCCP);
        EditText address = sheet.findViewById(R.id.editAddress);
        Button confirm = sheet.findViewById(R.id.btnConfirm);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.layModePayment).getVisibility());
        assertEquals("", ccp.getText().toString() + name.getText());
        // Transfer mode needs both a CCP number and a non-blank name: whitespace-only "  " still
        // keeps confirm disabled.
        assertFalse(confirm.isEnabled());
        ccp.setText("0099887766 clé 11");
        assertFalse(confirm.isEnabled());
        name.setText("  ");
        assertFalse(confirm.isEnabled());
        name.setText("Amine");
        assertTrue(confirm.isEnabled());

        ((RadioButton) sheet.findViewById(R.id.radio2)).setChecked(true);
        // The second mode disables the CCP field and needs an address instead. The check after it
        // shows that switching back to the first mode ignores an empty address.
        assertFalse(confirm.isEnabled());
        assertFalse(ccp.isEnabled());
        address.setText("Alger centre");
        assertTrue(confirm.isEnabled());
        ((RadioButton) sheet.findViewById(R.id.radio1)).setChecked(true);
        address.setText("");
        assertTrue(confirm.isEnabled());

        ((RadioButton) sheet.findViewById(R.id.radio2)).setChecked(true);
        // Location permissions are granted first, so tapping txtEdit is expected to start
        // LocationActivity for a result.
        shadowOf(wallet.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        sheet.findViewById(R.id.txtEdit).performClick();
        Intent asked = shadowOf(wallet).getNextStartedActivityForResult().intent;
        assertEquals(LocationActivity.class.getName(), asked.getComponent().getClassName());
        Address picked = new Address(Locale.FRANCE);
        picked.setLatitude(36.7525);
        picked.setLongitude(3.042);
        // The fake picker result carries an Address and a fullAddress string. The address field
        // takes the string, and confirm becomes enabled.
        shadowOf(wallet).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("result", picked).putExtra("fullAddress", "Rue Didouche Mourad, Alger"));
        assertEquals("Rue Didouche Mourad, Alger", address.getText().toString());
        assertTrue(confirm.isEnabled());

        // With MODE_PAYMENT 2 stored, the sheet hides the payment-mode choice altogether.
        Device.prefs().edit().putInt("MODE_PAYMENT", 2).commit();
        open().findViewById(R.id.layRequest).performClick();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.layModePayment).getVisibility());
    }

    @Test
    public void walletOfflineOffersRetryAndWithoutTransactionsShowsNoData() {
        Device.signedIn();
        // Device.network(null) takes the device offline and returns the previous network, which is
        // restored below before the retry.
        NetworkInfo online = Device.network(null);
        BalanceActivity wallet = Robolectric.buildActivity(BalanceActivity.class).setup().get();
        // When offline at start, the retry panel is shown and the profile is hidden. Tapping retry
        // while still offline only toasts no_internet_connection.
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.layCheck).getVisibility());
        assertEquals(View.GONE, wallet.findViewById(R.id.layProfile).getVisibility());
        wallet.findViewById(R.id.txtCheck).performClick();
        assertEquals(wallet.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        Device.network(online);
        wallet.findViewById(R.id.txtCheck).performClick();
        assertTrue(Device.await(() -> text(wallet, R.id.txtBalance).equals("3500.0 دج")));
        assertEquals(View.GONE, wallet.findViewById(R.id.layCheck).getVisibility());

        // Client 2 has no transactions, so the wallet shows layNoData and a balance of "0.0 دج".
        Device.prefs().edit().putInt("CLIENT_ID", 2).commit();
        BalanceActivity empty = open();
        assertTrue(Device.await(() -> empty.findViewById(R.id.layNoData).getVisibility() == View.VISIBLE));
        assertEquals("0.0 دج", text(empty, R.id.txtBalance));
    }

    private static BalanceActivity open() {
        BalanceActivity wallet = Robolectric.buildActivity(BalanceActivity.class).setup().get();
        // Returns only after the balance text is non-empty, meaning the backend reply has been
        // applied.
        assertTrue(Device.await(() -> text(wallet, R.id.txtBalance).length() > 0));
        return wallet;
    }

    private static String text(Object in, int id) {
        // Accepts a Dialog or an Activity; any other type fails the cast.
        View v = in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((android.app.Activity) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /**
     * Returns a deep copy of the first row whose integer key equals id, or null if none matches.
     */
    static JsonObject row(String table, String key, int id) {
        synchronized (backend.Backend.class) {
            for (JsonElement e : backend.Backend.db.getAsJsonArray(table)) {
                if (e.getAsJsonObject().get(key).getAsInt() == id) return e.getAsJsonObject().deepCopy();
            }
            return null;
        }
    }

    static JsonObject last(String table) {
        synchronized (backend.Backend.class) {
            com.google.gson.JsonArray rows = backend.Backend.db.getAsJsonArray(table);
            // The last row is the most recent insert. An empty table makes rows.get(-1) throw.
            return rows.get(rows.size() - 1).getAsJsonObject().deepCopy();
        }
    }

    static void setField(String table, String key, int id, String field, Object value) {
        synchronized (backend.Backend.class) {
            for (JsonElement e : backend.Backend.db.getAsJsonArray(table)) {
                // Every matching row is updated, and Gson turns the value into JSON, so 2999 is
                // stored as a number.
                if (e.getAsJsonObject().get(key).getAsInt() == id) e.getAsJsonObject().add(field, new com.google.gson.Gson().toJsonTree(value));
            }
        }
    }
}

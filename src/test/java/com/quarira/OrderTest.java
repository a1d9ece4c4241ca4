/*
 * Robolectric tests of ordering: the cart's lines, quantities, deletes and totals; sending the
 * cart through the order sheet; picking an address on the map; the orders tab with its state
 * filters, cancel, copied link and line sheet; the workbook export; and delivery cost by zone.
 * Each test boots with the seeded client signed in and copies CatalogueTest.TABLES, which restore
 * writes back. Tests build state through the screens. addFromDetail adds a product and returns the
 * open command id from preferences. cart waits until CartActivity's rows and total match the rows
 * in backend.Backend's db. tap clicks + or − and waits for the stored quantity to change.
 */
package com.quarira;

import static com.quarira.CatalogueTest.column;
import static com.quarira.CatalogueTest.db;
import static com.quarira.CatalogueTest.line;
import static com.quarira.CatalogueTest.lines;
import static com.quarira.CatalogueTest.open;
import static com.quarira.CatalogueTest.rows;
import static com.quarira.CatalogueTest.settle;
import static com.quarira.CatalogueTest.sum;
import static com.quarira.CatalogueTest.text;
import static com.quarira.CatalogueTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quarira.Setting.LocationActivity;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /**
     * Groups thousands and keeps at most two decimals, dropping trailing zeros, using the default
     * locale's symbols. For example, 6400.0 prints as 6,400 and 1234.5 as 1,234.5.
     */
    static final DecimalFormat MONEY = new DecimalFormat("#,###.##");
    JsonObject saved;

    @Before
    public void boot() {
        Device.boot();
        Device.signedIn();
        saved = Device.snapshot(CatalogueTest.TABLES);
    }

    @After
    public void restore() {
        Device.await(() -> false, 300); // the screens' last replies (cart totals) land before the tables go back
        Device.restore(saved);
    }

    @Test
    public void cartListsLinesChangesQuantityDeletesALineAndTotals() {
        // Both adds go into the same open command. The id returned by the second call is the one
        // used.
        addFromDetail(9);
        int command = addFromDetail(7);
        // Counted after the adds, so the cart screen and the quantity taps may start at most one
        // queue's four threads.
        long threads = Device.volleyThreads();
        CartActivity a = cart();
        assertTrue(column(a.findViewById(R.id.recyclerViewCart), R.id.txtProductName).containsAll(List.of("Crème hydratante 50 ml", "Écouteurs sans fil")));
        View row = cartRow(a, "Écouteurs sans fil");
        // At quantity 1, the row shows reference EC-BT5 and unit price 3,200.
        assertEquals(List.of("1", "Réf.:EC-BT5", "3,200"), texts(row, R.id.txtCon, R.id.txtReference, R.id.txtProductPrice));

        // + gives quantity 2, so the row shows 2 × 3,200 = 6,400 and the stored quantity is 2.
        tap(row.findViewById(R.id.imgAdd), command, 7);
        assertEquals(List.of("2", "6,400"), texts(row, R.id.txtCon, R.id.txtProductPrice));
        assertEquals(2, line(command, 7).get("quantity").getAsInt());
        tap(row.findViewById(R.id.imgMinus), command, 7);
        assertEquals(1, line(command, 7).get("quantity").getAsInt());
        assertTrue(Device.volleyThreads() <= Math.max(threads, 4));

        // Deleting asks for confirmation first; the positive button confirms.
        row.findViewById(R.id.layDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Device.await(() -> ShadowToast.showedToast(a.getString(R.string.editing))));
        assertNull(line(command, 7));
        // The list must drop the line, and the total must equal the remaining lines' price_total
        // formatted with the currency.
        assertTrue(Device.await(() -> !column(a.findViewById(R.id.recyclerViewCart), R.id.txtProductName).contains("Écouteurs sans fil")
                && text(a, R.id.txtTotal).equals(total(a, sum(command)))));
    }

    @Test
    public void sendingTheCartMakesAWaitingOrderAndANewCommandAndLeadsToTheOrdersTab() {
        addFromDetail(7);
        int command = addFromDetail(9);
        CartActivity a = cart();
        // Raises Écouteurs to 2 so the order's product field reads EC-BT5:2.
        tap(cartRow(a, "Écouteurs sans fil").findViewById(R.id.imgAdd), command, 7);
        assertTrue(Device.await(() -> text(a, R.id.txtTotal).equals(total(a, sum(command)))));
        Dialog sheet = openSheet(a);
        View confirm = sheet.findViewById(R.id.btnConfirm);
        // Confirm stays disabled until the fields are filled and all three spinners are picked. It
        // is checked again after the commune pick and before delivery.
        assertFalse(confirm.isEnabled());
        ((EditText) sheet.findViewById(R.id.editClientName)).setText("Rania Test");
        ((EditText) sheet.findViewById(R.id.editClientMob)).setText("0550112233");
        ((EditText) sheet.findViewById(R.id.editAddress)).setText("Rue 5");
        Spinner wilaya = sheet.findViewById(R.id.spinnerWilaya), commune = sheet.findViewById(R.id.spinnerCommune);
        // The wilaya list starts with a prompt item, so position 2 is Alger.
        assertEquals(List.of(a.getString(R.string.thing_wilaya), "Blida", "Alger", "Constantine", "Ouargla", "Oran"), items(wilaya));
        pick(wilaya, 2);
        // The commune spinner appears only after a wilaya is picked, with a prompt item plus four
        // communes of Alger.
        assertTrue(Device.await(() -> commune.isShown() && commune.getCount() == 5));
        assertEquals(List.of(a.getString(R.string.thing_common), "Alger Centre", "Bab Ezzouar", "Hydra", "Kouba"), items(commune));
        // Position 3 is Hydra.
        pick(commune, 3);
        assertFalse(confirm.isEnabled());
        pick(sheet.findViewById(R.id.spinnerDelivery), 1);
        assertTrue(confirm.isEnabled());

        // Confirm sends the order. A dialog holding btnSend is expected next.
        confirm.performClick();
        assertTrue(Device.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnSend) != null));
        JsonObject order = db("command", "command_id", command);
        // The sent command must turn inactive with state 1 and carry the sheet's values. The code
        // stored for Alger is 16.
        for (String[] f : new String[][]{{"active", "0"}, {"state", "1"}, {"client_name", "Rania Test"}, {"client_mobile", "0550112233"},
                {"code_wilaya", "16"}, {"client_wilaya", "Alger"}, {"client_commune", "Hydra"}, {"client_address", "Rue 5"}}) {
            assertEquals(f[1], order.get(f[0]).getAsString());
        }
        // The stored total must equal the lines' price_total sum, within 0.001.
        assertEquals(sum(command), order.get("total").getAsDouble(), 0.001);
        // reference:quantity pairs joined by " ," in either order, since the order of the lines is
        // not fixed.
        assertTrue(order.get("product").getAsString().matches("(EC-BT5:2 ,CR-50:1|CR-50:1 ,EC-BT5:2)"));
        // A new open command must exist under a different id, and it must be active.
        int next = Device.prefs().getInt("LAST_COMMAND_ID", 0);
        assertTrue(next != command && db("command", "command_id", next).get("active").getAsInt() == 1);
        // The cart is expected to empty after sending.
        assertTrue(Device.await(() -> a.findViewById(R.id.layNoDataCart).isShown()));

        // btnSend starts DashboardActivity with VALUE 1. Built with that intent, the dashboard
        // must open on the orders page, newest order first.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSend).performClick();
        Intent intent = Device.next();
        assertEquals(1, intent.getIntExtra("VALUE", 0));
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        RecyclerView orders = d.findViewById(R.id.recyclerViewOrder);
        assertTrue(d.findViewById(R.id.layOrderPage).isShown());
        assertTrue(Device.await(() -> orders.isShown() && ids(orders).get(0) == command));
        assertEquals("Rania Test", column(orders, R.id.txtClientName).get(0));
    }

    @Test
    public void mapPickWithoutAPointAsksForOneAndThePickedAddressFillsTheCart() throws Exception {
        LocationActivity map = open(LocationActivity.class);
        // The confirm control is found by position: the last child of the layout's root.
        ViewGroup root = (ViewGroup) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(root.getChildCount() - 1).performClick();
        // With no point picked, the screen shows the must_choose toast and stays open.
        assertEquals(map.getString(R.string.must_choose), ShadowToast.getTextOfLatestToast());
        assertFalse(map.isFinishing());

        // The map's part: a tap in Algiers and the geocoder's address for it.
        Address algiers = new Address(Locale.ENGLISH);
        algiers.setFeatureName("Rue Didouche Mourad");
        algiers.setThoroughfare("Rue Didouche Mourad");
        algiers.setLocality("Algiers");
        algiers.setAdminArea("Algiers Province");
        algiers.setCountryName("Algeria");
        algiers.setAddressLine(0, "Rue Didouche Mourad, Algiers, Algeria");
        // result is set by reflection, as a tap on the map would set it. The expected fullAddress
        // reads Alger where the address says Algiers.
        Field picked = LocationActivity.class.getDeclaredField("result");
        picked.setAccessible(true);
        picked.set(map, algiers);
        root.getChildAt(root.getChildCount() - 1).performClick();
        // txt_select in the confirm dialog hands the address back as the activity result.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_select).performClick();
        assertEquals("Rue Didouche Mourad, Alger, Alger, Algeria", shadowOf(map).getResultIntent().getStringExtra("fullAddress"));

        addFromDetail(9);
        CartActivity a = cart();
        Dialog sheet = openSheet(a);
        // Location permissions are granted before the click, which is expected to start
        // LocationActivity.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        sheet.findViewById(R.id.txtEdit).performClick();
        Intent asked = Device.next();
        assertEquals(LocationActivity.class.getName(), asked.getComponent().getClassName());
        Address address = new Address(Locale.FRANCE);
        address.setLatitude(36.7525);
        address.setLongitude(3.042);
        address.setAddressLine(0, "Rue Didouche Mourad, Alger, Algérie");
        // receiveResult delivers a RESULT_OK reply as if LocationActivity had finished. The
        // sheet's address field must take the fullAddress extra.
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra("result", address).putExtra("fullAddress", "Rue Didouche Mourad, Alger, Algérie"));
        assertEquals("Rue Didouche Mourad, Alger, Algérie", text(sheet, R.id.editAddress));
    }

    @Test
    public void ordersTabListsByStateCountsWaitingCancelsCopiesTheLinkAndShowsTheLines() {
        DashboardActivity a = ordersTab();
        RecyclerView orders = a.findViewById(R.id.recyclerViewOrder), chips = a.findViewById(R.id.recyclerViewFilterOrder);
        // The badge must show the count of waiting orders (state 1). Reading it again after
        // onRestart checks that a restart leaves the count unchanged.
        assertEquals("" + orders(1).size(), badge(a));
        a.onRestart();
        assertEquals("" + orders(1).size(), badge(a));

        // Chip 2 filters the list to state 2; chip 1 later filters it to state 1.
        rows(chips).get(2).performClick();
        assertTrue(Device.await(() -> ids(orders).equals(orders(2))));
        int id = ids(orders).get(0);
        rows(orders).get(0).findViewById(R.id.txtCopy).performClick();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link ends with the order id times 2513, the same number the row shows.
        assertEquals("https://api.example/index.php/Store/order/" + id * 2513, clip.getPrimaryClip().getItemAt(0).getText().toString());
        // The line sheet must list one item per cart line, showing the product name, "Qté." plus
        // the quantity, and the stored total with the currency.
        rows(orders).get(0).findViewById(R.id.txtOpenOrder).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView items = sheet.findViewById(R.id.recyclerViewCommand);
        List<JsonObject> lines = lines(id);
        assertTrue(Device.await(() -> items.getAdapter().getItemCount() == lines.size()));
        assertEquals(db("product", "product_id", lines.get(0).get("product_id").getAsInt()).get("name").getAsString(), column(items, R.id.txtProductName).get(0));
        assertEquals("Qté." + lines.get(0).get("quantity").getAsInt(), column(items, R.id.txtCon).get(0));
        assertEquals(a.getString(R.string.commandTotal) + " : " + total(a, db("command", "command_id", id).get("total").getAsDouble()), text(sheet, R.id.txtTotal));
        sheet.dismiss();

        rows(chips).get(1).performClick();
        assertTrue(Device.await(() -> ids(orders).equals(orders(1))));
        int waiting = ids(orders).get(0);
        // Cancelling the first waiting order asks for confirmation, then the order must be stored
        // with state -1.
        rows(orders).get(0).findViewById(R.id.imgClose).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Device.await(() -> ShadowToast.showedToast(a.getString(R.string.sent_successfully))));
        assertEquals(-1, db("command", "command_id", waiting).get("state").getAsInt());
        // Afterwards the list must show the remaining waiting orders, or the no-data panel when
        // none are left.
        assertTrue(Device.await(() -> orders(1).isEmpty() ? a.findViewById(R.id.layNoDataOrder).isShown() : ids(orders).equals(orders(1))));
    }

    @Test
    public void orderRowsLabelTheirStateAndOfferCancelOnlyWhileWaiting() {
        DashboardActivity a = ordersTab();
        String cancel = a.getString(R.string.cancel);
        // The expected label for each state. States -1 and -2 both start with the cancel text.
        Map<Integer, String> label = Map.of(1, a.getString(R.string.waiting), 2, a.getString(R.string.confirme), 3, a.getString(R.string.inDelivery),
                4, a.getString(R.string.delivered), 0, a.getString(R.string.declin), -1, cancel + " par vendeur", -2, cancel + " par admin");
        RecyclerView orders = a.findViewById(R.id.recyclerViewOrder);
        List<View> rows = rows(orders);
        List<Integer> ids = ids(orders);
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < rows.size(); i++) {
            int state = db("command", "command_id", ids.get(i)).get("state").getAsInt();
            seen.add(state);
            assertEquals(label.get(state), text(rows.get(i), R.id.txtOrderState));
            // Only waiting orders (state 1) show the cancel button.
            assertEquals(state == 1, rows.get(i).findViewById(R.id.imgClose).isShown());
        }
        // The seeded orders must cover states -1 to 4 so that almost every label is checked. State
        // -2 is in the map but is not required.
        assertTrue(seen.containsAll(List.of(-1, 0, 1, 2, 3, 4)));
    }

    @Test
    public void exportSavesTheOrdersWorkbookUnderDownloadsAndNotifies() throws Exception {
        DashboardActivity a = ordersTab();
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((ViewGroup) a.findViewById(R.id.layOrderPage)).getChildAt(0).performClick();
        // The export button is found by position: the first child of the order page. A success
        // toast is expected when the export is done.
        assertTrue(Device.await(() -> ShadowToast.showedToast("تم تحميل طلباتك بنجاح")));
        // The workbook is written to the public Downloads folder, under the app name and "Mes
        // Commandes". Exactly one liste_*.xlsx file must be there.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), a.getString(R.string.app_name) + "/Mes Commandes");
        File[] files = dir.listFiles((d, n) -> n.startsWith("liste_") && n.endsWith(".xlsx"));
        assertEquals(1, files.length);
        List<String> listed = new ArrayList<>(), expected = new ArrayList<>();
        // Row 0 is a header. In each later row, cell 0 holds the order number and cell 1 the
        // client name.
        try (XSSFWorkbook book = new XSSFWorkbook(files[0])) {
            for (Row r : book.getSheetAt(0)) {
                if (r.getRowNum() > 0) {
                    listed.add((int) r.getCell(0).getNumericCellValue() + " " + r.getCell(1).getStringCellValue());
                }
            }
        }
        // orders(0) lists every sent order newest first, so the sheet must keep that order and
        // number each one as id × 2513.
        for (int id : orders(0)) {
            expected.add(id * 2513 + " " + db("command", "command_id", id).get("client_name").getAsString());
        }
        assertEquals(expected, listed);
        // A notification with the given title must have been posted.
        List<Notification> posted = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertTrue(posted.stream().anyMatch(n -> "تم حفظ الملف في هذا المسار بنجاح".equals(n.extras.getString(Notification.EXTRA_TITLE))));
    }

    @Test
    public void cartQuantityStaysBetweenOneAndTheStock() {
        int command = addFromDetail(8);
        CartActivity a = cart();
        View row = cartRow(a, "Chargeur rapide 20W");
        // This product has no reference, so its reference view is hidden.
        assertFalse(row.findViewById(R.id.txtReference).isShown());
        TextView con = row.findViewById(R.id.txtCon);
        // Each expected value is clamped to 1..3, the stock of product 8. Starting from 1, the
        // steps go 2, 3, 3, 3, then 2, 1, 1.
        for (int step : new int[]{1, 1, 1, 1, -1, -1, -1}) {
            int expected = Math.max(1, Math.min(3, Integer.parseInt(con.getText().toString()) + step));
            tap(row.findViewById(step > 0 ? R.id.imgAdd : R.id.imgMinus), command, 8);
            assertEquals("" + expected, con.getText().toString());
            assertEquals(expected, line(command, 8).get("quantity").getAsInt());
        }
        // The commission is shown as a raw double, not in MONEY format.
        assertEquals("150.0", ((TextView) openSheet(a).findViewById(R.id.txtCommission)).getText().toString());
    }

    @Test
    public void deliveryCostIsTheZoneRateOfTheDearestLineAndAddsToTheTotal() {
        addFromDetail(1);
        int command = addFromDetail(9);
        Dialog sheet = openSheet(cart());
        // Zones run from 3 down to 0. The expected cost is the highest delivery_<zone> rate among
        // the command's products, with zone 0 or a null rate counting as 0. For example, rates 400
        // and 600 give a cost of 600 and a final total of sum + 600.
        for (int zone = 3; zone >= 0; zone--) {
            double cost = 0;
            for (JsonObject l : lines(command)) {
                JsonElement rate = db("product", "product_id", l.get("product_id").getAsInt()).get("delivery_" + zone);
                cost = Math.max(cost, zone == 0 || rate.isJsonNull() ? 0 : rate.getAsDouble());
            }
            pick(sheet.findViewById(R.id.spinnerDelivery), zone);
            // Both texts use MONEY, so a whole cost prints with no decimals.
            assertEquals(List.of(MONEY.format(cost), MONEY.format(sum(command) + cost)), texts(sheet, R.id.txtCostDelivery, R.id.txtFinalTotal));
        }
    }

    /** Adds a product from its detail screen; returns the open command it went into. */
    static int addFromDetail(int product) {
        DetailProductActivity d = CatalogueTest.detail(product);
        // Reset so added() sees only this click's toast and not one from an earlier add.
        ShadowToast.reset();
        d.findViewById(R.id.btnAddToCard).performClick();
        assertTrue(Device.await(() -> CatalogueTest.added(d)));
        // Read once the toast has shown: the command the line went into.
        return Device.prefs().getInt("LAST_COMMAND_ID", 0);
    }

    static CartActivity cart() {
        CartActivity a = open(CartActivity.class);
        int command = Device.prefs().getInt("LAST_COMMAND_ID", 0);
        // Waits for the order button, one row for each stored line, and the formatted total.
        assertTrue(Device.await(() -> a.findViewById(R.id.btnCommander).isShown()
                && ((RecyclerView) a.findViewById(R.id.recyclerViewCart)).getAdapter().getItemCount() == lines(command).size()
                && text(a, R.id.txtTotal).equals(total(a, sum(command)))));
        return a;
    }

    static Dialog openSheet(CartActivity a) {
        a.findViewById(R.id.btnCommander).performClick();
        // 200 ms of clock lets the sheet finish opening; the sheet is then the latest dialog.
        settle(200);
        return ShadowDialog.getLatestDialog();
    }

    static DashboardActivity ordersTab() {
        // Opens the orders tab and waits until it lists every sent order, newest first.
        DashboardActivity a = open(DashboardActivity.class);
        a.findViewById(R.id.layOrder).performClick();
        RecyclerView orders = a.findViewById(R.id.recyclerViewOrder);
        assertTrue(Device.await(() -> orders.isShown() && ids(orders).equals(orders(0))));
        return a;
    }

    /** The orders badge once the replies in flight have come (a second) and its animation has ended. */
    static String badge(DashboardActivity a) {
        Device.await(() -> false, 1000);
        settle(1100);
        return text(a, R.id.txtConOrder);
    }

    static String total(Activity a, double sum) {
        // The MONEY-formatted sum followed by the da string, the form the cart and the sheet use
        // for totals.
        return MONEY.format(sum) + " " + a.getString(R.string.da);
    }

    static View cartRow(CartActivity a, String name) {
        RecyclerView list = a.findViewById(R.id.recyclerViewCart);
        // The row at the name's index. A name that is not shown gives -1, and get then throws.
        return rows(list).get(column(list, R.id.txtProductName).indexOf(name));
    }

    /** Taps + or - on a cart row and waits until the stand-in has stored the quantity it sent. */
    static void tap(View button, int command, int product) {
        // Marks the line's updated_at so the wait below ends only once the backend rewrites that
        // row. If the line is missing, nothing is marked and line() returns null, so the wait
        // throws.
        synchronized (backend.Backend.class) {
            for (JsonElement e : backend.Backend.db.getAsJsonArray("cart")) {
                JsonObject l = e.getAsJsonObject();
                if (l.get("command_id").getAsInt() == command && l.get("product_id").getAsInt() == product) {
                    l.addProperty("updated_at", "tapped");
                }
            }
        }
        button.performClick();
        assertTrue(Device.await(() -> !line(command, product).get("updated_at").getAsString().equals("tapped")));
    }

    /** What a tap on a drop-down item does: one selection, then a layout pass. */
    static void pick(Spinner spinner, int position) {
        // The second argument turns off the selection animation.
        spinner.setSelection(position, false);
        settle(200);
    }

    static List<String> items(Spinner spinner) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            // The string form of every adapter item, the prompt item included.
            out.add("" + spinner.getItemAtPosition(i));
        }
        return out;
    }

    /** Order ids shown in the list, from their numbers (id * 2513). */
    static List<Integer> ids(RecyclerView orders) {
        // Takes the number after the last space and divides it by 2513; for example, a label
        // ending in 25130 gives id 10.
        return column(orders, R.id.txtOrderId).stream().map(n -> Integer.parseInt(n.substring(n.lastIndexOf(' ') + 1)) / 2513).collect(Collectors.toList());
    }

    /** Client 1's sent orders in the stand-in, newest first: all (0) or of one state. */
    static List<Integer> orders(int state) {
        // An order counts as sent when active is 0. Ids are sorted in descending order.
        return db("command", "client_id", new int[]{1}).stream()
                .filter(c -> c.get("active").getAsInt() == 0 && (state == 0 || c.get("state").getAsInt() == state))
                .map(c -> c.get("command_id").getAsInt()).sorted((x, y) -> y - x).collect(Collectors.toList());
    }
}

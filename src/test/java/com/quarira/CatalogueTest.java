/*
 * Robolectric tests of the catalogue: the home grid and its category chips, search and sorting,
 * the product detail screen (images, quantity, copy, share, links and downloads), adding to the
 * cart, and the no-data, offline and retry panels. Before each test the device and the in-process
 * backend are booted, the seeded client is signed in, and the TABLES rows are copied. After each
 * test the copy is written back, so rows a test posts to the cart or commands do not reach the
 * next test. OrderTest imports the static helpers at the bottom (open, detail, rows, column,
 * texts, db, line, sum).
 */
package com.quarira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quarira.Service.SingletonRequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /**
     * The seven product names in the order the search list is expected to show after the first
     * sort tap. The sort test reverses a copy of this list for the second tap.
     */
    static final List<String> BY_PRICE = List.of("Crème hydratante 50 ml", "Chargeur rapide 20W", "T-shirt coton",
            "Sac à dos 30 L", "Bouilloire 1,7 L", "Écouteurs sans fil", "Mixeur 600W");
    /**
     * The copy of the TABLES rows taken in boot and written back in restore. A test may also write
     * it back partway through, as the failure-retry test does.
     */
    JsonObject saved;

    /** The stand-in's tables these tests change, to put back afterwards. */
    static final String[] TABLES = {"cart", "command", "notification", "family"};

    /**
     * Order matters here. Boot starts the backend before snapshot reads its db, and signedIn
     * writes the session preferences before any activity is built.
     */
    @Before
    public void boot() {
        Device.boot();
        Device.signedIn();
        saved = Device.snapshot(TABLES);
    }

    @After
    public void restore() {
        Device.restore(saved);
    }

    @Test
    public void homeListsCategoryChipsAndProductsAndAChipReloadsTheGrid() {
        // Counted before the screen opens. Device.volleyThreads counts four threads per queue, so
        // the final check allows at most one new queue: with 0 threads before, the limit is 4.
        long threads = Device.volleyThreads();
        DashboardActivity a = open(DashboardActivity.class);
        RecyclerView chips = a.findViewById(R.id.recyclerViewCategory), grid = a.findViewById(R.id.recyclerView);
        // Waits for both adapters: 5 chips (the 'all' chip plus four families) and 7 products. The
        // replies land on the main looper, which await idles.
        assertTrue(Device.await(() -> chips.getAdapter().getItemCount() == 5 && grid.getAdapter().getItemCount() == 7));
        assertEquals(List.of(a.getString(R.string.all), "Électroménager", "Mode", "Téléphonie", "Beauté"), column(chips, R.id.txtCategory));
        // The first grid row's shown texts in layout order. Device.texts skips hidden and empty
        // TextViews, so this also checks that nothing else is shown in the row. The 500 is the
        // figure the detail test reads as txtCommission.
        assertEquals(List.of("Mixeur 600W", "4,500 دج", "500", a.getString(R.string.disponible)), Device.texts(rows(grid).get(0)));
        assertEquals(a.getString(R.string.indisponible), column(grid, R.id.txtState).get(1));

        // Chip 3 is Téléphonie in the list above. The grid is expected to reload with that
        // family's two products.
        rows(chips).get(3).performClick();
        assertTrue(Device.await(() -> grid.getAdapter().getItemCount() == 2));
        assertEquals(List.of("Écouteurs sans fil", "Chargeur rapide 20W"), column(grid, R.id.txtProductName));
        // Row 1 is Chargeur rapide 20W, whose click must start the detail screen with PRODUCT_ID
        // 8.
        rows(grid).get(1).performClick();
        Intent next = Device.next();
        assertEquals(DetailProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(8, next.getIntExtra("PRODUCT_ID", 0));
        assertTrue(Device.volleyThreads() <= Math.max(threads, 4));
    }

    @Test
    public void searchActionFindsProductsSortAlternatesAndNoMatchShowsNoData() {
        DashboardActivity a = open(DashboardActivity.class);
        // The search panel is opened first so editSearch and its result list are on screen.
        a.findViewById(R.id.laySearch).performClick();
        EditText edit = a.findViewById(R.id.editSearch);
        RecyclerView list = a.findViewById(R.id.recyclerViewSearch);
        edit.setText("mixeur");
        // The query runs on the keyboard's search action, which onEditorAction simulates here.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Device.await(() -> list.isShown() && column(list, R.id.txtProductName).equals(List.of("Mixeur 600W"))));

        // The sort control is found by position: the second child of the search box's parent.
        View sort = ((ViewGroup) edit.getParent()).getChildAt(1);
        List<String> desc = new ArrayList<>(BY_PRICE);
        Collections.reverse(desc);
        // Three taps expect BY_PRICE, then its reverse, then BY_PRICE again, so the order must
        // flip on every tap.
        for (List<String> order : List.of(BY_PRICE, desc, BY_PRICE)) {
            sort.performClick();
            assertTrue(Device.await(() -> column(list, R.id.txtProductName).equals(order)));
        }

        // A query with no match must show the no-data panel and hide the list.
        edit.setText("introuvable");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Device.await(() -> a.findViewById(R.id.layNoDataSearch).isShown()));
        assertFalse(list.isShown());
    }

    @Test
    public void detailShowsTheProductItsImagesQuantityAndLinks() {
        long threads = Device.volleyThreads();
        DetailProductActivity a = detail(1);
        assertTrue(Device.volleyThreads() <= Math.max(threads, 4));
        // Price and commission are shown without a currency. The quantity starts at 1, so 4,500
        // and 500 are the values for one unit.
        assertEquals(List.of("Mixeur 600W", "MX-600", "Nova", "4,500", "500"),
                texts(a, R.id.txtProductName, R.id.txtProductReference, R.id.txtProductMarker, R.id.txtProductPriceMain, R.id.txtCommission));
        ViewPager pager = a.findViewById(R.id.view_pager);
        LinearLayout dots = a.findViewById(R.id.layoutDots);
        // Four images in the pager, with one dot per page.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        // Both expected colours are read at index 2 of their arrays, which is the page set on the
        // line above.
        pager.setCurrentItem(2);
        assertEquals(a.getResources().getIntArray(R.array.array_dot_active)[2], ((TextView) dots.getChildAt(2)).getCurrentTextColor());
        assertEquals(a.getResources().getIntArray(R.array.array_dot_inactive)[2], ((TextView) dots.getChildAt(0)).getCurrentTextColor());

        // One + tap gives quantity 2, so the price becomes 4,500 × 2 = 9,000 and the commission
        // 500 × 2 = 1,000. The two − taps that follow stop at 1, not 0.
        a.findViewById(R.id.imgAdd).performClick();
        assertEquals(List.of("2", "9,000", "1,000"), texts(a, R.id.editCon, R.id.txtProductPriceMain, R.id.txtCommission));
        click(a, R.id.imgMinus, 2);
        assertEquals(List.of("1", "4,500"), texts(a, R.id.editCon, R.id.txtProductPriceMain));

        // Tapping the name copies it to the clipboard and shows the copyMess toast.
        a.findViewById(R.id.txtProductName).performClick();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Mixeur 600W", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(a.getString(R.string.copyMess), ShadowToast.getTextOfLatestToast());
        ((ViewGroup) a.findViewById(R.id.txtBalance).getParent().getParent()).getChildAt(1).performClick();
        // The share button is found by position: the second child of the balance's grandparent.
        // Its text is the name and brand, the reference, a blank line, then the store page.
        Intent share = Device.next();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Mixeur 600W Nova\nRéf.: MX-600\n\nhttps://play.google.com/store/apps/details?id=com.quarira",
                share.getStringExtra(Intent.EXTRA_TEXT));
        ((View) a.findViewById(R.id.imgFacebook).getParent()).performClick();
        // The click goes to the parent of imgFacebook. The page that opens is read from the
        // intent's data.
        assertEquals("https://www.facebook.com/examplepage/", Device.next().getDataString());
        a.findViewById(R.id.layAttachment).performClick();
        assertEquals("https://shop.example/Images/fiche_p1.png", Device.next().getDataString());

        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.layDownload).performClick();
        assertEquals("جار التحميل", ShadowToast.getTextOfLatestToast());
        // Every DownloadManager request is checked. Its destination folder must exist, its file
        // must not be written yet, and its name must differ from earlier requests; files.add
        // returns false on a duplicate name.
        ShadowDownloadManager dm = shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE));
        List<String> got = new ArrayList<>();
        Set<String> files = new HashSet<>();
        for (int i = 0; i < dm.getRequestCount(); i++) {
            got.add(shadowOf(dm.getRequest(i)).getUri().toString().replace("https://shop.example/Images/", ""));
            File file = new File(shadowOf(dm.getRequest(i)).getDestination().getPath());
            assertTrue(file.getParentFile().isDirectory() && !file.exists() && files.add(file.getName()));
        }
        // Only the part after the image folder is compared, so the four files must be queued in
        // this order.
        assertEquals(List.of("p1.png", "p1_b.png", "p1_c.png", "p1_d.png"), got);
    }

    @Test
    public void productWithModelsNeedsAModelPickedAndAddsThatModel() {
        DetailProductActivity a = detail(3);
        RecyclerView models = a.findViewById(R.id.recyclerViewProduct);
        // Product 3 shows three model chips. Chip 2 (L) must start disabled.
        assertTrue(Device.await(() -> column(models, R.id.txtModel).equals(List.of("S", "M", "L"))));
        // Read before adding so the new line can be found in the open command.
        int command = Device.prefs().getInt("LAST_COMMAND_ID", 0);
        assertFalse(rows(models).get(2).isEnabled());
        // With no model picked, adding is refused with the choseOption toast.
        a.findViewById(R.id.btnAddToCard).performClick();
        assertEquals(a.getString(R.string.choseOption), ShadowToast.getTextOfLatestToast());

        // Picks M (row 1). The rows are fetched again because the list may rebind after the pick.
        rows(models).get(1).performClick();
        List<View> chips = rows(models);
        // The disabled L chip must be drawn struck through.
        assertTrue((((TextView) chips.get(2).findViewById(R.id.txtModel)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertFalse(chips.get(2).isEnabled());
        assertTrue(chips.get(1).isEnabled());
        a.findViewById(R.id.btnAddToCard).performClick();
        assertTrue(Device.await(() -> added(a)));
        // The line is stored under product 5, not 3: the picked model's product is what gets
        // added.
        assertEquals(text(a, R.id.editCon), line(command, 5).get("quantity").getAsString());
        assertNull(line(command, 3));
    }

    @Test
    public void addToCartPostsTheQuantityAndUpdatesTheRunningTotal() {
        DetailProductActivity a = detail(9);
        int command = Device.prefs().getInt("LAST_COMMAND_ID", 0);
        // The open command must be active (1) before anything is sent.
        assertEquals(1, db("command", "command_id", command).get("active").getAsInt());
        a.findViewById(R.id.imgAdd).performClick();
        // The quantity, price and commission after one + tap, kept to compare with a later
        // reopening of the same product.
        List<String> priced = texts(a, R.id.editCon, R.id.txtProductPriceMain, R.id.txtCommission);
        String quantity = text(a, R.id.editCon);
        a.findViewById(R.id.btnAddToCard).performClick();
        assertTrue(Device.await(() -> added(a)));
        assertEquals(quantity, line(command, 9).get("quantity").getAsString());
        assertEquals(a.getString(R.string.openCart), text(a, R.id.btnAddToCard));
        // The sum of price_total over the command's lines, truncated to an int. For example, lines
        // of 1800.0 and 3200.5 give "5000".
        String total = "" + (int) sum(command);
        // Each check first runs the clock 300 ms, so the balance's animation can reach its final
        // value.
        assertTrue(Device.await(() -> {
            settle(300);
            return total.equals(text(a, R.id.txtBalance));
        }));

        // Once the product is added, the same button opens the cart.
        a.findViewById(R.id.btnAddToCard).performClick();
        assertEquals(CartActivity.class.getName(), Device.next().getComponent().getClassName());
        // Reopening product 9 must show the update label and the stored quantity, priced as
        // before.
        DetailProductActivity again = detail(9);
        assertEquals(a.getString(R.string.update), text(again, R.id.btnAddToCard));
        assertEquals(priced, texts(again, R.id.editCon, R.id.txtProductPriceMain, R.id.txtCommission));
    }

    @Test
    public void detailAsksAgainForTheOpenCommandSecondsAfterAFailure() {
        // Volley's sequence number rises with every request added to the queue, so the difference
        // counts the requests sent.
        RequestQueue queue = SingletonRequestQueue.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        // Held on backend.Backend.class, like every db access in these tests.
        synchronized (backend.Backend.class) {
            backend.Backend.db.getAsJsonArray("command").add("not a row"); // every look-up of a command fails
        }
        int sent = queue.getSequenceNumber();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailProductActivity.class).putExtra("PRODUCT_ID", 9);
        DetailProductActivity a = Robolectric.buildActivity(DetailProductActivity.class, intent).setup().get();
        // A condition that never holds, used only to let a full second pass.
        Device.await(() -> false, 1000);
        // Fewer than five requests in that second, so a failure is not retried at once in a tight
        // loop.
        assertTrue(queue.getSequenceNumber() - sent < 5);
        // Writing the tables back removes the bad row. After 3 s of clock the screen is expected
        // to have asked again and to show the product.
        Device.restore(saved);
        settle(3000);
        assertTrue(Device.await(() -> a.findViewById(R.id.layProduct).isShown()));
    }

    @Test
    public void quantityStaysBetweenOneAndTheStockCappedAtTenAndNoStockHidesAdding() {
        DetailProductActivity a = detail(8);
        EditText con = a.findViewById(R.id.editCon);
        // Product 8 has a stock of 3, so four + taps stop at 3, and the price is 3 × 1,200 =
        // 3,600.
        click(a, R.id.imgAdd, 4);
        assertEquals(List.of("3", "3,600"), texts(a, R.id.editCon, R.id.txtProductPriceMain));
        // Appending 1 would make 31, which is refused, so the field keeps 3.
        con.append("1");
        assertEquals("3", text(a, R.id.editCon));
        // A typed 4 is above the stock, so the field is cleared rather than capped at 3.
        con.setText("4");
        assertEquals("", text(a, R.id.editCon));
        // A valid typed value reprices at once: 2 × 1,200 = 2,400.
        con.setText("2");
        assertEquals("2,400", text(a, R.id.txtProductPriceMain));
        // Three − taps from 2 stop at 1.
        click(a, R.id.imgMinus, 3);
        assertEquals("1", text(a, R.id.editCon));

        DetailProductActivity b = detail(1);
        // Twelve + taps on product 1 end at 10, the cap.
        click(b, R.id.imgAdd, 12);
        assertEquals("10", text(b, R.id.editCon));

        DetailProductActivity c = detail(2);
        // Product 2 has no stock: its state label is shown, while the add button and the review
        // layout are hidden.
        assertTrue(c.findViewById(R.id.txtProductState).isShown());
        assertFalse(c.findViewById(R.id.btnAddToCard).isShown());
        assertFalse(c.findViewById(R.id.layReview).isShown());
    }

    @Test
    public void catalogueShowsNoDataOfflineAndRetryPanels() {
        // Adds a sixth family, Sport. Picking its chip is expected to show the no-data panel
        // instead of the grid.
        synchronized (backend.Backend.class) {
            JsonObject family = new JsonObject();
            family.addProperty("family_id", 99);
            family.addProperty("family", "Sport");
            backend.Backend.db.getAsJsonArray("family").add(family);
        }
        DashboardActivity a = open(DashboardActivity.class);
        RecyclerView chips = a.findViewById(R.id.recyclerViewCategory);
        assertTrue(Device.await(() -> chips.getAdapter().getItemCount() == 6 && a.findViewById(R.id.recyclerView).isShown()));
        rows(chips).get(5).performClick();
        assertTrue(Device.await(() -> a.findViewById(R.id.layNoDataProduct).isShown()));
        assertFalse(a.findViewById(R.id.recyclerView).isShown());

        // Opened offline, the home screen must show the check panel, not the grid. Retrying while
        // still offline shows the no_internet_connection toast.
        NetworkInfo was = Device.network(null);
        DashboardActivity b = open(DashboardActivity.class);
        RecyclerView grid = b.findViewById(R.id.recyclerView);
        assertTrue(b.findViewById(R.id.layCheck).isShown());
        assertFalse(grid.isShown());
        b.findViewById(R.id.txtCheck).performClick();
        assertEquals(b.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        // Search while offline shows its own check panel.
        b.findViewById(R.id.laySearch).performClick();
        ((EditText) b.findViewById(R.id.editSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(b.findViewById(R.id.layCheckSearch).isShown());
        // Switches back to home so the retry below uses the home check panel.
        b.findViewById(R.id.layHome).performClick();

        // Back online, one retry must reload all seven products and hide the check panel.
        Device.network(was);
        b.findViewById(R.id.txtCheck).performClick();
        assertTrue(Device.await(() -> grid.isShown() && grid.getAdapter().getItemCount() == 7));
        assertFalse(b.findViewById(R.id.layCheck).isShown());
    }

    static void click(Activity a, int id, int times) {
        for (int i = 0; i < times; i++) {
            a.findViewById(id).performClick();
        }
    }

    /**
     * setup() drives the activity through create, start and resume to its first layout. It gets a
     * default intent, so no extras.
     */
    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Runs the main looper's clock on (animations, layout passes). */
    static void settle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Waits until the product layout is shown, the quantity field has text and the image dots
     * exist, so callers can read and click at once. If this fails within await's default 15 s, the
     * test fails.
     */
    static DetailProductActivity detail(int product) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailProductActivity.class).putExtra("PRODUCT_ID", product);
        DetailProductActivity a = Robolectric.buildActivity(DetailProductActivity.class, intent).setup().get();
        assertTrue(Device.await(() -> a.findViewById(R.id.layProduct).isShown() && text(a, R.id.editCon).length() > 0
                && ((LinearLayout) a.findViewById(R.id.layoutDots)).getChildCount() > 0));
        return a;
    }

    /**
     * Either toast counts, because a first add and an update of an existing line show different
     * messages. showedToast looks at every toast since the last reset, which is why addFromDetail
     * resets first.
     */
    static boolean added(Activity a) {
        return ShadowToast.showedToast(a.getString(R.string.addToCartProductMessSuccess))
                || ShadowToast.showedToast(a.getString(R.string.addToCartProductMessUpdatedSuccess));
    }

    /** The texts of the views with these ids under an Activity, a Dialog or a View. */
    static List<String> texts(Object root, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) {
            // The root's type picks which findViewById to call. A view id missing under the root
            // gives null, and the cast and read then throw.
            View v = root instanceof Activity ? ((Activity) root).findViewById(id)
                    : root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
            out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    static String text(Object root, int id) {
        return texts(root, id).get(0);
    }

    /** The rows of a list, all bound: the list is laid out tall enough to hold them. */
    static List<View> rows(RecyclerView rv) {
        // Idles first so pending adapter updates are applied before the layout pass.
        shadowOf(Looper.getMainLooper()).idle();
        // 20000 px tall so every row gets a child view. RecyclerView only creates views for rows
        // that fit in its height.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(rv.getChildAt(i));
        }
        return out;
    }

    static List<String> column(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        for (View row : rows(rv)) {
            // Reads one text per row, straight from the row when the row itself carries the id.
            out.add(row.getId() == id ? ((TextView) row).getText().toString() : text(row, id));
        }
        return out;
    }

    /** Copies of the stand-in's rows of a table whose key holds the id (all rows without an id). */
    static List<JsonObject> db(String table, String key, int... id) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (backend.Backend.class) {
            for (JsonElement e : backend.Backend.db.getAsJsonArray(table)) {
                // Only id[0] is compared, and with no id every row is copied. A row that lacks the
                // key throws here.
                if (id.length == 0 || e.getAsJsonObject().get(key).getAsInt() == id[0]) {
                    // Copies so callers cannot change the live db rows.
                    out.add(e.getAsJsonObject().deepCopy());
                }
            }
        }
        return out;
    }

    /**
     * Returns the first matching row, or null when none matches.
     */
    static JsonObject db(String table, String key, int id) {
        List<JsonObject> l = db(table, key, new int[]{id});
        return l.isEmpty() ? null : l.get(0);
    }

    static List<JsonObject> lines(int command) {
        return db("cart", "command_id", new int[]{command});
    }

    static JsonObject line(int command, int product) {
        // The command's first line for that product, or null if the product is not in the command.
        return lines(command).stream().filter(l -> l.get("product_id").getAsInt() == product).findFirst().orElse(null);
    }

    static double sum(int command) {
        // Adds price_total over the command's lines; a command with no lines gives 0.
        return lines(command).stream().mapToDouble(l -> l.get("price_total").getAsDouble()).sum();
    }
}

/*
 * Runs the main screen of a store client. Four bottom tabs switch between a product catalogue
 * filtered by category chips, the client's orders filtered by state chips, a product search, and a
 * menu of account, contact and settings actions. Almost every piece of data comes from POST
 * requests on one shared Volley queue. Each response handler parses a JSON array whose first
 * element holds an all_data array, then refills one list field and notifies its inner adapter, or
 * animates a badge counter. The DataSaved preferences are the state shared between calls: some
 * responses write login flags, client id, level, last command id and cached admin contact data,
 * and later requests send them as parameters. Each list loader switches between a spinner, a
 * no-connection panel with a retry text, a no-data panel and its RecyclerView.
 */
package com.quarira;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.quarira.Authentication.AuthenticationPhoneActivity;
import com.quarira.Classes.CheckInternetConnection;
import com.quarira.Classes.Config;
import com.quarira.Classes.InputStreamVolleyRequest;
import com.quarira.Classes.PrefManager;
import com.quarira.Listitem.ListItemCategory;
import com.quarira.Listitem.ListItemListCommand;
import com.quarira.Listitem.ListItemOrder;
import com.quarira.Listitem.ListItemProduct;
import com.quarira.Listitem.ListItemState;
import com.quarira.Service.NotificationService;
import com.quarira.Service.SingletonRequestQueue;
import com.quarira.Setting.BalanceActivity;
import com.quarira.Setting.NotificationBoxActivity;
import com.quarira.Setting.ReportActivity;
import com.quarira.Setting.ValleycomActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view reference, list, animator and counter is a package-private field. The anonymous
 * Volley callbacks and the non-static inner adapter classes read and replace these fields and call
 * the activity's loader methods directly, so moving an adapter out of this class would cut those
 * links.
 */
public class DashboardActivity extends AppCompatActivity {

    /**
     * The scrollable menu page. Unlike the other three pages it is a NestedScrollView, not a
     * LinearLayout.
     */
    NestedScrollView layMenuPage;
    /**
     * The layXPage views are the four page containers and the layXActive views are the highlight
     * bars under the tabs. The layCheck views are no-connection panels that carry a retry text,
     * the layNoData views are empty-result panels, and layStateSearch is the idle hint shown
     * before a search is run.
     */
    LinearLayout layHomePage, layOrderPage, laySearchPage, layHomeActive, layOrderActive, layMenuActive, layCheckSearch, layNoDataSearch, layStateSearch
            , layCheckOrder, layNoDataOrder, layCheck, layNoDataProduct, layLanguage;
    /**
     * layHome, layOrder, laySearch and layMenu are the bottom tab buttons; a tab hides its own
     * button while its page is open. layPro, layProOrder and layProSearch are the loading
     * indicators of the product, order and search lists.
     */
    RelativeLayout layMenu, layHome, layOrder, laySearch, layProOrder, layProSearch, layPro;
    /**
     * recyclerViewCategory and recyclerViewFilterOrder are horizontal chip rows. recyclerView is
     * the product grid, recyclerViewOrder the order list and recyclerViewSearch the search and
     * sort grid.
     */
    RecyclerView recyclerViewCategory, recyclerViewFilterOrder, recyclerView, recyclerViewOrder, recyclerViewSearch;
    RecyclerViewAdapterCategory recyclerViewAdapterCategory;
    RecyclerViewAdapterProduct recyclerViewAdapterProduct, recyclerViewAdapterSearch;
    RecyclerViewAdapterOrder recyclerViewAdapterOrder;
    RecyclerViewAdapterState recyclerViewAdapterState;
    /**
     * txtConCart, txtConOrder and txtConNotification are badge counters and txtBalance shows the
     * account balance; animators write all four. txtCheck, txtCheckOrder and txtCheckSearch are
     * the retry texts inside the no-connection panels.
     */
    TextView txtBalance, txtCheck, txtCheckAccess, txtCheckSearch, txtClientName, txtConNotification, txtConOrder, txtCheckOrder, txtLanguage, txtConCart, txtAddress;
    EditText editSearch;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    GridLayoutManager gridLayoutManagerProduct, gridLayoutManagerOrder, gridLayoutManagerSearch;
    LinearLayoutManager linearLayoutManagerCategory, linearLayoutManagerFilterOrder;
    PrefManager prefManager;
    NotificationService notificationService;
    Intent notificationIntent;
    ProgressDialog progressDialog;
    AlertDialog.Builder builder;
    AlertDialog alertDialog;
    CheckInternetConnection checkInternetConnection;
    /**
     * Holds the most recent connectivity check. Each loader refreshes it just before choosing
     * between the offline panel and a request, so a stale value is never used for that choice.
     */
    boolean connecting;
    boolean select = false;
    /**
     * True while the search page is open. onBackPressed reads it to return to the home page
     * instead of closing the task, and the other tab handlers clear it.
     */
    boolean search = false;
    /**
     * Value of the launch extra VALUE; 1 opens the orders tab at start. It stays 0 when the
     * launching intent has no extras, because the NullPointerException from the missing bundle is
     * caught.
     */
    int KEY_VALUE;
    /**
     * cl_code, latitude and longitude are filled from checkClient's reply. latitude and longitude
     * are also written in onActivityResult.
     */
    String cl_code, latitude, longitude;
    CircleImageView circleImageClient, circleImageClientBorder;
    /**
     * cl_level and cl_order_delivered start from preferences and are overwritten by checkClient.
     * state is the order-state id of the last chip tapped in RecyclerViewAdapterState. onRestart,
     * getCurrentCommandId and the cancel flow reload orders with it, so it starts at 0, the id of
     * the first chip.
     */
    int cl_level, cl_order_delivered, state;
    /**
     * Selected index of the category chip row. RecyclerViewAdapterCategory reads and writes this
     * activity field. RecyclerViewAdapterState declares its own field with the same name and
     * leaves this one untouched.
     */
    int mPreviousIndex = 0;

    /**
     * The adapters hold these same list instances. Loaders clear and refill them in place and then
     * call notifyDataSetChanged, so assigning a new list object to a field would leave its adapter
     * showing the old one.
     */
    List<ListItemCategory> listItemCategory = new ArrayList<>();
    List<ListItemProduct> listItemProduct = new ArrayList<>();
    /**
     * Filled only by getListProduct, for both typed searches and the sort button. It is shown
     * through a second RecyclerViewAdapterProduct.
     */
    List<ListItemProduct> listItemSearch = new ArrayList<>();
    List<ListItemOrder> listItemOrder = new ArrayList<>();
    List<ListItemState> listItemState = new ArrayList<>();

    /**
     * Admin contact and link data. setAdminInfo fills these from the server, or from the cached
     * preferences when the request fails. The contact, delivery and location handlers in onCreate
     * read them at click time, so until that request finishes they hold empty strings.
     */
    String adminAbout = "", adminFormationUrl = "", adminEmail = "", adminMob = "", adminTel = "", adminFax = ""
            , adminMobName = "", adminTelName = "", adminFaxName = "", adminLatitude = "", adminLongitude = ""
            , adminDelivery = "", wb = "", fb = "", yt = "", in = "";

    /**
     * One animator per badge: animator counts the cart, animator1 the pending orders, animator2
     * the balance and animator3 the notifications. Each counts from 0 to its target while its
     * update listener writes the current value as text.
     */
    ValueAnimator animator, animator1, animator2, animator3;
    Calendar calendar;
    int dayOfWeek;
    String weekDay;
    int monthOfYears;
    String month;
    /**
     * Pending-order count: orders with state 1 and active 0, recomputed from zero by
     * getOrderProduct and getCountInOrder.
     */
    int nbrProductInOrder;
    /**
     * Sum of cart line quantities. getCountInCart resets it to 0 before each request and adds to
     * it in the reply.
     */
    int nbrProductInCart;
    /**
     * Shared price format: digits grouped by three and at most two decimals. For example, 12500.5
     * prints as 12,500.5 and 1234.567 as 1,234.57 where the default locale groups with commas and
     * uses a dot for decimals.
     */
    final DecimalFormat decimalFormat = new DecimalFormat("#,###.##");
    /**
     * Channel id passed to every NotificationCompat.Builder in this class: the welcome, level-up
     * and export notifications.
     */
    String CHANNEL_ID = "QUARIRA";
    /**
     * True while the mobile, phone and fax rows of the contact section are expanded. The contact
     * click handler flips it.
     */
    boolean openlayContactUs = false;
    /**
     * Direction of the next sort press. It starts ascending and flips after each press.
     */
    boolean sortASC = true;

    /**
     * Builds the whole dashboard: binds views, starts the loaders, picks the opening tab and
     * attaches every click handler. The network helpers called here only queue requests. Volley
     * delivers their replies on the main thread after onCreate returns, so those handlers can
     * touch views that are bound further down.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces left-to-right layout whatever the locale, so switching to Arabic with setLocale
        // does not mirror the screen.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        setContentView(R.layout.activity_dashboard);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // All persisted state lives in the DataSaved preferences. The single editor is reused by
        // every callback, and each group of puts ends with apply().
        sharedPreferences = getSharedPreferences("DataSaved", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Connectivity helper used by every loader before it decides whether to send a request.
        checkInternetConnection = new CheckInternetConnection(getApplicationContext());

        // Local defaults until checkClient's reply replaces them: level 1 and no delivered orders.
        cl_level = sharedPreferences.getInt("CL_LEVEL", 1);
        cl_order_delivered = sharedPreferences.getInt("CL_ORDER_DELIVERED", 0);
        connecting = checkInternetConnection.isConnectingToInternet();
        prefManager = new PrefManager(getApplicationContext());
        // This instance only supplies its class for the running-service check and for
        // notificationIntent; the service itself is started with startService.
        notificationService = new NotificationService(this);
        notificationIntent = new Intent(this, notificationService.getClass());

        // Starts NotificationService only when getRunningServices lists no service with the same
        // class name, so repeated dashboard starts do not issue extra start requests.
        if (!isMyServiceRunning(notificationService.getClass())) {
            startService(new Intent(getApplicationContext(), NotificationService.class));
        }

        // getExtras() is null when the launch intent carried no extras. The NullPointerException
        // is caught and KEY_VALUE keeps 0, so the home tab stays open.
        try {
            KEY_VALUE = getIntent().getExtras().getInt("VALUE", 0);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Built once, before checkClient runs two lines below, because checkClient shows this
        // dialog when the server answers no_data or reports cl_block as 1. It cannot be cancelled,
        // and its only button calls finishAffinity, which closes every activity of the task.
        builder = new AlertDialog.Builder(this);
        builder.setTitle("تم حظر حسابك من طرف إدارة التطبيق.");
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finishAffinity();
            }
        });
        // These three calls only queue requests. Their replies arrive after every view below has
        // been bound.
        checkNewVersion();
        checkClient();
        getCountInCart();

        layHomeActive = (LinearLayout) findViewById(R.id.layHomeActive);
        layOrderActive = (LinearLayout) findViewById(R.id.layOrderActive);
        layCheckOrder = (LinearLayout) findViewById(R.id.layCheckOrder);
        layMenuActive = (LinearLayout) findViewById(R.id.layMenuActive);
        layHomePage = (LinearLayout) findViewById(R.id.layHomePage);
        layOrderPage = (LinearLayout) findViewById(R.id.layOrderPage);
        laySearchPage = (LinearLayout) findViewById(R.id.laySearchPage);
        layMenuPage = (NestedScrollView) findViewById(R.id.layMenuPage);
        layNoDataProduct = (LinearLayout) findViewById(R.id.layNoDataProduct);
        layNoDataOrder = (LinearLayout) findViewById(R.id.layNoDataOrder);
        layCheckSearch = (LinearLayout) findViewById(R.id.layCheckSearch);
        layNoDataSearch = (LinearLayout) findViewById(R.id.layNoDataSearch);
        layStateSearch = (LinearLayout) findViewById(R.id.layStateSearch);
        layCheck = (LinearLayout) findViewById(R.id.layCheck);
        layLanguage = (LinearLayout) findViewById(R.id.layLanguage);
        layHome = (RelativeLayout) findViewById(R.id.layHome);
        layOrder = (RelativeLayout) findViewById(R.id.layOrder);
        laySearch = (RelativeLayout) findViewById(R.id.laySearch);
        layMenu = (RelativeLayout) findViewById(R.id.layMenu);
        layPro = (RelativeLayout) findViewById(R.id.layPro);
        layProOrder = (RelativeLayout) findViewById(R.id.layProOrder);
        layProSearch = (RelativeLayout) findViewById(R.id.layProSearch);
        txtCheck = (TextView) findViewById(R.id.txtCheck);
        txtCheckOrder = (TextView) findViewById(R.id.txtCheckOrder);
        txtBalance = (TextView) findViewById(R.id.txtBalance);
        txtLanguage = (TextView) findViewById(R.id.txtLanguage);
        txtCheckSearch = (TextView) findViewById(R.id.txtCheckSearch);
        txtConOrder = (TextView) findViewById(R.id.txtConOrder);
        txtConCart = (TextView) findViewById(R.id.txtConCart);
        txtCheckAccess = (TextView) findViewById(R.id.txtCheckAccess);
        txtConNotification = (TextView) findViewById(R.id.txtConNotification);
        findViewById(R.id.layNotification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), NotificationBoxActivity.class));
            }
        });
        editSearch = (EditText) findViewById(R.id.editSearch);

        recyclerViewCategory = (RecyclerView) findViewById(R.id.recyclerViewCategory);
        recyclerViewFilterOrder = (RecyclerView) findViewById(R.id.recyclerViewFilterOrder);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerViewOrder = (RecyclerView) findViewById(R.id.recyclerViewOrder);
        recyclerViewSearch = (RecyclerView) findViewById(R.id.recyclerViewSearch);

        // setHasFixedSize tells each RecyclerView that adapter changes do not change the view's
        // own size, so an update does not trigger a full relayout of the parent.
        recyclerViewCategory.setHasFixedSize(true);
        recyclerViewFilterOrder.setHasFixedSize(true);
        recyclerView.setHasFixedSize(true);
        recyclerViewOrder.setHasFixedSize(true);
        recyclerViewSearch.setHasFixedSize(true);

        // The category and order-state chips scroll horizontally. The product and search grids use
        // two columns and the order list uses one.
        linearLayoutManagerCategory = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        linearLayoutManagerFilterOrder = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        gridLayoutManagerProduct = new GridLayoutManager(getApplicationContext(), 2);
        gridLayoutManagerOrder = new GridLayoutManager(getApplicationContext(), 1);
        gridLayoutManagerSearch = new GridLayoutManager(getApplicationContext(), 2);

        recyclerViewCategory.setLayoutManager(linearLayoutManagerCategory);
        recyclerViewFilterOrder.setLayoutManager(linearLayoutManagerFilterOrder);
        recyclerView.setLayoutManager(gridLayoutManagerProduct);
        recyclerViewOrder.setLayoutManager(gridLayoutManagerOrder);
        recyclerViewSearch.setLayoutManager(gridLayoutManagerSearch);

        // Shared blocking dialog: it stays up while getInfoAcc fetches the account and while an
        // order cancellation is sent. Both paths dismiss it on success and on failure.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.authentification));
        progressDialog.setMessage(getString(R.string.account_prepartion));
        progressDialog.setCancelable(false);

        // First loads: the category chips, the fixed order-state chips (getState also loads orders
        // for state 0), and all products with family 0, the same id as the first category chip.
        getCategory();
        getState();
        getProduct(0);

        // Created empty here. The count loaders give each one its range and update listener once
        // their reply arrives.
        animator = new ValueAnimator();
        animator1 = new ValueAnimator();
        animator2 = new ValueAnimator();
        animator3 = new ValueAnimator();

        // A CONFIGURATION extra set to true fetches the account and posts a welcome notification
        // that opens the formation URL. When the intent has no extras, the NullPointerException
        // lands in the catch and this step is skipped.
        try {
            if (getIntent().getExtras().getBoolean("CONFIGURATION")) {
                progressDialog.show();
                getInfoAcc();
                String url = "" + sharedPreferences.getString("ADMIN_FORMATION_URL", "http://app.example/");
                String prefix = "http://";

                if (!url.startsWith(prefix) && !url.startsWith("https://")) {
                    url = prefix + url;
                }
                // The notification's content intent opens this URL through whatever app handles
                // ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));

                // Uses notification id 1, as does the level-up notification in checkClient, so
                // whichever is posted later replaces the other.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                        .setAutoCancel(true)
                        .setContentTitle(getString(R.string.welcomeNotificationTitle))
                        .setContentText(getString(R.string.welcomeNotificationMess))
                        .setSmallIcon(R.drawable.ic_logo_v2)
                        .setColor(getResources().getColor(R.color.color))
                        .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, intent, 0))
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .setNumber(1)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setAutoCancel(true);
                NotificationManagerCompat.from(getApplicationContext()).notify(1, mBuilder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Signed in but account not yet fetched. This also retries after a failed getInfoAcc,
        // whose error handler writes CONFIGURATION false.
        if (sharedPreferences.getBoolean("SESSION", false) && !sharedPreferences.getBoolean("CONFIGURATION", false)) {
            progressDialog.show();
            getInfoAcc();
        }
        // Without a session, a non-cancellable registration dialog covers the screen. dialogAccess
        // is a local variable, so no later code in this class can dismiss it.
        if (!sharedPreferences.getBoolean("SESSION", false)) {
            Dialog dialogAccess = new Dialog(this, R.style.dailog);
            dialogAccess.setContentView(R.layout.dialog_register);
            dialogAccess.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogAccess.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialogAccess.setCancelable(false);
            dialogAccess.setCanceledOnTouchOutside(false);
            dialogAccess.show();
        }
        // The order and notification badges load whatever tab opens first.
        getCountInOrder();
        getCountNotification();

        // VALUE 1 opens the orders tab directly. This block repeats the orders tab click handler,
        // except that its offline retry does not call checkClient.
        if (KEY_VALUE == 1) {
            layHomePage.setVisibility(View.GONE);
            layOrderPage.setVisibility(View.VISIBLE);
            laySearchPage.setVisibility(View.GONE);
            layMenuPage.setVisibility(View.GONE);
            layHomeActive.setVisibility(View.GONE);
            layOrderActive.setVisibility(View.VISIBLE);
            layMenuActive.setVisibility(View.GONE);
            layHome.setVisibility(View.VISIBLE);
            layOrder.setVisibility(View.GONE);
            laySearch.setVisibility(View.VISIBLE);
            layMenu.setVisibility(View.VISIBLE);
            layProOrder.setVisibility(View.VISIBLE);
            layNoDataOrder.setVisibility(View.GONE);
            layCheckOrder.setVisibility(View.GONE);
            recyclerViewOrder.setVisibility(View.GONE);
            recyclerViewOrder.setEnabled(false);
            // Re-checked here because the branch below decides between the retry panel and loading
            // orders.
            connecting = checkInternetConnection.isConnectingToInternet();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
            search = false;

            // Without a session the order views stay hidden and txtCheckAccess opens phone
            // authentication.
            if (!sharedPreferences.getBoolean("SESSION", false)) {
                layProOrder.setVisibility(View.GONE);
                layNoDataOrder.setVisibility(View.GONE);
                layCheckOrder.setVisibility(View.GONE);
                txtCheckAccess.setVisibility(View.VISIBLE);
                txtCheckAccess.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), AuthenticationPhoneActivity.class);
                        startActivity(intent);
                    }
                });
            } else {
                // Offline: shows the orders retry panel. Its text re-checks connectivity and, once
                // online, loads all orders with state 0.
                if (!connecting) {
                    layProOrder.setVisibility(View.GONE);
                    layNoDataOrder.setVisibility(View.GONE);
                    layCheckOrder.setVisibility(View.VISIBLE);
                    recyclerViewOrder.setVisibility(View.GONE);
                    recyclerViewOrder.setEnabled(false);

                    txtCheckOrder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            connecting = checkInternetConnection.isConnectingToInternet();

                            if (connecting) {
                                layCheckOrder.setVisibility(View.GONE);
                                layNoDataOrder.setVisibility(View.GONE);
                                recyclerViewOrder.setVisibility(View.GONE);
                                layProOrder.setVisibility(View.VISIBLE);

                                getOrderProduct(0);
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    getOrderProduct(0);
                }
            }
        }

        // Each tab handler shows its own page and highlight bar and hides the others. It also
        // hides its own tab button and shows the other three, so the open tab cannot be tapped
        // again.
        layHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layHomePage.setVisibility(View.VISIBLE);
                layOrderPage.setVisibility(View.GONE);
                laySearchPage.setVisibility(View.GONE);
                layMenuPage.setVisibility(View.GONE);
                layHomeActive.setVisibility(View.VISIBLE);
                layOrderActive.setVisibility(View.GONE);
                layMenuActive.setVisibility(View.GONE);
                layHome.setVisibility(View.GONE);
                layOrder.setVisibility(View.VISIBLE);
                laySearch.setVisibility(View.VISIBLE);
                layMenu.setVisibility(View.VISIBLE);
                // Closes any keyboard left open by the search tab and clears the search flag, so
                // Back closes the task again.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
                search = false;
            }
        });
        // Orders tab: shows the spinner and reloads with state 0. It does not use the last chip
        // picked, even though that chip stays highlighted. Without a session or connection it
        // shows the sign-in text or the retry panel instead.
        layOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layHomePage.setVisibility(View.GONE);
                layOrderPage.setVisibility(View.VISIBLE);
                laySearchPage.setVisibility(View.GONE);
                layMenuPage.setVisibility(View.GONE);
                layHomeActive.setVisibility(View.GONE);
                layOrderActive.setVisibility(View.VISIBLE);
                layMenuActive.setVisibility(View.GONE);
                layHome.setVisibility(View.VISIBLE);
                layOrder.setVisibility(View.GONE);
                laySearch.setVisibility(View.VISIBLE);
                layMenu.setVisibility(View.VISIBLE);
                layProOrder.setVisibility(View.VISIBLE);
                layNoDataOrder.setVisibility(View.GONE);
                layCheckOrder.setVisibility(View.GONE);
                recyclerViewOrder.setVisibility(View.GONE);
                recyclerViewOrder.setEnabled(false);
                connecting = checkInternetConnection.isConnectingToInternet();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
                search = false;

                if (!sharedPreferences.getBoolean("SESSION", false)) {
                    layProOrder.setVisibility(View.GONE);
                    layNoDataOrder.setVisibility(View.GONE);
                    layCheckOrder.setVisibility(View.GONE);
                    txtCheckAccess.setVisibility(View.VISIBLE);
                    txtCheckAccess.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), AuthenticationPhoneActivity.class);
                            startActivity(intent);
                        }
                    });
                } else {
                    if (!connecting) {
                        layProOrder.setVisibility(View.GONE);
                        layNoDataOrder.setVisibility(View.GONE);
                        layCheckOrder.setVisibility(View.VISIBLE);
                        recyclerViewOrder.setVisibility(View.GONE);
                        recyclerViewOrder.setEnabled(false);

                        txtCheckOrder.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                connecting = checkInternetConnection.isConnectingToInternet();

                                if (connecting) {
                                    layCheckOrder.setVisibility(View.GONE);
                                    layNoDataOrder.setVisibility(View.GONE);
                                    recyclerViewOrder.setVisibility(View.GONE);
                                    layProOrder.setVisibility(View.VISIBLE);
                                    // Unlike the startup version, this retry refreshes the account
                                    // with checkClient before loading orders.
                                    checkClient();
                                    getOrderProduct(0);
                                } else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        getOrderProduct(0);
                    }
                }
            }
        });
        // Search tab: focuses the text field, asks for the soft keyboard and resets the page to
        // the idle hint, hiding earlier results until a new search runs.
        laySearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layHomePage.setVisibility(View.GONE);
                layOrderPage.setVisibility(View.GONE);
                laySearchPage.setVisibility(View.VISIBLE);
                layMenuPage.setVisibility(View.GONE);
                layHomeActive.setVisibility(View.GONE);
                layOrderActive.setVisibility(View.GONE);
                layMenuActive.setVisibility(View.GONE);
                layHome.setVisibility(View.VISIBLE);
                layOrder.setVisibility(View.VISIBLE);
                laySearch.setVisibility(View.GONE);
                layMenu.setVisibility(View.VISIBLE);
                // Lets onBackPressed bring the user back to the home page from here.
                search = true;
                connecting = checkInternetConnection.isConnectingToInternet();

                editSearch.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT asks for the keyboard without forcing it. The system may ignore
                // the request, for example when a hardware keyboard is present.
                imm.showSoftInput(editSearch, InputMethodManager.SHOW_IMPLICIT);

                {
                    layCheckSearch.setVisibility(View.GONE);
                    layStateSearch.setVisibility(View.VISIBLE);
                    layProSearch.setVisibility(View.GONE);
                    layNoDataSearch.setVisibility(View.GONE);
                    recyclerViewSearch.setVisibility(View.GONE);
                    recyclerViewSearch.setEnabled(false);
                }
            }
        });
        // Only the keyboard's search action submits. The typed text goes as KEY to the search
        // endpoint through getListProduct. Returning true consumes that action, and any other
        // action falls through to the default handling.
        editSearch.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getListProduct("https://api.example/index.php/Store/selectSearchProduct2", editSearch.getText().toString());
                    return true;
                }
                return false;
            }
        });

        // The menu tab only swaps visibility; its rows are bound once further down in onCreate.
        layMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layHomePage.setVisibility(View.GONE);
                layOrderPage.setVisibility(View.GONE);
                laySearchPage.setVisibility(View.GONE);
                layMenuPage.setVisibility(View.VISIBLE);
                layHomeActive.setVisibility(View.GONE);
                layOrderActive.setVisibility(View.GONE);
                layMenuActive.setVisibility(View.VISIBLE);
                layHome.setVisibility(View.VISIBLE);
                layOrder.setVisibility(View.VISIBLE);
                laySearch.setVisibility(View.VISIBLE);
                layMenu.setVisibility(View.GONE);
            }
        });

        LinearLayout layDelivery = (LinearLayout) findViewById(R.id.layDelivery);
        LinearLayout layContactUs = (LinearLayout) findViewById(R.id.layContactUs);
        LinearLayout layLocation = (LinearLayout) findViewById(R.id.layLocation);
        LinearLayout layLogOut = (LinearLayout) findViewById(R.id.layLogOut);
        LinearLayout layExit = (LinearLayout) findViewById(R.id.layExit);
        LinearLayout layValleyCom = (LinearLayout) findViewById(R.id.layValleyCom);

        circleImageClient = (CircleImageView) findViewById(R.id.circleImageClient);
        circleImageClientBorder = (CircleImageView) findViewById(R.id.circleImageClientBorder);

        LinearLayout layMob = (LinearLayout) findViewById(R.id.layMob);
        LinearLayout layTel = (LinearLayout) findViewById(R.id.layTel);
        LinearLayout layFax = (LinearLayout) findViewById(R.id.layFax);
        TextView txtMob = (TextView) findViewById(R.id.txtMob);
        TextView txtTel = (TextView) findViewById(R.id.txtTel);
        TextView txtFax = (TextView) findViewById(R.id.txtFax);

        TextView txtDelivery = (TextView) findViewById(R.id.txtDelivery);
        txtClientName = (TextView) findViewById(R.id.txtClientName);
        TextView txtClientType = (TextView) findViewById(R.id.txtClientType);
        TextView txtMobName = (TextView) findViewById(R.id.txtMobName);
        TextView txtTelName = (TextView) findViewById(R.id.txtTelName);
        TextView txtFaxName = (TextView) findViewById(R.id.txtFaxName);

        // Falls back to the app name until an account name has been stored by getInfoAcc or
        // checkClient.
        txtClientName.setText(sharedPreferences.getString("CLIENT_NAME", getString(R.string.app_name)));

        // Levels 1, 2 and 3 each set their own label, text colour and avatar border colour. Any
        // other level, including the default 0 when nothing is stored, leaves the layout's
        // defaults.
        if (sharedPreferences.getInt("CL_LEVEL", 0) == 1) {
            txtClientType.setText(getString(R.string.type1));
            txtClientType.setTextColor(getResources().getColor(R.color.color_type_1));
            circleImageClientBorder.setBorderColor(getResources().getColor(R.color.color_type_1));
        } else if (sharedPreferences.getInt("CL_LEVEL", 0) == 2) {
            txtClientType.setText(getString(R.string.type2));
            txtClientType.setTextColor(getResources().getColor(R.color.color_type_2));
            circleImageClientBorder.setBorderColor(getResources().getColor(R.color.color_type_2));
        } else if (sharedPreferences.getInt("CL_LEVEL", 0) == 3) {
            txtClientType.setText(getString(R.string.type3));
            txtClientType.setTextColor(getResources().getColor(R.color.color_type_3));
            circleImageClientBorder.setBorderColor(getResources().getColor(R.color.color_type_3));
        }

        // The avatar URL is the stored LOGO name plus .png; with no stored name the literal
        // cl_logo is used. DiskCacheStrategy.DATA caches the downloaded bytes on disk, and the
        // memory cache stays on.
        Glide.with(getApplicationContext()).load("https://api.example/Images/" + sharedPreferences.getString("LOGO", "cl_logo") + ".png").diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(false).into(circleImageClient);
        txtLanguage = (TextView) findViewById(R.id.txtLanguage);

        // org.json returns the text null for JSON null values, and setAdminInfo stores them
        // unchanged, so a name equal to null (ignoring case and spaces) is hidden. An empty value,
        // the default before any fetch, is shown as blank text.
        if (sharedPreferences.getString("ADMIN_MOB_NAME", "").trim().equalsIgnoreCase("null")) {
            txtMobName.setVisibility(View.GONE);
        } else {
            txtMobName.setVisibility(View.VISIBLE);
            txtMobName.setText(sharedPreferences.getString("ADMIN_MOB_NAME", ""));
        }

        if (sharedPreferences.getString("ADMIN_TEL_NAME", "").trim().equalsIgnoreCase("null")) {
            txtTelName.setVisibility(View.GONE);
        } else {
            txtTelName.setText(sharedPreferences.getString("ADMIN_TEL_NAME", ""));
        }

        if (sharedPreferences.getString("ADMIN_FAX_NAME", "").trim().equalsIgnoreCase("null")) {
            txtFaxName.setVisibility(View.GONE);
        } else {
            txtFaxName.setText(sharedPreferences.getString("ADMIN_FAX_NAME", ""));
        }

        // Opens a fixed external page in whatever app handles ACTION_VIEW.
        layValleyCom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://developer.example/"));
                startActivity(intent);
            }
        });

        // The delivery row is hidden when the cached text is null. A tap shows adminDelivery,
        // which stays an empty string until setAdminInfo has answered.
        if (sharedPreferences.getString("ADMIN_DELIVERY", "").trim().equalsIgnoreCase("null")) {
            layDelivery.setVisibility(View.GONE);
        }
        layDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtDelivery.setVisibility(View.VISIBLE);
                txtDelivery.setText(adminDelivery);
            }
        });
        // Toggles the three contact rows. Opening shows only numbers that are not the text null
        // and formats each one by its length. Closing hides all three at once.
        layContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openlayContactUs) {
                    layMob.setVisibility(View.GONE);
                    layTel.setVisibility(View.GONE);
                    layFax.setVisibility(View.GONE);
                    openlayContactUs = false;
                } else {
                    if (!adminMob.trim().equalsIgnoreCase("null")) {
                        layMob.setVisibility(View.VISIBLE);

                        // Nine digits split 3-2-2-2 behind a leading 0: 123456789 becomes 0123 45
                        // 67 89. Eight digits split 2-2-2-2: 12345678 becomes 012 34 56 78. Any
                        // other length, including an empty value before setAdminInfo answers, just
                        // gets the 0 prefix.
                        if (adminMob.length() == 9) {
                            String str1 = "", str2 = "", str3 = "", str4 = "";
                            str1 = adminMob.substring(0, 3);
                            str2 = adminMob.substring(3, 5);
                            str3 = adminMob.substring(5, 7);
                            str4 = adminMob.substring(7, 9);
                            txtMob.setText("0" + str1 + " " + str2 + " " + str3 + " " + str4);

                        } else if (adminMob.length() == 8) {
                            String str1 = "", str2 = "", str3 = "", str4 = "";
                            str1 = adminMob.substring(0, 2);
                            str2 = adminMob.substring(2, 4);
                            str3 = adminMob.substring(4, 6);
                            str4 = adminMob.substring(6, 8);
                            txtMob.setText("0" + str1 + " " + str2 + " " + str3 + " " + str4);
                        } else {
                            txtMob.setText("0" + adminMob);
                        }

                        // The dial intent carries the unspaced stored digits with a 0 prefix, not
                        // the display text. ACTION_DIAL only opens the dialer with the number
                        // filled in, so it needs no call permission.
                        layMob.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:0" + adminMob));
                                startActivity(intent);
                            }
                        });
                    }

                    // Same length-based formatting and dial behaviour as the mobile row, applied
                    // to adminTel.
                    if (!adminTel.trim().equalsIgnoreCase("null")) {
                        layTel.setVisibility(View.VISIBLE);

                        if (adminTel.length() == 9) {
                            String str1 = "", str2 = "", str3 = "", str4 = "";
                            str1 = adminTel.substring(0, 3);
                            str2 = adminTel.substring(3, 5);
                            str3 = adminTel.substring(5, 7);
                            str4 = adminTel.substring(7, 9);
                            txtTel.setText("0" + str1 + " " + str2 + " " + str3 + " " + str4);
                        } else if (adminTel.length() == 8) {
                            String str1 = "", str2 = "", str3 = "", str4 = "";
                            str1 = adminTel.substring(0, 2);
                            str2 = adminTel.substring(2, 4);
                            str3 = adminTel.substring(4, 6);
                            str4 = adminTel.substring(6, 8);
                            txtTel.setText("0" + str1 + " " + str2 + " " + str3 + " " + str4);
                        } else {
                            txtTel.setText("0" + adminTel);
                        }

                        layTel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:0" + adminTel));
                                startActivity(intent);
                            }
                        });
                    }

                    // Same length-based formatting and dial behaviour as the mobile row, applied
                    // to adminFax.
                    if (!adminFax.trim().equalsIgnoreCase("null")) {
                        layFax.setVisibility(View.VISIBLE);
                        if (adminFax.length() == 9) {
                            String str1 = "", str2 = "", str3 = "", str4 = "";
                            str1 = adminFax.substring(0, 3);
                            str2 = adminFax.substring(3, 5);
                            str3 = adminFax.substring(5, 7);
                            str4 = adminFax.substring(7, 9);
                            txtFax.setText("0" + str1 + " " + str2 + " " + str3 + " " + str4);
                        } else if (adminFax.length() == 8) {
                            String str1 = "", str2 = "", str3 = "", str4 = "";
                            str1 = adminFax.substring(0, 2);
                            str2 = adminFax.substring(2, 4);
                            str3 = adminFax.substring(4, 6);
                            str4 = adminFax.substring(6, 8);
                            txtFax.setText("0" + str1 + " " + str2 + " " + str3 + " " + str4);
                        } else {
                            txtFax.setText("0" + adminFax);
                        }

                        layFax.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:0" + adminFax));
                                startActivity(intent);
                            }
                        });
                    }
                    // Set even when all three numbers are null and nothing was shown, so the next
                    // tap always takes the closing branch.
                    openlayContactUs = true;
                }
            }
        });
        // Builds a map query from the admin coordinates that setAdminInfo loaded or restored from
        // the cache.
        layLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uri;
                try {
                    uri = "http://maps.google.com/maps?q=loc:" + Double.parseDouble(adminLatitude) + "," + Double.parseDouble(adminLongitude);
                } catch (NumberFormatException ex) {
                    return; // the shop's place has not loaded yet
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                // Limiting the intent to the maps app package makes startActivity throw
                // ActivityNotFoundException when that app is not installed. The catch shows a
                // toast; no browser is tried instead.
                intent.setPackage("com.google.android.apps.maps");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), getString(R.string.there_is_no_google_maps), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Shows the stored LANGUAGE value, or the R.string.ar text when nothing is stored.
        txtLanguage.setText(sharedPreferences.getString("LANGUAGE", getString(R.string.ar)));
        layLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the shown text equals R.string.fr the app switches to ar, otherwise to fr.
                // setLocale finishes and restarts this activity, but the puts and the apply below
                // still run, because finish only schedules the teardown.
                if (txtLanguage.getText().toString().trim().equalsIgnoreCase(getString(R.string.fr))) {
                    setLocale("ar");
                    txtLanguage.setText(getString(R.string.ar));
                    editor.putString("LANGUAGE", "ar");
                } else {
                    setLocale("fr");
                    txtLanguage.setText(getString(R.string.fr));
                    editor.putString("LANGUAGE", "fr");
                }
                editor.apply();
            }
        });
        // Sign-out first asks for confirmation; the negative button only cancels the dialog.
        layLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
                builder.setTitle(getString(R.string.exit));
                builder.setMessage(getString(R.string.would_you_like_to_sign_out));
                builder.setCancelable(true);

                builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Clears the identity keys, SESSION and CONFIGURATION, so the next
                        // dashboard start shows the registration dialog and, after sign-in,
                        // fetches the account again. CL_LEVEL and the cached admin data are not
                        // cleared.
                        editor.putInt("CLIENT_ID", 0);
                        editor.putInt("TYPE", 0);
                        editor.putString("CLIENT_NAME", null);
                        editor.putString("PHONE_NUMBER", null);
                        editor.putString("LOGO", null);
                        editor.putInt("LAST_COMMAND_ID", 0);
                        editor.putBoolean("SESSION", false);
                        editor.putBoolean("CONFIGURATION", false);
                        editor.apply();
                        prefManager.setFirstTimeLaunch(true);

                        // Puts the orders area into a neutral state so orders from the signed-out
                        // account are not visible when the user returns here.
                        layMenu.setVisibility(View.VISIBLE);
                        layProOrder.setVisibility(View.GONE);
                        layNoDataOrder.setVisibility(View.GONE);
                        recyclerViewOrder.setVisibility(View.GONE);
                        recyclerViewOrder.setEnabled(false);
                        layCheckOrder.setVisibility(View.GONE);

                        Intent intent = new Intent(getApplicationContext(), AuthenticationPhoneActivity.class);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.create().show();

            }
        });
        // finishAffinity closes every activity of this task, not only this one.
        layExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAffinity();
            }
        });
        // Both run last. Their replies fill TOKEN and the admin fields asynchronously.
        uploadToken();
        setAdminInfo();
    }

    /**
     * Turns on Firebase Messaging auto-init and stores the current instance id token under TOKEN.
     * When the task failed, getResult throws RuntimeExecutionException; it is caught, and any
     * TOKEN saved earlier stays as it was.
     */
    private void uploadToken() {
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                try {
                    String mToken = task.getResult().getToken();
                    editor.putString("TOKEN", mToken);
                    editor.apply();
                } catch (RuntimeExecutionException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the signed-in account by its stored phone number and saves its id, name and logo,
     * marking CONFIGURATION true. Each all_data entry overwrites the previous one, so the last
     * entry wins. Afterwards it always calls getCurrentCommandId and dismisses the progress
     * dialog, whether or not parsing succeeded.
     */
    private void getInfoAcc() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/index.php/Store/selectInfoAccount", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONArray(response).getJSONObject(0);
                    JSONArray jsonArray = object.getJSONArray("all_data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        int client_id = jsonObject.getInt("client_id");
                        String cl_name = jsonObject.getString("cl_name");
                        String cl_logo = jsonObject.getString("cl_logo");
                        // The value is thrown away, but getString still throws JSONException when
                        // cl_mob is missing. That ends the loop before the puts for this entry.
                        jsonObject.getString("cl_mob");

                        txtClientName.setText(cl_name);
                        editor.putInt("CLIENT_ID", client_id);
                        editor.putString("CLIENT_NAME", cl_name);
                        editor.putString("LOGO", cl_logo);
                        editor.putBoolean("CONFIGURATION", true);
                        editor.apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try, so it also runs when the reply was not the expected JSON.
                getCurrentCommandId();
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // With CONFIGURATION false, the next onCreate with a session calls getInfoAcc
                // again.
                editor.putBoolean("CONFIGURATION", false);
                editor.apply();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                // The empty-string prefix turns the value into a plain string; with no stored
                // phone the parameter is empty.
                params.put("PHONE_NUMBER", "" + sharedPreferences.getString("PHONE_NUMBER", ""));
                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }


    /**
     * Loads the category chips. Every call attaches a fresh adapter over the same
     * listItemCategory. Offline it shows the product area's retry panel. Online it posts with no
     * parameters and rebuilds the list as an all entry with id 0 followed by the server's
     * families.
     */
    private void getCategory() {
        recyclerViewAdapterCategory = new RecyclerViewAdapterCategory(listItemCategory, this);
        recyclerViewCategory.setAdapter(recyclerViewAdapterCategory);
        connecting = checkInternetConnection.isConnectingToInternet();

        if (!connecting) {
            layPro.setVisibility(View.GONE);
            layNoDataProduct.setVisibility(View.GONE);
            layCheck.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            recyclerView.setEnabled(false);

            txtCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connecting = checkInternetConnection.isConnectingToInternet();

                    if (connecting) {
                        layCheck.setVisibility(View.GONE);
                        layNoDataProduct.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        layPro.setVisibility(View.VISIBLE);
                        // The retry calls getCategory again, which re-checks connectivity and then
                        // either sends the request or shows this panel again.
                        getCategory();
                        recyclerViewCategory.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // The reply is either the text no_data or a JSON array whose first object carries
            // all_data.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/index.php/Store/selectCategory", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // no_data hides the chip row together with the product grid and shows the
                    // empty panel, because there is nothing to filter by.
                    if (response.trim().equalsIgnoreCase("no_data")) {
                        layPro.setVisibility(View.GONE);
                        layCheck.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        recyclerView.setEnabled(false);
                        recyclerViewCategory.setVisibility(View.GONE);
                        recyclerViewCategory.setEnabled(false);
                        layNoDataProduct.setVisibility(View.VISIBLE);
                    } else {
                        // The all chip at index 0 has family id 0, matching the first
                        // getProduct(0) call and the chip that mPreviousIndex highlights by
                        // default.
                        listItemCategory.clear();
                        listItemCategory.add(new ListItemCategory(0, getString(R.string.all)));

                        try {
                            JSONObject object = new JSONArray(response).getJSONObject(0);
                            JSONArray jsonArray = object.getJSONArray("all_data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                int family_id = jsonObject.getInt("family_id");
                                String family = jsonObject.getString("family");
                                listItemCategory.add(new ListItemCategory(family_id, family));
                            }
                            recyclerViewAdapterCategory.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failure hides the chip row and installs a new retry listener.
                    // setOnClickListener keeps only the last listener given, so txtCheck retries
                    // whichever loader failed most recently.
                    layCheck.setVisibility(View.VISIBLE);
                    layPro.setVisibility(View.GONE);
                    layNoDataProduct.setVisibility(View.GONE);
                    recyclerViewCategory.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    recyclerView.setEnabled(false);

                    txtCheck.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            connecting = checkInternetConnection.isConnectingToInternet();

                            if (connecting) {
                                layCheck.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                                layPro.setVisibility(View.VISIBLE);
                                getCategory();
                                recyclerViewCategory.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params = new HashMap<>();
                    return params;
                }
            };
            RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Fills the order-state chips with fixed entries and loads orders for the first chip. Nothing
     * is fetched for the chips themselves; the connectivity check only decides whether the orders
     * retry panel appears.
     */
    private void getState() {
        recyclerViewAdapterState = new RecyclerViewAdapterState(listItemState, this);
        recyclerViewFilterOrder.setAdapter(recyclerViewAdapterState);
        connecting = checkInternetConnection.isConnectingToInternet();

        if (!connecting) {
            layProOrder.setVisibility(View.GONE);
            layNoDataOrder.setVisibility(View.GONE);
            layCheckOrder.setVisibility(View.VISIBLE);
            recyclerViewFilterOrder.setVisibility(View.GONE);
            recyclerViewFilterOrder.setEnabled(false);

            // The retry calls getState again, which re-adds the chip entries before loading
            // orders.
            txtCheckOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connecting = checkInternetConnection.isConnectingToInternet();

                    if (connecting) {
                        layCheckOrder.setVisibility(View.GONE);
                        layNoDataOrder.setVisibility(View.GONE);
                        recyclerViewOrder.setVisibility(View.GONE);
                        layProOrder.setVisibility(View.VISIBLE);
                        getState();
                        recyclerViewFilterOrder.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // listItemOrder is cleared before the first order load. The chip ids that will be sent
            // as STATE are 0, then 1 to 4 in order, then -1. Every label comes from a string
            // resource except the first, which is a literal.
            listItemOrder.clear();
            listItemState.add(new ListItemState(0, "جميع الطلبات"));
            listItemState.add(new ListItemState(1, getString(R.string.waiting)));
            listItemState.add(new ListItemState(2, getString(R.string.confirme)));
            listItemState.add(new ListItemState(3, getString(R.string.inDelivery)));
            listItemState.add(new ListItemState(4, getString(R.string.delivered)));
            listItemState.add(new ListItemState(-1, getString(R.string.declin)));
            // Loads orders for the first chip's id, 0, which is also the index the state adapter
            // highlights by default.
            getOrderProduct(listItemState.get(0).getState_id());
            recyclerViewAdapterState.notifyDataSetChanged();
        }
    }

    /**
     * Loads the product grid for one family id (0 means all) and sends the stored CL_LEVEL, which
     * defaults to 1. The offline and failure retry listeners keep family in their closure, so a
     * retry repeats the same filter.
     */
    private void getProduct(int family) {
        recyclerViewAdapterProduct = new RecyclerViewAdapterProduct(listItemProduct, this);
        recyclerView.setAdapter(recyclerViewAdapterProduct);
        connecting = checkInternetConnection.isConnectingToInternet();

        if (!connecting) {
            layPro.setVisibility(View.GONE);
            layNoDataProduct.setVisibility(View.GONE);
            layCheck.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            recyclerView.setEnabled(false);

            txtCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connecting = checkInternetConnection.isConnectingToInternet();

                    if (connecting) {
                        layCheck.setVisibility(View.GONE);
                        layNoDataProduct.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        layPro.setVisibility(View.VISIBLE);
                        checkClient();
                        getProduct(family);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // A reply of no_data shows the empty panel. Anything else is parsed as the JSON
            // product list.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/index.php/Store/selectProduct2", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (response.trim().equalsIgnoreCase("no_data")) {
                        layPro.setVisibility(View.GONE);
                        layCheck.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        recyclerView.setEnabled(false);
                        layNoDataProduct.setVisibility(View.VISIBLE);

                    } else {
                        layPro.setVisibility(View.GONE);
                        layCheck.setVisibility(View.GONE);
                        layNoDataProduct.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        recyclerView.setEnabled(true);
                        // The list is cleared only when a reply other than no_data arrives, so the
                        // earlier products stay in it until then.
                        listItemProduct.clear();

                        try {
                            JSONObject object = new JSONArray(response).getJSONObject(0);
                            JSONArray jsonArray = object.getJSONArray("all_data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                int family_id = jsonObject.getInt("family_id");
                                int marker_id = jsonObject.getInt("marker_id");
                                int product_id = jsonObject.getInt("product_id");
                                // Read with getString because a JSON null comes back as the text
                                // null. The filter below tests for that text.
                                String sub_product_id = jsonObject.getString("sub_product_id");
                                String name = jsonObject.getString("name");
                                String reference = jsonObject.getString("reference");
                                String marker = jsonObject.getString("marker");
                                String family = jsonObject.getString("family");
                                String price = jsonObject.getString("price");
                                String image = jsonObject.getString("image");
                                // These values are thrown away, but each getString still throws
                                // when its key is missing. That ends the loop and skips
                                // notifyDataSetChanged for the entries already added.
                                jsonObject.getString("image_1");
                                jsonObject.getString("image_2");
                                jsonObject.getString("image_3");
                                String detail = jsonObject.getString("detail");
                                String detail_1 = jsonObject.getString("detail_1");
                                String detail_2 = jsonObject.getString("detail_2");
                                String detail_3 = jsonObject.getString("detail_3");
                                String commission = jsonObject.getString("commission");
                                String delivery_1 = jsonObject.getString("delivery_1");
                                String delivery_2 = jsonObject.getString("delivery_2");
                                String fb_link = jsonObject.getString("fb_link");
                                String state_stock = jsonObject.getString("state_stock");
                                // getInt throws JSONException for a missing or non-numeric count,
                                // which ends the loop like any other bad field.
                                int nbr_sub_product = jsonObject.getInt("nbr_sub_product");
                                String updated_at = jsonObject.getString("updated_at");
                                String created_at = jsonObject.getString("created_at");

                                // Only entries whose sub_product_id is the text null, ignoring
                                // case and spaces, are listed; every other entry is skipped.
                                if (sub_product_id.trim().equalsIgnoreCase("null")) {
                                    listItemProduct.add(new ListItemProduct(product_id, family_id, marker_id, nbr_sub_product, sub_product_id, name, reference, marker, family, detail, detail_1, detail_2, detail_3, price, commission, delivery_1, delivery_2, fb_link, image, state_stock, updated_at, created_at));
                                }
                            }
                            recyclerViewAdapterProduct.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    layPro.setVisibility(View.GONE);
                    layCheck.setVisibility(View.VISIBLE);
                    layNoDataProduct.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    recyclerView.setEnabled(false);

                    txtCheck.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            connecting = checkInternetConnection.isConnectingToInternet();

                            if (connecting) {
                                layCheck.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                                layPro.setVisibility(View.VISIBLE);
                                getProduct(family);
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params = new HashMap<>();
                    // FAMILY_ID 0 comes from the all chip and from the first load in onCreate.
                    params.put("FAMILY_ID", "" + family);
                    params.put("CL_LEVEL", "" + sharedPreferences.getInt("CL_LEVEL", 1));
                    return params;
                }
            };
            RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Chip adapter for order states. Tapping a chip loads orders for its state id, stores that id
     * in the activity's state field for later reloads, and redraws the row so that only the chip
     * at this adapter's mPreviousIndex is highlighted.
     */
    class RecyclerViewAdapterState extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * This adapter's own selection index. It hides the activity field of the same name, so
         * selecting a state chip does not move the category highlight.
         */
        int mPreviousIndex = 0;
        Context context;
        private List<ListItemState> listItemState;
        int previousPosition = 0;

        public RecyclerViewAdapterState(List<ListItemState> listItemState, Context context) {
            this.listItemState = listItemState;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Reuses the category chip layout and its txtCategory text view.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_category, parent, false);
            MenuItemViewHolder mh = new MenuItemViewHolder(view);
            return mh;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;
            menuItemHolder.txtCategory.setText(listItemState.get(position).getState());
            // position is captured as final when the row is bound. notifyDataSetChanged below
            // rebinds every row, so each listener is rebuilt with its current position.
            menuItemHolder.txtCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The spinner replaces the old list before the request goes out, so results
                    // for the previous state are not visible while the new ones load.
                    layCheckOrder.setVisibility(View.GONE);
                    layNoDataOrder.setVisibility(View.GONE);
                    recyclerViewOrder.setVisibility(View.GONE);
                    recyclerViewOrder.setEnabled(false);
                    layProOrder.setVisibility(View.VISIBLE);

                    getOrderProduct(listItemState.get(position).getState_id());
                    mPreviousIndex = position;
                    state = listItemState.get(position).getState_id();
                    notifyDataSetChanged();
                }
            });
            // The selected chip gets black_23 text on round_button_category, the others black_8 on
            // round_button_category_2. Both branches set both properties because a recycled holder
            // keeps the last row's styling.
            if (mPreviousIndex == position) {
                menuItemHolder.txtCategory.setTextColor(context.getResources().getColor(R.color.black_23));
                menuItemHolder.txtCategory.setBackground(context.getResources().getDrawable(R.drawable.round_button_category));
            } else {
                menuItemHolder.txtCategory.setTextColor(context.getResources().getColor(R.color.black_8));
                menuItemHolder.txtCategory.setBackground(context.getResources().getDrawable(R.drawable.round_button_category_2));
            }

            previousPosition = position;
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list, otherwise its size.
            return listItemState != null ? listItemState.size() : 0;
        }

        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
            TextView txtCategory;

            public MenuItemViewHolder(View itemView) {
                super(itemView);
                txtCategory = (TextView) itemView.findViewById(R.id.txtCategory);
            }
        }
    }

    /**
     * Category chip adapter. It keeps no selection index of its own: it reads and writes the
     * activity's mPreviousIndex, and a tap reloads the product grid for that chip's family id.
     */
    class RecyclerViewAdapterCategory extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;
        private List<ListItemCategory> listItemCategory;
        int previousPosition = 0;

        public RecyclerViewAdapterCategory(List<ListItemCategory> listItemCategory, Context context) {
            this.listItemCategory = listItemCategory;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_category, parent, false);
            MenuItemViewHolder mh = new MenuItemViewHolder(view);
            return mh;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;
            menuItemHolder.txtCategory.setText(listItemCategory.get(position).getFamily());
            menuItemHolder.txtCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Shows the spinner and hides the grid before the request, so the old family's
                    // products disappear at once.
                    layCheck.setVisibility(View.GONE);
                    layNoDataProduct.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    recyclerView.setEnabled(false);
                    layPro.setVisibility(View.VISIBLE);

                    getProduct(listItemCategory.get(position).getFamily_id());
                    mPreviousIndex = position;
                    notifyDataSetChanged();
                }
            });
            // Same styling rule as the state chips, except that unselected text uses black_12.
            if (mPreviousIndex == position) {
                menuItemHolder.txtCategory.setTextColor(context.getResources().getColor(R.color.black_23));
                menuItemHolder.txtCategory.setBackground(context.getResources().getDrawable(R.drawable.round_button_category));
            } else {
                menuItemHolder.txtCategory.setTextColor(context.getResources().getColor(R.color.black_12));
                menuItemHolder.txtCategory.setBackground(context.getResources().getDrawable(R.drawable.round_button_category_2));
            }
            previousPosition = position;
        }

        @Override
        public int getItemCount() {
            return listItemCategory != null ? listItemCategory.size() : 0;
        }

        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
            TextView txtCategory;

            public MenuItemViewHolder(View itemView) {
                super(itemView);
                txtCategory = (TextView) itemView.findViewById(R.id.txtCategory);
            }
        }
    }

    /**
     * Grid adapter used twice: over listItemProduct for the catalogue and over listItemSearch for
     * search and sort results. Each cell shows the image, name, commission, formatted price and
     * stock state, and a tap opens DetailProductActivity.
     */
    class RecyclerViewAdapterProduct extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;
        private List<ListItemProduct> listItemProduct;
        int previousPosition = 0;

        public RecyclerViewAdapterProduct(List<ListItemProduct> listItemProduct, Context context) {
            this.listItemProduct = listItemProduct;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_product82, parent, false);
            MenuItemViewHolder mh = new MenuItemViewHolder(view);
            return mh;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;

            // The image name plus .png. The listener only hides the cell's progress bar once the
            // image is ready; returning false lets Glide still place the drawable. On a failed
            // load the bar stays visible.
            Glide.with(getApplicationContext()).load("https://api.example/Images/" + listItemProduct.get(position).getImage() + ".png").listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    menuItemHolder.progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(false).into(menuItemHolder.imgProduct);

            menuItemHolder.txtProductName.setText(listItemProduct.get(position).getName());
            menuItemHolder.txtCommission.setText(listItemProduct.get(position).getCommission());
            // The price text is parsed as a double, formatted with decimalFormat and followed by
            // the currency string. For example, 1500 prints as 1,500 where the locale groups with
            // commas.
            menuItemHolder.txtProductPrice.setText(decimalFormat.format(Double.parseDouble(listItemProduct.get(position).getPrice())) + " " + getString(R.string.da));

            // A state_stock of 0 shows R.string.indisponible in red; any other integer shows
            // R.string.disponible in green.
            if (Integer.parseInt(listItemProduct.get(position).getState_stock()) == 0) {
                menuItemHolder.txtState.setText(context.getString(R.string.indisponible));
                menuItemHolder.txtState.setTextColor(Color.parseColor("#f7313b"));
            } else {
                menuItemHolder.txtState.setText(context.getString(R.string.disponible));
                menuItemHolder.txtState.setTextColor(Color.parseColor("#2aaf5d"));
            }

            menuItemHolder.layProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), DetailProductActivity.class);
                    // Passes the int product id as the PRODUCT_ID extra.
                    intent.putExtra("PRODUCT_ID", listItemProduct.get(position).getProduct_id());
                    startActivity(intent);
                }
            });
            previousPosition = position;
        }

        @Override
        public int getItemCount() {
            return listItemProduct != null ? listItemProduct.size() : 0;
        }

        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
            PorterShapeImageView imgProduct;
            TextView txtProductName, txtCommission, txtProductPrice, txtState;
            LinearLayout layProduct, layNoAccess, layAccess;
            RelativeLayout layAdd;
            ProgressBar progressBar;

            /**
             * Binds the row_product82 views. The image view is a PorterShapeImageView, so the
             * layout must declare that type under imgProduct.
             */
            public MenuItemViewHolder(View itemView) {
                super(itemView);
                progressBar = itemView.findViewById(R.id.progressBar);
                imgProduct = (PorterShapeImageView) itemView.findViewById(R.id.imgProduct);
                txtCommission = (TextView) itemView.findViewById(R.id.txtCommission);
                txtProductName = (TextView) itemView.findViewById(R.id.txtProductName);
                txtProductPrice = (TextView) itemView.findViewById(R.id.txtProductPrice);
                txtState = (TextView) itemView.findViewById(R.id.txtState);
                layAdd = (RelativeLayout) itemView.findViewById(R.id.layAdd);
                layProduct = (LinearLayout) itemView.findViewById(R.id.layProduct);
                layAccess = (LinearLayout) itemView.findViewById(R.id.layAccess);
                layNoAccess = (LinearLayout) itemView.findViewById(R.id.layNoAccess);
            }
        }
    }

    /**
     * Loads the signed-in client's orders for one state id (0 for the first chip) and recomputes
     * the pending badge from the same reply. Each reply other than no_data rebuilds listItemOrder.
     * no_data sets the order badge to 0 and shows the empty panel.
     */
    private void getOrderProduct(final int state) {
        recyclerViewAdapterOrder = new RecyclerViewAdapterOrder(listItemOrder, this);
        recyclerViewOrder.setAdapter(recyclerViewAdapterOrder);
        connecting = checkInternetConnection.isConnectingToInternet();

        if (!connecting) {
            layProOrder.setVisibility(View.GONE);
            layCheckOrder.setVisibility(View.VISIBLE);
            layNoDataOrder.setVisibility(View.GONE);
            recyclerViewOrder.setVisibility(View.GONE);
            recyclerViewOrder.setEnabled(false);

            // The offline retry keeps the state parameter, so the same filter is loaded once
            // connectivity returns.
            txtCheckOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connecting = checkInternetConnection.isConnectingToInternet();
                    if (connecting) {
                        layCheckOrder.setVisibility(View.GONE);
                        layNoDataOrder.setVisibility(View.GONE);
                        layProOrder.setVisibility(View.VISIBLE);
                        recyclerViewOrder.setVisibility(View.GONE);

                        getOrderProduct(state);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // The reply is either no_data or the JSON order list with all_data.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/index.php/Store/selectOrder2", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // no_data also sets the order badge to 0, because this reply drives that badge
                    // as well.
                    if (response.trim().equalsIgnoreCase("no_data")) {
                        layProOrder.setVisibility(View.GONE);
                        layCheckOrder.setVisibility(View.GONE);
                        layNoDataOrder.setVisibility(View.VISIBLE);
                        recyclerViewOrder.setVisibility(View.GONE);
                        recyclerViewOrder.setEnabled(false);
                        txtConOrder.setText("0");
                    } else {
                        layProOrder.setVisibility(View.GONE);
                        layCheckOrder.setVisibility(View.GONE);
                        layNoDataOrder.setVisibility(View.GONE);
                        recyclerViewOrder.setVisibility(View.VISIBLE);
                        recyclerViewOrder.setEnabled(true);
                        listItemOrder.clear();
                        // The pending count restarts at 0 and counts only orders in this reply, so
                        // it depends on the state filter that was sent.
                        nbrProductInOrder = 0;

                        try {
                            JSONObject object = new JSONArray(response).getJSONObject(0);
                            JSONArray jsonArray = object.getJSONArray("all_data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                int command_id = jsonObject.getInt("command_id");
                                int client_id = jsonObject.getInt("client_id");
                                int active = jsonObject.getInt("active");
                                // This local variable hides the method's state parameter inside
                                // the loop only. The retries and getParams still use the
                                // parameter.
                                int state = jsonObject.getInt("state");
                                double client_commission = jsonObject.getDouble("client_commission");
                                String total = jsonObject.getString("total");
                                String message = jsonObject.getString("message");
                                String comment = jsonObject.getString("comment");
                                String client_name = jsonObject.getString("client_name");
                                int client_mobile = jsonObject.getInt("client_mobile");
                                double delivery_cost = jsonObject.getDouble("delivery_cost");
                                String client_address = jsonObject.getString("client_address");
                                double latitude = jsonObject.getDouble("latitude");
                                double longitude = jsonObject.getDouble("longitude");
                                String sended_at = jsonObject.getString("sended_at");
                                String client_mobile_2 = jsonObject.getString("client_mobile_2");
                                String code_wilaya = jsonObject.getString("code_wilaya");
                                String client_wilaya = jsonObject.getString("client_wilaya");
                                String client_commune = jsonObject.getString("client_commune");
                                String updated_at = jsonObject.getString("updated_at");
                                String cr = jsonObject.getString("cr");

                                // Every parsed order is listed. The test below only feeds the
                                // badge: orders with state 1 and active 0 add one each.
                                listItemOrder.add(new ListItemOrder(command_id, client_id, active, state, client_commission, total, message, comment, client_name, client_mobile, delivery_cost, client_address, client_mobile_2, code_wilaya, client_wilaya, client_commune, latitude, longitude, sended_at, Double.valueOf(0), updated_at, cr));
                                if (state == 1 && active == 0) {
                                    nbrProductInOrder++;
                                }
                            }
                            // Animates the order badge from 0 to the pending count over one
                            // second.
                            animator1.setObjectValues(0, nbrProductInOrder);
                            animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    txtConOrder.setText(String.valueOf(animation.getAnimatedValue()));
                                }
                            });
                            animator1.setDuration(1000);
                            animator1.start();

                            recyclerViewAdapterOrder.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    layProOrder.setVisibility(View.GONE);
                    layCheckOrder.setVisibility(View.VISIBLE);
                    layNoDataOrder.setVisibility(View.GONE);
                    recyclerViewOrder.setVisibility(View.GONE);
                    recyclerViewOrder.setEnabled(false);

                    txtCheckOrder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            connecting = checkInternetConnection.isConnectingToInternet();
                            if (connecting) {
                                layCheckOrder.setVisibility(View.GONE);
                                layNoDataOrder.setVisibility(View.GONE);
                                recyclerViewOrder.setVisibility(View.GONE);
                                layProOrder.setVisibility(View.VISIBLE);

                                // The failure retry also keeps the state parameter, so it repeats
                                // the same filter.
                                getOrderProduct(state);
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params = new HashMap<>();
                    // CLIENT_ID falls back to 0 when no client is stored.
                    params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                    params.put("STATE", "" + state);
                    return params;
                }
            };
            RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Order card adapter. Each card shows the order number, customer, address, date, commission,
     * comment and a coloured state label. Pending orders can be cancelled, a link built from the
     * order id can be copied, and a bottom sheet lists the order's products.
     */
    class RecyclerViewAdapterOrder extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;
        private List<ListItemOrder> listItemOrder;
        int previousPosition = 0;

        public RecyclerViewAdapterOrder(List<ListItemOrder> listItemOrder, Context context) {
            this.listItemOrder = listItemOrder;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_order, parent, false);
            MenuItemViewHolder mh = new MenuItemViewHolder(view);
            return mh;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;

            // The number shown is command_id times 2513; for example, id 4 shows as 10052. The
            // copied link uses the same product.
            menuItemHolder.txtOrderId.setText(getString(R.string.nbrOrder) + " " + listItemOrder.get(position).getCommand_id() * 2513);

            menuItemHolder.txtClientName.setText(listItemOrder.get(position).getClient_name());
            // The stored mobile is an int appended after a fixed literal prefix.
            menuItemHolder.txtClientMobile.setText("(+213)0" + listItemOrder.get(position).getClient_mobile());
            // replaceAll removes every occurrence of the text null from the address; that is how
            // org.json renders a JSON null.
            menuItemHolder.txtClientAddress.setText(listItemOrder.get(position).getClient_wilaya() + "/" + listItemOrder.get(position).getClient_commune() + " " + listItemOrder.get(position).getClient_address().replaceAll("null", ""));
            menuItemHolder.txtDate.setText(listItemOrder.get(position).getCreated_at());
            // String.valueOf of a whole-number double ends in .0, which replace removes: 150.0
            // shows as 150.
            menuItemHolder.txtCommission.setText(String.valueOf(listItemOrder.get(position).getClient_commission()).replace(".0", ""));

            // A comment equal to NULL, in any case, shows a slash instead.
            if (listItemOrder.get(position).getComment().equalsIgnoreCase("NULL")) {
                menuItemHolder.txtComment.setText("/");
            } else {
                menuItemHolder.txtComment.setText(listItemOrder.get(position).getComment());
            }

            // Only pending orders (state 1) show the cancel icon. The listener below is attached
            // to every card but can only be reached while the icon is visible.
            if (listItemOrder.get(position).getState()==1) {
                menuItemHolder.imgClose.setVisibility(View.VISIBLE);
            } else {
                menuItemHolder.imgClose.setVisibility(View.GONE);
            }

            menuItemHolder.imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
                    builder.setTitle(getString(R.string.cancel));
                    builder.setMessage(getString(R.string.would_you_like_to_cancel_the_order));
                    builder.setCancelable(true);

                    // Confirm sends STATE -1 for this card's order. SUCCESS reloads the list with
                    // the activity's current state filter. FAILURE or any other reply only shows a
                    // toast. The progress dialog is dismissed on every path, including the offline
                    // check and a network error.
                    builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            progressDialog.show();
                            connecting = checkInternetConnection.isConnectingToInternet();
                            if (!connecting) {
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                            } else {
                                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/index.php/Store/stateCommand", new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        if (response.trim().equalsIgnoreCase("SUCCESS")) {
                                            progressDialog.dismiss();
                                            getOrderProduct(state);
                                            Toast.makeText(getApplicationContext(), getString(R.string.sent_successfully), Toast.LENGTH_LONG).show();
                                        } else if (response.trim().equalsIgnoreCase("FAILURE")) {
                                            progressDialog.dismiss();
                                            Toast.makeText(getApplicationContext(), getString(R.string.no_change_has_been_made), Toast.LENGTH_LONG).show();
                                        } else {
                                            progressDialog.dismiss();
                                            Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        progressDialog.dismiss();
                                        Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();
                                    }
                                }) {
                                    @Override
                                    protected Map<String, String> getParams() throws AuthFailureError {
                                        Map<String, String> params = new HashMap<>();
                                        // Reads the order at the position captured when the card
                                        // was bound. The request is built after confirmation, so
                                        // it uses the list as it is at that moment.
                                        params.put("COMMAND_ID", "" + listItemOrder.get(position).getCommand_id());
                                        params.put("STATE", "" + -1);
                                        return params;
                                    }
                                };
                                RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
                                // Initial timeout 0 and maximum retries -1. DefaultRetryPolicy
                                // retries only while its retry count stays at or below the
                                // maximum, so this state change is sent once and never re-sent by
                                // Volley.
                                stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                requestQueue.add(stringRequest);
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();

                }
            });

            // State 0 uses R.string.declin in red. -1 and -2 use R.string.cancel plus a literal
            // suffix, also in red. States 1 to 4 use the waiting, confirme, inDelivery and
            // delivered strings, each in its own colour. Any other value keeps whatever text the
            // recycled holder last had.
            if (listItemOrder.get(position).getState() == 0) {
                menuItemHolder.txtOrderState.setText(getString(R.string.declin));
                menuItemHolder.txtOrderState.setTextColor(Color.parseColor("#f7313b"));
            } else if (listItemOrder.get(position).getState() == -1) {
                menuItemHolder.txtOrderState.setText(getString(R.string.cancel) + " par vendeur");
                menuItemHolder.txtOrderState.setTextColor(Color.parseColor("#f7313b"));
            } else if (listItemOrder.get(position).getState() == -2) {
                menuItemHolder.txtOrderState.setText(getString(R.string.cancel) + " par admin");
                menuItemHolder.txtOrderState.setTextColor(Color.parseColor("#f7313b"));
            } else if (listItemOrder.get(position).getState() == 1) {
                menuItemHolder.txtOrderState.setText(getString(R.string.waiting));
                menuItemHolder.txtOrderState.setTextColor(Color.parseColor("#FCB532"));
            } else if (listItemOrder.get(position).getState() == 2) {
                menuItemHolder.txtOrderState.setText(getString(R.string.confirme));
                menuItemHolder.txtOrderState.setTextColor(Color.parseColor("#1877f2"));
            } else if (listItemOrder.get(position).getState() == 3) {
                menuItemHolder.txtOrderState.setText(getString(R.string.inDelivery));
                menuItemHolder.txtOrderState.setTextColor(Color.parseColor("#007BBA"));
            } else if (listItemOrder.get(position).getState() == 4) {
                menuItemHolder.txtOrderState.setText(getString(R.string.delivered));
                menuItemHolder.txtOrderState.setTextColor(Color.parseColor("#2AAF5D"));
            }

            menuItemHolder.txtCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clipboard label is fixed text. The link ends with the same multiplied id
                    // that the card displays.
                    ClipData clip = ClipData.newPlainText("Lien de commande", "https://api.example/index.php/Store/order/" + listItemOrder.get(position).getCommand_id() * 2513);
                    mClipboard.setPrimaryClip(clip);
                    Toast.makeText(getApplicationContext(), getString(R.string.copyMess), Toast.LENGTH_SHORT).show();
                }
            });
            menuItemHolder.txtOpenOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap builds a new bottom sheet with its own list and adapter, so nothing
                    // carries over between openings. The sheet opens fully expanded, and its
                    // spinner stays until the item reply arrives.
                    final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(DashboardActivity.this);
                    bottomSheetDialog.setContentView(R.layout.dialog_command);
                    recyclerViewOrder.setEnabled(false);
                    bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    bottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    // The material library hosts the sheet content in its design_bottom_sheet
                    // FrameLayout. Its BottomSheetBehavior is forced to STATE_EXPANDED so the
                    // sheet does not stop half open.
                    BottomSheetBehavior mBehavior = BottomSheetBehavior.from((FrameLayout) bottomSheetDialog.findViewById(R.id.design_bottom_sheet));
                    mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                    final RelativeLayout layProListCommand = (RelativeLayout) bottomSheetDialog.findViewById(R.id.layProCommand);
                    final TextView txtTotal = (TextView) bottomSheetDialog.findViewById(R.id.txtTotal);
                    final RecyclerView recyclerViewListCommand = (RecyclerView) bottomSheetDialog.findViewById(R.id.recyclerViewCommand);

                    recyclerViewListCommand.setHasFixedSize(true);
                    recyclerViewListCommand.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));

                    final List<ListItemListCommand> listItemListCommand = new ArrayList<>();
                    final RecyclerViewAdapterListCommand recyclerViewAdapterListCommand = new RecyclerViewAdapterListCommand(listItemListCommand, DashboardActivity.this);
                    recyclerViewListCommand.setAdapter(recyclerViewAdapterListCommand);

                    // connecting is refreshed, but the request is sent in any case. A failure only
                    // shows a toast and leaves the sheet's spinner on screen.
                    connecting = checkInternetConnection.isConnectingToInternet();

                    StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/index.php/Store/selectListCommand", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // Hides the spinner as soon as any reply arrives, before parsing, so a
                            // malformed reply leaves an empty list rather than a spinner.
                            layProListCommand.setVisibility(View.GONE);
                            recyclerViewListCommand.setVisibility(View.VISIBLE);
                            recyclerViewListCommand.setEnabled(true);
                            listItemListCommand.clear();

                            try {
                                JSONObject object = new JSONArray(response).getJSONObject(0);
                                JSONArray jsonArray = object.getJSONArray("all_data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    int cart_id = jsonObject.getInt("cart_id");
                                    int command_id = jsonObject.getInt("command_id");
                                    int client_id = jsonObject.getInt("client_id");
                                    int product_id = jsonObject.getInt("product_id");
                                    int family_id = jsonObject.getInt("family_id");
                                    String marker_id = jsonObject.getString("marker_id");
                                    String name = jsonObject.getString("name");
                                    String reference = jsonObject.getString("reference");
                                    String marker = jsonObject.getString("marker");
                                    String family = jsonObject.getString("family");
                                    String detail = jsonObject.getString("detail");
                                    String price = jsonObject.getString("price");
                                    String image = jsonObject.getString("image");
                                    String state_stock = jsonObject.getString("state_stock");
                                    int quantity = jsonObject.getInt("quantity");
                                    Double price_total = jsonObject.getDouble("price_total");
                                    String updated_at = jsonObject.getString("updated_at");
                                    String created_at = jsonObject.getString("created_at");
                                    double sub_commission = jsonObject.getDouble("sub_commission");

                                    listItemListCommand.add(new ListItemListCommand(cart_id, command_id, client_id, product_id, family_id, marker_id, name, reference, marker, family, detail, price, image, state_stock, quantity, price_total, updated_at, created_at, sub_commission));
                                }
                                recyclerViewAdapterListCommand.notifyDataSetChanged();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            // Sends the unmultiplied command id.
                            params.put("COMMAND_ID", "" + listItemOrder.get(position).getCommand_id());
                            return params;
                        }
                    };
                    RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
                    requestQueue.add(stringRequest);

                    // The total comes from the order already in memory, so it shows right away,
                    // before the items arrive.
                    txtTotal.setText(getString(R.string.commandTotal) + " : " + decimalFormat.format(Double.parseDouble(listItemOrder.get(position).getTotal())) + " " + getString(R.string.da));
                    bottomSheetDialog.show();
                }
            });
            previousPosition = position;
        }

        @Override
        public int getItemCount() {
            return listItemOrder != null ? listItemOrder.size() : 0;
        }

        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
            TextView txtClientName, txtOrderId, txtClientMobile, txtClientAddress, txtCommission, txtDate, txtOrderState, txtComment, txtCopy, txtOpenOrder;
            LinearLayout layOrder;
            ImageView imgClose;

            public MenuItemViewHolder(View itemView) {
                super(itemView);
                imgClose = (ImageView) itemView.findViewById(R.id.imgClose);
                txtClientName = (TextView) itemView.findViewById(R.id.txtClientName);
                txtOrderId = (TextView) itemView.findViewById(R.id.txtOrderId);
                txtCopy = (TextView) itemView.findViewById(R.id.txtCopy);
                txtClientMobile = (TextView) itemView.findViewById(R.id.txtClientMobile);
                txtClientAddress = (TextView) itemView.findViewById(R.id.txtClientAddress);
                txtOrderState = (TextView) itemView.findViewById(R.id.txtOrderState);
                txtCommission = (TextView) itemView.findViewById(R.id.txtCommission);
                txtComment = (TextView) itemView.findViewById(R.id.txtComment);
                txtDate = (TextView) itemView.findViewById(R.id.txtDate);
                txtOpenOrder = (TextView) itemView.findViewById(R.id.txtOpenOrder);
                layOrder = (LinearLayout) itemView.findViewById(R.id.layOrder);
            }
        }
    }

    /**
     * Rows for one order's products inside the bottom sheet: image, name, quantity, line total,
     * commission when present, and reference. Both tap areas open the product's detail screen.
     */
    class RecyclerViewAdapterListCommand extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;
        private List<ListItemListCommand> listItemListCommand;
        int previousPosition = 0;

        public RecyclerViewAdapterListCommand(List<ListItemListCommand> listItemListCommand, Context context) {
            this.listItemListCommand = listItemListCommand;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list_command, parent, false);
            MenuItemViewHolder mh = new MenuItemViewHolder(view);
            return mh;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;

            // Same Glide setup as the product grid: the progress bar hides only when the image is
            // ready.
            Glide.with(getApplicationContext()).load("https://api.example/Images/" + listItemListCommand.get(position).getImage() + ".png").listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    menuItemHolder.progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(false).into(menuItemHolder.imgProduct);

            menuItemHolder.txtProductName.setText(listItemListCommand.get(position).getName());
            menuItemHolder.txtCon.setText("Qté." + listItemListCommand.get(position).getQuantity());
            // price_total is a Double passed straight to decimalFormat, so 2400.0 prints as 2,400
            // where the locale groups with commas.
            menuItemHolder.txtProductPrice.setText("" + decimalFormat.format(listItemListCommand.get(position).getPrice_total()));

            // A zero sub_commission hides the commission row. Any other value is printed as a raw
            // double, so 50.0 shows as 50.0.
            if (listItemListCommand.get(position).getSub_commission() == 0) {
                menuItemHolder.layCommission.setVisibility(View.GONE);
            } else {
                menuItemHolder.txtCommission.setText("" + listItemListCommand.get(position).getSub_commission());
            }

            // A reference equal to NULL, in any case, hides the reference text; otherwise it is
            // shown with a prefix.
            if (listItemListCommand.get(position).getReference().equalsIgnoreCase("NULL")) {
                menuItemHolder.txtReference.setVisibility(View.GONE);
            } else {
                menuItemHolder.txtReference.setText("Réf.:" + listItemListCommand.get(position).getReference());
            }

            menuItemHolder.layProduct1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), DetailProductActivity.class);
                    intent.putExtra("PRODUCT_ID", listItemListCommand.get(position).getProduct_id());
                    startActivity(intent);
                }
            });

            menuItemHolder.layProduct2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), DetailProductActivity.class);
                    intent.putExtra("PRODUCT_ID", listItemListCommand.get(position).getProduct_id());
                    startActivity(intent);
                }
            });
            previousPosition = position;
        }

        @Override
        public int getItemCount() {
            return listItemListCommand != null ? listItemListCommand.size() : 0;
        }

        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
            TextView txtCon, txtProductName, txtProductPrice, txtReference, txtCommission;
            ImageView imgProduct;
            RelativeLayout layProduct1, layAdd;
            LinearLayout layCommission, layProduct2;
            ProgressBar progressBar;

            public MenuItemViewHolder(View itemView) {
                super(itemView);
                imgProduct = (ImageView) itemView.findViewById(R.id.imgProduct);
                txtProductName = (TextView) itemView.findViewById(R.id.txtProductName);
                txtProductPrice = (TextView) itemView.findViewById(R.id.txtProductPrice);
                txtReference = (TextView) itemView.findViewById(R.id.txtReference);
                txtCon = (TextView) itemView.findViewById(R.id.txtCon);
                txtCommission = (TextView) itemView.findViewById(R.id.txtCommission);
                layAdd = (RelativeLayout) itemView.findViewById(R.id.layAdd);
                layProduct1 = (RelativeLayout) itemView.findViewById(R.id.layProduct1);
                layProduct2 = (LinearLayout) itemView.findViewById(R.id.layProduct2);
                layCommission = (LinearLayout) itemView.findViewById(R.id.layCommission);
                progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);

            }
        }
    }

    /**
     * Fetches the company contact and link data. A successful reply copies each field into the
     * admin fields and into preferences. A failure reloads the fields from the last saved values,
     * so offline use keeps the previous contact data. A reply that fails to parse changes nothing,
     * and with several all_data entries the last one wins.
     */
    private void setAdminInfo() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/index.php/Store/selectCompanyInfo", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONArray(response).getJSONObject(0);
                    JSONArray jsonArray = object.getJSONArray("all_data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        adminEmail = jsonObject.getString("email");
                        adminAbout = jsonObject.getString("about");
                        adminFormationUrl = jsonObject.getString("formation_url");
                        adminMob = jsonObject.getString("mob");
                        adminTel = jsonObject.getString("tel");
                        adminFax = jsonObject.getString("fax");
                        adminMobName = jsonObject.getString("mob_name");
                        adminTelName = jsonObject.getString("tel_name");
                        adminFaxName = jsonObject.getString("fax_name");
                        adminDelivery = jsonObject.getString("delivery");
                        adminLatitude = jsonObject.getString("latitude");
                        adminLongitude = jsonObject.getString("longitude");
                        wb = jsonObject.getString("wb");
                        fb = jsonObject.getString("fb");
                        yt = jsonObject.getString("yt");
                        in = jsonObject.getString("in");

                        // The stored copies are what onCreate reads for the name labels and the
                        // delivery row on the next start, and what howToUse, AddUser and the
                        // welcome notification read.
                        editor.putString("ADMIN_EMAIL", adminEmail);
                        editor.putString("ADMIN_ABOUT", adminAbout);
                        editor.putString("ADMIN_FORMATION_URL", adminFormationUrl);
                        editor.putString("ADMIN_MOB", adminMob);
                        editor.putString("ADMIN_TEL", adminTel);
                        editor.putString("ADMIN_FAX", adminFax);
                        editor.putString("ADMIN_MOB_NAME", adminMobName);
                        editor.putString("ADMIN_TEL_NAME", adminTelName);
                        editor.putString("ADMIN_FAX_NAME", adminFaxName);
                        editor.putString("ADMIN_DELIVERY", adminDelivery);
                        editor.putString("ADMIN_LATITUDE", adminLatitude);
                        editor.putString("ADMIN_LONGITUDE", adminLongitude);
                        editor.putString("ADMIN_WEB", wb);
                        editor.putString("ADMIN_FB", fb);
                        editor.putString("ADMIN_YT", yt);
                        editor.putString("ADMIN_IN", in);
                        editor.apply();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Defaults match the empty field initializers, except the formation URL, which
                // gets the same default that howToUse uses.
                adminAbout = sharedPreferences.getString("ADMIN_ABOUT", "");
                adminFormationUrl = sharedPreferences.getString("ADMIN_FORMATION_URL", "http://app.example/");
                adminEmail = sharedPreferences.getString("ADMIN_EMAIL", "");
                adminMob = sharedPreferences.getString("ADMIN_MOB", "");
                adminTel = sharedPreferences.getString("ADMIN_TEL", "");
                adminFax = sharedPreferences.getString("ADMIN_FAX", "");
                adminMobName = sharedPreferences.getString("ADMIN_MOB_NAME", "");
                adminTelName = sharedPreferences.getString("ADMIN_TEL_NAME", "");
                adminFaxName = sharedPreferences.getString("ADMIN_FAX_NAME", "");
                adminDelivery = sharedPreferences.getString("ADMIN_DELIVERY", "");
                adminLatitude = sharedPreferences.getString("ADMIN_LATITUDE", "");
                adminLongitude = sharedPreferences.getString("ADMIN_LONGITUDE", "");
                wb = sharedPreferences.getString("ADMIN_WEB", "");
                fb = sharedPreferences.getString("ADMIN_FB", "");
                yt = sharedPreferences.getString("ADMIN_YT", "");
                in = sharedPreferences.getString("ADMIN_IN", "");
            }
        });
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Switches the app resources to the given language code, restarts the dashboard and sends the
     * client's choice to the server. The restart is what shows the new language, because views
     * already inflated keep their old text. The request is still queued after finish(), since
     * finish only schedules teardown and the queue comes from the application context; its reply
     * and errors are ignored.
     */
    private void setLocale(final String language) {
        Locale locale = new Locale(language);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Configuration conf = getResources().getConfiguration();
        conf.locale = locale;
        getResources().updateConfiguration(conf, dm);

        // The activity is finished before the new one starts, so the old instance does not stay
        // underneath in the back stack.
        finish();
        startActivity(new Intent(getApplicationContext(), DashboardActivity.class));

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/index.php/Store/settingClient", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                params.put("LANGUAGE", "" + language);
                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Saves the server's current command id as LAST_COMMAND_ID, which getCountInCart sends as
     * COMMAND_ID, then reloads orders with the current state filter. The reply is parsed as a
     * plain integer, and errors are ignored.
     */
    private void getCurrentCommandId() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/index.php/Store/selectCurrentCommandId", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                editor.putInt("LAST_COMMAND_ID", Integer.parseInt(response));
                editor.apply();
                getOrderProduct(state);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Coming back from another screen refreshes the orders for the last chosen state, the three
     * badges, the account and the version check. Categories, products and admin data are not
     * reloaded here.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        getOrderProduct(state);
        getCountInOrder();
        getCountNotification();
        checkClient();
        checkNewVersion();
        getCountInCart();
    }

    /**
     * Takes a View, which fits an android:onClick handler. It opens a fixed document link in
     * whatever app handles ACTION_VIEW.
     */
    public void termsConditions(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://drive.google.com/file/d/1_SAADtce1GUrdIAK1i4lEyrP0gXxHZPK/view"));
        startActivity(intent);
    }

    public void reportProblem(View view) {
        Intent intent = new Intent(getApplicationContext(), ReportActivity.class);
        startActivity(intent);

    }

    /**
     * Presses alternate between the ascending and descending endpoints, starting with ascending.
     * Results go to the search grid through getListProduct with a null key.
     */
    public void sort(View view) {
        if (sortASC) {
            getListProduct("https://api.example/index.php/Store/sortASC", null);
            sortASC = false;
        } else {
            getListProduct("https://api.example/index.php/Store/sortDESC", null);
            sortASC = true;
        }
    }

    /**
     * Opens the same screen as GoBalance.
     */
    public void Balance(View view) {
        Intent intent = new Intent(getApplicationContext(), BalanceActivity.class);
        startActivity(intent);
    }


    /**
     * Before Android 6.0 the storage permissions are granted at install, so the export runs at
     * once; from 6.0 they are checked at runtime first.
     */
    public void Export(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setPermission();
        } else {
            exportExcel();
        }
    }

    /**
     * Exports only when both read and write storage permissions are granted. Otherwise it requests
     * both with code 1, and onRequestPermissionsResult continues from there.
     */
    public void setPermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            exportExcel();
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Exports only when request 1 returns exactly two results and both are granted. A denial, or a
     * result from any other request code, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        if (requestCode == 1) {
            if (grantResult.length == 2 && grantResult[0] == PackageManager.PERMISSION_GRANTED && grantResult[1] == PackageManager.PERMISSION_GRANTED) {
                exportExcel();
            }
        }
    }

    /**
     * Downloads the client's orders as raw bytes and writes them to a new .xlsx file under the
     * public Downloads folder, in a folder named after the app with a Mes Commandes subfolder. It
     * then posts notification id 0 and a toast. Any I/O error lands in the catch, which shows a
     * retry toast, and a null body is ignored without a message.
     */
    void exportExcel() {
        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.POST,
                "https://api.example/index.php/Store/orders",
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        if (response != null) {
                            try {
                                // The name is liste_ followed by the local date and time down to
                                // the second. A second export in the same second gets the same
                                // name: createNewFile then leaves the existing file, and
                                // FileOutputStream overwrites it.
                                String fileName = "liste_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime()) + ".xlsx";
                                final String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + getString(R.string.app_name) + "/Mes Commandes/" + fileName;
                                File file = new File(path);
                                File mydir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + getString(R.string.app_name) + "/Mes Commandes");
                                // mkdirs creates any missing folders. If they cannot be created,
                                // createNewFile throws and the catch shows the retry toast.
                                mydir.mkdirs();
                                file.createNewFile();
                                FileOutputStream fileOutputStream = new FileOutputStream(file);
                                fileOutputStream.write(response);
                                fileOutputStream.close();

                                final Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);

                                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                                        .setContentTitle("تم حفظ الملف في هذا المسار بنجاح")
                                        .setContentText("Downloads/App/Mes Commandes")
                                        .setSmallIcon(R.drawable.ic_logo_v2)
                                        .setColor(getResources().getColor(R.color.color))
                                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                                        .setNumber(0)
                                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                        .setAutoCancel(true);
                                // Uses notification id 0, separate from the id 1 used by the
                                // welcome and level-up notifications.
                                NotificationManagerCompat.from(getApplicationContext()).notify(0, mBuilder.build());

                                Toast.makeText(getApplicationContext(), "تم تحميل طلباتك بنجاح", Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The only parameter is CLIENT_ID, which is 0 when no client is stored.
                params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(request);
    }


    public void GoBalance(View view) {
        Intent intent = new Intent(getApplicationContext(), BalanceActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the cart screen; the cart badge refreshes through getCountInCart when onRestart runs
     * on return.
     */
    public void goCartIn(View view) {
        Intent gocart = new Intent(getApplicationContext(), CartActivity.class);
        startActivity(gocart);
    }

    public void Faq(View view) {
        Intent intent = new Intent(getApplicationContext(), FaqActivity.class);
        startActivity(intent);
    }

    public void howToUse(View view) {
        String url = "" + sharedPreferences.getString("ADMIN_FORMATION_URL", "http://app.example/");
        String prefix = "http://";

        if (!url.startsWith(prefix) && !url.startsWith("https://")) {
            url = prefix + url;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request code 1 with RESULT_OK. The extras carry an Address under result and
        // a text under fullAddrese, and the coordinates are kept as strings in latitude and
        // longitude.
        if (resultCode == RESULT_OK && requestCode == 1) {
            Address address = (Address) data.getExtras().get("result");
            String fullAddress = data.getExtras().getString("fullAddrese");

            latitude = String.valueOf(address.getLatitude());
            longitude = String.valueOf(address.getLongitude());

            txtAddress.setText(fullAddress);
        }
    }

    /**
     * Refreshes the signed-in account by its phone number; without SESSION nothing is sent. A
     * no_data reply shows the exit-only dialog built in onCreate. Otherwise it queues
     * changeStateCommand, saves the profile fields, animates the balance, posts a notification
     * when the level rose, and shows the same dialog when cl_block is 1. Errors are ignored.
     */
    private void checkClient() {
        if (sharedPreferences.getBoolean("SESSION", false)) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/index.php/Store/selectInfoAccount", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (response.equalsIgnoreCase("no_data")) {
                        alertDialog = builder.create();
                        alertDialog.show();
                    } else {
                        // Queued before parsing, so the delivered-order dialogs are checked on
                        // every successful account refresh.
                        changeStateCommand();
                        try {
                            JSONObject object = new JSONArray(response).getJSONObject(0);
                            JSONArray jsonArray = object.getJSONArray("all_data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                int cl_type = jsonObject.getInt("cl_type");
                                int cl_block = jsonObject.getInt("cl_block");
                                int cl_mode_payment = jsonObject.getInt("cl_mode_payment");
                                String client = jsonObject.getString("client");
                                // The value is thrown away, but getString still throws when
                                // cl_name is missing, which ends the loop. The displayed name
                                // comes from the client field instead.
                                jsonObject.getString("cl_name");
                                String cl_address = jsonObject.getString("cl_address");
                                String cl_latitude = jsonObject.getString("cl_latitude");
                                String cl_longitude = jsonObject.getString("cl_longitude");
                                String cl_ccp = jsonObject.getString("cl_ccp");
                                String cl_balance = jsonObject.getString("cl_balance");
                                String cl_logo = jsonObject.getString("cl_logo");
                                cl_code = jsonObject.getString("cl_code");
                                cl_level = jsonObject.getInt("cl_level");
                                cl_order_delivered = jsonObject.getInt("cl_order_delivered");

                                // Compares against the level stored before this reply; the new
                                // level is saved below. A rise from 1 to 2 therefore notifies
                                // once, and the next refresh, comparing 2 with 2, does not.
                                if (cl_level > sharedPreferences.getInt("CL_LEVEL", 1)) {
                                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                                            .setAutoCancel(true)
                                            .setContentTitle(getString(R.string.congratulations))
                                            .setContentText(getString(R.string.congratulationsLevel) + "  " + cl_level)
                                            .setSmallIcon(R.drawable.ic_logo_v2)
                                            .setColor(getResources().getColor(R.color.color))
                                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                                            .setNumber(1)
                                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                            .setAutoCancel(true);
                                    NotificationManagerCompat.from(getApplicationContext()).notify(1, mBuilder.build());
                                }

                                // Replaces the name and avatar set in onCreate with the fresh
                                // values from this reply.
                                txtClientName.setText(client);
                                Glide.with(getApplicationContext()).load("https://api.example/Images/" + cl_logo + ".png").diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(false).into(circleImageClient);

                                editor.putString("CLIENT_NAME", client);
                                editor.putString("ADDRESS", cl_address);
                                editor.putString("LATITUDE_ADDRESS", cl_latitude);
                                editor.putString("LONGITUDE_ADDRESS", cl_longitude);
                                editor.putString("CL_CODE", cl_code);
                                editor.putInt("CL_LEVEL", cl_level);
                                editor.putString("CCP", cl_ccp);
                                editor.putInt("TYPE", cl_type);
                                editor.putInt("CL_ORDER_DELIVERED", cl_order_delivered);
                                editor.putInt("MODE_PAYMENT", cl_mode_payment);
                                // The balance text is parsed as a double and cut down by the int
                                // cast: 1250.75 animates up to 1250 over 750 ms.
                                animator2.setObjectValues(0, (int) Double.parseDouble(cl_balance));
                                animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        txtBalance.setText(String.valueOf(animation.getAnimatedValue()));
                                    }
                                });
                                animator2.setDuration(750);
                                animator2.start();

                                latitude = cl_latitude;
                                longitude = cl_longitude;
                                // One apply after all the puts saves the profile together;
                                // latitude and longitude are copied into the activity first.
                                editor.apply();

                                // Blocked accounts get the non-cancellable dialog whose only
                                // button closes the task.
                                if (cl_block == 1) {
                                    alertDialog = builder.create();
                                    alertDialog.show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params = new HashMap<>();
                    // Sent as text, empty when no phone is stored.
                    params.put("PHONE_NUMBER", "" + sharedPreferences.getString("PHONE_NUMBER", ""));
                    return params;
                }
            };
            RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Scans the running services reported by ActivityManager for one whose class name equals the
     * given class; Integer.MAX_VALUE asks for the whole list. On Android 8.0 and later,
     * getRunningServices reports only this app's own services, which is all this check needs.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * From the search page, Back returns to home and clears the search flag. From any other page
     * it closes the whole task instead of returning to an earlier activity.
     */
    @Override
    public void onBackPressed() {
        if (search) {
            layHomePage.setVisibility(View.VISIBLE);
            layOrderPage.setVisibility(View.GONE);
            laySearchPage.setVisibility(View.GONE);
            layMenuPage.setVisibility(View.GONE);
            layHomeActive.setVisibility(View.VISIBLE);
            layOrderActive.setVisibility(View.GONE);
            layMenuActive.setVisibility(View.GONE);
            layHome.setVisibility(View.GONE);
            layOrder.setVisibility(View.VISIBLE);
            laySearch.setVisibility(View.VISIBLE);
            layMenu.setVisibility(View.VISIBLE);
            search = false;

        } else {
            finishAffinity();
        }
    }

    /**
     * Badge-only version of the order request: same endpoint with STATE 0, counting entries with
     * state 1 and active 0 without touching the order list. no_data and errors both show 0.
     */
    void getCountInOrder() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/index.php/Store/selectOrder2", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.trim().equalsIgnoreCase("no_data")) {
                    txtConOrder.setText("0");
                } else {
                    nbrProductInOrder = 0;
                    try {
                        JSONObject object = new JSONArray(response).getJSONObject(0);
                        JSONArray jsonArray = object.getJSONArray("all_data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            int active = jsonObject.getInt("active");
                            int state = jsonObject.getInt("state");
                            if (state == 1 && active == 0) {
                                nbrProductInOrder++;
                            }
                        }
                        // Each call sets new values on the shared animator1 and restarts it, so
                        // the most recent reply decides the final number shown.
                        animator1.setObjectValues(0, nbrProductInOrder);
                        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                txtConOrder.setText(String.valueOf(animation.getAnimatedValue()));
                            }
                        });
                        animator1.setDuration(1000);
                        animator1.start();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                txtConOrder.setText("0");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                params.put("STATE", "" + 0);
                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Counts this client's notification entries with TYPE 1. The badge animates to the number of
     * all_data entries over 500 ms; no_data and errors show 0.
     */
    void getCountNotification() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/index.php/Store/selectNotificationBox", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.trim().equalsIgnoreCase("no_data")) {
                    txtConNotification.setText("0");
                } else {
                    try {
                        JSONObject object = new JSONArray(response).getJSONObject(0);
                        JSONArray jsonArray = object.getJSONArray("all_data");
                        animator3.setObjectValues(0, jsonArray.length());
                        animator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                txtConNotification.setText(String.valueOf(animation.getAnimatedValue()));
                            }
                        });
                        animator3.setDuration(500);
                        animator3.start();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                txtConNotification.setText("0");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                params.put("TYPE", "1");
                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Opens the profile editor; the name and avatar refresh through checkClient when onRestart
     * runs on return.
     */
    public void Profil(View view) {
        Intent intent = new Intent(getApplicationContext(), EditProfileActivity.class);
        startActivity(intent);
    }

    public void aboutUs(View view) {
        Intent intent = new Intent(getApplicationContext(), ValleycomActivity.class);
        startActivity(intent);
    }
    /**
     * Opens phone authentication; the same target is used by txtCheckAccess and by sign-out.
     */
    public void Register(View view) {
        Intent intent = new Intent(getApplicationContext(), AuthenticationPhoneActivity.class);
        startActivity(intent);
    }
    /**
     * Shares the invitation string, a newline and the stored ADMIN_YT value through any app that
     * accepts text/plain. When ADMIN_YT was never stored, the store page for this package is
     * appended instead.
     */
    public void AddUser(View view) {
        String invitation = getString(R.string.invitation);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, invitation + "\n" + sharedPreferences.getString("ADMIN_YT", "https://play.google.com/store/apps/details?id=" + getPackageName()));
        startActivity(intent);
    }
    /**
     * Loads search or sort results into the search grid. url selects the endpoint, key is sent as
     * KEY together with the stored CL_LEVEL, and retries reuse both. Unlike getProduct, entries
     * are also filtered here on the client. When none pass, the empty panel appears even though
     * the reply held data.
     */
    void getListProduct(final String url, final String key) {
        recyclerViewAdapterSearch = new RecyclerViewAdapterProduct(listItemSearch, this);
        recyclerViewSearch.setAdapter(recyclerViewAdapterSearch);
        connecting = checkInternetConnection.isConnectingToInternet();

        // Offline: shows the search retry panel, which calls this method again with the same url
        // and key once connected.
        if (!connecting) {
            layProSearch.setVisibility(View.GONE);
            layNoDataSearch.setVisibility(View.GONE);
            layStateSearch.setVisibility(View.GONE);
            layCheckSearch.setVisibility(View.VISIBLE);
            recyclerViewSearch.setVisibility(View.GONE);
            recyclerViewSearch.setEnabled(false);

            txtCheckSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connecting = checkInternetConnection.isConnectingToInternet();

                    if (connecting) {
                        layCheckSearch.setVisibility(View.GONE);
                        layNoDataSearch.setVisibility(View.GONE);
                        layStateSearch.setVisibility(View.GONE);
                        recyclerViewSearch.setVisibility(View.GONE);
                        layProSearch.setVisibility(View.VISIBLE);

                        getListProduct(url, key);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // no_data hides the idle hint and the grid and shows the empty panel.
                    if (response.trim().equalsIgnoreCase("no_data")) {
                        layProSearch.setVisibility(View.GONE);
                        layCheckSearch.setVisibility(View.GONE);
                        layStateSearch.setVisibility(View.GONE);
                        recyclerViewSearch.setVisibility(View.GONE);
                        recyclerViewSearch.setEnabled(false);
                        layNoDataSearch.setVisibility(View.VISIBLE);

                    } else {
                        layProSearch.setVisibility(View.GONE);
                        layCheckSearch.setVisibility(View.GONE);
                        layNoDataSearch.setVisibility(View.GONE);
                        layStateSearch.setVisibility(View.GONE);
                        recyclerViewSearch.setVisibility(View.VISIBLE);
                        recyclerViewSearch.setEnabled(true);
                        // The old results are cleared only once a reply other than no_data
                        // arrives.
                        listItemSearch.clear();

                        try {
                            JSONObject object = new JSONArray(response).getJSONObject(0);
                            JSONArray jsonArray = object.getJSONArray("all_data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                int family_id = jsonObject.getInt("family_id");
                                int marker_id = jsonObject.getInt("marker_id");
                                int product_id = jsonObject.getInt("product_id");
                                String sub_product_id = jsonObject.getString("sub_product_id");
                                String name = jsonObject.getString("name");
                                String reference = jsonObject.getString("reference");
                                String marker = jsonObject.getString("marker");
                                String family = jsonObject.getString("family");
                                String price = jsonObject.getString("price");
                                String image = jsonObject.getString("image");
                                jsonObject.getString("image_1");
                                jsonObject.getString("image_2");
                                jsonObject.getString("image_3");
                                String detail = jsonObject.getString("detail");
                                String detail_1 = jsonObject.getString("detail_1");
                                String detail_2 = jsonObject.getString("detail_2");
                                String detail_3 = jsonObject.getString("detail_3");
                                String commission = jsonObject.getString("commission");
                                String delivery_1 = jsonObject.getString("delivery_1");
                                String delivery_2 = jsonObject.getString("delivery_2");
                                String fb_link = jsonObject.getString("fb_link");
                                String state_stock = jsonObject.getString("state_stock");
                                int nbr_sub_product = jsonObject.getInt("nbr_sub_product");
                                String updated_at = jsonObject.getString("updated_at");
                                String created_at = jsonObject.getString("created_at");
                                // getInt throws for a missing or non-numeric pd, level or
                                // visibility, which ends the loop and skips notifyDataSetChanged.
                                int pd = jsonObject.getInt("pd");
                                int level = jsonObject.getInt("level");
                                int visibility = jsonObject.getInt("visibility");

                                // An entry is kept only when pd is 0, its level equals the stored
                                // CL_LEVEL and visibility is 1. With a stored level of 2, an entry
                                // with pd 0, level 2 and visibility 1 stays, while level 1 or pd 1
                                // drops it.
                                if (pd == 0 && level == sharedPreferences.getInt("CL_LEVEL", 1) && visibility == 1) {
                                    listItemSearch.add(new ListItemProduct(product_id, family_id, marker_id, nbr_sub_product, sub_product_id, name, reference, marker, family, detail, detail_1, detail_2, detail_3, price, commission, delivery_1, delivery_2, fb_link, image, state_stock, updated_at, created_at));
                                }
                            }
                            recyclerViewAdapterSearch.notifyDataSetChanged();

                            // Shows the empty panel instead of a blank grid when every entry was
                            // filtered out.
                            if (listItemSearch.size() == 0) {
                                layProSearch.setVisibility(View.GONE);
                                layCheckSearch.setVisibility(View.GONE);
                                layStateSearch.setVisibility(View.GONE);
                                recyclerViewSearch.setVisibility(View.GONE);
                                recyclerViewSearch.setEnabled(false);
                                layNoDataSearch.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    layProSearch.setVisibility(View.GONE);
                    layCheckSearch.setVisibility(View.VISIBLE);
                    layNoDataSearch.setVisibility(View.GONE);
                    layStateSearch.setVisibility(View.GONE);
                    recyclerViewSearch.setVisibility(View.GONE);
                    recyclerViewSearch.setEnabled(false);

                    txtCheckSearch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            connecting = checkInternetConnection.isConnectingToInternet();

                            if (connecting) {
                                layCheckSearch.setVisibility(View.GONE);
                                layNoDataSearch.setVisibility(View.GONE);
                                layStateSearch.setVisibility(View.GONE);
                                recyclerViewSearch.setVisibility(View.GONE);
                                layProSearch.setVisibility(View.VISIBLE);

                                getListProduct(url, key);
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params = new HashMap<>();
                    // The empty-string prefix turns the null key from sort into the text null.
                    params.put("KEY", "" + key);
                    params.put("CL_LEVEL", "" + sharedPreferences.getInt("CL_LEVEL", 1));
                    return params;
                }
            };
            RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Sends Config.VERSION and, when the reply is false, shows a non-cancellable dialog whose
     * button opens this package's store page. Offline, on a network error, or on any other reply,
     * nothing happens.
     */
    public void checkNewVersion() {
        connecting = checkInternetConnection.isConnectingToInternet();
        if (connecting) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/index.php/Store/checkNewVersion", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    if (response.trim().equalsIgnoreCase("false")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
                        builder.setTitle(getString(R.string.update));
                        builder.setMessage(getString(R.string.update_text));
                        builder.setCancelable(false);
                        builder.setPositiveButton(getString(R.string.update_continue), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                                startActivity(intent);
                            }
                        });
                        AlertDialog updateDialog = builder.create();
                        // show() throws BadTokenException when the activity's window is no longer
                        // valid. In that case a toast explains, and the store page opens directly.
                        try {
                            updateDialog.show();
                        } catch (WindowManager.BadTokenException e) {
                            Toast.makeText(getApplicationContext(), getString(R.string.update_text), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                            startActivity(intent);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params = new HashMap<>();
                    params.put("VERSION", Config.VERSION);
                    return params;
                }
            };
            RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
            requestQueue.add(stringRequest);
        }

    }

    /**
     * Checks the client's notifications. For each entry whose state is neither -1 nor -2, with
     * state_4 equal to 1 and st equal to 4, it shows a dialog with the commission credited and
     * reports state 5 for that notification. Several matches open several dialogs at once.
     */
    private void changeStateCommand() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/index.php/Store/selectAllNotification", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!response.trim().equalsIgnoreCase("no_data")) {
                    try {
                        JSONObject object = new JSONArray(response).getJSONObject(0);
                        JSONArray jsonArray = object.getJSONArray("all_data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            int notification_id = jsonObject.getInt("notification_id");
                            int state_4 = jsonObject.getInt("state_4");
                            int st = jsonObject.getInt("st");
                            int state = jsonObject.getInt("state");
                            String client_commission = jsonObject.getString("client_commission");

                            if (state != -1 && state != -2 && state_4 == 1 && st == 4) {
                                final Dialog dialog = new Dialog(DashboardActivity.this, R.style.dailog);
                                dialog.setContentView(R.layout.dialog_send_commend);
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                dialog.setCancelable(true);
                                dialog.setCanceledOnTouchOutside(true);

                                final TextView txtContantView = dialog.findViewById(R.id.txtContant);
                                final TextView txtView = dialog.findViewById(R.id.txt);
                                final TextView txtCreditView = dialog.findViewById(R.id.txtCredit);
                                final ImageView imgView = dialog.findViewById(R.id.img);

                                // The commission text is placed between literal words as it came
                                // from the server, without number formatting.
                                txtCreditView.setText(" + " + client_commission + " رصيد ");
                                txtCreditView.setVisibility(View.VISIBLE);
                                txtView.setText(getString(R.string.congratulations));
                                imgView.setImageDrawable(getResources().getDrawable(R.drawable.ic_purse));
                                txtContantView.setText("تم تسليم طلبك بنجاح");

                                Button btnSend = dialog.findViewById(R.id.btnSend);
                                btnSend.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                    }
                                });
                                dialog.show();
                                // Reported right after the dialog is shown, without waiting for
                                // the user to close it. Its reply is ignored.
                                updateStateNotification(notification_id, 5);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Posts a notification id and a new state; both the reply and any error are ignored.
     */
    private void updateStateNotification(final int notification_id, final int state) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/index.php/Store/updateStateNotification", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("NOTIFICATION_ID", "" + notification_id);
                params.put("STATE", "" + state);
                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Sums the quantity of every line in the cart identified by CLIENT_ID and LAST_COMMAND_ID,
     * then animates the cart badge from 0 to that sum; lines of 2 and 3 show 5. The counter is
     * reset before the request is queued, so the reply adds to 0.
     */
    void getCountInCart() {
        nbrProductInCart = 0;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/index.php/Store/selectCart", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.trim().equalsIgnoreCase("no_data")) {
                    txtConCart.setText("0");
                } else {
                    try {
                        JSONObject object = new JSONArray(response).getJSONObject(0);
                        JSONArray jsonArray = object.getJSONArray("all_data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            int quantity = jsonObject.getInt("quantity");
                            nbrProductInCart += quantity;
                        }
                        // The final number is set first and then overwritten by the animation
                        // while it runs from 0 up to the same number.
                        txtConCart.setText("" + nbrProductInCart);
                        animator.setObjectValues(0, nbrProductInCart);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                txtConCart.setText(String.valueOf(animation.getAnimatedValue()));
                            }
                        });
                        animator.setDuration(1000);
                        animator.start();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                txtConCart.setText("0");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                // LAST_COMMAND_ID comes from getCurrentCommandId; it is 0 before that reply and
                // again after sign-out.
                params.put("COMMAND_ID", "" + sharedPreferences.getInt("LAST_COMMAND_ID", 0));
                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }
}

/*
 * Shows one product with its text, a swipeable gallery, a video player, model choices and a
 * quantity picker priced live. It also shows the running order total and lets the user add the
 * product to the cart, share or copy it, open its links and download its media. Loading is a chain
 * of Volley POSTs in which each callback starts the next step: the order id, then the
 * sub-products, then the product, its view record and the quantity already in the cart, and from
 * the product the extra images. The callbacks fill activity fields (prices, stock limit, media
 * list, selected id) that the click handlers read later.
 */
package com.quarira;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ablanco.zoomy.Zoomy;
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
import com.quarira.Classes.CheckInternetConnection;
import com.quarira.Listitem.ListItemMedia;
import com.quarira.Listitem.ListItemProduct;
import com.quarira.Service.SingletonRequestQueue;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailProductActivity extends AppCompatActivity {
    /**
     * Product fields written by getProduct's reply. Each row of that reply overwrites them.
     * Sharing, copying, the download titles and the download folder read name, marker and
     * reference later.
     */
    String name, reference,marker,family ,price,detail,detail_1,detail_2,detail_3;
    TextView txtProductName, txtProductReference,txtProductMarker, txtMarker, txtProductDetail, txtProductMainCharacteristics,txtProductTechnicalDescription ;
    TextView txtProductSoldWithProduct, txtProductPriceMain, txtDa,txtAbout,txtMainCharacteristics,txtTechnicalDescription,txtSoldWithProduct,txtDa2,txtProductState;
    LinearLayout layProduct, layReview,layMarker ,layAttachment;
    /**
     * commission is the per-unit commission as the server's text, parsed and multiplied by the
     * quantity just like the price. yt_link is handed to the player as a video id, dw_link is
     * queued as the downloadable video, and fb_link and document are opened as addresses.
     */
    String commission,yt_link,image,image_1,image_2,image_3,dw_link,fb_link;
    TextView txtInfo;
    /**
     * Unit price text used by the plus and minus handlers and by the text watcher. Only
     * getProduct's reply sets it, so it stays null until then, and getQuantityProduct's reply
     * tests exactly that.
     */
    String priceCC;
    /**
     * Number of sub-products of the shown item, from getProduct. Above zero, the cart button
     * requires a model choice and the about and detail texts switch to their range wording.
     */
    int nbr_sub_product;

    /**
     * max is the highest quantity the plus button allows. getProduct sets it to the stock capped
     * at ten.
     */
    int min, max;
    /**
     * Product id sent to the cart. It starts equal to productId, and a tap on a model row replaces
     * it with that row's product id.
     */
    int selectedProductId = 0;
    int productId;
    List<ListItemProduct> listItemProduct = new ArrayList<>();
    LinearLayoutManager linearLayoutManager;
    GridLayoutManager gridLayoutManagerProduct;
    RecyclerView recyclerViewProduct;
    ProgressDialog progressDialog;
    RecyclerViewAdapterSubProduct recyclerViewAdapterSubProduct;
    DecimalFormat decimalFormat = new DecimalFormat("#,###.##");
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Mode of the cart button: 0 sends the add request and 1 opens the cart screen. It becomes 1
     * after a successful add of a product with no sub-products.
     */
    int type = 0;
    LinearLayout layInfo;
    Button btnAddToCard;
    MediaController mediaController;
    String document;
    YouTubePlayerView youTubePlayerView;
    ImageView imgAdd, imgMinus,imgFacebook;
    EditText editCon;
    RelativeLayout layPro,layDownload;

    ValueAnimator animator;
    TextView txtSubProduct, txtBalance, txtCommission;
    Boolean connecting;
    CheckInternetConnection checkInternetConnection;
    String state_stock;
    /**
     * Running sum of all sub-product name lengths. Once the list is read, it picks how many grid
     * columns the model chips get.
     */
    int countModel = 0;
    /**
     * select tells whether a model row has been tapped, and mPreviousIndex is that row's position.
     * Together they choose which row is drawn with the selected background.
     */
    boolean select = false;
    int mPreviousIndex = 0;

    //Slide
    MyViewPagerAdapter myViewPagerAdapter;
    /**
     * Media items for the pager, the dots and the download loop. getProduct adds the main images
     * and the video, and getImage appends the rest. The pager adapter is built over this same list
     * object.
     */
    List<ListItemMedia> listItemMedia = new ArrayList<>();
    TextView[] dots;
    LinearLayout dotsLayout;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is forced left-to-right whatever the device language, and the screen is
        // locked to portrait just below.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        setContentView(R.layout.activity_detail_product);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Data saved
        sharedPreferences = getSharedPreferences("DataSaved", MODE_PRIVATE);
        // The DataSaved preferences hold CLIENT_ID and LAST_COMMAND_ID. Most requests here read
        // them, with 0 when absent, and getCurrentCommandId writes LAST_COMMAND_ID through this
        // editor.
        editor = sharedPreferences.edit();

        checkInternetConnection = new CheckInternetConnection(getApplicationContext());
        connecting = checkInternetConnection.isConnectingToInternet();

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras; getInt gives 0 when PRODUCT_ID is missing. The
        // id is also the starting selection, which lets the cart check tell when no model has been
        // picked.
        productId = extras.getInt("PRODUCT_ID");
        selectedProductId = productId;

        progressDialog = new ProgressDialog(DetailProductActivity.this);
        progressDialog.setMessage(getString(R.string.response));
        progressDialog.setTitle(getString(R.string.in_progress));
        progressDialog.setCancelable(false);

        recyclerViewProduct = findViewById(R.id.recyclerViewProduct);
        // Fixed size tells RecyclerView that changes to the items do not change the list's own
        // bounds, so it can skip measuring the view again on each update.
        recyclerViewProduct.setHasFixedSize(true);
        txtProductName = findViewById(R.id.txtProductName);
        txtProductReference = findViewById(R.id.txtProductReference);
        txtProductMarker = findViewById(R.id.txtProductMarker);
        txtProductPriceMain = findViewById(R.id.txtProductPriceMain);
        txtMarker = findViewById(R.id.txtMarker);
        txtProductDetail = findViewById(R.id.txtProductDetail);
        txtAbout = findViewById(R.id.txtAbout);


        txtSoldWithProduct = findViewById(R.id.txtSoldWithProduct);
        txtProductSoldWithProduct = findViewById(R.id.txtProductSoldWithProduct);
        txtMainCharacteristics = findViewById(R.id.txtMainCharacteristics);
        txtProductMainCharacteristics = findViewById(R.id.txtProductMainCharacteristics);
        txtTechnicalDescription = findViewById(R.id.txtTechnicalDescription);

        txtProductTechnicalDescription = findViewById(R.id.txtProductTechnicalDescription);
        txtProductState= findViewById(R.id.txtProductState);
        txtSubProduct= findViewById(R.id.txtSubProduct);
        txtDa = findViewById(R.id.txtDa);
        txtInfo = findViewById(R.id.txtInfo);
        txtCommission = findViewById(R.id.txtCommission);
        txtBalance = findViewById(R.id.txtBalance);
        txtDa2= findViewById(R.id.txtDa2);
        mediaController = new MediaController(this);

        btnAddToCard = findViewById(R.id.btnAddToCard);
        layPro= findViewById(R.id.layPro);
        layDownload= findViewById(R.id.layDownload);
        layProduct = findViewById(R.id.layProduct);
        layAttachment=findViewById(R.id.layAttachment);
        layInfo = findViewById(R.id.layInfo);
        layReview=findViewById(R.id.layReview);

        layMarker = findViewById(R.id.layMarker);
        imgAdd = findViewById(R.id.imgAdd);
        imgMinus = findViewById(R.id.imgMinus);
        imgFacebook=findViewById(R.id.imgFacebook);
        editCon = findViewById(R.id.editCon);

        //viewPager
        viewPager = findViewById(R.id.view_pager);
        // The adapter is built now over the still-empty media list. It is attached to the pager
        // only in getImage's callbacks, after the list has been filled.
        myViewPagerAdapter = new MyViewPagerAdapter(getApplicationContext(), listItemMedia);
        //Dots

        dotsLayout = findViewById(R.id.layoutDots);

        //Get Key Command
        getCurrentCommandId();
        // Sum runs here with the order id already stored from an earlier run, or 0, because
        // getCurrentCommandId's reply, which refreshes that id, has not arrived yet. The total is
        // fetched again after each cart add and in onRestart.
        Sum(sharedPreferences.getInt("LAST_COMMAND_ID", 0));

        //Balance Animation
        animator = new ValueAnimator();

        youTubePlayerView = findViewById(R.id.youtube_player_view);
        // The player view follows the activity's lifecycle through this observer, so the library
        // can react when the screen stops or is destroyed.
        getLifecycle().addObserver(youTubePlayerView);


        layDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From Android 6, storage permission is checked at run time. The download then
                // goes through setPermission(1), which either downloads at once or asks first and
                // leaves the downloads to onRequestPermissionsResult. Older versions grant it at
                // install, so every media item is queued straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {setPermission(1);
                }else
                {
                    for (int i= 0 ; i <listItemMedia.size() ;i++){
                        DownloadFile(listItemMedia.get(i).getMedia(),listItemMedia.get(i).getMedia_type());

                    }
                    Toast.makeText(getApplicationContext(), "جار التحميل", Toast.LENGTH_LONG).show();

                }
            }
        });

        btnAddToCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A product with sub-products needs a model tapped first, because
                // selectedProductId is still productId, its start value, or 0 until a row is
                // chosen. Example: with nbr_sub_product 3 and no tap, the choose-option message
                // shows; after tapping the row of product 57, the request is sent with 57.
                if(nbr_sub_product > 0 && (( selectedProductId == 0 )||(selectedProductId == productId))){
                    Toast.makeText(getApplicationContext(),getString(R.string.choseOption),Toast.LENGTH_LONG).show();
                }else {
                    // type 1 means this screen has already added the item, so the button only
                    // opens the cart.
                    if(type==1){
                        startActivity(new Intent(getApplicationContext(), CartActivity.class));
                    }else {
                        // A new dialog is created for each send, and the callbacks below dismiss
                        // this one.
                        progressDialog = new ProgressDialog(DetailProductActivity.this);
                        progressDialog.setTitle(getString(R.string.response));
                        progressDialog.setMessage(getString(R.string.in_progress));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://shop.example/index.php/Shop/insertProductCart",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        // The server answers SUCCESS for a new order line and
                                        // UPDATED when the product was already in the order; any
                                        // other text means nothing changed. When the product has
                                        // sub-products, the button stays in add mode so another
                                        // model can be sent; otherwise it turns into open cart.
                                        // Sum refreshes the total shown.
                                        if (response.trim().equalsIgnoreCase("SUCCESS")) {
                                            progressDialog.dismiss();
                                                if (nbr_sub_product == 0) {
                                                    btnAddToCard.setText(getString(R.string.openCart));
                                                    type = 1;
                                                }
                                            Sum(sharedPreferences.getInt("LAST_COMMAND_ID", 0));
                                            Toast.makeText(getApplicationContext(), getString(R.string.addToCartProductMessSuccess), Toast.LENGTH_LONG).show();

                                        } else if (response.trim().equalsIgnoreCase("UPDATED")) {
                                            progressDialog.dismiss();
                                                if (nbr_sub_product == 0) {
                                                    btnAddToCard.setText(getString(R.string.openCart));
                                                    type = 1;
                                                }
                                               Sum(sharedPreferences.getInt("LAST_COMMAND_ID",0));
                                                Toast.makeText(getApplicationContext(), getString(R.string.addToCartProductMessUpdatedSuccess), Toast.LENGTH_LONG).show();
                                        } else {
                                            progressDialog.dismiss();
                                            btnAddToCard.setEnabled(true);
                                            Toast.makeText(getApplicationContext(), getString(R.string.no_change_has_been_made), Toast.LENGTH_LONG).show();

                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        progressDialog.dismiss();
                                        btnAddToCard.setEnabled(true);
                                        Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();
                                    }
                                }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {

                                Map<String, String> params = new HashMap<String, String>();
                                // CLIENT_ID and LAST_COMMAND_ID come from preferences, with 0 when
                                // absent. QUANTITY is the field's raw text, which the min-max
                                // filter limits while typing to numbers within the stock range.
                                params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                                params.put("LAST_COMMAND_ID", "" + sharedPreferences.getInt("LAST_COMMAND_ID", 0));
                                params.put("PRODUCT_ID", "" + selectedProductId);
                                params.put("QUANTITY", "" + editCon.getText().toString());

                                return params;
                            }
                        };
                        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
                        // A zero timeout and a retry count of -1 stop Volley from resending, so
                        // each tap sends the insert POST once.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        requestQueue.add(stringRequest);
                    }
                }
            }
        });


        imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The field is parsed again on each tap, and an empty or non-numeric field
                    // throws NumberFormatException, which is caught so the tap does nothing. With
                    // max 3 and the field at 3, the tap is ignored; at 2 it becomes 3, and a unit
                    // price of 1500 shows 4,500. Once editLunch has run, setting the text also
                    // fires the watcher, which writes the same totals.
                    if(Integer.parseInt(editCon.getText().toString().trim()) < max) {
                        int quantity = Integer.parseInt(editCon.getText().toString().trim()) + 1;
                        editCon.setText(quantity + "");
                        txtProductPriceMain.setText("" + decimalFormat.format((quantity * Double.parseDouble(priceCC))));
                        txtCommission.setText("" + decimalFormat.format((quantity * Double.parseDouble(commission))));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }
        });

        imgMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Only values of 2 or more are lowered, so this button never takes the
                    // quantity below 1.
                    if (((Integer.parseInt(editCon.getText().toString().trim()) >= 2))) {
                        int quantity = Integer.parseInt(editCon.getText().toString().trim()) - 1;
                        editCon.setText(quantity + "");
                        txtProductPriceMain.setText("" + decimalFormat.format((quantity * Double.parseDouble(priceCC))));
                        txtCommission.setText("" + decimalFormat.format((quantity * Double.parseDouble(commission))));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });


    }
//Get Single
    void getProduct(final int productId) {
        String URL = "https://shop.example/index.php/Shop/selectProductId";

        // Fetches the product by id. The reply is a JSON array whose first object holds all_data,
        // an array of product rows.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(response);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            JSONArray jsonArrayAllData = jsonObject.getJSONArray("all_data");
                            // Every row writes the same fields, so after the loop they hold the
                            // last row's values. Media items and a getImage call, however, are
                            // added once for each row.
                            for (int i = 0; i < jsonArrayAllData.length(); i++) {

                                JSONObject jsonObjectAllData = jsonArrayAllData.getJSONObject(i);
                                // Each get call throws JSONException when its key is absent, which
                                // jumps to the catch and leaves the loading layout showing. The
                                // two delivery reads keep no value, but they still require those
                                // keys to be present.
                                nbr_sub_product=jsonObjectAllData.getInt("nbr_sub_product");
                                name =  jsonObjectAllData.getString("name");
                                reference =  jsonObjectAllData.getString("reference");
                                marker =  jsonObjectAllData.getString("marker");
                                family = jsonObjectAllData.getString("family");
                                detail = jsonObjectAllData.getString("detail");
                                detail_1 =  jsonObjectAllData.getString("detail_1");
                                detail_2 = jsonObjectAllData.getString("detail_2");
                                detail_3 = jsonObjectAllData.getString("detail_3");
                                document = jsonObjectAllData.getString("document");
                                fb_link = jsonObjectAllData.getString("fb_link");
                                commission = jsonObjectAllData.getString("commission");
                                price = jsonObjectAllData.getString("price");
                                image = jsonObjectAllData.getString("image");
                                image_1 = jsonObjectAllData.getString("image_1");
                                image_2 = jsonObjectAllData.getString("image_2");
                                image_3 = jsonObjectAllData.getString("image_3");
                                state_stock = jsonObjectAllData.getString("state_stock");
                                yt_link = jsonObjectAllData.getString("yt_link");
                                dw_link = jsonObjectAllData.getString("dw_link");
                                jsonObjectAllData.getString("delivery_1");
                                jsonObjectAllData.getString("delivery_2");

                                // state_stock must be integer text. The quantity range is 1 up to
                                // the stock, capped at 10: stock 25 gives filter 1..10 and max 10,
                                // and stock 3 gives 1..3 and max 3. A stock of 0 gives filter
                                // bounds 1 and 0, which isInRange reads as 0..1.
                                if (Integer.parseInt(state_stock) >= 10){
                                    editCon.setFilters(new InputFilter[]{new InputFilterMinMax("1", "10")});
                                }else {
                                    editCon.setFilters(new InputFilter[]{new InputFilterMinMax("1", state_stock)});
                                }

                                if(Integer.parseInt(state_stock) < 10){
                                    max = Integer.parseInt(state_stock);
                                }else {
                                    max = 10;
                                }

                                // The totals start at one unit. priceCC is set only here, which is
                                // how getQuantityProduct's reply tells whether this reply came
                                // first.
                                txtProductName.setText(name);
                                txtCommission.setText(decimalFormat.format(Double.parseDouble(commission)) + "");
                                txtProductPriceMain.setText(decimalFormat.format(Double.parseDouble(price)) + "");
                                priceCC = price;
                                // A quantity that the cart reply has already put in the field is
                                // priced again through the watcher attached with it.
                                editCon.setText(editCon.getText().toString());

                                // A JSON null reads back through getString as the text null in
                                // Android's org.json. These checks therefore hide a row both when
                                // the server sends null and when it sends that word.
                                if (reference.trim().equalsIgnoreCase("null")) {
                                    txtProductReference.setVisibility(View.GONE);
                                } else {
                                    txtProductReference.setText(reference);
                                }

                                if (document.trim().equalsIgnoreCase("null")) {
                                    layAttachment.setVisibility(View.GONE);
                                } else {
                                    layAttachment.setVisibility(View.VISIBLE);

                                }

                                // The video id is loaded and played once the player reports ready.
                                // With no video, the player view is hidden.
                                if (!yt_link.trim().equalsIgnoreCase("null")) {
                                    youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                                        @Override
                                        public void onReady(YouTubePlayer youTubePlayer) {
                                            String videoId = yt_link;
                                            youTubePlayer.loadVideo(videoId, 0);
                                            youTubePlayer.play();
                                        }
                                    });
                                } else {

                                    youTubePlayerView.setVisibility(View.GONE);
                                }

                                // The brand row is hidden when the brand is the literal
                                // placeholder sans marque.
                                if (marker.trim().equalsIgnoreCase("sans marque")) {
                                    layMarker.setVisibility(View.GONE);
                                } else {
                                    txtProductMarker.setText(marker);
                                }

                                // The main image is always the first page, and image_1 to image_3
                                // follow when they are not NULL. Each name becomes a full address
                                // by adding the server's image folder and .png.
                                listItemMedia.add(new ListItemMedia("https://shop.example/Images/" + image + ".png",0));
                                if (!image_1.trim().equalsIgnoreCase("NULL")) {
                                    listItemMedia.add(new ListItemMedia("https://shop.example/Images/" + image_1 + ".png",0));

                                }
                                if (!image_2.trim().equalsIgnoreCase("NULL")) {
                                    listItemMedia.add(new ListItemMedia("https://shop.example/Images/" + image_2 + ".png",0));
                                }
                                if (!image_3.trim().equalsIgnoreCase("NULL")) {
                                    listItemMedia.add(new ListItemMedia("https://shop.example/Images/" + image_3 + ".png",0));
                                }

                                // Volley delivers replies on the main thread, so getImage's reply
                                // can arrive only after this callback returns. The video added
                                // just below therefore sits before the images getImage appends.
                                // Example: main image, image_1, video, then two extra images gives
                                // five items in that order.
                                getImage(productId);

                                if (!dw_link.trim().equalsIgnoreCase("NULL")) {
                                    listItemMedia.add(new ListItemMedia(dw_link,1));
                                }



                                if(nbr_sub_product>0){
                                    txtAbout.setText(getString(R.string.about_gamme));
                                }
                                // Without a detail text, a range product shows the range
                                // placeholder and a single product the plain one.
                                if (detail.trim().equalsIgnoreCase("null")) {
                                    if(nbr_sub_product>0){
                                        txtProductDetail.setText(getString(R.string.without_gamme_detail));
                                    }else {
                                        txtProductDetail.setText(getString(R.string.without_detail));
                                    }
                                } else {
                                    txtProductDetail.setText(detail);
                                }

                                if (detail_1.trim().equalsIgnoreCase("null")) {
                                    txtMainCharacteristics.setVisibility(View.GONE);
                                    txtProductMainCharacteristics.setVisibility(View.GONE);
                                } else {
                                    txtProductMainCharacteristics.setText(detail_1);
                                }

                                if (detail_2.trim().equalsIgnoreCase("null")) {
                                    txtTechnicalDescription.setVisibility(View.GONE);
                                    txtProductTechnicalDescription.setVisibility(View.GONE);
                                } else {
                                    txtProductTechnicalDescription.setText(detail_2);
                                }

                                if (detail_3.trim().equalsIgnoreCase("null")) {
                                    txtSoldWithProduct.setVisibility(View.GONE);
                                    txtProductSoldWithProduct.setVisibility(View.GONE);
                                } else {
                                    txtProductSoldWithProduct.setText(detail_3);
                                }

                                // When out of stock, the quantity section and the cart button are
                                // hidden. The out-of-stock label shows only for a product without
                                // sub-products, since model chips carry their own stock styling.
                                if (Integer.parseInt(state_stock.trim()) == 0) {
                                    if(nbr_sub_product ==0) {
                                        txtProductState.setVisibility(View.VISIBLE);
                                    }
                                    layReview.setVisibility(View.GONE);
                                    btnAddToCard.setVisibility(View.GONE);

                                }
                            }

                            // Reached only when the whole reply parsed; the loading layout is then
                            // swapped for the product layout.
                            layPro.setVisibility(View.GONE);
                            layProduct.setVisibility(View.VISIBLE);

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

                Map<String, String> params = new HashMap<String, String>();
                params.put("PRODUCT_ID","" + productId);

                return params;
            }
        };

        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);

        //Attachment
        layAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    String url = "" + document ;
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;
                    Intent myIntent = new Intent(Intent.ACTION_VIEW);
                    myIntent.setData(Uri.parse(url));
                    startActivity(myIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(),getString(R.string.url_invalid),Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Click handler from the layout; it goes back just as the system back key does.
     */
    public void layBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void layShare(View view) {

        // Shares plain text: name and brand, the reference line, and a store link built from this
        // app's package name.
        String shareText = name + " " + marker + "\n" + "Réf.: " + reference;
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, shareText +  "\n\n"+ "https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(i);
    }


//View single Product
    private void viewProduct(final int productId) {

        // Posts the client and product ids. Both the reply and any error are ignored, so the
        // result never changes the screen.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://shop.example/index.php/Shop/viewProduct",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("CLIENT_ID","" + sharedPreferences.getInt("CLIENT_ID",0));
                params.put("PRODUCT_ID","" + productId);

                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }


//Get Sub Product
    private void getSubProduct() {

        // The adapter is attached before the request, so the list exists even when the reply is
        // no_data. It wraps the same listItemProduct list that the reply fills.
        recyclerViewAdapterSubProduct = new RecyclerViewAdapterSubProduct(listItemProduct, this);
        recyclerViewProduct.setAdapter(recyclerViewAdapterSubProduct);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://shop.example/index.php/Shop/selectSubProduct2",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        // The literal no_data reply means there are no sub-products: the model
                        // list stays hidden and the product loads directly. Otherwise the same
                        // three loads run once the list and its grid are set up.
                        if (response.trim().equalsIgnoreCase("no_data")) {

                            viewProduct(productId);
                            getProduct(productId);
                            getQuantityProduct(productId);
                        } else {
                            txtSubProduct.setVisibility(View.VISIBLE);
                            recyclerViewProduct.setVisibility(View.VISIBLE);
                            recyclerViewProduct.setEnabled(true);

                            // The list is emptied before refilling so that a repeated reply does
                            // not duplicate rows.
                            listItemProduct.clear();
                            int product_id;
                            int family_id;
                            int marker_id;
                            String name;
                            String reference;
                            String marker;
                            String family;
                            int pd ;

                            String detail_1, detail_2, detail_3, price, delivery_1, delivery_2,
                                    created_at, updated_at, image, commission, fb_link;
                            int nbr_sub_product;
                            String sub_product_id;
                            String state_stock;
                            JSONArray jsonArray = null;
                            try {
                                jsonArray = new JSONArray(response);
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                JSONArray jsonArrayAllData = jsonObject.getJSONArray("all_data");

                                for (int i = 0; i < jsonArrayAllData.length(); i++) {

                                    JSONObject jsonObjectAllData = jsonArrayAllData.getJSONObject(i);
                                    family_id= jsonObjectAllData.getInt("family_id");
                                    marker_id= jsonObjectAllData.getInt("marker_id");
                                    product_id= jsonObjectAllData.getInt("product_id");
                                    sub_product_id= jsonObjectAllData.getString("sub_product_id");
                                    name = jsonObjectAllData.getString("name");
                                    reference = jsonObjectAllData.getString("reference");
                                    marker = jsonObjectAllData.getString("marker");
                                    family = jsonObjectAllData.getString("family");
                                    price = jsonObjectAllData.getString("price");
                                    image = jsonObjectAllData.getString("image");
                                    jsonObjectAllData.getString("image_1");
                                    jsonObjectAllData.getString("image_2");
                                    jsonObjectAllData.getString("image_3");
                                    detail_1 = jsonObjectAllData.getString("detail_1");
                                    detail_2 = jsonObjectAllData.getString("detail_2");
                                    detail_3 = jsonObjectAllData.getString("detail_3");
                                    commission = jsonObjectAllData.getString("commission");
                                    delivery_1=jsonObjectAllData.getString("delivery_1");
                                    delivery_2 = jsonObjectAllData.getString("delivery_2");
                                    fb_link =jsonObjectAllData.getString("fb_link");
                                    state_stock = jsonObjectAllData.getString("state_stock");
                                    nbr_sub_product =  jsonObjectAllData.getInt("nbr_sub_product");
                                    updated_at =  jsonObjectAllData.getString("updated_at");
                                    created_at = jsonObjectAllData.getString("created_at");
                                    pd=  jsonObjectAllData.getInt("pd");

                                    // Only rows whose pd is 0 become model chips, but every row
                                    // counts toward the name-length average below. The detail
                                    // passed is the activity field, because this loop reads no
                                    // detail key.
                                    if(pd==0){

                                        listItemProduct.add(new ListItemProduct(
                                                product_id,family_id,marker_id,nbr_sub_product,sub_product_id,name, reference, marker, family,
                                                DetailProductActivity.this.detail,detail_1, detail_2, detail_3, price, commission,delivery_1,delivery_2, fb_link,image,state_stock ,
                                                updated_at, created_at
                                        ));
                                    }
                                    countModel = countModel + name.length();

                                }
                                // The column count follows the average name length, using integer
                                // division. Names S, M, L and XL sum to 5 over 4 rows, an average
                                // of 1, which gives 7 columns. An average of 3 gives 5, an average
                                // of 6 gives 4, and anything above 7 gives 2.
                                if((countModel/jsonArrayAllData.length())<=2){
                                    linearLayoutManager = new GridLayoutManager(getApplicationContext(),7);
                                }else if((countModel/jsonArrayAllData.length())<=4){
                                    linearLayoutManager = new GridLayoutManager(getApplicationContext(),5);
                                }else if((countModel/jsonArrayAllData.length())<=7){
                                    linearLayoutManager = new GridLayoutManager(getApplicationContext(),4);
                                }else {
                                    linearLayoutManager = new GridLayoutManager(getApplicationContext(),2);
                                }
                                recyclerViewProduct.setLayoutManager(linearLayoutManager);
                                recyclerViewAdapterSubProduct.notifyDataSetChanged();

                                getProduct(productId);
                                viewProduct(productId);
                                getQuantityProduct(productId);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("PRODUCT_ID","" + productId);

                return params;
            }
        };

        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }



//Facebook
    public void facebook(View view) {

        try {
            String url = "" + fb_link ;
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url;
            Intent myIntent = new Intent(Intent.ACTION_VIEW);
            myIntent.setData(Uri.parse(url));
            startActivity(myIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(),getString(R.string.url_invalid),Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }



//Open Cart
    public void CartMove(View view) {
        startActivity(new Intent(getApplicationContext(), CartActivity.class));
    }


    /**
     * Lists the sub-products as selectable chips. Tapping one sets the activity's
     * selectedProductId, which the cart button sends.
     */
    class RecyclerViewAdapterSubProduct extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ListItemProduct> listItemProduct;
        Context context;
        int previousPosition = 0;
        public RecyclerViewAdapterSubProduct(List<ListItemProduct> listItemProduct, Context context) {
            this.listItemProduct = listItemProduct;
            this.context = context;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sub_product, parent, false);
            RecyclerViewAdapterSubProduct.MenuItemViewHolder menuItemViewHolder = new RecyclerViewAdapterSubProduct.MenuItemViewHolder(view);
            return menuItemViewHolder;

        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            RecyclerViewAdapterSubProduct.MenuItemViewHolder _holder = (RecyclerViewAdapterSubProduct.MenuItemViewHolder) holder;

            _holder.txtModel.setText(listItemProduct.get(position).getName());

            _holder.layModel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click writes the activity's selection and then asks for a full rebind.
                    // Rebinding happens in a later layout pass, so select is already true when
                    // rows redraw, and only the tapped row gets the selected background.
                    selectedProductId = listItemProduct.get(position).getProduct_id();
                    mPreviousIndex = position;
                    notifyDataSetChanged();
                    select = true;
                }
            });


            // Both branches apply the same stock styling because recycled holders keep the
            // previous row's look. Out-of-stock rows get red struck-through text and a disabled
            // chip, which no longer fires its click; other rows have all three undone. Only the
            // background marks the selection. state_stock must be integer text for parseInt.
            if (select == true && mPreviousIndex == position) {

                    if(Integer.parseInt(listItemProduct.get(position).getState_stock())==0){
                        _holder.txtModel.setTextColor(Color.RED);
                        _holder.layModel.setEnabled(false);
                        _holder.txtModel.setPaintFlags(_holder.txtModel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    }else {
                        //Black
                        _holder.txtModel.setTextColor(Color.BLACK);
                        _holder.layModel.setEnabled(true);
                        _holder.txtModel.setPaintFlags(_holder.txtModel.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
                    }
                    _holder.txtModel.setBackground(getResources().getDrawable(R.drawable.round_con_selected));
                } else {
                    if(Integer.parseInt(listItemProduct.get(position).getState_stock())==0){
                        _holder.txtModel.setTextColor(Color.RED);
                        _holder.layModel.setEnabled(false);
                        _holder.txtModel.setPaintFlags(_holder.txtModel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    }else {
                        //Black
                        _holder.txtModel.setTextColor(Color.BLACK);
                        _holder.layModel.setEnabled(true);
                        _holder.txtModel.setPaintFlags(_holder.txtModel.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
                    }

                    _holder.txtModel.setBackground(getResources().getDrawable(R.drawable.round_con));
            }

            previousPosition = position;
        }

        @Override
        public int getItemCount() {
            return listItemProduct != null ? listItemProduct.size() : 0;
        }

        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {

            TextView txtModel;
            LinearLayout layModel;


            public MenuItemViewHolder(View mView) {
                super(mView);
                txtModel = mView.findViewById(R.id.txtModel);
                layModel = mView.findViewById(R.id.layModel);

            }
        }
    }

//Download Image and Video
    void DownloadFile(String fileDown , int typeD) {

        // Images (type 0) and videos (type 1) are saved under Downloads, in a folder path made of
        // the app name, Images and the product reference. The file name is the MD5 of the media
        // address, so the same address always maps to the same file. Other types are skipped.
        if (typeD == 0) {
            String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                    +"/"+getString(R.string.app_name)+"/Images/"+reference+"/" + md5(fileDown) +".png";
            File file = new File(destination);
            // The parent folders are created first because the request writes to this exact file
            // path.
            file.getParentFile().mkdirs();

            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

            Uri uri = Uri.parse(fileDown);

            DownloadManager.Request request = new DownloadManager.Request(uri);

            request.setTitle("Image de produit " + name);
            request.setDescription("Téléchargement");


            // The system notification stays visible while downloading and remains after
            // completion.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            request.setDestinationUri(Uri.fromFile(file));


            dm.enqueue(request);
        }else if(typeD == 1) {

            //DownLoad Video
            String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                    +"/"+getString(R.string.app_name)+"/Images/"+reference+"/"  + md5(fileDown) +".mp4";
            // Videos go into the same Images folder, with the mp4 extension.
            File file = new File(destination);
            file.getParentFile().mkdirs();

            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

            Uri uri = Uri.parse(fileDown);

            DownloadManager.Request request = new DownloadManager.Request(uri);

            request.setTitle("Video de produit " + name);
            request.setDescription("Téléchargement");


            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            request.setDestinationUri(Uri.fromFile(file));


            dm.enqueue(request);
        }

    }
    /**
     * Hex MD5 of the string's bytes. It is used here only to build file names from the media's address.
     */
    private String md5(String s) {
        MessageDigest digest;
        String hash = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++) {
                // Adding 0x100 to the unsigned byte gives three hex digits, and substring(1) drops
                // the leading 1, so each byte always becomes two digits. Byte 0x0a gives 10a and
                // then 0a; byte 0xff gives 1ff and then ff.
                hexString.append(Integer.toString((messageDigest[i] & 0xff) + 0x100, 16).substring(1));
            }
            hash = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // If MD5 is unavailable, the catch leaves hash null and null is returned.
        return hash;
    }

//Permission for download
    public void setPermission(int typ) {
        // Downloads start only when both read and write storage are granted. Otherwise both are
        // requested with code 1, and the downloads wait for onRequestPermissionsResult. typ 1 is
        // the only value that downloads here.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            if(typ == 1) {
                Toast.makeText(getApplicationContext(), "جار التحميل", Toast.LENGTH_LONG).show();
                for (int i= 0 ; i <listItemMedia.size() ;i++){

                    DownloadFile(listItemMedia.get(i).getMedia(),listItemMedia.get(i).getMedia_type());
                }
            }

        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Both results must be granted under code 1. A denial, or a cancelled dialog that returns
        // an empty array, downloads nothing.
        if (requestCode == 1 && grantResults.length == 2) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "جار التحميل", Toast.LENGTH_LONG).show();
                for (int i= 0 ; i <listItemMedia.size() ;i++){
                    DownloadFile(listItemMedia.get(i).getMedia(),listItemMedia.get(i).getMedia_type());
                }
            }
        }

    }


//Copy Title
    public void CopyText(View view) {
        // Puts the product name on the clipboard under the label PRODUIT BOUTIQUE. CopyTitle below
        // does the same, and both are layout click handlers.
        ClipboardManager myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData myClip = ClipData.newPlainText("PRODUIT BOUTIQUE",name);
        myClipboard.setPrimaryClip(myClip);
        Toast.makeText(getApplicationContext(), getString(R.string.copyMess),Toast.LENGTH_SHORT).show();
    }

    public void CopyTitle(View view) {
        ClipboardManager myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData myClip = ClipData.newPlainText("PRODUIT BOUTIQUE",name);
        myClipboard.setPrimaryClip(myClip);
        Toast.makeText(getApplicationContext(), getString(R.string.copyMess),Toast.LENGTH_SHORT).show();
    }

    //view Pager
    public class MyViewPagerAdapter extends PagerAdapter {
        /**
         * This is the activity's listItemMedia, so items appended before the adapter is attached
         * are all counted.
         */
        private List<ListItemMedia> media_list;
        private Context context;


        public MyViewPagerAdapter(Context context, List<ListItemMedia> media_list) {
            this.context = context;
            this.media_list = media_list;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            final ImageView imageView = new ImageView(context);
             // Only image items (type 0) get a page view here. Zoomy adds pinch-to-zoom on the
             // image, and Glide loads the address into it.
             if (media_list.get(position).getMedia_type() == 0){
                 imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                 Zoomy.Builder builder = new Zoomy.Builder(DetailProductActivity.this)
                         .target(imageView);
                 builder.register();
                 // Glide keeps the fetched original on disk and leaves memory caching on. Both
                 // listener methods return false, so Glide still handles the result itself.
                 Glide.with(getApplicationContext())
                         .load(media_list.get(position).getMedia())
                         .listener(new RequestListener<Drawable>() {
                             @Override
                             public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean first) {
                                 return false;
                             }

                             @Override
                             public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean first) {
                                 return false;
                             }
                         })
                         .diskCacheStrategy(DiskCacheStrategy.DATA)
                         .skipMemoryCache(false)
                         .into(imageView);
                 container.addView(imageView);
                 return imageView;
            }

            return null;
        }

        @Override
        public int getCount() {
            // Counts the activity's list, which is the same object as media_list.
            return listItemMedia.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            // instantiateItem returns the page view itself as the key, so an identity check
            // matches a page to its view.
            return v == obj;
        }
    }

    /**
     * Rebuilds one bullet per media item. All dots take the inactive colour at index currentPage,
     * and the current one the active colour at that index, so both colour arrays need an entry for
     * every page index. With three items and page 1, three bullets show and the middle one is
     * active.
     */
    private void addBottomDots(int currentPage) {
        dots = new TextView[listItemMedia.size()];

        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            // &#8226; is the HTML bullet entity.
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(24);
            dots[i].setTextColor(colorsInactive[currentPage]);
            dotsLayout.addView(dots[i]);
        }

        // With an empty media list there are no dots, and this guard keeps index currentPage from
        // being read.
        if (dots.length > 0)
            dots[currentPage].setTextColor(colorsActive[currentPage]);
    }

    /**
     * Returns the pager's current index shifted by i; for example, i = 1 with page 2 showing gives
     * 3.
     */
    private int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }

//Limite Picker Value
    class InputFilterMinMax implements InputFilter {

        private int min;
        private int max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        /**
         * The string form parses its bounds and throws NumberFormatException on non-numeric text.
         * The bounds may come in either order, since isInRange accepts both.
         */
        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // The candidate is the text the field would hold, the inserted text in place of
                // the replaced part. With range 1..10 and "1" in the field, typing "0" after it
                // gives 10 and is kept (null), while typing "5" gives 15 and is dropped (""). Any
                // non-numeric result is dropped as well.
                int input = Integer.parseInt("" + dest.subSequence(0, dstart) + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException nfe) {
            }
            return "";
        }

        private boolean isInRange(int a, int b, int c) {
            // With (1, 10) the accepted range is 1..10, and with (1, 0) it is 0..1; both ends are
            // inclusive.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }

//getQuantityProduct
    private void getQuantityProduct(final int productId) {

        // Asks for the quantity of this product already in the current order. A non-empty reply is
        // that quantity, so the button shows the update label and the field takes the reply. An
        // empty reply starts the field at 1.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://shop.example/index.php/Shop/selectQuantityProduct",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (!response.trim().equalsIgnoreCase("")) {
                            btnAddToCard.setText(getString(R.string.update));
                            editCon.setText("" + response);
                        }else {
                            editCon.setText("1");
                        }
                        // The watcher is attached after the first setText, so that setText does
                        // not run it. The next line prices the field only if getProduct has
                        // already replied.
                        editLunch();
                        // Once the product has loaded, the quantity shown is priced through the
                        // watcher; else getProduct's reply prices it.
                        if (priceCC != null) editCon.setText(editCon.getText().toString());

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error, the field starts at 1 and the watcher is attached;
                        // getProduct's reply then supplies the first price.
                        editCon.setText("1");
                        editLunch();
               }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("CLIENT_ID","" + sharedPreferences.getInt("CLIENT_ID",0));
                params.put("LAST_COMMAND_ID","" + sharedPreferences.getInt("LAST_COMMAND_ID",0));
                params.put("PRODUCT_ID","" + productId);

                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    //EditText Change Lunch
    void editLunch(){

        // Each call attaches one more watcher, and here it runs once per getQuantityProduct reply.
        // On any non-empty change, price and commission are recomputed from the field: quantity 2
        // with unit price 999.5 shows 1,999, as the #,###.## pattern drops trailing zeros.
        editCon.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An empty field is skipped, so clearing it while typing does not reach parseInt.
                if (!charSequence.toString().trim().isEmpty()) {
                    txtProductPriceMain.setText("" + decimalFormat.format((Integer.parseInt(editCon.getText().toString().trim()) *
                            Double.parseDouble(priceCC))));
                    txtCommission.setText("" + decimalFormat.format((Integer.parseInt(editCon.getText().toString().trim()) *
                            Double.parseDouble(commission))));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }


        });


    }

//get current Id Commande
    private void getCurrentCommandId() {

        // Fetches the client's current order id. Only the success path continues to getSubProduct,
        // so nothing else loads before an id arrives.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://shop.example/index.php/Shop/selectCurrentCommandId",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The id is stored before getSubProduct runs, so the quantity lookup and
                        // later cart adds read the fresh value. The reply must be integer text for
                        // parseInt.
                        editor.putInt("LAST_COMMAND_ID",Integer.parseInt(response));
                        editor.apply();
                        getSubProduct();


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Retries three seconds after each error, while the screen is open, until
                        // an id arrives. Nothing else on the screen loads before that, since
                        // getSubProduct is only called from the success path.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()) getCurrentCommandId();
                            }
                        }, 3000);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("CLIENT_ID","" + sharedPreferences.getInt("CLIENT_ID",0));

                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

//getSum
    @Override
    protected void onRestart() {
        super.onRestart();
        // When the user comes back to this screen, for example from the cart, the total is fetched
        // again with the stored order id.
        Sum(sharedPreferences.getInt("LAST_COMMAND_ID", 0));
    }

    /**
     * A first SumCommand request checks the total. The text NULL shows 0; otherwise the same
     * request is sent again, and its reply drives the animation.
     */
    private void Sum(final int command_id) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://shop.example/index.php/Shop/SumCommand",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        if(response.trim().equalsIgnoreCase("NULL")){
                            txtBalance.setText("0");
                        }else {
                            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://shop.example/index.php/Shop/SumCommand",
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {

                                            if (response.trim().equalsIgnoreCase("NULL") || response.trim().isEmpty()) {
                                                txtBalance.setText("0");

                                            } else
                                            {
                                                // Animates from the number now shown to the whole
                                                // part of the reply over one second: shown 1200 and
                                                // reply 3450.75 count up to 3450. parseInt reads the
                                                // shown text, so it must be an integer.
                                                animator.setObjectValues(Integer.parseInt(txtBalance.getText().toString()), (int) Double.parseDouble(response));
                                                txtDa2.setText(getString(R.string.da));

                                                // The same animator is reused by every Sum call, so
                                                // old listeners are removed first; otherwise each
                                                // call would add one more listener writing the
                                                // balance.
                                                animator.removeAllUpdateListeners();
                                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                                                    @Override
                                                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                                        txtBalance.setText(String.valueOf(valueAnimator.getAnimatedValue()));

                                                    }
                                                });
                                                animator.setDuration(1000);
                                                animator.start();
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

                                    Map<String, String> params = new HashMap<String, String>();

                                    params.put("COMMAND_ID", "" + command_id);
                                    return params;
                                }
                            };

                            RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
                            requestQueue.add(stringRequest);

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

                Map<String, String> params = new HashMap<String, String>();

                params.put("COMMAND_ID", "" + command_id);
                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    private void getImage(final int productId) {

        // Fetches the extra images for the product and appends them to the media list, then
        // attaches the pager, dots and page listener. This happens for a no_data reply, a parsed
        // list and an error, so the media from getProduct appear; a reply that fails to parse
        // skips it.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://shop.example/index.php/Shop/selectImage",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (response.trim().equalsIgnoreCase("no_data")) {
                            addBottomDots(0);
                            viewPager.setAdapter(myViewPagerAdapter);
                            viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
                        } else {

                            String image;
                            JSONArray jsonArray = null;

                            try {
                                jsonArray = new JSONArray(response);
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                JSONArray jsonArrayAllData = jsonObject.getJSONArray("all_data");

                                for (int i = 0; i < jsonArrayAllData.length(); i++) {

                                    JSONObject jsonObjectAllData = jsonArrayAllData.getJSONObject(i);
                                    image = jsonObjectAllData.getString("image");

                                    listItemMedia.add(new ListItemMedia("https://shop.example/Images/" + image + ".png",0));

                                }
                                addBottomDots(0);
                                viewPager.setAdapter(myViewPagerAdapter);
                                viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The pager still shows the media getProduct already added.
                        addBottomDots(0);
                        viewPager.setAdapter(myViewPagerAdapter);
                        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("PRODUCT_ID","" + productId);

                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);

    }
    //  page change listener
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Redraws the dots on each page change so that the active dot follows the page.
            addBottomDots(position);


        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };


}

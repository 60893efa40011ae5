/*
 * Builds a shop screen that loads two lists from one server endpoint and sends taps on to other
 * shop screens. onCreate binds the views and, when online, sends one request for special-sale rows
 * (status get_special_sell) and one for product groups (status get_thing_group). Both callbacks
 * read a result/data envelope on the main thread and store the parsed rows in fields. Type 1
 * special rows fill a horizontal list, and types 2 to 9 each give one banner URL that
 * handlePicasso loads. Click handlers later read those stored arrays, and launched screens report
 * back through onActivityResult with result code 444.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.shop;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.squareup.picasso.Picasso;

import ir.zendalio.ati_school_student.Class.Connection;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.MySnackbar;
import ir.zendalio.ati_school_student.Class.myVolley;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.shop.allList_category.AllCategory;
import ir.zendalio.ati_school_student.new_ui.menu.homee.shop.allProduct_category.Products;
import ir.zendalio.ati_school_student.new_ui.menu.homee.shop.categoty.CategoryAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.shop.categoty.ModelCategory;
import ir.zendalio.ati_school_student.new_ui.menu.homee.shop.factor.Factor;
import ir.zendalio.ati_school_student.new_ui.menu.homee.shop.sabadeKharid.SabadeKharid;
import ir.zendalio.ati_school_student.new_ui.menu.homee.shop.special.AdapterSpecial;
import ir.zendalio.ati_school_student.new_ui.menu.homee.shop.special.ModelSpecial;
import ir.zendalio.ati_school_student.new_ui.menu.homee.shop.special.special_all.SpecialAll;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;

public class Shop extends AppCompatActivity{

    TextView txt_special_all, txt_category_all;
    /**
     * handler and runnable hold the one pending delayed error toast shared by all eight banner
     * listeners. A new failure in any of them cancels the pending toast before posting its own.
     */
    Handler handler;
    Runnable runnable;
    CategoryAdapter categoryAdapter;
    LinearLayoutManager layoutManager;
    RecyclerView list_special, listview_Category;
    /**
     * user_id is read from shared preferences in onCreate and passed to both requests. For each
     * type N from 2 to 9, img_url_typeN is set by the special response and used only by
     * handlePicasso. The other four strings for that N are filled by that type's banner click
     * handler just before it opens the detail screen.
     */
    String user_id,thing__id_type2, consumer_price_type2, price_type2, img_url_type2, name_type2, image_type2;
    String thing__id_type3, consumer_price_type3, price_type3, img_url_type3, name_type3, image_type3;
    String thing__id_type4, consumer_price_type4, price_type4, img_url_type4, name_type4, image_type4;
    String thing__id_type5, consumer_price_type5, price_type5, img_url_type5, name_type5, image_type5;
    String thing__id_type6, consumer_price_type6, price_type6, img_url_type6, name_type6, image_type6;
    String thing__id_type7, consumer_price_type7, price_type7, img_url_type7, name_type7, image_type7;
    String thing__id_type8, consumer_price_type8, price_type8, img_url_type8, name_type8, image_type8;
    String thing__id_type9, consumer_price_type9, price_type9, img_url_type9, name_type9, image_type9;
    /**
     * Scratch state of the category touch listener: the child view under the last intercepted
     * event and that child's adapter position.
     */
    View ChildView;
    int RecyclerViewItemPosition;
    /**
     * Banner views for types 2 to 9. handlePicasso loads into them, and each view has its own
     * click listener in onClicks.
     */
    ImageView img_type2, img_type3, img_type4, img_type5, img_type6, img_type7, img_type8, img_type9;
    /**
     * jsonArrayAll keeps every row, of all types, from the last non-empty special response, and
     * jsonCategory keeps the category rows. Both stay null until their response is parsed. The
     * click handlers and see-all buttons read them after the callbacks end.
     */
    JSONArray jsonArrayAll, jsonCategory;
    AdapterSpecial adapterSpecial;
    MySnackbar mySnackbar;
    ScrollView scrollview;
    /**
     * refresh_layout_news is the loading indicator that both requests show and hide. img_factor
     * and img_SabadeKharid are tappable layouts that open other screens.
     */
    ConstraintLayout refresh_layout_news, img_factor, img_SabadeKharid;
    CoordinatorLayout coordinatorLayout;
    /**
     * Backing lists for the two adapters. The responses only append to them, and the category tap
     * looks items up by adapter position, so list order must match adapter order.
     */
    List<ModelCategory> categories = new ArrayList<>();
    List<ModelSpecial> specials = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        // Everything after setContentView runs in one try block, so an exception while binding
        // views or starting requests shows a snackbar instead of ending the screen.
        try {
            ConstraintLayout toolbar_back = findViewById(R.id.toolbar_back);
            toolbar_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onBackPressed is followed by finish(), so a toolbar tap always ends this
                    // activity.
                    onBackPressed();
                    finish();
                }
            });
            //MY_SHARED_PREFERENCE...
            SharedPreferences preferences = MCS.mySharedPreferences(getApplicationContext());
            // The stored id of the active user, or an empty string when none is stored. It goes to
            // the myVolley constructor of both requests.
            user_id = preferences.getString("active_user__id", "");

            // Created before the requests are sent, because the offline branch and every response
            // callback use it to show messages.
            mySnackbar = new MySnackbar();
            //LOAD...
            finds();
            // Requests are sent only when MCS.isOnline reports a connection. finds() must already
            // have run, because both requests and onClicks dereference the view fields it sets.
            // The two requests are independent, so their callbacks may arrive in either order.
            if (MCS.isOnline(getApplicationContext())) {
                get__Volley_All();
                handleCategoryList();
            }
            else {
                // Offline, no request is made, so the indicator is hidden here, the lists stay
                // empty and this screen makes no retry of its own.
                refresh_layout_news.setVisibility(View.GONE);
                mySnackbar.simpleSnackbar(coordinatorLayout, "اتصال شما به اینترنت قطع شده است دوباره تلاش کنید");
            }
            //ON_CLICKS...
            onClicks();
            //INVISIBLE..........
            // Responses arrive later on the main thread, so the content stays hidden here until
            // the special response makes it visible.
            scrollview.setVisibility(View.GONE);
        }catch (Exception e){
            mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onCreate));
        }
    }

    /**
     * Binds every view field from activity_shop. Later code calls methods on these fields without
     * null checks, so each id must exist in that layout.
     */
    private void finds() {
        listview_Category = findViewById(R.id.list_category);
        list_special = findViewById(R.id.list_special);
        img_type2 = findViewById(R.id.img_type2);
        img_type3 = findViewById(R.id.img_type3);
        img_type4 = findViewById(R.id.img_type4);
        img_type5 = findViewById(R.id.img_type5);
        img_type6 = findViewById(R.id.img_type6);
        img_type7 = findViewById(R.id.img_type7);
        img_type8 = findViewById(R.id.img_type8);
        img_type9 = findViewById(R.id.img_type9);
        scrollview = findViewById(R.id.scrollview);
        img_factor = findViewById(R.id.img_factor);
        img_SabadeKharid = findViewById(R.id.img_SabadeKharid);
        coordinatorLayout = findViewById(R.id.crd_layout);
        refresh_layout_news = findViewById(R.id.refresh_layout_news);
        txt_special_all = findViewById(R.id.txt_special_all);
        txt_category_all = findViewById(R.id.txt_category_all);
    }

    ///////////////////////////SPECIAL_VOLLEY////////////////////////////////////////////////////////
    public void get__Volley_All() {
        // Requests the special-sale rows. On an ok result it splits them by type: type 1 rows
        // become list items, types 2 to 9 each set one banner URL, and type 0 rows are skipped.
        // The loading indicator is shown now and hidden in the finally block or the error
        // callback.
        refresh_layout_news.setVisibility(View.VISIBLE);
        // A local manager is used rather than the field, because one LinearLayoutManager can be
        // attached to only one RecyclerView, and the field belongs to the category list.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        Map<String, String> parameters = new HashMap<>();
        parameters.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        parameters.put("status", "get_special_sell");
        // The anonymous subclass supplies the two callbacks, and no reference to it is kept. The
        // category request uses the same endpoint with a different status value.
        new myVolley(getApplicationContext(),"https://school-api.example/ati_visitor/db_android_student.php",user_id,parameters) {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    // The response is read as an envelope holding a result string and a data
                    // object. Gson maps a JSON object held in an Object field to a LinkedTreeMap,
                    // which is why data is cast before rows is read.
                    Connection.response_structure myObject = new Gson().fromJson(response, Connection.response_structure.class);
                    String result = myObject.result;
                    Object r_data = myObject.data;
                    // Any result other than ok leaves the lists and the content untouched. The
                    // finally block still hides the indicator.
                    if (result.equals("ok")){
                        // rows is serialized back to JSON text so org.json can walk it. An empty
                        // list serializes to exactly [], which is treated as having nothing to
                        // show.
                        String rowsJson = new Gson().toJson(((LinkedTreeMap) r_data).get("rows"));
                        if (rowsJson.equals("[]")){
                            scrollview.setVisibility(View.GONE);
                            mySnackbar.simpleSnackbar(coordinatorLayout, "اطلاعاتی برای نمایش وجود ندارد");
                        }else{
                            // The content area becomes visible only when at least one row exists.
                            scrollview.setVisibility(View.VISIBLE);
                            JSONArray jsonArray = new JSONArray(rowsJson);
                            // Kept in a field for the banner click handlers and the see-all
                            // button, which read the rows long after this callback returns.
                            jsonArrayAll = jsonArray;
                            for (int i = 0; i <jsonArrayAll.length() ; i++) {
                                // The outer test drops type 0 rows. The inner branches then test 1
                                // to 9 one by one, and any other type matches no branch and is
                                // ignored.
                                if (!jsonArrayAll.getJSONObject(i).get("type").toString().equals("0")){
                                    if(jsonArrayAll.getJSONObject(i).get("type").equals("1")){
                                        // ModelSpecial takes image, name, price, consumer_price
                                        // and thing__id in that order. Each type 1 row appends one
                                        // item, so three such rows give three cards.
                                        specials.add(new ModelSpecial(jsonArrayAll.getJSONObject(i).get("image").toString(), jsonArrayAll.getJSONObject(i).get("name").toString(), jsonArrayAll.getJSONObject(i).get("price").toString(), jsonArrayAll.getJSONObject(i).get("consumer_price").toString(), jsonArrayAll.getJSONObject(i).get("thing__id").toString()));
                                    }else if(jsonArrayAll.getJSONObject(i).get("type").equals("2")){
                                        // For types 2 to 9, only the image URL is kept here. If
                                        // two rows share a type, the later row overwrites the
                                        // earlier one: rows (type 2, image a) then (type 2, image
                                        // b) leave b.
                                        img_url_type2 = jsonArrayAll.getJSONObject(i).get("image").toString();
                                    }else if(jsonArrayAll.getJSONObject(i).get("type").equals("3")){
                                        img_url_type3 = jsonArrayAll.getJSONObject(i).get("image").toString();
                                    }else if(jsonArrayAll.getJSONObject(i).get("type").equals("4")){
                                        img_url_type4 = jsonArrayAll.getJSONObject(i).get("image").toString();
                                    }else if(jsonArrayAll.getJSONObject(i).get("type").equals("5")){
                                        img_url_type5 = jsonArrayAll.getJSONObject(i).get("image").toString();
                                    }else if(jsonArrayAll.getJSONObject(i).get("type").equals("6")){
                                        img_url_type6 = jsonArrayAll.getJSONObject(i).get("image").toString();
                                    }else if(jsonArrayAll.getJSONObject(i).get("type").equals("7")){
                                        img_url_type7 = jsonArrayAll.getJSONObject(i).get("image").toString();
                                    }else if(jsonArrayAll.getJSONObject(i).get("type").equals("8")){
                                        img_url_type8 = jsonArrayAll.getJSONObject(i).get("image").toString();
                                    }else if(jsonArrayAll.getJSONObject(i).get("type").equals("9")){
                                        img_url_type9 = jsonArrayAll.getJSONObject(i).get("image").toString();
                                    }
                                }
                            }
                            // The adapter is built only after the loop, so it receives the
                            // complete specials list.
                            adapterSpecial = new AdapterSpecial(getApplicationContext(), specials, Shop.this);
                            list_special.setAdapter(adapterSpecial);
                            list_special.setLayoutManager(layoutManager);
                            // Banners load only after every row has been read, so each banner uses
                            // the final URL for its type.
                            handlePicasso();
                        }
                    }
                }catch (Surface.OutOfResourcesException e) {
                    mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onClick));
                } catch (Exception e) {
                    mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onClick));
                } finally {
                    // Runs after success or any caught failure. The category callback hides the
                    // same view, so each callback hides it when that callback ends.
                    refresh_layout_news.setVisibility(View.GONE);
                }
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // A network or server error skips parsing and shows the Volley message in a long
                // toast.
                refresh_layout_news.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        };
    }
    ///////////////////////////CATEGORY_VOLLEY////////////////////////////////////////////////////////
    public void handleCategoryList() {
        // Requests product groups and fills the category list with one ModelCategory per row,
        // built from name, thing_group__id and img. It attaches the layoutManager field, not a
        // local one, and shows the shared loading indicator until its callback ends.
        refresh_layout_news.setVisibility(View.VISIBLE);
        layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        Map<String, String> parameters = new HashMap<>();
        parameters.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        parameters.put("status", "get_thing_group");
        new myVolley(getApplicationContext(),"https://school-api.example/ati_visitor/db_android_student.php",user_id,parameters) {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    Connection.response_structure myObject = new Gson().fromJson(response, Connection.response_structure.class);
                    String result = myObject.result;
                    Object r_data = myObject.data;
                    if (result.equals("ok")) {
                        // Here the rows value is turned into text with toString and then parsed by
                        // org.json. If that parse throws, the catch below shows the error message
                        // and no adapter is set.
                        String rowsJson = ((LinkedTreeMap) r_data).get("rows").toString();
                        JSONArray jsonArray = new JSONArray(rowsJson);
                        // Kept in a field so the see-all categories button can pass every row to
                        // the next screen.
                        jsonCategory = jsonArray;
                        // Rows are appended in response order, and the category tap relies on that
                        // order matching the adapter positions.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            categories.add(new ModelCategory(jsonArray.getJSONObject(i).get("name").toString(), jsonArray.getJSONObject(i).get("thing_group__id").toString(), jsonArray.getJSONObject(i).get("img").toString()));
                        }
                        // The adapter is created once every row has been read, so it receives the
                        // whole list.
                        categoryAdapter = new CategoryAdapter(categories, getApplicationContext());
                        listview_Category.setAdapter(categoryAdapter);
                        listview_Category.setLayoutManager(layoutManager);
                    }
                }catch (Surface.OutOfResourcesException e) {
                    mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onClick));
                } catch (Exception e) {
                    mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onClick));
                } finally {
                    refresh_layout_news.setVisibility(View.GONE);
                }

            }
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                refresh_layout_news.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        };
    }
    //---------------------------------------------------------------------------------------------
    private void handlePicasso() {
        // One random number from 0 to 99 is drawn per call and appended to every banner URL as a
        // query string. With number 42, each URL gets ?42, so a later call usually asks Picasso
        // for URLs that differ from the last call's.
        Random rnd = new Random();
        int number = rnd.nextInt(100);
        try {
            // A type with no row keeps a null URL, and an empty one is skipped too, so that
            // ImageView keeps whatever the layout gave it. no_picture shows while loading and on
            // failure. fit() resizes the image to the view's measured size, and noFade turns off
            // the fade-in.
            if (img_url_type2 != null && !img_url_type2.equals("")) {
                Picasso.get().load(img_url_type2 + "?" + String.valueOf(number)).placeholder(R.drawable.no_picture).error(R.drawable.no_picture).fit().noFade().into(img_type2);
            }
            if (img_url_type3 != null && !img_url_type3.equals("")) {
                Picasso.get().load(img_url_type3 + "?" + String.valueOf(number)).placeholder(R.drawable.no_picture).error(R.drawable.no_picture).fit().noFade().into(img_type3);
            }
            if (img_url_type4 != null && !img_url_type4.equals("")) {
                Picasso.get().load(img_url_type4+ "?" + String.valueOf(number)).placeholder(R.drawable.no_picture).error(R.drawable.no_picture).fit().noFade().into(img_type4);
            }
            if (img_url_type5 != null && !img_url_type5.equals("")) {
                Picasso.get().load(img_url_type5+ "?" + String.valueOf(number)).placeholder(R.drawable.no_picture).error(R.drawable.no_picture).fit().noFade().into(img_type5);
            }
            if (img_url_type6 != null && !img_url_type6.equals("")) {
                Picasso.get().load(img_url_type6+ "?" + String.valueOf(number)).placeholder(R.drawable.no_picture).error(R.drawable.no_picture).fit().noFade().into(img_type6);
            }
            if (img_url_type7 != null && !img_url_type7.equals("")) {
                Picasso.get().load(img_url_type7+ "?" + String.valueOf(number)).placeholder(R.drawable.no_picture).error(R.drawable.no_picture).fit().noFade().into(img_type7);
            }
            if (img_url_type8 != null && !img_url_type8.equals("")) {
                Picasso.get().load(img_url_type8+ "?" + String.valueOf(number)).placeholder(R.drawable.no_picture).error(R.drawable.no_picture).fit().noFade().into(img_type8);
            }
            if (img_url_type9 != null && !img_url_type9.equals("")) {
                Picasso.get().load(img_url_type9+ "?" + String.valueOf(number)).placeholder(R.drawable.no_picture).error(R.drawable.no_picture).fit().noFade().into(img_type9);
            }
        } catch (Exception e) {
            mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onClick));
        }
    }

    ///////////////////////////ON_CLICKS/////////////////////////////////=================================
    private void  onClicks(){
        ///////////////////////////CATEGORY/////////////////////////////////=================================
        listview_Category.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            // The detector reports only single taps. onSingleTapUp returns true, so onTouchEvent
            // returns true for the finger-up of a tap, while drags and flings do not open a
            // category.
            GestureDetector gestureDetector = new GestureDetector(Shop.this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent event) {
                    return true;
                }


            });

            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
                try {
                    // The child under the touch point is looked up on every event. Because of the
                    // short-circuit, the detector sees an event only when a child was found under
                    // it.
                    ChildView = recyclerView.findChildViewUnder(event.getX(), event.getY());
                    if (ChildView != null && gestureDetector.onTouchEvent(event)) {
                        // The adapter position indexes categories directly. A position of -1 or
                        // one past the list end makes get throw, and the catch turns that into a
                        // short toast.
                        RecyclerViewItemPosition = recyclerView.getChildAdapterPosition(ChildView);
                        // Opens the products screen for the tapped group with request code 1,
                        // passing the id read from that category model.
                        Shop.this.startActivityForResult(new Intent(Shop.this, Products.class).putExtra("thing__id", categories.get(RecyclerViewItemPosition).getThing__id()), 1);
                    }
                }catch (Exception e){
                    Toast.makeText(Shop.this, getString(R.string.messageCatch_onClick), Toast.LENGTH_SHORT).show();
                }
                // Always returns false, so the RecyclerView keeps handling every event itself,
                // scrolling included, and the empty onTouchEvent below is never used for this
                // listener.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }
        });
        ///////////////////////////IMG_TYPE_2/////////////////////////////////=================================
        img_type2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scans every special row and copies the fields of type 2 rows. With several type
                // 2 rows the last one wins, and with none the fields keep their earlier values,
                // which are null on the first tap. It expects jsonArrayAll to have been set by the
                // special response before the tap.
                for (int i = 0; i <jsonArrayAll.length() ; i++) {
                    try {
                        if(jsonArrayAll.getJSONObject(i).get("type").equals("2")){
                            thing__id_type2 = jsonArrayAll.getJSONObject(i).get("thing__id").toString();
                            name_type2 = jsonArrayAll.getJSONObject(i).get("name").toString();
                            consumer_price_type2 = jsonArrayAll.getJSONObject(i).get("consumer_price").toString();
                            price_type2 = jsonArrayAll.getJSONObject(i).get("price").toString();
                            image_type2 = jsonArrayAll.getJSONObject(i).get("image").toString();
                        }
                    }catch (Exception e){
                        // A failing row schedules an error toast two seconds later, first
                        // cancelling any toast still pending. If rows 1, 4 and 7 fail within one
                        // scan, only the toast posted for row 7 appears. handler is always set
                        // together with runnable, so it is non-null here.
                        if(runnable != null){
                            handler.removeCallbacks(runnable);
                        }
                        handler = new Handler();
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.messageCatch_onClick), Toast.LENGTH_SHORT).show();
                            }
                        };
                        handler.postDelayed(runnable,2000);
                    }
                }
                // The detail screen opens even if no row matched or a row failed, with whatever
                // the five fields hold. The request code is 1000 plus the type, here 1002.
                Intent intent = new Intent(Shop.this,GeneralActivityForTypes.class);
                intent.putExtra("thing__id_type",thing__id_type2);
                intent.putExtra("name_type",name_type2);
                intent.putExtra("consumer_price_type",consumer_price_type2);
                intent.putExtra("price_type",price_type2);
                intent.putExtra("image_type",image_type2);
                startActivityForResult(intent, 1002);
            }
        });
        ///////////////////////////IMG_TYPE_3/////////////////////////////////=================================
        img_type3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same lookup as the type 2 handler, for type 3 rows and their own fields, with
                // request code 1003.
                for (int i = 0; i <jsonArrayAll.length() ; i++) {
                    try {
                        if(jsonArrayAll.getJSONObject(i).get("type").equals("3")){
                            thing__id_type3 = jsonArrayAll.getJSONObject(i).get("thing__id").toString();
                            name_type3 = jsonArrayAll.getJSONObject(i).get("name").toString();
                            consumer_price_type3 = jsonArrayAll.getJSONObject(i).get("consumer_price").toString();
                            price_type3 = jsonArrayAll.getJSONObject(i).get("price").toString();
                            image_type3 = jsonArrayAll.getJSONObject(i).get("image").toString();
                        }
                    }catch (Exception e){
                        if(runnable != null){
                            handler.removeCallbacks(runnable);
                        }
                        handler = new Handler();
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.messageCatch_onClick), Toast.LENGTH_SHORT).show();
                            }
                        };
                        handler.postDelayed(runnable,2000);
                    }
                }
                Intent intent = new Intent(Shop.this,GeneralActivityForTypes.class);
                intent.putExtra("thing__id_type",thing__id_type3);
                intent.putExtra("name_type",name_type3);
                intent.putExtra("consumer_price_type",consumer_price_type3);
                intent.putExtra("price_type",price_type3);
                intent.putExtra("image_type",image_type3);
                startActivityForResult(intent, 1003);
            }
        });
        ///////////////////////////IMG_TYPE_5/////////////////////////////////=================================
        img_type5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 5 handler, registered before type 4. Each listener is on its own view, so
                // the order of registration has no effect. It opens with request code 1005.
                for (int i = 0; i <jsonArrayAll.length() ; i++) {
                    try {
                        if(jsonArrayAll.getJSONObject(i).get("type").equals("5")){
                                thing__id_type5 = jsonArrayAll.getJSONObject(i).get("thing__id").toString();
                                name_type5 = jsonArrayAll.getJSONObject(i).get("name").toString();
                                consumer_price_type5 = jsonArrayAll.getJSONObject(i).get("consumer_price").toString();
                                price_type5 = jsonArrayAll.getJSONObject(i).get("price").toString();
                                image_type5 = jsonArrayAll.getJSONObject(i).get("image").toString();
                            }
                    }catch (Exception e){
                        if(runnable != null){
                            handler.removeCallbacks(runnable);
                        }
                        handler = new Handler();
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.messageCatch_onClick), Toast.LENGTH_SHORT).show();
                            }
                        };
                        handler.postDelayed(runnable,2000);
                    }
                }
                Intent intent = new Intent(Shop.this,GeneralActivityForTypes.class);
                intent.putExtra("thing__id_type",thing__id_type5);
                intent.putExtra("name_type",name_type5);
                intent.putExtra("consumer_price_type",consumer_price_type5);
                intent.putExtra("price_type",price_type5);
                intent.putExtra("image_type",image_type5);
                startActivityForResult(intent, 1005);
            }
        });
        ///////////////////////////IMG_TYPE_4/////////////////////////////////=================================
        img_type4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same lookup for type 4 rows; the last match wins, and the screen opens with
                // request code 1004.
                for (int i = 0; i <jsonArrayAll.length() ; i++) {
                    try {
                        if(jsonArrayAll.getJSONObject(i).get("type").equals("4")){
                            thing__id_type4 = jsonArrayAll.getJSONObject(i).get("thing__id").toString();
                            name_type4 = jsonArrayAll.getJSONObject(i).get("name").toString();
                            consumer_price_type4 = jsonArrayAll.getJSONObject(i).get("consumer_price").toString();
                            price_type4 = jsonArrayAll.getJSONObject(i).get("price").toString();
                            image_type4 = jsonArrayAll.getJSONObject(i).get("image").toString();
                        }
                    }catch (Exception e){
                        if(runnable != null){
                            handler.removeCallbacks(runnable);
                        }
                        handler = new Handler();
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.messageCatch_onClick), Toast.LENGTH_SHORT).show();
                            }
                        };
                        handler.postDelayed(runnable,2000);
                    }
                }

                Intent intent = new Intent(Shop.this,GeneralActivityForTypes.class);
                intent.putExtra("thing__id_type",thing__id_type4);
                intent.putExtra("name_type",name_type4);
                intent.putExtra("consumer_price_type",consumer_price_type4);
                intent.putExtra("price_type",price_type4);
                intent.putExtra("image_type",image_type4);
                startActivityForResult(intent, 1004);
            }
        });
        ///////////////////////////IMG_TYPE_6/////////////////////////////////=================================
        img_type6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same lookup for type 6 rows, with request code 1006.
                for (int i = 0; i <jsonArrayAll.length() ; i++) {
                    try {
                        if(jsonArrayAll.getJSONObject(i).get("type").equals("6")){
                            thing__id_type6 = jsonArrayAll.getJSONObject(i).get("thing__id").toString();
                            name_type6 = jsonArrayAll.getJSONObject(i).get("name").toString();
                            consumer_price_type6 = jsonArrayAll.getJSONObject(i).get("consumer_price").toString();
                            price_type6 = jsonArrayAll.getJSONObject(i).get("price").toString();
                            image_type6 = jsonArrayAll.getJSONObject(i).get("image").toString();
                        }
                    }catch (Exception e){
                        if(runnable != null){
                            handler.removeCallbacks(runnable);
                        }
                        handler = new Handler();
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.messageCatch_onClick), Toast.LENGTH_SHORT).show();
                            }
                        };
                        handler.postDelayed(runnable,2000);
                    }
                }

                Intent intent = new Intent(Shop.this,GeneralActivityForTypes.class);
                intent.putExtra("thing__id_type",thing__id_type6);
                intent.putExtra("name_type",name_type6);
                intent.putExtra("consumer_price_type",consumer_price_type6);
                intent.putExtra("price_type",price_type6);
                intent.putExtra("image_type",image_type6);
                startActivityForResult(intent, 1006);
            }
        });
        ///////////////////////////IMG_TYPE_7/////////////////////////////////=================================
        img_type7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same lookup for type 7 rows, with request code 1007.
                for (int i = 0; i <jsonArrayAll.length() ; i++) {
                    try {
                        if(jsonArrayAll.getJSONObject(i).get("type").equals("7")){
                            thing__id_type7 = jsonArrayAll.getJSONObject(i).get("thing__id").toString();
                            name_type7 = jsonArrayAll.getJSONObject(i).get("name").toString();
                            consumer_price_type7 = jsonArrayAll.getJSONObject(i).get("consumer_price").toString();
                            price_type7 = jsonArrayAll.getJSONObject(i).get("price").toString();
                            image_type7 = jsonArrayAll.getJSONObject(i).get("image").toString();
                        }
                    }catch (Exception e){
                        if(runnable != null){
                            handler.removeCallbacks(runnable);
                        }
                        handler = new Handler();
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.messageCatch_onClick), Toast.LENGTH_SHORT).show();
                            }
                        };
                        handler.postDelayed(runnable,2000);
                    }
                }
                Intent intent = new Intent(Shop.this,GeneralActivityForTypes.class);
                intent.putExtra("thing__id_type",thing__id_type7);
                intent.putExtra("name_type",name_type7);
                intent.putExtra("consumer_price_type",consumer_price_type7);
                intent.putExtra("price_type",price_type7);
                intent.putExtra("image_type",image_type7);
                startActivityForResult(intent, 1007);
            }
        });
        ///////////////////////////IMG_TYPE_8/////////////////////////////////=================================
        img_type8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same lookup for type 8 rows, with request code 1008.
                for (int i = 0; i <jsonArrayAll.length() ; i++) {
                    try {
                        if(jsonArrayAll.getJSONObject(i).get("type").equals("8")){
                            thing__id_type8 = jsonArrayAll.getJSONObject(i).get("thing__id").toString();
                            name_type8 = jsonArrayAll.getJSONObject(i).get("name").toString();
                            consumer_price_type8 = jsonArrayAll.getJSONObject(i).get("consumer_price").toString();
                            price_type8 = jsonArrayAll.getJSONObject(i).get("price").toString();
                            image_type8 = jsonArrayAll.getJSONObject(i).get("image").toString();
                        }
                    }catch (Exception e){
                        if(runnable != null){
                            handler.removeCallbacks(runnable);
                        }
                        handler = new Handler();
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.messageCatch_onClick), Toast.LENGTH_SHORT).show();
                            }
                        };
                        handler.postDelayed(runnable,2000);
                    }
                }
                Intent intent = new Intent(Shop.this,GeneralActivityForTypes.class);
                intent.putExtra("thing__id_type",thing__id_type8);
                intent.putExtra("name_type",name_type8);
                intent.putExtra("consumer_price_type",consumer_price_type8);
                intent.putExtra("price_type",price_type8);
                intent.putExtra("image_type",image_type8);
                startActivityForResult(intent, 1008);
            }
        });
        ///////////////////////////IMG_TYPE_9/////////////////////////////////=================================
        img_type9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same lookup for type 9 rows, with request code 1009.
                for (int i = 0; i <jsonArrayAll.length() ; i++) {
                    try {
                        if(jsonArrayAll.getJSONObject(i).get("type").equals("9")){
                            thing__id_type9 = jsonArrayAll.getJSONObject(i).get("thing__id").toString();
                            name_type9 = jsonArrayAll.getJSONObject(i).get("name").toString();
                            consumer_price_type9 = jsonArrayAll.getJSONObject(i).get("consumer_price").toString();
                            price_type9 = jsonArrayAll.getJSONObject(i).get("price").toString();
                            image_type9 = jsonArrayAll.getJSONObject(i).get("image").toString();
                        }
                    }catch (Exception e){
                        if(runnable != null){
                            handler.removeCallbacks(runnable);
                        }
                        handler = new Handler();
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.messageCatch_onClick), Toast.LENGTH_SHORT).show();
                            }
                        };
                        handler.postDelayed(runnable,2000);
                    }
                }
                Intent intent = new Intent(Shop.this,GeneralActivityForTypes.class);
                intent.putExtra("thing__id_type",thing__id_type9);
                intent.putExtra("name_type",name_type9);
                intent.putExtra("consumer_price_type",consumer_price_type9);
                intent.putExtra("price_type",price_type9);
                intent.putExtra("image_type",image_type9);
                startActivityForResult(intent, 1009);
            }
        });
        // Opens the cart screen with startActivity, so no result comes back from it.
        img_SabadeKharid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Shop.this,SabadeKharid.class));
                }catch (Exception e){
                    Toast.makeText(Shop.this, getString(R.string.messageCatch_onClick), Toast.LENGTH_SHORT).show();
                }
            }
        });
        txt_special_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Passes the whole special array, every type included, as JSON text with
                    // request code 25. If the special response has not set jsonArrayAll yet,
                    // calling toString on null throws, and the catch shows a toast instead.
                    Intent intent = new Intent(Shop.this, SpecialAll.class);
                    intent.putExtra("jsonArray",jsonArrayAll.toString());
                    Shop.this.startActivityForResult(intent,25);
                }catch (Exception e){
                    Toast.makeText(Shop.this, getString(R.string.messageCatch_onClick), Toast.LENGTH_SHORT).show();
                }
            }
        });
        img_factor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the Factor screen with startActivity, so no result comes back to
                // onActivityResult.
                startActivity(new Intent(Shop.this,Factor.class));
            }
        });
        txt_category_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same pattern for categories, using jsonCategory and request code 26. A tap
                    // before the category response lands in the catch.
                    Intent intent = new Intent(Shop.this, AllCategory.class);
                    intent.putExtra("jsonArray",jsonCategory.toString());
                    Shop.this.startActivityForResult(intent,26);
                }catch (Exception e){
                    Toast.makeText(Shop.this, getString(R.string.messageCatch_onClick), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any launched screen that finishes with result code 444 has its response extra shown as a
        // snackbar. requestCode is not checked, so codes 1, 25, 26 and 1002 to 1009 are handled
        // alike. In that case data must be non-null and carry the extra.
        if(resultCode == 444){
            String message  = data.getStringExtra("response");
            mySnackbar.simpleSnackbar(coordinatorLayout,message);
        }
    }

}

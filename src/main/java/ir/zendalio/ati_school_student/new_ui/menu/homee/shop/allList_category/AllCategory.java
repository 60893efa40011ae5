/*
 * Shows all shop categories in a two-column grid and opens the product list of a tapped category.
 * The categories arrive as a JSON array string in the "jsonArray" intent extra. onCreate finds the
 * views, parses the extra, turns each element into a ModelCategory, attaches AdapterAllCategory
 * and then installs the tap handler. That order matters, because setAdapter reads jsonArray and
 * list_products, which the earlier steps fill. A tap sends the category's getThing__id() value to
 * Products, started for a result with request code 1.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.shop.allList_category;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.MySnackbar;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.shop.allProduct_category.Products;
import ir.zendalio.ati_school_student.new_ui.menu.homee.shop.categoty.ModelCategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AllCategory extends AppCompatActivity {
    List<ModelCategory> categories = new ArrayList<>();
    public final int REQ_CODE_SPEECH_INPUT = 100;
    ConstraintLayout imgSearch, toolbar,refresh_layout_news;
    ImageView imgClearSearch, img_voiceSearch;
    RecyclerView list_products;
    EditText editSearch;
    CoordinatorLayout coordinatorLayout;
    MySnackbar mySnackbar;
    String user_id;
    JSONArray jsonArray;
    View ChildView;
    int RecyclerViewItemPosition;
    ConstraintLayout consBack, consSearch;
    AdapterAllCategory adapterAllCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_category);
        try {
            ((ConstraintLayout) findViewById(R.id.toolbar_back)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                    finish();
                }
            });
            mySnackbar = new MySnackbar();
            coordinatorLayout = findViewById(R.id.crd_layout);
            SharedPreferences share = MCS.mySharedPreferences(getApplicationContext());
            user_id = share.getString("active_user__id", "");
            finds();
            getDataJson();
            setAdapter();
            onClicks();
            // The refresh layout is hidden only after the list is built; if an earlier step
            // throws, this is skipped and the catch runs instead.
            refresh_layout_news.setVisibility(View.GONE);

        } catch (Exception e) {
            // Failures from the steps above end here, including a null jsonArray reaching
            // setAdapter, and are shown as a snackbar on crd_layout.
            mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onCreate));
        }


    }

    private void onClicks() {
        list_products.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            // The listener returns true only from onSingleTapUp, so a drag or fling over a cell
            // does not open a category.
            GestureDetector gestureDetector = new GestureDetector(AllCategory.this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
            @Override
            public boolean onInterceptTouchEvent(RecyclerView Recyclerview, MotionEvent motionEvent) {
                try {
                    ChildView = Recyclerview.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                    if (ChildView != null && gestureDetector.onTouchEvent(motionEvent)) {
                        // When the position is RecyclerView.NO_POSITION (-1), categories.get
                        // throws and the catch shows a toast instead of opening Products.
                        RecyclerViewItemPosition = Recyclerview.getChildAdapterPosition(ChildView);
                        Intent fireIntent = new Intent(AllCategory.this, Products.class);
                        fireIntent.putExtra("thing__id", categories.get(RecyclerViewItemPosition).getThing__id());
                        startActivityForResult(fireIntent, 1);
                    }
                }catch (Exception e){
                    Toast.makeText(AllCategory.this,getString(R.string.messageCatch_onClick),Toast.LENGTH_SHORT).show();
                }
                // Returning false leaves the touch stream with the RecyclerView, so scrolling
                // keeps working alongside tap detection.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    private void finds() {
        refresh_layout_news = findViewById(R.id.refresh_layout_news);
        list_products = findViewById(R.id.list_products);
    }

    private void getDataJson() {
        String json = getIntent().getStringExtra("jsonArray");
        try {
            // On JSONException a snackbar is shown and jsonArray keeps its previous value, which
            // is null on first creation. setAdapter then throws, and the failure ends in
            // onCreate's catch.
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onClick));
        }
    }
    private void setAdapter() {
        // Clearing first keeps a repeated call from duplicating entries.
        categories.clear();
        for (int i = 0;i<jsonArray.length();i++){
            try {
                // Each element needs name, thing_group__id and img keys. A missing key throws
                // JSONException, so that element alone is skipped with a snackbar and the loop
                // goes on. The values go to ModelCategory in the order name, group id, image.
                categories.add(new ModelCategory(jsonArray.getJSONObject(i).get("name").toString(), jsonArray.getJSONObject(i).get("thing_group__id").toString(), jsonArray.getJSONObject(i).get("img").toString()));
            } catch (JSONException e) {
                mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onClick));
            }
        }
        // Two columns, so five categories fill three rows, with one cell in the last row.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        adapterAllCategory = new AdapterAllCategory(categories, getApplicationContext() ,AllCategory.this);
        list_products.setAdapter(adapterAllCategory);
        list_products.setLayoutManager(layoutManager);

    }
}

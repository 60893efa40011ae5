/*
 * Opens a two-column grid of every special item, built from a JSON array passed in the intent
 * extra "jsonArray". onCreate reads the active user id, creates the snackbar helper, parses the
 * extra, finds the views and then builds the list and adapter, in that order. setAdapter needs
 * lst_specialAll from finds, and mySnackbar must exist before any catch uses it. A resultCode of
 * 444 returned from the dialog is shown as a snackbar.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.shop.special.special_all;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.MySnackbar;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.shop.special.ModelSpecial;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SpecialAll extends AppCompatActivity
{
    /**
     * Invalid JSON leaves this null. The loop in setAdapter then throws, and the catch in onCreate
     * reports the failure.
     */
    JSONArray jsonArray;
    AdapterSpecialAll adapterSpecialAll;
    List<ModelSpecial> specials = new ArrayList<>();
    CoordinatorLayout coordinatorLayout;
    RecyclerView lst_specialAll;
    String user_id;
    MySnackbar mySnackbar;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_all);
        try
        {
            ConstraintLayout toolbar_back = findViewById(R.id.toolbar_back);
            toolbar_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls onBackPressed first and then finish.
                    SpecialAll.this.onBackPressed();
                    finish();
                }
            });

            // Falls back to an empty string when no active user is stored.
            user_id = MCS.mySharedPreferences(getApplicationContext()).getString("active_user__id", "");
            mySnackbar = new MySnackbar();
            getDataJson();
            finds();
            setAdapter();
        }
        catch (Exception e)
        {
            mySnackbar.simpleSnackbar(coordinatorLayout,getString(R.string.messageCatch_onCreate));
        }

    }
    private void setAdapter()
    {
        // An element whose keys cannot be read raises JSONException, which skips only that element
        // with a snackbar, while the loop goes on. get(...).toString() turns numeric values into
        // text for the model.
        for (int i = 0; i < jsonArray.length(); i++)
        {
            try
            {
                specials.add(new ModelSpecial(
                        jsonArray.getJSONObject(i).get("image").toString(),
                        jsonArray.getJSONObject(i).get("name").toString(),
                        jsonArray.getJSONObject(i).get("price").toString(),
                        jsonArray.getJSONObject(i).get("consumer_price").toString(),
                        jsonArray.getJSONObject(i).get("thing__id").toString()
                ));
            } catch (JSONException e)
            {
                mySnackbar.simpleSnackbar(coordinatorLayout,getString(R.string.messageCatch_onClick));
            }
        }


        //====================================================================== Adapters
        GridLayoutManager gridLayout =new GridLayoutManager(getApplicationContext(),2);
        // The adapter gets the application context for its toasts and this activity for starting
        // the dialog.
        adapterSpecialAll = new AdapterSpecialAll(getApplicationContext(), specials, this);
        lst_specialAll.setAdapter(adapterSpecialAll);
        lst_specialAll.setLayoutManager(gridLayout);
    }

    private void finds()
    {
        lst_specialAll = findViewById(R.id.lst_specialAll);
        coordinatorLayout = findViewById(R.id.crd_layout);
    }
    private void getDataJson()
    {
        String json = getIntent().getStringExtra("jsonArray");
        try {
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            mySnackbar.simpleSnackbar(coordinatorLayout,getString(R.string.messageCatch_onClick));
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only resultCode 444 is handled, whatever the requestCode, and its "response" extra is
        // shown in a snackbar. Other results are passed on to the superclass unchanged.
        if (resultCode == 444)
        {
            String msg = data.getStringExtra("response");
            mySnackbar.simpleSnackbar(coordinatorLayout, msg);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

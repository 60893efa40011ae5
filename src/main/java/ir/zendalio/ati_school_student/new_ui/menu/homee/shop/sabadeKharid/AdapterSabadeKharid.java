/*
 * Renders each cart entry of a shared list as a row and lets the user remove an entry through a
 * server call. getView inflates a row per position, formats the comma-grouped price and gross
 * total, loads the image, and tags the delete control with its position. A click on that control
 * copies the entry's store detail id into a field and then calls deleteVolley, which sends that
 * field. The list is the same object the owning SabadeKharid activity holds, so a successful
 * delete removes the entry from the activity's list and refreshes through the activity's adapter
 * reference.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.shop.sabadeKharid;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ir.zendalio.ati_school_student.Class.Connection;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.myVolley;
import ir.zendalio.ati_school_student.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AdapterSabadeKharid extends ArrayAdapter<AdapterSabadeKharid> {
    /**
     * Replaced by the constructor argument, so the adapter and the activity share one list;
     * getCount reports its size.
     */
    ArrayList<ModelSabadeKharid> list_kharid = new ArrayList<>();
    /**
     * Kept across getView calls so that a pending error toast can be cancelled when another row
     * fails.
     */
    Handler handler;
    Runnable runnable;
    Context context;
    String user_id;
    /**
     * po and store_detail_id are set by the delete click just before deleteVolley runs;
     * deleteVolley sends store_detail_id instead of looking it up from its own argument.
     */
    int po;
    SabadeKharid activity;
    ConstraintLayout txt_delete;
    String store_detail_id;

    /**
     * resource goes only to super; getCount and getView read list_kharid, so ArrayAdapter's own
     * item storage stays empty.
     */
    public AdapterSabadeKharid(@NonNull Context context, int resource, ArrayList<ModelSabadeKharid> list_kharid, String user_id, SabadeKharid activity) {
        super(context, resource);
        this.list_kharid = list_kharid;
        this.context = context;
        this.user_id = user_id;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return list_kharid.size();
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        try {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call; convertView is not reused.
            View rowView = inflater.inflate(R.layout.item_sabade_kharid, null);
            ImageView image = rowView.findViewById(R.id.image);
            TextView txt_name = rowView.findViewById(R.id.txt_name);
            TextView txt_group_name = rowView.findViewById(R.id.txt_group_name);
            TextView txt_amount = rowView.findViewById(R.id.txt_amount);
            TextView txt_total_cost = rowView.findViewById(R.id.txt_total_cost);
            TextView txt_costNahaee = rowView.findViewById(R.id.txt_costNahaee);
            txt_delete = rowView.findViewById(R.id.txt_delete);
            // Commas are stripped and then regrouped, so "12,500" becomes "12500" and then
            // "12,500". A non-numeric value, or one above 2147483647, throws and ends in the catch
            // below.
            String price = list_kharid.get(position).getPrice().replaceAll(",","");
            String price_format = String.format("%,d",Integer.parseInt(price));
            String totalNahaee_gross = list_kharid.get(position).getTotal_gross().replaceAll(",","");
            String totalNahaee_gross_format = String.format("%,d",Integer.parseInt(totalNahaee_gross));
            String image_url = list_kharid.get(position).getImage();
            txt_group_name.setText( list_kharid.get(position).getGroup_name());
            txt_name.setText(list_kharid.get(position).getName());
            txt_amount.setText(list_kharid.get(position).getAmount());
            txt_total_cost.setText(price_format + " تومان");
            txt_costNahaee.setText(totalNahaee_gross_format + " تومان");
            // random query parameter keeps Picasso from serving a cached image
            int random = new Random().nextInt(100);
            // An empty URL shows the fallback drawable without any request.
            if (image_url.equals("")){
                image.setImageResource(R.drawable.no_pictuer);
            }
            else {
                // The URL gets "?" plus a number from 0 to 99, for example ".../a.jpg?42". The
                // same drawable serves as placeholder and error image, and both callbacks do
                // nothing.
                Picasso.get()
                        .load(image_url+"?"+String.valueOf(random))
                        .fit()
                        .noFade()
                        .error(R.drawable.no_pictuer)
                        .placeholder(R.drawable.no_pictuer)
                        .into(image, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError(Exception e) {
                            }
                        });
            }
            // The tag carries this row's position to click time, when the listener reads it back.
            txt_delete.setTag(position);
            txt_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This order matters, because store_detail_id must hold the clicked entry's id
                    // before deleteVolley builds its parameters.
                    po = (Integer) view.getTag();
                    store_detail_id = list_kharid.get(po).getStore_detail__id();
                    deleteVolley(po);

                }
            });

            return rowView;

        } catch (Exception e) {
            // Cancelling first means a burst of failing rows within 2000 ms shows a single toast.
            // The row gets an empty View, so the list still has an entry at that position.
            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }
            handler = new Handler();
            runnable = new Runnable() {
                public void run() {
                    Toast.makeText(getContext(), getContext().getString(R.string.messageCatch_adapter), Toast.LENGTH_SHORT).show();
                }
            };
            handler.postDelayed(runnable, 2000);
            return new View(getContext());
        }

    }

    public void deleteVolley(int position_delete) {
        String url = "http://shop.example/visitor/db_android_student.php";
        // Captured now, so the success handler removes this object even if positions shift while
        // the request is pending.
        ModelSabadeKharid item_delete = list_kharid.get(position_delete);
        Map<String, String> params = new HashMap<>();
        params.put("active_user", MCS.getActiveUserSession(context));
        params.put("status","delete_factor_item");
        params.put("store_detail__id",store_detail_id);

        // Constructing the anonymous myVolley is the only call made here; the outcome arrives in
        // the two overrides.
        new myVolley(context,url,user_id,params){
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    Connection.response_structure structure = new Gson().fromJson(response, Connection.response_structure.class);
                    String result = structure.result;
                    Object data_lst = structure.data;
                    // On "ok" the entry leaves the activity's list, which is the same list as
                    // list_kharid. The totals panel and the empty text are hidden before the
                    // refresh. Any other result leaves the list unchanged.
                    if (result.equals("ok")) {
                        activity.list_kharid.remove(item_delete);
                        activity.constraintLayout11.setVisibility(View.GONE);
                        activity.txt_no_data_listkharid.setVisibility(View.GONE);
                        activity.adapterSabadeKharid.notifyDataSetChanged();
                    }
                }
                catch (Surface.OutOfResourcesException e) {
                    e.printStackTrace();
                    Toast.makeText(context,e.getMessage(),Toast.LENGTH_LONG).show();
                }
                catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(context, e.getMessage() + "Response : " + response, Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onErrorResponse(VolleyError error){
                super.onErrorResponse(error);
                // A network failure only shows a toast, and the row stays in the list.
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        };
    }
}

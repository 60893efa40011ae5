/*
 * Binds category entries into grid cells, each showing the category name and an image loaded with
 * Picasso. The list is the caller's own list, read by position in onBindViewHolder and counted in
 * getItemCount. A failure while binding a cell produces one delayed toast rather than a crash.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.shop.allList_category;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.shop.categoty.ModelCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdapterAllCategory extends RecyclerView.Adapter<AdapterAllCategory.MyViewHolder> {
    List<ModelCategory> categories = new ArrayList<>();
    List<ModelCategory> categoriesCopy = new ArrayList<>();
    Context context;
    AllCategory allCategory;
    Handler handler;Runnable runnable;

    public AdapterAllCategory(List<ModelCategory> categories, Context context, AllCategory allCategory) {
        this.categories = categories;
        this.context = context;
        this.allCategory = allCategory;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_category, parent, false);
        return new MyViewHolder (itemView);
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            // A number from 0 to 99 is appended as a query string, so cat.png becomes, for
            // example, cat.png?57. The same image is usually requested under a different URL on
            // each bind, which misses Picasso's URL-keyed cache.
            Random random = new Random();
            int randomnumber = random.nextInt(100);
            holder.txt_nameProduct.setText(categories.get(position).getName_category());


            String imgUrl =categories.get(position).getImg();
            // An empty URL shows no_pictuer directly without a request; otherwise the same
            // drawable serves as placeholder and error image.
            if (imgUrl.equals("")) {
                holder.img_product.setImageResource(R.drawable.no_pictuer);

            } else {
                Picasso.get().load(imgUrl + "?" + randomnumber).fit().noFade().error(R.drawable.no_pictuer).placeholder(R.drawable.no_pictuer).into(holder.img_product, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            }
        }catch (Exception e){
            // Any toast still pending from an earlier failure is cancelled before a new one is
            // posted 2 s later, so a burst of failing binds while scrolling shows a single toast.
            // handler and runnable are set together in this block, so a non-null runnable means
            // handler is set.
            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }
            handler = new Handler();
            runnable = new Runnable() {
                public void run() {
                    Toast.makeText(context,context.getString(R.string.messageCatch_adapter),Toast.LENGTH_SHORT).show();
                }
            };
            handler.postDelayed(runnable, 2000);
        }

    }
    @Override
    public int getItemCount() {
        return categories.size();
    }
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img_product;
        TextView txt_nameProduct;

        MyViewHolder(View itemView) {
            super(itemView);

            img_product = itemView.findViewById(R.id.img_product_special);

            txt_nameProduct = itemView.findViewById(R.id.txt_nameProduct_special);

        }
    }
}

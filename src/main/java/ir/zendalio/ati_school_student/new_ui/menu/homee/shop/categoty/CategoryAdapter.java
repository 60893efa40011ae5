/*
 * Binds each shop category's name and picture to one list row, falling back to a placeholder
 * drawable when the picture URL is empty or fails to load.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.shop.categoty;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import ir.zendalio.ati_school_student.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The horizontal category list of the shop home: each group's picture and name. Taps are handled
 * by the Shop screen's touch listener on the list.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {
    List<ModelCategory> categories = new ArrayList<>();
    Context context;

    public CategoryAdapter(List<ModelCategory> categories, Context context) {
        // The list given here replaces the field's initial empty list; getItemCount and binding
        // read from it.
        this.categories = categories;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_adapter, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.txt_name_category.setText(categories.get(position).getName_category());
        String imgUrl = categories.get(position).getImg();
        // An empty URL skips loading and shows the placeholder directly; otherwise the placeholder
        // shows while loading and again on error.
        if (imgUrl.equals("")) {
            holder.img_category.setImageResource(R.drawable.no_pictuer);
        } else {
            // The random query keeps Picasso from serving a cached picture, as in the other shop lists.
            Picasso.get().load(imgUrl + "?" + new Random().nextInt(100)).fit().noFade()
                    .error(R.drawable.no_pictuer).placeholder(R.drawable.no_pictuer).into(holder.img_category);
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Looks up the picture and name views once per inflated row so that binding only sets their
     * contents.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img_category;
        TextView txt_name_category;

        MyViewHolder(View itemView) {
            super(itemView);
            img_category = itemView.findViewById(R.id.item_category_img);
            txt_name_category = itemView.findViewById(R.id.item_category_txtName);
        }
    }
}

/*
 * Binds product entries into cells that show a name, an image, a cost and a fake cost, and filters
 * them by name. Both cost strings are stripped of commas, parsed as int and reformatted with
 * grouping separators. Tapping a cell's cons_favorite_products area starts DialogAddProduct
 * through the Products activity with request code 2. The intent carries the product's name, both
 * costs and its type id. productsList is what is displayed and may be swapped by the filter, while
 * productsListCopy keeps the full list that the filter searches.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.shop.allProduct_category;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.shop.dialogAddToBuy.DialogAddProduct;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdapterProducts extends RecyclerView.Adapter<AdapterProducts.MyViewHolder> implements Filterable {
    List<ModelProducts> productsList = new ArrayList<>();
    List<ModelProducts> productsListCopy = new ArrayList<>();
    Context context;
    Handler handler;
    Runnable runnable;
    Products activity;
    Dialog myDialog1;

    /**
     * Both fields start as the same caller-owned list. The filter later points productsList at a
     * new list and leaves productsListCopy on the full one, which is how an empty query brings
     * back every product.
     */
    public AdapterProducts(Context context, List<ModelProducts> productsList, Products activity) {
        this.productsList = productsList;
        this.productsListCopy = productsList;
        this.context = context;
        this.activity = activity;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_products, parent, false);
        return new MyViewHolder (itemView);
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            // As in the category grid, a number from 0 to 99 is appended to the image URL, e.g.
            // p.jpg?12, so repeated binds mostly request a different URL and miss Picasso's
            // URL-keyed cache.
            Random random = new Random();
            int randomnumber = (int) random.nextInt(100);
            // Commas are removed before parsing and added back by %,d, so "1250000" and
            // "1,250,000" both display as 1,250,000 in a locale that groups with commas. A
            // non-numeric or empty cost, or one above 2,147,483,647, throws NumberFormatException.
            // That skips the rest of this bind, including name, image and click listener, and
            // leads to the delayed toast.
            int fakeCost = Integer.parseInt(productsList.get(position).getFakeCost().replaceAll(",",""));
            String formattedFakeCost = String.format("%,d", fakeCost);

            int cost = Integer.parseInt(productsList.get(position).getCost().replaceAll(",", ""));
            String formattedCost= String.format("%,d", cost);

            holder.txt_Cost_product.setText(formattedCost);
            holder.txt_FakeCost_product.setText(formattedFakeCost);
            holder.txt_nameProduct.setText(productsList.get(position).getNameProduct());
            String imgUrl =productsList.get(position).getImage();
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
            // The position is stored in the tag at bind time and read back on click. It indexes
            // productsList as that list stands when the click happens.
            holder.cons_favorite_products.setTag(position);
            holder.cons_favorite_products.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (int) view.getTag();
                    Intent fireIntent = new Intent(context, DialogAddProduct.class);
                    fireIntent.putExtra("name_product",productsList.get(pos).getNameProduct());
                    fireIntent.putExtra("cost_product",productsList.get(pos).getCost());
                    fireIntent.putExtra("fakCost_product",productsList.get(pos).getFakeCost());
                    fireIntent.putExtra("thing__id_type",productsList.get(pos).getThing__id_type());
                    // Started through activity rather than context, so the result for request 2 is
                    // delivered to Products.
                    activity.startActivityForResult(fireIntent,2);

                }
            });


        }catch (Exception e){
            // Any earlier pending toast is removed before a new one is posted after 2000 ms, so
            // several failing cells in a row show one toast.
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
        return productsList.size();
    }
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img_product;
        TextView txt_nameProduct;
        public ConstraintLayout cons_favorite_products;
        TextView txt_Cost_product,txt_FakeCost_product;

        MyViewHolder(View itemView) {
            super(itemView);

            img_product = itemView.findViewById(R.id.img_product_special);
            cons_favorite_products = itemView.findViewById(R.id.cons_favorite_products);
            txt_nameProduct = itemView.findViewById(R.id.txt_nameProduct_special);
            txt_Cost_product = itemView.findViewById(R.id.txt_Cost_special);
            txt_FakeCost_product = itemView.findViewById(R.id.txt_FakeCost_special);

        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            // performFiltering runs on a worker thread and publishResults on the UI thread.
            // Matching is a case-sensitive substring test on the name, so "pen" matches "Open pen"
            // but not "Pen". An empty query copies every product.
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                List<ModelProducts> productsListFilter = new ArrayList<>();
                for (int i = 0; i < productsListCopy.size(); i++) {
                    if (charSequence.length() > 0) {
                        if (productsListCopy.get(i).getNameProduct().contains(charSequence.toString())){
                            productsListFilter.add(productsListCopy.get(i));
                        }
                    } else {
                        productsListFilter.add(productsListCopy.get(i));
                    }
                }

                filterResults.count = productsListFilter.size();
                filterResults.values = productsListFilter;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast holds because performFiltering always stores an ArrayList. After the
                // swap, getItemCount and clicks use the filtered list.
                productsList = (ArrayList<ModelProducts>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

}
